/*
 * Runs the showdown step of a hand: the launching Intent supplies the players, the total pot and a
 * list of cumulative pot thresholds, and the user then picks winners for each pot slice in turn.
 * Grid taps toggle eligible players into positionSelected. conferma splits the current slice among
 * them and advances indiceTotPot, and after the last slice the updated players are returned with
 * RESULT_OK. indietro returns RESULT_CANCELED instead.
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

public class ShowDownActivity extends ActionBarActivity {
	
	/**
	 * Grid positions, stored as Integer, of the winners chosen for the current slice; replaced by
	 * an empty list after each confirmation.
	 */
	private ArrayList positionSelected = new ArrayList();
	PlayerClass[] plArray = null;
	private int totPot;
	/**
	 * Cumulative thresholds; slice i is worth entry i minus entry i-1, and slice 0 is worth entry
	 * 0 alone.
	 */
	private ArrayList allTotPot = new ArrayList();
	private int numGiocShowDown;
	GridView grid;
	/**
	 * Index of the slice being awarded; the click handler and conferma both read it, and only
	 * conferma advances it.
	 */
	int indiceTotPot = 0;
	/**
	 * Stays true only while every confirmed winner across all slices has the same code as the
	 * first winner, kept in tempCodePlWin.
	 */
	private boolean singleWinner = true;
	private String tempCodePlWin;
	/**
	 * Chip step used to round each winner's share down, read from the Intent.
	 */
	int fish10Imp = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_down);
		Intent intent = getIntent();
		numGiocShowDown = intent.getIntExtra("numGiocShowDown", 0);
		totPot = intent.getIntExtra("totPot", 0);
		fish10Imp =intent.getIntExtra("fish10Imp", 0);
		allTotPot = (ArrayList) intent.getSerializableExtra("totPotArray");
		
		// VALORIZZAZIONE DEL POSSIBILI TOT POT
		
		String testoAllTotPot = getString(R.string.potFinale)+" "+new Integer(totPot).toString()+"!!!";
		// With several thresholds the label lists each slice's own size, so [100, 250, 400] shows
		// 100,150,150; with zero or one entry the list becomes a single slice equal to totPot, so
		// entry 0 always exists later.
		if (allTotPot.size()>1) {
			testoAllTotPot+=" "+getString(R.string.divisoIn)+" ";
			for (int i=0; i<allTotPot.size(); i++) {
				if (i==0) testoAllTotPot+=allTotPot.get(i).toString();
				else {
					Integer tempIntegerNew = (Integer) allTotPot.get(i);
					Integer tempIntegerOld = (Integer) allTotPot.get(i-1);
					Integer diff = new Integer(tempIntegerNew.intValue()-tempIntegerOld.intValue());
					testoAllTotPot+=diff.toString();
				}
				if (i!=(allTotPot.size()-1)) testoAllTotPot+=",";
			}
		} else {
			allTotPot = new ArrayList();
			allTotPot.add(new Integer(totPot));
		}
		
		TextView possibiliTotPot = (TextView) findViewById(R.id.possibiliTotPot);
		possibiliTotPot.setText(testoAllTotPot);
		
		// POSIZIONAMENTO sull'array di tutti i giocatori con valorizzazione array nome giocatori (nameArray)
		
		plArray = new PlayerClass[this.numGiocShowDown];
		String[] nameArray = new String[this.numGiocShowDown];
		
		for (int i=0; i<numGiocShowDown; i++) {
			// Players arrive as serializable extras pc0, pc1, and so on, and keep that order in
			// the grid, so a tap position indexes plArray directly.
			plArray[i] = (PlayerClass) intent.getSerializableExtra("pc"+i);
			nameArray[i] = plArray[i].getNamePl();
		}

		
		ShowDownGrid adapter = new ShowDownGrid(this, plArray);
		grid = (GridView) findViewById(R.id.gridviewShowDown);
		grid.setAdapter(adapter);
		
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView parent, View v, int pos,
					long id) {
				TextView tvDomanda = (TextView) findViewById(R.id.domanda);
				String domanda="";
				Button btnConferma = (Button) findViewById(R.id.btnConfermaShowDown);
				Integer potNew = (Integer) allTotPot.get(indiceTotPot);
				Integer potOld = new Integer(0);
				if (indiceTotPot>0) potOld = (Integer) allTotPot.get(indiceTotPot-1);
				int premio = potNew.intValue()-potOld.intValue();
				// A player can take this slice only if their all-in total reaches the cumulative
				// threshold: with threshold 250, a player at 200 gets the nonHaCoperto message and
				// the confirm button is disabled.
				if (potNew.intValue()<=plArray[pos].getTotAllInPers().intValue()) {
					
					// Attivazione/disattivazione e popolamento quadro informativo
					
					boolean presente = false;
					
					// Tapping a selected player removes them and tapping an unselected one adds
					// them, so the selection toggles.
					for (int i=0; i<positionSelected.size(); i++) {
						if (pos==((Integer) positionSelected.get(i)).intValue()) {
							positionSelected.remove(i);
							presente=true;
							break;
						}
					}
					if (!presente) positionSelected.add(new Integer(pos));
					if (positionSelected.isEmpty()) {
						tvDomanda.setText("");
						btnConferma.setEnabled(false);
					} else {
						btnConferma.setEnabled(true);
						domanda = getString(R.string.PerIlPremio)+" "+new Integer(premio).toString()+", "+getString(R.string.confermiVincitore);
						for (int i=0; i<positionSelected.size(); i++) {
							PlayerClass plTemp = plArray[((Integer) positionSelected.get(i)).intValue()];
							domanda+=plTemp.getNamePl();
							if (i!=(positionSelected.size()-1)) domanda+=",";
						}
						domanda+=" ?";

					
						tvDomanda.setText(domanda);
					}
				} else {
					btnConferma.setEnabled(false);
					domanda = getString(R.string.ilGiocatore)+" "+plArray[pos].getNamePl()+" "+getString(R.string.nonHaCoperto)+" "+potNew.toString()+"!";
					tvDomanda.setText(domanda);
				}
			}

		});
  
	}

	/**
	 * Splits the current slice evenly among the selected players and rounds each share down to a
	 * multiple of fish10Imp: a prize of 250, two winners and a step of 20 give 125, minus
	 * 125%20=5, so each gets 120. The button is enabled only while the selection is non-empty.
	 */
	public void conferma(View v) {
		Integer potNew = (Integer) allTotPot.get(indiceTotPot);
		Integer potOld = new Integer(0);
		if (indiceTotPot>0) potOld = (Integer) allTotPot.get(indiceTotPot-1);
		int premio = potNew.intValue()-potOld.intValue();
		int divisoTotPot = premio/positionSelected.size();
    	divisoTotPot=divisoTotPot-(divisoTotPot%fish10Imp);
		for (int i=0; i<positionSelected.size(); i++) {
			int tempWin = plArray[((Integer) positionSelected.get(i)).intValue()].getTotWin().intValue()+divisoTotPot;
			plArray[((Integer) positionSelected.get(i)).intValue()].setTotWin(new Integer(tempWin));
	    	if (tempCodePlWin==null) tempCodePlWin = plArray[((Integer) positionSelected.get(i)).intValue()].getCodePl();
	    	else {
	    		if (!tempCodePlWin.equals(plArray[((Integer) positionSelected.get(i)).intValue()].getCodePl())) singleWinner = false;
	    	}
		}
		// Clears the selection and the question so the next slice starts empty.
		positionSelected = new ArrayList();
		TextView tvDomanda = (TextView) findViewById(R.id.domanda);
		tvDomanda.setText("");
		Button btnConferma = (Button) findViewById(R.id.btnConfermaShowDown);
		btnConferma.setEnabled(false);
		// After the last slice, every player is returned under pcWinner0 onward with their updated
		// totals, winners or not; otherwise the next round of taps awards the following slice.
		if (indiceTotPot==allTotPot.size()-1) {
			Intent intent = new Intent();
			intent.putExtra("singleWinner", singleWinner);
			intent.putExtra("numWinner", new Integer(numGiocShowDown));
			for (int i=0; i<numGiocShowDown; i++) intent.putExtra("pcWinner"+i,plArray[i]);
			setResult(RESULT_OK,intent);
			finish();
		} else indiceTotPot++;
	}
	
	public void indietro(View v) {
		setResult(RESULT_CANCELED);
        finish();
	}

}
