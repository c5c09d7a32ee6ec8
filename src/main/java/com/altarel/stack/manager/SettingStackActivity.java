/*
 * Collects a player count and five value/count pairs, keeps two live totals on screen, and lets
 * the user move on only once every field is filled and the values pass two checks. Each EditText
 * has its own TextWatcher, and every change reruns calcolaStackTotFish to refresh the two total
 * views and checkCompletezza to enable or disable the confirm button and the two connect buttons.
 * The confirm and connect handlers all go through checkAndStartActivity. It parses the fields
 * again, validates them, refreshes the totals and passes each value as an Intent extra to the
 * chosen next activity. The class keeps no fields of its own; the views hold all state, so each
 * method reads them again through findViewById.
 */
package com.altarel.stack.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class SettingStackActivity extends ActionBarActivity {



	/**
	 * Wires eleven TextWatchers, one per input field, so every keystroke keeps the totals and
	 * button states current. Only the player-count watcher changes the text it watches.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any findViewById call below, since every lookup resolves against this
		// layout.
		setContentView(R.layout.activity_setting_stack);

		// Runs before the watchers are attached, so the totals reflect the layout's initial text.
		// onCreate never calls checkCompletezza, so the buttons keep the layout's enabled state
		// until the first edit.
		calcolaStackTotFish();

	    TextWatcher numPlayerTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {}

	           public void beforeTextChanged(CharSequence s, int start,
	                 int count, int after) {
	           }

	           public void onTextChanged(CharSequence s, int start,
	                 int before, int count) {
	              // An emptied field is left empty rather than reset, so the user can clear it and
	              // type a new count. The empty value only disables the buttons through
	              // checkCompletezza.
	              if (s != null && s.length() !=0 ) {

	   			Integer numGioc;
	   			try {
	   				// Non-numeric text makes the constructor throw NumberFormatException, which
	   				// lands in the same catch as an out-of-range count. Bounds are inclusive, so 2
	   				// and 9 pass. For example, "12" parses, fails the range check and is replaced
	   				// by "5".
	   				numGioc = new Integer(s.toString());
	   				if( numGioc < 2 || numGioc > 9)
	   					throw new Exception();
	   				//Per aggiornare falg di completezza
	   				checkCompletezza();
	   			}
	   			catch (Exception e) {
	   				((EditText) findViewById(R.id.numGiocEdit)).setText("5");
	   				// The setText above fires this watcher again with "5", which is in range, so
	   				// the nested call already refreshes the flags. This call repeats that after
	   				// the nested one returns.
	   				checkCompletezza();
	   			}
	   		}
	              else {

	      			//Per aggiornare falg di completezza
	      			checkCompletezza();
	              }
	           }
	        };

	        	EditText numPlayerEdit= ((EditText) findViewById(R.id.numGiocEdit)); 
	        	numPlayerEdit.addTextChangedListener(numPlayerTextWatcher);

	        	
	    // The ten watchers from here on follow one pattern per field: recompute the totals, then
	    // refresh the flags. They differ only in which field their catch block resets to "0".
	    TextWatcher fish10ImpTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {}

	           public void beforeTextChanged(CharSequence s, int start,
	                 int count, int after) {}

	           public void onTextChanged(CharSequence s, int start,
	                 int before, int count) {
	              // On an empty field the totals are recomputed too, so both views show "NC". The
	              // completeness flags are refreshed either way.
	              if (s != null && s.length() !=0 ) {
		      			try {
		      				calcolaStackTotFish();
		      			}
		      			catch (Exception e) {
		      				((EditText) findViewById(R.id.fish10Imp)).setText("0");
		      			}
		      			
		      			//Per aggiornare falg di completezza
		      			checkCompletezza();
	              }
	              else {
	      			calcolaStackTotFish();
	      			//Per aggiornare falg di completezza
	      			checkCompletezza();
	              }
	           }
	        };

	        	EditText fish10ImpEdit= ((EditText) findViewById(R.id.fish10Imp)); 
	        	fish10ImpEdit.addTextChangedListener(fish10ImpTextWatcher);
	        	
	        	
	    // The count paired with the first value uses the view id fish10NumPrinc, unlike the other
	    // count fields. Any rename must be made here and in checkCompletezza, calcolaStackTotFish
	    // and checkAndStartActivity, which all look it up by that id.
	    TextWatcher fish10NumTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {}

	           public void beforeTextChanged(CharSequence s, int start,
	                 int count, int after) {}

	           public void onTextChanged(CharSequence s, int start,
	                 int before, int count) {
	              if (s != null && s.length() !=0 ) {
		      			try {
		      				calcolaStackTotFish();
		      			}
		      			catch (Exception e) {
		      				((EditText) findViewById(R.id.fish10NumPrinc)).setText("0");
		      			}
		      			//Per aggiornare falg di completezza
		      			checkCompletezza();
	              }
	              else {
	      			calcolaStackTotFish();
	      			//Per aggiornare falg di completezza
	      			checkCompletezza();
	              }
	           }
	        };

	        	EditText fish10NumEdit= ((EditText) findViewById(R.id.fish10NumPrinc)); 
	        	fish10NumEdit.addTextChangedListener(fish10NumTextWatcher);

	        	
	    TextWatcher fish20ImpTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {}

	           public void beforeTextChanged(CharSequence s, int start,
	                 int count, int after) {}

	           public void onTextChanged(CharSequence s, int start,
	                 int before, int count) {
	              if (s != null && s.length() !=0 ) {
		      			try {
		      				calcolaStackTotFish();
		      			}
		      			catch (Exception e) {
		      				((EditText) findViewById(R.id.fish20Imp)).setText("0");
		      			}
		      			//Per aggiornare falg di completezza
		      			checkCompletezza();
	              }
	              else {
	      			calcolaStackTotFish();
	      			//Per aggiornare falg di completezza
	      			checkCompletezza();
	              }
	           }
	        };

	        	EditText fish20ImpEdit= ((EditText) findViewById(R.id.fish20Imp)); 
	        	fish20ImpEdit.addTextChangedListener(fish20ImpTextWatcher);
	        	
	        	
	    TextWatcher fish20NumTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {}

	           public void beforeTextChanged(CharSequence s, int start,
	                 int count, int after) {}

	           public void onTextChanged(CharSequence s, int start,
	                 int before, int count) {
	              if (s != null && s.length() !=0 ) {
		      			try {
		      				calcolaStackTotFish();
		      			}
		      			catch (Exception e) {
		      				((EditText) findViewById(R.id.fish20Num)).setText("0");
		      			}
		      			//Per aggiornare falg di completezza
		      			checkCompletezza();
	              }
	              else {
	      			calcolaStackTotFish();
	      			//Per aggiornare falg di completezza
	      			checkCompletezza();
	              }
	           }
	        };

	        	EditText fish20NumEdit= ((EditText) findViewById(R.id.fish20Num)); 
	        	fish20NumEdit.addTextChangedListener(fish20NumTextWatcher);

	        	
	    TextWatcher fish50ImpTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {}

	           public void beforeTextChanged(CharSequence s, int start,
	                 int count, int after) {}

	           public void onTextChanged(CharSequence s, int start,
	                 int before, int count) {
	              if (s != null && s.length() !=0 ) {
		      			try {
		      				calcolaStackTotFish();
		      			}
		      			catch (Exception e) {
		      				((EditText) findViewById(R.id.fish50Imp)).setText("0");
		      			}
		      			//Per aggiornare falg di completezza
		      			checkCompletezza();
	              }
	              else {
	      			calcolaStackTotFish();
	      			//Per aggiornare falg di completezza
	      			checkCompletezza();
	              }
	           }
	        };

	        	EditText fish50ImpEdit= ((EditText) findViewById(R.id.fish50Imp)); 
	        	fish50ImpEdit.addTextChangedListener(fish50ImpTextWatcher);
	        	
	    TextWatcher fish50NumTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {}

	           public void beforeTextChanged(CharSequence s, int start,
	                 int count, int after) {}

	           public void onTextChanged(CharSequence s, int start,
	                 int before, int count) {
	              if (s != null && s.length() !=0 ) {
		      			try {
		      				calcolaStackTotFish();
		      			}
		      			catch (Exception e) {
		      				((EditText) findViewById(R.id.fish50Num)).setText("0");
		      			}
		      			//Per aggiornare falg di completezza
		      			checkCompletezza();
	              }
	              else {
	      			calcolaStackTotFish();
	      			//Per aggiornare falg di completezza
	      			checkCompletezza();
	              }
	           }
	        };

	        	EditText fish50NumEdit= ((EditText) findViewById(R.id.fish50Num)); 
	        	fish50NumEdit.addTextChangedListener(fish50NumTextWatcher);
	        	

	    TextWatcher fish100ImpTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {}

	           public void beforeTextChanged(CharSequence s, int start,
	                 int count, int after) {}

	           public void onTextChanged(CharSequence s, int start,
	                 int before, int count) {
	              if (s != null && s.length() !=0 ) {
		      			try {
		      				calcolaStackTotFish();
		      			}
		      			catch (Exception e) {
		      				((EditText) findViewById(R.id.fish100Imp)).setText("0");
		      			}
		      			//Per aggiornare falg di completezza
		      			checkCompletezza();
	              }
	              else {
	      			calcolaStackTotFish();
	      			//Per aggiornare falg di completezza
	      			checkCompletezza();
	              }
	           }
	        };

	        	EditText fish100ImpEdit= ((EditText) findViewById(R.id.fish100Imp)); 
	        	fish100ImpEdit.addTextChangedListener(fish100ImpTextWatcher);
	        	
	    TextWatcher fish100NumTextWatcher = new TextWatcher() {
	          public void afterTextChanged(Editable s) {}

	           public void beforeTextChanged(CharSequence s, int start,
	                 int count, int after) {}

	           public void onTextChanged(CharSequence s, int start,
	                 int before, int count) {
	              if (s != null && s.length() !=0 ) {
		      			try {
		      				calcolaStackTotFish();
		      			}
		      			catch (Exception e) {
		      				((EditText) findViewById(R.id.fish100Num)).setText("0");
		      			}
		      			//Per aggiornare falg di completezza
		      			checkCompletezza();
	              }
	              else {
	      			calcolaStackTotFish();
	      			//Per aggiornare falg di completezza
	      			checkCompletezza();
	              }
	           }
	        };

	        	EditText fish100NumEdit= ((EditText) findViewById(R.id.fish100Num)); 
	        	fish100NumEdit.addTextChangedListener(fish100NumTextWatcher);
	        	
	            TextWatcher fish200ImpTextWatcher = new TextWatcher() {
	    	          public void afterTextChanged(Editable s) {}

	    	           public void beforeTextChanged(CharSequence s, int start,
	    	                 int count, int after) {}

	    	           public void onTextChanged(CharSequence s, int start,
	    	                 int before, int count) {
	    	              if (s != null && s.length() !=0 ) {
	    		      			try {
	    		      				calcolaStackTotFish();
	    		      			}
	    		      			catch (Exception e) {
	    		      				((EditText) findViewById(R.id.fish200Imp)).setText("0");
	    		      			}
	    		      			//Per aggiornare falg di completezza
	    		      			checkCompletezza();
	    	              }
	    	              else {
	    	      			calcolaStackTotFish();
	    	      			//Per aggiornare falg di completezza
	    	      			checkCompletezza();
	    	              }
	    	           }
	    	        };

	    	        	EditText fish200ImpEdit= ((EditText) findViewById(R.id.fish200Imp)); 
	    	        	fish200ImpEdit.addTextChangedListener(fish200ImpTextWatcher);
	        	
	        	
	            TextWatcher fish200NumTextWatcher = new TextWatcher() {
		          public void afterTextChanged(Editable s) {}

		           public void beforeTextChanged(CharSequence s, int start,
		                 int count, int after) {}

		           public void onTextChanged(CharSequence s, int start,
		                 int before, int count) {
		              if (s != null && s.length() !=0 ) {
			      			try {
			      				calcolaStackTotFish();
			      			}
			      			catch (Exception e) {
			      				((EditText) findViewById(R.id.fish200Num)).setText("0");
			      			}
			      			//Per aggiornare falg di completezza
			      			checkCompletezza();
		              }
		              else {
		      			calcolaStackTotFish();
		      			//Per aggiornare falg di completezza
		      			checkCompletezza();
		              }
		           }
		        };

		        	// Last registration. A new input field needs its own watcher here plus
		        	// matching lookups in the three methods that read every field by id.
		        	EditText fish200NumEdit= ((EditText) findViewById(R.id.fish200Num)); 
		        	fish200NumEdit.addTextChangedListener(fish200NumTextWatcher);

	}

	/**
	 * Computes one flag as the AND of "non-empty" over all eleven input fields and applies it to
	 * the confirm button and both connect buttons. It checks presence only, not numeric form or
	 * ranges, so a count of "0" counts as filled. Ordering and divisibility are checked later, in
	 * checkAndStartActivity.
	 */
	private void checkCompletezza(){
		
		boolean sCheck=true;
		
		Editable temp = ((EditText) findViewById(R.id.numGiocEdit)).getText();
		// The compound &= is not short-circuiting, so every field is still read. Once any field is
		// empty, sCheck stays false.
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish10Imp)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish10NumPrinc)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish20Imp)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish20Num)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish50Imp)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish50Num)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish100Imp)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish100Num)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish200Imp)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		temp = ((EditText) findViewById(R.id.fish200Num)).getText();
		sCheck &= temp!=null && temp.length()>0;
		
		Button btnConferma=((Button) findViewById(R.id.btnConferma));
		// The same flag drives all three buttons, so every way forward is enabled or disabled
		// together.
		btnConferma.setEnabled(sCheck);	

		ImageButton btnConnettiBlue=((ImageButton) findViewById(R.id.btnConnettiBlue));
		btnConnettiBlue.setEnabled(sCheck);	
		
		ImageButton btnConnettiWifi=((ImageButton) findViewById(R.id.btnConnettiWifi));
		btnConnettiWifi.setEnabled(sCheck);	
		
		return;
	}


	/**
	 * Parses all ten value and count fields and shows two sums: the total count, and the sum of
	 * value times count. For example, values 10, 20, 50, 100, 200 with counts 10, 5, 0, 0, 0 give
	 * 15 and 10*10 + 20*5 = 200. An empty or non-numeric field makes parsing throw, and both views
	 * then show "NC" instead.
	 */
	private void calcolaStackTotFish(){
		try {
			// Every parse runs before any view is written. A single bad field therefore leaves
			// both totals as "NC" rather than one updated and one stale.
			Integer fish10Imp = new Integer(((EditText) findViewById(R.id.fish10Imp)).getText().toString());
			Integer fish10Num = new Integer(((EditText) findViewById(R.id.fish10NumPrinc)).getText().toString());
			Integer fish20Imp = new Integer(((EditText) findViewById(R.id.fish20Imp)).getText().toString());
			Integer fish20Num = new Integer(((EditText) findViewById(R.id.fish20Num)).getText().toString());
			Integer fish50Imp = new Integer(((EditText) findViewById(R.id.fish50Imp)).getText().toString());
			Integer fish50Num = new Integer(((EditText) findViewById(R.id.fish50Num)).getText().toString());
			Integer fish100Imp = new Integer(((EditText) findViewById(R.id.fish100Imp)).getText().toString());
			Integer fish100Num = new Integer(((EditText) findViewById(R.id.fish100Num)).getText().toString());
			Integer fish200Imp = new Integer(((EditText) findViewById(R.id.fish200Imp)).getText().toString());
			Integer fish200Num = new Integer(((EditText) findViewById(R.id.fish200Num)).getText().toString());
			
			Integer totFish = fish10Num + fish20Num + fish50Num + fish100Num + fish200Num;
			
			TextView totFishView = ((TextView) findViewById(R.id.totFishView));
			totFishView.setText(totFish.toString());
			
			// Plain int arithmetic: a sum or product beyond Integer.MAX_VALUE wraps without
			// throwing, so it never reaches the catch. Only a field too large to parse as an int
			// leads to "NC".
			Integer totStack = fish10Imp*fish10Num + fish20Imp*fish20Num + fish50Imp*fish50Num + fish100Imp*fish100Num + fish200Imp*fish200Num;
			
			TextView totStackView = ((TextView) findViewById(R.id.totStackView));
			totStackView.setText(totStack.toString());
		
		}
		catch (Exception e) {
			TextView totFishView = ((TextView) findViewById(R.id.totFishView));
			totFishView.setText("NC");
			TextView totStackView = ((TextView) findViewById(R.id.totStackView));
			totStackView.setText("NC");
			return;
		}
	}
	
	/**
	 * Shared by the confirm handler and both connect handlers. It clears the error text and parses
	 * every field. Bad values show a message and return without starting anything; otherwise it
	 * refreshes the totals and starts the given Intent with all values attached. Parsing has no
	 * catch here, so it relies on each field holding a whole number. checkCompletezza enables the
	 * calling buttons only while every field is non-empty.
	 */
	private void checkAndStartActivity(Intent i){
		TextView errorTextMain = ((TextView) findViewById(R.id.errorTextMain));
		// Cleared first so that a message from an earlier failed attempt does not stay on screen
		// after a later attempt passes.
		errorTextMain.setText(" ");
		
		// The player count is not range-checked here. The player-count watcher rewrites any typed
		// value outside 2 to 9 to "5".
		Integer numGioc = new Integer(((EditText) findViewById(R.id.numGiocEdit)).getText().toString());
		Integer fish10Imp = new Integer(((EditText) findViewById(R.id.fish10Imp)).getText().toString());
		Integer fish10Num = new Integer(((EditText) findViewById(R.id.fish10NumPrinc)).getText().toString());
		Integer fish20Imp = new Integer(((EditText) findViewById(R.id.fish20Imp)).getText().toString());
		Integer fish20Num = new Integer(((EditText) findViewById(R.id.fish20Num)).getText().toString());
		Integer fish50Imp = new Integer(((EditText) findViewById(R.id.fish50Imp)).getText().toString());
		Integer fish50Num = new Integer(((EditText) findViewById(R.id.fish50Num)).getText().toString());
		Integer fish100Imp = new Integer(((EditText) findViewById(R.id.fish100Imp)).getText().toString());
		Integer fish100Num = new Integer(((EditText) findViewById(R.id.fish100Num)).getText().toString());
		Integer fish200Imp = new Integer(((EditText) findViewById(R.id.fish200Imp)).getText().toString());
		Integer fish200Num = new Integer(((EditText) findViewById(R.id.fish200Num)).getText().toString());
		
		// Values must not decrease from one tier to the next; equal neighbours pass. For example,
		// 10, 20, 20, 100, 200 passes, while 10, 25, 20, 100, 200 fails because 20 < 25.
		if( fish200Imp<fish100Imp || fish100Imp<fish50Imp  || fish50Imp<fish20Imp || fish20Imp<fish10Imp){
			errorTextMain.setText(R.string.impCrescenti);
			return;
		}
		// The second chip value must be a whole multiple of the first. For example, 10 and 20
		// pass, and 10 and 25 fail with a remainder of 5. A first value of 0 fails too. This runs
		// only after the ordering check has passed.
		if( fish10Imp == 0 || fish20Imp%fish10Imp > 0){
			errorTextMain.setText(R.string.impSecondaFish);
			return;
		}
		
		// Computed the same way as in calcolaStackTotFish. The two must stay in step, because the
		// shown totals and the totStack extra come from separate code.
		Integer totFish = fish10Num + fish20Num + fish50Num + fish100Num + fish200Num;
		
		TextView totFishView = ((TextView) findViewById(R.id.totFishView));
		totFishView.setText(totFish.toString());
		
		Integer totStack = fish10Imp*fish10Num + fish20Imp*fish20Num + fish50Imp*fish50Num + fish100Imp*fish100Num + fish200Imp*fish200Num;
		
		TextView totStackView = ((TextView) findViewById(R.id.totStackView));
		totStackView.setText(totStack.toString());
		
		
		// The receiving activities read these keys by name. totFish is shown but not sent; only
		// totStack and the raw field values travel with the Intent.
		i.putExtra("numGioc", numGioc);
		i.putExtra("totStack", totStack);
		i.putExtra("fish10Imp", fish10Imp);
		i.putExtra("fish10Num", fish10Num);
		i.putExtra("fish20Imp", fish20Imp);
		i.putExtra("fish20Num", fish20Num);
		i.putExtra("fish50Imp", fish50Imp);
		i.putExtra("fish50Num", fish50Num);
		i.putExtra("fish100Imp", fish100Imp);
		i.putExtra("fish100Num", fish100Num);
		i.putExtra("fish200Imp", fish200Imp);
		i.putExtra("fish200Num", fish200Num);

		
		// Reached only when both checks pass. This activity is not finished, so going back returns
		// here with the fields as they were left.
		startActivity(i);
		
	}
	
	/**
	 * The View parameter matches the signature Android requires for layout onClick handlers. It
	 * validates and then opens the player list.
	 */
	public void conferma(View v){
		Intent i = new Intent(this, ListPlayerActivity.class);
		checkAndStartActivity(i);
	}
	
	/**
	 * Opens the history screen with no validation and no extras. checkCompletezza never toggles a
	 * control for it.
	 */
	public void showHistory(View v){
		Intent i = new Intent(this, ShowHistoryActivity.class);
		startActivity(i);
	}

	/**
	 * Both connect handlers validate exactly as conferma does and differ only in the target
	 * activity.
	 */
	public void connettiServerBlue(View v){
		
		Intent i = new Intent(this, ChatServerBlueActivity.class);
		checkAndStartActivity(i);
	}
	public void connettiServerWifi(View v){
		
		Intent i = new Intent(this, ChatServerWifiActivity.class);
		checkAndStartActivity(i);
	}
	
	/**
	 * The locked variants start nothing and only show the funzNonLite string as a long toast.
	 */
	public void connettiServerBlueLocked(View v){
		Toast.makeText(this, R.string.funzNonLite, Toast.LENGTH_LONG).show();
	}
	public void connettiServerWifiLocked(View v){
		Toast.makeText(this, R.string.funzNonLite, Toast.LENGTH_LONG).show();
	}
	
	public void indietro(View v) {
		// Closes this screen, discarding the entered values, and returns to whatever sits beneath
		// it on the back stack.
		finish();
		return;
	}
}
