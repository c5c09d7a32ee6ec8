package com.altarel.stack.manager;

import static com.altarel.stack.manager.Phone.betJson;
import static com.altarel.stack.manager.Phone.bound;
import static com.altarel.stack.manager.Phone.idle;
import static com.altarel.stack.manager.Phone.progressBarClosed;
import static com.altarel.stack.manager.Phone.say;
import static com.altarel.stack.manager.Phone.soundsPlay;
import static com.altarel.stack.manager.Phone.text;
import static com.altarel.stack.manager.Phone.type;
import static com.altarel.stack.manager.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.UUID;

/**
 * J10, J11 and the client's half of J12: this phone joins a host, played by Robolectric's
 * Bluetooth socket shadow (bytes in and out) or by a real server socket on 127.0.0.1:8080.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatClientTest {

	private static final String LOGIN_OK = "{\"command\":\"LoginOk\",\"msg\":\"Benvenuto Bob\",\"indicePrinc\":0}";
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity joinScreen;
	private BindClientBlue blue;
	private BindClientWifi wifi;
	private BluetoothSocket hostLink;
	private ChatLobbyActivity table;

	@Before
	public void sounds() {
		soundsPlay();
	}

	@After
	public void closeAll() throws Exception {
		progressBarClosed(table);
		if (blue != null) blue.disconnect();
		if (wifi != null) wifi.disconnect();
		if (joinScreen != null) { // the connection thread has ended when the login panel is back
			until(() -> joinScreen.findViewById(R.id.loginpanel).getVisibility() == View.VISIBLE);
		}
	}

	@Test
	public void blueClientJoinsChatsAndOpensItsTableOnDealerOk() throws Exception {
		ChatClientBlueActivity join = blueJoin("Bob");
		assertEquals(View.GONE, join.findViewById(R.id.loginpanel).getVisibility());
		assertEquals(View.VISIBLE, join.findViewById(R.id.chatpanel).getVisibility());
		assertFalse(join.findViewById(R.id.send).isEnabled());
		heard("Bob"); // the first bytes are the player's name

		tell(LOGIN_OK);
		until(() -> join.findViewById(R.id.send).isEnabled());
		assertTrue(text(join, R.id.chatmsg).contains("Benvenuto Bob"));
		type(join, R.id.say, "ciao");
		join.findViewById(R.id.send).performClick();
		heard("ciao");

		tell(dealerOk(0, "Ann", "Bob"));
		Intent tableIntent = nextStarted(join);
		assertEquals(ChatLobbyActivity.class.getName(), tableIntent.getComponent().getClassName());
		assertEquals("blueBindService", tableIntent.getStringExtra("typeBindService"));
		table = Robolectric.buildActivity(ChatLobbyActivity.class, tableIntent).setup().get();
		assertEquals("Bob", text(table, R.id.namePrinc)); // the table is seated at Bob's place

		join.findViewById(R.id.disconnect).performClick();
		assertTrue(heard("DisconnectCC").contains("\"removeCC\":1"));
		until(() -> join.findViewById(R.id.loginpanel).getVisibility() == View.VISIBLE);
	}

	@Test
	public void wifiClientJoinsTheHostAtItsAddress() throws Exception {
		try (ServerSocket hostPhone = new ServerSocket(8080, 1, InetAddress.getByName("127.0.0.1"))) {
			hostPhone.setSoTimeout(5000);
			wifi = bound(BindClientWifi.class);
			ChatClientWifiActivity join = Robolectric.setupActivity(ChatClientWifiActivity.class);
			joinScreen = join;
			idle();
			connect(join, "Bob", "127", "0", "0", "1");
			try (Socket link = hostPhone.accept()) {
				link.setSoTimeout(5000);
				DataInputStream in = new DataInputStream(link.getInputStream());
				DataOutputStream out = new DataOutputStream(link.getOutputStream());
				assertEquals("Bob", in.readUTF());

				out.writeUTF(LOGIN_OK);
				until(() -> join.findViewById(R.id.send).isEnabled());
				assertTrue(text(join, R.id.chatmsg).contains("Benvenuto Bob"));
				type(join, R.id.say, "ciao");
				join.findViewById(R.id.send).performClick();
				assertEquals("ciao", in.readUTF());

				out.writeUTF(dealerOk(0, "Ann", "Bob"));
				Intent tableIntent = nextStarted(join);
				assertEquals(ChatLobbyActivity.class.getName(), tableIntent.getComponent().getClassName());
				assertEquals("wifiBindService", tableIntent.getStringExtra("typeBindService"));
				assertEquals(1, tableIntent.getIntExtra("indicePrinc", -1));

				out.writeUTF("{\"command\":\"DisconnectServer\"}"); // the host leaves: back to login
				until(() -> join.findViewById(R.id.loginpanel).getVisibility() == View.VISIBLE);
				assertEquals(View.GONE, join.findViewById(R.id.chatpanel).getVisibility());
			}
		}
	}

	@Test
	public void connectWantsANameAndEveryAddressField() {
		bound(BindClientWifi.class);
		bound(BindClientBlue.class);
		Activity wifiJoin = Robolectric.setupActivity(ChatClientWifiActivity.class);
		Activity blueJoin = Robolectric.setupActivity(ChatClientBlueActivity.class);
		idle();
		String noName = app.getString(R.string.inserisciNomeGioc);
		String noAddress = app.getString(R.string.inserisciIp);
		assertEquals(noName, connect(wifiJoin, "", "127", "0", "0", "1"));
		assertEquals(noAddress, connect(wifiJoin, "Bob", "127", "0", "0", ""));
		assertEquals(noName, connect(blueJoin, "", "00", "11", "22", "33", "44", "55"));
		assertEquals(noAddress, connect(blueJoin, "Bob", "00", "", "22", "33", "44", "55"));
		assertEquals(View.VISIBLE, wifiJoin.findViewById(R.id.loginpanel).getVisibility());
		assertEquals(View.VISIBLE, blueJoin.findViewById(R.id.loginpanel).getVisibility());
	}

	@Test
	public void clientTableFollowsTheHostSendsItsCheckAndDropsTheEcho() throws Exception {
		ChatClientBlueActivity join = bobLoggedIn();
		tell(dealerOk(2, "pl2", "Ann", "Bob")); // the host made "pl2" dealer: Bob is big blind
		table = Robolectric.buildActivity(ChatLobbyActivity.class, nextStarted(join)).setup().get();
		idle();

		// the host folds the empty seat "pl2", Ann completes her small blind: Bob's table follows
		tell("{\"command\":\"Fold\",\"turnoChat\":1}");
		tell(betJson(2, 2, 2));
		until(() -> text(table, R.id.toccaAlgioc).equals("2: " + app.getString(R.string.toccaATE)));
		assertEquals("FOLD", text(table, R.id.totBetPl1));
		assertEquals("20", text(table, R.id.totBetPl2));

		// Bob checks his big blind: the host gets the Check with turn 3, the flop starts
		table.findViewById(R.id.btnCheck).performClick();
		assertTrue(heard("\"command\":\"Check\"").contains("\"turnoChat\":3"));
		assertEquals("Flop", text(table, R.id.tipoTurno));
		assertEquals("40", text(table, R.id.totPot));

		// the host relays Bob's own Check back (turn 3): dropped; Ann's bet of 10 (turn 4) is taken
		tell("{\"command\":\"Check\",\"turnoChat\":3}");
		tell(betJson(4, 1, 1));
		until(() -> text(table, R.id.toccaAlgioc).startsWith("4:"));
		assertEquals("10", text(table, R.id.totBetPl2));
		assertEquals(View.VISIBLE, table.findViewById(R.id.btnFold).getVisibility());
	}

	/** Both join screens take their broadcasts only from apps signed like this one. */
	@Test
	public void joinScreensTakeBroadcastsOnlyFromThisApp() throws Exception {
		bound(BindClientWifi.class);
		bound(BindClientBlue.class);
		Robolectric.setupActivity(ChatClientWifiActivity.class);
		Robolectric.setupActivity(ChatClientBlueActivity.class);
		assertEquals(2, Phone.receiversOnlyFromThisApp("android.intent.action.CHAT_CLIENT"));
	}

	/** A join screen that goes away releases the service it bound. */
	@Test
	public void joinScreensUnbindTheirServiceWhenDestroyed() {
		bound(BindClientWifi.class);
		bound(BindClientBlue.class);
		ActivityController<?> wifiJoin = Robolectric.buildActivity(ChatClientWifiActivity.class).setup();
		ActivityController<?> blueJoin = Robolectric.buildActivity(ChatClientBlueActivity.class).setup();
		idle();
		Phone.destroyedScreensUnbind(wifiJoin, blueJoin);
	}

	/** A chat line over 1024 bytes and a DealerOk arrive together: the line is shown whole and the table opens. */
	@Test
	public void blueClientTakesTheHostsMessagesWhole() throws Exception {
		ChatClientBlueActivity join = bobLoggedIn();
		String longLine = "Ann: " + String.join("", Collections.nCopies(1100, "x"));
		tell(longLine + "\n" + dealerOk(0, "Ann", "Bob"));
		until(() -> text(join, R.id.chatmsg).contains(longLine));
		assertEquals(ChatLobbyActivity.class.getName(), nextStarted(join).getComponent().getClassName());
	}

	// ---- this phone ----

	/** Types name and address fields in order, taps connect, and returns the toast shown, if any. */
	private static String connect(Activity join, String name, String... address) {
		type(join, R.id.username, name);
		int[] fields = {R.id.address1, R.id.address2, R.id.address3, R.id.address4, R.id.address5, R.id.address6};
		for (int i = 0; i < address.length; i++) type(join, fields[i], address[i]);
		join.findViewById(R.id.connect).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private ChatClientBlueActivity blueJoin(String name) throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		blue = bound(BindClientBlue.class);
		ChatClientBlueActivity join = Robolectric.setupActivity(ChatClientBlueActivity.class);
		joinScreen = join;
		idle();
		connect(join, name, "00", "11", "22", "33", "44", "55");
		// Robolectric hands every RFCOMM socket to the same remote device: the app's own one
		hostLink = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
				.createRfcommSocketToServiceRecord(UUID.randomUUID());
		return join;
	}

	/** Bob joins over Bluetooth, and the host takes his name and answers LOGIN_OK. */
	private ChatClientBlueActivity bobLoggedIn() throws Exception {
		ChatClientBlueActivity join = blueJoin("Bob");
		heard("Bob");
		tell(LOGIN_OK);
		until(() -> join.findViewById(R.id.send).isEnabled());
		return join;
	}

	// ---- the host phone, over Bluetooth ----

	/** The host sends one message, ended by a line break, and waits until this phone has read it. */
	private void tell(String msg) throws Exception {
		say(hostLink, msg);
		InputStream read = hostLink.getInputStream();
		until(() -> {
			try {
				return read.available() == 0;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		idle();
	}

	/** Everything this phone has sent the host, read until it holds {@code part}. */
	private String heard(String part) throws Exception {
		return Phone.heard(hostLink, part, () -> { });
	}

	/** The host's DealerOk after rotating its list {@code rotated} times: four chips of 10 each. */
	private static String dealerOk(int rotated, String... names) {
		StringBuilder json = new StringBuilder("{\"command\":\"DealerOk\",\"routatePl\":" + rotated);
		for (int i = 0; i < names.length; i++) json.append(",\"chatClient" + i + "\":\"" + names[i] + "\"");
		return json.append(",\"numGioc\":" + names.length + ",\"totStack\":40,\"fish10Imp\":10,\"fish10Num\":4"
				+ ",\"fish20Imp\":20,\"fish20Num\":0,\"fish50Imp\":50,\"fish50Num\":0,\"fish100Imp\":100"
				+ ",\"fish100Num\":0,\"fish200Imp\":200,\"fish200Num\":0}").toString();
	}

	// ---- views ----

	private static Intent nextStarted(Activity screen) throws InterruptedException {
		until(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return shadowOf(screen).getNextStartedActivity();
	}
}
