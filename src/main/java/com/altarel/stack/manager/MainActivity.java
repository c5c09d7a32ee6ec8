/*
 * Home screen whose three View-taking methods serve as click handlers, each starting one activity:
 * game setup, or joining a host over Bluetooth or Wifi. This screen stays on the back stack
 * beneath the started one.
 */
package com.altarel.stack.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

/**
 * Schermata iniziale: nuova partita, oppure partecipa a una partita via Bluetooth o Wifi.
 */
public class MainActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	public void nuovaPartita(View v) {
		// Started with no extras, unlike the join screens' later steps.
		startActivity(new Intent(this, SettingStackActivity.class));
	}

	public void partecipaBlue(View v) {
		startActivity(new Intent(this, ChatClientBlueActivity.class));
	}

	public void partecipaWifi(View v) {
		startActivity(new Intent(this, ChatClientWifiActivity.class));
	}
}
