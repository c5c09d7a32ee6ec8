/*
 * A bound service that keeps one background socket connection to a game server on port 8080 and
 * turns the JSON commands it receives into broadcasts within the app's own package. startClient
 * launches the client thread. The thread first sends the user name, then loops: it reads any
 * available message, acts on its "command" field, writes at most one queued outgoing message, and
 * handles a pending disconnect request. The service methods and the thread share actInCorso,
 * iActivity and indicePrinc. CHAT_CLIENT broadcasts go out only while an activity is set and
 * iActivity equals CST_CHAT_CLIENT.
 */
package com.altarel.stack.manager;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class BindClientWifi extends Service {
	static final int SocketServerPORT = 8080;
	/**
	 * Value that iActivity must hold before the thread sends CHAT_CLIENT broadcasts.
	 */
	static final int CST_CHAT_CLIENT = 1;

	ChatClientThread chatClientThread;
	
	/*ATTRIBUITO UTILITA COMUNE*/
	String msgLog = "";
	Activity actInCorso = null;
	int iActivity =0;
	
	/**
	 * The player index tracked by the thread. LoginOk sets it, DealerOk rotates it, and another
	 * player's DisconnectCC shifts it down; the client's own DisconnectCC sends it to the server.
	 */
	int indicePrinc=0;
	
	
	// Binder given to clients
	private final IBinder myBinder = new LocalBinder();  
	/**
	 * Returns the running service instance itself, so clients in the same process call its methods
	 * directly.
	 */
	public class LocalBinder extends Binder {
		public BindClientWifi getService() {
						
			return BindClientWifi.this;
        }      
	}
		
	
	public int getiActivity() {
		return iActivity;
	}
	
		
	public void setiActivity(int iActivity) {
		this.iActivity = iActivity;
	}
	
	public Activity getActInCorso() {
		return actInCorso;
	}

	
	public void setActInCorso(Activity actInCorso) {
		this.actInCorso = actInCorso;
	}

	@Override
    public void onCreate() {
        super.onCreate();
    }
   
	
	@Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

	/**
	 * Each call builds and starts a new thread and replaces the previous reference. The socket is
	 * opened inside that thread, not on the caller's thread.
	 */
	public void startClient(String textUserName, String textAddress) {
		chatClientThread = new ChatClientThread(textUserName, textAddress,
				SocketServerPORT);
		chatClientThread.start();
		
		
	}
	

	@Override
    public void onDestroy() { 
        super.onDestroy();
        // disconnect only raises a flag. The DisconnectCC message is written later, by the client
        // thread on its next pass.
        disconnect();
    } 
	
	public void sendToActivity(Intent inte) {
		
		// Restricting the package keeps delivery to receivers inside this app.
		inte.setPackage(getPackageName());
		sendBroadcast(inte);
		
	}

	
	private class ChatClientThread extends Thread {

		String name;
		String dstAddress;
		int dstPort;

		/**
		 * A concurrent queue, because sendMsg adds from other threads while the loop polls. The
		 * flags below are volatile so the loop sees writes made from those threads.
		 */
		Queue<String> msgToSend = new ConcurrentLinkedQueue<String>();
		volatile boolean goOut = false;
		volatile boolean toDisconnect = false;

		ChatClientThread(String name, String address, int port) {
			this.name = name;
			dstAddress = address;
			dstPort = port;
		}

		@Override
		public void run() {
			Socket socket = null;
			DataOutputStream dataOutputStream = null;
			DataInputStream dataInputStream = null;

			try {
				socket = new Socket(dstAddress, dstPort);

				dataOutputStream = new DataOutputStream(
						socket.getOutputStream());
				dataInputStream = new DataInputStream(socket.getInputStream());
				// The user name is the first frame, sent as plain writeUTF text before any JSON
				// traffic.
				dataOutputStream.writeUTF(name);
				dataOutputStream.flush();

				
				while (true) {
					
					if (goOut) {
						
						break;
					}

					// readUTF runs only when bytes are already buffered, so an idle connection
					// does not stall the loop's sending and disconnect checks.
					if (dataInputStream.available() > 0) {
						String msgLog = dataInputStream.readUTF();
						
						try{
							
							JSONObject jsonData = new JSONObject(msgLog);
							
							// getString and getInt throw when a key is missing, so a known command
							// with absent fields also falls into the catch below.
							if("LoginOk".equals(jsonData.getString("command"))){
								
								
								if (actInCorso != null && iActivity==CST_CHAT_CLIENT) {
								Intent inte = new Intent("android.intent.action.CHAT_CLIENT");
								inte.putExtra("msgToChat", jsonData.getString("msg"));
								// indicePrinc is updated only when the broadcast condition holds.
								indicePrinc = jsonData.getInt("indicePrinc");
								inte.putExtra("indicePrinc", indicePrinc);
								
								sendToActivity(inte);
								}
								
								
								
							} else if("DealerOk".equals(jsonData.getString("command"))){
								
								
								if (actInCorso != null && iActivity==CST_CHAT_CLIENT) {
									Intent inte = new Intent("android.intent.action.CHAT_CLIENT");
									
									inte.putExtra("command", "DealerOk");
									
									
									int numGioc = jsonData.getInt("numGioc");
									int routatePl= jsonData.getInt("routatePl");
									
									// The index moves forward one, then back routatePl times,
									// wrapping -1 to numGioc-1. Example: indicePrinc 1, numGioc 4,
									// routatePl 3 gives 2, 1, 0, -1→3, so the result is 3.
									indicePrinc = indicePrinc +1;
									for (int i=0;i<routatePl;i++){
										indicePrinc= indicePrinc -1;
										
										if(indicePrinc == -1) {
											indicePrinc = numGioc - 1;
										}
										
									}
									
									
									inte.putExtra("indicePrinc", indicePrinc);
						
									ChatClient cc;
									// Player names arrive under keys chatClient0 to
									// chatClient(numGioc-1). Each is wrapped in a ChatClient extra
									// with the same key.
									for(int i=0;i<numGioc;i++){
										cc = new ChatClient();
										cc.setName(jsonData.getString("chatClient"+i));
										inte.putExtra("chatClient"+i,cc);
									}
									
									inte.putExtra("numGioc", numGioc );
									
									
									
									inte.putExtra("totStack", jsonData.getInt("totStack") );
									inte.putExtra("fish10Imp", jsonData.getInt("fish10Imp") );
									inte.putExtra("fish10Num", jsonData.getInt("fish10Num") );
									inte.putExtra("fish20Imp", jsonData.getInt("fish20Imp") );
									inte.putExtra("fish20Num", jsonData.getInt("fish20Num") );
									inte.putExtra("fish50Imp", jsonData.getInt("fish50Imp") );
									inte.putExtra("fish50Num", jsonData.getInt("fish50Num") );
									inte.putExtra("fish100Imp", jsonData.getInt("fish100Imp") );
									inte.putExtra("fish100Num", jsonData.getInt("fish100Num") );
									inte.putExtra("fish200Imp", jsonData.getInt("fish200Imp") );
									inte.putExtra("fish200Num", jsonData.getInt("fish200Num") );
									
									sendToActivity(inte);
								}
								
								
								
							} else if("DisconnectCC".equals(jsonData.getString("command"))){
							 
								// When another player leaves, indexes above theirs shift down.
								// Example: indicePrinc 3 with removeCC 1 becomes 2; equal or lower
								// values are kept.
								int removeCC= jsonData.getInt("removeCC");
								if(indicePrinc>removeCC){
									indicePrinc--;
								}
								
							} else if("DisconnectServer".equals(jsonData.getString("command"))){
								// Ends the loop at its next check without sending a DisconnectCC
								// notice.
								goOut = true;
								
							} else if("SetBB".equals(jsonData.getString("command"))){
								
								int newBB = jsonData.getInt("newBB");
								

								// Unlike the CHAT_CLIENT broadcasts, lobby broadcasts do not
								// depend on actInCorso or iActivity.
								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								
								inte.putExtra("command", "SetBB");
								
								inte.putExtra("newBB", newBB);
								
								sendToActivity(inte);
								
							}  else if("Winner".equals(jsonData.getString("command"))){
								

								int numWinner = jsonData.getInt("numWinner");

								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								
								inte.putExtra("command", "Winner");
								
								inte.putExtra("numWinner", numWinner);

								// Winners are indexed 0 to numWinner-1, each with a player code
								// and a win amount.
								for(int i=0;i<numWinner;i++){
									inte.putExtra("codePl"+i,jsonData.getString("codePl"+i));
									inte.putExtra("totWin"+i,jsonData.getInt("totWin"+i));
								}
								
								sendToActivity(inte);
								
							}  else if("Fold".equals(jsonData.getString("command"))){
								

								// Fold, Check and Bet all forward the turnoChat value of the
								// player who acted.
								int turnoChat = jsonData.getInt("turnoChat");
								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								
								inte.putExtra("command", "Fold");
								
								inte.putExtra("turnoChat", turnoChat);
								
								sendToActivity(inte);
								
							}  else if("Check".equals(jsonData.getString("command"))){
								

								int turnoChat = jsonData.getInt("turnoChat");
								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								
								inte.putExtra("command", "Check");
								
								inte.putExtra("turnoChat", turnoChat);
								
								sendToActivity(inte);
								
							}  else if("Bet".equals(jsonData.getString("command"))){
								
								
								int turnoChat = jsonData.getInt("turnoChat");
								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								
								inte.putExtra("command", "Bet");
								
								inte.putExtra("turnoChat", turnoChat);
								
								// For each chip size (10, 20, 50, 100, 200), the bet amount and
								// the count are forwarded unchanged.
								inte.putExtra("fish10BetOther",jsonData.getInt("fish10BetOther"));
								inte.putExtra("fish20BetOther",jsonData.getInt("fish20BetOther"));
								inte.putExtra("fish50BetOther",jsonData.getInt("fish50BetOther"));
								inte.putExtra("fish100BetOther",jsonData.getInt("fish100BetOther"));
								inte.putExtra("fish200BetOther",jsonData.getInt("fish200BetOther"));
								inte.putExtra("fish10NumOther",jsonData.getInt("fish10NumOther"));
								inte.putExtra("fish20NumOther",jsonData.getInt("fish20NumOther"));
								inte.putExtra("fish50NumOther",jsonData.getInt("fish50NumOther"));
								inte.putExtra("fish100NumOther",jsonData.getInt("fish100NumOther"));
								inte.putExtra("fish200NumOther",jsonData.getInt("fish200NumOther"));							
										
								
								sendToActivity(inte);
							}  
						}
						catch(Exception e){
							// not a valid command: forward the raw text to the chat
							if (actInCorso != null && iActivity==CST_CHAT_CLIENT) {
								Intent inte = new Intent("android.intent.action.CHAT_CLIENT");
								inte.putExtra("msgToChat", msgLog);
								sendToActivity(inte);
							}
						}
						
						
						
					}
					
					// Only one queued message is sent per pass; the rest wait for later passes.
					if (!msgToSend.isEmpty()) {
						dataOutputStream.writeUTF(msgToSend.poll());
						dataOutputStream.flush();
					}

					if(toDisconnect){
					
						// The try is needed because put declares a checked JSONException.
						JSONObject jsonData = new JSONObject();
						
						 try{
						
							 jsonData.put("command", "DisconnectCC");
						
							 // The client's own index is sent so the receiving side can shift its
							 // indexes as the DisconnectCC branch above does.
							 jsonData.put("removeCC", indicePrinc);
						
						}catch(Exception e){
							e.printStackTrace();
						}
						dataOutputStream.writeUTF(jsonData.toString());
						 dataOutputStream.flush();
						
						// The flag is set only after the write and flush, so the notice goes out
						// before the loop breaks.
						goOut = true;
					}
				}

			} catch (UnknownHostException e) {
				
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			} catch(Exception e){
				
				e.printStackTrace();
			}
			finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
				if (dataOutputStream != null) {
					try {
						dataOutputStream.close();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
				if (dataInputStream != null) {
					try {
						dataInputStream.close();
					} catch (IOException e) {
						
						e.printStackTrace();
					}
				}
				
				
				// The finally block runs on every exit from run, so the activity is told to show
				// the login panel and hide the chat panel.
				if (actInCorso != null && iActivity==CST_CHAT_CLIENT) {
					Intent inte = new Intent("android.intent.action.CHAT_CLIENT");
					inte.putExtra("loginPanelVisible", View.VISIBLE);
					inte.putExtra("chatPanelVisible", View.GONE);
										
					sendToActivity(inte);
					}
				
			}
		}

		

	}

	
	public void sendMsg(String msg) {
		
		// startClient must have run first. The message is written by the client thread on a later
		// pass.
		chatClientThread.msgToSend.add(msg);
		
	}
	


	public void disconnect(){
		
		// The null check lets this run from onDestroy even when no client was ever started.
		if(chatClientThread  != null)chatClientThread.toDisconnect=true;
	}
	


	public int getIndicePrinc() {
		return indicePrinc;
	}


	public void setIndicePrinc(int indicePrinc) {
		this.indicePrinc = indicePrinc;
	}

	

	
	
}
