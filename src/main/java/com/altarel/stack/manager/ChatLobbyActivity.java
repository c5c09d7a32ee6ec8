/*
 * Tracks chips, bets and pots for a multi-player poker table, kept in step between devices over
 * Bluetooth or Wi-Fi bound services that exchange JSON commands, which reach this activity as
 * local "CHAT_LOBBY" broadcasts. Every player is a PlayerClass in plArray, and the list is rotated
 * so index 0 is always the player to act, while indicePrinc follows the local device's player as
 * it moves. onCreate builds the players and posts the blinds. Each action (bet, check, fold, or
 * the matching handler for a remote or manually entered player) updates the acting record, sends a
 * command and calls changeTurn, which either redraws through setTurnEffettivo or closes the round
 * in getAllTotBet. After the last round the server opens ShowDownActivity, and its result pays the
 * winners through changeDealer, which starts the next hand; the server saves state through
 * DBManager before actions so undo can roll back one step.
 */
package com.altarel.stack.manager;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v7.app.ActionBarActivity;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChatLobbyActivity extends ActionBarActivity {

	/**
	 * soundOn gates every MediaPlayer creation in this class and vibrateOn gates both vibrations
	 * (timer end and local turn); activateSound and activateVibrate flip them and dim their icons.
	 */
	boolean soundOn = true;
	boolean vibrateOn = true;
	/**
	 * True while the server is editing another player's chips in the main panel (set by
	 * setTurnOther). It lets updateBetFishNN accept drags when indicePrinc is not 0;
	 * setTurnEffettivo clears it at every redraw.
	 */
	boolean manualSetting = false;
	
	/**
	 * Chips of each value that the acting non-local player has in front of them this round. They
	 * are filled from a received "Bet" command, from that player's record in setTurnEffettivo, or
	 * read back from the panel in betOtherManual, and betOther turns them into totals.
	 */
	int fish10BetOther = 0;
	int fish20BetOther = 0;
	int fish50BetOther = 0;
	int fish100BetOther = 0;
	int fish200BetOther = 0;
	
	/**
	 * Chips of each value still in hand for the same player, paired with the *BetOther counts
	 * above; betOther multiplies them by the fishNNImp values to get the new stack.
	 */
	int fish10NumOther = 0;
	int fish20NumOther = 0;
	int fish50NumOther = 0;
	int fish100NumOther = 0;
	int fish200NumOther = 0;
	
	/**
	 * Position of this device's player in plArray. Each rotation that moves the list forward
	 * decrements it with wrap to numGioc-1, so it stays on the same player; it is 0 exactly when
	 * the local player is the one to act.
	 */
	int indicePrinc = 0;
	
	/**
	 * Set from the intent. It chooses broadcastMsg (server) or sendMsg (client), which services
	 * are bound, whether saveDB/getDB touch the database, and whether the showdown screen is
	 * opened here.
	 */
	boolean isServer = false;
	/**
	 * "blueBindService" or "wifiBindService" chooses the transport; with any other value, or null
	 * as on a reloaded game, nothing is bound and every send is skipped.
	 */
	String typeBindService; 
	
	/**
	 * Created anew in each onResume and unregistered in onPause, so commands arriving while the
	 * activity is paused are not applied here.
	 */
	BroadcastReceiver broadcastReceiver;

	/**
	 * Bound service handles. They stay null until onServiceConnected runs and return to null on
	 * disconnect, which is why every send first checks for null.
	 */
	BindClientBlue mBoundClientBlue;
	BindServerBlue mBoundServerBlue;	
	BindClientWifi mBoundClientWifi;
	BindServerWifi mBoundServerWifi;
	
	List userList;
	String msgLog = "";
	/**
	 * Sequence number of actions. Outgoing Fold/Check/Bet commands carry the next value, and the
	 * receiver applies an incoming one only when it equals turnoChat+1, so repeated or
	 * out-of-order commands are ignored. changeDealer does not reset it, so it keeps counting
	 * across hands.
	 */
	int turnoChat = 0;
	
	@Override
	protected void onResume() {
		super.onResume();
		// register the broadcast receiver
		IntentFilter intentFilter = new IntentFilter(
				"android.intent.action.CHAT_LOBBY");
		// Dispatches on the "command" extra. "SetBB" and "Winner" are applied whatever turnoChat
		// is; Fold, Check and Bet are applied only when their turnoChat is exactly one ahead of
		// the local counter.
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				String command = intent.getStringExtra("command");
				if ("SetBB".equals(command)) {
					EditText etBBB = (EditText) findViewById(R.id.bigBlindText);
					// A missing "newBB" extra gives 0; the value is taken as is, without the
					// half-multiple check that modifyBigBlind applies locally.
					bigBlind = intent.getIntExtra("newBB", 0);
					etBBB.setText(new Integer(bigBlind).toString());
					TextView tvAvviso = (TextView) findViewById(R.id.avviso);
					tvAvviso.setText(R.string.BigBlindModificato);
				} else if ("Winner".equals(command)) {
					// Winner entries are indexed codePl0/totWin0, codePl1/totWin1, … and matched
					// to local records by player code; an entry whose code matches no player is
					// skipped, and the matched record receives the sent totWin.
					int numWinner = intent.getIntExtra("numWinner", 0);
					ArrayList alPcWinner = new ArrayList();
					int countWinner = 0;
					for (int count = 0; count < numWinner; count++) {
						String tempCodePl = intent.getStringExtra("codePl"+count);
						for (int count2 = 0; count2 < plArray.size(); count2++) {
							PlayerClass pcTemp = (PlayerClass)plArray.get(count2);
							if (tempCodePl.equals(pcTemp.getCodePl())) {
								int totWin = intent.getIntExtra("totWin"+count, 0);
								if (totWin > 0) {
									// Only positive shares are counted, so a result where one
									// player gets the whole pot and others get 0 still counts as a
									// single winner and pays out the pot's exact chips.
									countWinner++;
								}
								pcTemp.setTotWin(new Integer(totWin));
								alPcWinner.add(pcTemp);
								break;
							}
						}
					}
					// With a single winner, changeDealer hands over the pot's fishNNBet chips;
					// with several, it rebuilds each winner's chips from the new stack total
					// through changeStack.
					changeDealer(alPcWinner, countWinner == 1);
					// il resto non diviso tra i vincitori resta nel piatto
					int restoFromSplit = checkTot(false);
					if (restoFromSplit > 0) {
						// checkTot(false) gives the difference between the starting chips and what
						// players plus pot hold; since changeDealer zeroed the pot, a positive
						// value is the part not paid out. Example: 4 players × 1000 = 4000 and
						// players now hold 3990, so 10 stays in the pot. This throwaway record
						// only splits it into chips.
						PlayerClass pcTemp = new PlayerClass();
						pcTemp.setTotStack(new Integer(restoFromSplit));
						changeStack(pcTemp);
						totPot = pcTemp.getTotStack(); 
						// Setting totPotTurnoPrec to the carried amount makes the next hand's
						// all-in thresholds in getAllTotBet start from it.
						totPotTurnoPrec = totPot;
						fish10Bet = pcTemp.getFish10Num();
						fish20Bet = pcTemp.getFish20Num();
						fish50Bet = pcTemp.getFish50Num();
						fish100Bet = pcTemp.getFish100Num();
						fish200Bet = pcTemp.getFish200Num();
						TextView viewTotPot = (TextView) findViewById(R.id.totPot);
						viewTotPot.setText(new Integer(totPot).toString());
					}
				} else {
					// The -1 default never matches, because turnoChat starts at 0 and only grows,
					// so turnoChat+1 is at least 1.
					if (intent.getIntExtra("turnoChat", -1) == turnoChat+1) {
						if ("Fold".equals(command)) {
							// Passing a null view makes foldOther/checkOther/betOther skip the
							// progress dialog, since no button was pressed on this device.
							foldOther(null);
						} else if ("Check".equals(command)) {
							checkOther(null);
						} else if ("Bet".equals(command)) {
							// The sender's bet and in-hand counts are copied into the *Other
							// fields that betOther reads; any missing key counts as 0 chips.
							fish10BetOther = intent.getIntExtra("fish10BetOther", 0);
							fish20BetOther = intent.getIntExtra("fish20BetOther", 0);
							fish50BetOther = intent.getIntExtra("fish50BetOther", 0);
							fish100BetOther = intent.getIntExtra("fish100BetOther", 0);
							fish200BetOther = intent.getIntExtra("fish200BetOther", 0);
							
							fish10NumOther = intent.getIntExtra("fish10NumOther", 0);
							fish20NumOther = intent.getIntExtra("fish20NumOther", 0);
							fish50NumOther = intent.getIntExtra("fish50NumOther", 0);
							fish100NumOther = intent.getIntExtra("fish100NumOther", 0);
							fish200NumOther = intent.getIntExtra("fish200NumOther", 0);
							
							betOther(null);
						}
					}
				}

			}
		};
		// From Android 13, runtime receivers must state whether they are exported. NOT_EXPORTED
		// limits delivery to this app; before it, the app's signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter,
					"com.altarel.stack.manager.permission.CHAT", null);
		}
	}

	/**
	 * Pairs with the registration in onResume; without it each resume would add another live
	 * receiver.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * The four connections follow one pattern: keep the service from its LocalBinder and hand it
	 * this activity through setActInCorso so it can call back. onDestroy picks which one to unbind
	 * from isServer and typeBindService, the same way onCreate picked which to bind.
	 */
	private ServiceConnection mConnServerBlue = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mBoundServerBlue = ((BindServerBlue.LocalBinder) binder).getService();
			mBoundServerBlue.setActInCorso(ChatLobbyActivity.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundServerBlue = null;
		}
	};
	
	private ServiceConnection mConnClientBlue = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mBoundClientBlue = ((BindClientBlue.LocalBinder) binder).getService();
			mBoundClientBlue.setActInCorso(ChatLobbyActivity.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundClientBlue = null;
		}
	};
	
	private ServiceConnection mConnServerWifi = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mBoundServerWifi = ((BindServerWifi.LocalBinder) binder).getService();
			mBoundServerWifi.setActInCorso(ChatLobbyActivity.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundServerWifi = null;
		}
	};
	
	private ServiceConnection mConnClientWifi = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder binder) {
			mBoundClientWifi = ((BindClientWifi.LocalBinder) binder).getService();
			mBoundClientWifi.setActInCorso(ChatLobbyActivity.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundClientWifi = null;
		}
	};
	
	/**
	 * Created in onCreate and used by saveDB, getDB and the game-over delete in changeDealer; the
	 * methods that reach it only do so on the server.
	 */
	DBManager dbManager = null;
	
	/*********** variabili fish **************/
	// variabili per lo startTime, stopTime
	CountDownTimer counter = null;
	/**
	 * The one sound currently playing; every sound path stops and releases the previous player
	 * first, so at most one MediaPlayer is held.
	 */
	MediaPlayer mpSound = null;
	/**
	 * Length in milliseconds of the last countdown started, kept so stopTimeBB can put the minute
	 * and second fields back to it.
	 */
	long time = 0;
	
	/**
	 * Request code for ShowDownActivity, matched in onActivityResult.
	 */
	final int SHOWDOWN_ACTIVITY = 0;
	// id del gioco in salvataggio
	Integer IdGame = null;
	// nomi dei giocatori
	String nameGioc = null;
	// totale stack iniziale per giocatore
	int initTotStack = 0;
	// filenum, per l'avanzamento della progressBar
	int fileNum = 0; 
	// progress Bar
	ProgressDialog progressBar;
	/**
	 * Shared between the worker thread started by loading and the Runnables it posts; the Handler
	 * is built when the activity object is created on the main thread, so its posts run on the UI
	 * thread.
	 */
	private int progressBarStatus = 0;
	private Handler progressBarbHandler = new Handler();
	// variabili per la gestione del gioco
	int bigBlind = 0;
	/**
	 * Chips collected from closed rounds and from folds; bets of the round in progress stay in
	 * each player's totBet until getAllTotBet moves them here.
	 */
	int totPot = 0;
	/**
	 * Pot as it stood when the last round closed; getAllTotBet uses it as the base of each new
	 * all-in threshold.
	 */
	int totPotTurnoPrec = 0;
	/**
	 * Round names indexed by indiceTurno; when getAllTotBet advances to the last index (4) the
	 * showdown starts, so its length sets how many rounds a hand has.
	 */
	String[] tipoTurnoArray = new String[] {"PreFlop","Flop","Turn","River","ShowDown"};
	/**
	 * Dealer position in plArray; the list rotates, so code recomputes it from codeDealer before
	 * using it.
	 */
	int indiceDealer = 0;
	/**
	 * Index into tipoTurnoArray for the current betting round, 0 (PreFlop) at every new hand.
	 */
	int indiceTurno = 0;
	/**
	 * Amount every player must match this round; betBlind sets it to the big blind and
	 * getAllTotBet clears it to 0.
	 */
	int betTurno = 0;
	// codice giocatore dealer
	String codeDealer = "";
	// codice giocatore che ha rilanciato
	String codeRilancio = "";
	/**
	 * While codeRilancio holds the marker "bigBlind", nobody has raised preflop, and changeTurn
	 * closes the round right after the player in codeBigBlind acts instead of waiting for action
	 * to return to a raiser.
	 */
	String codeBigBlind = "";
	// numero di giocatori folded
	int numGiocFold = 0;
	// numero di giocatori usciti dai giochi
	int numGiocOut = 0;
	// numero di giocatori all in
	int numGiocAllIn = 0;	
	// numero di fish di ogni tipo nel piatto
	int fish10Bet = 0;
	/**
	 * Chips of each value in the pot, kept alongside totPot so a single winner can take back the
	 * exact chips rather than a recomputed mix.
	 */
	int fish20Bet = 0;
	int fish50Bet = 0;
	int fish100Bet = 0;
	int fish200Bet = 0;
	// numero di giocatori, questo resta costante durante il gioco
	int numGioc = 0;
	// array di playerClass
	ArrayList plArray = new ArrayList();
	// array per tenere traccia degli allIn nelle varie fasi del gioco
	ArrayList totPotArray = new ArrayList();
	
	/***************** variabili impostazione gioco *****************/
	// variabili per fish
	int fish10Imp = 0;
	/**
	 * Values of the five chip types, read from the intent. Each one is a divisor in
	 * calcoloBetBlind, changeStack and modifyBigBlind, so all five must be non-zero; fish10Imp
	 * also sets the default big blind and the unit the half big blind must be a multiple of.
	 */
	int fish20Imp = 0;
	int fish50Imp = 0;
	int fish100Imp = 0;
	int fish200Imp = 0;
		
	/*********** fine variabili fish **************/
		
    boolean firstMoveFish10 = false;
    /**
     * Drag state per chip image: firstMove records whether the home position has been captured,
     * endMove turns true on release so late MOVE events snap back, dx/dy keep the finger-to-view
     * offset, and xEnd/yEnd hold the drop point compared with the home y in updateBetFishNN. The
     * same set is repeated below for the 20, 50, 100 and 200 chips.
     */
    boolean endMoveFish10 = false;
    float dxFish10,dyFish10,xInitFish10,yInitFish10,xEndFish10,yEndFish10;
       
    boolean firstMoveFish20 = false;
    boolean endMoveFish20 = false;
    float dxFish20,dyFish20,xInitFish20,yInitFish20,xEndFish20,yEndFish20;
    
    boolean firstMoveFish50 = false;
    boolean endMoveFish50 = false;
    float dxFish50,dyFish50,xInitFish50,yInitFish50,xEndFish50,yEndFish50;
    
    boolean firstMoveFish100 = false;
    boolean endMoveFish100 = false;
    float dxFish100,dyFish100,xInitFish100,yInitFish100,xEndFish100,yEndFish100;
    
    boolean firstMoveFish200 = false;
    boolean endMoveFish200 = false;
    float dxFish200,dyFish200,xInitFish200,yInitFish200,xEndFish200,yEndFish200;
	
	/**
	 * usato per riportare indietro l'activity principale
	 * @param v
	 */
	public void indietro(View v) {
		// Returns RESULT_CANCELED to the activity that opened this screen and closes it.
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * lasciando la schermata si fermano il timer e la suoneria e si lascia il servizio legato in
	 * onCreate
	 */
	@Override
	protected void onDestroy() {
		// counter is null when the timer was never started, hence the check.
		if (counter != null) {
			counter.cancel();
		}
		stopPlaying();
		// A reloaded game never binds a service and leaves typeBindService null, so neither branch
		// runs and nothing is unbound.
		if ("blueBindService".equals(typeBindService)) {
			unbindService(isServer ? mConnServerBlue : mConnClientBlue);
		} else if ("wifiBindService".equals(typeBindService)) {
			unbindService(isServer ? mConnServerWifi : mConnClientWifi);
		}
		super.onDestroy();
	}
	
	/**
	 * inizio del conteggio
	 * @param v
	 */
	public void startTimeBB(View v) {
		EditText minuteEdit = (EditText) this.findViewById(R.id.minuteEdit);
		String minute = minuteEdit.getText().toString();
		EditText secondEdit = (EditText) this.findViewById(R.id.secondEdit);
		String second = secondEdit.getText().toString();
		try {
			// Example: "7" and "30" give 7×60000 + 30×1000 = 450000 ms. Empty or non-numeric text
			// throws, the fields reset to 7:00 and no timer is started.
			time = new Integer(minute).intValue() * 60000 + new Integer(second).intValue() * 1000;
		} catch (Exception e) {
			minuteEdit.setText("7");
			secondEdit.setText("00");
			return;
		}
		ImageView ivBtnStart = (ImageView) findViewById(R.id.btnStartTime);
		// Start and stop swap so only one of them can be pressed while the countdown runs.
		ivBtnStart.setVisibility(View.INVISIBLE);
		ImageView ivBtnStop = (ImageView) findViewById(R.id.btnStopTime);
		ivBtnStop.setVisibility(View.VISIBLE);

        // Ticks once a second and rewrites the fields from the remaining time; the countdown
        // itself is not changed by editing them.
        counter = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
            	// questo serve per i minuti
            	EditText minuteEdit = (EditText) findViewById(R.id.minuteEdit);
                // Example: 449000 ms left gives minute 449000/60000 = 7 and second (449000 −
                // 420000)/1000 = 29.
                long minute = millisUntilFinished/60000;
                minuteEdit.setText(String.valueOf(minute));
            	// questo serve per i secondi
            	EditText secondEdit = (EditText) findViewById(R.id.secondEdit);
                long second = (millisUntilFinished - minute * 60000)/1000;
                // Only zero is padded to "00"; other single digits show unpadded, e.g. "5".
                if (second == 0)
                	secondEdit.setText("00");
                else
                	secondEdit.setText(String.valueOf(second));
            }

            public void onFinish() {
                // The ringtone loops until something calls stopPlaying: the stop button,
                // onDestroy, or any action sound.
                startPlaying();
                if (vibrateOn) {
	                Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	                vibe.vibrate(500);
                }
            	EditText minuteEdit = (EditText) findViewById(R.id.minuteEdit);
            	minuteEdit.setText("0");
            	EditText secondEdit = (EditText) findViewById(R.id.secondEdit);
            	secondEdit.setText("00");
            }
         }.start();
	}
	
	public void startPlaying() {
		// Releasing any earlier player first keeps a single MediaPlayer alive.
		stopPlaying();
		if (soundOn) {
			// Looping is set so the alarm keeps sounding until stopped by hand.
			mpSound = MediaPlayer.create(this, R.raw.ringtone3);
			mpSound.setVolume(100, 100);
			mpSound.setLooping(true);
			mpSound.start();
		}
	}
	
	public void stopPlaying() {
		// Nulling after release makes repeated calls do nothing.
		if (mpSound != null) {
	        mpSound.stop();
	        mpSound.release();
	        mpSound = null;
		}
	}
	
	/**
	 * stop al conteggio
	 * @param v
	 */
	public void stopTimeBB(View v) {
        // counter must already exist; the stop button is only made visible by startTimeBB, after
        // the timer is built.
        counter.cancel();
        stopPlaying();
    	EditText minuteEdit = (EditText) findViewById(R.id.minuteEdit);
        // Puts back the configured length, not the remaining time. Example: time 450000 gives 7
        // minutes and (450000 − 420000)/1000 = 30 seconds.
        long minute = time/60000;
        minuteEdit.setText(String.valueOf(minute));
    	EditText secondEdit = (EditText) findViewById(R.id.secondEdit);
        long second = (time - minute * 60000)/1000;
        if (second == 0)
        	secondEdit.setText("00");
        else
        	secondEdit.setText(String.valueOf(second));
		ImageView ivBtnStart = (ImageView) findViewById(R.id.btnStartTime);
		ivBtnStart.setVisibility(View.VISIBLE);
		ImageView ivBtnStop = (ImageView) findViewById(R.id.btnStopTime);
		ivBtnStop.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * permette di modificare il big blind, solo se la metà è multipla del fish10
	 * @param v
	 */
	public void modifyBigBlind(View v) {
		EditText tvBB = (EditText) findViewById(R.id.bigBlindText);
		int tempBB = 0;
		try {
			// Non-numeric text throws here and lands in the catch below; so does a fish10Imp of 0,
			// through the modulo.
			tempBB = new Integer(tvBB.getText().toString());
			// Half the big blind must be a multiple of the smallest chip. With a value of 10, a
			// big blind of 30 gives 15 % 10 = 5, so it is rejected and reset to 20. A value of 0
			// passes the check; text that is not a number is handled below as bad input.
			if ((tempBB/2) % fish10Imp > 0) {
				TextView tvAvviso = (TextView) findViewById(R.id.avviso);
				tvAvviso.setText(R.string.metaBigBlindError);
				// The rejected value is replaced by the default of two smallest chips, e.g. 2 × 10
				// = 20.
				bigBlind = fish10Imp * 2;
				tvBB.setText(new Integer(bigBlind).toString());
			} else {
				TextView tvAvviso = (TextView) findViewById(R.id.avviso);
				tvAvviso.setText(R.string.BigBlindModificato);
				bigBlind = tempBB;
			}
		} catch (Exception e) {
			TextView tvAvviso = (TextView) findViewById(R.id.avviso);
			tvAvviso.setText(R.string.BigBlindMalFormat);
			bigBlind = fish10Imp * 2;
			tvBB.setText(new Integer(bigBlind).toString());
		}
		// invio il nuovo big blind a tutti
		try {
			// The value is sent after local validation; a server broadcasts it, a client sends it
			// on, and receivers apply it in the "SetBB" branch of the broadcast receiver.
			JSONObject jsonData = new JSONObject();
			jsonData.put("command", "SetBB");
			jsonData.put("newBB", bigBlind);
			if (isServer) {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundServerBlue != null) {
						mBoundServerBlue.broadcastMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundServerWifi != null) {
						mBoundServerWifi.broadcastMsg(jsonData.toString());
					}
					
				}

			} else {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundClientBlue != null) {
						mBoundClientBlue.sendMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundClientWifi != null) {
						mBoundClientWifi.sendMsg(jsonData.toString());
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// caso di ShowDownActivity
		case SHOWDOWN_ACTIVITY:
			if (resultCode == RESULT_OK) {
				// ho ricevuto i giocatori che hanno vinto
				boolean singleWinner = data.getBooleanExtra("singleWinner", true);
				int numWinner = data.getIntExtra("numWinner", 0);
				ArrayList alPcWinner = new ArrayList();
				for (int count = 0; count < numWinner; count++) {
					// Each pcWinner entry carries the share in totWin that changeDealer adds to
					// the matching player's stack.
					alPcWinner.add((PlayerClass)data.getSerializableExtra("pcWinner"+count));
				}
				try {
					// Only the server sends "Winner"; clients apply the same payout when that
					// command reaches their receiver, since they never open the showdown screen
					// themselves.
					JSONObject jsonData = new JSONObject();
					jsonData.put("command", "Winner");
					jsonData.put("numWinner", numWinner);
					for (int count = 0; count < numWinner; count++) {
						PlayerClass pcTemp = (PlayerClass)alPcWinner.get(count);
						jsonData.put("codePl"+count, pcTemp.getCodePl());
						jsonData.put("totWin"+count, pcTemp.getTotWin());
					}

					if (isServer) {
						if ("blueBindService".equals(typeBindService)) {
							if (mBoundServerBlue != null) {
								mBoundServerBlue.broadcastMsg(jsonData.toString());
							}
						} else if ("wifiBindService".equals(typeBindService)) {
							if (mBoundServerWifi != null) {
								mBoundServerWifi.broadcastMsg(jsonData.toString());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Same payout sequence as the receiver's "Winner" branch, so server and clients
				// end in the same state.
				changeDealer(alPcWinner, singleWinner);
				// il resto non diviso tra i vincitori resta nel piatto
				int restoFromSplit = checkTot(false);
				// A positive leftover from checkTot stays in the pot of the new hand, split into
				// chips by changeStack.
				if (restoFromSplit > 0) {
					PlayerClass pcTemp = new PlayerClass();
					pcTemp.setTotStack(new Integer(restoFromSplit));
					changeStack(pcTemp);
					totPot = pcTemp.getTotStack(); 
					totPotTurnoPrec = totPot;
					fish10Bet = pcTemp.getFish10Num();
					fish20Bet = pcTemp.getFish20Num();
					fish50Bet = pcTemp.getFish50Num();
					fish100Bet = pcTemp.getFish100Num();
					fish200Bet = pcTemp.getFish200Num();
					TextView viewTotPot = (TextView) findViewById(R.id.totPot);
					viewTotPot.setText(new Integer(totPot).toString());
				}
				// Saves after the new hand's blinds are posted; hiding undo right after means the
				// payout cannot be stepped back.
				saveDB();
				ImageView ivBtnUndo = (ImageView) findViewById(R.id.btnUndo);
				ivBtnUndo.setVisibility(View.INVISIBLE);
			} else {
				// Cancelled showdown: the last state saved by saveDB (taken before the last
				// action) is read back and the round and turn are redrawn.
				getDB();
				TextView tipoTurnoView = (TextView) findViewById(R.id.tipoTurno);
				tipoTurnoView.setText(tipoTurnoArray[indiceTurno]);
				TextView viewTotPot = (TextView) findViewById(R.id.totPot);
				viewTotPot.setText(new Integer(totPot).toString());
				setTurnEffettivo();
			}
		}
	}
	
	/**
	 * metodo che imposta il nuovo dealer quando una o più persone vincono
	 * @param alPcWinner
	 * @param singleWinner
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private void changeDealer(ArrayList alPcWinner, boolean singleWinner) {
		// First pass over every seat: find the old dealer's position from codeDealer, credit each
		// winner's totWin, clear per-hand fields, and mark players left with no chips as
		// eliminated.
		for (int count = 0; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			if (pcTemp.getCodePl().equals(codeDealer)) {
				indiceDealer = count;
			}
			for (int count2 = 0; count2 < alPcWinner.size(); count2++) {
				PlayerClass pcTemp2 = (PlayerClass)alPcWinner.get(count2);
				if (pcTemp2.getCodePl().equals(pcTemp.getCodePl())) {
					// totWin is added to the total stack first; the chip counts are then made to
					// match in one of the two ways below.
					pcTemp.setTotStack(new Integer(pcTemp.getTotStack().intValue() + pcTemp2.getTotWin().intValue()));
					// Several winners: the pot's chips cannot be split exactly, so changeStack
					// rebuilds this player's chips from the new total. One winner: the pot's chips
					// (fishNNBet) are added as they are.
					if (!singleWinner) {
						changeStack(pcTemp);
					} else {
						// A zero share leaves chips untouched and shows no message.
						if (pcTemp2.getTotWin().intValue() != 0) {
							TextView tvAvviso = (TextView) findViewById(R.id.avviso);
							tvAvviso.setText(getString(R.string.ilGiocatore) + " " + pcTemp2.getNamePl() + " " + getString(R.string.haVinto) + " " + pcTemp2.getTotWin().toString());
							pcTemp.setFish10Num(new Integer(pcTemp.getFish10Num().intValue() + fish10Bet));
							pcTemp.setFish20Num(new Integer(pcTemp.getFish20Num().intValue() + fish20Bet));
							pcTemp.setFish50Num(new Integer(pcTemp.getFish50Num().intValue() + fish50Bet));
							pcTemp.setFish100Num(new Integer(pcTemp.getFish100Num().intValue() + fish100Bet));
							pcTemp.setFish200Num(new Integer(pcTemp.getFish200Num().intValue() + fish200Bet));
						}
					}
				}
			}
			// resettaggio dati
			pcTemp.setTotAllInPers(new Integer(0));
			// Every player is put back in the hand, so only isEliminato matters when choosing the
			// next dealer.
			pcTemp.setTotBet(new Integer(0));
			pcTemp.setFish10Bet(new Integer(0));
			pcTemp.setFish20Bet(new Integer(0));
			pcTemp.setFish50Bet(new Integer(0));
			pcTemp.setFish100Bet(new Integer(0));
			pcTemp.setFish200Bet(new Integer(0));
			pcTemp.setTotFold(new Integer(0));
			pcTemp.setTotWin(new Integer(0));
			pcTemp.setInGioco(true);
			// A player reaching 0 is eliminated once and counted once in numGiocOut, which is
			// never decremented here.
			if (!pcTemp.isEliminato()) {
				if (pcTemp.getTotStack().intValue() == 0) {
					pcTemp.setEliminato(true);
					numGiocOut++;
				}
			}
		}
		// The button moves one seat on, wrapping at numGioc. Example: 4 players, old dealer at 3 →
		// search starts at 0; if seat 0 is eliminated and seat 1 is not, seat 1 deals.
		indiceDealer++;
		if (indiceDealer == numGioc) {
			indiceDealer = 0;
		}
		// Search from the next seat to the end first, then from 0 up to it; if no one qualifies
		// indiceDealer keeps the next-seat value.
		boolean trovatoNewDealer = false;
		for (int count = indiceDealer; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			if (pcTemp.isInGioco() && !pcTemp.isEliminato()) {
				indiceDealer = count;
				trovatoNewDealer = true;
				break;
			}
		}
		if (!trovatoNewDealer) {
			for (int count = 0; count < indiceDealer; count++) {
				PlayerClass pcTemp = (PlayerClass)plArray.get(count);
				if (pcTemp.isInGioco() && !pcTemp.isEliminato()) {
					indiceDealer = count;
					break;
				}
			}
		}
		
		// resetto i dati di gioco
		TextView viewTotPot = (TextView) findViewById(R.id.totPot);
		// Hand state is cleared after the dealer is chosen, since the loops above still read
		// codeDealer and the pot chip counts.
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
		// A fresh list of all-in thresholds for the new hand.
		totPotArray = new ArrayList();
		// ruotare i giocatori partendo dal nuovo dealer
		ruotateUntilDealer();
		// messaggio di apertura
		if (progressBar != null) {
			// ruotateUntilDealer (just above) moves the new dealer to index 0 and shifts
			// indicePrinc with it; betBlind expects the dealer there.
			progressBar.setMessage(getString(R.string.cambioDealer) + " " + ((PlayerClass)plArray.get(0)).getNamePl() + "...");
		}
		// One player left ends the game: congratulations and the saved game is deleted; otherwise
		// blinds are posted, heads-up when exactly two remain.
		if ((numGioc - numGiocOut) == 1) {
			TextView tvAvviso = (TextView) findViewById(R.id.avviso);
			tvAvviso.setText(getString(R.string.congratulazioni) + " " + ((PlayerClass)plArray.get(0)).getNamePl() + " " + getString(R.string.fineCongratulazioni));
			dbManager.delete(getIdGame());
		} else {
			betBlind((numGioc - numGiocOut) == 2);
		}
	}

	/**
	 * Fermare le animazioni.
	 */
	private void stopAnimation(View v) {
		// Both the view animation and the ViewPropertyAnimator (API 14+) are cancelled, so a drag
		// animation cannot carry on after the chip is snapped home.
		v.clearAnimation();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			v.animate().cancel();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_lobby);
		
		// Needed before loadGame, which reads through it when a saved game is opened.
		dbManager = new DBManager(this);
				
		TextView totStackView = (TextView) findViewById(R.id.totStackPrinc);
		// Touching the stack total splits the displayed total into a fresh chip mix through
		// changeStack(null).
		totStackView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

		        switch (event.getActionMasked()) {
		        case MotionEvent.ACTION_MOVE:
		            break;
		        case MotionEvent.ACTION_POINTER_DOWN:
		        case MotionEvent.ACTION_DOWN:
		        	// A second finger touching down also triggers the split.
		        	changeStack(null);
		            break;
		        case MotionEvent.ACTION_UP:
		            break;
		        }
		        
		        
		        // Consuming every event keeps the view receiving the rest of the gesture.
		        return true;
			}
		});
		
		/* gestione eventi chip */
		/*****************************************************************************/
		/*****************************************************************************/
		/********************************* GESTIONE EVENTI ***************************/
		/*****************************************************************************/
		/*****************************************************************************/
		ImageView ivFish10 = (ImageView) findViewById(R.id.fish10);
		// Drag-to-bet for the 10 chip: down records the home spot and finger offset, move makes
		// the image follow the finger, and up or cancel snaps it home and lets updateBetFish10
		// compare the drop height with home. Dropping above moves one chip into the bet, dropping
		// below takes one back.
		ivFish10.setOnTouchListener(new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The value label under the chip is hidden while dragging and shown again on
				// release.
				TextView tvFish10Imp = (TextView) findViewById(R.id.fish10Imp);

		        switch (event.getActionMasked()) {
		        case MotionEvent.ACTION_MOVE:
		        	if (!endMoveFish10) {
			            // Do not use v.getLeft() or v.getTop() but rather v.getX() and v.getY()
			            // and then set them back otherwise it won't work after the second move
			            v.animate().x(event.getRawX() + dxFish10).y(event.getRawY() + dyFish10).setDuration(0).start();
		        	} else {
		        		// After release, stray MOVE events only keep the image at home.
		        		v.setX(xInitFish10);
		        		v.setY(yInitFish10);
		        	}
		            break;
		        case MotionEvent.ACTION_DOWN:
		        case MotionEvent.ACTION_POINTER_DOWN:
		        	endMoveFish10 = false;
		        	tvFish10Imp.setVisibility(View.INVISIBLE);
		        	// Home is captured on the very first touch only; later touches first put the
		        	// image back there so the offset is measured from the true home.
		        	if (firstMoveFish10) {
			        	v.setX(xInitFish10);
			        	v.setY(yInitFish10);
		        	} else {
		        		firstMoveFish10 = true;
				        xInitFish10 = v.getX();
				        yInitFish10 = v.getY();
		        	}
		            // Offset so the image keeps its place under the finger: new x = rawX + dx.
		            // Example: home 100, finger at 130 → dx −30; finger moves to 180 → image x
		            // 150.
		            dxFish10 = xInitFish10 - event.getRawX();
		            dyFish10 = yInitFish10 - event.getRawY();
		            break;
		        case MotionEvent.ACTION_UP:
		        case MotionEvent.ACTION_POINTER_UP:
		        case MotionEvent.ACTION_CANCEL:
		        	endMoveFish10 = true;
		        	stopAnimation(v);
		        	// The drop point is read before snapping home, since updateBetFish10 compares
		        	// yEndFish10 with yInitFish10.
		        	xEndFish10 = v.getX();
		        	yEndFish10 = v.getY();
		        	v.setX(xInitFish10);
		        	v.setY(yInitFish10);
		        	tvFish10Imp.setVisibility(View.VISIBLE);
		        	updateBetFish10();
		            break;
		        // Any other action also returns the image home.
		        default:
		        	v.setX(xInitFish10);
		        	v.setY(yInitFish10);
		        }	        
		        // Returning true keeps MOVE and UP events coming to this listener.
		        return true;
			}
		});
				
		/*****************************************************************************************************/
		
		ImageView ivFish20 = (ImageView) findViewById(R.id.fish20);
		// Same drag handling as the 10 chip, with the 20 chip's own fields and updateBetFish20.
		ivFish20.setOnTouchListener(new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView tvFish20Imp = (TextView) findViewById(R.id.fish20Imp);

		        switch (event.getActionMasked()) {
		        case MotionEvent.ACTION_MOVE:
		        	if (!endMoveFish20) {
			            // Do not use v.getLeft() or v.getTop() but rather v.getX() and v.getY()
			            // and then set them back otherwise it won't work after the second move
			            v.animate().x(event.getRawX() + dxFish20).y(event.getRawY() + dyFish20).setDuration(0).start();
		        	} else {
		        		v.setX(xInitFish20);
		        		v.setY(yInitFish20);
		        	}
		            break;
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
		        }	        
		        return true;
			}
		});
		
		/*****************************************************************************************************/

		ImageView ivFish50 = (ImageView) findViewById(R.id.fish50);
		// Same drag handling as the 10 chip, with the 50 chip's own fields and updateBetFish50.
		ivFish50.setOnTouchListener(new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView tvFish50Imp = (TextView) findViewById(R.id.fish50Imp);
		        switch (event.getActionMasked()) {
		        case MotionEvent.ACTION_MOVE:
		        	if (!endMoveFish50) {
			            // Do not use v.getLeft() or v.getTop() but rather v.getX() and v.getY()
			            // and then set them back otherwise it won't work after the second move
			            v.animate().x(event.getRawX() + dxFish50).y(event.getRawY() + dyFish50).setDuration(0).start();
		        	} else {
		        		v.setX(xInitFish50);
		        		v.setY(yInitFish50);
		        	}
		            break;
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
		        }	        
		        return true;
			}
		});
		
		/*****************************************************************************************************/

		ImageView ivFish100 = (ImageView) findViewById(R.id.fish100);
		// Same drag handling as the 10 chip, with the 100 chip's own fields and updateBetFish100.
		ivFish100.setOnTouchListener(new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView tvFish100Imp = (TextView) findViewById(R.id.fish100Imp);
		        switch (event.getActionMasked()) {
		        case MotionEvent.ACTION_MOVE:
		        	if (!endMoveFish100) {
			            // Do not use v.getLeft() or v.getTop() but rather v.getX() and v.getY()
			            // and then set them back otherwise it won't work after the second move
			            v.animate().x(event.getRawX() + dxFish100).y(event.getRawY() + dyFish100).setDuration(0).start();
		        	} else {
		        		v.setX(xInitFish100);
		        		v.setY(yInitFish100);
		        	}
		            break;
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
		        }	        
		        return true;
			}
		});
				
		/*****************************************************************************************************/
		// gestione fish200
		ImageView ivFish200 = (ImageView) findViewById(R.id.fish200);
		// Same drag handling as the 10 chip, with the 200 chip's own fields and updateBetFish200.
		ivFish200.setOnTouchListener(new View.OnTouchListener() {
	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				TextView tvFish200Imp = (TextView) findViewById(R.id.fish200Imp);
		        switch (event.getActionMasked()) {
		        case MotionEvent.ACTION_MOVE:
		        	if (!endMoveFish200) {
			            // Do not use v.getLeft() or v.getTop() but rather v.getX() and v.getY()
			            // and then set them back otherwise it won't work after the second move
			            v.animate().x(event.getRawX() + dxFish200).y(event.getRawY() + dyFish200).setDuration(0).start();
		        	} else {
		        		v.setX(xInitFish200);
		        		v.setY(yInitFish200);
		        	}
		            break;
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
		        }	        
		        return true;
			}
		});
		/*****************************************************************************/
		/*****************************************************************************/
		/********************************* FINE GESTIONE EVENTI **********************/
		/*****************************************************************************/
		/*****************************************************************************/
				
		// intent

		Intent i = getIntent();

		// -1 means a new game. Any other id reloads a saved one, which only the server keeps.
		IdGame = i.getIntExtra("IdGame", -1);
		// Read before either branch, since getDB and saveDB only act when this is true.
		isServer = i.getBooleanExtra("isServer", false);
		if (IdGame != -1) {
			// Reload path: plArray is rebuilt by getDB inside loadGame; no service is bound and
			// typeBindService stays null.
			plArray = new ArrayList();
			// devo recuperare dati dal db
			loadGame();
		} else {
			// A null id marks a game that has not been saved yet.
			IdGame = null;
			// Every player starts with the same total and chip counts from the intent, and the
			// table's expected sum in checkTot is this value times numGioc.
			Integer totStack = i.getIntExtra("totStack", 0);
			initTotStack = totStack;
			numGioc = i.getIntExtra("numGioc", 0);
			indicePrinc = i.getIntExtra("indicePrinc", 0);
			typeBindService = i.getStringExtra("typeBindService");
			if (!isServer) {
				if ("blueBindService".equals(typeBindService)) {
					// A client binds the client service of the chosen transport; the server branch
					// below binds the server service.
					this.bindService(new Intent(this, BindClientBlue.class),
							mConnClientBlue, Context.BIND_AUTO_CREATE);
				} else if ("wifiBindService".equals(typeBindService)) {
					this.bindService(new Intent(this, BindClientWifi.class),
							mConnClientWifi, Context.BIND_AUTO_CREATE);
				}
				// il client non gestisce salvataggio, big blind e tempo
				ImageView ivSave = (ImageView)findViewById(R.id.btnSave);
				ivSave.setVisibility(View.INVISIBLE);
				ImageView ivBtnBB = (ImageView)findViewById(R.id.btnBB);
				ivBtnBB.setVisibility(View.INVISIBLE);
				EditText etBBB = (EditText)findViewById(R.id.bigBlindText);
				// The field is disabled but still rewritten by the "SetBB" branch of the receiver.
				etBBB.setEnabled(false);
				ImageView ivBtnStart = (ImageView)findViewById(R.id.btnStartTime);
				ivBtnStart.setVisibility(View.INVISIBLE);
				EditText minuteEdit = (EditText)findViewById(R.id.minuteEdit);
				minuteEdit.setVisibility(View.INVISIBLE);
				TextView tvSepar = (TextView)findViewById(R.id.separTime);
				tvSepar.setVisibility(View.INVISIBLE);
				EditText etSecond = (EditText)findViewById(R.id.secondEdit);
				etSecond.setVisibility(View.INVISIBLE);
			} else {
				if ("blueBindService".equals(typeBindService)) {
					this.bindService(new Intent(this, BindServerBlue.class),
							mConnServerBlue, Context.BIND_AUTO_CREATE);
				} else if ("wifiBindService".equals(typeBindService)) {
					this.bindService(new Intent(this, BindServerWifi.class),
							mConnServerWifi, Context.BIND_AUTO_CREATE);
				}
				userList = new ArrayList();
				for (int count = 0; count < numGioc; count++) {
					ChatClient serializableExtra = (ChatClient) i.getSerializableExtra("chatClient" + count);
				}
				
			}
			// carico i dati del giocatore primario
			// carico il totale ricevuto all'avvio
			Integer fish10Num = i.getIntExtra("fish10Num", 0);
			// The same five counts are given to every player created below.
			Integer fish20Num = i.getIntExtra("fish20Num", 0);
			Integer fish50Num = i.getIntExtra("fish50Num", 0);
			Integer fish100Num = i.getIntExtra("fish100Num", 0);
			Integer fish200Num = i.getIntExtra("fish200Num", 0);
			String namePl = "";
			try {
				// If chatClient0 is missing or unreadable the local player keeps an empty name and
				// the error is printed.
				namePl = ((ChatClient)i.getSerializableExtra("chatClient0")).name;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Codes "pl0", "pl1", … are the creation positions; they stay fixed while the list
			// rotates and are how players are matched across devices.
			plArray.add(new PlayerClass("pl0", namePl, fish10Num, fish20Num,
					fish50Num, fish100Num, fish200Num, totStack));
			// Comma-separated names with no trailing comma, e.g. three players A, B, C give
			// "A,B,C".
			nameGioc = namePl + ",";
			// carico i dati degli altri giocatori
			for (int count = 1; count < numGioc; count++) {
				// The intent must carry chatClient1 … chatClient(numGioc−1); a missing one fails
				// here with no catch.
				namePl = ((ChatClient)i.getSerializableExtra("chatClient" + count)).name;
				nameGioc = nameGioc + namePl;
				if (count != numGioc-1) {
					nameGioc = nameGioc + ",";
				}
				plArray.add(new PlayerClass("pl" + count, namePl, fish10Num,
						fish20Num, fish50Num, fish100Num, fish200Num, totStack));
			}
			
			
			fish10Imp = i.getIntExtra("fish10Imp", 0);
			fish20Imp = i.getIntExtra("fish20Imp", 0);
			fish50Imp = i.getIntExtra("fish50Imp", 0);
			fish100Imp = i.getIntExtra("fish100Imp", 0);
			fish200Imp = i.getIntExtra("fish200Imp", 0);
			// Default big blind is two smallest chips, e.g. 10 → 20.
			bigBlind = fish10Imp * 2;
			
			// Seats are laid out before the blinds, then betBlind posts them, heads-up when
			// numGioc is 2.
			setVisibility();
			
			// metto il big blind, piccolo blind e dealer
			betBlind((numGioc == 2));
		}
	}

	/**
	 * metodo che setta le visibilità di tutti gli elementi intorno al tavolo da
	 * gioco partendo dal centro
	 */
	private void setVisibility() {
		// Places the other players' labels (seats 1 … numGioc−1) in an arc around the top centre
		// by setting padding only.
		int middleCount = numGioc / 2;
		boolean isEven = numGioc % 2 == 0;
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Example: width 1080, 5 players → middleCount 2, delta 540/4 = 135, xRif 540 − 67 = 473;
		// seats 1–4 get left padding 203, 338, 608, 743 and top 82, 42, 42, 82. With 4 players
		// seat 2 sits in the centre at the top.
		int delta = (size.x / 2) / (middleCount + 2);
		int xRif = size.x / 2 - delta / 2;
		int yRif = 2;
		for (int count = 1; count < numGioc; count++) {
			String tempId = "totBetPl" + count;
			// The layout must define totBetPl, namePl and totStackPl for every seat from 1 to
			// numGioc−1, since ids are looked up by these names.
			TextView tempView = (TextView) findViewById(getResources()
					.getIdentifier(tempId, "id", getPackageName()));
			tempView.setText("");
			tempView.setVisibility(View.VISIBLE);
			int paddingLeft, paddingTop;
			// Seats past the middle go right and down; seats up to the middle go left and down,
			// shifted one more step when the count is odd so the two sides mirror.
			if (count > middleCount) {
				int distanzaMiddle = count - middleCount;
				paddingLeft = delta * distanzaMiddle;
				paddingTop = 40 * distanzaMiddle;
			} else {
				int distanzaMiddle = middleCount - count;
				paddingLeft = 0 - delta * distanzaMiddle
						- ((isEven) ? 0 : delta);
				paddingTop = 40 * distanzaMiddle + ((isEven) ? 0 : 40);
			}
			// yRif of 2 keeps the nearest seats just off the top edge.
			tempView.setPadding(xRif + paddingLeft, yRif + paddingTop, 0, 0);

			tempId = "namePl" + count;
			tempView = (TextView) findViewById(getResources().getIdentifier(
					tempId, "id", getPackageName()));
			tempView.setText("");
			tempView.setVisibility(View.VISIBLE);
			tempId = "totStackPl" + count;
			tempView = (TextView) findViewById(getResources().getIdentifier(
					tempId, "id", getPackageName()));
			tempView.setText("");
			tempView.setVisibility(View.VISIBLE);
		}
		
		// setto il bigBlind
		EditText tvBB = (EditText) findViewById(R.id.bigBlindText);
		tvBB.setText(new Integer(bigBlind).toString());

		// setto i fish
		TextView fish10ImpView = (TextView) findViewById(R.id.fish10Imp);
		fish10ImpView.setText(new Integer(fish10Imp).toString());
		TextView fish20ImpView = (TextView) findViewById(R.id.fish20Imp);
		fish20ImpView.setText(new Integer(fish20Imp).toString());
		TextView fish50ImpView = (TextView) findViewById(R.id.fish50Imp);
		fish50ImpView.setText(new Integer(fish50Imp).toString());
		TextView fish100ImpView = (TextView) findViewById(R.id.fish100Imp);
		fish100ImpView.setText(new Integer(fish100Imp).toString());
		TextView fish200ImpView = (TextView) findViewById(R.id.fish200Imp);
		fish200ImpView.setText(new Integer(fish200Imp).toString());

	}
	
	private void calcoloBetBlind(int blind, PlayerClass pcTemp) {
		// Posts a blind from one player's chips. If it equals or exceeds the stack the player goes
		// all-in with everything; otherwise chips are taken greedily from 200 down to 10.
		int oldBlind = blind;
		// All-in blind: the whole stack and every chip move into the bet and numGiocAllIn counts
		// the player.
		if (blind >= pcTemp.getTotStack().intValue()) {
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
			pcTemp.setTotBet(new Integer(blind));
			boolean settato = false;
			// Loops until the blind is paid in exact chips; each pass takes what it can per value
			// and, if something is left, regroups the stack and tries again.
			while (!settato) {
				if ((blind/fish200Imp) > 0) {
					if (pcTemp.getFish200Num().intValue() > 0) {
						// If the player has more chips of this value than needed, only blind/value
						// of them are used; otherwise all of them are, and blind drops by what
						// they cover.
						if (pcTemp.getFish200Num().intValue() > (blind/fish200Imp)) {
							pcTemp.setFish200Bet(blind/fish200Imp);
							int tempFish200Num = pcTemp.getFish200Num();
							tempFish200Num = tempFish200Num - blind/fish200Imp;
							pcTemp.setFish200Num(new Integer(tempFish200Num));
							blind = blind - ((blind/fish200Imp) * fish200Imp);
						} else {
							int tempFish200Num = pcTemp.getFish200Num();
							pcTemp.setFish200Bet(pcTemp.getFish200Num());
							pcTemp.setFish200Num(new Integer(0));
							blind = blind - fish200Imp * tempFish200Num;
						}
					}
				}
				// fish100
				if ((blind/fish100Imp) > 0) {
					if (pcTemp.getFish100Num().intValue() > 0) {
						if (pcTemp.getFish100Num().intValue() > (blind/fish100Imp)) {
							pcTemp.setFish100Bet(blind/fish100Imp);
							int tempFish100Num = pcTemp.getFish100Num();
							tempFish100Num = tempFish100Num - blind/fish100Imp;
							pcTemp.setFish100Num(new Integer(tempFish100Num));
							blind = blind - ((blind/fish100Imp) * fish100Imp);
						} else {
							int tempFish100Num = pcTemp.getFish100Num();
							pcTemp.setFish100Bet(pcTemp.getFish100Num());
							pcTemp.setFish100Num(new Integer(0));
							blind = blind - fish100Imp * tempFish100Num;
						}
					}
				}
				// fish50
				if ((blind/fish50Imp) > 0) {
					if (pcTemp.getFish50Num().intValue() > 0) {
						if (pcTemp.getFish50Num().intValue() > (blind/fish50Imp)) {
							pcTemp.setFish50Bet(blind/fish50Imp);
							int tempFish50Num = pcTemp.getFish50Num();
							tempFish50Num = tempFish50Num - blind/fish50Imp;
							pcTemp.setFish50Num(new Integer(tempFish50Num));
							blind = blind - ((blind/fish50Imp) * fish50Imp);
						} else {
							int tempFish50Num = pcTemp.getFish50Num();
							pcTemp.setFish50Bet(pcTemp.getFish50Num());
							pcTemp.setFish50Num(new Integer(0));
							blind = blind - fish50Imp * tempFish50Num;
						}
					}
				}
				// fish20
				if ((blind/fish20Imp) > 0) {
					if (pcTemp.getFish20Num().intValue() > 0) {
						if (pcTemp.getFish20Num().intValue() > (blind/fish20Imp)) {
							pcTemp.setFish20Bet(blind/fish20Imp);
							int tempFish20Num = pcTemp.getFish20Num().intValue();
							tempFish20Num = tempFish20Num - blind/fish20Imp;
							pcTemp.setFish20Num(new Integer(tempFish20Num));
							blind = blind - ((blind/fish20Imp) * fish20Imp);
						} else {
							int tempFish20Num = pcTemp.getFish20Num();
							pcTemp.setFish20Bet(pcTemp.getFish20Num());
							pcTemp.setFish20Num(new Integer(0));
							blind = blind - fish20Imp * tempFish20Num;
						}
					}
				}
				// fish10
				if ((blind/fish10Imp) > 0) {
					if (pcTemp.getFish10Num().intValue() > 0) {
						if (pcTemp.getFish10Num().intValue() > (blind/fish10Imp)) {
							pcTemp.setFish10Bet(blind/fish10Imp);
							int tempFish10Num = pcTemp.getFish10Num();
							tempFish10Num = tempFish10Num - blind/fish10Imp;
							pcTemp.setFish10Num(new Integer(tempFish10Num));
							blind = blind - ((blind/fish10Imp) * fish10Imp);
						} else {
							int tempFish10Num = pcTemp.getFish10Num();
							pcTemp.setFish10Bet(pcTemp.getFish10Num());
							pcTemp.setFish10Num(new Integer(0));
							blind = blind - fish10Imp * tempFish10Num;
						}
					}
				}
				// Exact change found: the stack is reduced by the whole original blind (oldBlind),
				// since blind was worked down to 0.
				if (blind == 0) {
					settato = true;
					int tempTotStack = pcTemp.getTotStack().intValue();
					tempTotStack = tempTotStack - oldBlind; 
					pcTemp.setTotStack(new Integer(tempTotStack));
				} else {
					// No exact change: changeStack rebuilds the counts from the untouched
					// totStack, which also gives back the chips taken in this pass. Example:
					// values 10/20/50/100/200, blind 10, only one 50 chip and stack 50 → first
					// pass pays nothing, changeStack gives five 10s, next pass bets one, stack 40.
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
	
	private void betBlind() {
		// Shortcut for a table of three or more.
		betBlind(false);
	}
	
	/**
	 * settaggio iniziale dei blind e del dealer
	 */
	private void betBlind(boolean isHeadsUp) {
		// indice iniziale del turno a zero
		indiceTurno = 0;
		// Every hand starts at PreFlop.
		TextView tipoTurnoView = (TextView) findViewById(R.id.tipoTurno);
		tipoTurnoView.setText(tipoTurnoArray[indiceTurno]);
		// definizione codice del dealer
		PlayerClass pcDealer = (PlayerClass)plArray.get(0);
		// The dealer must be at index 0 when this runs: pl0 at the start of a game, or the player
		// ruotateUntilDealer put there in changeDealer.
		codeDealer = pcDealer.getCodePl();
		// in heads up lo small blind è il dealer, altrimenti ruoto l'array
		PlayerClass pcSmall = null;
		// Heads-up the dealer posts the small blind; otherwise the list moves on to the next
		// active player, who posts it.
		if (isHeadsUp) {
			pcSmall = pcDealer;
		} else {
			ruotatePlArray();
			// small blind parte
			pcSmall = (PlayerClass)plArray.get(0);
		}
		// impostazione small blind
		int smallBlind = bigBlind / 2;
		// Example: big blind 20 → small blind 10.
		calcoloBetBlind(smallBlind, pcSmall);
		// ruotare l'array per dare lo spazio al big blind
		ruotatePlArray();
		// big blind
		PlayerClass pcBig = (PlayerClass)plArray.get(0);
		// The marker "bigBlind" in codeRilancio tells changeTurn to close preflop once the big
		// blind has acted if nobody raised.
		betTurno = bigBlind;
		codeRilancio = "bigBlind";
		codeBigBlind = pcBig.getCodePl();
		calcoloBetBlind(bigBlind, pcBig);
		// One more rotation gives action to the player after the big blind; heads-up that is the
		// dealer again.
		ruotatePlArray();
		setTurnEffettivo();
	}
	
	private void setViewPrinc(PlayerClass pcPrinc) {
		// Copies one player's name, bet, stack and chip counts into the main panel views.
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
		// Turn change after a player's action, as opposed to one that follows closing a round.
		changeTurn("");
	}
	
	/**
	 * Usato quando passa il turno, e si sposta in senso orario l'indice
	 */
	private void changeTurn(String from) {
		// salvo i miei dati personali se non arrivo da getAllTotBet
		if (!"getAllTotBet".equals(from)) {
			// The panel's stack and chips are written back to the acting player only after an
			// action, not after getAllTotBet. Later in this method checkTot(true) checks the
			// table's sum after every turn change.
			saveDatiPrinc();
		}
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		// pcPrinc is the player who just acted; after rotation index 0 holds the next active one.
		ruotatePlArray();
		PlayerClass pcNext = (PlayerClass)plArray.get(0);
		// se il nuovo giocatore coincide con l'ultimo rilancio
		// cambia il turno
		if ((codeRilancio.equals(pcNext.getCodePl())) && !"bigBlind".equals(codeRilancio)) {
			if (progressBar != null) {
				progressBar.setMessage(getString(R.string.cambioTurno) + " " + tipoTurnoArray[indiceTurno+1] + "...");
			}
			getAllTotBet();
		} else if ((codeBigBlind.equals(pcPrinc.getCodePl())) && "bigBlind".equals(codeRilancio)) {
			if (progressBar != null) {
				progressBar.setMessage(getString(R.string.cambioTurno) + " " + tipoTurnoArray[indiceTurno+1] + "...");
			}
			getAllTotBet();
		} else {
			// altrimenti setto i valori del prossimo turno
			if (progressBar != null && !"getAllTotBet".equals(from)) {
				progressBar.setMessage(getString(R.string.giocatore) + " " + pcNext.getNamePl() + "...");
			} else if (progressBar != null) {
				progressBar.setMessage(getString(R.string.cambioTurno) + " " + tipoTurnoArray[indiceTurno] + "..." + 
						getString(R.string.giocatore) + " " + pcNext.getNamePl() + "...");
			}
			setTurnEffettivo();
		}
		// controllo il totale dei piatti
		checkTot(true);
	}
	
	/**
	 * metodo di check, per vedere che il totale dei soldi di ogni giocatore e di quello messo nel piatto,
	 * corrisponda sempre all'inizio
	 * 
	 * @param viewMsg : boolean per vedere se si è in una fase computativa, come il 
	 * cambio dealer o su azione normale della partita
	 */
	private int checkTot(boolean viewMsg) {
		// Sums each player's stack and current-round bet plus the pot. Example: 3 players × 1000;
		// stacks 900, 950, 1000, bets 50, 0, 0, pot 100 → 3000, so no warning and the return is 0.
		int tempTot = 0;
		for (int count = 0; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			tempTot = tempTot + pcTemp.getTotStack().intValue() + pcTemp.getTotBet().intValue();
		}
		tempTot = tempTot + totPot;
		if (viewMsg) {
			if (tempTot != (initTotStack * numGioc)) {
				TextView tvAvviso = (TextView) findViewById(R.id.avviso);
				tvAvviso.setText("Il totale non corrisponde");
			}
		}
		// Returns expected minus counted: positive when chips are missing from players and pot,
		// negative when there are more than the start.
		return (initTotStack * numGioc - tempTot);
	} 
	
	/**
	 * come da titolo
	 */
	private void saveDatiPrinc() {
		// Only runs when the local player was the one acting; the bet chips are not read here
		// because bet() has already stored them in the record.
		if (indicePrinc == 0) {
			// salvo i dati del player di turno
			PlayerClass plClassOldPrinc = (PlayerClass)plArray.get(indicePrinc);
			TextView viewTotStackPrinc = (TextView) findViewById(R.id.totStackPrinc);
			String totStackPrincOrig = viewTotStackPrinc.getText().toString();
			plClassOldPrinc.setTotStack(new Integer(totStackPrincOrig));
			TextView viewNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
			TextView viewNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
			TextView viewNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
			TextView viewNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
			TextView viewNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
			// The counts are parsed from the panel text, which setTurnEffettivo, the drag handlers
			// and changeStack keep numeric.
			plClassOldPrinc.setFish10Num(new Integer(viewNumFish10.getText().toString()).intValue());
			plClassOldPrinc.setFish20Num(new Integer(viewNumFish20.getText().toString()).intValue());
			plClassOldPrinc.setFish50Num(new Integer(viewNumFish50.getText().toString()).intValue());
			plClassOldPrinc.setFish100Num(new Integer(viewNumFish100.getText().toString()).intValue());
			plClassOldPrinc.setFish200Num(new Integer(viewNumFish200.getText().toString()).intValue());
		}
	}
	
	/**
	 * come da titolo
	 */
	private void ruotateUntilDealer() {
		// Moves the first player to the end indiceDealer times so the dealer lands at index 0,
		// moving indicePrinc back with wrap. Example: order p0 p1 p2 p3, dealer at 2, indicePrinc
		// 1 → order p2 p3 p0 p1 and indicePrinc 1 → 0 → 3, still p1.
		for (int count = 0; count < indiceDealer; count++) {
			indicePrinc--;
			if (indicePrinc < 0) {
				indicePrinc = numGioc-1;
			}
			plArray.add(plArray.get(0));
			plArray.remove(0);
		}
	}
	
	/**
	 * come da titolo
	 */
	private void ruotatePlArray() {
		// prendo il primo in gioco che non sia eliminato
		int indicePreInGioco = 0;
		// Finds the first later position holding a player who is in the hand and not eliminated,
		// then rotates by that many places, skipping folded and eliminated players. Example: A B C
		// D with B folded → C is at 2, order becomes C D A B. When no other active player is found
		// the list is not rotated.
		for (int count = 1; count < numGioc; count++) {
			indicePrinc--;
			if (indicePrinc < 0) {
				indicePrinc = numGioc-1;
			}
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			if (pcTemp.isInGioco() && !pcTemp.isEliminato()) {
				indicePreInGioco = count;
				break;
			}
		}
		// Rotation by moving the head to the tail, one step per position found above.
		for (int count = 0; count < indicePreInGioco; count++) {
			plArray.add(plArray.get(0));
			plArray.remove(0);
		}
	}
	
	
	private void setTurnEffettivo() {
		// Any manual entry of another player's chips ends with the redraw.
		manualSetting = false;
		// gestione vista turni multiutente
		if (indicePrinc == 0) {
			// Local turn: the player's own panel is shown, the other-player panels hidden, and the
			// phone vibrates if enabled.
			RelativeLayout panelPrinc = (RelativeLayout) findViewById(R.id.panelPrinc);
			RelativeLayout initOther = (RelativeLayout) findViewById(R.id.initOther);
			RelativeLayout panelOther = (RelativeLayout) findViewById(R.id.panelOther);
			panelPrinc.setVisibility(View.VISIBLE);
			initOther.setVisibility(View.INVISIBLE);
			panelOther.setVisibility(View.INVISIBLE);
			TextView tvToccaAlgioc = (TextView) findViewById(R.id.toccaAlgioc);
			tvToccaAlgioc.setText(turnoChat + ": " + getString(R.string.toccaATE));
			if (vibrateOn) {
				Vibrator vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibe.vibrate(500);
			}
		} else {
			// Remote turn: the header names the player at index 0; only the server gets initOther,
			// the option to enter that player's move by hand.
			PlayerClass plTemp = (PlayerClass)plArray.get(0);
			TextView tvToccaAlgioc = (TextView) findViewById(R.id.toccaAlgioc);
			tvToccaAlgioc.setText(turnoChat + ": " + getString(R.string.giocatore) + " " + plTemp.getNamePl());
			
			RelativeLayout panelPrinc = (RelativeLayout) findViewById(R.id.panelPrinc);
			RelativeLayout initOther = (RelativeLayout) findViewById(R.id.initOther);
			RelativeLayout panelOther = (RelativeLayout) findViewById(R.id.panelOther);
			panelPrinc.setVisibility(View.INVISIBLE);
			if (isServer) {
				initOther.setVisibility(View.VISIBLE);
			} else {
				initOther.setVisibility(View.INVISIBLE);
			}
			panelOther.setVisibility(View.INVISIBLE);
			
			
			// The Other fields are preloaded from the acting player's record, so manualOther opens
			// on that player's current chips.
			fish10BetOther = plTemp.getFish10Bet().intValue();
			fish20BetOther = plTemp.getFish20Bet().intValue();
			fish50BetOther = plTemp.getFish50Bet().intValue();
			fish100BetOther = plTemp.getFish100Bet().intValue();
			fish200BetOther = plTemp.getFish200Bet().intValue();

			fish10NumOther = plTemp.getFish10Num().intValue();
			fish20NumOther = plTemp.getFish20Num().intValue();
			fish50NumOther = plTemp.getFish50Num().intValue();
			fish100NumOther = plTemp.getFish100Num().intValue();
			fish200NumOther = plTemp.getFish200Num().intValue();
			
			
			// A player who has already matched betTurno can only check; otherwise fold is offered,
			// while calling or raising goes through the chips and bet.
			if (plTemp.getTotBet().intValue() == betTurno) {
				Button btnFoldOther = (Button) findViewById(R.id.btnFoldOther);
				btnFoldOther.setVisibility(View.INVISIBLE);
				Button btnCheckOther = (Button) findViewById(R.id.btnCheckOther);
				btnCheckOther.setVisibility(View.VISIBLE);
			} else {
				Button btnFoldOther = (Button) findViewById(R.id.btnFoldOther);
				btnFoldOther.setVisibility(View.VISIBLE);
				Button btnCheckOther = (Button) findViewById(R.id.btnCheckOther);
				btnCheckOther.setVisibility(View.INVISIBLE);
			}
		}
		
		// gestione turno personal player
		PlayerClass plClassNewPrinc = (PlayerClass)plArray.get(indicePrinc);
		ImageView iv;
		// setto dealer
		if (plClassNewPrinc.getCodePl().equals(codeDealer)) {
			iv = (ImageView) findViewById(R.id.dealerPrinc);
			iv.setVisibility(View.VISIBLE);			
		} else {
			iv = (ImageView) findViewById(R.id.dealerPrinc);
			iv.setVisibility(View.INVISIBLE);			
		}
			
		TextView viewNamePrinc = (TextView) findViewById(R.id.namePrinc);
		TextView viewTotStackPrinc = (TextView) findViewById(R.id.totStackPrinc);
		String strOrig = plClassNewPrinc.getTotStack().toString();
		viewTotStackPrinc.setText(strOrig);
		strOrig = plClassNewPrinc.getNamePl();
		// setto il nome accorciato
		if (strOrig.length() > 10) {
			// Names longer than 10 characters keep the first and last four, e.g. "Abcdefghijkl" →
			// "Abcd..ijkl".
			int lengthName = strOrig.length();
			strOrig = strOrig.substring(0, 4) + ".." + strOrig.substring(lengthName-4);
		}
		viewNamePrinc.setText(strOrig);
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

		TextView viewTotBetPrinc = (TextView) findViewById(R.id.totBetPrinc);
		viewTotBetPrinc.setText(plClassNewPrinc.getTotBet().toString());
		TextView viewBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		TextView viewBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		TextView viewBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		TextView viewBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		TextView viewBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		viewBetFish10
				.setText(plClassNewPrinc.getFish10Bet().toString());
		viewBetFish20
				.setText(plClassNewPrinc.getFish20Bet().toString());
		viewBetFish50
				.setText(plClassNewPrinc.getFish50Bet().toString());
		viewBetFish100.setText(plClassNewPrinc.getFish100Bet()
				.toString());
		viewBetFish200.setText(plClassNewPrinc.getFish200Bet()
				.toString());
		
		// setto la resa dei fish del principale
		setAlphaFish();

		// Seat count shows plArray[(indicePrinc + count) mod numGioc], so seats stay relative to
		// the local player. Example: 4 players, indicePrinc 2 → seats 1, 2, 3 show positions 3, 0,
		// 1.
		int indiceOther = indicePrinc+1;
		for (int count = 1; count < numGioc; count++) {
			if (indiceOther == numGioc) {
				indiceOther = 0;
			}
			PlayerClass tempPlClass = (PlayerClass)plArray.get(indiceOther);
			strOrig = tempPlClass.getTotStack().toString();
			String tempIdDest = "totStackPl" + count;
			TextView tempView = (TextView) findViewById(
					getResources().getIdentifier(tempIdDest,
							"id", getPackageName()));
			tempView.setText(strOrig);
			strOrig = tempPlClass.getNamePl();
			// Seat names keep three characters plus "...".
			if (strOrig.length() > 3) {
				strOrig = strOrig.substring(0, 3) + "...";
			}
			tempIdDest = "namePl" + count;
			tempView = (TextView) findViewById(
					getResources().getIdentifier(tempIdDest,
							"id", getPackageName()));
			tempView.setText(strOrig);
			// alpha di default
			if (indiceOther == 0) {
				tempView.setAlpha(1f);
			} else {
				tempView.setAlpha(0.6f);
			}
			// Bet label: "ALL-IN" when both bet and stack are 0, "OUT" for an eliminated player,
			// "FOLD" for one out of the hand, otherwise the current bet.
			if (tempPlClass.isInGioco() && !tempPlClass.isEliminato()) {
				if (tempPlClass.getTotBet().intValue() == 0
						&& tempPlClass.getTotStack().intValue() == 0) {
					strOrig = "ALL-IN";
				} else {
					strOrig = tempPlClass.getTotBet().toString();
				}
			} else {
				if (tempPlClass.isEliminato()) {
					strOrig = "OUT";
				} else {
					strOrig = "FOLD";
				}
			}
			tempIdDest = "totBetPl" + count;
			tempView = (TextView) findViewById(
					getResources().getIdentifier(tempIdDest,
							"id", getPackageName()));
			tempView.setText(strOrig);
			// seleziono il textColor e typeFace
			if (codeRilancio.equals(tempPlClass.getCodePl()) || 
				(codeRilancio.equals("bigBlind") && 
				 codeBigBlind.equals(tempPlClass.getCodePl()))) {
				// The last raiser, or the big blind while preflop is unraised, is drawn bold and
				// darker.
				tempView.setTextColor(Color.parseColor("#720e03"));
				tempView.setTypeface(null, Typeface.BOLD);
			} else {
				tempView.setTextColor(Color.parseColor("#f33520"));
				tempView.setTypeface(null, Typeface.NORMAL);
			}
			// setto dealer
			tempIdDest = "dealerPl"+count;
			iv = (ImageView) findViewById(
					getResources().getIdentifier(tempIdDest,
							"id", getPackageName()));
			if (tempPlClass.getCodePl().equals(codeDealer)) {
				iv.setVisibility(View.VISIBLE);			
			} else {
				iv.setVisibility(View.INVISIBLE);			
			}

			indiceOther++;
		}

		// Same fold/check rule as for a remote player, applied to the local panel buttons.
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

		// check del prossimo giocatore se non ha disponibilità sufficiente per
		// pagare
		// e chiusura del giro a 1
		PlayerClass plClassNext = (PlayerClass) plArray.get(0);
		// Auto-pass when the acting player has no chips left, or has matched the bet while every
		// other player is folded, all-in or out. check(null, false) saves nothing, sends no
		// command and shows no dialog; the redraw it leads to can pass again through several
		// all-in players.
		if (plClassNext.getTotStack().intValue() == 0
				|| (plClassNext.getTotBet().intValue() == betTurno && 
						(numGiocAllIn + numGiocFold + numGiocOut == numGioc-1))) {
			// passa turno
			check(null, false);
		}

	}
	
	private void setAlphaFish() {
		// Dims a chip image to 0.25 when the panel shows none of that value in hand and none in
		// the bet; it reads the panel text, so it follows whatever the panel shows, local or
		// manual.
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
		

		// Each image is reset to full opacity before the test, so chips that come back are shown
		// again.
		ImageView imgFish10 = (ImageView) findViewById(R.id.fish10);
		imgFish10.setAlpha(1f);
		if ("0".equals(viewNumFish10.getText().toString()) && 
			"0".equals(viewBetFish10.getText().toString())) {
			imgFish10.setAlpha(0.25f);
		}
		
		ImageView imgFish20 = (ImageView) findViewById(R.id.fish20);
		imgFish20.setAlpha(1f);
		if ("0".equals(viewNumFish20.getText().toString()) &&
			"0".equals(viewBetFish20.getText().toString())) {
			imgFish20.setAlpha(0.25f);
		}
		
		ImageView imgFish50 = (ImageView) findViewById(R.id.fish50);
		imgFish50.setAlpha(1f);
		if ("0".equals(viewNumFish50.getText().toString()) &&
			"0".equals(viewBetFish50.getText().toString())) {
			imgFish50.setAlpha(0.25f);
		}

		ImageView imgFish100 = (ImageView) findViewById(R.id.fish100);
		imgFish100.setAlpha(1f);
		if ("0".equals(viewNumFish100.getText().toString()) &&
			"0".equals(viewBetFish100.getText().toString())) {
			imgFish100.setAlpha(0.25f);
		}
		
		ImageView imgFish200 = (ImageView) findViewById(R.id.fish200);
		imgFish200.setAlpha(1f);
		if ("0".equals(viewNumFish200.getText().toString()) &&
			"0".equals(viewBetFish200.getText().toString())) {
			imgFish200.setAlpha(0.25f);
		}
	}
	
	@SuppressWarnings({ "unchecked", "unused", "rawtypes" })
	private void getAllTotBet() {
		// inizializzo i valori per un nuovo giro
		codeRilancio = "";
		betTurno = 0;
		// salvo i totBet per i piatti laterali
		int tempRif = 0;
		// totPotArray is kept in ascending order, so its last entry is the highest threshold so
		// far.
		if (!totPotArray.isEmpty()) {
			tempRif = (Integer)totPotArray.get(totPotArray.size()-1);
		}
		for (int count = 0; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			// salvo gli all-in da considerare nei piatti laterali
			if (pcTemp.isInGioco() && !pcTemp.isEliminato()) {
				// A player all-in this hand whose threshold has not yet been recorded
				// (totAllInPers still 0).
				if (pcTemp.getTotStack().intValue() == 0 && pcTemp.getTotAllInPers().intValue() == 0) {
					int tempAllIn = pcTemp.getTotBet();
					// Threshold = pot when the round began plus, from every non-eliminated player,
					// the smaller of their bet (or totFold if folded) and the all-in amount.
					// Example: pot 300, all-in bet 100, others bet 200 and folded after 50 → 300 +
					// 100 + 100 + 50 = 550.
					int totAllInPers = totPotTurnoPrec;
					for (int count2 = 0; count2 < numGioc; count2++) {
						PlayerClass pcTemp2 = (PlayerClass)plArray.get(count2);
						if (!pcTemp2.isEliminato()) {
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
					// Adds the threshold without duplicates: appended if above the last entry,
					// otherwise inserted before the first larger one. Example: [400, 900] plus 550
					// → [400, 550, 900].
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
										totPotArray.add(count2, new Integer(totAllInPers));
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		for (int count = 0; count < numGioc; count++) {
			PlayerClass pcTemp = (PlayerClass)plArray.get(count);
			// The dealer's position is refreshed here because ruotateUntilDealer at the end of
			// this method uses indiceDealer.
			if (codeDealer.equals(pcTemp.getCodePl())) {
				indiceDealer = count;
			}
			// dal totale piatto sommo tutte le bet del turno precedente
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
			// totFold is cleared above only after the threshold pass has read it; these labels are
			// addressed by list position, not by seat mapping.
			if (count != 0 && (pcTemp.isInGioco() && !pcTemp.isEliminato())) {
				String tempIdDest = "totBetPl" + count;
				TextView tempView = (TextView) findViewById(getResources()
						.getIdentifier(tempIdDest, "id", getPackageName()));
				String strOrig = "0";
				// totBet was cleared just above, so this only tests for an empty stack.
				if (pcTemp.getTotBet().intValue() == 0
						&& pcTemp.getTotStack().intValue() == 0) {
					strOrig = "ALL-IN";
				}
				tempView.setText(strOrig);
			}
		}

		TextView viewTotPot = (TextView) findViewById(R.id.totPot);
		viewTotPot.setText(new Integer(totPot).toString());

		TextView viewTipoTurno = (TextView) findViewById(R.id.tipoTurno);
		// Round advances; reaching the last name means the showdown.
		indiceTurno++;
		viewTipoTurno.setText(tipoTurnoArray[indiceTurno]);

		// The pot including this round becomes the base for the next round's thresholds.
		totPotTurnoPrec = totPot;
		// showdown all'ultimo turno
		if (indiceTurno == tipoTurnoArray.length - 1) {
			// Active players are packed as pc0, pc1, … in list order for the showdown screen.
			Intent intent = new Intent(this, ShowDownActivity.class);
			// mettere i pc in Gioco in un array
			int numGiocShowDown = 0;
			for (int count = 0; count < numGioc; count++) {
				PlayerClass pcTemp = (PlayerClass) plArray.get(count);
				if (pcTemp.isInGioco() && !pcTemp.isEliminato()) {
					// Players who never went all-in can win the whole pot, so their limit is the
					// full totPot.
					if (pcTemp.getTotAllInPers().intValue() == 0) {
						pcTemp.setTotAllInPers(new Integer(totPot));
					}
					intent.putExtra("pc" + numGiocShowDown, pcTemp);
					numGiocShowDown++;
				}
			}
			// The showdown only starts with at least two contenders; otherwise play carries on to
			// the rotation below.
			if (numGiocShowDown > 1) {
				intent.putExtra("numGiocShowDown", numGiocShowDown);
				intent.putExtra("totPot", totPot);
				// When side pots exist, the full pot is added as the top threshold if it is larger
				// than the last one, so the list ends with the main total.
				if (totPotArray != null && !totPotArray.isEmpty()) {
					if (totPot > ((Integer) (totPotArray.get(totPotArray
							.size() - 1))).intValue())
						totPotArray.add(new Integer(totPot));
				}
				intent.putExtra("totPotArray", totPotArray);
				intent.putExtra("fish10Imp", fish10Imp);
				// Only the server opens the showdown and returns here, leaving the payout to
				// onActivityResult; a client hides its panels and waits for the "Winner" command.
				if (isServer) {
					this.startActivityForResult(intent, SHOWDOWN_ACTIVITY);
					return;
				} else {
					TextView tvToccaAlgioc = (TextView) findViewById(R.id.toccaAlgioc);
					tvToccaAlgioc.setText("");
					RelativeLayout panelPrinc = (RelativeLayout) findViewById(R.id.panelPrinc);
					RelativeLayout initOther = (RelativeLayout) findViewById(R.id.initOther);
					RelativeLayout panelOther = (RelativeLayout) findViewById(R.id.panelOther);
					panelPrinc.setVisibility(View.INVISIBLE);
					initOther.setVisibility(View.INVISIBLE);
					panelOther.setVisibility(View.INVISIBLE);
					return;
				}
			}
		}
		// The next round starts after the dealer: the dealer goes to index 0, then changeTurn
		// moves on to the next active player.
		ruotateUntilDealer();
		changeTurn("getAllTotBet");
	}

	private void updateBetFish10() {
		// Accepted only on the local turn or during manual entry for another player.
		if (indicePrinc == 0 || manualSetting) {
			PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
			TextView viewBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
			TextView viewNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
			int qtaBet = new Integer(viewBetFish10.getText().toString()).intValue();
			int qtaNum = new Integer(viewNumFish10.getText().toString()).intValue();
			// Screen y grows downward, so yEnd < yInit means the chip was dropped above its home:
			// one chip moves from hand to bet if any is left. Dropping below takes one back, but
			// never under the count already committed this round in the acting record.
			if (yEndFish10 < yInitFish10 && qtaNum != 0) {
				qtaBet++;
				viewBetFish10.setText(new Integer(qtaBet).toString());
				qtaNum--;
				viewNumFish10.setText(new Integer(qtaNum).toString());
			} else if (yEndFish10 > yInitFish10 && qtaBet != 0 && qtaBet > pcPrinc.getFish10Bet().intValue()) {
				qtaBet--;
				viewBetFish10.setText(new Integer(qtaBet).toString());
				qtaNum++;
				viewNumFish10.setText(new Integer(qtaNum).toString());
			}
			// Totals are recomputed from the counts after every drag, even when nothing moved.
			calculateTot();
		}
	}
	
	private void updateBetFish20() {
		// Same rules as updateBetFish10, for the 20 chip.
		if (indicePrinc == 0 || manualSetting) {
			PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
			TextView viewBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
			TextView viewNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
			int qtaBet = new Integer(viewBetFish20.getText().toString()).intValue();
			int qtaNum = new Integer(viewNumFish20.getText().toString()).intValue();
			if (yEndFish20 < yInitFish20 && qtaNum != 0) {
				qtaBet++;
				viewBetFish20.setText(new Integer(qtaBet).toString());
				qtaNum--;
				viewNumFish20.setText(new Integer(qtaNum).toString());
			} else if (yEndFish20 > yInitFish20 && qtaBet != 0 && qtaBet > pcPrinc.getFish20Bet().intValue()) {
				qtaBet--;
				viewBetFish20.setText(new Integer(qtaBet).toString());
				qtaNum++;
				viewNumFish20.setText(new Integer(qtaNum).toString());
			}
			calculateTot();
		}
	}

	private void updateBetFish50() {
		// Same rules as updateBetFish10, for the 50 chip.
		if (indicePrinc == 0 || manualSetting) {
			PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
			TextView viewBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
			TextView viewNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
			int qtaBet = new Integer(viewBetFish50.getText().toString()).intValue();
			int qtaNum = new Integer(viewNumFish50.getText().toString()).intValue();
			if (yEndFish50 < yInitFish50 && qtaNum != 0) {
				qtaBet++;
				viewBetFish50.setText(new Integer(qtaBet).toString());
				qtaNum--;
				viewNumFish50.setText(new Integer(qtaNum).toString());
			} else if (yEndFish50 > yInitFish50 && qtaBet != 0 && qtaBet > pcPrinc.getFish50Bet().intValue()) {
				qtaBet--;
				viewBetFish50.setText(new Integer(qtaBet).toString());
				qtaNum++;
				viewNumFish50.setText(new Integer(qtaNum).toString());
			}
			calculateTot();
		}
	}

	private void updateBetFish100() {
		// Same rules as updateBetFish10, for the 100 chip.
		if (indicePrinc == 0 || manualSetting) {
			PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
			TextView viewBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
			TextView viewNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
			int qtaBet = new Integer(viewBetFish100.getText().toString()).intValue();
			int qtaNum = new Integer(viewNumFish100.getText().toString()).intValue();
			if (yEndFish100 < yInitFish100 && qtaNum != 0) {
				qtaBet++;
				viewBetFish100.setText(new Integer(qtaBet).toString());
				qtaNum--;
				viewNumFish100.setText(new Integer(qtaNum).toString());
			} else if (yEndFish100 > yInitFish100 && qtaBet != 0 && qtaBet > pcPrinc.getFish100Bet().intValue()) {
				qtaBet--;
				viewBetFish100.setText(new Integer(qtaBet).toString());
				qtaNum++;
				viewNumFish100.setText(new Integer(qtaNum).toString());
			}
			calculateTot();
		}
	}

	private void updateBetFish200() {
		// Same rules as updateBetFish10, for the 200 chip.
		if (indicePrinc == 0 || manualSetting) {
			PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
			TextView viewBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
			TextView viewNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
			int qtaBet = new Integer(viewBetFish200.getText().toString()).intValue();
			int qtaNum = new Integer(viewNumFish200.getText().toString()).intValue();
			if (yEndFish200 < yInitFish200 && qtaNum != 0) {
				qtaBet++;
				viewBetFish200.setText(new Integer(qtaBet).toString());
				qtaNum--;
				viewNumFish200.setText(new Integer(qtaNum).toString());
			} else if (yEndFish200 > yInitFish200 && qtaBet != 0 && qtaBet > pcPrinc.getFish200Bet().intValue()) {
				qtaBet--;
				viewBetFish200.setText(new Integer(qtaBet).toString());
				qtaNum++;
				viewNumFish200.setText(new Integer(qtaNum).toString());
			}
			calculateTot();
		}
	}

	
	/**
	 * metodo usato per controllare il bet effettuato da un player
	 * 
	 * @param v
	 */
	public void bet(View v) {
		// Validates the bet shown on the panel, then commits it to the local player's record,
		// sends it and passes the turn.
		TextView tvAvviso = (TextView) findViewById(R.id.avviso);
		tvAvviso.setText("");
		PlayerClass plClassPrinc = (PlayerClass)plArray.get(indicePrinc);
		TextView tvTotBet = (TextView) findViewById(R.id.totBetPrinc);
		Integer totBet = new Integer(tvTotBet.getText().toString());
		TextView tvTotStack = (TextView) findViewById(R.id.totStackPrinc);
		// A total under betTurno is refused unless the stack shows 0, which allows a short all-in.
		// Example: betTurno 40, panel 20 with chips left → message with 40.
		if (totBet.intValue() < betTurno && !"0".equals(tvTotStack.getText().toString())) {
			tvAvviso = (TextView) findViewById(R.id.avviso);
			tvAvviso.setText(getString(R.string.betNonSuffic) + " " + new Integer(betTurno).toString());
		} else if (totBet.intValue() == 0){
			tvAvviso = (TextView) findViewById(R.id.avviso);
			tvAvviso.setText(R.string.betVuoto);
		} else {
			// Saved before the bet is applied, so undo returns to the state before it.
			saveDB();
			// Sounds: all-in when the stack is empty, bet when nothing was bet yet (betTurno 0),
			// raise otherwise; an equal amount plays the call sound.
			if (totBet.intValue() > betTurno) {
				if (mpSound != null) {
			        mpSound.stop();
			        mpSound.release();
			        mpSound = null;
				}
				if (soundOn) {
					if ("0".equals(tvTotStack.getText().toString())) {
						mpSound = MediaPlayer.create(this, R.raw.soundallin);
					} else if (betTurno == 0) {
						mpSound = MediaPlayer.create(this, R.raw.soundbet);
					} else {
						mpSound = MediaPlayer.create(this, R.raw.soundraise);
					}
					mpSound.setVolume(100, 100);
					mpSound.start();
				}
				// A larger bet only becomes the new level if some other player can still answer.
				// Example: 4 players, 2 folded, 1 all-in → 3 < 3 is false, so betTurno and
				// codeRilancio stay.
				if (numGiocAllIn + numGiocFold + numGiocOut < numGioc-1) {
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
					mpSound.setVolume(100, 100);
					mpSound.start();
				}
			}
			
			// The all-in button returns and reset hides for the next turn.
			Button btnAllIn = (Button) findViewById(R.id.btnAllIn);
			btnAllIn.setVisibility(View.VISIBLE);
			Button btnReset = (Button) findViewById(R.id.btnReset);
			btnReset.setVisibility(View.INVISIBLE);
			
			TextView tvBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
			// Panel bet counts already include chips committed earlier this round, so the record
			// is replaced, not added to.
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

			try {
				JSONObject jsonData = new JSONObject();
				jsonData.put("command", "Bet");
				// The counter is advanced before sending, so receivers, one behind, accept the
				// command.
				jsonData.put("turnoChat", ++turnoChat);
				jsonData.put("fish10BetOther", betFish10.intValue());
				jsonData.put("fish20BetOther", betFish20.intValue());
				jsonData.put("fish50BetOther", betFish50.intValue());
				jsonData.put("fish100BetOther", betFish100.intValue());
				jsonData.put("fish200BetOther", betFish200.intValue());
				
				// Chips left in hand are sent too, so receivers set bet and hand counts without
				// recomputing them.
				TextView tvFish10Num = (TextView) findViewById(R.id.fish10NumPrinc);
				TextView tvFish20Num = (TextView) findViewById(R.id.fish20NumPrinc);
				TextView tvFish50Num = (TextView) findViewById(R.id.fish50NumPrinc);
				TextView tvFish100Num = (TextView) findViewById(R.id.fish100NumPrinc);
				TextView tvFish200Num = (TextView) findViewById(R.id.fish200NumPrinc);

				Integer numFish10 = new Integer(tvFish10Num.getText().toString());
				Integer numFish20 = new Integer(tvFish20Num.getText().toString());
				Integer numFish50 = new Integer(tvFish50Num.getText().toString());
				Integer numFish100 = new Integer(tvFish100Num.getText().toString());
				Integer numFish200 = new Integer(tvFish200Num.getText().toString());
			
				jsonData.put("fish10NumOther", numFish10.intValue());
				jsonData.put("fish20NumOther", numFish20.intValue());
				jsonData.put("fish50NumOther", numFish50.intValue());
				jsonData.put("fish100NumOther", numFish100.intValue());
				jsonData.put("fish200NumOther", numFish200.intValue());
				
				
				// The server broadcasts to all; a client sends to its server.
				if (isServer) {
					if ("blueBindService".equals(typeBindService)) {
						if (mBoundServerBlue != null) {
							mBoundServerBlue.broadcastMsg(jsonData.toString());
						}
					} else if ("wifiBindService".equals(typeBindService)) {
						if (mBoundServerWifi != null) {
							mBoundServerWifi.broadcastMsg(jsonData.toString());
						}
					}

				} else {
					if ("blueBindService".equals(typeBindService)) {
						if (mBoundClientBlue != null) {
							mBoundClientBlue.sendMsg(jsonData.toString());
						}
					} else if ("wifiBindService".equals(typeBindService)) {
						if (mBoundClientWifi != null) {
							mBoundClientWifi.sendMsg(jsonData.toString());
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Only the bet total is stored here; the stack is written back from the panel by
			// saveDatiPrinc inside changeTurn.
			tvTotBet.setText("0");
			plClassPrinc.setTotBet(totBet);
			// A stack showing 0 means this bet is an all-in.
			if ("0".equals(tvTotStack.getText().toString())) {
				numGiocAllIn++;
			}
			// The progress dialog is shown on the pressed button's context while the turn moves
			// on.
			loading(v);
			changeTurn();
		}
	}
	
	/**
	 * metodo che viene attivato quando si selezione l'all-in
	 * 
	 * @param v
	 */
	public void allIn(View v) {
		// Moves every chip in hand into the bet on the panel only; nothing is committed until
		// bet() is pressed, and reset can take it back.
		TextView tvBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		TextView tvNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
		int betFish10 = new Integer(tvBetFish10.getText().toString());
		int numFish10 = new Integer(tvNumFish10.getText().toString());
		tvBetFish10.setText(new Integer(betFish10 + numFish10).toString());
		tvNumFish10.setText("0");
		TextView tvBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		TextView tvNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
		int betFish20 = new Integer(tvBetFish20.getText().toString());
		int numFish20 = new Integer(tvNumFish20.getText().toString());
		tvBetFish20.setText(new Integer(betFish20 + numFish20).toString());
		tvNumFish20.setText("0");
		TextView tvBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		TextView tvNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
		int betFish50 = new Integer(tvBetFish50.getText().toString());
		int numFish50 = new Integer(tvNumFish50.getText().toString());
		tvBetFish50.setText(new Integer(betFish50 + numFish50).toString());
		tvNumFish50.setText("0");
		TextView tvBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		TextView tvNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
		int betFish100 = new Integer(tvBetFish100.getText().toString());
		int numFish100 = new Integer(tvNumFish100.getText().toString());
		tvBetFish100.setText(new Integer(betFish100 + numFish100).toString());
		tvNumFish100.setText("0");
		TextView tvBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		TextView tvNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
		int betFish200 = new Integer(tvBetFish200.getText().toString());
		int numFish200 = new Integer(tvNumFish200.getText().toString());
		tvBetFish200.setText(new Integer(betFish200 + numFish200).toString());
		tvNumFish200.setText("0");
		
		// The totals move the same way: bet becomes bet + stack and the stack shows 0.
		TextView tvTotBet = (TextView) findViewById(R.id.totBetPrinc);
		TextView tvTotStack = (TextView) findViewById(R.id.totStackPrinc);
		int betTot = new Integer(tvTotBet.getText().toString());
		int stackTot = new Integer(tvTotStack.getText().toString());
		tvTotBet.setText(new Integer(betTot + stackTot).toString());
		tvTotStack.setText("0");
		
		// Reset becomes the way back from this all-in.
		Button btnAllIn = (Button) findViewById(R.id.btnAllIn);
		btnAllIn.setVisibility(View.INVISIBLE);
		Button btnReset = (Button) findViewById(R.id.btnReset);
		btnReset.setVisibility(View.VISIBLE);
	}

	/**
	 * metodo che fa il reset dei segni bet del player di turno
	 */
	public void reset(View v) {
		// Only acts on the local turn; it puts the panel back to the record's committed bet and
		// returns every other chip to hand.
		if (indicePrinc == 0) {
			PlayerClass pcPrinc = (PlayerClass)plArray.get(indicePrinc);
			
			TextView tvBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
			TextView tvNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
			int betFish10 = new Integer(tvBetFish10.getText().toString());
			int numFish10 = new Integer(tvNumFish10.getText().toString());
			tvBetFish10.setText(pcPrinc.getFish10Bet().toString());
			// Hand = panel bet + panel hand − committed. Example: bet 3, hand 2, committed 1 → bet
			// 1, hand 4.
			tvNumFish10.setText(new Integer((betFish10 + numFish10) - pcPrinc.getFish10Bet().intValue()).toString());
			TextView tvBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
			TextView tvNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
			int betFish20 = new Integer(tvBetFish20.getText().toString());
			int numFish20 = new Integer(tvNumFish20.getText().toString());
			tvBetFish20.setText(pcPrinc.getFish20Bet().toString());
			tvNumFish20.setText(new Integer((betFish20 + numFish20) - pcPrinc.getFish20Bet().intValue()).toString());
			TextView tvBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
			TextView tvNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
			int betFish50 = new Integer(tvBetFish50.getText().toString());
			int numFish50 = new Integer(tvNumFish50.getText().toString());
			tvBetFish50.setText(pcPrinc.getFish50Bet().toString());
			tvNumFish50.setText(new Integer((betFish50 + numFish50) - pcPrinc.getFish50Bet().intValue()).toString());
			TextView tvBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
			TextView tvNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
			int betFish100 = new Integer(tvBetFish100.getText().toString());
			int numFish100 = new Integer(tvNumFish100.getText().toString());
			tvBetFish100.setText(pcPrinc.getFish100Bet().toString());
			tvNumFish100.setText(new Integer((betFish100 + numFish100) - pcPrinc.getFish100Bet().intValue()).toString());
			TextView tvBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
			TextView tvNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
			int betFish200 = new Integer(tvBetFish200.getText().toString());
			int numFish200 = new Integer(tvNumFish200.getText().toString());
			tvBetFish200.setText(pcPrinc.getFish200Bet().toString());
			tvNumFish200.setText(new Integer((betFish200 + numFish200) - pcPrinc.getFish200Bet().intValue()).toString());

			
			TextView tvTotBet = (TextView) findViewById(R.id.totBetPrinc);
			TextView tvTotStack = (TextView) findViewById(R.id.totStackPrinc);
			int betTot = new Integer(tvTotBet.getText().toString());
			int stackTot = new Integer(tvTotStack.getText().toString());
			tvTotBet.setText(pcPrinc.getTotBet().toString());
			tvTotStack.setText(new Integer((betTot + stackTot) - pcPrinc.getTotBet().intValue()).toString());
			
			
			Button btnAllIn = (Button) findViewById(R.id.btnAllIn);
			btnAllIn.setVisibility(View.VISIBLE);
			Button btnReset = (Button) findViewById(R.id.btnReset);
			btnReset.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * metodo che permette di fare un fold nel caso un giocatore non intende
	 * continuare il giro di puntate.
	 * 
	 * @param v
	 */
	public void fold(View v) {
		// Saved first so undo can bring the folded player back.
		saveDB();
		if (mpSound != null) {
	        mpSound.stop();
	        mpSound.release();
	        mpSound = null;
		}
		if (soundOn) {
			mpSound = MediaPlayer.create(this, R.raw.soundfold);
			mpSound.setVolume(100, 100);
			mpSound.start();
		} 
		// The Fold command carries the next turnoChat, pre-incremented like in bet.
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("command", "Fold");
			jsonData.put("turnoChat", ++turnoChat);
			if (isServer) {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundServerBlue != null) {
						mBoundServerBlue.broadcastMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundServerWifi != null) {
						mBoundServerWifi.broadcastMsg(jsonData.toString());
					}
				}
			} else {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundClientBlue != null) {
						mBoundClientBlue.sendMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundClientWifi != null) {
						mBoundClientWifi.sendMsg(jsonData.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		TextView tvAvviso = (TextView) findViewById(R.id.avviso);
		tvAvviso.setText("");
		Button btnAllIn = (Button) findViewById(R.id.btnAllIn);
		btnAllIn.setVisibility(View.VISIBLE);
		Button btnReset = (Button) findViewById(R.id.btnReset);
		btnReset.setVisibility(View.INVISIBLE);
		
		loading(v);

		// Folding is always the acting player at index 0, who leaves the hand with their bet added
		// to the pot.
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		pcPrinc.setInGioco(false);
		// dal totale piatto sommo tutte le bet del turno precedente
		totPot = totPot + pcPrinc.getTotBet().intValue();
		fish10Bet = fish10Bet + pcPrinc.getFish10Bet();
		fish20Bet = fish20Bet + pcPrinc.getFish20Bet();
		fish50Bet = fish50Bet + pcPrinc.getFish50Bet();
		fish100Bet = fish100Bet + pcPrinc.getFish100Bet();
		fish200Bet = fish200Bet + pcPrinc.getFish200Bet();
		
		// totFold keeps what the folded player put in this round; getAllTotBet still counts it
		// toward all-in thresholds before clearing it.
		pcPrinc.setTotFold(pcPrinc.getTotBet());
		// reset runs while the record still holds the committed bet, so only uncommitted chips on
		// the panel go back to hand.
		reset(v);
		pcPrinc.setTotBet(new Integer(0));
		pcPrinc.setFish10Bet(new Integer(0));
		pcPrinc.setFish20Bet(new Integer(0));
		pcPrinc.setFish50Bet(new Integer(0));
		pcPrinc.setFish100Bet(new Integer(0));
		pcPrinc.setFish200Bet(new Integer(0));
		TextView tvTotPot = (TextView) findViewById(R.id.totPot);
		tvTotPot.setText(new Integer(totPot).toString());
		
		// When folds plus eliminated players leave one player, that player wins without a
		// showdown.
		numGiocFold++;
		// vuol dire che tutti gli altri hanno fatto il fold e 
		// il numero di giocatori rimasti è uguale a uno
		if (numGiocFold + numGiocOut == numGioc-1) {
			// The last active player first takes back their own current bet, then wins totPot,
			// which does not include it, so nothing is counted twice. Example: pot 300, own bet 50
			// → stack +50, then +300 through changeDealer.
			for (int count = 0; count < numGioc; count++) {
				PlayerClass pcTemp = (PlayerClass)plArray.get(count);
				if (pcTemp.isInGioco() && !pcTemp.isEliminato()) {
					pcTemp.setTotStack(new Integer(pcTemp.getTotStack().intValue() + pcTemp.getTotBet().intValue()));
					pcTemp.setFish10Num(new Integer(pcTemp.getFish10Num().intValue() + pcTemp.getFish10Bet().intValue()));
					pcTemp.setFish20Num(new Integer(pcTemp.getFish20Num().intValue() + pcTemp.getFish20Bet().intValue()));
					pcTemp.setFish50Num(new Integer(pcTemp.getFish50Num().intValue() + pcTemp.getFish50Bet().intValue()));
					pcTemp.setFish100Num(new Integer(pcTemp.getFish100Num().intValue() + pcTemp.getFish100Bet().intValue()));
					pcTemp.setFish200Num(new Integer(pcTemp.getFish200Num().intValue() + pcTemp.getFish200Bet().intValue()));
					ArrayList alPcWinner = new ArrayList();
					pcTemp.setTotWin(new Integer(totPot));
					alPcWinner.add(pcTemp);
					changeDealer(alPcWinner, true);
					break;
				}
			}
		} else {
			changeTurn();
		}
	}

	/**
	 * metodo che effettua il check del giocatore principale e lo invia
	 * agli altri.
	 * 
	 * @param v
	 */
	public void check(View v) {
		// Plays the check sound and sends Check with the next turnoChat before passing the turn
		// with a save.
		if (mpSound != null) {
	        mpSound.stop();
	        mpSound.release();
	        mpSound = null;
		}
		if (soundOn) {
			mpSound = MediaPlayer.create(this, R.raw.soundcheck);
			mpSound.setVolume(100, 100);
			mpSound.start();
		}
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("command", "Check");
			jsonData.put("turnoChat", ++turnoChat);
			if (isServer) {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundServerBlue != null) {
						mBoundServerBlue.broadcastMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundServerWifi != null) {
						mBoundServerWifi.broadcastMsg(jsonData.toString());
					}
				}
			} else {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundClientBlue != null) {
						mBoundClientBlue.sendMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundClientWifi != null) {
						mBoundClientWifi.sendMsg(jsonData.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The sending part above is only for a button press; auto-passes call the two-argument
		// form directly.
		check(v, true);
	}
	
	/**
	 * metodo che effettua il check, e se richiesto salva i dati 
	 * 
	 * @param v
	 */
	public void check(View v, boolean saveOld) {
		// saveOld is false for auto-passes from setTurnEffettivo, so they do not overwrite the
		// undo point.
		if (saveOld) {
			saveDB();
		}
		TextView tvAvviso = (TextView) findViewById(R.id.avviso);
		tvAvviso.setText("");
		if (v != null) {
			loading(v);
		}
		
		PlayerClass pcPrinc = (PlayerClass)plArray.get(0);
		// With no bet this round, the first to check becomes the round marker, so the round closes
		// when action returns to them. Example: A checks, B and C check, next is A → close.
		if ("".equals(codeRilancio)) {
			codeRilancio = pcPrinc.getCodePl();
		}
		// On the local turn, any chips dragged onto the panel go back to hand.
		reset(v);
		
		changeTurn();
		
	}

	/**
	 * metodo che attiva la gestione manuale del turno di un altro player
	 * 
	 * @param v
	 */
	public void manualOther(View v) {
		// Server-only path to enter the acting remote player's move by hand in the main panel.
		RelativeLayout initOther = (RelativeLayout) findViewById(R.id.initOther);
		RelativeLayout panelOther = (RelativeLayout) findViewById(R.id.panelOther);
		initOther.setVisibility(View.INVISIBLE);
		panelOther.setVisibility(View.VISIBLE);
		setTurnOther();
	}
	
	public void resendMsg(View v) {
		// Asks the server service to resend its last broadcast; on a client the server handles are
		// null, so nothing happens.
		if ("blueBindService".equals(typeBindService)) {
			if (mBoundServerBlue != null) {
				mBoundServerBlue.broadcastLastMsg();
			}
		} else if ("wifiBindService".equals(typeBindService)) {
			if (mBoundServerWifi != null) {
				mBoundServerWifi.broadcastLastMsg();
			}
		}
	}
	
	private void setTurnOther() {
		// The main panel is repurposed for the acting remote player, filled from the Other fields;
		// name and dealer icon are blanked.
		manualSetting = true;
		// gestione turno personal player
		ImageView iv = (ImageView) findViewById(R.id.dealerPrinc);
		iv.setVisibility(View.INVISIBLE);
		// Totals are counts times values. Example: 2 tens and 1 fifty with values 10 and 50 → 70.
		Integer totBetOther = fish10BetOther*fish10Imp + fish20BetOther*fish20Imp + 
				fish50BetOther*fish50Imp + fish100BetOther*fish100Imp + fish200BetOther*fish200Imp;
		Integer totStackOther = fish10NumOther*fish10Imp + fish20NumOther*fish20Imp + 
				fish50NumOther*fish50Imp + fish100NumOther*fish100Imp + fish200NumOther*fish200Imp;

		TextView viewTotStackPrinc = (TextView) findViewById(R.id.totStackPrinc);
		viewTotStackPrinc.setText(totStackOther.toString());
		TextView viewNamePrinc = (TextView) findViewById(R.id.namePrinc);
		viewNamePrinc.setText("");
		TextView viewNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
		TextView viewNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
		TextView viewNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
		TextView viewNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
		TextView viewNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);

		viewNumFish10.setText(new Integer(fish10NumOther).toString());
		viewNumFish20.setText(new Integer(fish20NumOther).toString());
		viewNumFish50.setText(new Integer(fish50NumOther).toString());
		viewNumFish100.setText(new Integer(fish100NumOther).toString());
		viewNumFish200.setText(new Integer(fish200NumOther).toString());

		TextView viewTotBetPrinc = (TextView) findViewById(R.id.totBetPrinc);
		viewTotBetPrinc.setText(totBetOther.toString());
		TextView viewBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		TextView viewBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		TextView viewBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		TextView viewBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		TextView viewBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		viewBetFish10.setText(new Integer(fish10BetOther).toString());
		viewBetFish20.setText(new Integer(fish20BetOther).toString());
		viewBetFish50.setText(new Integer(fish50BetOther).toString());
		viewBetFish100.setText(new Integer(fish100BetOther).toString());
		viewBetFish200.setText(new Integer(fish200BetOther).toString());
		// setto alpha dei fish
		setAlphaFish();
	}

	/**
	 * metodo per il bet di un altro player inserito manualmente
	 * @param v
	 */
	public void betOtherManual(View v) {
		// Reads the manually edited panel back into the Other fields, sends them as a Bet, then
		// applies them through betOther.
		TextView viewBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		TextView viewBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		TextView viewBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		TextView viewBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		TextView viewBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		
		fish10BetOther = new Integer(viewBetFish10.getText().toString()).intValue();
		fish20BetOther = new Integer(viewBetFish20.getText().toString()).intValue();
		fish50BetOther = new Integer(viewBetFish50.getText().toString()).intValue();
		fish100BetOther = new Integer(viewBetFish100.getText().toString()).intValue();
		fish200BetOther = new Integer(viewBetFish200.getText().toString()).intValue();
		
		TextView viewNumFish10 = (TextView) findViewById(R.id.fish10NumPrinc);
		TextView viewNumFish20 = (TextView) findViewById(R.id.fish20NumPrinc);
		TextView viewNumFish50 = (TextView) findViewById(R.id.fish50NumPrinc);
		TextView viewNumFish100 = (TextView) findViewById(R.id.fish100NumPrinc);
		TextView viewNumFish200 = (TextView) findViewById(R.id.fish200NumPrinc);
		
		fish10NumOther = new Integer(viewNumFish10.getText().toString()).intValue();
		fish20NumOther = new Integer(viewNumFish20.getText().toString()).intValue();
		fish50NumOther = new Integer(viewNumFish50.getText().toString()).intValue();
		fish100NumOther = new Integer(viewNumFish100.getText().toString()).intValue();
		fish200NumOther = new Integer(viewNumFish200.getText().toString()).intValue();
		
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("command", "Bet");
			// Sends turnoChat+1 without changing the counter; betOther increments it when the bet
			// is accepted.
			jsonData.put("turnoChat", turnoChat + 1);
			jsonData.put("fish10BetOther", fish10BetOther);
			jsonData.put("fish20BetOther", fish20BetOther);
			jsonData.put("fish50BetOther", fish50BetOther);
			jsonData.put("fish100BetOther", fish100BetOther);
			jsonData.put("fish200BetOther", fish200BetOther);
			
			jsonData.put("fish10NumOther", fish10NumOther);
			jsonData.put("fish20NumOther", fish20NumOther);
			jsonData.put("fish50NumOther", fish50NumOther);
			jsonData.put("fish100NumOther", fish100NumOther);
			jsonData.put("fish200NumOther", fish200NumOther);
			
			if (isServer) {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundServerBlue != null) {
						mBoundServerBlue.broadcastMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundServerWifi != null) {
						mBoundServerWifi.broadcastMsg(jsonData.toString());
					}
				}
			} else {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundClientBlue != null) {
						mBoundClientBlue.sendMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundClientWifi != null) {
						mBoundClientWifi.sendMsg(jsonData.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Applied locally the same way as a received Bet.
		betOther(v);
	}
	
	@SuppressWarnings("unused")
	private void betOther(View v) {
		// Applies the acting remote player's bet from the Other fields, under the same rules as
		// bet(), to the record at index 0.
		TextView tvAvviso = (TextView) findViewById(R.id.avviso);
		tvAvviso.setText("");

		PlayerClass plClassTurno = (PlayerClass)plArray.get(0);
		try {
			// Example: bets 3 tens and 1 fifty with values 10 and 50 → 80.
			Integer totBetOther = fish10BetOther*fish10Imp + fish20BetOther*fish20Imp + 
					fish50BetOther*fish50Imp + fish100BetOther*fish100Imp + fish200BetOther*fish200Imp;
			Integer totStackOther = fish10NumOther*fish10Imp + fish20NumOther*fish20Imp + 
					fish50NumOther*fish50Imp + fish100NumOther*fish100Imp + fish200NumOther*fish200Imp;
			
			// Too small with chips left, or zero, is refused and the turn does not move.
			if (totBetOther.intValue() < betTurno && totStackOther.intValue() != 0) {
				tvAvviso = (TextView) findViewById(R.id.avviso);
				tvAvviso.setText(getString(R.string.betNonSuffic) + " " + new Integer(betTurno).toString());
				return;
			} else if (totBetOther.intValue() == 0){
				tvAvviso = (TextView) findViewById(R.id.avviso);
				tvAvviso.setText(R.string.betVuoto);
				return;
			} 
			
			// Saved only after the checks pass.
			saveDB();
			
			// Same raise rule as in bet(): a new level only if someone can still answer.
			if (totBetOther.intValue() > betTurno) {
				if (numGiocAllIn + numGiocFold + numGiocOut < numGioc-1) {
					betTurno = totBetOther;
					codeRilancio = plClassTurno.getCodePl();
				}
			}
			
			// Counts come straight from the Other fields; the record's totals are set from the
			// sums computed above.
			plClassTurno.setFish10Bet(fish10BetOther);
			plClassTurno.setFish20Bet(fish20BetOther);
			plClassTurno.setFish50Bet(fish50BetOther);
			plClassTurno.setFish100Bet(fish100BetOther);
			plClassTurno.setFish200Bet(fish200BetOther);

			plClassTurno.setFish10Num(fish10NumOther);
			plClassTurno.setFish20Num(fish20NumOther);
			plClassTurno.setFish50Num(fish50NumOther);
			plClassTurno.setFish100Num(fish100NumOther);
			plClassTurno.setFish200Num(fish200NumOther);
			
			plClassTurno.setTotBet(totBetOther);
			plClassTurno.setTotStack(totStackOther);
			
			// An empty stack means this bet was an all-in.
			if (totStackOther.intValue() == 0) {
				numGiocAllIn++;
			}
			
			// Counter advanced only for an accepted bet, keeping it in step with the sender.
			turnoChat++;
		} catch (Exception e) {
			// Any failure while applying shows the check-input message and leaves the turn where
			// it is.
			tvAvviso.setText(R.string.verificManual);
			return;
		}
		// A null view (a received command) skips the dialog.
		if (v != null) {
			loading(v);
		}
		
		changeTurn();
	}


	/**
	 * metodo per il check di un altro player inserito manualmente
	 * @param v
	 */
	public void checkOtherManual(View v) {
		// Only the server sends here; the check is then applied locally like a received one.
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("command", "Check");
			jsonData.put("turnoChat", turnoChat + 1);
			if (isServer) {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundServerBlue != null) {
						mBoundServerBlue.broadcastMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundServerWifi != null) {
						mBoundServerWifi.broadcastMsg(jsonData.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// checkOther advances turnoChat and saves before passing.
		checkOther(v);	
	}
	
	/**
	 * check di un altro giocatore
	 * @param v 
	 */
	private void checkOther(View v) {
		// Incremented to match the command's turnoChat, then the turn passes with a save.
		turnoChat++;
		check(v, true);		
	}

	/**
	 * metodo che per fare il fold utilizza la struttura usata dagli altri
	 * players
	 * @param v
	 */
	public void foldOtherManual(View v) {
		// Same as checkOtherManual, for a fold.
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("command", "Fold");
			jsonData.put("turnoChat", turnoChat + 1);
			if (isServer) {
				if ("blueBindService".equals(typeBindService)) {
					if (mBoundServerBlue != null) {
						mBoundServerBlue.broadcastMsg(jsonData.toString());
					}
				} else if ("wifiBindService".equals(typeBindService)) {
					if (mBoundServerWifi != null) {
						mBoundServerWifi.broadcastMsg(jsonData.toString());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		foldOther(v);
	}
	private void foldOther(View v) {
		// Like fold(), but for a remote or manually entered player, with no sound and no command
		// sent.
		turnoChat++;
		saveDB();
		TextView tvAvviso = (TextView) findViewById(R.id.avviso);
		tvAvviso.setText("");
		
		if (v != null) {
			loading(v);
		}
		
		// The acting player leaves the hand and their current bet goes into the pot.
		PlayerClass plClassTurno = (PlayerClass)plArray.get(0);
		plClassTurno.setInGioco(false);
		// dal totale piatto sommo tutte le bet del turno precedente
		totPot = totPot + plClassTurno.getTotBet().intValue();
		fish10Bet = fish10Bet + plClassTurno.getFish10Bet();
		fish20Bet = fish20Bet + plClassTurno.getFish20Bet();
		fish50Bet = fish50Bet + plClassTurno.getFish50Bet();
		fish100Bet = fish100Bet + plClassTurno.getFish100Bet();
		fish200Bet = fish200Bet + plClassTurno.getFish200Bet();
		
		// Same bookkeeping as fold(): totFold for thresholds, reset before clearing the record.
		plClassTurno.setTotFold(plClassTurno.getTotBet());
		reset(v);
		
		plClassTurno.setTotBet(new Integer(0));
		plClassTurno.setFish10Bet(new Integer(0));
		plClassTurno.setFish20Bet(new Integer(0));
		plClassTurno.setFish50Bet(new Integer(0));
		plClassTurno.setFish100Bet(new Integer(0));
		plClassTurno.setFish200Bet(new Integer(0));

		TextView tvTotPot = (TextView) findViewById(R.id.totPot);
		tvTotPot.setText(new Integer(totPot).toString());

		numGiocFold++;
		// vuol dire che tutti gli altri hanno fatto il fold e 
		// il numero di giocatori rimasti è uguale a uno
		if (numGiocFold + numGiocOut == numGioc-1) {
			// Last active player wins without a showdown, same as in fold().
			for (int count = 0; count < numGioc; count++) {
				PlayerClass pcTemp = (PlayerClass)plArray.get(count);
				if (pcTemp.isInGioco() && !pcTemp.isEliminato()) {
					pcTemp.setTotStack(new Integer(pcTemp.getTotStack().intValue() + pcTemp.getTotBet().intValue()));
					pcTemp.setFish10Num(new Integer(pcTemp.getFish10Num().intValue() + pcTemp.getFish10Bet().intValue()));
					pcTemp.setFish20Num(new Integer(pcTemp.getFish20Num().intValue() + pcTemp.getFish20Bet().intValue()));
					pcTemp.setFish50Num(new Integer(pcTemp.getFish50Num().intValue() + pcTemp.getFish50Bet().intValue()));
					pcTemp.setFish100Num(new Integer(pcTemp.getFish100Num().intValue() + pcTemp.getFish100Bet().intValue()));
					pcTemp.setFish200Num(new Integer(pcTemp.getFish200Num().intValue() + pcTemp.getFish200Bet().intValue()));
					ArrayList alPcWinner = new ArrayList();
					pcTemp.setTotWin(new Integer(totPot));
					alPcWinner.add(pcTemp);
					changeDealer(alPcWinner, true);
					break;
				}
			}
		} else {
			changeTurn();
		}
	}
	
	private void calculateTot() {
		TextView viewBetFish10 = (TextView) findViewById(R.id.fish10BetPrinc);
		// Recomputes panel totals from counts and chip values. Example: 3 tens and 1 fifty with
		// values 10 and 50 → 80.
		int betFish10 = new Integer(viewBetFish10.getText().toString()).intValue();
		TextView fish10NumView = (TextView) findViewById(R.id.fish10NumPrinc);
		int fish10Num = new Integer(fish10NumView.getText().toString()).intValue();
		TextView viewBetFish20 = (TextView) findViewById(R.id.fish20BetPrinc);
		int betFish20 = new Integer(viewBetFish20.getText().toString()).intValue();
		TextView fish20NumView = (TextView) findViewById(R.id.fish20NumPrinc);
		int fish20Num = new Integer(fish20NumView.getText().toString()).intValue();
		TextView viewBetFish50 = (TextView) findViewById(R.id.fish50BetPrinc);
		int betFish50 = new Integer(viewBetFish50.getText().toString()).intValue();
		TextView fish50NumView = (TextView) findViewById(R.id.fish50NumPrinc);
		int fish50Num = new Integer(fish50NumView.getText().toString()).intValue();
		TextView viewBetFish100 = (TextView) findViewById(R.id.fish100BetPrinc);
		int betFish100 = new Integer(viewBetFish100.getText().toString()).intValue();
		TextView fish100NumView = (TextView) findViewById(R.id.fish100NumPrinc);
		int fish100Num =new Integer(fish100NumView.getText().toString()).intValue();
		TextView viewBetFish200 = (TextView) findViewById(R.id.fish200BetPrinc);
		int betFish200 = new Integer(viewBetFish200.getText().toString()).intValue();
		TextView fish200NumView = (TextView) findViewById(R.id.fish200NumPrinc);
		int fish200Num = new Integer(fish200NumView.getText().toString()).intValue();

		// Bet and stack totals are both rewritten, so they always match the counts shown.
		Integer totBet = new Integer(fish10Imp*betFish10 + fish20Imp*betFish20 + 
				fish50Imp*betFish50 + fish100Imp*betFish100 + fish200Imp*betFish200);
		TextView totBetPlView = (TextView) findViewById(R.id.totBetPrinc);
		totBetPlView.setText(totBet.toString());
		Integer totStack = new Integer(fish10Imp*fish10Num + fish20Imp*fish20Num + 
				fish50Imp*fish50Num + fish100Imp*fish100Num + fish200Imp*fish200Num);
		TextView stackPlView = (TextView) findViewById(R.id.totStackPrinc);
		stackPlView.setText(totStack.toString());

	}
	
	/**
	 * metodo che ridistribuisce lo stack nei vari fish
	 */
	public void changeStack(PlayerClass pcTemp) {
		// Splits a total into chips: ten of each value from the smallest up while the rest stays
		// above ten chips' worth, then the rest greedily from 200 down. A null argument reads and
		// writes the main panel instead of a record.
		Integer tempFish10Num = new Integer(0);
		Integer tempFish20Num = new Integer(0);
		Integer tempFish50Num = new Integer(0);
		Integer tempFish100Num = new Integer(0);
		Integer tempFish200Num = new Integer(0);
		int totStack;
		// A record gives its totStack; with null the panel's stack text is parsed.
		if (pcTemp != null) {
			totStack = pcTemp.getTotStack();
		} else {
			TextView viewTotStack = (TextView) findViewById(R.id.totStackPrinc);
			totStack = new Integer(viewTotStack.getText().toString());
		}
		// fish10Num
		if (totStack > fish10Imp * 10) {
			// Example with values 10/20/50/100/200 and 1000: ten 10s (900 left), ten 20s (700),
			// ten 50s (200), then 200 is not above 1000, so greedy gives one 200 → 10, 10, 10, 0,
			// 1.
			totStack = totStack - (fish10Imp * 10);
			tempFish10Num = new Integer(10);
			// fish20Num
			if (totStack > fish20Imp * 10) {
				totStack = totStack - (fish20Imp * 10);
				tempFish20Num = new Integer(10);
				// fish50Num
				if (totStack > fish50Imp * 10) {
					totStack = totStack - (fish50Imp * 10);
					tempFish50Num = new Integer(10);
					// fish100Num
					if (totStack > fish100Imp * 10) {
						totStack = totStack - (fish100Imp * 10);
						tempFish100Num = new Integer(10);
						// fish200Num
						if (totStack > fish200Imp * 10) {
							totStack = totStack - (fish200Imp * 10);
							tempFish200Num = new Integer(10);
						}
					}
				}
			}
		} else { // inizializzo un valore per il fish10Num
			// Ten smallest chips' worth or less goes all into the smallest chip, e.g. 70 → seven
			// 10s; anything below one chip, e.g. the 5 in 75, is not given a chip.
			tempFish10Num = new Integer(totStack/fish10Imp);
			totStack = 0;
		}
		if (totStack < 0) {
			totStack = 0;
		}
		// The rest is filled from the largest value down and added to the tens taken above.
		int tempFish200 = totStack/fish200Imp;
		tempFish200Num = new Integer(tempFish200Num.intValue() + tempFish200);
		totStack = totStack - (fish200Imp * tempFish200);
		if (totStack < 0) {
			totStack = 0;
		}
		int tempFish100 = totStack/fish100Imp;
		tempFish100Num = new Integer(tempFish100Num.intValue() + tempFish100);
		totStack = totStack - (fish100Imp * tempFish100);
		if (totStack < 0) {
			totStack = 0;
		}
		int tempFish50 = totStack/fish50Imp;
		tempFish50Num = new Integer(tempFish50Num.intValue() + tempFish50);
		totStack = totStack - (fish50Imp * tempFish50);
		if (totStack < 0) {
			totStack = 0;
		}
		int tempFish20 = totStack/fish20Imp;
		tempFish20Num = new Integer(tempFish20Num.intValue() + tempFish20);
		totStack = totStack - (fish20Imp * tempFish20);
		if (totStack < 0) {
			totStack = 0;
		}
		int tempFish10 = totStack/fish10Imp;
		tempFish10Num = new Integer(tempFish10Num.intValue() + tempFish10);
		// For a record only the chip counts change; totStack stays as it was.
		if (pcTemp != null) {
			pcTemp.setFish10Num(tempFish10Num);
			pcTemp.setFish20Num(tempFish20Num);
			pcTemp.setFish50Num(tempFish50Num);
			pcTemp.setFish100Num(tempFish100Num);
			pcTemp.setFish200Num(tempFish200Num);
		} else {
			// For the panel the counts are written, a message shown and chip opacity refreshed.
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
			// aggiorno la resa dei fish
			setAlphaFish();
		}
	}
	
	/**
	 * metodo che si occupa della progressBar durante le azioni di gioco, il
	 * salvataggio e l'undo
	 */
	private void loading(View v) {
		// creazione progressBar aggiornata da un thread separato
		progressBar = new ProgressDialog(v.getContext());
		// Cancelable and driven by a worker thread that steps the progress and closes the dialog
		// at 100.
		progressBar.setCancelable(true);
		progressBar.setMessage("...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.show();
		// each thread closes its own dialog, also when a later call has replaced progressBar
		final ProgressDialog dialog = progressBar;

		// fileNum and progressBarStatus are fields shared with the worker; a new call resets them
		// even if an earlier worker is still running.
		fileNum = 0;
		// reset progress bar status
		progressBarStatus = 0;
		// start long running operation in a background thread
		new Thread(new Runnable() {
			public void run() {
				// Each step gets the next milestone from downloadFile, waits 0.2 s and posts the
				// value to the UI thread.
				while (progressBarStatus < 100) {
					progressBarStatus = downloadFile();
					// sleep 0.2 second to show the progress bar 1 to 100.
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// update the progress bar
					progressBarbHandler.post(new Runnable() {
						public void run() {
							// Reads the field, so the update goes to the most recent dialog.
							progressBar.setProgress(progressBarStatus);
						}
					});
				}
				// progress completed
				if (progressBarStatus >= 100) {
					// sleep 1 seconds, so that you can see the 100%
					try {
						// Holds 100% for one second before closing.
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
	
	/**
	 * metodo che simula l'avanzamento della progressBar
	 * @return
	 */
	private int downloadFile() {
		// fileNum keeps its value between calls, so each call counts on to the next milestone: 10,
		// 20, 30, 40, 50, 70, 80, then 100 once it passes 1000000. Eight calls at 0.2 s each fill
		// the bar.
		while (fileNum <= 10000 * 100) {
			fileNum++;
			if (fileNum == 100000) {
				return 10;
			} else if (fileNum == 200000) {
				return 20;
			} else if (fileNum == 300000) {
				return 30;
			} else if (fileNum == 400000) {
				return 40;
			} else if (fileNum == 500000) {
				return 50;
			} else if (fileNum == 700000) {
				return 70;
			} else if (fileNum == 800000) {
				return 80;
			}
		}
		return 100;
	}
	/**
	 * metodo che permette di caricare tutti i dati dal database
	 */
	private void loadGame() {
		// gestione database
		getDB();
		// Reads the saved state, then redraws round name, pot, seats and turn.
		TextView tipoTurnoView = (TextView) findViewById(R.id.tipoTurno);
		tipoTurnoView.setText(tipoTurnoArray[indiceTurno]);
		TextView viewTotPot = (TextView) findViewById(R.id.totPot);
		viewTotPot.setText(new Integer(totPot).toString());
		setVisibility();
		setTurnEffettivo();
	}
	
	/**
	 * metodo che permette di tornare indietro quando sono stati fatti errori utilizzando il database
	 * @param v
	 */
	public void undo(View v) {
		// Returns to the last saveDB snapshot, taken before the last action; getDB hides the
		// button, so only one step can be undone.
		TextView tvAvviso = (TextView) findViewById(R.id.avviso);
		tvAvviso.setText("");
		
		loading(v);
		if (progressBar != null) {
			progressBar.setMessage(getString(R.string.undoInCorso));
		}
		// On a client getDB reads nothing, so only the redraw happens.
		getDB();
		TextView tipoTurnoView = (TextView) findViewById(R.id.tipoTurno);
		tipoTurnoView.setText(tipoTurnoArray[indiceTurno]);
		TextView viewTotPot = (TextView) findViewById(R.id.totPot);
		viewTotPot.setText(new Integer(totPot).toString());
		setTurnEffettivo();
	}
	
	/**
	 * metodo che permette di salvare i dati in database
	 * @param v
	 */
	public void save(View v) {
		// Manual save of the current state.
		loading(v);
		if (progressBar != null) {
			progressBar.setMessage(getString(R.string.salvataggioInCorso));
		}
		// saveDB shows undo on success; hiding it right after makes sense because undo would only
		// restore this same state.
		saveDB();
		// non si può tornare indietro
		ImageView ivBtnUndo = (ImageView) findViewById(R.id.btnUndo);
		// Undo stays hidden until the next action saves again.
		ivBtnUndo.setVisibility(View.INVISIBLE);
	}
	
	@SuppressWarnings("unchecked")
	private String getDB() {
		// Only the server keeps saved games; a client returns null without reading.
		if (!isServer) {
			return null;
		} else {		
			// Entry 0 is "OK" or an error text; on success entry 1 is the list of restored players
			// that replaces plArray.
			ArrayList tempResult = dbManager.get(this, plArray);
			if (!"OK".equals((String)tempResult.get(0))) {
				TextView tvAvviso = (TextView) findViewById(R.id.avviso);
		 		tvAvviso.setText("Error SQL: " + (String)tempResult.get(0));
		 		return (String)tempResult.get(0);
			} else {
				// The restored list replaces the live one; the getters and setters below give
				// DBManager access to the activity.
				plArray = (ArrayList)tempResult.get(1);
			}
			
			// Reading a snapshot uses up the undo point.
			ImageView ivBtnUndo = (ImageView) findViewById(R.id.btnUndo);
			ivBtnUndo.setVisibility(View.INVISIBLE);
			return null;
		}
		
	}
	
	private String saveDB() {
		
		// Server only; returns the error text, or null on success or on a client.
		if (!isServer) {
			return null;
		} else {		
			String error = dbManager.save(this, plArray);
			if (error != null) {
				TextView tvAvviso = (TextView) findViewById(R.id.avviso);
		 		tvAvviso.setText("Error SQL: " + error);
			} else {
				// A successful save makes undo available.
				ImageView ivBtnUndo = (ImageView) findViewById(R.id.btnUndo);
				ivBtnUndo.setVisibility(View.VISIBLE);
			}
			return error;
		}
	}
	
	public void activateSound(View v) {
		// se è attivo lo disattivo, altrimenti lo attivo
		
		if (soundOn) {
			// Turning sound off only affects sounds started later.
			soundOn = false;
			ImageView imgSound = (ImageView) findViewById(R.id.imgSound);
			imgSound.setAlpha(0.25f);
		} else {
			soundOn = true;
			ImageView imgSound = (ImageView) findViewById(R.id.imgSound);
			imgSound.setAlpha(1f);
		}
	}
	
	public void activateVibrate(View v) {
		// se è attivo lo disattivo, altrimenti lo attivo
		if (vibrateOn) {
			// Turning vibration off only affects later vibrations.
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
	 * metodi get e set
	 * @return
	 */
	public Integer getIdGame() {
		// Plain accessors for game state; setters change only the field and do not redraw the
		// screen.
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

	public String[] getTipoTurnoArray() {
		return tipoTurnoArray;
	}

	/**
	 * A different array length changes when getAllTotBet starts the showdown, which happens at its
	 * last index.
	 */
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
	 * Loops use numGioc as the bound over plArray, so it must not exceed the list's size.
	 */
	public void setNumGioc(int numGioc) {
		this.numGioc = numGioc;
	}

	/**
	 * Returns the live list, so changes through it act on the game directly.
	 */
	public ArrayList getPlArray() {
		return plArray;
	}

	/**
	 * Replaces the list without adjusting indicePrinc, indiceDealer or the player codes.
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
	
	/*************************************************************/
	/************************** fish *****************************/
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
