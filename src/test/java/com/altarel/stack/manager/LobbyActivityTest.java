/*
 * Robolectric tests play hands in a LobbyActivity built by Phone.lobby and act through its buttons
 * and chip drags. When the lobby starts ShowDownActivity for result, the showDown helper runs that
 * screen with the chosen winners pot by pot and feeds its result back to the lobby. Other tests
 * check ShowDownActivity alone with hand-built PlayerClass extras, the big blind field and the
 * level timer. Sounds are made playable before each test, and after it the lobby's dialog-closing
 * threads are waited for.
 */
package com.altarel.stack.manager;

import static android.os.Looper.getMainLooper;
import static com.altarel.stack.manager.Phone.click;
import static com.altarel.stack.manager.Phone.clickText;
import static com.altarel.stack.manager.Phone.drag;
import static com.altarel.stack.manager.Phone.lobby;
import static com.altarel.stack.manager.Phone.lobbyThreadsEnd;
import static com.altarel.stack.manager.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J4 (a hand on one phone in LobbyActivity), J5 (ShowDownActivity and back) and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LobbyActivityTest {

	/**
	 * This runs before every test, since the level timer tests check that the lobby's alarm sound
	 * really plays.
	 */
	@Before
	public void soundsPlay() {
		Phone.soundsPlay();
	}

	@After
	public void loadingDialogsClose() throws InterruptedException {
		lobbyThreadsEnd();
	}

	private static void bet(Activity a) {
		// Confirms the chips the current player has put forward; the lobby then moves on to the
		// next player or the next street.
		clickText(a, R.string.lobby_punta);
	}

	private static void allInBet(Activity a) {
		// All-in puts the player's whole stack forward, and reset can take it back; the bet must
		// still be confirmed.
		click(a, R.id.btnAllIn);
		bet(a);
	}

	/** Taps the named players in the showdown grid, then confirms the pot. */
	private static void win(ShowDownActivity s, String... names) {
		GridView grid = (GridView) s.findViewById(R.id.gridviewShowDown);
		for (String name : names) {
			for (int pos = 0; pos < grid.getChildCount(); pos++) {
				View cell = grid.getChildAt(pos);
				// A name is matched only in the cells the grid has laid out, so every player must
				// fit on screen; a name found in no cell is skipped without failing.
				if (name.equals(text(cell, R.id.namePlShowDown))) {
					grid.performItemClick(cell, pos, 0);
				}
			}
		}
		// One confirm settles one pot, so showDown calls this once per pot.
		click(s, R.id.btnConfermaShowDown);
	}

	/** Opens the showdown the lobby started for result, lets pick the winners pot by pot, and feeds the result back. */
	private static void showDown(LobbyActivity lobby, String[]... winnersPerPot) {
		Intent started = shadowOf(lobby).getNextStartedActivityForResult().intent;
		// Built from the very Intent the lobby started, so the showdown sees the lobby's pot and
		// player extras.
		ShowDownActivity s = Robolectric.buildActivity(ShowDownActivity.class, started).setup().get();
		for (String[] winners : winnersPerPot) win(s, winners);
		// Finishing after the last pot shows that every pot was paid out.
		assertTrue(s.isFinishing());
		// Hands the result code and Intent back to the lobby, as the system would on return.
		shadowOf(lobby).receiveResult(started, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	@Test
	public void aHandOnOnePhone() {
		// Names come dealer first, so Ann deals; with three players Bob posts the small blind 10
		// and Cid the big blind 20, leaving Cid 980, and Ann acts first.
		LobbyActivity a = lobby("Ann", "Bob", "Cid");
		assertEquals("PreFlop", text(a, R.id.tipoTurno));
		assertEquals("Ann", text(a, R.id.namePrinc));
		assertEquals(View.VISIBLE, a.findViewById(R.id.dealerPrinc).getVisibility());
		assertEquals("10", text(a, R.id.totBetPl1));
		assertEquals("20", text(a, R.id.totBetPl2));
		assertEquals("980", text(a, R.id.totStackPl2));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnFold).getVisibility());

		// One 20 chip matches the big blind: Ann's 20s drop from 10 to 9 and her stack from 1000
		// to 980.
		drag(a, R.id.fish20, true);
		assertEquals("20", text(a, R.id.totBetPrinc));
		assertEquals("9", text(a, R.id.fish20NumPrinc));
		assertEquals("980", text(a, R.id.totStackPrinc));
		bet(a); // Ann calls
		assertEquals("Bob", text(a, R.id.namePrinc));
		// Bob's 10 blind plus a 50 chip makes 60.
		drag(a, R.id.fish50, true);
		assertEquals("60", text(a, R.id.totBetPrinc));
		bet(a); // Bob raises
		assertEquals("Cid", text(a, R.id.namePrinc));
		click(a, R.id.btnFold); // Cid folds his big blind
		// Net two 20s, or 40, on top of her earlier 20 makes 60, which calls the raise.
		drag(a, R.id.fish20, true); // Ann: three 20s up, one taken back
		drag(a, R.id.fish20, true);
		drag(a, R.id.fish20, true);
		drag(a, R.id.fish20, false);
		assertEquals("60", text(a, R.id.totBetPrinc));
		bet(a); // Ann calls the raise

		// The pot is 60 + 60 + Cid's folded 20 = 140, and from the flop on Bob, the first player
		// left after the dealer, acts first.
		assertEquals("Flop", text(a, R.id.tipoTurno));
		assertEquals("140", text(a, R.id.totPot));
		assertEquals("Bob", text(a, R.id.namePrinc));
		click(a, R.id.btnCheck); // Bob, then Ann
		click(a, R.id.btnCheck);
		assertEquals("Turn", text(a, R.id.tipoTurno));
		click(a, R.id.btnCheck);
		click(a, R.id.btnCheck);
		assertEquals("River", text(a, R.id.tipoTurno));

		// Bob's 1000 less the 60 he already put in is 940.
		click(a, R.id.btnAllIn); // Bob pushes everything, takes it back, then goes all-in
		assertEquals("940", text(a, R.id.totBetPrinc));
		assertEquals("0", text(a, R.id.totStackPrinc));
		click(a, R.id.btnReset);
		assertEquals("940", text(a, R.id.totStackPrinc));
		allInBet(a);
		allInBet(a); // Ann calls all-in: the river closes

		// Both go all-in for 940, so the pot is 140 + 940 + 940 = 2020, and only two players reach
		// the showdown because Cid folded.
		Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ShowDownActivity.class, shadowOf(started).getIntentClass());
		assertEquals(2020, started.getIntExtra("totPot", 0));
		assertEquals(2, started.getIntExtra("numGiocShowDown", 0));
	}

	@Test
	public void showdownWithSidePotsPaysTheWinnersAndMovesTheDealer() {
		LobbyActivity a = lobby("Ann", "Bob", "Cid");
		// Ann and Bob fold preflop, so Cid wins the blinds and the deal moves on to Bob.
		click(a, R.id.btnFold);
		click(a, R.id.btnFold); // Cid takes the blinds: stacks now Ann 1000, Bob 990, Cid 1010
		assertEquals("Bob", text(a, R.id.namePrinc));
		assertEquals(View.VISIBLE, a.findViewById(R.id.dealerPrinc).getVisibility());
		allInBet(a); // Bob 990
		allInBet(a); // Cid 1010
		// The stacks differ by 10 and 20, so a separate pot forms at each all-in level.
		allInBet(a); // Ann 1000

		// Peek leaves the Intent in place for showDown to take.
		Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
		assertEquals(3000, started.getIntExtra("totPot", 0));
		// The array holds cumulative pot limits: 990 × 3 = 2970 is the main pot, Ann's extra 10
		// matched by Cid adds 20 for 2990, and Cid's last 10 alone reaches 3000.
		assertEquals("[2970, 2990, 3000]", started.getSerializableExtra("totPotArray").toString());
		// Bob wins the main pot, Ann the 20 side pot, and Cid his own uncovered 10.
		showDown(a, new String[] {"Bob"}, new String[] {"Ann"}, new String[] {"Cid"});

		assertEquals("PreFlop", text(a, R.id.tipoTurno));
		assertEquals("0", text(a, R.id.totPot));
		// The deal passes from Bob to Cid, whose stack is now only the 10 he got back.
		assertEquals("Cid", text(a, R.id.namePrinc)); // Cid is the new dealer and acts first
		assertEquals(View.VISIBLE, a.findViewById(R.id.dealerPrinc).getVisibility());
		assertEquals("10", text(a, R.id.totStackPrinc));
		assertEquals("10", text(a, R.id.totStackPl1)); // Ann won 20, posted the small blind
		assertEquals("2950", text(a, R.id.totStackPl2)); // Bob won 2970, posted the big blind
	}

	@Test
	public void theLastPlayerLeftWinsTheGame() {
		LobbyActivity a = lobby("Ann", "Bob");
		allInBet(a);
		allInBet(a);
		// Ann takes everything and Bob is left with nothing, so the lobby announces the game's
		// winner in avviso.
		showDown(a, new String[] {"Ann"});

		assertEquals(a.getString(R.string.congratulazioni) + " Ann " + a.getString(R.string.fineCongratulazioni),
				text(a, R.id.avviso));
		// Once the game is over, the second list that DBManager.getAll returns for this context
		// must be empty.
		assertTrue(((ArrayList) new DBManager(a).getAll().get(1)).isEmpty());
	}

	@Test
	public void aPlayerWinsOnlyThePotsHeCoveredAndASplitRoundsDownToTheSmallestChip() {
		// ShowDownActivity is built on its own, with two cumulative pot limits, 150 and 400, and a
		// smallest chip of 10 that splits are rounded to.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ShowDownActivity.class)
				.putExtra("numGiocShowDown", 3).putExtra("totPot", 400).putExtra("fish10Imp", 10)
				.putExtra("totPotArray", new ArrayList<>(java.util.Arrays.asList(150, 400)));
		String[] names = {"Ann", "Bob", "Cid"};
		// Each value passed to setTotAllInPers is the cumulative pot a player covered: Ann only
		// the 150 pot, Bob and Cid the 400 one.
		int[] covered = {150, 400, 400};
		for (int p = 0; p < 3; p++) {
			PlayerClass pc = new PlayerClass("pl" + p, names[p], 0, 0, 0, 0, 0, 0);
			pc.setTotAllInPers(covered[p]);
			i.putExtra("pc" + p, pc);
		}
		ShowDownActivity s = Robolectric.buildActivity(ShowDownActivity.class, i).setup().get();
		// The pots shown are the differences of the cumulative limits: 150, and 400 - 150 = 250.
		assertEquals(s.getString(R.string.potFinale) + " 400!!! " + s.getString(R.string.divisoIn) + " 150,250",
				text(s, R.id.possibiliTotPot));
		GridView grid = (GridView) s.findViewById(R.id.gridviewShowDown);
		// Selecting a winner enables confirm, and tapping the same cell again toggles the
		// selection off.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertTrue(s.findViewById(R.id.btnConfermaShowDown).isEnabled());
		grid.performItemClick(grid.getChildAt(1), 1, 0); // tapped again: deselected
		assertFalse(s.findViewById(R.id.btnConfermaShowDown).isEnabled());
		// Ann takes the first pot, and the screen stays open because the 250 pot is still left.
		win(s, "Ann");
		assertFalse(s.isFinishing());

		// Ann covered only 150, so she cannot be picked for the pot up to 400: a warning shows and
		// confirm stays disabled.
		grid.performItemClick(grid.getChildAt(0), 0, 0); // Ann did not cover the 400 pot
		assertEquals(s.getString(R.string.ilGiocatore) + " Ann " + s.getString(R.string.nonHaCoperto) + " 400!",
				text(s, R.id.domanda));
		assertFalse(s.findViewById(R.id.btnConfermaShowDown).isEnabled());
		// 250 split two ways is 125, which is rounded down to a multiple of the 10 chip, so each
		// gets 120.
		win(s, "Bob", "Cid"); // 250 / 2 = 125, paid as 120 each

		Intent result = shadowOf(s).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// All three players won something, so the result lists three winners and is not flagged as
		// a single winner.
		assertFalse(result.getBooleanExtra("singleWinner", true));
		assertEquals(3, result.getIntExtra("numWinner", 0));
		int[] won = {150, 120, 120};
		for (int p = 0; p < 3; p++) {
			assertEquals(won[p], ((PlayerClass) result.getSerializableExtra("pcWinner" + p)).getTotWin().intValue());
		}
	}

	@Test
	public void theBigBlindMustBeTwiceAMultipleOfTheSmallestChip() {
		LobbyActivity a = lobby("Ann", "Bob", "Cid");
		EditText bb = (EditText) a.findViewById(R.id.bigBlindText);
		// Half of 50 is 25, which is not a multiple of the 10 chip, so the value is refused and
		// the field goes back to 20.
		bb.setText("50");
		click(a, R.id.btnBB);
		assertEquals(a.getString(R.string.metaBigBlindError), text(a, R.id.avviso));
		assertEquals("20", bb.getText().toString());
		// Text that is not a number is refused the same way.
		bb.setText("sei");
		click(a, R.id.btnBB);
		assertEquals(a.getString(R.string.BigBlindMalFormat), text(a, R.id.avviso));
		assertEquals("20", bb.getText().toString());
		// Half of 60 is 30, a multiple of 10, so this value is taken.
		bb.setText("60");
		click(a, R.id.btnBB);
		assertEquals(a.getString(R.string.BigBlindModificato), text(a, R.id.avviso));

		click(a, R.id.btnFold);
		// After Ann and Bob fold, the deal passes to Bob, so Cid posts the new small blind 30 and
		// Ann the new big blind 60.
		click(a, R.id.btnFold); // next hand: Bob deals, Cid and Ann post the new blinds
		assertEquals("Bob", text(a, R.id.namePrinc));
		assertEquals("30", text(a, R.id.totBetPl1));
		assertEquals("60", text(a, R.id.totBetPl2));
	}

	@Test
	public void theLevelTimerCountsDownStopsAndRings() {
		LobbyActivity a = lobby("Ann", "Bob");
		EditText minute = (EditText) a.findViewById(R.id.minuteEdit);
		EditText second = (EditText) a.findViewById(R.id.secondEdit);
		// A minute field that is not a number is reset to 7, and no counter starts.
		minute.setText("x");
		click(a, R.id.btnStartTime);
		assertEquals("7", minute.getText().toString());
		assertNull(a.counter);

		minute.setText("1");
		second.setText("30");
		click(a, R.id.btnStartTime);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnStartTime).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnStopTime).getVisibility());
		// 31 seconds from 1:30 leaves 0:59.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals("0", minute.getText().toString());
		assertEquals("59", second.getText().toString());
		// Stopping restores the start value of 1:30, and 90 more seconds change nothing, so no
		// count runs and no sound is made.
		click(a, R.id.btnStopTime);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnStartTime).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btnStopTime).getVisibility());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(90));
		assertEquals("1", minute.getText().toString());
		assertEquals("30", second.getText().toString());
		assertNull(a.mpSound);

		minute.setText("0");
		second.setText("2");
		click(a, R.id.btnStartTime);
		// At zero the second field reads 00, the sound plays and the phone vibrates for 500 ms.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00", second.getText().toString());
		assertTrue(a.mpSound.isPlaying());
		Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		// Stop releases the player, so mpSound is null again, and once more restores the start
		// value.
		click(a, R.id.btnStopTime);
		assertNull(a.mpSound);
		assertEquals("2", second.getText().toString());
	}

	/** The level timer runs out after the table is left with indietro: it must not ring any more. */
	@Test
	public void leavingTheTableStopsTheLevelTimer() {
		// A second lobby is built from the first one's Intent so the test holds its controller and
		// can destroy it.
		ActivityController<LobbyActivity> screen = Robolectric.buildActivity(LobbyActivity.class,
				lobby("Ann", "Bob").getIntent()).setup();
		LobbyActivity a = screen.get();
		((EditText) a.findViewById(R.id.minuteEdit)).setText("0");
		((EditText) a.findViewById(R.id.secondEdit)).setText("2");
		click(a, R.id.btnStartTime);
		// Indietro finishes the screen; the controller then takes it through pause, stop and
		// destroy.
		clickText(a, R.string.lobby_indietro);
		assertTrue(a.isFinishing());
		screen.pause().stop().destroy();
		// The 2 s timer would have run out by now, but mpSound stays null.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(a.mpSound);
	}
}
