/*
 * Runs a chip table for a poker-style game on one device, tracking stacks, blinds, bets, pots and
 * side-pot limits for several players. plArray holds the PlayerClass objects and is rotated so
 * that index 0 is the acting player, whose chips are shown in the main area and moved by dragging
 * chip images, while the other players fill numbered slots. A hand starts in betBlind; a bet, fold
 * or tapped check first stores a snapshot through dbManager for undo, then changeTurn saves the
 * display into the player, rotates, and either shows the next player or closes the round in
 * getAllTotBet. After the last betting round ShowDownActivity is started, and its result goes
 * through changeDealer, which pays the winners, clears the hand, moves the dealer and posts new
 * blinds. Most methods read and write the same fields (totPot, betTurno, codeRilancio, the
 * counters and the displayed texts), so their call order matters; a separate countdown timer with
 * ringtone and vibration tracks blind levels.
 */
package com.altarel.stack.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class LobbyActivity extends ActionBarActivity {
	
	/**
	 * Gates creation of the clips in startPlaying, bet, fold and the tapped check; activateSound
	 * flips it, and a clip that is already playing is not stopped by the flip.
	 */
	boolean soundOn = true;
	/**
	 * Read only in the timer's onFinish to decide whether to vibrate for 500 ms; activateVibrate
	 * flips it.
	 */
	boolean vibrateOn = true;
		
	/**
	 * Created in onCreate before any game is loaded or saved; saveDB and getDB use it for the undo
	 * snapshot, and changeDealer deletes the stored game through it when one player is left.
	 */
	DBManager dbManager = null;
	
	/**
	 * Countdown for the blind level, created anew by each start; it is null until the first start,
	 * which is why onDestroy checks it.
	 */
	CountDownTimer counter = null;
	/**
	 * The clip now playing, or null; it is stopped and released before a new one is created, so
	 * one clip plays at a time.
	 */
	MediaPlayer mpSound = null;
	/**
	 * Level length in milliseconds from the last start; stopTimeBB writes this value back into the
	 * fields, not the time that was left.
	 */
	long time = 0;
	
	/**
	 * Request code passed to startActivityForResult in getAllTotBet and matched in
	 * onActivityResult.
	 */
	final int SHOWDOWN_ACTIVITY = 0;
	
	/**
	 * Null for a new game; set from the "IdGame" extra when a saved game is resumed, and passed to
	 * dbManager.delete when the game ends.
	 */
	Integer IdGame = null;
	/**
	 * Player names joined with commas in seat order, built in onCreate for a new game, e.g.
	 * "A,B,C" for three players.
	 */
	String nameGioc = null;
	
	/**
	 * Starting total of one player; checkTot expects stacks, bets and pot to add up to this times
	 * numGioc.
	 */
	int initTotStack = 0;
	/**
	 * Counter advanced by downloadFile; loading sets it to 0 so each dialog runs through the same
	 * steps.
	 */
	int fileNum = 0;
	/**
	 * Latest progress dialog; changeTurn, changeDealer, undo and save set its message after
	 * loading has created it.
	 */
	ProgressDialog progressBar;
	/**
	 * Written by the background thread in loading and read by the update it posts to the UI
	 * thread.
	 */
	private int progressBarStatus = 0;
	/**
	 * Built when the activity is constructed on the main thread, so the progress updates posted to
	 * it run on the UI thread.
	 */
	private Handler progressBarbHandler = new Handler();
	
	/**
	 * Full big blind; betBlind posts half of it as the small blind, and modifyBigBlind keeps that
	 * half a multiple of the smallest chip value.
	 */
	int bigBlind = 0;
	/**
	 * Chips taken from finished betting rounds and from players who folded in this hand;
	 * getAllTotBet and fold add to it, changeDealer clears it.
	 */
	int totPot = 0;
	/**
	 * Pot as it stood when the current betting round began; getAllTotBet starts each all-in cap
	 * from this value.
	 */
	int totPotTurnoPrec = 0;
	
	/**
	 * Round names indexed by indiceTurno; reaching the last index makes getAllTotBet start the
	 * showdown.
	 */
	String[] tipoTurnoArray = {"PreFlop","Flop","Turn","River","ShowDown"};
	
	/**
	 * Dealer's position in plArray as ordered when the value is computed; ruotateUntilDealer
	 * rotates by this many places to bring the dealer to index 0.
	 */
	int indiceDealer = 0;
	/**
	 * Index into tipoTurnoArray, 0 at each new hand and advanced by getAllTotBet.
	 */
	int indiceTurno = 0;
	/**
	 * Amount a player must have in this round to stay in; a bet equal to it shows Check instead of
	 * Fold.
	 */
	int betTurno = 0;
	
	/**
	 * Code of this hand's dealer, read from plArray index 0 in betBlind and used to place the
	 * dealer marker.
	 */
	String codeDealer = "";
	/**
	 * Code of the last raiser, or "bigBlind" until someone raises preflop, or empty at a round
	 * start until someone checks or bets; changeTurn closes the round when play comes back to it.
	 */
	String codeRilancio = "";
	/**
	 * Code of the big blind player; under the "bigBlind" marker the round closes after this player
	 * acts.
	 */
	String codeBigBlind = "";
	/**
	 * Players folded in this hand; changeDealer resets it.
	 */
	int numGiocFold = 0;
	/**
	 * Players eliminated with an empty stack; it grows across hands and the game ends when numGioc
	 * minus it is 1.
	 */
	int numGiocOut = 0;
	/**
	 * Players all in during this hand; changeDealer resets it.
	 */
	int numGiocAllIn = 0;
	
	/**
	 * Chips of each denomination collected in the pot, counted per chip rather than by value; a
	 * single winner receives these exact chips in changeDealer.
	 */
	int fish10Bet;
	int fish20Bet;
	int fish50Bet;
	int fish100Bet;
	int fish200Bet;
	
	/**
	 * Number of seats, eliminated ones included; loops over plArray run from 0 to this value, so
	 * it must equal the list size.
	 */
	int numGioc = 0;
	/**
	 * PlayerClass objects in turn order, rotated so index 0 is the acting player; screen slots 1
	 * to numGioc-1 mirror indices 1 onward.
	 */
	ArrayList plArray = new ArrayList();
	/**
	 * Ascending pot limits created by all-in players, without duplicates, sent to ShowDownActivity
	 * and cleared for each hand.
	 */
	ArrayList totPotArray = new ArrayList();
	
	/**
	 * Value of one chip of each denomination; fish10Imp is the smallest unit in blind checks and
	 * chip splitting, and the divisions by these values need them to be non-zero.
	 */
	int fish10Imp = 0;
	int fish20Imp = 0;
	int fish50Imp = 0;
	int fish100Imp = 0;
	int fish200Imp = 0;
	
	/**
	 * Drag state for the 10 chip image, repeated by the four blocks below for the other chips:
	 * firstMove marks that the home position is stored, endMove stops moves arriving after
	 * release, dx/dy is the finger-to-image offset, Init is the home position and End the drop
	 * point.
	 */
	boolean firstMoveFish10 = false;
	boolean endMoveFish10 = false;
	float dxFish10 = 0;
	float dyFish10 = 0;
	float xInitFish10 = 0;
	float yInitFish10 = 0;
	float xEndFish10 = 0;
	float yEndFish10 = 0;
	
	boolean firstMoveFish20 = false;
	boolean endMoveFish20 = false;
	float dxFish20 = 0;
	float dyFish20 = 0;
	float xInitFish20 = 0;
	float yInitFish20 = 0;
	float xEndFish20 = 0;
	float yEndFish20 = 0;
	
	boolean firstMoveFish50 = false;
	boolean endMoveFish50 = false;
	float dxFish50 = 0;
	float dyFish50 = 0;
	float xInitFish50 = 0;
	float yInitFish50 = 0;
	float xEndFish50 = 0;
	float yEndFish50 = 0;
	
	boolean firstMoveFish100 = false;
	boolean endMoveFish100 = false;
	float dxFish100 = 0;
	float dyFish100 = 0;
	float xInitFish100 = 0;
	float yInitFish100 = 0;
	float xEndFish100 = 0;
	float yEndFish100 = 0;
	
	boolean firstMoveFish200 = false;
	boolean endMoveFish200 = false;
	float dxFish200 = 0;
	float dyFish200 = 0;
	float xInitFish200 = 0;
	float yInitFish200 = 0;
	float xEndFish200 = 0;
	float yEndFish200 = 0;

	/**
	 * cliccando sul pulsante indietro
	 * @param v
	 */
	public void indietro(View v) {
		// RESULT_CANCELED tells the caller no result comes back; onDestroy then stops the timer
		// and any clip.
		this.setResult(RESULT_CANCELED);
		this.finish();
	}
	
	/**
	 * lasciando la schermata si fermano il timer dei livelli e la suoneria
	 */
	@Override
	protected void onDestroy() {
		// counter is null if no level was ever started; stopPlaying also silences a ringtone left
		// looping by the timer's end.
		if (counter != null) {
			counter.cancel();
		}
		stopPlaying();
		super.onDestroy();
	}
	
	/**
	 * cliccando sul pulsante parte il timer dei livelli
	 * @param v
	 */
	public void startTimeBB(View v) {
		EditText minuteEdit = (EditText) findViewById(R.id.minuteEdit);
		String minute = minuteEdit.getText().toString();
		final EditText secondEdit = (EditText) findViewById(R.id.secondEdit);
		String second = secondEdit.getText().toString();
		
		try {
			// Parses both fields; "7" and "30" give 7*60000 + 30*1000 = 450000 ms. An empty or
			// non-numeric field throws, the fields are reset to 7 and 00, and no timer starts.
			time = (new Integer(minute)).intValue() * 60000 + (new Integer(second)).intValue() * 1000;
		} catch(Exception e) {
			EditText minuteEditAux = (EditText) findViewById(R.id.minuteEdit);
			minuteEditAux.setText("7");
			EditText secondEditAux = (EditText) findViewById(R.id.secondEdit);
			secondEditAux.setText("00");
			return;
		}
		
		// Swapping the buttons keeps a second start from being tapped while this counter runs.
		ImageView imgStartTime = (ImageView) findViewById(R.id.btnStartTime);
        imgStartTime.setVisibility(View.INVISIBLE);
		
		ImageView imgStopTime = (ImageView) findViewById(R.id.btnStopTime);
        imgStopTime.setVisibility(View.VISIBLE);
        
    	// Ticks once per second, counting down from the full length.
    	counter = new CountDownTimer(time, 1000) {
    		public void onTick(long millisUntilFinished) {
    			
        		EditText minuteEdit = (EditText) findViewById(R.id.minuteEdit);
        		// Splits the remaining time: 125000 ms gives 2 minutes and (125000-120000)/1000 =
        		// 5 seconds; a zero second count is written as "00", other values without padding.
        		long minute = millisUntilFinished/60000;
        		minuteEdit.setText(String.valueOf(minute));
    			EditText secondEdit = (EditText) findViewById(R.id.secondEdit);
    			long second = (millisUntilFinished-minute*60000)/1000;
    			if(second == 0) {
    				secondEdit.setText("00");
    			} else {
    				secondEdit.setText(String.valueOf(second));
    			}
    		}

    		// The ringtone loops until something stops mpSound; the buttons are not swapped back
    		// here, so the stop button stays visible to silence it and restore the fields.
    		public void onFinish() {
    			startPlaying();
    			
    			if (vibrateOn) {
    				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    			    v.vibrate(500);
    			}
    			
    			EditText minuteEditAux = (EditText) findViewById(R.id.minuteEdit);
    			minuteEditAux.setText("0");
    			EditText secondEditAux = (EditText) findViewById(R.id.secondEdit);
    			secondEditAux.setText("00");
    			        			
    		}
    	}.start();
	}
	
	public void startPlaying() {
		// The player is created new on every call, once stopPlaying has released the previous one.
		stopPlaying();
		if (soundOn) {
    		mpSound = MediaPlayer.create(this, R.raw.ringtone3);
    		mpSound.setVolume(100,100);
    		// Looping keeps the sound going until mpSound is stopped by stopPlaying or replaced by
    		// an action sound.
    		mpSound.setLooping(true);
    		mpSound.start();
    	}
	}
	
	/**
	 * Releasing and setting mpSound to null makes a second call do nothing.
	 */
	public void stopPlaying() {
		if (mpSound != null) {
			mpSound.stop();
			mpSound.release();
			mpSound = null;
		}
	}
	
	/**
	 * cliccando sul pulsante stoppa il timer dei livelli
	 * @param v
	 */
	public void stopTimeBB(View v){
		// Stops the countdown and the ringtone together.
		counter.cancel();
		stopPlaying();
		
		EditText minuteEdit = (EditText) findViewById(R.id.minuteEdit);
		// Restores the full length last started, not what was left: time 450000 shows 7 and 30.
		long minute = time/60000;
		minuteEdit.setText(String.valueOf(minute));	
		EditText secondEdit = (EditText) findViewById(R.id.secondEdit);
		long second = (time-minute*60000)/1000;
		if(second == 0) {
			secondEdit.setText("00");
		} else {
			secondEdit.setText(String.valueOf(second));
		}
		
		// Swaps the buttons back so the level can be started again.
		ImageView imgStartTime = (ImageView) findViewById(R.id.btnStartTime);
        imgStartTime.setVisibility(View.VISIBLE);
		
		ImageView imgStopTime = (ImageView) findViewById(R.id.btnStopTime);
        imgStopTime.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * cliccando sul pulsante modifica la grandezza dei big blind
	 * @param v
	 */
	public void modifyBigBlind(View v){
		// The big blind must be even in units of the smallest chip. Example: with a smallest chip
		// of 10, 50 is rejected (25 % 10 = 5) while 60 is accepted (30 % 10 = 0). A rejected or
		// unreadable value falls back to two smallest chips.
		EditText tvBB = (EditText) findViewById(R.id.bigBlindText);
		
		try {
			int tempBB = (new Integer(tvBB.getText().toString())).intValue();
			if (tempBB / 2 % fish10Imp > 0) {
				TextView tvAvviso = (TextView) findViewById(R.id.avviso);
				tvAvviso.setText(R.string.metaBigBlindError);
				bigBlind = fish10Imp * 2;
				tvBB.setText((new Integer(bigBlind)).toString());
			} else {
				TextView tvAvviso = (TextView) findViewById(R.id.avviso);
				tvAvviso.setText(R.string.BigBlindModificato);
				bigBlind = tempBB;
			}
		} catch(Exception e) {
			// Reached when the text is not a number; the big blind falls back to two smallest
			// chips as in the odd case, but with a different message.
			TextView tvAvviso = (TextView) findViewById(R.id.avviso);
			tvAvviso.setText(R.string.BigBlindMalFormat);
			bigBlind = fish10Imp * 2;
			tvBB.setText((new Integer(bigBlind)).toString());
		}
	}
	
	/**
	 * richiamata da startActivityForResult quando é finita una funzione dentro alla ShowDownActivity
	 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 
        // Only the showdown request is handled.
        switch(requestCode) { 
          case SHOWDOWN_ACTIVITY:
        	  // RESULT_OK means the showdown decided winners; any other result goes to the else
        	  // branch.
        	  if (resultCode == Activity.RESULT_OK) {
        		  // Winners come as extras "pcWinner0" to "pcWinner" + (numWinner-1), each a
        		  // PlayerClass whose totWin holds the amount won; singleWinner defaults to true
        		  // when missing.
        		  boolean singleWinner = data.getBooleanExtra("singleWinner",true);
        		  int numWinner = data.getIntExtra("numWinner",0);
        		  ArrayList alPcWinner = new ArrayList();
        		  for(int count = 0; count < numWinner; count++) {
        			  alPcWinner.add((PlayerClass)data.getSerializableExtra("pcWinner"+count));
        		  }
        		  // Pays the winners, clears the hand, moves the dealer and posts the next blinds.
        		  changeDealer(alPcWinner,singleWinner);
        		  // With the pot now empty, this is the number of chips the totals no longer
        		  // account for; e.g. 3 players of 1000 with 2990 counted gives 10.
        		  int restoFromSplit = checkTot(false);
        		  if(restoFromSplit > 0) {
        			  // The leftover is split into chips through a throwaway player and becomes
        			  // the opening pot of the new hand, counted per denomination in fish*Bet.
        			  PlayerClass pcTemp = new PlayerClass();
      				  pcTemp.setTotStack(new Integer(restoFromSplit));
      				  changeStack(pcTemp);
      				  totPot = pcTemp.getTotStack();
      				  // totPotTurnoPrec follows so the first round's all-in caps include the
      				  // carried pot.
      				  totPotTurnoPrec = totPot;
      				  fish10Bet = pcTemp.getFish10Num();
      				  fish20Bet = pcTemp.getFish20Num();
      				  fish50Bet = pcTemp.getFish50Num();
      				  fish100Bet = pcTemp.getFish100Num();
      				  fish200Bet = pcTemp.getFish200Num();
      				  TextView viewTotPot = (TextView) findViewById(R.id.totPot);
      				  viewTotPot.setText((new Integer(totPot)).toString());
        		  }
        		  // The new hand is saved and the undo button hidden, so the closed hand cannot be
        		  // restored.
        		  saveDB();
        		  ImageView tvImgUndo = (ImageView) findViewById(R.id.btnUndo);
        		  tvImgUndo.setVisibility(View.INVISIBLE);
        		  
        		  
        	  } else {
        		  
        		  // Cancelled showdown: the last snapshot saved by a bet, fold or tapped check is
        		  // reloaded and that turn is redrawn.
        		  getDB();
            	  
          		  TextView tipoTurnoView = (TextView) findViewById(R.id.tipoTurno);
          		  tipoTurnoView.setText(tipoTurnoArray[indiceTurno]);
          		  TextView viewTotPot = (TextView) findViewById(R.id.totPot);
	  			  viewTotPot.setText((new Integer(totPot)).toString());
	  			  setTurnEffettivo();
              
        	  }
          break;
        }
    }
    
	/**
	 * cambia il dealer a fine mano
	 * @param alPcWinner
	 * @param singleWinner
	 */
	private void changeDealer(ArrayList alPcWinner, boolean singleWinner){
		// One pass over all seats: finds where the old dealer now sits, credits the winners,
		// clears per-hand values and eliminates players left with nothing.
		for (int count = 0; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			// plArray was rotated during the hand, so the dealer's index is found again by code.
			if(pcTemp.getCodePl().equals(codeDealer)) {
				indiceDealer = count;
			}
			for (int count2 = 0; count2 < alPcWinner.size(); count2++) {
				PlayerClass pcTemp2 = (PlayerClass)alPcWinner.get(count2);
				if (pcTemp2.getCodePl().equals(pcTemp.getCodePl())) {
					// A winner's stack total grows by totWin before the chips are handled.
					pcTemp.setTotStack(new Integer(pcTemp.getTotStack().intValue() + pcTemp2.getTotWin().intValue()));
					// With several winners the chips are rebuilt from the new total by
					// changeStack; a single winner with a nonzero win instead receives the pot's
					// own chips, e.g. fish10Bet 3 adds three 10 chips.
					if(!singleWinner) {
						changeStack(pcTemp);
					} else {
						if(pcTemp2.getTotWin().intValue() != 0) {
							TextView tvAvviso = (TextView) findViewById(R.id.avviso);
							tvAvviso.setText(getString(R.string.ilGiocatore) + " " + pcTemp2.getNamePl() + " " + getString(R.string.haVinto) + " " + pcTemp2.getTotWin().toString());
							pcTemp.setFish10Num(new Integer(pcTemp.getFish10Num().intValue() + this.fish10Bet));
							pcTemp.setFish20Num(new Integer(pcTemp.getFish20Num().intValue() + this.fish20Bet));
							pcTemp.setFish50Num(new Integer(pcTemp.getFish50Num().intValue() + this.fish50Bet));
							pcTemp.setFish100Num(new Integer(pcTemp.getFish100Num().intValue() + this.fish100Bet));
							pcTemp.setFish200Num(new Integer(pcTemp.getFish200Num().intValue() + this.fish200Bet));
						}
					}
				}
			}
			
			// setInGioco(true) brings players who folded back for the next hand.
			pcTemp.setTotAllInPers(new Integer(0));
			pcTemp.setTotBet(new Integer(0));
			pcTemp.setFish10Bet(new Integer(0));
			pcTemp.setFish20Bet(new Integer(0));
			pcTemp.setFish50Bet(new Integer(0));
			pcTemp.setFish100Bet(new Integer(0));
			pcTemp.setFish200Bet(new Integer(0));
			pcTemp.setTotFold(new Integer(0));
			pcTemp.setTotWin(new Integer(0));
			pcTemp.setInGioco(true);
			// The isEliminato guard counts a player in numGiocOut once, not at each later hand.
			if(!pcTemp.isEliminato()) {
				if(pcTemp.getTotStack().intValue() == 0) {
					pcTemp.setEliminato(true);
					numGiocOut++;
				}
			}
		}

		// Moves the dealer one seat on with wraparound, e.g. with 4 seats index 3 becomes 0.
		indiceDealer++;
		if (indiceDealer == numGioc) {
			indiceDealer = 0;
		}
		
		// Takes the first seat from the new index onward that is in play and not eliminated, and
		// wraps to the start if none is found.
		boolean trovatoNewDealer = false;
		for(int count = indiceDealer; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			if(pcTemp.isInGioco() && !pcTemp.isEliminato()) {
				indiceDealer = count;
				trovatoNewDealer = true;
				break;
			}
		}

		if(!trovatoNewDealer) {
			for(int count = 0; count < indiceDealer; count++) {
				PlayerClass pcTemp = (PlayerClass)plArray.get(count);
				if(pcTemp.isInGioco() && !pcTemp.isEliminato()) {
					indiceDealer = count;
					break;
				}
			}
		}

		// Clears pot, round and marker state for the new hand.
		TextView viewTotPot = (TextView) findViewById(R.id.totPot);
		viewTotPot.setText("0");
		fish10Bet = 0;
		fish20Bet = 0;
		fish50Bet = 0;
		fish100Bet = 0;
		fish200Bet = 0;
		totPot = 0;
		totPotTurnoPrec = 0;
		indiceTurno = 0;
		betTurno = 0;
		codeDealer = "";
		codeRilancio = "";
		codeBigBlind = "";
		numGiocFold = 0;
		numGiocAllIn = 0;
		totPotArray = new ArrayList();
		// Puts the new dealer at index 0, where betBlind and the messages below read it.
		ruotateUntilDealer();
		
		if(progressBar != null) {
			progressBar.setMessage(getString(R.string.cambioDealer) + " " + ((PlayerClass)plArray.get(0)).getNamePl() + "...");
		}
		
		// With one player left the game ends: index 0 is then that player and the stored game is
		// deleted; otherwise blinds are posted, heads-up when two remain.
		if(numGioc - numGiocOut == 1) {
			TextView tvAvviso = (TextView) findViewById(R.id.avviso);
        	tvAvviso.setText(getString(R.string.congratulazioni) + " " + ((PlayerClass)plArray.get(0)).getNamePl() + " " + getString(R.string.fineCongratulazioni));
        	dbManager.delete(getIdGame());
		} else {
			betBlind(numGioc - numGiocOut == 2);
		}
	}
	
	private void stopAnimation(View v) {

		// Ends both the view animation and, from Ice Cream Sandwich on, the property animator the
		// drag starts, so the position read afterwards is where the chip stopped.
		v.clearAnimation();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

		  v.animate().cancel();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lobby);
		
		// The manager exists before loadGame reads from it.
		dbManager = new DBManager(this);
		
		TextView totStackView = (TextView) findViewById(R.id.totStackPrinc);
		// Touching the stack total re-splits the acting player's displayed total into chips
		// through changeStack(null); returning true consumes the touch.
		totStackView.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		        
				switch (event.getActionMasked()) {
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_POINTER_DOWN:
	            	changeStack(null);
	            	break;
	            case MotionEvent.ACTION_UP:
	                break;
				}
		        
				return true;
		    }
		});
		
		// Dragging this image up moves one 10 chip from stack to bet and dragging it down moves
		// one back, as decided in updateBetFish10 from the drop point; the image returns home
		// after each drag.
		ImageView ivFish10 = (ImageView) findViewById(R.id.fish10);
		ivFish10.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		    	TextView tvFish10Imp = (TextView) findViewById(R.id.fish10Imp);
		    	
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					// A new touch re-enables moves and hides the value label while dragging.
					endMoveFish10 = false;
					tvFish10Imp.setVisibility(View.INVISIBLE);
					
	                // The first touch stores the home position; later touches put the image back
	                // there first, so a drop elsewhere does not shift the home.
	                if (firstMoveFish10) {
	                	v.setX(xInitFish10);
		                v.setY(yInitFish10);
					} else {
						firstMoveFish10 = true;
						xInitFish10 = v.getX();
						yInitFish10 = v.getY();
					}
	                // Offset from finger to image: an image at x 100 touched at raw x 130 gives dx
	                // -30, so a move to raw 200 places it at 170 without a jump.
	                dxFish10 = xInitFish10 - event.getRawX();
	                dyFish10 = yInitFish10 - event.getRawY();
	                break;
	            case MotionEvent.ACTION_MOVE:
					// A zero-duration animation moves the image with the finger; moves after
					// release snap it home instead.
					if (!endMoveFish10) {
						v.animate()
		                .x(event.getRawX()+dxFish10)
		                .y(event.getRawY()+dyFish10)
		                .setDuration(0)
		                .start();
					} else {
						v.setX(xInitFish10);
		                v.setY(yInitFish10);
					}
	            	
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	// Release or cancel: the animation is stopped, the drop point recorded, the
	            	// image sent home, and updateBetFish10 decides the chip move.
	            	endMoveFish10 = true;
	            	stopAnimation(v);
	            	xEndFish10 = v.getX();
		        	yEndFish10 = v.getY();
		        	v.setX(xInitFish10);
	                v.setY(yInitFish10);
	                tvFish10Imp.setVisibility(View.VISIBLE);
	                updateBetFish10();
	                break;
	            // Any other action sends the image home.
	            default:
	            	v.setX(xInitFish10);
	                v.setY(yInitFish10);
	                break;
				}
		        
				return true;
		    }
		});
		
		// Same drag handling for the 20 chip, ending in updateBetFish20.
		ImageView ivFish20 = (ImageView) findViewById(R.id.fish20);
		ivFish20.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		    	TextView tvFish20Imp = (TextView) findViewById(R.id.fish20Imp);
		    	
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
	            	endMoveFish20 = false;
					tvFish20Imp.setVisibility(View.INVISIBLE);
					
	                if (firstMoveFish20) {
	                	v.setX(xInitFish20);
		                v.setY(yInitFish20);
					} else {
						firstMoveFish20 = true;
						xInitFish20 = v.getX();
						yInitFish20 = v.getY();
					}
	                dxFish20 = xInitFish20 - event.getRawX();
	                dyFish20 = yInitFish20 - event.getRawY();
	                break;
	            case MotionEvent.ACTION_MOVE:
					if (!endMoveFish20) {
						v.animate()
		                .x(event.getRawX()+dxFish20)
		                .y(event.getRawY()+dyFish20)
		                .setDuration(0)
		                .start();
					} else {
						v.setX(xInitFish20);
		                v.setY(yInitFish20);
					}
	            	
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	endMoveFish20 = true;
	            	stopAnimation(v);
	            	xEndFish20 = v.getX();
		        	yEndFish20 = v.getY();
		        	v.setX(xInitFish20);
	                v.setY(yInitFish20);
	                tvFish20Imp.setVisibility(View.VISIBLE);
	                updateBetFish20();
	                break;
	            default:
	            	v.setX(xInitFish20);
	                v.setY(yInitFish20);
	                break;
				}
		        
				return true;
		    }
		});
		
		// Same drag handling for the 50 chip, ending in updateBetFish50.
		ImageView ivFish50 = (ImageView) findViewById(R.id.fish50);
		ivFish50.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		    	TextView tvFish50Imp = (TextView) findViewById(R.id.fish50Imp);
		    	
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					endMoveFish50 = false;
					tvFish50Imp.setVisibility(View.INVISIBLE);
					
	                if (firstMoveFish50) {
	                	v.setX(xInitFish50);
		                v.setY(yInitFish50);
					} else {
						firstMoveFish50 = true;
						xInitFish50 = v.getX();
						yInitFish50 = v.getY();
					}
	                dxFish50 = xInitFish50 - event.getRawX();
	                dyFish50 = yInitFish50 - event.getRawY();
	                break;
	            case MotionEvent.ACTION_MOVE:
					if (!endMoveFish50) {
						v.animate()
		                .x(event.getRawX()+dxFish50)
		                .y(event.getRawY()+dyFish50)
		                .setDuration(0)
		                .start();
					} else {
						v.setX(xInitFish50);
		                v.setY(yInitFish50);
					}
	            	
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	endMoveFish50 = true;
	            	stopAnimation(v);
	            	xEndFish50 = v.getX();
		        	yEndFish50 = v.getY();
		        	v.setX(xInitFish50);
	                v.setY(yInitFish50);
	                tvFish50Imp.setVisibility(View.VISIBLE);
	                updateBetFish50();
	                break;
	            default:
	            	v.setX(xInitFish50);
	                v.setY(yInitFish50);
	                break;
				}
		        
				return true;
		    }
		});
		
		// Same drag handling for the 100 chip, ending in updateBetFish100.
		ImageView ivFish100 = (ImageView) findViewById(R.id.fish100);
		ivFish100.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		    	TextView tvFish100Imp = (TextView) findViewById(R.id.fish100Imp);
		    	
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
	            	endMoveFish100 = false;
					tvFish100Imp.setVisibility(View.INVISIBLE);
					
	                if (firstMoveFish100) {
	                	v.setX(xInitFish100);
		                v.setY(yInitFish100);
					} else {
						firstMoveFish100 = true;
						xInitFish100 = v.getX();
						yInitFish100 = v.getY();
					}
	                dxFish100 = xInitFish100 - event.getRawX();
	                dyFish100 = yInitFish100 - event.getRawY();
	                break;
	            case MotionEvent.ACTION_MOVE:
					if (!endMoveFish100) {
						v.animate()
		                .x(event.getRawX()+dxFish100)
		                .y(event.getRawY()+dyFish100)
		                .setDuration(0)
		                .start();
					} else {
						v.setX(xInitFish100);
		                v.setY(yInitFish100);
					}
	            	
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	endMoveFish100 = true;
	            	stopAnimation(v);
	            	xEndFish100 = v.getX();
		        	yEndFish100 = v.getY();
		        	v.setX(xInitFish100);
	                v.setY(yInitFish100);
	                tvFish100Imp.setVisibility(View.VISIBLE);
	                updateBetFish100();
	                break;
	            default:
	            	v.setX(xInitFish100);
	                v.setY(yInitFish100);
	                break;
				}
		        
				return true;
		    }
		});
		
		// Same drag handling for the 200 chip, ending in updateBetFish200.
		ImageView ivFish200 = (ImageView) findViewById(R.id.fish200);
		ivFish200.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View v, MotionEvent event) {

		    	TextView tvFish200Imp = (TextView) findViewById(R.id.fish200Imp);
		    	
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_POINTER_DOWN:
					endMoveFish200 = false;
					tvFish200Imp.setVisibility(View.INVISIBLE);
					
	                if (firstMoveFish200) {
	                	v.setX(xInitFish200);
		                v.setY(yInitFish200);
					} else {
						firstMoveFish200 = true;
						xInitFish200 = v.getX();
						yInitFish200 = v.getY();
					}
	                dxFish200 = xInitFish200 - event.getRawX();
	                dyFish200 = yInitFish200 - event.getRawY();
	                break;
	            case MotionEvent.ACTION_MOVE:
					if (!endMoveFish200) {
						v.animate()
		                .x(event.getRawX()+dxFish200)
		                .y(event.getRawY()+dyFish200)
		                .setDuration(0)
		                .start();
					} else {
						v.setX(xInitFish200);
		                v.setY(yInitFish200);
					}
	            	
	                break;
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
	            case MotionEvent.ACTION_CANCEL:
	            	endMoveFish200 = true;
	            	stopAnimation(v);
	            	xEndFish200 = v.getX();
		        	yEndFish200 = v.getY();
		        	v.setX(xInitFish200);
	                v.setY(yInitFish200);
	                tvFish200Imp.setVisibility(View.VISIBLE);
	                updateBetFish200();
	                break;
	            default:
	            	v.setX(xInitFish200);
	                v.setY(yInitFish200);
	                break;
				}
		        
				return true;
		    }
		});
		
		// recupero gli extra della chiamata
		Intent i = getIntent();
		
		// leggo se sto riprendendo una partita
		IdGame = i.getIntExtra("IdGame", -1);
	    // getIntExtra gives -1 when no id was passed, which marks a new game; otherwise the saved
	    // game is reloaded into an empty list.
	    if(IdGame != -1) {
	    	plArray = new ArrayList();
			loadGame();
	    } else {
			IdGame = null;
	    
			// Every player starts with the same chip counts and total, taken from the extras.
			Integer totStack = i.getIntExtra("totStack",0);
			initTotStack = totStack;
			numGioc = i.getIntExtra("numGioc",0);
			Integer fish10Num = i.getIntExtra("fish10Num",0);
			
			Integer fish20Num = i.getIntExtra("fish20Num",0);
			Integer fish50Num = i.getIntExtra("fish50Num",0);
			Integer fish100Num = i.getIntExtra("fish100Num",0);
			Integer fish200Num = i.getIntExtra("fish200Num",0);
			
			String namePl = i.getStringExtra("pl0");
			// Player codes are "pl0" to "pl" + (numGioc-1) in seat order; dealer, raiser and big
			// blind are tracked by these codes.
			plArray.add(new PlayerClass("pl0" ,namePl,fish10Num,fish20Num,fish50Num,fish100Num,fish200Num,totStack));
			nameGioc = namePl + ",";
			
			for (int count = 1; count < numGioc; count++) {
				namePl = i.getStringExtra("pl" + count);
				nameGioc += namePl;
				if(count != numGioc - 1) {
					nameGioc += ",";
				}
				plArray.add(new PlayerClass("pl" + count ,namePl,fish10Num,fish20Num,fish50Num,fish100Num,fish200Num,totStack));
			}
			
			fish10Imp = i.getIntExtra("fish10Imp",0);
			fish20Imp = i.getIntExtra("fish20Imp",0);
			fish50Imp = i.getIntExtra("fish50Imp",0);
			fish100Imp = i.getIntExtra("fish100Imp",0);
			fish200Imp = i.getIntExtra("fish200Imp",0);
			
			// The opening big blind is two smallest chips, e.g. 20 with a smallest chip of 10.
			bigBlind = fish10Imp * 2;
			
			// Layout runs after numGioc, bigBlind and the chip values are set, since it reads
			// them.
			setVisibility();
			
			// Two players play heads-up, with the dealer posting the small blind.
			betBlind(numGioc == 2);
	    }
	}
	
	private void setVisibility() {
		// calcolo importi iniziali
				
		int middleCount = numGioc / 2;
		// Slots 1 to numGioc-1 are laid out across the top, half left and half right of centre,
		// with slots further from centre placed lower.
		boolean isEven = false;
		if(numGioc % 2 == 0) {
			isEven = true;
		}
		
		final Point size = new Point();
		
		final Display display = this.getWindowManager().getDefaultDisplay();
		display.getSize(size);
		
		// Example on a 1080 px wide screen with 5 seats: middleCount 2, delta 540/4 = 135, xRif
		// 540-67 = 473.
		int delta = (size.x / 2) / (middleCount + 2);
		int xRif = (size.x / 2) - (delta / 2);
		int yRif = 2;
		
		for (int count = 1; count < numGioc; count++) {
			
			String tempId = "totBetPl" + count;
			// Views are looked up by name, so the layout needs totBetPl, namePl, totStackPl and
			// dealerPl views numbered for each slot.
			int tempNumId = getResources().getIdentifier(tempId, "id", getPackageName());
			TextView tempView = (TextView) findViewById(tempNumId);
			tempView.setText("");
			tempView.setVisibility(View.VISIBLE);
			
			int paddingLeft;
			int paddingTop;
			
			// With 5 seats, slot 1 is one step from middle: left -135 minus an extra 135 for an
			// odd count = -270, top 40+40 = 80; slot 2 gets -135 and 40; slot 3 +135 and 40; slot
			// 4 +270 and 80.
			if (count <= middleCount) {
				int gapMiddle = 0;
				if(!isEven) {
					gapMiddle = delta;
				}
				int distanzaMiddle = middleCount - count;
				paddingLeft = (-delta * distanzaMiddle) - gapMiddle;
				gapMiddle = 0;
				if(!isEven) {
					gapMiddle = 40;
				}
				paddingTop = (40 * distanzaMiddle) + gapMiddle;
			} else {
				int distanzaMiddle = count - middleCount;
				paddingLeft = delta * distanzaMiddle;
				paddingTop = 40 * distanzaMiddle;
			}
			
			// Position is set through padding measured from the reference point.
			tempView.setPadding(xRif + paddingLeft , yRif + paddingTop, 0, 0);
			
			tempId = "namePl" + count;
			tempNumId = getResources().getIdentifier(tempId, "id", getPackageName());
			tempView = (TextView) findViewById(tempNumId);
			tempView.setText("");
			tempView.setVisibility(View.VISIBLE);
			tempId = "totStackPl" + count;
			tempNumId = getResources().getIdentifier(tempId, "id", getPackageName());
			tempView = (TextView) findViewById(tempNumId);
			tempView.setText("");
			tempView.setVisibility(View.VISIBLE);
		}
		
        // Shows the big blind and the value of each chip.
        EditText tvBB = (EditText) findViewById(R.id.bigBlindText);
		tvBB.setText((new Integer(bigBlind)).toString());
		
		TextView fish10ImpView = (TextView) findViewById(R.id.fish10Imp);
		fish10ImpView.setText((new Integer(fish10Imp)).toString());
		
		TextView fish20ImpView = (TextView) findViewById(R.id.fish20Imp);
		fish20ImpView.setText((new Integer(fish20Imp)).toString());
		
		TextView fish50ImpView = (TextView) findViewById(R.id.fish50Imp);
		fish50ImpView.setText((new Integer(fish50Imp)).toString());
		
		TextView fish100ImpView = (TextView) findViewById(R.id.fish100Imp);
		fish100ImpView.setText((new Integer(fish100Imp)).toString());
		
		TextView fish200ImpView = (TextView) findViewById(R.id.fish200Imp);
		fish200ImpView.setText((new Integer(fish200Imp)).toString());
	}
	
	private void calcoloBetBlind(int blind, PlayerClass pcTemp) {
		// blind >= stack
		if (blind >= pcTemp.getTotStack().intValue()) {
			// A blind at or above the stack puts the whole stack in and counts the player as all
			// in.
			pcTemp.setTotBet(pcTemp.getTotStack());
			pcTemp.setFish10Bet(pcTemp.getFish10Num());
			pcTemp.setFish20Bet(pcTemp.getFish20Num());
			pcTemp.setFish50Bet(pcTemp.getFish50Num());
			pcTemp.setFish100Bet(pcTemp.getFish100Num());
			pcTemp.setFish200Bet(pcTemp.getFish200Num());
			
			pcTemp.setTotStack(new Integer(0));
			pcTemp.setFish10Num(new Integer(0));
			pcTemp.setFish20Num(new Integer(0));
			pcTemp.setFish50Num(new Integer(0));
			pcTemp.setFish100Num(new Integer(0));
			pcTemp.setFish200Num(new Integer(0));
			numGiocAllIn++;
		} else {
			// Otherwise the blind is paid from the largest chip down; a remainder means the stack
			// is re-split with changeStack and the payment retried. The stack total is reduced
			// only on success, so changeStack rebuilds the counts from the untouched total and
			// chips taken in the failed pass come back.
			int oldBlind = blind;
			pcTemp.setTotBet(new Integer(blind));
			boolean settato = false;
			while (!settato) {
				// A denomination is used when at least one chip fits; the player gives blind/value
				// chips if holding more, else all held. Example: blind 250 with three 200 chips
				// gives one and leaves 50.
				if (blind/fish200Imp > 0) {
					if (pcTemp.getFish200Num().intValue() > 0) {
						if (pcTemp.getFish200Num().intValue() > blind / fish200Imp) {
							pcTemp.setFish200Bet(blind / fish200Imp);
							int tempFish200Num = pcTemp.getFish200Num();
							tempFish200Num = tempFish200Num - (blind / fish200Imp);
							pcTemp.setFish200Num(new Integer(tempFish200Num));
							blind = blind - (blind / fish200Imp) * fish200Imp;
						} else {
							int tempFish200Num = pcTemp.getFish200Num();
							pcTemp.setFish200Bet(pcTemp.getFish200Num());
							pcTemp.setFish200Num(new Integer(0));
							blind = blind - tempFish200Num * fish200Imp;
						}
					}
				} 
				
				if (blind/fish100Imp > 0) {
					if (pcTemp.getFish100Num().intValue() > 0) {
						if (pcTemp.getFish100Num().intValue() > blind / fish100Imp) {
							pcTemp.setFish100Bet(blind / fish100Imp);
							int tempFish100Num = pcTemp.getFish100Num();
							tempFish100Num = tempFish100Num - (blind / fish100Imp);
							pcTemp.setFish100Num(new Integer(tempFish100Num));
							blind = blind - (blind / fish100Imp) * fish100Imp;
						} else {
							int tempFish100Num = pcTemp.getFish100Num();
							pcTemp.setFish100Bet(pcTemp.getFish100Num());
							pcTemp.setFish100Num(new Integer(0));
							blind = blind - tempFish100Num * fish100Imp;
						}
					}
				} 
				
				if (blind/fish50Imp > 0) {
					if (pcTemp.getFish50Num().intValue() > 0) {
						if (pcTemp.getFish50Num().intValue() > blind / fish50Imp) {
							pcTemp.setFish50Bet(blind / fish50Imp);
							int tempFish50Num = pcTemp.getFish50Num();
							tempFish50Num = tempFish50Num - (blind / fish50Imp);
							pcTemp.setFish50Num(new Integer(tempFish50Num));
							blind = blind - (blind / fish50Imp) * fish50Imp;
						} else {
							int tempFish50Num = pcTemp.getFish50Num();
							pcTemp.setFish50Bet(pcTemp.getFish50Num());
							pcTemp.setFish50Num(new Integer(0));
							blind = blind - tempFish50Num * fish50Imp;
						}
					}
				} 
				
				if (blind/fish20Imp > 0) {
					if (pcTemp.getFish20Num().intValue() > 0) {
						if (pcTemp.getFish20Num().intValue() > blind / fish20Imp) {
							pcTemp.setFish20Bet(blind / fish20Imp);
							int tempFish20Num = pcTemp.getFish20Num();
							tempFish20Num = tempFish20Num - (blind / fish20Imp);
							pcTemp.setFish20Num(new Integer(tempFish20Num));
							blind = blind - (blind / fish20Imp) * fish20Imp;
						} else {
							int tempFish20Num = pcTemp.getFish20Num();
							pcTemp.setFish20Bet(pcTemp.getFish20Num());
							pcTemp.setFish20Num(new Integer(0));
							blind = blind - tempFish20Num * fish20Imp;
						}
					}
				} 
				
				if (blind/fish10Imp > 0) {
					if (pcTemp.getFish10Num().intValue() > 0) {
						if (pcTemp.getFish10Num().intValue() > blind / fish10Imp) {
							pcTemp.setFish10Bet(blind / fish10Imp);
							int tempFish10Num = pcTemp.getFish10Num();
							tempFish10Num = tempFish10Num - (blind / fish10Imp);
							pcTemp.setFish10Num(new Integer(tempFish10Num));
							blind = blind - (blind / fish10Imp) * fish10Imp;
						} else {
							int tempFish10Num = pcTemp.getFish10Num();
							pcTemp.setFish10Bet(pcTemp.getFish10Num());
							pcTemp.setFish10Num(new Integer(0));
							blind = blind - tempFish10Num * fish10Imp;
						}
					}
				} 
				
				// A zero remainder means the blind was paid in exact chips.
				if (blind == 0) {
					settato = true;
					int tempTotStack = pcTemp.getTotStack();
					tempTotStack = tempTotStack - oldBlind;
					pcTemp.setTotStack(new Integer(tempTotStack));
				} else {
					// Example: blind 50 with only 100 and 200 chips leaves 50 unpaid, so the stack
					// is broken into smaller chips and the bet counts from the failed pass are
					// cleared before the loop runs again.
					blind = oldBlind;
					changeStack(pcTemp);
					pcTemp.setFish200Bet(new Integer(0));
					pcTemp.setFish100Bet(new Integer(0));
					pcTemp.setFish50Bet(new Integer(0));
					pcTemp.setFish20Bet(new Integer(0));
					pcTemp.setFish10Bet(new Integer(0));
				}
			}
		}
	}
	
	/**
	 * Overload for a game that is not heads-up.
	 */
	private void betBlind() {
		betBlind(false);
	}
	
	/**
	 * Expects the dealer at index 0. With four seats and dealer pl0, pl1 posts half the big blind,
	 * pl2 the full one, and pl3 is left at index 0 to act; heads-up the dealer posts the small
	 * blind.
	 */
	private void betBlind(boolean isHeadsUp) {
		indiceTurno = 0;
		TextView tipoTurnoView = (TextView) findViewById(R.id.tipoTurno);
		tipoTurnoView.setText(tipoTurnoArray[indiceTurno]);
		
		PlayerClass pcDealer = (PlayerClass)plArray.get(0);
		codeDealer = pcDealer.getCodePl();
		PlayerClass pcSmall;
		if(isHeadsUp) {
			pcSmall = pcDealer;
		} else {
			ruotatePlArray();
			pcSmall = (PlayerClass)plArray.get(0);
		}
		// Integer half, e.g. 60 gives 30; modifyBigBlind keeps it a multiple of the smallest chip.
		int smallBlind = this.bigBlind / 2;
		
		calcoloBetBlind(smallBlind, pcSmall);
		
		ruotatePlArray();
		PlayerClass pcBig = (PlayerClass)plArray.get(0);
		betTurno = this.bigBlind;
		// The "bigBlind" marker lets the big blind act last preflop when nobody raises.
		codeRilancio = "bigBlind";
		codeBigBlind = pcBig.getCodePl();
		calcoloBetBlind(this.bigBlind, pcBig);
		
		ruotatePlArray();
		
		// Draws the first player to act.
		setTurnEffettivo();
	}
	
	private void setViewPrinc(PlayerClass pcPrinc) {
		
		TextView namePrincView = (TextView) findViewById(R.id.namePrinc);
		namePrincView.setText(pcPrinc.getNamePl());
		TextView totBetView = (TextView) findViewById(R.id.totBetPrinc);
		totBetView.setText(pcPrinc.getTotBet().toString());
		TextView fish10BetView = (TextView) findViewById(R.id.fish10BetPrinc);
		fish10BetView.setText(pcPrinc.getFish10Bet().toString());
		TextView fish20BetView = (TextView) findViewById(R.id.fish20BetPrinc);
		fish20BetView.setText(pcPrinc.getFish20Bet().toString());
		TextView fish50BetView = (TextView) findViewById(R.id.fish50BetPrinc);
		fish50BetView.setText(pcPrinc.getFish50Bet().toString());
		TextView fish100BetView = (TextView) findViewById(R.id.fish100BetPrinc);
		fish100BetView.setText(pcPrinc.getFish100Bet().toString());
		TextView fish200BetView = (TextView) findViewById(R.id.fish200BetPrinc);
		fish200BetView.setText(pcPrinc.getFish200Bet().toString());
		TextView totStackView = (TextView) findViewById(R.id.totStackPrinc);
		totStackView.setText(pcPrinc.getTotStack().toString());
		TextView fish10NumView = (TextView) findViewById(R.id.fish10NumPrinc);
		fish10NumView.setText(pcPrinc.getFish10Num().toString());
		TextView fish20NumView = (TextView) findViewById(R.id.fish20NumPrinc);
		fish20NumView.setText(pcPrinc.getFish20Num().toString());
		TextView fish50NumView = (TextView) findViewById(R.id.fish50NumPrinc);
		fish50NumView.setText(pcPrinc.getFish50Num().toString());
		TextView fish100NumView = (TextView) findViewById(R.id.fish100NumPrinc);
		fish100NumView.setText(pcPrinc.getFish100Num().toString());
		TextView fish200NumView = (TextView) findViewById(R.id.fish200NumPrinc);
		fish200NumView.setText(pcPrinc.getFish200Num().toString());
	}
	
	private void changeTurn() {
		changeTurn("");
	}
	
	/**
	 * Saves the acting player's display, moves to the next active player and either closes the
	 * round or shows that player; checkTot then checks the totals.
	 */
	private void changeTurn(String from) {
		
		// From getAllTotBet the list was rotated to the dealer while the screen still shows the
		// previous player, so saving here would write that player's chips into the dealer.
		if(!"getAllTotBet".equals(from)) {
			saveDatiPrinc();
		}
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		ruotatePlArray();
		PlayerClass pcNext = (PlayerClass)plArray.get(0);
		
		// A real raiser closes the round when play returns to them, e.g. after pl2 raises and pl3
		// and pl0 call; under the "bigBlind" marker the round closes right after the big blind
		// acts.
		if (codeRilancio.equals(pcNext.getCodePl()) && !"bigBlind".equals(codeRilancio)) {
			if(progressBar != null) {
				progressBar.setMessage(getString(R.string.cambioTurno) + " " + tipoTurnoArray[indiceTurno + 1] + "...");
			}
			getAllTotBet();
		} else {
			if (codeBigBlind.equals(pcPrinc.getCodePl()) && "bigBlind".equals(codeRilancio)) {
				if(progressBar != null) {
					progressBar.setMessage(getString(R.string.cambioTurno) + " " + tipoTurnoArray[indiceTurno + 1] + "...");
				}
				this.getAllTotBet();
			} else {
				// The message names the next player, and after a round change also the new round.
				if(progressBar != null && !"getAllTotBet".equals(from)) {
					progressBar.setMessage(getString(R.string.giocatore) + " " + pcNext.getNamePl() + "...");
				} else {
					if(progressBar != null) {
						progressBar.setMessage(getString(R.string.cambioTurno) + " " + tipoTurnoArray[indiceTurno] + "..." + getString(R.string.giocatore) + " " + pcNext.getNamePl() + "...");
					}
				}
				
				setTurnEffettivo();
			}
		}
		
		// Shows a warning if chips have been lost or created.
		checkTot(true);
	}
	
	/**
	 * Adds each stack and outstanding bet plus the pot; 3 players of 1000 expect 3000. The return
	 * value is expected minus counted, positive when chips are missing.
	 */
	private int checkTot(boolean viewMsg) {
		int tempTot = 0;
		for (int count = 0; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			tempTot = tempTot + pcTemp.getTotStack().intValue() + pcTemp.getTotBet().intValue();
		}
		tempTot += totPot;
		
		// The warning appears only when asked for and only on a mismatch.
		if(viewMsg && tempTot != initTotStack * numGioc) {
			TextView tvAvviso = (TextView) findViewById(R.id.avviso);
			tvAvviso.setText("Il totale non corrisponde");
		}
		
		return initTotStack * numGioc - tempTot;
	}
	
	/**
	 * Copies the displayed stack total and chip counts into the player at index 0, so it must run
	 * before rotation; bets are written by bet, not here.
	 */
	private void saveDatiPrinc() {
		PlayerClass plClassOldPrinc = (PlayerClass)plArray.get(0);
		TextView viewTotStackPrinc = (TextView) findViewById(R.id.totStackPrinc);
		String totStackPrincOrig = viewTotStackPrinc.getText().toString();
		plClassOldPrinc.setTotStack(new Integer(totStackPrincOrig));
		TextView viewNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
		TextView viewNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
		TextView viewNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
		TextView viewNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
		TextView viewNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
		plClassOldPrinc.setFish10Num(new Integer(viewNumFish10.getText().toString()).intValue());
		plClassOldPrinc.setFish20Num(new Integer(viewNumFish20.getText().toString()).intValue());
		plClassOldPrinc.setFish50Num(new Integer(viewNumFish50.getText().toString()).intValue());
		plClassOldPrinc.setFish100Num(new Integer(viewNumFish100.getText().toString()).intValue());
		plClassOldPrinc.setFish200Num(new Integer(viewNumFish200.getText().toString()).intValue());
	}
	
	/**
	 * Moves the head to the tail indiceDealer times: [A,B,C,D] with 2 gives [C,D,A,B].
	 */
	private void ruotateUntilDealer() {
		for(int count = 0; count < indiceDealer; count++) {
			plArray.add(plArray.get(0));
			plArray.remove(0);
		}
	}
	
	/**
	 * Brings the next seat after index 0 that is in play and not eliminated to the front:
	 * [A,B,C,D] with B folded gives [C,D,A,B]. If none qualifies the list stays as it is.
	 */
	private void ruotatePlArray() {
		int indicePreInGioco = 0;
		for(int count = 1; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			if(pcTemp.isInGioco() && !pcTemp.isEliminato()) {
				indicePreInGioco = count;
				break;
			}
		}
		for(int count = 0; count < indicePreInGioco; count++) {
			plArray.add(plArray.get(0));
			plArray.remove(0);
		}
	}
	
	/**
	 * Redraws the acting player from the model, fills the slots from the rest, picks Check or Fold
	 * and may pass the turn on its own.
	 */
	private void setTurnEffettivo() {
		
		PlayerClass plClassNewPrinc = (PlayerClass)plArray.get(0);
		if (plClassNewPrinc.getCodePl().equals(codeDealer)) {
			ImageView iv = (ImageView) findViewById(R.id.dealerPrinc);
			iv.setVisibility(View.VISIBLE);
		} else {
			ImageView iv = (ImageView) findViewById(R.id.dealerPrinc);
			iv.setVisibility(View.INVISIBLE);
		}
		TextView viewNamePrinc = (TextView) findViewById(R.id.namePrinc);
		
		// totStackPrinc
		TextView viewTotStackPrinc = (TextView) findViewById(R.id.totStackPrinc);
		viewTotStackPrinc.setText(plClassNewPrinc.getTotStack().toString());
		
		String strNamePrinc = plClassNewPrinc.getNamePl();
		// Long names keep 4 characters at each end: a 12-letter name abcdefghijkl shows as
		// abcd..ijkl.
		if(strNamePrinc.length() > 10) {
			int lengthName = strNamePrinc.length();
			strNamePrinc = strNamePrinc.substring(0,4) + ".." + strNamePrinc.substring(lengthName - 4);
		}
		viewNamePrinc.setText(strNamePrinc);
		
		TextView viewNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
		TextView viewNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
		TextView viewNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
		TextView viewNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
		TextView viewNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
		viewNumFish10.setText(plClassNewPrinc.getFish10Num().toString());
		viewNumFish20.setText(plClassNewPrinc.getFish20Num().toString());
		viewNumFish50.setText(plClassNewPrinc.getFish50Num().toString());
		viewNumFish100.setText(plClassNewPrinc.getFish100Num().toString());
		viewNumFish200.setText(plClassNewPrinc.getFish200Num().toString());
		
		// totBetPrinc
		TextView viewTotBetPrinc = (TextView) findViewById(R.id.totBetPrinc);
		viewTotBetPrinc.setText(plClassNewPrinc.getTotBet().toString());
		
		TextView viewBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		TextView viewBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		TextView viewBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		TextView viewBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		TextView viewBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		viewBetFish10.setText(plClassNewPrinc.getFish10Bet().toString());
		viewBetFish20.setText(plClassNewPrinc.getFish20Bet().toString());
		viewBetFish50.setText(plClassNewPrinc.getFish50Bet().toString());
		viewBetFish100.setText(plClassNewPrinc.getFish100Bet().toString());
		viewBetFish200.setText(plClassNewPrinc.getFish200Bet().toString());
		
		// Runs after the chip texts are set, since it reads them.
		setAlphaFish();
		
		for(int count = 1; count < numGioc; count++) {
			PlayerClass tempPlClass = (PlayerClass)plArray.get(count);
			
			// setto totStack
			String strOrig = tempPlClass.getTotStack().toString();
			String tempIdDest = "totStackPl" + count;
			int tempNumIdDest = getResources().getIdentifier(tempIdDest, "id", getPackageName());
			TextView tempView = (TextView) findViewById(tempNumIdDest);
			tempView.setText(strOrig);
			
			// setto namePl
			strOrig = tempPlClass.getNamePl();
			// Slot names keep 3 characters plus "...".
			if(strOrig.length() > 3) {
				strOrig = strOrig.substring(0,3) + "...";
			}
			tempIdDest = "namePl" + count;
			tempNumIdDest = getResources().getIdentifier(tempIdDest, "id", getPackageName());
			tempView = (TextView) findViewById(tempNumIdDest);
			tempView.setText(strOrig);
			
			// setto totBetPl
			if(tempPlClass.isInGioco() && !tempPlClass.isEliminato()) {
				if (tempPlClass.getTotBet().intValue() == 0 && tempPlClass.getTotStack().intValue() == 0) {
					strOrig = "ALL-IN";
				} else {
					strOrig = tempPlClass.getTotBet().toString();	
				}
			} else {
				if(tempPlClass.isEliminato()) {
					strOrig = "OUT";
				} else {
					strOrig = "FOLD";	
				}
			}
			tempIdDest = "totBetPl" + count;
			tempNumIdDest = getResources().getIdentifier(tempIdDest, "id", getPackageName());
			tempView = (TextView) findViewById(tempNumIdDest);
			tempView.setText(strOrig);
			// The last raiser, or the big blind while the marker is set, is shown in a darker
			// colour and bold.
			if (codeRilancio.equals(tempPlClass.getCodePl()) || 
				("bigBlind".equals(codeRilancio) && codeBigBlind.equals(tempPlClass.getCodePl()))) {
				tempView.setTextColor(Color.parseColor("#720e03"));
				tempView.setTypeface(null, Typeface.BOLD);
			} else {
				tempView.setTextColor(Color.parseColor("#f33520"));
				tempView.setTypeface(null, Typeface.NORMAL);
			}
			
			// setto il dealer
			tempIdDest = "dealerPl" + count;
			tempNumIdDest = getResources().getIdentifier(tempIdDest, "id", getPackageName());
			ImageView tempImg = (ImageView) findViewById(tempNumIdDest);
			if(tempPlClass.getCodePl().equals(codeDealer)) {
				tempImg.setVisibility(View.VISIBLE);
			} else {
				tempImg.setVisibility(View.INVISIBLE);
			}
		}
		
		// Matching betTurno means there is nothing to call, so Check replaces Fold.
		if (plClassNewPrinc.getTotBet().intValue() == betTurno) {
			Button btnFold = (Button) findViewById(R.id.btnFold);
			btnFold.setVisibility(View.INVISIBLE);
			Button btnCheck = (Button) findViewById(R.id.btnCheck);
			btnCheck.setVisibility(View.VISIBLE);
		} else {
			Button btnFold = (Button) findViewById(R.id.btnFold);
			btnFold.setVisibility(View.VISIBLE);
			Button btnCheck = (Button) findViewById(R.id.btnCheck);
			btnCheck.setVisibility(View.INVISIBLE);
		}
		
		// A player with no chips, or who has matched while the all-in, folded and out counts cover
		// all other seats, is passed with check(null,false): no snapshot, no dialog. This recurses
		// through changeTurn until someone can act or the round closes.
		if(plClassNewPrinc.getTotStack().intValue() == 0 || 
			(plClassNewPrinc.getTotBet().intValue() == betTurno && numGiocAllIn + numGiocFold + numGiocOut == numGioc - 1)) {
			check(null,false);
		} else {
			// Fewer than five smallest chips prompts the player to re-split the stack by touching
			// its total.
			if(plClassNewPrinc.getFish10Num() < 5) {
				TextView tvAvviso = (TextView) findViewById(R.id.avviso);
				tvAvviso.setText(R.string.cambioStack);
			}
		}
	}

	/**
	 * Dims a chip image to a quarter when both its stack and bet counts read "0"; it reads the
	 * displayed text, so it must follow any update of those texts.
	 */
	private void setAlphaFish() {
		TextView viewNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
		TextView viewNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
		TextView viewNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
		TextView viewNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
		TextView viewNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
		TextView viewBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		TextView viewBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		TextView viewBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		TextView viewBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		TextView viewBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		
		ImageView imgFish10 = (ImageView) findViewById(R.id.fish10);
		imgFish10.setAlpha(1f);
		if ("0".equals(viewNumFish10.getText().toString()) && "0".equals(viewBetFish10.getText().toString())) {
			imgFish10.setAlpha(0.25f);
		}
		ImageView imgFish20 = (ImageView) findViewById(R.id.fish20);
		imgFish20.setAlpha(1f);
		if ("0".equals(viewNumFish20.getText().toString()) && "0".equals(viewBetFish20.getText().toString())) {
			imgFish20.setAlpha(0.25f);
		}
		ImageView imgFish50 = (ImageView) findViewById(R.id.fish50);
		imgFish50.setAlpha(1f);
		if ("0".equals(viewNumFish50.getText().toString()) && "0".equals(viewBetFish50.getText().toString())) {
			imgFish50.setAlpha(0.25f);
		}
		ImageView imgFish100 = (ImageView) findViewById(R.id.fish100);
		imgFish100.setAlpha(1f);
		if ("0".equals(viewNumFish100.getText().toString()) && "0".equals(viewBetFish100.getText().toString())) {
			imgFish100.setAlpha(0.25f);
		}
		ImageView imgFish200 = (ImageView) findViewById(R.id.fish200);
		imgFish200.setAlpha(1f);
		if ("0".equals(viewNumFish200.getText().toString()) && "0".equals(viewBetFish200.getText().toString())) {
			imgFish200.setAlpha(0.25f);
		}
	}
	
	/**
	 * Closes a betting round: records all-in caps, moves the bets into the pot, advances the round
	 * and either starts the showdown or passes to the first player after the dealer.
	 */
	private void getAllTotBet() {
		// No raiser and nothing to match at the start of the next round.
		codeRilancio = "";
		betTurno = 0;
		
		// tempRif tracks the largest cap so far, starting from the last stored one.
		int tempRif = 0;
		if (!totPotArray.isEmpty()) {
			tempRif = ((Integer)totPotArray.get(totPotArray.size() - 1)).intValue();
		}
		
		for (int count = 0; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			if(!(pcTemp.isInGioco() && !pcTemp.isEliminato())) {
				continue;
			} else { 
				// Only players in play with an empty stack and no cap yet get one, so a cap set in
				// an earlier round stays.
				if (pcTemp.getTotStack().intValue() != 0 || pcTemp.getTotAllInPers().intValue() != 0) {
					continue;
				} else {
					int tempAllIn = pcTemp.getTotBet();
					// Cap = pot at round start plus, from each seat not eliminated, the smaller of
					// what it put in this round (folded seats use totFold) and the all-in amount.
					// Example: pot 100, all-in for 50, two callers at 80: 100+50+50+50 = 250.
					int	totAllInPers = this.totPotTurnoPrec;
					for (int count2 = 0; count2 < numGioc; count2++) {
						PlayerClass pcTemp2 = (PlayerClass)plArray.get(count2);
						if (!pcTemp2.isEliminato() ) {
							if (pcTemp2.isInGioco()) {
								if (pcTemp2.getTotBet().intValue() >= tempAllIn) {
									totAllInPers = totAllInPers + tempAllIn;
								} else {
									totAllInPers = totAllInPers + pcTemp2.getTotBet().intValue();
								}
							} else {
								if (pcTemp2.getTotFold().intValue() >= tempAllIn) {
									totAllInPers = totAllInPers + tempAllIn;
								} else {
									totAllInPers = totAllInPers + pcTemp2.getTotFold().intValue();
								}
							}
						}
					}
					
						
					pcTemp.setTotAllInPers(new Integer(totAllInPers));
					
					// A larger cap is appended, a smaller one goes before the first larger entry
					// and an equal one is dropped, so the list stays ascending without duplicates.
					if (tempRif != totAllInPers) {
						if (tempRif < totAllInPers) {
							tempRif = totAllInPers;
							totPotArray.add(new Integer(totAllInPers));
						} else {
							for (int count2 = 0; count2 < totPotArray.size(); count2++) {
								Integer tempInteger2 = (Integer)totPotArray.get(count2);
								if (tempInteger2.intValue() == totAllInPers) {
									break;
								} else {
									if (tempInteger2.intValue() > totAllInPers) {
										totPotArray.add(count2,new Integer(totAllInPers));
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		
		// Second pass moves each bet into totPot and its chips into fish*Bet, then zeros bets and
		// totFold.
		for (int count = 0; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			
			// Finds the dealer's current index for ruotateUntilDealer below.
			if (codeDealer.equals(pcTemp.getCodePl())) {
				indiceDealer = count;
			}
						
			totPot = totPot + pcTemp.getTotBet().intValue(); 
			fish10Bet = fish10Bet + pcTemp.getFish10Bet().intValue();
			fish20Bet = fish20Bet + pcTemp.getFish20Bet().intValue();
			fish50Bet = fish50Bet + pcTemp.getFish50Bet().intValue();
			fish100Bet = fish100Bet + pcTemp.getFish100Bet().intValue();
			fish200Bet = fish200Bet + pcTemp.getFish200Bet().intValue();
			
			pcTemp.setTotBet(new Integer(0));
			pcTemp.setFish10Bet(new Integer(0));
			pcTemp.setFish20Bet(new Integer(0));
			pcTemp.setFish50Bet(new Integer(0));
			pcTemp.setFish100Bet(new Integer(0));
			pcTemp.setFish200Bet(new Integer(0));
			pcTemp.setTotFold(new Integer(0));
			// Slot 0 is the acting player in the main area, so slots 1 onward are redrawn here;
			// with bets now zero, ALL-IN appears only for an empty stack.
			if (count != 0) {
				if (pcTemp.isInGioco() && !pcTemp.isEliminato()) {
					// setto totBetPl
					String tempIdDest = "totBetPl" + count;
					int tempNumIdDest = getResources().getIdentifier(tempIdDest, "id", getPackageName());
					TextView tempView = (TextView) findViewById(tempNumIdDest);
					String strOrig = "0";
					if (pcTemp.getTotBet().intValue() == 0 && pcTemp.getTotStack().intValue() == 0) {
						strOrig = "ALL-IN";
					}
					tempView.setText(strOrig);
				} 
			}
		}
		TextView viewTotPot = (TextView) findViewById(R.id.totPot);
		viewTotPot.setText((new Integer(this.totPot)).toString());
		TextView viewTipoTurno = (TextView) findViewById(R.id.tipoTurno);
		// Next round; totPotTurnoPrec becomes the pot carried into it.
		indiceTurno++;
		viewTipoTurno.setText(this.tipoTurnoArray[indiceTurno]);
		
		totPotTurnoPrec = totPot;
		
		// After the last betting round the players still in play go to ShowDownActivity as "pc0",
		// "pc1" and so on; one who was never all in gets the whole pot as cap.
		if (indiceTurno == tipoTurnoArray.length - 1) {
			Intent intent = new Intent(this, ShowDownActivity.class);
			
			int numGiocShowDown = 0;
			for (int count = 0; count < numGioc; count++) {
				PlayerClass pcTemp = (PlayerClass)plArray.get(count);
				if(!(pcTemp.isInGioco() && !pcTemp.isEliminato())) {
					continue;
				} else { 
					if(pcTemp.getTotAllInPers().intValue() == 0) {
						pcTemp.setTotAllInPers(new Integer(this.totPot));
					}
					intent.putExtra("pc" + numGiocShowDown, pcTemp);
					numGiocShowDown++;
				}
			}
			if (numGiocShowDown > 1) {
				intent.putExtra("numGiocShowDown", numGiocShowDown);
				intent.putExtra("totPot",totPot);
				// The full pot is appended when it exceeds the largest cap, so the last entry
				// covers all players; with no caps the list is sent empty.
				if (totPotArray != null && !totPotArray.isEmpty()) {
					Integer totPotCurr = (Integer) totPotArray.get(totPotArray.size() - 1);
					if (totPot > totPotCurr.intValue()) {
						totPotArray.add(new Integer(totPot));
					}
				}
				intent.putExtra("totPotArray",totPotArray);
				intent.putExtra("fish10Imp",fish10Imp);
				this.startActivityForResult(intent, SHOWDOWN_ACTIVITY);
				return;
			}
		}
		// The dealer is moved to the front and changeTurn then moves to the first active seat
		// after it.
		ruotateUntilDealer();
		changeTurn("getAllTotBet");
	}
	
	/**
	 * Up moves one chip from stack to bet if any is left; down moves one back but never below the
	 * chips already committed in the model this round, such as a blind. Equal heights change
	 * nothing; totals are recomputed after.
	 */
	private void updateBetFish10() {
		
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		
		TextView viewBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		TextView viewNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
		
		int qtaBet = (new Integer(viewBetFish10.getText().toString())).intValue();
		int qtaNum = (new Integer(viewNumFish10.getText().toString())).intValue();
		
		if (yEndFish10 < yInitFish10) {
			if(qtaNum != 0) {
				qtaBet++;
				viewBetFish10.setText((new Integer(qtaBet)).toString());
				qtaNum--;
				viewNumFish10.setText((new Integer(qtaNum)).toString());
			}
		} else if (yEndFish10 > yInitFish10) {
			if(qtaBet != 0 && qtaBet > pcPrinc.getFish10Bet().intValue()) {
				qtaBet--;
				viewBetFish10.setText((new Integer(qtaBet)).toString());
				qtaNum++;
				viewNumFish10.setText((new Integer(qtaNum)).toString());
			}
		}
		
		calculateTot();
	}
	
	/**
	 * Same as updateBetFish10, for the 20 chip.
	 */
	private void updateBetFish20() {
		
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		
		TextView viewBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		TextView viewNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
		
		int qtaBet = (new Integer(viewBetFish20.getText().toString())).intValue();
		int qtaNum = (new Integer(viewNumFish20.getText().toString())).intValue();
		
		if (yEndFish20 < yInitFish20) {
			if(qtaNum != 0) {
				qtaBet++;
				viewBetFish20.setText((new Integer(qtaBet)).toString());
				qtaNum--;
				viewNumFish20.setText((new Integer(qtaNum)).toString());
			}
		} else if (yEndFish20 > yInitFish20) {
			if(qtaBet != 0 && qtaBet > pcPrinc.getFish20Bet().intValue()) {
				qtaBet--;
				viewBetFish20.setText((new Integer(qtaBet)).toString());
				qtaNum++;
				viewNumFish20.setText((new Integer(qtaNum)).toString());
			}
		}
		
		calculateTot();
	}
	
	/**
	 * Same as updateBetFish10, for the 50 chip.
	 */
	private void updateBetFish50() {
		
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		
		TextView viewBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		TextView viewNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
		
		int qtaBet = (new Integer(viewBetFish50.getText().toString())).intValue();
		int qtaNum = (new Integer(viewNumFish50.getText().toString())).intValue();
		
		if (yEndFish50 < yInitFish50) {
			if(qtaNum != 0) {
				qtaBet++;
				viewBetFish50.setText((new Integer(qtaBet)).toString());
				qtaNum--;
				viewNumFish50.setText((new Integer(qtaNum)).toString());
			}
		} else if (yEndFish50 > yInitFish50) {
			if(qtaBet != 0 && qtaBet > pcPrinc.getFish50Bet().intValue()) {
				qtaBet--;
				viewBetFish50.setText((new Integer(qtaBet)).toString());
				qtaNum++;
				viewNumFish50.setText((new Integer(qtaNum)).toString());
			}
		}
		
		calculateTot();
	}
	
	/**
	 * Same as updateBetFish10, for the 100 chip.
	 */
	private void updateBetFish100() {
		
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		
		TextView viewBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		TextView viewNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
		
		int qtaBet = (new Integer(viewBetFish100.getText().toString())).intValue();
		int qtaNum = (new Integer(viewNumFish100.getText().toString())).intValue();
		
		if (yEndFish100 < yInitFish100) {
			if(qtaNum != 0) {
				qtaBet++;
				viewBetFish100.setText((new Integer(qtaBet)).toString());
				qtaNum--;
				viewNumFish100.setText((new Integer(qtaNum)).toString());
			}
		} else if (yEndFish100 > yInitFish100) {
			if(qtaBet != 0 && qtaBet > pcPrinc.getFish100Bet().intValue()) {
				qtaBet--;
				viewBetFish100.setText((new Integer(qtaBet)).toString());
				qtaNum++;
				viewNumFish100.setText((new Integer(qtaNum)).toString());
			}
		}
		
		calculateTot();
	}
	
	/**
	 * Same as updateBetFish10, for the 200 chip.
	 */
	private void updateBetFish200() {
		
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		
		TextView viewBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		TextView viewNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
		
		int qtaBet = (new Integer(viewBetFish200.getText().toString())).intValue();
		int qtaNum = (new Integer(viewNumFish200.getText().toString())).intValue();
		
		if (yEndFish200 < yInitFish200) {
			if(qtaNum != 0) {
				qtaBet++;
				viewBetFish200.setText((new Integer(qtaBet)).toString());
				qtaNum--;
				viewNumFish200.setText((new Integer(qtaNum)).toString());
			}
		} else if (yEndFish200 > yInitFish200) {
			if(qtaBet != 0 && qtaBet > pcPrinc.getFish200Bet().intValue()) {
				qtaBet--;
				viewBetFish200.setText((new Integer(qtaBet)).toString());
				qtaNum++;
				viewNumFish200.setText((new Integer(qtaNum)).toString());
			}
		}
		
		calculateTot();
	}

	/**
	 * cliccando sul pulsante bet
	 * @param v
	 */
	public void bet(View v) {
		
		TextView tvAvviso;
        tvAvviso = (TextView) findViewById(R.id.avviso);
        tvAvviso.setText("");
        
        PlayerClass plClassPrinc = (PlayerClass)plArray.get(0);
		
		TextView tvTotBet = (TextView) findViewById(R.id.totBetPrinc);
		Integer totBet = new Integer(tvTotBet.getText().toString());
		TextView tvTotStack = (TextView) findViewById(R.id.totStackPrinc);
		
		// The displayed bet is the player's total for the round, committed chips included; less
		// than betTurno is refused unless the stack is empty, which allows all in for less, and
		// zero is refused.
		if(totBet.intValue() < betTurno && !"0".equals(tvTotStack.getText().toString())) {
			tvAvviso = (TextView) findViewById(R.id.avviso);
	        tvAvviso.setText(getString(R.string.betNonSuffic) + " " + (new Integer(betTurno)).toString());
		} else if(totBet.intValue() == 0) {
			tvAvviso = (TextView) findViewById(R.id.avviso);
	        tvAvviso.setText(R.string.betVuoto);
		} else {
	        // Snapshot before any change, so undo returns to this player's turn.
	        saveDB();
	        
	        // Above betTurno is a bet or raise: the sound is all-in for an empty stack, bet when
	        // nothing was owed, raise otherwise.
	        if (totBet.intValue() > betTurno) {
	        	
	        	if (mpSound != null) {
	    			mpSound.stop();
	    			mpSound.release();
	    			mpSound = null;
	    		}
	        	if (soundOn) {
	        		if("0".equals(tvTotStack.getText().toString())) {
	        			mpSound = MediaPlayer.create(this, R.raw.soundallin);
	        		} else {
	        			if(betTurno == 0) {
		        			mpSound = MediaPlayer.create(this, R.raw.soundbet);
		        		} else {
		    	    		mpSound = MediaPlayer.create(this, R.raw.soundraise);
		        		}
	        		}
	        		mpSound.setVolume(100,100);
	        		mpSound.start();
	        	}
	        	
	        	// The new amount to match and the raiser are set while fewer than numGioc-1 seats
	        	// are all in, folded or out.
	        	if(numGiocAllIn + numGiocFold + numGiocOut < numGioc - 1) {
					betTurno = totBet;
					codeRilancio = plClassPrinc.getCodePl();
				}
	        } else {
	        	if (mpSound != null) {
	    			mpSound.stop();
	    			mpSound.release();
	    			mpSound = null;
	    		}
	        	if (soundOn) {
	        		mpSound = MediaPlayer.create(this, R.raw.soundcall);
	        		mpSound.setVolume(100,100);
	        		mpSound.start();
	        	}
	        }
	        
	        Button btnAllIn = (Button) findViewById(R.id.btnAllIn);
	        btnAllIn.setVisibility(View.VISIBLE);
	        Button btnReset = (Button) findViewById(R.id.btnReset);
	        btnReset.setVisibility(View.INVISIBLE);
	        
			// Displayed bet counts go into the model and the display is zeroed; stack counts stay
			// on screen for saveDatiPrinc in changeTurn.
			TextView tvBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
			Integer betFish10 = new Integer(tvBetFish10.getText().toString());
			tvBetFish10.setText("0");
			plClassPrinc.setFish10Bet(betFish10);
			TextView tvBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
			Integer betFish20 = new Integer(tvBetFish20.getText().toString());
			tvBetFish20.setText("0");
			plClassPrinc.setFish20Bet(betFish20);
			TextView tvBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
			Integer betFish50 = new Integer(tvBetFish50.getText().toString());
			tvBetFish50.setText("0");
			plClassPrinc.setFish50Bet(betFish50);
			TextView tvBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
			Integer betFish100 = new Integer(tvBetFish100.getText().toString());
			tvBetFish100.setText("0");
			plClassPrinc.setFish100Bet(betFish100);
			TextView tvBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
			Integer betFish200 = new Integer(tvBetFish200.getText().toString());
			tvBetFish200.setText("0");
			plClassPrinc.setFish200Bet(betFish200);
			
			tvTotBet.setText("0");
			plClassPrinc.setTotBet(totBet);
	        
			// An empty stack after betting counts the player as all in.
			if("0".equals(tvTotStack.getText().toString())) {
				this.numGiocAllIn++;
			}
			
			// The dialog comes first so changeTurn can set its message.
			loading(v);
			
			changeTurn();
		}
	}
	
	/**
	 * cliccando sul pulsante allIn
	 * @param v
	 */
	public void allIn(View v) {
		
		// Moves all displayed stack chips onto the bet, per denomination and in the totals;
		// nothing is committed until bet is pressed.
		TextView tvBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		TextView tvNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
		int betFish10 = new Integer(tvBetFish10.getText().toString()).intValue();
		int numFish10 = new Integer(tvNumFish10.getText().toString()).intValue();
		tvBetFish10.setText((new Integer(betFish10 + numFish10)).toString());
		tvNumFish10.setText("0");
		
		TextView tvBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		TextView tvNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
		int betFish20 = new Integer(tvBetFish20.getText().toString()).intValue();
		int numFish20 = new Integer(tvNumFish20.getText().toString()).intValue();
		tvBetFish20.setText((new Integer(betFish20 + numFish20)).toString());
		tvNumFish20.setText("0");
		
		TextView tvBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		TextView tvNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
		int betFish50 = new Integer(tvBetFish50.getText().toString()).intValue();
		int numFish50 = new Integer(tvNumFish50.getText().toString()).intValue();
		tvBetFish50.setText((new Integer(betFish50 + numFish50)).toString());
		tvNumFish50.setText("0");
		
		TextView tvBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		TextView tvNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
		int betFish100 = new Integer(tvBetFish100.getText().toString()).intValue();
		int numFish100 = new Integer(tvNumFish100.getText().toString()).intValue();
		tvBetFish100.setText((new Integer(betFish100 + numFish100)).toString());
		tvNumFish100.setText("0");
		
		TextView tvBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		TextView tvNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
		int betFish200 = new Integer(tvBetFish200.getText().toString()).intValue();
		int numFish200 = new Integer(tvNumFish200.getText().toString()).intValue();
		tvBetFish200.setText((new Integer(betFish200 + numFish200)).toString());
		tvNumFish200.setText("0");
		
		TextView tvTotBet = (TextView) findViewById(R.id.totBetPrinc);
		TextView tvTotStack = (TextView) findViewById(R.id.totStackPrinc);
		int betTot = new Integer(tvTotBet.getText().toString()).intValue();
		int stackTot = new Integer(tvTotStack.getText().toString()).intValue();
		tvTotBet.setText((new Integer(betTot + stackTot)).toString());
		tvTotStack.setText("0");
		
		// Reset replaces All-in so the move can be taken back.
		Button btnAllIn = (Button) findViewById(R.id.btnAllIn);
        btnAllIn.setVisibility(View.INVISIBLE);
        Button btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setVisibility(View.VISIBLE);
	}
	
	/**
	 * cliccando sul pulsante reset
	 * @param v
	 */
	public void reset(View v) {
		// Returns the display to what the model has committed: bet counts become the committed
		// ones and the rest goes back to the stack. Example: committed 2, shown bet 5, stack 3
		// gives bet 2 and stack 6.
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		TextView tvBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		TextView tvNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
		int betFish10 = new Integer(tvBetFish10.getText().toString()).intValue();
		int numFish10 = new Integer(tvNumFish10.getText().toString()).intValue();
		tvBetFish10.setText(pcPrinc.getFish10Bet().toString());
		tvNumFish10.setText((new Integer(betFish10 + numFish10 - pcPrinc.getFish10Bet().intValue())).toString());
		
		TextView tvBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		TextView tvNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
		int betFish20 = new Integer(tvBetFish20.getText().toString()).intValue();
		int numFish20 = new Integer(tvNumFish20.getText().toString()).intValue();
		tvBetFish20.setText(pcPrinc.getFish20Bet().toString());
		tvNumFish20.setText((new Integer(betFish20 + numFish20 - pcPrinc.getFish20Bet())).toString());
		
		TextView tvBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		TextView tvNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
		int betFish50 = new Integer(tvBetFish50.getText().toString()).intValue();
		int numFish50 = new Integer(tvNumFish50.getText().toString()).intValue();
		tvBetFish50.setText(pcPrinc.getFish50Bet().toString());
		tvNumFish50.setText((new Integer(betFish50 + numFish50 - pcPrinc.getFish50Bet().intValue())).toString());
		
		TextView tvBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		TextView tvNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
		int betFish100 = new Integer(tvBetFish100.getText().toString()).intValue();
		int numFish100 = new Integer(tvNumFish100.getText().toString()).intValue();
		tvBetFish100.setText(pcPrinc.getFish100Bet().toString());
		tvNumFish100.setText((new Integer(betFish100 + numFish100 - pcPrinc.getFish100Bet().intValue())).toString());
		
		TextView tvBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		TextView tvNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
		int betFish200 = new Integer(tvBetFish200.getText().toString()).intValue();
		int numFish200 = new Integer(tvNumFish200.getText().toString()).intValue();
		tvBetFish200.setText(pcPrinc.getFish200Bet().toString());
		tvNumFish200.setText((new Integer(betFish200 + numFish200 - pcPrinc.getFish200Bet().intValue())).toString());
		
		TextView tvTotBet = (TextView) findViewById(R.id.totBetPrinc);
		TextView tvTotStack = (TextView) findViewById(R.id.totStackPrinc);
		int betTot = new Integer(tvTotBet.getText().toString()).intValue();
		int stackTot = new Integer(tvTotStack.getText().toString()).intValue();
		tvTotBet.setText(pcPrinc.getTotBet().toString());
		tvTotStack.setText((new Integer(betTot + stackTot - pcPrinc.getTotBet().intValue())).toString());
		
		Button btnAllIn = (Button) findViewById(R.id.btnAllIn);
        btnAllIn.setVisibility(View.VISIBLE);
        Button btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * cliccando sul pulsante fold
	 * @param v
	 */
	public void fold(View v) {
		
		// Snapshot before any change, so undo returns to this turn.
		saveDB();
		
		if (mpSound != null) {
			mpSound.stop();
			mpSound.release();
			mpSound = null;
		}
		if (soundOn) {
    		mpSound = MediaPlayer.create(this, R.raw.soundfold);
    		mpSound.setVolume(100,100);
    		mpSound.start();
    	}
		
		TextView tvAvviso;
        tvAvviso = (TextView) findViewById(R.id.avviso);
        tvAvviso.setText("");
        
        
        Button btnAllIn = (Button) findViewById(R.id.btnAllIn);
        btnAllIn.setVisibility(View.VISIBLE);
        Button btnReset = (Button) findViewById(R.id.btnReset);
        btnReset.setVisibility(View.INVISIBLE);
        
        loading(v);
        
		// The player leaves the hand; its committed bet goes into the pot and its chips into
		// fish*Bet.
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		pcPrinc.setInGioco(false);
		totPot = totPot + pcPrinc.getTotBet().intValue(); 
		fish10Bet = fish10Bet + pcPrinc.getFish10Bet().intValue();
		fish20Bet = fish20Bet + pcPrinc.getFish20Bet().intValue();
		fish50Bet = fish50Bet + pcPrinc.getFish50Bet().intValue();
		fish100Bet = fish100Bet + pcPrinc.getFish100Bet().intValue();
		fish200Bet = fish200Bet + pcPrinc.getFish200Bet().intValue();
		// totFold keeps the amount so later all-in caps count it.
		pcPrinc.setTotFold(pcPrinc.getTotBet());
		
		// Runs before the bets are zeroed, because it reads them to restore the display.
		reset(v);
		
		pcPrinc.setTotBet(new Integer(0));
		pcPrinc.setFish10Bet(new Integer(0));
		pcPrinc.setFish20Bet(new Integer(0));
		pcPrinc.setFish50Bet(new Integer(0));
		pcPrinc.setFish100Bet(new Integer(0));
		pcPrinc.setFish200Bet(new Integer(0));
		
		TextView tvTotPot = (TextView) findViewById(R.id.totPot);
		tvTotPot.setText((new Integer(totPot)).toString());
		numGiocFold++;
		
		// With all other seats folded or out, the remaining player takes the pot without a
		// showdown: its own bet returns to its stack and totWin is set to the pot, which
		// changeDealer pays.
		if (numGiocFold + numGiocOut == numGioc - 1) {
			for (int count = 0; count < numGioc; count++) {
				PlayerClass pcTemp = (PlayerClass)plArray.get(count);
				if(!(pcTemp.isInGioco() && !pcTemp.isEliminato())) {
					continue;
				} else { 
					pcTemp.setTotStack(new Integer(pcTemp.getTotStack().intValue() + pcTemp.getTotBet().intValue()));
					pcTemp.setFish10Num(new Integer(pcTemp.getFish10Num().intValue() + pcTemp.getFish10Bet().intValue()));
					pcTemp.setFish20Num(new Integer(pcTemp.getFish20Num().intValue() + pcTemp.getFish20Bet().intValue()));
					pcTemp.setFish50Num(new Integer(pcTemp.getFish50Num().intValue() + pcTemp.getFish50Bet().intValue()));
					pcTemp.setFish100Num(new Integer(pcTemp.getFish100Num().intValue() + pcTemp.getFish100Bet().intValue()));
					pcTemp.setFish200Num(new Integer(pcTemp.getFish200Num().intValue() + pcTemp.getFish200Bet().intValue()));
					
					ArrayList alPcWinner = new ArrayList();
					pcTemp.setTotWin(new Integer(totPot));
					alPcWinner.add(pcTemp);
					changeDealer(alPcWinner,true);
					return;
				}
			}
		} else {
			// Otherwise play moves on to the next player.
			changeTurn();
		}
	}
	
	/**
	 * cliccando sul pulsante check
	 * @param v
	 */
	public void check(View v) {
		// Replaces any clip with the check sound, then checks with a snapshot.
		if (mpSound != null) {
			mpSound.stop();
			mpSound.release();
			mpSound = null;
		}
		if (soundOn) {
    		mpSound = MediaPlayer.create(this, R.raw.soundcheck);
    		mpSound.setVolume(100,100);
    		mpSound.start();
    	}
		check(v,true);
	}
	
	public void check(View v, boolean saveOld) {
		
		// saveOld is false when setTurnEffettivo passes a turn on its own; v is then null too, so
		// no dialog appears.
		if(saveOld) {
			saveDB();
		}
		
		TextView tvAvviso;
        tvAvviso = (TextView) findViewById(R.id.avviso);
        tvAvviso.setText("");
        if(v != null) {
        	loading(v);
        }
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		// The first check in an unraised round marks that player, so the round closes when play
		// returns to them.
		if ("".equals(codeRilancio)) {
			codeRilancio = pcPrinc.getCodePl();
		}
		
		// Drops chip moves not yet committed before changeTurn saves the stack counts.
		reset(v);
		
		changeTurn();
	}
	
	private void calculateTot() {
		
		// Totals are count times value: three 10 chips and two 50 chips give 130.
		int betFish10 = (new Integer(((TextView) findViewById(R.id.fish10BetPrinc)).getText().toString())).intValue();
		int numFish10 = (new Integer(((TextView) findViewById(R.id.fish10NumPrinc)).getText().toString())).intValue();
		int betFish20 = (new Integer(((TextView) findViewById(R.id.fish20BetPrinc)).getText().toString())).intValue();
		int numFish20 = (new Integer(((TextView) findViewById(R.id.fish20NumPrinc)).getText().toString())).intValue();
		int betFish50 = (new Integer(((TextView) findViewById(R.id.fish50BetPrinc)).getText().toString())).intValue();
		int numFish50 = (new Integer(((TextView) findViewById(R.id.fish50NumPrinc)).getText().toString())).intValue();
		int betFish100 = (new Integer(((TextView) findViewById(R.id.fish100BetPrinc)).getText().toString())).intValue();
		int numFish100 = (new Integer(((TextView) findViewById(R.id.fish100NumPrinc)).getText().toString())).intValue();
		int betFish200 = (new Integer(((TextView) findViewById(R.id.fish200BetPrinc)).getText().toString())).intValue();
		int numFish200 = (new Integer(((TextView) findViewById(R.id.fish200NumPrinc)).getText().toString())).intValue();
		
		Integer totBet = new Integer(betFish10 * fish10Imp + betFish20 * fish20Imp + betFish50 * fish50Imp + betFish100 * fish100Imp + betFish200 * fish200Imp);
		((TextView) findViewById(R.id.totBetPrinc)).setText(totBet.toString());
		
		Integer totStack = new Integer(numFish10 * fish10Imp + numFish20 * fish20Imp + numFish50 * fish50Imp + numFish100 * fish100Imp + numFish200 * fish200Imp);
		((TextView) findViewById(R.id.totStackPrinc)).setText(totStack.toString());
	}

	/**
	 * cliccando sull'importo stack, cambia lo stack con degli importi piu piccoli
	 * @param pcTemp
	 */
	public void changeStack(PlayerClass pcTemp) {
		
		// Splits a total into chips for the given player, or for the display when pcTemp is null.
		Integer tempFish10Num = new Integer(0);
		Integer tempFish20Num = new Integer(0);
		Integer tempFish50Num = new Integer(0);
		Integer tempFish100Num = new Integer(0);
		Integer tempFish200Num = new Integer(0);
		
		int totStack = 0;
		
		if(pcTemp != null) {
			totStack = pcTemp.getTotStack();
		} else {
			totStack = (new Integer(((TextView) findViewById(R.id.totStackPrinc)).getText().toString())).intValue();
		}
		
		// Above ten smallest chips, ten of each denomination are set aside in turn while what is
		// left exceeds ten of it; the rest is split greedily from the largest. With values 10, 20,
		// 50, 100, 200 and 1000: ten each of 10, 20 and 50 use 800, and the 200 left becomes one
		// 200 chip.
		if(totStack > fish10Imp * 10) {
			totStack = totStack - fish10Imp * 10;
			tempFish10Num = new Integer(10);
			if(totStack > fish20Imp * 10) {
				totStack = totStack - fish20Imp * 10;
				tempFish20Num = new Integer(10);	
				if(totStack > fish50Imp * 10) {
					totStack = totStack - fish50Imp * 10;
					tempFish50Num = new Integer(10);
					if(totStack > fish100Imp * 10) {
						totStack = totStack - fish100Imp * 10;
						tempFish100Num = new Integer(10);
						if(totStack > fish200Imp * 10) {
							totStack = totStack - fish200Imp * 10;
							tempFish200Num = new Integer(10);
						}
					}
				}
			}
		} else {
			// Up to ten smallest chips the whole total goes into smallest chips, e.g. 80 gives
			// eight 10 chips.
			tempFish10Num = new Integer(totStack/fish10Imp);
			totStack = 0;
		}
		
		
		if (totStack < 0) {
			totStack = 0;
		}
		int tempFish = totStack/fish200Imp;
		tempFish200Num = new Integer(tempFish200Num.intValue() + tempFish);
		totStack = totStack - fish200Imp * tempFish;
		if (totStack < 0) {
			totStack = 0;
		}
		tempFish = totStack/fish100Imp;
		tempFish100Num = new Integer(tempFish100Num.intValue() + tempFish);
		totStack = totStack - fish100Imp * tempFish;
		if (totStack < 0) {
			totStack = 0;
		}
		tempFish = totStack/fish50Imp;
		tempFish50Num = new Integer(tempFish50Num.intValue() + tempFish);
		totStack = totStack - fish50Imp * tempFish;
		if (totStack < 0) {
			totStack = 0;
		}
		tempFish = totStack/fish20Imp;
		tempFish20Num = new Integer(tempFish20Num.intValue() + tempFish);
		totStack = totStack - fish20Imp * tempFish;
		if (totStack < 0) {
			totStack = 0;
		}
		tempFish = totStack/fish10Imp;
		tempFish10Num = new Integer(tempFish10Num.intValue() + tempFish);
		
		// A given player gets the counts; otherwise the acting player's display is updated,
		// confirmed and re-dimmed.
		if(pcTemp != null) {
			pcTemp.setFish10Num(tempFish10Num);
			pcTemp.setFish20Num(tempFish20Num);
			pcTemp.setFish50Num(tempFish50Num);
			pcTemp.setFish100Num(tempFish100Num);
			pcTemp.setFish200Num(tempFish200Num);
		} else {
			TextView fish10NumView = (TextView) findViewById(R.id.fish10NumPrinc);
			fish10NumView.setText(tempFish10Num.toString());
			TextView fish20NumView = (TextView) findViewById(R.id.fish20NumPrinc);
			fish20NumView.setText(tempFish20Num.toString());
			TextView fish50NumView = (TextView) findViewById(R.id.fish50NumPrinc);
			fish50NumView.setText(tempFish50Num.toString());
			TextView fish100NumView = (TextView) findViewById(R.id.fish100NumPrinc);
			fish100NumView.setText(tempFish100Num.toString());
			TextView fish200NumView = (TextView) findViewById(R.id.fish200NumPrinc);
			fish200NumView.setText(tempFish200Num.toString());
			TextView tvAvviso = (TextView) findViewById(R.id.avviso);
			tvAvviso.setText(R.string.cambioStackEffettuato);
			
			setAlphaFish();
		}
	}
	
	/**
	 * Shows a progress dialog advanced by a timed thread rather than by real work.
	 */
	private void loading(View v) {
		
		// prepare for a progress bar dialog
		progressBar = new ProgressDialog(v.getContext());
		progressBar.setCancelable(true);
		progressBar.setMessage("...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.show();
		// each thread closes its own dialog, also when a later call has replaced progressBar
		final ProgressDialog dialog = progressBar;

		// Both counters are shared with the thread, so a new call restarts the progress.
		fileNum = 0;
		
		// reset progress bar status
		progressBarStatus = 0;

		// start a long running task in a different thread
		new Thread(new Runnable() {
			public void run() {
				// Steps through 10, 20, 30, 40, 50, 70, 80 and 100 with 200 ms between, then holds
				// 1 s at 100 before dismissing: about 2.6 s in all.
				while (progressBarStatus < 100) {

					// advance the simulated progress
					progressBarStatus = downloadFile();

					// short pause between updates
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Update the progress bar
					progressBarbHandler.post(new Runnable() {
						public void run() {
							// Runs on the UI thread through the handler and updates whatever
							// progressBar currently holds.
							progressBar.setProgress(progressBarStatus);
						}
					});
				}

				if (progressBarStatus >= 100) {

					// pause so that the 100% stays visible
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// close the progress bar dialog
					dialog.dismiss();
				}
			}
		}).start();
	}
	
	// progress simulator
	private int downloadFile() {
	    // Counts on from where the last call stopped and returns at each multiple of 100000 up to
	    // 800000, skipping 600000; past 800000 it counts to 1000001 and returns 100.
	    while(fileNum <= 1000000) {
	    	fileNum++;
	        if (fileNum == (100000 * 1)) {
				return 10;
			} else if (fileNum == (100000 * 2)) {
				return 20;
			} else if (fileNum == (100000 * 3)) {
				return 30;
			} else if (fileNum == (100000 * 4)) {
				return 40;
			} else if (fileNum == (100000 * 5)) {
				return 50;
			} else if (fileNum == (100000 * 7)) {
				return 70;
			} else if (fileNum == (100000 * 8)) {
				return 80;
			}
	    }
	    return 100;
	}
	
	private void loadGame() {
		
		// getDB runs before the round label, pot, layout and current player are drawn.
		getDB();
		
		TextView tipoTurnoView = (TextView) findViewById(R.id.tipoTurno);
		tipoTurnoView.setText(tipoTurnoArray[indiceTurno]);
		TextView viewTotPot = (TextView) findViewById(R.id.totPot);
		viewTotPot.setText((new Integer(totPot)).toString());
		
		// calcolo importi iniziali
		setVisibility();
		
		setTurnEffettivo();
	}
	
	/**
	 * cliccando sul pulsante back, ritorna al turno precedente
	 * @param v
	 */
	public void undo(View v) {
		
		TextView tvAvviso;
        tvAvviso = (TextView) findViewById(R.id.avviso);
        tvAvviso.setText("");
		
        // Reloads the snapshot taken before the last bet, fold or tapped check and redraws; getDB
        // hides the undo button, so one step back is available.
        loading(v);
        
        if(progressBar != null) {
			progressBar.setMessage(getString(R.string.undoInCorso));
		}
		
		getDB();
		
		TextView tipoTurnoView = (TextView) findViewById(R.id.tipoTurno);
		tipoTurnoView.setText(tipoTurnoArray[indiceTurno]);
		TextView viewTotPot = (TextView) findViewById(R.id.totPot);
		viewTotPot.setText((new Integer(totPot)).toString());
		
		setTurnEffettivo();
	}
	
	/**
	 * cliccando sul pulsante save salva manualmente lo stato della partita
	 * @param v
	 */
	public void save(View v) {
		
		loading(v);
        
        if(progressBar != null) {
			progressBar.setMessage(getString(R.string.salvataggioInCorso));
		}
		
		// saveDB shows undo on success and it is hidden right after, so a manual save becomes the
		// new base.
		saveDB();
		
		ImageView tvImgUndo = (ImageView) findViewById(R.id.btnUndo);
		tvImgUndo.setVisibility(View.INVISIBLE);
	}
	
	private String getDB() {
		// Element 0 of the result is "OK" or an error text; on success element 1 is the player
		// list that replaces plArray. Returns null on success, the error text otherwise.
		ArrayList tempResult = dbManager.get(this, plArray);
		if(!"OK".equals((String)tempResult.get(0))) {
			TextView tvAvviso = (TextView) findViewById(R.id.avviso);
			tvAvviso.setText("Error SQL: " + (String)tempResult.get(0));
			return (String)tempResult.get(0);
		} else {
			plArray = (ArrayList)tempResult.get(1);
		}
		
		ImageView tvImgUndo = (ImageView) findViewById(R.id.btnUndo);
		tvImgUndo.setVisibility(View.INVISIBLE);
		
		return null;
	}
	
	private String saveDB() {
		// Returns null on success, which makes the undo button visible.
		String error = dbManager.save(this, plArray);
		if(error != null) {
			TextView tvAvviso = (TextView) findViewById(R.id.avviso);
			tvAvviso.setText("Error SQL: " + error);
		} else {
			ImageView tvImgUndo = (ImageView) findViewById(R.id.btnUndo);
			tvImgUndo.setVisibility(View.VISIBLE);
		}
		
		return error;
	}
	
	/**
	 * cliccando sull' immagine del sound ne attiva o disattiva la funzione
	 * @param v
	 */
	public void activateSound(View v) {
		// A quarter alpha on the icon marks sound as off.
		if (soundOn) {
			soundOn = false;
			ImageView imgSound = (ImageView) findViewById(R.id.imgSound);
			imgSound.setAlpha(0.25f);
		} else {
			soundOn = true;
			ImageView imgSound = (ImageView) findViewById(R.id.imgSound);
			imgSound.setAlpha(1f);
		}
	}
	
	/**
	 * cliccando sull' immagine della vibrazione ne attiva o disattiva la funzione
	 * @param v
	 */
	public void activateVibrate(View v) {
		// A quarter alpha on the icon marks vibration as off.
		if (vibrateOn) {
			vibrateOn = false;
			ImageView imgVibrate = (ImageView) findViewById(R.id.imgVibrate);
			imgVibrate.setAlpha(0.25f);
		} else {
			vibrateOn = true;
			ImageView imgVibrate = (ImageView) findViewById(R.id.imgVibrate);
			imgVibrate.setAlpha(1f);
		}
	}	
	
	/**
	 * Supplies the key changeDealer passes to dbManager.delete.
	 */
	public Integer getIdGame() {
		return IdGame;
	}

	public void setIdGame(Integer idGame) {
		IdGame = idGame;
	}

	public int getInitTotStack() {
		return initTotStack;
	}

	public void setInitTotStack(int initTotStack) {
		this.initTotStack = initTotStack;
	}

	public int getBigBlind() {
		return bigBlind;
	}

	public void setBigBlind(int bigBlind) {
		this.bigBlind = bigBlind;
	}

	public int getTotPot() {
		return totPot;
	}

	public void setTotPot(int totPot) {
		this.totPot = totPot;
	}

	public int getTotPotTurnoPrec() {
		return totPotTurnoPrec;
	}

	public void setTotPotTurnoPrec(int totPotTurnoPrec) {
		this.totPotTurnoPrec = totPotTurnoPrec;
	}

	/**
	 * getAllTotBet treats the last entry as the showdown, so a replacement array must keep that
	 * order.
	 */
	public String[] getTipoTurnoArray() {
		return tipoTurnoArray;
	}

	public void setTipoTurnoArray(String[] tipoTurnoArray) {
		this.tipoTurnoArray = tipoTurnoArray;
	}

	public int getIndiceDealer() {
		return indiceDealer;
	}

	public void setIndiceDealer(int indiceDealer) {
		this.indiceDealer = indiceDealer;
	}

	public int getIndiceTurno() {
		return indiceTurno;
	}

	public void setIndiceTurno(int indiceTurno) {
		this.indiceTurno = indiceTurno;
	}

	public int getBetTurno() {
		return betTurno;
	}

	public void setBetTurno(int betTurno) {
		this.betTurno = betTurno;
	}

	public String getCodeDealer() {
		return codeDealer;
	}

	public void setCodeDealer(String codeDealer) {
		this.codeDealer = codeDealer;
	}

	public String getCodeRilancio() {
		return codeRilancio;
	}

	public void setCodeRilancio(String codeRilancio) {
		this.codeRilancio = codeRilancio;
	}

	public String getCodeBigBlind() {
		return codeBigBlind;
	}

	public void setCodeBigBlind(String codeBigBlind) {
		this.codeBigBlind = codeBigBlind;
	}

	public int getNumGiocFold() {
		return numGiocFold;
	}

	public void setNumGiocFold(int numGiocFold) {
		this.numGiocFold = numGiocFold;
	}

	public int getNumGiocOut() {
		return numGiocOut;
	}

	public void setNumGiocOut(int numGiocOut) {
		this.numGiocOut = numGiocOut;
	}

	public int getNumGiocAllIn() {
		return numGiocAllIn;
	}

	public void setNumGiocAllIn(int numGiocAllIn) {
		this.numGiocAllIn = numGiocAllIn;
	}

	public int getFish10Bet() {
		return fish10Bet;
	}

	public void setFish10Bet(int fish10Bet) {
		this.fish10Bet = fish10Bet;
	}

	public int getFish20Bet() {
		return fish20Bet;
	}

	public void setFish20Bet(int fish20Bet) {
		this.fish20Bet = fish20Bet;
	}

	public int getFish50Bet() {
		return fish50Bet;
	}

	public void setFish50Bet(int fish50Bet) {
		this.fish50Bet = fish50Bet;
	}

	public int getFish100Bet() {
		return fish100Bet;
	}

	public void setFish100Bet(int fish100Bet) {
		this.fish100Bet = fish100Bet;
	}

	public int getFish200Bet() {
		return fish200Bet;
	}

	public void setFish200Bet(int fish200Bet) {
		this.fish200Bet = fish200Bet;
	}

	public int getNumGioc() {
		return numGioc;
	}

	/**
	 * Loops run to numGioc over plArray, so the two must stay equal.
	 */
	public void setNumGioc(int numGioc) {
		this.numGioc = numGioc;
	}

	public ArrayList getPlArray() {
		return plArray;
	}

	/**
	 * The list must hold PlayerClass objects in turn order, index 0 acting.
	 */
	public void setPlArray(ArrayList plArray) {
		this.plArray = plArray;
	}

	public ArrayList getTotPotArray() {
		return totPotArray;
	}

	public void setTotPotArray(ArrayList totPotArray) {
		this.totPotArray = totPotArray;
	}

	public int getFish10Imp() {
		return fish10Imp;
	}

	public void setFish10Imp(int fish10Imp) {
		this.fish10Imp = fish10Imp;
	}

	public int getFish20Imp() {
		return fish20Imp;
	}

	public void setFish20Imp(int fish20Imp) {
		this.fish20Imp = fish20Imp;
	}

	public int getFish50Imp() {
		return fish50Imp;
	}

	public void setFish50Imp(int fish50Imp) {
		this.fish50Imp = fish50Imp;
	}

	public int getFish100Imp() {
		return fish100Imp;
	}

	public void setFish100Imp(int fish100Imp) {
		this.fish100Imp = fish100Imp;
	}

	public int getFish200Imp() {
		return fish200Imp;
	}

	public void setFish200Imp(int fish200Imp) {
		this.fish200Imp = fish200Imp;
	}

	public String getNameGioc() {
		return nameGioc;
	}

	public void setNameGioc(String nameGioc) {
		this.nameGioc = nameGioc;
	}
}
