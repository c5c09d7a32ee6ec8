/*
 * Runs the host's waiting room for a Wifi game. It binds BindServerWifi, which starts the server,
 * and then follows that service through broadcasts on the CHAT_SERVER action. Those broadcasts
 * carry the port, chat lines, and clients joining or leaving. Joined clients collect in userList,
 * and every change to that list or to the host's name goes through checkCompletezza, which picks
 * the confirm button to enable. Either confirm handler announces the start to the clients and
 * opens ListPlayerActivity with the host as chatClient0, the clients from chatClient1 onward, and
 * the chip settings copied from this screen's own intent.
 */
package com.altarel.stack.manager;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatServerWifiActivity extends ActionBarActivity {

	/**
	 * Grows with every msgToChat broadcast; chatMsg is always set to the whole log, not just the
	 * newest line.
	 */
	String msgLog = "";

	/**
	 * ChatClient objects in join order; position i here becomes seat i+1 in the confirm handlers,
	 * because seat 0 is the host. The "removeCC" extra is applied as an index into this list.
	 */
	List userList;
    /**
     * Total seats including the host, or 0 when the extra is missing. Players still awaited are
     * numGioc - 1 - userList.size(); for example, 4 seats with 1 client gives 2.
     */
    int numGioc = 0;

    TextView infoIp, infoPort;
    TextView chatMsg, infoGiocRimast;
    Button btnConfirmServer, btnConfirmNoAllServer;
	BindServerWifi mBoundService;
	BroadcastReceiver broadcastReceiver;
	ServerSocket serverSocket;

	static final int SocketServerPORT = 8080;

	// disconnette il servizio e chiude l'activity
	public void indietro(View v) {
		// mBoundService is null until onServiceConnected has run, so the back button still works
		// before binding finishes.
		if (mBoundService != null) {
			mBoundService.disconnect();
		}
		finish();
	}

	protected void onResume() {
		super.onResume();
		// Registered in onResume and dropped in onPause, so broadcasts sent while this screen is
		// paused are not seen here.
		IntentFilter broadfilt = new IntentFilter(
				"android.intent.action.CHAT_SERVER");

		// One broadcast may carry several extras; each is checked on its own, in the order
		// address, port, removal, chat line, new client.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String address = intent.getStringExtra("address");
				if (address != null) {
					infoIp.setText(getString(R.string.ipServer) + ": " + address);
				}
				// getIntExtra gives 0 when no port was sent, and the "0" test then leaves infoPort
				// unchanged.
				String port = new Integer(intent.getIntExtra("port", 0))
						.toString();
				if (port != null && !"0".equals(port)) {
					infoPort.setText(port);
				}
				// -1 means no removal. Removing shifts every later client down one position, and
				// so down one seat.
				int indiceRemoved = intent.getIntExtra("removeCC", -1);
				if (indiceRemoved != -1) {
					userList.remove(indiceRemoved);
					// For example, numGioc 3 with one client left after the removal gives 3 - 1 -
					// 1 = 1 awaited.
					infoGiocRimast.setText(getString(R.string.inAttesa) + " "+
							(numGioc -1 - userList.size()) + " "
							+ getString(R.string.giocatori));
					checkCompletezza();
				}
				String msgToChat = intent.getStringExtra("msgToChat");
				if (msgToChat != null) {
					msgLog += "\n" + msgToChat;
					chatMsg.setText(msgLog);
				}
				ChatClient cc = (ChatClient) intent
						.getSerializableExtra("newCC");
				if (cc != null) {
					// Appended at the end, so the newcomer takes the next free seat.
					userList.add(cc);
					infoGiocRimast.setText(getString(R.string.inAttesa) + " "+
							(numGioc -1 - userList.size()) + " "
							+ getString(R.string.giocatori));
					checkCompletezza();
				}
			}
		};
		// Only senders holding this permission can deliver these broadcasts.
		registerReceiver(broadcastReceiver, broadfilt,
				"com.altarel.stack.manager.permission.CHAT", null);
	}

	protected void onPause() {
		super.onPause();
		// Unregisters the receiver created by the most recent onResume.
		unregisterReceiver(broadcastReceiver);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_server_wifi);

		numGioc = getIntent().getIntExtra("numGioc", 0);

		infoGiocRimast = (TextView) findViewById(R.id.infoGiocRimast);
		// Before anyone joins, numGioc-1 are awaited, because the host fills one seat.
		infoGiocRimast.setText(getString(R.string.inAttesa) + " "+
				(numGioc-1) + " "+ getString(R.string.giocatori));
		infoIp = (TextView) findViewById(R.id.infoip);
		infoPort = (TextView) findViewById(R.id.infoport);
		chatMsg = (TextView) findViewById(R.id.chatmsg);
		// il servizio comunica solo la porta: l'indirizzo da digitare sui client lo troviamo qui
		infoIp.setText(getString(R.string.ipServer) + ": " + getIpAddress());

		btnConfirmServer = (Button) findViewById(R.id.btnConfirmServer);
		// Both start disabled; checkCompletezza later enables at most one of them, and only once a
		// name is typed.
		btnConfirmServer.setEnabled(false);
		btnConfirmNoAllServer = (Button) findViewById(R.id.btnConfirmNoAllServer);
		btnConfirmNoAllServer.setEnabled(false);
		EditText usernameServer = (EditText) findViewById(R.id.usernameServer);
		usernameServer.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Both branches rerun the check, so emptying the name disables both buttons again.
				if (s != null && s.length() != 0) {
					checkCompletezza();
				} else {
					checkCompletezza();
				}
			}
		});
		userList = new ArrayList();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent actCha = new Intent(this, BindServerWifi.class);
		// BIND_AUTO_CREATE creates the service if needed; mBoundService is set only later, in
		// onServiceConnected.
		bindService(actCha, mConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The service runs in our own process, so its IBinder can be
			// cast to the local binder to access it directly.
			mBoundService = ((BindServerWifi.LocalBinder) service)
					.getService();
			// The activity and the chat-server mode are handed over before startServer is called.
			mBoundService.setActInCorso(ChatServerWifiActivity.this);
			mBoundService.setiActivity(BindServerWifi.CST_CHAT_SERVER);
			mBoundService.startServer();

		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// With the field cleared, indietro and both confirm handlers skip the service.
			mBoundService = null;
		}
	};

	// conferma anche senza tutti i client, aggiungendo giocatori finti
	public void confermaNoAll(View v) {
		try {
			ChatClient ccServer = new ChatClient();
			ccServer.setName(((EditText) findViewById(R.id.usernameServer))
					.getText().toString());
			// The host always takes position 0.
			ccServer.setPosSocketInList(new Integer(0));
            if (mBoundService!=null)
                mBoundService.broadcastMsg ( getString(R.string.ciSiamotutti) + " "
                        + ccServer.name
                        + getString(R.string.decidiamoDealer) );

			Intent intentServer = new Intent( this, ListPlayerActivity.class);
			intentServer.putExtra("typeBindService", "wifiBindService");
			intentServer.putExtra("chatClient0", ccServer);
			for (int i = 0; i < userList.size(); i++) {
				ChatClient ccTemp = (ChatClient) userList.get(i);
				ccTemp.setPosSocketInList(new Integer(i + 1));
				intentServer.putExtra("chatClient" + (i + 1), ccTemp);
			}
			// aggiungiamo i client finti
			for (int i = userList.size() + 1; i < numGioc; i++) {
				ChatClient ccTemp = new ChatClient();
				ccTemp.setName("pl" + i);
				ccTemp.setPosSocketInList(new Integer(i));
				intentServer.putExtra("chatClient" + i, ccTemp);
			}
			Intent intentOld = getIntent();
			intentServer.putExtra("numGioc", numGioc);
			// Each chip value missing from the opening intent is passed on as 0.
			intentServer.putExtra("totStack", intentOld.getIntExtra("totStack", 0));
			intentServer.putExtra("fish10Imp",
					intentOld.getIntExtra("fish10Imp", 0));
			intentServer.putExtra("fish10Num",
					intentOld.getIntExtra("fish10Num", 0));
			intentServer.putExtra("fish20Imp",
					intentOld.getIntExtra("fish20Imp", 0));
			intentServer.putExtra("fish20Num",
					intentOld.getIntExtra("fish20Num", 0));
			intentServer.putExtra("fish50Imp",
					intentOld.getIntExtra("fish50Imp", 0));
			intentServer.putExtra("fish50Num",
					intentOld.getIntExtra("fish50Num", 0));
			intentServer.putExtra("fish100Imp",
					intentOld.getIntExtra("fish100Imp", 0));
			intentServer.putExtra("fish100Num",
					intentOld.getIntExtra("fish100Num", 0));
			intentServer.putExtra("fish200Imp",
					intentOld.getIntExtra("fish200Imp", 0));
			intentServer.putExtra("fish200Num",
					intentOld.getIntExtra("fish200Num", 0));
			startActivity(intentServer);

		} catch (Exception e) {
			// A failure anywhere before startActivity shows its message in the chat view, and no
			// new screen opens.
			chatMsg.setText(e.getMessage());
		}
	}

	// lancia la listaPlayer
	public void conferma(View v) {
		try {
			Socket[] sockets = new Socket[numGioc];
			ChatClient ccServer = new ChatClient();
			ccServer.setName(((EditText) findViewById(R.id.usernameServer))
					.getText().toString());
			ccServer.setPosSocketInList(new Integer(0));
			sockets[0] = null;
            if (mBoundService!=null)
                mBoundService.broadcastMsg ( getString(R.string.ciSiamotutti) + " "
                        + ccServer.name
                        + getString(R.string.decidiamoDealer) );

			Intent intentServer = new Intent( this, ListPlayerActivity.class);
			intentServer.putExtra("typeBindService", "wifiBindService");
			intentServer.putExtra("chatClient0", ccServer);
			// No placeholders are added here; this button is enabled only when checkCompletezza
			// counted enough clients, or for the test name.
			for (int i = 0; i < userList.size(); i++) {
				ChatClient ccTemp = (ChatClient) userList.get(i);
				ccTemp.setPosSocketInList(new Integer(i + 1));
				intentServer.putExtra("chatClient" + (i + 1), ccTemp);
			}
			Intent intentOld = getIntent();
			intentServer.putExtra("numGioc", numGioc);
			intentServer.putExtra("totStack", intentOld.getIntExtra("totStack", 0));
			intentServer.putExtra("fish10Imp",
					intentOld.getIntExtra("fish10Imp", 0));
			intentServer.putExtra("fish10Num",
					intentOld.getIntExtra("fish10Num", 0));
			intentServer.putExtra("fish20Imp",
					intentOld.getIntExtra("fish20Imp", 0));
			intentServer.putExtra("fish20Num",
					intentOld.getIntExtra("fish20Num", 0));
			intentServer.putExtra("fish50Imp",
					intentOld.getIntExtra("fish50Imp", 0));
			intentServer.putExtra("fish50Num",
					intentOld.getIntExtra("fish50Num", 0));
			intentServer.putExtra("fish100Imp",
					intentOld.getIntExtra("fish100Imp", 0));
			intentServer.putExtra("fish100Num",
					intentOld.getIntExtra("fish100Num", 0));
			intentServer.putExtra("fish200Imp",
					intentOld.getIntExtra("fish200Imp", 0));
			intentServer.putExtra("fish200Num",
					intentOld.getIntExtra("fish200Num", 0));
			startActivity(intentServer);
		} catch (Exception e) {
			chatMsg.setText(e.getMessage());
		}
	}

	/**
	 * Enables at most one confirm button. With no name, both are off. With a name,
	 * btnConfirmServer is on when at least numGioc-1 clients joined, and btnConfirmNoAllServer is
	 * on otherwise. For example, numGioc 3, name "Ann", one client: 1 >= 2 fails, so only "confirm
	 * without all" is offered.
	 */
	private void checkCompletezza() {
		// controlla che il nome sia inserito e che tutti i giocatori siano connessi
		boolean sCheck = true; // semaforo di complesso
		// procedo con il nome
		Editable tempName = ((EditText) findViewById(R.id.usernameServer))
				.getText();
		sCheck &= tempName != null && tempName.length() > 0;
		if (!sCheck) {
			Button btnConferma = (Button) findViewById(R.id.btnConfirmServer);
			btnConferma.setEnabled(false);
			Button btnConfirmNoAll = (Button) findViewById(R.id.btnConfirmNoAllServer);
			btnConfirmNoAll.setEnabled(false);
		} else {
			sCheck &= userList.size() >= (numGioc - 1);
			// A host named "testPl0" gets the full confirm button whatever the client count.
			if (tempName != null && "testPl0".equals(tempName.toString())) {
				sCheck = true;
			}
			Button btnConferma = (Button) findViewById(R.id.btnConfirmServer);
			btnConferma.setEnabled(sCheck);
			Button btnConfirmNoAll = (Button) findViewById(R.id.btnConfirmNoAllServer);
			btnConfirmNoAll.setEnabled(!sCheck);
		}
	}

	// primo indirizzo IPv4 della rete locale (non loopback) di questo telefono
	private String getIpAddress() {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first IPv4
			// address that is not loopback; IPv6 addresses are skipped.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
					if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
						return ia.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no such address exists or enumeration throws; the label then shows only its
		// prefix.
		return "";
	}

	protected void onDestroy() {
		super.onDestroy();
		// rilasciato qui e non in onStop: il servizio tiene il server anche a schermata nascosta
		unbindService(mConnection);
		// Closed only if it was ever assigned; a failed close is just printed.
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
