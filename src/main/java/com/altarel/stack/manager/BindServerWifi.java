/*
 * Runs a bound Android service that hosts a TCP text server on port 8080. startServer creates a
 * synchronized shared client list and starts an accept loop, which creates a client record and a
 * connection thread for each new socket. Each connection thread reads the client's name and
 * answers with a JSON login message. It then polls its socket, turning JSON commands into
 * broadcast Intents for the UI and relaying every received message to all clients through
 * broadcastMsg. Outgoing text reaches a socket only through that connection's queue, which its own
 * thread drains. disconnect sets a shared flag and closes the listening socket so that both loops
 * can finish.
 */
package com.altarel.stack.manager;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class BindServerWifi extends Service {

	/**
	 * Compared with iActivity: CHAT_SERVER Intents are sent only when iActivity equals this and
	 * actInCorso is non-null, while CHAT_LOBBY Intents are sent without that check.
	 */
	static final int CST_CHAT_SERVER = 1;

	static final int SocketServerPORT = 8080;

	ServerSocket serverSocket;

	ChatServerThread chatServerThread;

	/**
	 * Saved on every broadcast, even with no clients, so broadcastLastMsg can resend it later;
	 * starts empty.
	 */
	String lastBroadcast = "";

	private final IBinder myBinder = new LocalBinder();

	String msgLog = new String("");

	int numGioc = 0;

	/**
	 * Stays null until startServer runs, which broadcastMsg checks. Iteration and index-based
	 * changes hold its lock, and its order gives the indexes sent as indicePrinc and removeCC.
	 */
	List<ChatClientThread> userList;

	/**
	 * Only tested for null here, as part of the gate for CHAT_SERVER Intents.
	 */
	Activity actInCorso = null;

	int iActivity = 0;
	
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

	public void startServer() {
		// The list is created before the accept thread starts, so that thread and its connection
		// threads never see it null.
		userList = Collections.synchronizedList(new ArrayList<ChatClientThread>());
		chatServerThread = new ChatServerThread();
		chatServerThread.start();
	}

	/**
	 * Returned by onBind so callers in the same process can reach this instance and call
	 * startServer, broadcastMsg and the setters directly.
	 */
	public class LocalBinder extends Binder {
		public BindServerWifi getService() {
			return BindServerWifi.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs first so the DisconnectServer message is queued while the connection threads still
		// exist; closing an already closed ServerSocket has no effect.
		disconnect();
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendToActivity(Intent inte) {
		sendBroadcast(inte);
	}

	//ripete il broadcast dell'ultimo messaggio inviato
	public void broadcastLastMsg() {
		broadcastMsg(lastBroadcast);
	}

	//broadcrast a tutti i client del messaggio msg
	public void broadcastMsg(String msg) {
		lastBroadcast = msg;
		// Messages are only queued here; each connection's own thread writes them to its socket.
		if (userList != null) {
			// Holding the list lock keeps connection threads, which remove entries under the same
			// lock, from changing the list mid-loop.
			synchronized (userList) {
				for (int i = 0; i < userList.size(); i++) {
					userList.get(i).chatThread.sendMsg(msg);
				}
			}
		}		
	}
	
	//disconnette il server
	public void disconnect() {
		// Does nothing unless startServer has run.
		if (chatServerThread != null) {
			JSONObject jsonData = new JSONObject();
			try {
				jsonData.put("command", "DisconnectServer");
			} catch (Exception e) {
				e.printStackTrace();
			}			
			// Queued before goOut is set, and a connection loop exits only when goOut is true and
			// its queue is empty, so the loop does not stop before writing this message.
			broadcastMsg(jsonData.toString());
			chatServerThread.goOut = true;
			//chiude il socket in ascolto, cosi' accept si sblocca e la porta si libera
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
	 * Thread chiamato dal Server per la connessione con un client
	 */
	private class ConnectThread extends Thread {

		ChatClientThread connectClient;
		Socket socket;
		/**
		 * Filled by other threads through sendMsg and drained by this thread; the concurrent queue
		 * lets both sides work without a lock.
		 */
		Queue<String> msgToSend = new ConcurrentLinkedQueue<String>();

		ConnectThread(ChatClientThread client, Socket socket) {
			connectClient = client;
			this.socket = socket;
			// Links the record back to this thread, so broadcastMsg can reach sendMsg through the
			// userList entries.
			client.socket = socket;
			client.chatThread = this;
		}//chiude costruttore

		@Override
		public void run() {
			DataInputStream dataInputStream = null;
			DataOutputStream dataOutputStream = null;

			try {
				dataInputStream = new DataInputStream(socket.getInputStream());
				dataOutputStream = new DataOutputStream(socket.getOutputStream());

				// The first message on a connection must be the client's name in writeUTF format;
				// readUTF blocks until it arrives.
				String userStr = dataInputStream.readUTF();
				connectClient.name = userStr;

				if ((actInCorso != null) && (iActivity == CST_CHAT_SERVER)) {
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
					// The accept thread adds the record before starting this thread, so it is
					// normally found; if it has already been removed, indexOf gives -1.
					jsonData.put("indicePrinc", userList.indexOf(connectClient));
				} catch (Exception e) {
					e.printStackTrace();
				}

				dataOutputStream.writeUTF(jsonData.toString());
				dataOutputStream.flush();

				String msgEntrato = userStr + " " + getString(R.string.appenaEntrato);
				// The new client is already in the list, so it also receives its own arrival
				// notice.
				broadcastMsg(msgEntrato);
				BindServerWifi.this.msgLog = msgEntrato;
				if ((actInCorso != null) && (iActivity == CST_CHAT_SERVER)) {
					Intent inte = new Intent("android.intent.action.CHAT_SERVER");
					inte.putExtra("msgToChat", BindServerWifi.this.msgLog);
					sendToActivity(inte);
				}

				// Polls without blocking: it reads only when available() > 0 and writes at most
				// one queued message per pass, so reading and writing share one thread with no
				// wait between passes.
				while(true) {
					//prima di uscire invia i messaggi in attesa
					if (chatServerThread.goOut && msgToSend.isEmpty()) {
						break;
					}

					if (dataInputStream.available() > 0) {
						//lettura messaggio dal client
						String msgLog = dataInputStream.readUTF();

						JSONObject jsonMsg = null;
						try {
							//cerco di recuperare l'oggetto Json
							jsonMsg = new JSONObject(msgLog);

							if ("DisconnectCC".equals(jsonMsg.getString("command"))) {
								//se ho ricevuto comando di disconnessione, rimuovo il client di questo thread
								synchronized (userList) {
									// Finding the index and removing at it under one lock keeps
									// the index matching the entry that is removed.
									int indiceToDisc = userList.indexOf(connectClient);
									String name = userList.get(indiceToDisc).name;

									//rimuovo l'oggetto ChatClient
									userList.remove(indiceToDisc);
									// The relayed text becomes the received JSON with removeCC
									// added; e.g. if the client at index 2 sends
									// {"command":"DisconnectCC"}, the other clients get that
									// object with "removeCC":2.
									msgLog = jsonMsg.put("removeCC", indiceToDisc).toString();

									//creo un intent per informare la ChatRoom, nello stesso ordine della lista
									Intent inte = new Intent("android.intent.action.CHAT_SERVER");
									inte.putExtra("command", "DisconnectCC");
									inte.putExtra("msgToChat", "-- " + name + " leaved");
									inte.putExtra("removeCC", indiceToDisc);
									sendToActivity(inte);
								}

							} else if ("SetBB".equals(jsonMsg.getString("command"))) {
								//se ho ricevuto comando di impostazione big bling...
								int newBB = jsonMsg.getInt("newBB");

								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								inte.putExtra("command", "SetBB");
								inte.putExtra("newBB", newBB);

								sendToActivity(inte);

							} else if ("Winner".equals(jsonMsg.getString("command"))) {
								//informa client del vincitore...
								int numWinner = jsonMsg.getInt("numWinner");

								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								inte.putExtra("command", "Winner");
								inte.putExtra("numWinner", numWinner);

								// Copies numWinner numbered pairs; e.g. numWinner 2 copies
								// codePl0, totWin0, codePl1 and totWin1.
								for (int count=0; count<numWinner; count++) {
									inte.putExtra("codePl"+count, jsonMsg.getString("codePl"+count));
									inte.putExtra("totWin"+count, jsonMsg.getInt("totWin"+count));

								}//chiude for
								sendToActivity(inte);

							} else if ("Fold".equals(jsonMsg.getString("command"))) {
								//informa client del fold...
								int turnoChat = jsonMsg.getInt("turnoChat");
								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								inte.putExtra("command", "Fold");
								inte.putExtra("turnoChat", turnoChat);
								sendToActivity(inte);

							} else if ("Check".equals(jsonMsg.getString("command"))) {
								//informa client del check...
								int turnoChat = jsonMsg.getInt("turnoChat");
								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								inte.putExtra("command", "Check");
								inte.putExtra("turnoChat", turnoChat);
								sendToActivity(inte);

							} else if ("Bet".equals(jsonMsg.getString("command"))) {
								//informa client del bet...
								int turnoChat = jsonMsg.getInt("turnoChat");
								Intent inte = new Intent("android.intent.action.CHAT_LOBBY");
								inte.putExtra("command", "Bet");
								inte.putExtra("turnoChat", turnoChat);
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
							}//chiude else (bet)
						} catch (Exception e) {
							//non è un comando Json: messaggio di chat semplice
							msgLog = connectClient.name + ": " + msgLog;

							// The catch also takes valid JSON that lacks "command" or a required
							// field, so such a message is relayed as chat text with the sender's
							// name in front, and any half-built Intent is dropped.
							if ((actInCorso != null) && (iActivity == CST_CHAT_SERVER)) {
								Intent inte = new Intent("android.intent.action.CHAT_SERVER");
								inte.putExtra("msgToChat", msgLog);
								sendToActivity(inte);
							}//chiude if (ultima prova intent)

						}//chiude catch

						// Every received message, whether a command or chat, goes to all clients
						// including the sender; unrecognised commands pass through unchanged.
						broadcastMsg(msgLog);
					}

					if (!msgToSend.isEmpty()) {
						dataOutputStream.writeUTF(msgToSend.poll());
						dataOutputStream.flush();
					}
				}//chiude while

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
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

				//se arriviamo qui, l'utente si è disconnesso, quindi lo rimuoviamo alla lista degli utenti
				int indiceRemoved = -1;
				// Searches by equality instead of a stored index because the DisconnectCC branch
				// may already have removed this record; then indiceRemoved stays -1 and no second
				// leave notice is sent.
				synchronized (userList) {
					for (int i = 0; i < userList.size(); i++) {
						if (connectClient.equals(userList.get(i))) {
							indiceRemoved = i;
							userList.remove(i);
							break;
						}
					}//chiude for

					if ((indiceRemoved != -1) && (actInCorso != null) && (iActivity == CST_CHAT_SERVER)) {
						Intent inte = new Intent("android.intent.action.CHAT_SERVER");
						inte.putExtra("msgToChat", "-- " + connectClient.name + " leaved");
						inte.putExtra("removeCC", indiceRemoved);
						sendToActivity(inte);
						// Called while the list lock is held; broadcastMsg locks the same list
						// again, which Java's reentrant monitors allow.
						broadcastMsg("-- " + connectClient.name + " leaved");
					}
				}
			}
		}//chiude run

		private void sendMsg(String msg) {
			msgToSend.add(msg);
		}
	}//chiude private class ConnectThread extends Thread

	/**
	 * Classe che rappresenta il server*/
	private class ChatServerThread extends Thread {

		/**
		 * volatile so the connection threads and the accept loop see the write made by disconnect
		 * on another thread.
		 */
		volatile boolean goOut = false;

		@Override
		public void run() {
			Socket socket = null;

			try {
				// If binding fails, for example because the port is in use, the catch ends the
				// thread without accepting any client.
				serverSocket = new ServerSocket(SocketServerPORT);

				if ((actInCorso != null) && (iActivity == CST_CHAT_SERVER)) {
					Intent inte = new Intent("android.intent.action.CHAT_SERVER");
					inte.putExtra("port", serverSocket.getLocalPort());
					sendToActivity(inte);
				}//chiude if (nuovo intent)

				while (!goOut) {
					// accept blocks, and goOut is only checked between connections, so disconnect
					// closes the socket to make accept throw and end the loop.
					socket = serverSocket.accept();

					ChatClientThread chatClient = new ChatClientThread();

					//startNuovo Thread che rappresenta un client
					ConnectThread connectThread = new ConnectThread(chatClient, socket);
					// Added after the ConnectThread links itself but before it starts, so the
					// login reply's indexOf finds the record.
					userList.add(chatClient);

					connectThread.start();
				}//chiude while
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (serverSocket != null) {
					try {
						serverSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}//chiude run
	}//chiude private class ChatServerThread extends Thread

	/**
	 * Classe che rappresenta il client*/
	class ChatClientThread {
		/**
		 * Set from the connection's first readUTF; socket and chatThread are set in the
		 * ConnectThread constructor, and equality is by reference since equals is not overridden.
		 */
		String name;
		Socket socket;
		ConnectThread chatThread;
	}//chiude class ChatClientThread

}
