package com.altarel.stack.manager;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter with one cell per name, which holds an editable name and a dealer icon. Cell 0
 * starts as the dealer. The names typed and the dealer chosen are kept here for every position,
 * also for the cells not on screen.
 */
public class ListPlayerGrid  extends BaseAdapter{
	private Context mContext;
	private ArrayList alNamePl;
	// posizione del dealer scelto
	int posDealer = 0;
	 public ListPlayerGrid(Context c,ArrayList al){
		  mContext = c;
		  this.alNamePl = al;
		 }

	 public int getCount() {

		//invece di restituire contatori statici faccio con l'arraylist
		  return alNamePl.size();
	 }

	 
	 /**
	  * getItem gives the name at the position; getItemId returns a placeholder.
	  */
	 public Object getItem(int position) {
	  return alNamePl.get(position);
	 }

	 
	 public long getItemId(int position) {
	  return 0;
	 }

	 
	 public View getView(final int position, View convertView, final ViewGroup parent) {
	  View grid;
	  LayoutInflater inflater = (LayoutInflater) mContext
	    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	  // A cell is set up when it is first inflated. A recycled convertView gets the name and the
	  // dealer icon of its new position; the tags tell the listeners which position it shows.
	  if (convertView == null) {

	   grid = inflater.inflate(R.layout.row_list_player, null);

	   final TextView tvNamePl = (TextView) grid.findViewById(R.id.tvNamePl);
	   String s = (String)alNamePl.get(position);
	   tvNamePl.setText(s);
	   tvNamePl.setTag(new Integer(position));
	   // il nome scritto resta nella lista, alla posizione mostrata dalla cella
	   tvNamePl.addTextChangedListener(new TextWatcher() {
		   public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		   public void onTextChanged(CharSequence s, int start, int before, int count) {}
		   public void afterTextChanged(Editable s) {
			   alNamePl.set(((Integer) tvNamePl.getTag()).intValue(), s.toString());
		   }
	   });

	   ImageView dealerListPlayer = (ImageView) grid.findViewById(R.id.dealerListPlayer);
	   dealerListPlayer.setTag(new Integer(position));
	   // il dealer scelto (all'inizio il primo elemento)
	   if (position==posDealer)
	   {
			dealerListPlayer.setAlpha(1f);
	   }

	   dealerListPlayer.setOnClickListener(new View.OnClickListener() {

		     public void onClick(View v) {
	  			// Dims every visible cell's icon, lights the clicked one and keeps its position
	  			// as the dealer, which is what conferma reads.
	  			for (int i = 0; i < parent.getChildCount(); i++) {
	  				ImageView tempImg = (ImageView) ((ViewGroup) parent.getChildAt(i)).findViewById(R.id.dealerListPlayer);
	  				tempImg.setAlpha(0.25f);
	  			}
	  			v.setAlpha(1f);
	  			posDealer = ((Integer) v.getTag()).intValue();
			 
		     }
		    });

	  } else {
	   grid = convertView;
	   grid.findViewById(R.id.tvNamePl).setTag(new Integer(position));
	   grid.findViewById(R.id.dealerListPlayer).setTag(new Integer(position));
	   ((TextView) grid.findViewById(R.id.tvNamePl)).setText((String)alNamePl.get(position));
	   grid.findViewById(R.id.dealerListPlayer).setAlpha(position==posDealer ? 1.0f : 0.25f);
	  }

	 return grid;

	 }
	 
}
