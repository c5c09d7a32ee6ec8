/*
 * Lists saved games from DBManager in a grid and lets the user select one at a time. With a game
 * selected, conferma opens LobbyActivity for its id, and cancellaSel deletes it and rebuilds the
 * screen; cancellaAll deletes every game and closes. initShowHistory is the one place that reloads
 * data, resets the selection and disables both buttons, so it runs on create and after each single
 * delete.
 */
package com.altarel.stack.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class ShowHistoryActivity extends ActionBarActivity {

	GridView grid;
	Integer positionSelected;
	DBManager dbManager = null;
	ArrayList alGame = new ArrayList();

	public void indietro(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_history);

		dbManager = new DBManager(this);
		initShowHistory();

	}

	/**
	 * dbManager.getAll() yields a status at index 0 and, when that is "OK", the list of
	 * GameSummary at index 1; otherwise the grid is built on an empty list.
	 */
	private void initShowHistory() {
		ArrayList result = dbManager.getAll();
		alGame = new ArrayList();
		TextView tvDomanda = (TextView) findViewById(R.id.domandaShowHistory);
		tvDomanda.setText("");
		Button btnConferma = (Button) findViewById(R.id.btnConfermaShowHistory);
		Button btnCancellaSel = (Button) findViewById(R.id.btnCancellaSelShowHistory);
		btnConferma.setEnabled(false);
		btnCancellaSel.setEnabled(false);
		positionSelected=null;
		if ("OK".equals(result.get(0))) {
			alGame = (ArrayList) result.get(1);
		}
		ShowHistoryGrid adapter = new ShowHistoryGrid(this, alGame);
		grid = (GridView) findViewById(R.id.gridviewShowHistory);
		grid.setAdapter(adapter);

		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int pos,
					long id) {
				TextView tvDomanda = (TextView) findViewById(R.id.domandaShowHistory);
				String domanda = "";
				Button btnConferma = (Button) findViewById(R.id.btnConfermaShowHistory);
				Button btnCancellaSel = (Button) findViewById(R.id.btnCancellaSelShowHistory);

				// Attivazione/disattivazione e popolamento quadro informativo
				
				if (positionSelected != null && pos==positionSelected) positionSelected=null;
				else positionSelected = new Integer(pos);

				if (positionSelected == null) {
					tvDomanda.setText("");
					btnConferma.setEnabled(false);
					btnCancellaSel.setEnabled(false);
				} else {
					btnConferma.setEnabled(true);
					btnCancellaSel.setEnabled(true);
					GameSummary gs = (GameSummary) alGame.get(positionSelected);
					domanda = getString(R.string.selezionatoGame)
							+ " "+gs.getIdGame();
					tvDomanda.setText(domanda);
				}
			}

		});

	}

	/**
	 * Relies on the button being enabled only while positionSelected is set; finish is not called,
	 * so this screen stays beneath the lobby.
	 */
	public void conferma(View v) {
		Intent intent = new Intent(this,LobbyActivity.class);
		intent.putExtra("IdGame", ((GameSummary) alGame.get(positionSelected.intValue())).getIdGame());
		startActivity(intent);
	}
	
	public void cancellaSel(View v) {
		TextView tvDomanda = (TextView) findViewById(R.id.domandaShowHistory);
		GameSummary gs = (GameSummary) alGame.get(positionSelected);
		String error = dbManager.delete(gs.getIdGame());
		// A null return means the delete succeeded; the reload also drops the selection, which now
		// points at a removed row.
		if (error==null) {
			initShowHistory();
		} else {
			tvDomanda.setText(error);
		}
	}
	
	public void cancellaAll(View v) {
		TextView tvDomanda = (TextView) findViewById(R.id.domandaShowHistory);
		String error = dbManager.deleteAll();
		// On success there is nothing left to show, so the activity closes; on failure the error
		// text replaces the question.
		if (error==null) {
			finish();
		} else {
			tvDomanda.setText(error);
		}
	}

}
