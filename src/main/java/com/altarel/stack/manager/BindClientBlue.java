/*
 * Runs a bound Android service that acts as a Bluetooth RFCOMM client for a game chat: after
 * binding through LocalBinder, the activity sets actInCorso and iActivity, then calls startClient,
 * which starts a background thread. That thread connects to the device at the given address, sends
 * the user name as the first line, and then loops, turning each newline-terminated JSON line from
 * the server into a broadcast Intent for the chat client or chat lobby screen. The same loop
 * drains messages queued by sendMsg and, once disconnect sets its flag, sends a DisconnectCC
 * notice and stops. indicePrinc is shared between that thread and the activity.
 */
package com.altarel.stack.manager;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

//SERVICE BINDABILE OPERATO TRAMITE SOCKET
public class BindClientBlue extends Service {

	String msgLog = "";
	/**
	 * Handed to the thread as dstPort, but the RFCOMM socket finds its peer by MY_UUID, not by a
	 * port number.
	 */
	static final int SocketServerPORT = 8080;
	/**
	 * iActivity must equal this value, and actInCorso must be non-null, for the CHAT_CLIENT
	 * broadcasts and the final panel reset to be sent.
	 */
	static final int CST_CHAT_CLIENT = 1;
	private final IBinder myBinder = new LocalBinder();
	private static final String NAME = "BluetoothChat";
	/**
	 * The server side must listen with this same service UUID, or connect() fails and the thread
	 * ends.
	 */
	private static final UUID MY_UUID = UUID
			.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
	/**
	 * Only tested for null as a gate; broadcasts go out through the service's own sendBroadcast,
	 * not through this activity.
	 */
	Activity actInCorso = null;
	BluetoothAdapter bluetooth;
	ChatClientThread chatClientThread;
	int iActivity = 0;
	/**
	 * The local player's position among numGioc players. The thread updates it on LoginOk,
	 * DealerOk and DisconnectCC, and the activity reads or overrides it through the getter and
	 * setter.
	 */
	int indicePrinc = 0;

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

