package com.altarel.stack.manager;

import static android.os.Looper.getMainLooper;
import static com.altarel.stack.manager.Phone.betJson;
import static com.altarel.stack.manager.Phone.bound;
import static com.altarel.stack.manager.Phone.click;
import static com.altarel.stack.manager.Phone.clickText;
import static com.altarel.stack.manager.Phone.drag;
import static com.altarel.stack.manager.Phone.idle;
import static com.altarel.stack.manager.Phone.progressBarClosed;
import static com.altarel.stack.manager.Phone.say;
import static com.altarel.stack.manager.Phone.soundsPlay;
import static com.altarel.stack.manager.Phone.text;
import static com.altarel.stack.manager.Phone.threadsEnd;
import static com.altarel.stack.manager.Phone.type;
import static com.altarel.stack.manager.Phone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.widget.GridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

/**
 * J8, J9 and the host's half of J12: the host phone runs the app; the client phones are played by
 * Robolectric's Bluetooth socket shadows (bytes in and out) or by a real socket on 127.0.0.1:8080.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private BindServerBlue blue;
	private BindServerWifi wifi;
	private ActivityController<ChatLobbyActivity> tableScreen;
	private ChatLobbyActivity table;
	private BluetoothSocket bob;

	@Before
	public void sounds() {
		soundsPlay();
	}

	@After
	public void closeAll() throws Exception {
		progressBarClosed(table);
		if (blue != null) {
			blue.disconnect(); // each client's thread ends; the accepting one stays blocked in accept
			threadsEnd(BindServerBlue.class.getName() + "$ConnectThread");
		}
		if (wifi != null) {
			wifi.disconnect();
			if (wifi.serverSocket != null) wifi.serverSocket.close(); // frees port 8080
			threadsEnd(BindServerWifi.class.getName() + "$");
		}
	}

	@Test
	public void blueHostCountsClientsAndOpensTheNetworkList() throws Exception {
		ChatServerBlueActivity host = blueHost(3);
		until(() -> text(host, R.id.infoip).contains("00:11:22:33:44:55")); // the address to type on clients
		assertTrue(text(host, R.id.infoGiocRimast).contains(" 2 "));
		type(host, R.id.usernameServer, "Ann");

		bob = join("Bob");
		until(() -> text(host, R.id.infoGiocRimast).contains(" 1 "));
		assertTrue(heard(bob, "LoginOk").contains("Benvenuto Bob"));
		say(bob, "ciao");
		until(() -> text(host, R.id.chatmsg).contains("Bob: ciao"));

		// one seat still empty: only "confirm without all" is offered, and it seats "pl2"
		assertFalse(host.findViewById(R.id.btnConfirmServer).isEnabled());
		Intent list = clickNext(host, R.id.btnConfirmNoAllServer);
		assertEquals(ListPlayerActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("blueBindService", list.getStringExtra("typeBindService"));
		assertEquals("Ann", seat(list, 0));
		assertEquals("Bob", seat(list, 1));
		assertEquals("pl2", seat(list, 2));

		join("Cy");
		until(() -> host.findViewById(R.id.btnConfirmServer).isEnabled());
		assertFalse(host.findViewById(R.id.btnConfirmNoAllServer).isEnabled());
		assertEquals("Cy", seat(clickNext(host, R.id.btnConfirmServer), 2));
	}

	@Test
	public void clientDisconnectFreesItsSeat() throws Exception {
		ChatServerBlueActivity host = blueHost(2);
		type(host, R.id.usernameServer, "Ann");
		bob = join("Bob");
		until(() -> host.findViewById(R.id.btnConfirmServer).isEnabled());

		say(bob, "ciao\n{\"command\":\"DisconnectCC\",\"removeCC\":0}"); // two messages arriving together
		until(() -> text(host, R.id.chatmsg).contains("-- Bob leaved"));
		assertTrue(text(host, R.id.chatmsg).contains("Bob: ciao"));
		assertTrue(text(host, R.id.infoGiocRimast).contains(" 1 "));
		assertFalse(host.findViewById(R.id.btnConfirmServer).isEnabled());
		assertTrue(host.findViewById(R.id.btnConfirmNoAllServer).isEnabled());
		assertTrue(blue.userList.isEmpty());
	}

	@Test
	public void wifiHostCountsClientAndSendsItDealerOk() throws Exception {
		wifi = bound(BindServerWifi.class);
		ChatServerWifiActivity host = Robolectric.buildActivity(ChatServerWifiActivity.class,
				waitingRoom(ChatServerWifiActivity.class, 2)).setup().get();
		until(() -> "8080".equals(text(host, R.id.infoport)));
		// its own IPv4 for the clients to type (none on a machine with loopback only)
		assertTrue(text(host, R.id.infoip).matches(host.getString(R.string.ipServer) + ": ((\\d+\\.){3}\\d+)?"));

		try (Socket phone = new Socket("127.0.0.1", 8080)) {
			phone.setSoTimeout(5000);
			DataOutputStream out = new DataOutputStream(phone.getOutputStream());
			DataInputStream in = new DataInputStream(phone.getInputStream());
			out.writeUTF("Bob");
			assertTrue(readUntil(in, "LoginOk").contains("Benvenuto Bob"));
			until(() -> text(host, R.id.infoGiocRimast).contains(" 0 "));
			out.writeUTF("ciao");
			until(() -> text(host, R.id.chatmsg).contains("Bob: ciao"));

			type(host, R.id.usernameServer, "Ann");
			Intent listIntent = clickNext(host, R.id.btnConfirmServer);
			assertEquals("wifiBindService", listIntent.getStringExtra("typeBindService"));
			ListPlayerActivity list = Robolectric.buildActivity(ListPlayerActivity.class, listIntent).setup().get();
			idle();
			clickText(list, R.string.game_conferma);

			JSONObject dealerOk = new JSONObject(readUntil(in, "DealerOk"));
			assertEquals(2, dealerOk.getInt("numGioc"));
			assertEquals("Ann", dealerOk.getString("chatClient0"));
			assertEquals("Bob", dealerOk.getString("chatClient1"));
			Intent tableIntent = shadowOf(list).getNextStartedActivity();
			assertEquals(ChatLobbyActivity.class.getName(), tableIntent.getComponent().getClassName());
			assertTrue(tableIntent.getBooleanExtra("isServer", false));
		}
	}

	@Test
	public void hostTablePlaysAHandToTheShowdownWithClientAndEmptySeat() throws Exception {
		hostTable();
		// Ann (dealer, first to act three-handed) goes all in: Bob's phone gets the Bet, turn 1
		table.findViewById(R.id.btnAllIn).performClick();
		clickText(table.findViewById(R.id.panelPrinc), R.string.lobby_punta);
		String bet = heard(bob, "\"command\":\"Bet\"");
		assertTrue(bet, bet.contains("\"turnoChat\":1") && bet.contains("\"fish10BetOther\":4"));
		clickText(table.findViewById(R.id.initOther), R.string.lobby_reinvia);
		assertTrue(heard(bob, "\"command\":\"Bet\"").contains("\"turnoChat\":1"));

		// Bob folds on his phone: the host's table marks his seat and pots his small blind
		say(bob, "{\"command\":\"Fold\",\"turnoChat\":2}");
		until(() -> "10".equals(text(table, R.id.totPot)));
		assertEquals("FOLD", text(table, R.id.totBetPl1));
		heard(bob, "\"turnoChat\":2"); // the host relays every move to all clients

		// Ann enters the empty seat's call by hand: both its chips dragged into the bet
		clickText(table.findViewById(R.id.initOther), R.string.lobby_mossa_manuale);
		drag(table, R.id.fish10, true);
		drag(table, R.id.fish10, true);
		clickText(table.findViewById(R.id.panelOther), R.string.lobby_punta);
		assertTrue(heard(bob, "\"command\":\"Bet\"").contains("\"turnoChat\":3"));

		// both all in: the board runs out to the showdown, where Ann is named winner of 90
		Intent showDownIntent = shadowOf(table).getNextStartedActivity();
		ShowDownActivity showDown = Robolectric.buildActivity(ShowDownActivity.class, showDownIntent).setup().get();
		idle();
		GridView grid = (GridView) showDown.findViewById(R.id.gridviewShowDown);
		for (int i = 0; i < grid.getChildCount(); i++) {
			if ("Ann".equals(text(grid.getChildAt(i), R.id.namePlShowDown))) {
				grid.performItemClick(grid.getChildAt(i), i, 0);
			}
		}
		showDown.findViewById(R.id.btnConfermaShowDown).performClick();
		shadowOf(table).receiveResult(showDownIntent, Activity.RESULT_OK, shadowOf(showDown).getResultIntent());

		JSONObject winner = new JSONObject(heard(bob, "Winner"));
		int ann = "pl0".equals(winner.getString("codePl0")) ? 0 : 1;
		assertEquals("pl0", winner.getString("codePl" + ann));
		assertEquals(90, winner.getInt("totWin" + ann));
	}

	@Test
	public void hostSendsItsFoldAndTheEmptySeatsManualCheckAndFold() throws Exception {
		hostTable();
		table.findViewById(R.id.btnFold).performClick();
		assertTrue(heard(bob, "\"command\":\"Fold\"").contains("\"turnoChat\":1"));

		say(bob, betJson(2, 2, 2)); // Bob completes his small blind to 20
		until(() -> text(table, R.id.toccaAlgioc).startsWith("2:"));
		heard(bob, "\"turnoChat\":2");
		clickText(table.findViewById(R.id.initOther), R.string.lobby_mossa_manuale);
		table.findViewById(R.id.btnCheckOther).performClick(); // the big blind "pl2" checks
		assertTrue(heard(bob, "\"command\":\"Check\"").contains("\"turnoChat\":3"));
		assertEquals("Flop", text(table, R.id.tipoTurno));
		assertEquals("40", text(table, R.id.totPot));

		say(bob, betJson(4, 1, 1)); // Bob bets 10 on the flop
		until(() -> text(table, R.id.toccaAlgioc).startsWith("4:"));
		heard(bob, "\"turnoChat\":4");
		clickText(table.findViewById(R.id.initOther), R.string.lobby_mossa_manuale);
		table.findViewById(R.id.btnFoldOther).performClick(); // "pl2" folds: Bob takes the pot
		assertTrue(heard(bob, "\"command\":\"Fold\"").contains("\"turnoChat\":5"));
		assertEquals("Il giocatore Bob ha vinto 40", text(table, R.id.avviso));
	}

	/** Both waiting rooms take their broadcasts only from apps signed like this one. */
	@Test
	public void hostScreensTakeBroadcastsOnlyFromThisApp() throws Exception {
		blueHost(2);
		wifi = bound(BindServerWifi.class);
		Robolectric.buildActivity(ChatServerWifiActivity.class, waitingRoom(ChatServerWifiActivity.class, 2)).setup();
		until(() -> wifi.serverSocket != null);
		assertEquals(2, Phone.receiversOnlyFromThisApp("android.intent.action.CHAT_SERVER"));
	}

	/** Each waiting room that goes away releases the service it bound. */
	@Test
	public void hostScreensUnbindTheirServiceWhenDestroyed() throws Exception {
		blue = bound(BindServerBlue.class);
		wifi = bound(BindServerWifi.class);
		ActivityController<?> blueHost = Robolectric.buildActivity(ChatServerBlueActivity.class,
				waitingRoom(ChatServerBlueActivity.class, 2)).setup();
		ActivityController<?> wifiHost = Robolectric.buildActivity(ChatServerWifiActivity.class,
				waitingRoom(ChatServerWifiActivity.class, 2)).setup();
		until(() -> blue.serverSocket != null && wifi.serverSocket != null);
		Phone.destroyedScreensUnbind(blueHost, wifiHost);
	}

	/** The host saves the table; the table opened again with the saved game's id shows it. */
	@Test
	public void hostTableResumesASavedGame() throws Exception {
		hostTable();
		table.findViewById(R.id.btnSave).performClick();
		ChatLobbyActivity resumed = Robolectric.buildActivity(ChatLobbyActivity.class, new Intent(app,
				ChatLobbyActivity.class).putExtra("IdGame", 1).putExtra("isServer", true)).setup().get();
		assertEquals("Ann", text(resumed, R.id.namePrinc));
		assertEquals("PreFlop", text(resumed, R.id.tipoTurno));
		assertEquals("20", text(resumed, R.id.totBetPl2));
	}

	/** The host starts the level timer and leaves the table: the timer must not ring any more. */
	@Test
	public void leavingTheHostTableStopsTheLevelTimer() throws Exception {
		hostTable();
		type(table, R.id.minuteEdit, "0");
		type(table, R.id.secondEdit, "2");
		click(table, R.id.btnStartTime);
		tableScreen.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(table.mpSound);
	}

	/** Two lines broadcast at once, then the disconnect: the client gets all three in order; the host stops listening. */
	@Test
	public void blueHostSendsEveryPendingLineBeforeItsDisconnect() throws Exception {
		blueHost(2);
		bob = join("Bob");
		heard(bob, "Bob è appena entrato");
		blue.broadcastMsg("uno");
		blue.broadcastMsg("due");
		blue.disconnect();
		String got = heard(bob, "DisconnectServer");
		assertTrue(got, got.matches("(?s).*uno.*due.*DisconnectServer.*"));
		// the listening socket is closed (the shadow keeps that in a field of its own)
		assertTrue((Boolean) ReflectionHelpers.getField(shadowOf(blue.serverSocket), "closed"));
	}

	/** The host's service ends with a client seated: the client is told and its thread leaves the list. */
	@Test
	public void blueHostServiceEndTellsItsClientAndStopsItsThread() throws Exception {
		blueHost(2);
		bob = join("Bob");
		heard(bob, "Bob è appena entrato");
		blue.onDestroy();
		heard(bob, "DisconnectServer");
		until(() -> blue.userList.isEmpty());
	}

	/** Two lines and the disconnect reach the Wifi client in order; then the host listens on 8080 again. */
	@Test
	public void wifiHostSendsEveryPendingLineAndStartsAgainAfterDisconnect() throws Exception {
		wifi = bound(BindServerWifi.class);
		wifi.startServer();
		until(() -> wifi.serverSocket != null);
		try (Socket phone = new Socket("127.0.0.1", 8080)) {
			login(phone, "Bob");
			DataInputStream in = new DataInputStream(phone.getInputStream());
			readUntil(in, "Bob è appena entrato");
			wifi.broadcastMsg("uno");
			wifi.broadcastMsg("due");
			wifi.disconnect();
			assertEquals("uno", in.readUTF());
			assertEquals("due", in.readUTF());
			assertTrue(in.readUTF().contains("DisconnectServer"));
		}
		ServerSocket first = wifi.serverSocket;
		threadsEnd(BindServerWifi.class.getName() + "$ChatServerThread");
		wifi.startServer();
		until(() -> wifi.serverSocket != first);
		try (Socket phone = new Socket("127.0.0.1", 8080)) {
			assertEquals(0, login(phone, "Cy").getInt("indicePrinc"));
		}
	}

	/** Each Wifi client is told its own index, and a client leaving frees its own seat whatever index it sends. */
	@Test
	public void wifiHostGivesEachClientItsOwnIndexAndFreesTheLeavingOnesSeat() throws Exception {
		wifi = bound(BindServerWifi.class);
		wifi.startServer();
		until(() -> wifi.serverSocket != null);
		try (Socket bobPhone = new Socket("127.0.0.1", 8080); Socket cyPhone = new Socket("127.0.0.1", 8080)) {
			until(() -> wifi.userList.size() == 2); // Bob was accepted first, Cy sends her name first
			assertEquals(1, login(cyPhone, "Cy").getInt("indicePrinc"));
			assertEquals(0, login(bobPhone, "Bob").getInt("indicePrinc"));
			// Bob leaves from his table, whose index counts the host too (as his phone sends it)
			new DataOutputStream(bobPhone.getOutputStream()).writeUTF("{\"command\":\"DisconnectCC\",\"removeCC\":1}");
			until(() -> wifi.userList.size() == 1);
			assertEquals("Cy", wifi.userList.get(0).name);
		}
	}

	// ---- the host phone ----

	/** SettingStack's extras: each player holds four chips of 10 (the other values count 0). */
	private Intent waitingRoom(Class<?> screen, int players) {
		return new Intent(app, screen).putExtra("numGioc", players).putExtra("totStack", 40)
				.putExtra("fish10Imp", 10).putExtra("fish10Num", 4).putExtra("fish20Imp", 20)
				.putExtra("fish50Imp", 50).putExtra("fish100Imp", 100).putExtra("fish200Imp", 200);
	}

	private ChatServerBlueActivity blueHost(int players) throws Exception {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
		blue = bound(BindServerBlue.class);
		ChatServerBlueActivity host = Robolectric.buildActivity(ChatServerBlueActivity.class,
				waitingRoom(ChatServerBlueActivity.class, players)).setup().get();
		until(() -> blue.serverSocket != null);
		return host;
	}

	/** Ann hosts three seats over Bluetooth: Bob joins, "pl2" stays empty, Ann stays dealer. */
	private void hostTable() throws Exception {
		ChatServerBlueActivity host = blueHost(3);
		type(host, R.id.usernameServer, "Ann");
		bob = join("Bob");
		heard(bob, "Bob è appena entrato");
		until(() -> text(host, R.id.infoGiocRimast).contains(" 1 "));
		ListPlayerActivity list = Robolectric.buildActivity(ListPlayerActivity.class,
				clickNext(host, R.id.btnConfirmNoAllServer)).setup().get();
		idle();
		clickText(list, R.string.game_conferma);
		heard(bob, "DealerOk");
		tableScreen = Robolectric.buildActivity(ChatLobbyActivity.class, shadowOf(list).getNextStartedActivity())
				.setup();
		table = tableScreen.get();
		idle();
	}

	// ---- the client phones ----

	private BluetoothSocket join(String name) throws Exception {
		BluetoothSocket phone = shadowOf(blue.serverSocket)
				.deviceConnected(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:FF"));
		say(phone, name); // a client's first message is its name
		return phone;
	}

	/** Everything the host has sent this phone, read until it holds {@code part}. */
	private static String heard(BluetoothSocket phone, String part) throws Exception {
		return Phone.heard(phone, part, Phone::idle);
	}

	/** This phone sends its name to the Wifi host and returns the host's LoginOk. */
	private static JSONObject login(Socket phone, String name) throws Exception {
		phone.setSoTimeout(5000);
		new DataOutputStream(phone.getOutputStream()).writeUTF(name);
		return new JSONObject(readUntil(new DataInputStream(phone.getInputStream()), "LoginOk"));
	}

	private static String readUntil(DataInputStream in, String part) throws Exception {
		String msg;
		do {
			msg = in.readUTF();
		} while (!msg.contains(part));
		return msg;
	}

	// ---- views ----

	private static String seat(Intent intent, int i) {
		return ((ChatClient) intent.getSerializableExtra("chatClient" + i)).getName();
	}

	private static Intent clickNext(Activity screen, int buttonId) {
		assertTrue(screen.findViewById(buttonId).isEnabled());
		click(screen, buttonId);
		return shadowOf(screen).getNextStartedActivity();
	}

}
