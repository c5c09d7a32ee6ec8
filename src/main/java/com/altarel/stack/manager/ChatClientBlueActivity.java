/*
 * Lets a user enter a name and a six-field address, asks the bound BindClientBlue service to
 * connect, and then shows a chat log fed by broadcasts from that service. The activity binds in
 * onStart and unbinds in onDestroy, and it listens for broadcasts only between onResume and
 * onPause. Outgoing chat and disconnect requests go straight to the service. Incoming state
 * arrives only as CHAT_CLIENT broadcasts, which switch the two panels, enable the chat buttons,
 * append messages, or on a DealerOk command open ChatLobbyActivity for a result.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class ChatClientBlueActivity extends ActionBarActivity {

	/**
	 * Only one of these two panels is meant to be in front at a time; connect, indietro and
	 * incoming broadcasts switch between them.
	 */
	RelativeLayout loginPanel;
	LinearLayout chatPanel;

	EditText editTextUserName;
	/**
	 * The six address fields are joined with ':' on connect, and each one must be non-empty.
	 */
	EditText etAddress1, etAddress2, etAddress3, etAddress4, etAddress5,
			etAddress6;
	Button buttonConnect;
	Button buttonDisconnect;
	TextView chatMsg;

	EditText editTextSay;
	Button buttonSend;

	BroadcastReceiver broadcastReceiver;

	/**
	 * This is null until onServiceConnected runs and again after onServiceDisconnected, so the
	 * click handlers check it before each call.
	 */
	BindClientBlue mBoundService;

	/**
	 * This is the request code for ChatLobbyActivity, matched in onActivityResult.
	 */
	final int LOBBY_ACTIVITY = 0;
	/**
	 * Only indicePrincOriginal starts at -1 (meaning none received yet); indicePrinc starts at 0
	 * and holds the latest index sent by the service.
	 */
	int indicePrinc, indicePrincOriginal = -1;
	/**
	 * This holds the whole chat text; each message is appended on a new line and the TextView is
	 * reset to the full string.
	 */
	String msgLog = "";

	JSONObject jsonData;

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder iservice) {
			// The service runs in our own process, so its IBinder is the
			// local binder and gives direct access to the service.
			mBoundService = ((BindClientBlue.LocalBinder) iservice)
					.getService();

			// Gives the service this activity and the chat-client screen code so it can direct its
			// output here.
			mBoundService.setActInCorso(ChatClientBlueActivity.this);
			// comunico all'IBinderService quale e' la sua activity
			mBoundService.setiActivity(BindClientBlue.CST_CHAT_CLIENT);
		}

		public void onServiceDisconnected(ComponentName className) {
			// Clearing the field turns later clicks into no-ops until the service is bound again.
			mBoundService = null;
		}
	};

	View.OnClickListener buttonDisconnectOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mBoundService != null) {
				mBoundService.disconnect();
			}
		}
	};

	View.OnClickListener buttonSendOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Empty text is not sent, and the input box keeps its text after sending.
			if (!editTextSay.getText().toString().equals("")
					&& mBoundService != null) {
				mBoundService.sendMsg(editTextSay.getText().toString());
			}
		}
	};

	View.OnClickListener buttonConnectOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String textUserName = editTextUserName.getText().toString();
			if (textUserName.equals("")) {
				Toast.makeText(ChatClientBlueActivity.this,
						R.string.inserisciNomeGioc, Toast.LENGTH_LONG).show();
				return;
			}

			// Fields are joined and upper-cased, e.g. "ab","c","d","e","f","g" becomes
			// "AB:C:D:E:F:G".
			String textAddress = etAddress1.getText().toString() + ":"
					+ etAddress2.getText().toString() + ":"
					+ etAddress3.getText().toString() + ":"
					+ etAddress4.getText().toString() + ":"
					+ etAddress5.getText().toString() + ":"
					+ etAddress6.getText().toString();
			textAddress = textAddress.toUpperCase();
			// String.split drops trailing empty strings, so an empty last field yields fewer than
			// six parts (e.g. "A:B:C:D:E:" gives 5) and fails the length check; empty fields
			// earlier stay as "" and are caught by the loop.
			String[] arrayAddress = textAddress.split(":");
			if (arrayAddress == null || arrayAddress.length < 6) {
				Toast.makeText(ChatClientBlueActivity.this,
						R.string.inserisciIp, Toast.LENGTH_LONG).show();
				return;
			}
			for (int i = 0; i < arrayAddress.length; i++) {
				if (arrayAddress[i].equals("")) {
					Toast.makeText(ChatClientBlueActivity.this,
							R.string.inserisciIp, Toast.LENGTH_LONG).show();
					return;
				}
			}

			// If the service is not bound yet, the click does nothing and the login panel stays in
			// front.
			if (mBoundService == null) {
				return;
			}
			msgLog = "";
			// nuova sessione: l'indice originale arrivera' con il suo LoginOk
			indicePrincOriginal = -1;
			chatMsg.setText(msgLog);
			loginPanel.setVisibility(View.GONE);
			chatPanel.setVisibility(View.VISIBLE);

			// Send and disconnect stay disabled until a broadcast carrying indicePrinc arrives.
			buttonSend.setEnabled(false);
			buttonDisconnect.setEnabled(false);

			// The service receives the upper-cased address, not the raw field text.
			mBoundService.startClient(textUserName, textAddress);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the lobby restores the first index received after connect, in both the
		// service and this activity, whatever resultCode the lobby set.
		switch (requestCode) {
		case LOBBY_ACTIVITY:
			mBoundService.setIndicePrinc(indicePrincOriginal);
			indicePrinc = indicePrincOriginal;
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.CHAT_CLIENT");

		// A new receiver is created on each resume and removed in onPause, so broadcasts sent
		// while the activity is paused never reach the log.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// -1 marks a missing index; the second read with default 0 gives the same value
				// because the extra is known to be present.
				int iIndicePrinc = intent.getIntExtra("indicePrinc", -1);
				if (iIndicePrinc != -1) {
					indicePrinc = new Integer(intent.getIntExtra("indicePrinc",
							0));
					// Only the first index after a connect is kept as the original, because
					// connect resets it to -1.
					if (indicePrincOriginal == -1) {
						indicePrincOriginal = indicePrinc;
					}
					buttonSend.setEnabled(true);
					buttonDisconnect.setEnabled(true);
				}
				// A missing extra (-1) leaves the panel unchanged; only VISIBLE and GONE are
				// applied, so INVISIBLE is ignored.
				int loginPanelVisible = intent.getIntExtra("loginPanelVisible",
						-1);
				if (loginPanelVisible == View.VISIBLE) {
					loginPanel.setVisibility(View.VISIBLE);
				} else if (View.GONE == loginPanelVisible) {
					loginPanel.setVisibility(View.GONE);
				}

				int chatPanelVisible = intent.getIntExtra("chatPanelVisible",
						-1);
				if (chatPanelVisible == View.VISIBLE) {
					chatPanel.setVisibility(View.VISIBLE);
				} else if (View.GONE == chatPanelVisible) {
					chatPanel.setVisibility(View.GONE);
				}

				String command = intent.getStringExtra("command");
				// On DealerOk the lobby is opened instead, and any msgToChat in the same broadcast
				// is not logged.
				if (command != null && "DealerOk".equals(command)) {
					Intent intentNew = new Intent(ChatClientBlueActivity.this,
							ChatLobbyActivity.class);
					intentNew.putExtra("typeBindService",
							"blueBindService");
					intentNew.putExtra("indicePrinc", intent.getIntExtra("indicePrinc", 0));
					int numGioc = intent.getIntExtra("numGioc", 0); 					
					intentNew.putExtra("numGioc", numGioc);
					// Player entries are keyed chatClient0 to chatClient(numGioc-1); with numGioc
					// 3 the keys chatClient0, chatClient1 and chatClient2 are copied, and with no
					// numGioc none are copied.
					for (int i = 0; i < numGioc; i++) {
						intentNew.putExtra("chatClient"+i,intent.getSerializableExtra("chatClient"+i));
					}
					// Missing amounts and counts are forwarded to the lobby as 0.
					intentNew.putExtra("totStack",  intent.getIntExtra("totStack", 0));
					intentNew.putExtra("fish10Imp", intent.getIntExtra("fish10Imp", 0));
					intentNew.putExtra("fish10Num", intent.getIntExtra("fish10Num", 0));
					intentNew.putExtra("fish20Imp", intent.getIntExtra("fish20Imp", 0));
					intentNew.putExtra("fish20Num", intent.getIntExtra("fish20Num", 0));
					intentNew.putExtra("fish50Imp", intent.getIntExtra("fish50Imp", 0));
					intentNew.putExtra("fish50Num", intent.getIntExtra("fish50Num", 0));
					intentNew.putExtra("fish100Imp", intent.getIntExtra("fish100Imp", 0));
					intentNew.putExtra("fish100Num", intent.getIntExtra("fish100Num", 0));
					intentNew.putExtra("fish200Imp", intent.getIntExtra("fish200Imp", 0));
					intentNew.putExtra("fish200Num", intent.getIntExtra("fish200Num", 0));						
					ChatClientBlueActivity.this.startActivityForResult(
							intentNew, LOBBY_ACTIVITY);
				} else {

					String tmpMsg = intent.getStringExtra("msgToChat");

					if (tmpMsg != null) {
						msgLog += "\n" + tmpMsg;
						chatMsg.setText(msgLog);
					}

				}
			}

		};

		// Only senders holding this permission can deliver broadcasts to the receiver.
		registerReceiver(broadcastReceiver, intentFilter,
				"com.altarel.stack.manager.permission.CHAT", null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding creates the service if it is not running; mBoundService is filled later by the
		// connection callback, not during this call.
		bindService(new Intent(this, BindClientBlue.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// rilasciato qui e non in onStop: il servizio tiene la connessione anche a schermata nascosta
		unbindService(mConnection);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_client_blue);

		loginPanel = (RelativeLayout) findViewById(R.id.loginpanel);
		chatPanel = (LinearLayout) findViewById(R.id.chatpanel);

		editTextUserName = (EditText) findViewById(R.id.username);
		etAddress1 = (EditText) findViewById(R.id.address1);
		etAddress2 = (EditText) findViewById(R.id.address2);
		etAddress3 = (EditText) findViewById(R.id.address3);
		etAddress4 = (EditText) findViewById(R.id.address4);
		etAddress5 = (EditText) findViewById(R.id.address5);
		etAddress6 = (EditText) findViewById(R.id.address6);

		buttonConnect = (Button) findViewById(R.id.connect);
		buttonDisconnect = (Button) findViewById(R.id.disconnect);
		chatMsg = (TextView) findViewById(R.id.chatmsg);

		buttonConnect.setOnClickListener(buttonConnectOnClickListener);
		buttonDisconnect.setOnClickListener(buttonDisconnectOnClickListener);

		editTextSay = (EditText) findViewById(R.id.say);
		buttonSend = (Button) findViewById(R.id.send);
		buttonSend.setOnClickListener(buttonSendOnClickListener);

	}
	
	/**
	 * This is the back action: it always asks the service to disconnect, then brings the login
	 * panel forward if the chat panel is showing, and otherwise closes the activity.
	 */
	public void indietro (View v){
		if (mBoundService != null) {
			mBoundService.disconnect();
		}
		if (loginPanel.getVisibility()==View.GONE){
			chatPanel.setVisibility(View.GONE);
			loginPanel.setVisibility(View.VISIBLE);
		} else {
			this.finish();
		}
	}

}
