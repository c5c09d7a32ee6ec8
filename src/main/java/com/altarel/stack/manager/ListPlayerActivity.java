/*
 * Shows one grid cell per player so names can be edited and a dealer picked, then starts the lobby
 * with the players reordered so the dealer comes first. onCreate reads the player count and a
 * service type from its Intent; for "blueBindService" or "wifiBindService" it binds the matching
 * service and loads the clients passed as extras, otherwise it makes plain placeholder names.
 * conferma rotates the names or the client list and copies the stack and fish extras forward; when
 * networked, it also broadcasts the same data as JSON through the bound service. onActivityResult
 * undoes the in-place rotation when the lobby returns, and onDestroy releases the binding.
 */
package com.altarel.stack.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ListPlayerActivity extends Activity {
	
	/**
	 * Selects the mode: "blueBindService" or "wifiBindService" binds that service and works with
	 * ChatClient objects, while any other value, null included, runs with plain names only.
	 */
	String typeBindService;
	
	List userList;
	/**
	 * Client list in the order sent to the lobby; conferma rotates it in place, so after a confirm
	 * it differs from alCCOriginal.
	 */
	ArrayList alChatClient;
	/**
	 * Snapshot of the order read in onCreate: a separate list holding the same ChatClient objects,
	 * used to undo the rotation.
	 */
	ArrayList alCCOriginal;
	/**
	 * Set only when onServiceConnected runs; binding is asynchronous, so both stay null for a
	 * while after onCreate, and conferma checks them before broadcasting.
	 */
	BindServerBlue mBoundServiceBlue;
	BindServerWifi mBoundServiceWifi;

	/**
	 * Request code for the lobby, matched in onActivityResult.
	 */
	final int LOBBY_ACTIVITY = 0;
	GridView listView;
	private Integer numGioc;
	private ArrayAdapter arrayAdapter;
	
	String msgLog = "";
	static final int SocketServerPORT = 8080;

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_player);
		
		Intent intent = getIntent();
		
		numGioc = intent.getIntExtra("numGioc", 0);
		typeBindService = intent.getStringExtra("typeBindService");
		// BIND_AUTO_CREATE creates the service if it is not running; onDestroy must unbind with
		// this same connection object.
		if ("blueBindService".equals(typeBindService)) {
			bindService(new Intent(this, BindServerBlue.class), mConnectionBlue,
					Context.BIND_AUTO_CREATE);
		} else if ("wifiBindService".equals(typeBindService)) {
			bindService(new Intent(this, BindServerWifi.class), mConnectionWifi,
					Context.BIND_AUTO_CREATE);
		}

		
		ArrayList arrayGioc = new ArrayList();

		if ("blueBindService".equals(typeBindService) || "wifiBindService".equals(typeBindService))
		{
			userList = new ArrayList();
			alChatClient = new ArrayList();
			
			ChatClient ccTemp;
			for (int i =0; i<numGioc;i++)
			{
				// Each client arrives as a Serializable extra keyed "chatClient0", "chatClient1"
				// and so on, up to numGioc-1.
				ccTemp = (ChatClient) intent.getSerializableExtra("chatClient"+i);
				
				// A missing extra gets a placeholder client so the grid still has numGioc cells;
				// with numGioc 3 and no extras, the names are testPl0, testPl1 and testPl2.
				if (ccTemp == null)
				{
					//test
					ccTemp = new ChatClient();
					ccTemp.setName("testPl"+i);
					ccTemp.setPosSocketInList(new Integer(i));
				}
				
				// arrayGioc and alChatClient are filled in step, so grid position i shows client
				// i.
				alChatClient.add(ccTemp);
				arrayGioc.add(ccTemp.getName());
			}
			
			//copio l'arrayListOriginale
			alCCOriginal = new ArrayList();
			alCCOriginal.addAll(alChatClient);

		}
		else
		{
			for (int i=0;i<numGioc;i++)
			{
				arrayGioc.add("pl"+i);
			}
		}


		// The adapter keeps a reference to arrayGioc itself, so names typed in the grid are
		// written into this list.
		ListPlayerGrid adapter = new ListPlayerGrid(this, arrayGioc);

		listView = (GridView) findViewById(R.id.gridListPlayer);
		listView.setAdapter(adapter); 
		
	}
	

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case LOBBY_ACTIVITY:
			// Null in the local mode, where no client list exists. Without the restore, a second
			// confirm would rotate the already rotated list again, and posDealer would select the
			// wrong client.
			if (alChatClient != null) {
				if (! alChatClient.isEmpty()) {
					//ripristino l'ordine originale nel caso faccio indietro dopo aver fatto una conferma
					alChatClient.clear();
					alChatClient.addAll(alCCOriginal);			
				}
			}
			
		break;
		}

	}
	

	/**
	 * Reads the names and the dealer from the grid's adapter, which holds them for every position,
	 * also for the cells not on screen.
	 */
	public void conferma(View v) {
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("command", "DealerOk");
			
			ListPlayerGrid adapter = (ListPlayerGrid) listView.getAdapter();

			
			//riempio un arraylist con tutti i nomi dei giocatori
			ArrayList alNamePl = new ArrayList();
			String string;
			// The dealer is the position last tapped in ListPlayerGrid, 0 if none was tapped.
			int posDealer = adapter.posDealer;
			// The adapter holds exactly numGioc names, built in onCreate.
			for (int i = 0; i < numGioc; i++){
				string = (String) adapter.getItem(i);
					
				alNamePl.add(string);
			}
			
			
			//per cominciare dal cliente giusto
			Intent intent;
			if (!"blueBindService".equals(typeBindService)&&!"wifiBindService".equals(typeBindService))
			{
				intent = new Intent(this, LobbyActivity.class);

				//ruoto i nomi in modo che il primo sia il dealer
				for (int i = 0; i<posDealer;i++)
				{
					// Each pass moves the head to the tail, a left rotation by posDealer: with [a,
					// b, c, d] and posDealer 2, the order becomes [c, d, a, b].
					alNamePl.add(alNamePl.get(0));
					alNamePl.remove(0);
				}

				
				for (int i = 0; i<numGioc;i++)
				{
					intent.putExtra("pl"+i,(String)alNamePl.get(i));
				}
			}
			else
			{
				intent = new Intent(this, ChatLobbyActivity.class);
				// si ruota la lista e si manda ai client il numero totale di spostamenti;
				// anche il server deve ruotare per trovare il proprio indicePrinc
				intent.putExtra("isServer", true);
				
				int indicePrinc = 0;
				ChatClient ccTemp;
				int ruotatePl = 0;
				for (int i = 0; i<posDealer;i++)
				{
					// Same left rotation on the clients. indicePrinc follows the client that began
					// at index 0, stepping back one place per pass and wrapping from -1 to
					// numGioc-1; with numGioc 4 and posDealer 2, it goes 0, 3, 2, and that client
					// does end at index 2. ruotatePl ends equal to posDealer.
					alChatClient.add(alChatClient.get(0));
					alChatClient.remove(0);
					
				// sposto anche indicePrinc, l'indice della lista dove trovare il server,
				// che in partenza è 0
				    ruotatePl++;
					indicePrinc--;
					if (indicePrinc == -1)
	    			{
	    				indicePrinc = numGioc-1;
	    			}
	    			
				}
				
				intent.putExtra("indicePrinc", indicePrinc);
				// The count of left shifts goes out under the key "routatePl", spelled as here.
				jsonData.put("routatePl", ruotatePl);

				
				
				for (int i = 0; i<numGioc;i++)
				{
					ccTemp =	 (ChatClient) alChatClient.get(i);

					intent.putExtra("chatClient"+i, ccTemp);
					
					// The JSON carries the names stored in the ChatClient objects, in rotated
					// order, while the Intent carries the objects themselves.
					jsonData.put("chatClient"+i,ccTemp.getName());
				}
				
			}
			
			
			Intent intentOld = getIntent();
			intent.putExtra("typeBindService", typeBindService);
			intent.putExtra("numGioc", numGioc);
    		// Stack and fish extras are copied forward unchanged, and a missing one becomes 0.
    		intent.putExtra("totStack",intentOld.getIntExtra("totStack", 0));

    		intent.putExtra("fish10Imp",intentOld.getIntExtra("fish10Imp", 0));
    		intent.putExtra("fish10Num",intentOld.getIntExtra("fish10Num", 0));
    		
    		intent.putExtra("fish20Imp",intentOld.getIntExtra("fish20Imp", 0));
    		intent.putExtra("fish20Num",intentOld.getIntExtra("fish20Num", 0));
    		
    		intent.putExtra("fish50Imp",intentOld.getIntExtra("fish50Imp", 0));
    		intent.putExtra("fish50Num",intentOld.getIntExtra("fish50Num", 0));
    		
    		intent.putExtra("fish100Imp",intentOld.getIntExtra("fish100Imp", 0));
    		intent.putExtra("fish100Num",intentOld.getIntExtra("fish100Num", 0));
    		
    		intent.putExtra("fish200Imp",intentOld.getIntExtra("fish200Imp", 0));
    		intent.putExtra("fish200Num",intentOld.getIntExtra("fish200Num", 0));
    		
    		if ("blueBindService".equals(typeBindService) || "wifiBindService".equals(typeBindService))
    		{
    			jsonData.put("numGioc",numGioc);
    			jsonData.put("totStack",intentOld.getIntExtra("totStack", 0));
	    		
	    		jsonData.put("fish10Imp",intentOld.getIntExtra("fish10Imp", 0));
	    		jsonData.put("fish10Num",intentOld.getIntExtra("fish10Num", 0));

	    		jsonData.put("fish20Imp",intentOld.getIntExtra("fish20Imp", 0));
	    		jsonData.put("fish20Num",intentOld.getIntExtra("fish20Num", 0));

	    		jsonData.put("fish50Imp",intentOld.getIntExtra("fish50Imp", 0));
	    		jsonData.put("fish50Num",intentOld.getIntExtra("fish50Num", 0));

	    		jsonData.put("fish100Imp",intentOld.getIntExtra("fish100Imp", 0));
	    		jsonData.put("fish100Num",intentOld.getIntExtra("fish100Num", 0));

	    		jsonData.put("fish200Imp",intentOld.getIntExtra("fish200Imp", 0));
	    		jsonData.put("fish200Num",intentOld.getIntExtra("fish200Num", 0));
	    		
	    		// If the service has not connected yet, the broadcast is skipped with no notice
	    		// and the lobby still starts.
	    		if ("blueBindService".equals(typeBindService))
	    		{
					if (mBoundServiceBlue != null) {
						mBoundServiceBlue.broadcastMsg(jsonData.toString());
					}
	    		}
	    		else
	    		{
	    			if ("wifiBindService".equals(typeBindService))
		    		{
	    				if (mBoundServiceWifi != null) {
							mBoundServiceWifi.broadcastMsg(jsonData.toString());
						}
		    		}
	    		}
    		}
    		

			
			// Started for a result so that returning here runs onActivityResult, which restores
			// the client order. An exception thrown earlier, such as a JSONException from put, is
			// only printed, and no lobby starts.
			startActivityForResult(intent,LOBBY_ACTIVITY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void indietro(View v) {
		finish();
	}
	
	/**
	 * Leaves the service bound in onCreate.
	 */
	@Override
	protected void onDestroy() {
		// Checks the same value as onCreate, so only the connection that was bound is released;
		// unbinding a connection never bound throws IllegalArgumentException.
		if ("blueBindService".equals(typeBindService)) {
			unbindService(mConnectionBlue);
		} else if ("wifiBindService".equals(typeBindService)) {
			unbindService(mConnectionWifi);
		}
		super.onDestroy();
	}
	
	private ServiceConnection mConnectionBlue = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast holds only for a binder from the matching service; the activity then hands
			// itself to the service through setActInCorso.
			mBoundServiceBlue = ((BindServerBlue.LocalBinder) service)
					.getService();
			mBoundServiceBlue.setActInCorso(ListPlayerActivity.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			// Cleared when the connection drops, so conferma skips the broadcast until it
			// reconnects.
			mBoundServiceBlue = null;
		}
	};
	
	private ServiceConnection mConnectionWifi = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBoundServiceWifi = ((BindServerWifi.LocalBinder) service)
					.getService();
			mBoundServiceWifi.setActInCorso(ListPlayerActivity.this);
		}

		public void onServiceDisconnected(ComponentName className) {
			mBoundServiceWifi = null;
		}
	};
}
