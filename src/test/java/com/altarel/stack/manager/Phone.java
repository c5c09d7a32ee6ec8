package com.altarel.stack.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests do on the phone under test: its screens, its waits, its services and its links. */
final class Phone {

	private Phone() {
	}

	// ---- set up and tear down ----

	/** For a @Before: every sound the app loads reports a length, so it can play. */
	static void soundsPlay() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	/**
	 * For an @After: each bet, check and fold in the lobby shows a loading dialog that a thread of the lobby
	 * closes about 3 s later; wait for those threads (at most 5 s), so no dialog of this test is dismissed
	 * during the next one.
	 */
	static void lobbyThreadsEnd() throws InterruptedException {
		threadsEnd(LobbyActivity.class.getName() + "$");
	}

	/** Waits (at most 5 s, without failing) until no thread runs code of a class whose name starts with the prefix. */
	static void threadsEnd(String classPrefix) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (threadAlive(classPrefix) && System.currentTimeMillis() < end) Thread.sleep(50);
		idle();
	}

	private static boolean threadAlive(String classPrefix) {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith(classPrefix)) return true;
			}
		}
		return false;
	}

	/** For an @After: the chat table's progress bar closes itself from a thread; wait for it, if a table was opened. */
	static void progressBarClosed(ChatLobbyActivity table) throws InterruptedException {
		if (table != null) until(() -> table.progressBar == null || !table.progressBar.isShowing());
	}

	/** Starts the service and has every bindService for it answered with its binder. */
	static <S extends Service> S bound(Class<S> type) {
		Application app = RuntimeEnvironment.getApplication();
		S service = Robolectric.setupService(type);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
				new ComponentName(app, type), service.onBind(null));
		return service;
	}

	/** The lobby as ListPlayerActivity starts it: names dealer first, the default chips of SettingStack (1000 each). */
	static LobbyActivity lobby(String... names) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LobbyActivity.class)
				.putExtra("numGioc", names.length).putExtra("totStack", 1000)
				.putExtra("fish10Imp", 10).putExtra("fish10Num", 20).putExtra("fish20Imp", 20).putExtra("fish20Num", 10)
				.putExtra("fish50Imp", 50).putExtra("fish50Num", 4).putExtra("fish100Imp", 100).putExtra("fish100Num", 2)
				.putExtra("fish200Imp", 200).putExtra("fish200Num", 1);
		for (int p = 0; p < names.length; p++) i.putExtra("pl" + p, names[p]);
		return Robolectric.buildActivity(LobbyActivity.class, i).setup().get();
	}

	/** Each screen holds one binding; once all are destroyed, every binding has been released. */
	static void destroyedScreensUnbind(ActivityController<?>... screens) {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals(screens.length, shadowOf(app).getBoundServiceConnections().size());
		for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
		assertEquals(screens.length, shadowOf(app).getUnboundServiceConnections().size());
	}

	// ---- receivers ----

	/**
	 * Every receiver registered for {@code action} takes broadcasts only from apps holding the app's own
	 * signature-level permission; returns how many there are.
	 */
	static int receiversOnlyFromThisApp(String action) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		String chat = app.getPackageName() + ".permission.CHAT";
		assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
				app.getPackageManager().getPermissionInfo(chat, 0).protectionLevel);
		int screens = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			if (receiver.intentFilter.hasAction(action)) {
				assertEquals(chat, receiver.broadcastPermission);
				screens++;
			}
		}
		return screens;
	}

	// ---- waits ----

	/** Runs what the main thread has due now. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until {@code done} holds, running the main thread in between; fails after 5 s. */
	static void until(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
		}
	}

	// ---- views ----

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Clicks the one view on the screen showing the given label (buttons the code reaches only by android:onClick). */
	static void clickText(Activity screen, int label) {
		clickText(screen.getWindow().getDecorView(), label);
	}

	/** Clicks the one shown view under {@code root} whose text is the given label; fails if none or several. */
	static void clickText(View root, int label) {
		ArrayList<View> found = new ArrayList<>();
		String text = root.getResources().getString(label);
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.removeIf(v -> !(v instanceof TextView && text.contentEquals(((TextView) v).getText())));
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	/** A finger drags the chip up (a bet of one chip) or down (one chip back) and lifts it. */
	static void drag(Activity screen, int chipId, boolean up) {
		View chip = screen.findViewById(chipId);
		float home = chip.getY();
		long t = SystemClock.uptimeMillis();
		float to = up ? 300 : 700;
		chip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 500, 0));
		chip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(home + to - 500, chip.getY(), 1f); // the chip follows the finger
		chip.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
		assertEquals(home, chip.getY(), 0f); // and goes back home when lifted
	}

	// ---- the other phone, over Bluetooth ----

	/** The other end of {@code link} sends {@code msg} to this phone, ended by a line break as the app's Bluetooth link ends each message. */
	static void say(BluetoothSocket link, String msg) throws Exception {
		shadowOf(link).getInputStreamFeeder().write((msg + "\n").getBytes());
	}

	/**
	 * Everything this phone has sent over {@code link}, read until it holds {@code part} (fails after 5 s);
	 * {@code between} runs after each read.
	 */
	static String heard(BluetoothSocket link, String part, Runnable between) throws Exception {
		InputStream in = shadowOf(link).getOutputStreamSink();
		StringBuilder got = new StringBuilder();
		for (long end = System.currentTimeMillis() + 5000; !got.toString().contains(part); Thread.sleep(10)) {
			assertTrue("never heard " + part + " in " + got, System.currentTimeMillis() < end);
			byte[] bytes = new byte[in.available()];
			got.append(new String(bytes, 0, in.read(bytes, 0, bytes.length)));
			between.run();
		}
		return got.toString();
	}

	/** A Bet of the chat: {@code chipsIn} chips of 10 bet, {@code chipsLeft} left; no chip of the other values. */
	static String betJson(int turn, int chipsIn, int chipsLeft) {
		return "{\"command\":\"Bet\",\"turnoChat\":" + turn + ",\"fish10BetOther\":" + chipsIn
				+ ",\"fish20BetOther\":0,\"fish50BetOther\":0,\"fish100BetOther\":0,\"fish200BetOther\":0"
				+ ",\"fish10NumOther\":" + chipsLeft
				+ ",\"fish20NumOther\":0,\"fish50NumOther\":0,\"fish100NumOther\":0,\"fish200NumOther\":0}";
	}
}
