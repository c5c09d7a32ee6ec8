/*
 * Robolectric tests that play short hands in LobbyActivity and then check what was stored, what
 * undo restores, and how ShowHistoryActivity lists, resumes and deletes saved games. The tests
 * reach the table through the Phone helpers and read the store directly with DBManager.getAll,
 * whose element 1 is the list of saved games. Activities opened by a tap are never launched by
 * Robolectric, so next() builds them from the recorded intent. Each test starts after
 * Phone.soundsPlay and ends only once lobbyThreadsEnd returns.
 */
package com.altarel.stack.manager;

import static android.os.Looper.getMainLooper;
import static com.altarel.stack.manager.Phone.click;
import static com.altarel.stack.manager.Phone.clickText;
import static com.altarel.stack.manager.Phone.drag;
import static com.altarel.stack.manager.Phone.idle;
import static com.altarel.stack.manager.Phone.lobby;
import static com.altarel.stack.manager.Phone.lobbyThreadsEnd;
import static com.altarel.stack.manager.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6 (save and undo in LobbyActivity), J7 (ShowHistoryActivity: list, resume, delete) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SavedGamesTest {

	@Before
	public void soundsPlay() {
		Phone.soundsPlay();
	}

	/**
	 * The test's thread waits here for lobbyThreadsEnd to finish, so an InterruptedException from
	 * that wait is passed on.
	 */
	@After
	public void loadingThreadsEnd() throws InterruptedException {
		lobbyThreadsEnd();
	}

	/**
	 * Robolectric records a requested start instead of performing it. This takes the latest
	 * recorded intent, fails unless it targets type, and runs the new activity through setup with
	 * that intent's extras. If nothing was started, started is null and the test stops with a
	 * NullPointerException.
	 */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(type, started).setup().get();
	}

	/** The history as the app opens it: the history view of the setup screen. */
	private static ShowHistoryActivity history() {
		// Tapping the history label on the setup screen opens the list, so the intent carries
		// exactly what the app would pass.
		SettingStackActivity setting = Robolectric.setupActivity(SettingStackActivity.class);
		clickText(setting, R.string.game_storico);
		return next(setting, ShowHistoryActivity.class);
	}

	/** The player on turn drags one chip up (a bet of one chip) and taps bet. */
	private static void betOneChip(Activity a, int chipId) {
		drag(a, chipId, true);
		clickText(a, R.string.lobby_punta);
	}

	private static GridView grid(ShowHistoryActivity h) {
		return (GridView) h.findViewById(R.id.gridviewShowHistory);
	}

	/**
	 * getChildAt only sees rows the grid has laid out, so pending main-looper work runs first.
	 * Position is both the row and its index, and the item id is 0.
	 */
	private static void select(ShowHistoryActivity h, int pos) {
		idle();
		grid(h).performItemClick(grid(h).getChildAt(pos), pos, 0);
	}

	private static String rowNames(ShowHistoryActivity h, int pos) {
		return text(grid(h).getChildAt(pos), R.id.nameGiocShowHistory);
	}

	@Test
	public void eachMoveSavesAndUndoBringsBackTheTableBeforeIt() {
		LobbyActivity lobby = lobby("Anna", "Bruno", "Carla"); // Bruno small blind 10, Carla big blind 20, Anna first
		assertEquals(View.INVISIBLE, lobby.findViewById(R.id.btnUndo).getVisibility());

		click(lobby, R.id.btnFold); // Anna folds: the game is stored first
		// The cast is raw because getAll returns a list whose element 1 holds the GameSummary
		// entries.
		ArrayList saved = (ArrayList) new DBManager(lobby).getAll().get(1);
		assertEquals(1, saved.size());
		assertEquals("Anna,Bruno,Carla", ((GameSummary) saved.get(0)).getNameGioc());
		assertEquals(View.VISIBLE, lobby.findViewById(R.id.btnUndo).getVisibility());

		// Bruno posted 10 as small blind, so one 10 chip brings him to 20 and the turn passes to
		// Carla.
		betOneChip(lobby, R.id.fish10); // Bruno calls 20
		assertEquals("Carla", text(lobby, R.id.namePrinc));

		// After undo, Bruno shows 10 bet and 990 left, so the stack started at 1000. Carla is the
		// first opponent row, and her name is cut to three letters plus dots.
		click(lobby, R.id.btnUndo); // back to Bruno's turn, the table as it was around him
		assertEquals("Bruno", text(lobby, R.id.namePrinc));
		assertEquals("10", text(lobby, R.id.totBetPrinc));
		assertEquals("990", text(lobby, R.id.totStackPrinc));
		assertEquals("Car...", text(lobby, R.id.namePl1));
		assertEquals("20", text(lobby, R.id.totBetPl1));
		assertEquals("FOLD", text(lobby, R.id.totBetPl2));
		assertEquals("PreFlop", text(lobby, R.id.tipoTurno));
		// Only one step can be undone, so the button hides again after use.
		assertEquals(View.INVISIBLE, lobby.findViewById(R.id.btnUndo).getVisibility());
	}

	@Test
	public void historyListsASavedGameAndResumesItAtItsTable() {
		LobbyActivity lobby = lobby("Anna", "Bruno", "Carla");
		click(lobby, R.id.btnFold);
		betOneChip(lobby, R.id.fish10);
		click(lobby, R.id.btnSave); // Carla on turn, saved by hand
		// A save by hand also hides undo.
		assertEquals(View.INVISIBLE, lobby.findViewById(R.id.btnUndo).getVisibility());

		ShowHistoryActivity h = history();
		// The grid fills from its adapter only after the main looper runs.
		shadowOf(getMainLooper()).idle();
		assertEquals(1, grid(h).getChildCount());
		String title = ((TextView) grid(h).getChildAt(0).findViewById(R.id.idGameShowHistory)).getText().toString();
		// The title is the game number followed by a date and time in the form yyyy-MM-dd
		// HH:mm:ss.
		assertTrue(title, title.matches("Game 1 : \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Anna,Bruno,Carla", rowNames(h, 0));
		assertFalse(h.findViewById(R.id.btnConfermaShowHistory).isEnabled());

		select(h, 0);
		select(h, 0); // a second tap deselects
		assertFalse(h.findViewById(R.id.btnConfermaShowHistory).isEnabled());
		// A third tap selects row 0 again, and the question text then names game 1.
		select(h, 0);
		assertEquals(h.getString(R.string.selezionatoGame) + " 1", text(h, R.id.domandaShowHistory));
		click(h, R.id.btnConfermaShowHistory);

		LobbyActivity resumed = next(h, LobbyActivity.class);
		assertEquals("Carla", text(resumed, R.id.namePrinc));
		assertEquals("20", text(resumed, R.id.totBetPrinc));
		// Carla's blind already matches the highest bet of 20, so the resumed table offers check.
		assertEquals(View.VISIBLE, resumed.findViewById(R.id.btnCheck).getVisibility());
		assertEquals("FOLD", text(resumed, R.id.totBetPl1)); // Anna
		assertEquals("20", text(resumed, R.id.totBetPl2)); // Bruno
		assertEquals("PreFlop", text(resumed, R.id.tipoTurno));
		assertEquals("20", text(resumed, R.id.bigBlindText));
	}

	@Test
	public void historyDeletesTheSelectedGameThenAll() {
		// This makes three two-player games, each stored when its first player folds.
		for (String first : new String[] {"Anna", "Bruno", "Carla"}) {
			click(lobby(first, "Dario"), R.id.btnFold);
		}
		ShowHistoryActivity h = history();
		select(h, 1);
		click(h, R.id.btnCancellaSelShowHistory);
		shadowOf(getMainLooper()).idle();
		// Removing row 1 (Bruno,Dario) leaves Anna and Carla in save order, and no row stays
		// selected.
		assertEquals(2, grid(h).getChildCount());
		assertEquals("Anna,Dario", rowNames(h, 0));
		assertEquals("Carla,Dario", rowNames(h, 1));
		assertFalse(h.findViewById(R.id.btnCancellaSelShowHistory).isEnabled());

		clickText(h, R.string.game_cancellaAll);
		// Deleting all closes the history screen.
		assertTrue(h.isFinishing());
		assertEquals(0, ((ArrayList) new DBManager(h).getAll().get(1)).size());
	}

	@Test
	public void anEmptyHistoryLeavesTheGridEmpty() {
		ShowHistoryActivity h = history();
		shadowOf(getMainLooper()).idle();
		// With no games there are no rows, so the adapter count is checked rather than the child
		// count.
		assertEquals(0, grid(h).getAdapter().getCount());
		assertFalse(h.findViewById(R.id.btnConfermaShowHistory).isEnabled());
		assertFalse(h.findViewById(R.id.btnCancellaSelShowHistory).isEnabled());
		assertEquals("OK", new DBManager(h).getAll().get(0)); // an empty store is no error
	}

	/** CodeBigBlind must come back as the big blind's player code: an amount there never closes a resumed pre-flop. */
	@Test
	public void aResumedPreFlopEndsWhenAllHaveCalled() {
		LobbyActivity lobby = lobby("Anna", "Bruno", "Carla");
		click(lobby, R.id.btnSave);
		// IdGame 1 is the number the history title gives the first saved game.
		LobbyActivity resumed = Robolectric.buildActivity(LobbyActivity.class,
				new Intent(lobby, LobbyActivity.class).putExtra("IdGame", 1)).setup().get();

		betOneChip(resumed, R.id.fish20); // Anna calls 20
		betOneChip(resumed, R.id.fish10); // Bruno completes to 20
		click(resumed, R.id.btnCheck); // Carla, big blind, checks
		// Three players each put in 20, which gives a pot of 60. Bruno, the small blind, opens the
		// flop.
		assertEquals("Flop", text(resumed, R.id.tipoTurno));
		assertEquals("60", text(resumed, R.id.totPot));
		assertEquals("Bruno", text(resumed, R.id.namePrinc));
	}
}
