/*
 * Robolectric tests drive SettingStackActivity and ListPlayerActivity through their views with the
 * Phone helpers, then read the Intent each screen starts to check what it hands on. The setup
 * checks cover chip totals, the rising-order and multiple rules for chip values, and the player
 * count range. The player list checks cover the dealer rotation, and one of them chains the setup
 * screen's Intent into ListPlayerActivity.
 */
package com.altarel.stack.manager;

import static com.altarel.stack.manager.Phone.clickText;
import static com.altarel.stack.manager.Phone.idle;
import static com.altarel.stack.manager.Phone.text;
import static com.altarel.stack.manager.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J2 (SettingStackActivity) and J3 (ListPlayerActivity): a game is set up and its players named. */
@RunWith(RobolectricTestRunner.class)
public class GameSetupTest {

	@Test
	public void validSetupOpensPlayerListWithItsExtras() {
		// The defaults match those Phone.lobby passes: 20, 10, 4, 2 and 1 chips of 10, 20, 50, 100
		// and 200, worth 200 per value, so 37 chips and 1000 in all.
		SettingStackActivity a = Robolectric.setupActivity(SettingStackActivity.class);
		type(a, R.id.numGiocEdit, "3");
		type(a, R.id.fish10NumPrinc, "30");
		// Thirty chips of 10 instead of twenty add 10 chips and 100 to the defaults: 37 + 10 = 47
		// chips and 1000 + 100 = 1100.
		assertEquals("47", text(a, R.id.totFishView));
		assertEquals("1100", text(a, R.id.totStackView));

		// Confirm uses a plain start, not one for result, so getNextStartedActivity is where the
		// Intent shows up.
		a.findViewById(R.id.btnConferma).performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ListPlayerActivity.class, shadowOf(next).getIntentClass());
		assertEquals(3, next.getIntExtra("numGioc", 0));
		assertEquals(1100, next.getIntExtra("totStack", 0));
		assertEquals(30, next.getIntExtra("fish10Num", 0));
		assertEquals(50, next.getIntExtra("fish50Imp", 0));
		assertEquals(1, next.getIntExtra("fish200Num", 0));
	}

	@Test
	public void chipValuesMustRiseAndTheSecondBeAMultipleOfTheFirst() {
		SettingStackActivity a = Robolectric.setupActivity(SettingStackActivity.class);
		// 15 sits below the 20 chip and breaks the rising order, so confirm shows impCrescenti and
		// starts nothing.
		type(a, R.id.fish50Imp, "15");
		a.findViewById(R.id.btnConferma).performClick();
		assertEquals(a.getString(R.string.impCrescenti), text(a, R.id.errorTextMain));
		assertNull(shadowOf(a).getNextStartedActivity());

		type(a, R.id.fish50Imp, "50");
		// The values rise again, but 25 is not a multiple of the first chip value 10, which
		// impSecondaFish reports.
		type(a, R.id.fish20Imp, "25");
		// The Wi-Fi button runs the same checks as confirm before it opens anything.
		a.findViewById(R.id.btnConnettiWifi).performClick();
		assertEquals(a.getString(R.string.impSecondaFish), text(a, R.id.errorTextMain));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void aFirstChipValueOfZeroIsRefused() {
		SettingStackActivity a = Robolectric.setupActivity(SettingStackActivity.class);
		// A first chip value of 0 gets the same impSecondaFish message as a second value that is
		// not its multiple.
		type(a, R.id.fish10Imp, "0");
		a.findViewById(R.id.btnConferma).performClick();
		assertEquals(a.getString(R.string.impSecondaFish), text(a, R.id.errorTextMain));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void playerCountOutside2To9IsResetTo5AndAnEmptyFieldBlocksConfirm() {
		SettingStackActivity a = Robolectric.setupActivity(SettingStackActivity.class);
		// Counts of 1 and 10 both fall outside 2 to 9 and are put back to 5; 9 is the top of the
		// range and is kept.
		type(a, R.id.numGiocEdit, "1");
		assertEquals("5", text(a, R.id.numGiocEdit));
		type(a, R.id.numGiocEdit, "10");
		assertEquals("5", text(a, R.id.numGiocEdit));
		type(a, R.id.numGiocEdit, "9");
		assertEquals("9", text(a, R.id.numGiocEdit));

		// While any chip count is empty, both confirm and the Bluetooth button are disabled, and
		// the next edit leaves the stack total reading NC instead of a number.
		type(a, R.id.fish100Num, "");
		assertFalse(a.findViewById(R.id.btnConferma).isEnabled());
		assertFalse(a.findViewById(R.id.btnConnettiBlue).isEnabled());
		type(a, R.id.fish10Imp, "5");
		assertEquals("NC", text(a, R.id.totStackView));
	}

	@Test
	public void namesAndTheTappedDealerOpenTheLobbyDealerFirst() {
		SettingStackActivity setting = Robolectric.setupActivity(SettingStackActivity.class);
		type(setting, R.id.numGiocEdit, "3");
		setting.findViewById(R.id.btnConferma).performClick();
		Intent fromSetting = shadowOf(setting).getNextStartedActivity();
		// The Intent from the setting screen carries its extras into the player list, just as the
		// app passes them.
		ListPlayerActivity a = Robolectric.buildActivity(ListPlayerActivity.class, fromSetting).setup().get();
		GridView grid = a.findViewById(R.id.gridListPlayer);
		String[] names = {"Ann", "Bob", "Cid"};
		for (int i = 0; i < 3; i++) {
			((EditText) grid.getChildAt(i).findViewById(R.id.tvNamePl)).setText(names[i]);
		}
		// Tapping Bob's dealer icon makes him dealer, and every other icon dims to alpha 0.25.
		grid.getChildAt(1).findViewById(R.id.dealerListPlayer).performClick();
		assertEquals(0.25f, grid.getChildAt(0).findViewById(R.id.dealerListPlayer).getAlpha(), 0f);

		clickText(a, R.string.game_conferma);

		// The lobby is started for result. Its extras list the names rotated so the dealer comes
		// first (Bob, Cid, Ann), and the chip extras are the setting defaults passed through.
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LobbyActivity.class, shadowOf(next).getIntentClass());
		assertEquals("Bob", next.getStringExtra("pl0"));
		assertEquals("Cid", next.getStringExtra("pl1"));
		assertEquals("Ann", next.getStringExtra("pl2"));
		assertEquals(3, next.getIntExtra("numGioc", 0));
		assertEquals(1000, next.getIntExtra("totStack", 0));
		assertEquals(20, next.getIntExtra("fish10Num", 0));
		assertEquals(1, next.getIntExtra("fish200Num", 0));
	}

	/** Nine players on a phone held sideways: the grid scrolls and recycles cells; names and dealer stay right. */
	@Test
	@Config(qualifiers = "land")
	public void aScrolledGridKeepsEachNameAndTheDealer() {
		// Only numGioc is given, so each name field starts as "pl" plus its position.
		ListPlayerActivity a = Robolectric.buildActivity(ListPlayerActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), ListPlayerActivity.class).putExtra("numGioc", 9)).setup().get();
		GridView grid = a.findViewById(R.id.gridListPlayer);
		// Held sideways, fewer than nine cells fit, so the grid must recycle views when it
		// scrolls.
		assertTrue(grid.getChildCount() < 9);
		((EditText) grid.getChildAt(0).findViewById(R.id.tvNamePl)).setText("Ann");
		grid.getChildAt(1).findViewById(R.id.dealerListPlayer).performClick();

		// Scrolling to the last player recycles the cells that showed Ann and the dealer. Each
		// visible cell must still show its own default name and a dimmed icon, because the dealer
		// at position 1 is off screen.
		grid.setSelection(8);
		idle();
		assertTrue(grid.getFirstVisiblePosition() > 1);
		for (int i = 0; i < grid.getChildCount(); i++) {
			int pos = grid.getFirstVisiblePosition() + i;
			assertEquals("pl" + pos, text(grid.getChildAt(i), R.id.tvNamePl));
			assertEquals(0.25f, grid.getChildAt(i).findViewById(R.id.dealerListPlayer).getAlpha(), 0f);
		}
		((EditText) grid.getChildAt(8 - grid.getFirstVisiblePosition()).findViewById(R.id.tvNamePl)).setText("Zed");

		clickText(a, R.string.game_conferma);
		Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
		// Rotating from dealer position 1 sends position p to index (p - 1) mod 9. Position 1
		// keeps its default "pl1" at index 0, Zed at position 8 goes to index 7, and Ann at
		// position 0 wraps to index 8.
		assertEquals("pl1", next.getStringExtra("pl0"));
		assertEquals("Zed", next.getStringExtra("pl7"));
		assertEquals("Ann", next.getStringExtra("pl8"));
	}
}
