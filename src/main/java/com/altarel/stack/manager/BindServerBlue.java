/*
 * Runs a Bluetooth RFCOMM chat server as an Android bound service, relaying lines between
 * connected clients and forwarding game commands to the UI through broadcast intents. startServer
 * creates a shared client list and a listening thread. Each accepted socket gets a ConnectThread
 * that reads newline-terminated lines: the first is the client's name, and later ones are either
 * JSON commands or chat text. Outgoing messages are never written by the caller: broadcastMsg
 * queues them per client, and each ConnectThread writes them in its own loop. disconnect sets the
 * shared goOut flag and closes the listening socket, and client loops flush their queues before
 * exiting.
 */
package com.altarel.stack.manager;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class BindServerBlue extends Service {
	
	/**
	 * Clients must connect with this same UUID, because the listener is registered with it and
	 * NAME in ChatServerThread.
	 */
	private static final UUID MY_UUID = UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
	private static final String NAME = "BluetoothChat";
	/**
	 * Holds the last text passed to broadcastMsg, so broadcastLastMsg can send it again.
	 */
	String lastBroadcast = "";
	
	private final IBinder myBinder = new LocalBinder();
	
	
	ChatServerThread chatServerThread;
	/**
	 * Stays null until startServer; list positions are what the activity and the clients receive
	 * as "indicePrinc" and "removeCC".
	 */
	List<ChatClientThread> userList;
	String msgLog = "";
	
	BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
	int numGioc = 0;
	
	Activity actInCorso = null;
	/**
	 * Together with actInCorso, this gates most CHAT_SERVER intents: they are sent only when an
	 * activity is set and this equals CST_CHAT_SERVER.
	 */
	int iActivity = 0; 
		
	/**
	 * Assigned by the server thread; closing it from disconnect or onDestroy is what unblocks
	 * accept.
	 */
	BluetoothServerSocket serverSocket;
	
	static final int CST_CHAT_SERVER = 1;
	static final int SocketServerPORT = 8080;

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
	 * Must run before broadcastMsg has any effect, since a null userList makes broadcasting do
	 * nothing; each call replaces the list.
	 */
	public void startServer() {
		userList = Collections.synchronizedList(new ArrayList<ChatClientThread>());
		chatServerThread = new ChatServerThread();
		chatServerThread.start();
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Disconnecting first queues the DisconnectServer notice to clients before the listener is
	    // closed.
	    disconnect();
	    if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

    public class LocalBinder extends Binder {
        /**
         * Lets a component bound in the same process get the service instance and call
         * startServer, broadcastMsg and the setters directly.
         */
        public BindServerBlue getService() {
            return BindServerBlue.this;
        }
    }  
    
    public void sendToActivity(Intent inte) {
    	sendBroadcast(inte);
    }
   
    public void broadcastLastMsg() {
    	broadcastMsg(lastBroadcast);
    }
    
    /**
     * Nothing is written here; the text is only added to each client's queue and sent later by
     * that client's thread. Holding the list lock keeps clients from being added or removed during
     * the loop.
     */
    public void broadcastMsg(String msg) {
    	lastBroadcast = msg;
    	
    	if (userList != null)
    		synchronized (userList) {
    			for (int i = 0; i < userList.size(); i++) {
    				userList.get(i).chatThread.sendMsg(msg);
    			}
    		}
    }
    
    /**
     * Order matters: DisconnectServer is queued before goOut is set, and client loops keep running
     * while their queue is not empty, so the notice still reaches every client.
     */
    public void disconnect() {
    	if (chatServerThread != null) {
    		JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("command", "DisconnectServer");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
    		broadcastMsg(jsonData.toString());
    		chatServerThread.goOut  = true;
    		//chiude il socket in ascolto, cosi' accept si sblocca
    		if (serverSocket != null) {
    			try {
    				serverSocket.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    }    
	
	/**
	 * Not a thread, only a record per connected client; the list holds these, and chatThread leads
	 * to the client's sending queue.
	 */
	class ChatClientThread {
		String name;
		BluetoothSocket socket;
		ConnectThread chatThread;
	}

	private class ConnectThread extends Thread  {
		
		BluetoothSocket socket;
		ChatClientThread connectClient;
		/**
		 * A concurrent queue because other threads add to it through broadcastMsg while only this
		 * thread removes from it.
		 */
		Queue<String> msgToSend = new ConcurrentLinkedQueue<String>();
		
		ConnectThread(ChatClientThread connectClient, BluetoothSocket socket)
		{
			this.connectClient  = connectClient;
			this.socket = socket;
			
			//questa serve per la send dal server al singolo client
			connectClient.socket = socket;
			// This back-link lets broadcastMsg reach the queue from a userList entry.
			connectClient.chatThread = this;
		}	

		@Override
		public void run() 
		{
			InputStream  dataInputStream = null;
			OutputStream dataOutputStream = null;
			
			String msgLog;
			
			try    
			{
				dataInputStream = socket.getInputStream();
				dataOutputStream = socket.getOutputStream();
				//ogni messaggio del client termina con un a capo
				BufferedReader lineReader = new BufferedReader(new InputStreamReader(dataInputStream));
			
				//il primo messaggio che un client invia e' il proprio nome
				String userStr = lineReader.readLine();
				
				// If the stream ends before any line arrives, readLine returns null and the name
				// is null.
				connectClient.name = userStr;
				
				if (actInCorso != null && iActivity == CST_CHAT_SERVER ) {
					Intent inte = new Intent("android.intent.action.CHAT_SERVER");
					ChatClient cc = new ChatClient();
					cc.setName(connectClient.name);
					inte.putExtra("newCC", cc);
					sendToActivity(inte);
				}
				
				JSONObject jsonData = new JSONObject();
				try {
					jsonData.put("command", "LoginOk");
					jsonData.put("msg", getString(R.string.benvenuto) + " " + userStr);
					// The client was added to userList before its thread started, so its index is
					// found; the third client to join gets 2.
					jsonData.put("indicePrinc", userList.indexOf(connectClient));
				} catch (Exception e) {
					e.printStackTrace();
				}
						
				//ogni messaggio al client termina con un a capo
				dataOutputStream.write((jsonData.toString() + "\n").getBytes());
				
				//inizio CHAT
				msgLog = userStr + " " + getString(R.string.appenaEntrato);

				// The join notice is queued for every client in the list, including the one that
				// just joined.
				broadcastMsg(msgLog);
				
				if (actInCorso != null && iActivity == CST_CHAT_SERVER ) {
					Intent inte = new Intent("android.intent.action.CHAT_SERVER");
					inte.putExtra("msgToChat", msgLog);
					sendToActivity(inte);
				}
				
				//catturo i messaggi, e prima di uscire invio quelli in attesa
				while (!chatServerThread.goOut || !msgToSend.isEmpty()) {
				
					if (lineReader.ready()) {
						msgLog = lineReader.readLine();
						
						/*
						 * msgLog puo' essere un comando JSONObject;
						 * altrimenti e' un messaggio di chat
						 */
						parseMsg: {
							try {
								// Text that is not valid JSON throws here and goes on as plain
								// chat below.
								JSONObject jsonMsg = new JSONObject(msgLog);
								try {
									//il client chiede di rimuovere il proprio CC
									if ("DisconnectCC".equals(jsonMsg.getString("command"))) {
										//la lista cambia e la ChatRoom lo sa nello stesso ordine
										synchronized (userList) {
											// Lookup and removal happen under the lock so the
											// index sent out matches the list order that other
											// threads see.
											int indiceToDisc = userList.indexOf(connectClient);
											
											String name = userList.get(indiceToDisc).name;
											
											userList.remove(indiceToDisc);
											// With clients [A, B, C], B leaving removes index 1,
											// and the rebroadcast carries removeCC 1; B is already
											// out of the list, so B does not receive it.
											msgLog = jsonMsg.put("removeCC", indiceToDisc).toString();
											
											// This intent, like the CHAT_LOBBY ones below, is sent
											// without checking actInCorso or iActivity.
											Intent inte = new Intent("android.intent.action.CHAT_SERVER");
											inte.putExtra("command", "DisconnectCC");
											inte.putExtra("msgToChat", "-- " + name + " leaved");
											inte.putExtra("removeCC", indiceToDisc);
											sendToActivity(inte);
										}
										break parseMsg;
									} else if ("SetBB".equals(jsonMsg.getString("command"))) {
										
										int newBB = jsonMsg.getInt("newBB");
										
										Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
										inte.putExtra("command", "SetBB");
										inte.putExtra("newBB", newBB);
										
										sendToActivity(inte);
										break parseMsg;
										
									} else if ("Winner".equals(jsonMsg.getString("command"))) {
										
										int numWinner = jsonMsg.getInt("numWinner");
										
										Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
										inte.putExtra("command", "Winner");
										inte.putExtra("numWinner", numWinner);
										
										// With numWinner 2, this reads codePl0, totWin0, codePl1
										// and totWin1. A missing key throws, no intent is sent,
										// and the line is then relayed as name-prefixed chat.
										for (int count = 0; count < numWinner; count++) {
											inte.putExtra("codePl" + count, jsonMsg.getString("codePl"+count));
											inte.putExtra("totWin" + count, jsonMsg.getInt("totWin"+count));
										}
										
										sendToActivity(inte);
										break parseMsg;

									} else if ("Fold".equals(jsonMsg.getString("command"))) {
										
										int turnoChat = jsonMsg.getInt("turnoChat");
									
										Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
										inte.putExtra("command", "Fold");
										inte.putExtra("turnoChat", turnoChat);
										
										sendToActivity(inte);
										break parseMsg;
										
									}  else if ("Check".equals(jsonMsg.getString("command"))) {
										
										int turnoChat = jsonMsg.getInt("turnoChat");
									
										Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
										inte.putExtra("command", "Check");
										inte.putExtra("turnoChat", turnoChat);
										
										sendToActivity(inte);
										break parseMsg;
										
									} else if ("Bet".equals(jsonMsg.getString("command"))) {
									
										int turnoChat = jsonMsg.getInt("turnoChat");
										
										Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
										inte.putExtra("command", "Bet");
										inte.putExtra("turnoChat", turnoChat);
										// A Bet carries the bet amount and the count for each of
										// the five denominations.
										inte.putExtra("fish10BetOther", jsonMsg.getInt("fish10BetOther"));
										inte.putExtra("fish20BetOther", jsonMsg.getInt("fish20BetOther"));
										inte.putExtra("fish50BetOther", jsonMsg.getInt("fish50BetOther"));
										inte.putExtra("fish100BetOther", jsonMsg.getInt("fish100BetOther"));
										inte.putExtra("fish200BetOther", jsonMsg.getInt("fish200BetOther"));
										
										inte.putExtra("fish10NumOther", jsonMsg.getInt("fish10NumOther"));
										inte.putExtra("fish20NumOther", jsonMsg.getInt("fish20NumOther"));
										inte.putExtra("fish50NumOther", jsonMsg.getInt("fish50NumOther"));
										inte.putExtra("fish100NumOther", jsonMsg.getInt("fish100NumOther"));
										inte.putExtra("fish200NumOther", jsonMsg.getInt("fish200NumOther"));
										
										sendToActivity(inte);
									}
									// Bet and any unrecognised command end here, so the JSON line
									// is relayed to all clients unchanged, with no name prefix.
									break parseMsg;
								}
								catch(Exception ee) {
									
								}												
							}
							catch(Exception e) {
							}
							
							msgLog = connectClient.name + ": " + msgLog;
							
							if (actInCorso != null && iActivity == CST_CHAT_SERVER ) {
								Intent inte = new Intent("android.intent.action.CHAT_SERVER");
								inte.putExtra("msgToChat", msgLog);							
								sendToActivity(inte);
							}
						}
						
						// Every line read is queued for all listed clients, the sender included
						// unless it just removed itself.
						broadcastMsg(msgLog);
					}
				
					
					//invia al client il primo messaggio in attesa
					if (! msgToSend.isEmpty()) {
						
						// Messages go out in queue order, one per loop pass, each ending with a
						// newline.
						dataOutputStream.write((msgToSend.poll() + "\n").getBytes());
						
					}
				}								
			} 
			catch (IOException e)  {
			    e.printStackTrace();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			finally 
			{
				if (dataInputStream != null) {
					try {
						dataInputStream.close();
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
				
				// The client is found by searching rather than by a stored index, since other
				// clients may have left earlier. If DisconnectCC already removed it, indiceRemoved
				// stays -1 and no second leave notice is sent.
				int indiceRemoved = -1;
				synchronized (userList) {
					for (int i = 0; i < userList.size(); i++) {
						if (connectClient.equals(userList.get(i))) {
							indiceRemoved = i;
							userList.remove(i);
							break;
						}
					}
				
					// Both the UI notice and the leave broadcast to the remaining clients depend
					// on the activity gate.
					if (indiceRemoved != -1 && actInCorso != null 
							&& iActivity == CST_CHAT_SERVER) {
						
						Intent inte = new Intent("android.intent.action.CHAT_SERVER");
						inte.putExtra("msgToChat", "-- " + connectClient.name + " leaved");
						inte.putExtra("removeCC", indiceRemoved);
						sendToActivity(inte);
						broadcastMsg("-- " + connectClient.name + " leaved");
					}
				}
				
			}
		}
		        
        /**
         * Called from broadcastMsg while it holds the list lock; it only enqueues.
         */
        private void sendMsg(String msg) {
        	msgToSend.add(msg);
        }
	}

	private class ChatServerThread extends Thread {

		/**
		 * Volatile because disconnect sets it on another thread, while this loop and every
		 * ConnectThread loop read it.
		 */
		volatile boolean goOut  = false;
		
		@Override
		public void run() 
        {
			BluetoothSocket socket = null;
			
			try 
        	{ 
				serverSocket = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
				
				if (actInCorso != null && iActivity == CST_CHAT_SERVER ) {
					Intent inte = new Intent("android.intent.action.CHAT_SERVER");
					// Passes the local adapter's address to the activity so it can be shown to
					// players who want to join.
					inte.putExtra("address", mAdapter.getAddress());
					sendToActivity(inte);
				}
				//accept() is a blocking call and will only return on a successful connection or an exception, 
				//so it runs on this separate thread instead of the UI thread.
				while (! goOut) {
					// Blocks until a client connects; closing serverSocket makes it throw
					// IOException, which leaves the loop.
					socket = serverSocket.accept();
				
					ChatClientThread client = new ChatClientThread();
					ConnectThread connectThread = new ConnectThread(client, socket);
				 
					//aggiunge il CC al CS, quando ha gia' il suo thread
					userList.add(client);
					connectThread.start();
				} 
			} 
            catch (IOException e) {
				e.printStackTrace();
			}
            finally 
            {
                try {
                    // Closing again here frees the listener when the loop ends by an accept error
                    // rather than by disconnect.
                    if (serverSocket != null) {
                        serverSocket.close();
                    }
                } catch (IOException e) {
					e.printStackTrace();
				}
            }	
		}		
	}	
}