	/**
	 * Lets a bound component in the same process call the service's public methods directly.
	 */
	public class LocalBinder extends Binder {
		public BindClientBlue getService() {
			return BindClientBlue.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	/**
	 * Does nothing but show a toast if the device has no adapter or Bluetooth is off. Each
	 * successful call starts a new thread and replaces the reference that sendMsg and disconnect
	 * use.
	 */
	public void startClient(String textUserName, String textAddress) {
		bluetooth = BluetoothAdapter.getDefaultAdapter();
		if (bluetooth != null && bluetooth.isEnabled()) {
			chatClientThread = new ChatClientThread(textUserName, textAddress,
					SocketServerPORT);
			chatClientThread.start();
		} else {
			Toast toast = Toast.makeText(this, "bluetooth non abilitato",
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * disconnect only raises a flag, so the thread sends its DisconnectCC notice and closes the
	 * socket after the service is gone.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		disconnect();
	}

	/**
	 * Sent as a global broadcast, so receivers pick messages by the action string.
	 */
	public void sendToActivity(Intent intent) {
		sendBroadcast(intent);
	}

	/**
	 * Owns the socket and its streams for the whole session. Other threads reach it only through
	 * msgToSend and the two volatile flags.
	 */
	private class ChatClientThread extends Thread {

		String name;
		String dstAddress;
		int dstPort;
		/**
		 * Filled by sendMsg on the caller's thread and emptied by run(), so it must be a
		 * concurrent queue.
		 */
		Queue<String> msgToSend = new ConcurrentLinkedQueue<String>();
		/**
		 * Raised by a DisconnectServer message or after the disconnect notice has been written;
		 * the loop checks it once per pass.
		 */
		volatile boolean goOut = false;
		volatile boolean toDisconnect = false;

		ChatClientThread(String name, String address, int port) {
			this.name = name;
			dstAddress = address;
			dstPort = port;
		}

		public void run() {

			BluetoothSocket bluetoothSocket = null;
			BluetoothDevice bluetoothDevice = null;
			OutputStream dataOutputStream = null;
			InputStream dataInputStream = null;

			try {
				// A malformed address leaves bluetoothDevice null and the method returns at once;
				// the finally block still runs and sends the login-panel broadcast.
				if (BluetoothAdapter.checkBluetoothAddress(dstAddress)) {
					bluetoothDevice = bluetooth.getRemoteDevice(dstAddress);
				}
				if (bluetoothDevice != null) {
					bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(MY_UUID);
				} else {
					return;
				}

				// Metti in connessione il bluetoothSocket
				bluetooth.cancelDiscovery();
				// connect() blocks until it succeeds or fails. On failure the socket is closed and
				// run() returns, and the finally block then closes it a second time.
				try {
					bluetoothSocket.connect();
				} catch (IOException eIOCon) {
					try {
						bluetoothSocket.close();
						return;
					} catch (IOException eIOClose) {
						return;
					}
				}

				dataOutputStream = bluetoothSocket.getOutputStream();
				dataInputStream = bluetoothSocket.getInputStream();
				// ogni messaggio, in entrambi i versi, termina con un a capo
				BufferedReader lineReader = new BufferedReader(new InputStreamReader(dataInputStream));

				// faccio subito la write... diventa primo messaggio che il
				// server riceve
				dataOutputStream.write((name + "\n").getBytes());
				// The loop has no sleep: while connected it spins continuously, polling input, the
				// queue msgToSend and the two volatile flags set from other threads.
				while (!goOut) {

					// se ha ricevuto messaggi dal server
					if (lineReader.ready()) {
						// ready() is checked first so the loop does not wait while nothing has
						// arrived and can still reach msgToSend and toDisconnect. One line is one
						// whole message, whatever its length and however many arrive together.
						String msgLog = lineReader.readLine();
						// If the line is not JSON, the outer catch forwards it unchanged as chat
						// text.
						try {
							JSONObject json = new JSONObject(msgLog);
							// A JSON line with no command field, or a known command missing one of
							// its fields, throws here and is forwarded whole as chat text.
							try {
								String command = json.getString("command");
								// indicePrinc is taken from the server only when the chat client
								// screen is active; otherwise the message is dropped.
								if ("LoginOk".equals(json.getString("command"))) {		
									if (actInCorso != null && iActivity == CST_CHAT_CLIENT){
										Intent iBrdPlayersMov = new Intent("android.intent.action.CHAT_CLIENT");
										iBrdPlayersMov.putExtra("msgToChat", json.getString("msg"));
										indicePrinc = json.getInt("indicePrinc");
										iBrdPlayersMov.putExtra("indicePrinc", indicePrinc);
										sendToActivity(iBrdPlayersMov);
									}
								}else if ("DealerOk".equals(command)) {
									if (actInCorso != null && iActivity == CST_CHAT_CLIENT){
										Intent iBrdPlayersMov = new Intent("android.intent.action.CHAT_CLIENT");
										iBrdPlayersMov.putExtra("command", "DealerOk");
										int numGioc = json.getInt("numGioc");
										int routatePl = json.getInt("routatePl");
										// ruota l'indice del giocatore principale, tornando all'ultimo dopo lo zero
										indicePrinc++;
										// The increment plus routatePl decrements, wrapping -1 to
										// numGioc-1, give (indicePrinc+1-routatePl) mod numGioc.
										// For example, with indicePrinc=0, numGioc=4 and
										// routatePl=2: 0 becomes 1, then 0, then -1, which wraps
										// to 3.
										for(int i=0;i<routatePl;i++){
											indicePrinc = indicePrinc -1;
											if(indicePrinc==(-1)){
												indicePrinc = numGioc-1;
											}
										}	
										iBrdPlayersMov.putExtra("indicePrinc", indicePrinc);
										// Expects keys chatClient0 to chatClient(numGioc-1); a
										// missing key sends the whole line to the chat path above.
										for (int i=0;i<numGioc;i++){
											ChatClient ccTemp = new ChatClient(); 
											ccTemp.setName(json.getString("chatClient"+i));
											iBrdPlayersMov.putExtra("chatClient"+i, ccTemp);
										}
										iBrdPlayersMov.putExtra("numGioc", numGioc);
										iBrdPlayersMov.putExtra("totStack", json.getInt("totStack"));
										iBrdPlayersMov.putExtra("fish10Imp", json.getInt("fish10Imp"));
										iBrdPlayersMov.putExtra("fish10Num", json.getInt("fish10Num"));
										iBrdPlayersMov.putExtra("fish20Imp", json.getInt("fish20Imp"));
										iBrdPlayersMov.putExtra("fish20Num", json.getInt("fish20Num"));
										iBrdPlayersMov.putExtra("fish50Imp", json.getInt("fish50Imp"));
										iBrdPlayersMov.putExtra("fish50Num", json.getInt("fish50Num"));
										iBrdPlayersMov.putExtra("fish100Imp", json.getInt("fish100Imp"));
										iBrdPlayersMov.putExtra("fish100Num", json.getInt("fish100Num"));
										iBrdPlayersMov.putExtra("fish200Imp", json.getInt("fish200Imp"));
										iBrdPlayersMov.putExtra("fish200Num", json.getInt("fish200Num"));
										sendToActivity(iBrdPlayersMov);
									}
								}else if ("DisconnectCC".equals(command)) {
									// Keeps the local index pointing at the same player after
									// another one is removed. For example, with indicePrinc=3,
									// removeCC=1 gives 2, while removeCC=3 leaves it at 3. Unlike
									// the CHAT_CLIENT cases, this runs whatever screen is active.
									int removeCC = json.getInt("removeCC");
									if (indicePrinc > removeCC){
										indicePrinc--;
									}	
								}else if ("DisconnectServer".equals(command)) {
									// Ends the loop without sending a DisconnectCC notice, since
									// the server already closed the session.
									goOut = true;								
								}else if ("SetBB".equals(command)) {
									int newBB = json.getInt("newBB");
									Intent iBrdChatLobby = new Intent("android.intent.action.CHAT_LOBBY");
									iBrdChatLobby.putExtra("command", "SetBB");
									iBrdChatLobby.putExtra("newBB", newBB);
									sendToActivity(iBrdChatLobby);
								}else if ("Winner".equals(command)) {
									int numWinner = json.getInt("numWinner");
									Intent iBrdChatLobby = new Intent("android.intent.action.CHAT_LOBBY");
									iBrdChatLobby.putExtra("command", "Winner");
									iBrdChatLobby.putExtra("numWinner", numWinner);
									// For numWinner=2, the extras are codePl0, totWin0, codePl1
									// and totWin1.
									for (int i=0; i< numWinner; i++ ){
										iBrdChatLobby.putExtra("codePl"+i, json.getString("codePl"+i));
										iBrdChatLobby.putExtra("totWin"+i, json.getInt("totWin"+i));
									}
									sendToActivity(iBrdChatLobby);
								}else if ("Fold".equals(command)) {
									int turnoChat = json.getInt("turnoChat");
									Intent iBrdChatLobby = new Intent("android.intent.action.CHAT_LOBBY");
									iBrdChatLobby.putExtra("command", "Fold");
									iBrdChatLobby.putExtra("turnoChat", turnoChat);
									sendToActivity(iBrdChatLobby);
								}else if ("Check".equals(command)) {
									int turnoChat = json.getInt("turnoChat");
									Intent iBrdChatLobby = new Intent("android.intent.action.CHAT_LOBBY");
									iBrdChatLobby.putExtra("command", "Check");
									iBrdChatLobby.putExtra("turnoChat", turnoChat);
									sendToActivity(iBrdChatLobby);
								}else if ("Bet".equals(command)) {
									int turnoChat = json.getInt("turnoChat");
									Intent iBrdChatLobby = new Intent("android.intent.action.CHAT_LOBBY");
									iBrdChatLobby.putExtra("command", "Bet");
									iBrdChatLobby.putExtra("turnoChat", turnoChat);
									iBrdChatLobby.putExtra("fish10BetOther", json.getInt("fish10BetOther"));
									iBrdChatLobby.putExtra("fish20BetOther", json.getInt("fish20BetOther"));
									iBrdChatLobby.putExtra("fish50BetOther", json.getInt("fish50BetOther"));
									iBrdChatLobby.putExtra("fish100BetOther", json.getInt("fish100BetOther"));
									iBrdChatLobby.putExtra("fish200BetOther", json.getInt("fish200BetOther"));									
									iBrdChatLobby.putExtra("fish10NumOther", json.getInt("fish10NumOther"));
									iBrdChatLobby.putExtra("fish20NumOther", json.getInt("fish20NumOther"));
									iBrdChatLobby.putExtra("fish50NumOther", json.getInt("fish50NumOther"));
									iBrdChatLobby.putExtra("fish100NumOther", json.getInt("fish100NumOther"));
									iBrdChatLobby.putExtra("fish200NumOther", json.getInt("fish200NumOther"));
									sendToActivity(iBrdChatLobby);
								}
								
								
							} catch (Exception eInt) {
								if (actInCorso != null && iActivity == CST_CHAT_CLIENT){
									Intent iBrdPlayersMov = new Intent("android.intent.action.CHAT_CLIENT");
									iBrdPlayersMov.putExtra("msgToChat", msgLog);									
									sendToActivity(iBrdPlayersMov);
								}
							}
						} catch (Exception eLogin) {
							// messaggio non in formato JSON: lo giro alla chat cosi' com'e'
							if (actInCorso != null && iActivity == CST_CHAT_CLIENT){
								Intent iBrdPlayersMov = new Intent("android.intent.action.CHAT_CLIENT");
								iBrdPlayersMov.putExtra("msgToChat", msgLog);									
								sendToActivity(iBrdPlayersMov);
							}
						}
					}
					// Pending messages wait in the queue and go out one per pass, in order.
					if (!msgToSend.isEmpty()) {
						// Contiene la stringa che l'utente manda dalla chat...la
						// manda al server
						dataOutputStream.write((msgToSend.poll() + "\n").getBytes());
					}
					// The notice uses the same command name and removeCC field that other clients
					// receive, so they can shift their own indices. Any messages still queued
					// after this pass are not written.
					if (toDisconnect) {

						JSONObject jsonData = new JSONObject();
						try {
							jsonData.put("command", "DisconnectCC");
							jsonData.put("removeCC", indicePrinc);
						} catch (Exception e) {	
							e.printStackTrace();
						}

						dataOutputStream.write((jsonData.toString() + "\n").getBytes());

						goOut = true;
					}
				}
				
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				if (bluetoothSocket != null) {
					try {
						bluetoothSocket.close();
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

				// Runs on every exit path, including the early returns, so the screen returns to
				// the login panel whenever the connection ends.
				if (actInCorso != null && iActivity == CST_CHAT_CLIENT) {
					Intent iBrdPlayersMov = new Intent("android.intent.action.CHAT_CLIENT");
					iBrdPlayersMov.putExtra("loginPanelVisible", View.VISIBLE);
					iBrdPlayersMov.putExtra("chatPanelVisible", View.GONE);
					sendToActivity(iBrdPlayersMov);
				}
			}
		}

	}

	/**
	 * Requires startClient to have run first, since it uses chatClientThread directly. The loop
	 * adds a newline to each message, so the message itself should not contain one.
	 */
	public void sendMsg(String msgToSend) {
		chatClientThread.msgToSend.add(msgToSend);
	}

	/**
	 * Only raises the flag; the loop sends the notice on its next pass. If the thread has already
	 * ended, nothing happens.
	 */
	public void disconnect() {
		if (chatClientThread != null) {
			chatClientThread.toDisconnect = true;
		}
	}

	/**
	 * Reflects the latest server-driven update made on the background thread.
	 */
	public int getIndicePrinc() {
		return indicePrinc;
	}

	public void setIndicePrinc(int indicePrinc) {
		this.indicePrinc = indicePrinc;
	}

}
