/*
 * A Robolectric test taps each home-screen button of MainActivity and checks which activity class
 * the started Intent opens.
 */
package com.altarel.stack.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the home screen opens each way into the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * A fresh MainActivity per call makes the tapped button's Intent the only one started.
	 */
	private Class<?> opened(int buttonId) {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		activity.findViewById(buttonId).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		return shadowOf(next).getIntentClass();
	}

	@Test
	public void eachButtonOpensItsScreen() {
		assertEquals(SettingStackActivity.class, opened(R.id.btnNuovaPartita));
		assertEquals(ChatClientBlueActivity.class, opened(R.id.btnPartecipaBlue));
		assertEquals(ChatClientWifiActivity.class, opened(R.id.btnPartecipaWifi));
	}
}
