package com.altarel.stack.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid adapter with one cell per name, which holds an editable name and a dealer icon. Cell 0
 * starts as the dealer.
 */
public class ListPlayerGrid  extends BaseAdapter{
	private Context mContext;
	private ArrayList alNamePl;
	 public ListPlayerGrid(Context c,ArrayList al){
		  mContext = c;
		  this.alNamePl = al;
		 }

	 public int getCount() {

		//invece di restituire contatori statici faccio con l'arraylist
		  return alNamePl.size();
	 }

	 
	 /**
	  * These return placeholders. Only getCount and getView feed the grid.
	  */
	 public Object getItem(int position) {
	  return null;
	 }

	 
	 public long getItemId(int position) {
	  return 0;
	 }

	 
	 public View getView(final int position, View convertView, final ViewGroup parent) {
	  View grid;
	  LayoutInflater inflater = (LayoutInflater) mContext
	    .getSystemService(mContext.LAYOUT_INFLATER_SERVICE);

	  // A cell is set up only when it is first inflated. A recycled convertView is returned as is,
	  // without rebinding the text for the new position.
	  if (convertView == null) {

	   grid = new View(mContext);
	   grid = inflater.inflate(R.layout.row_list_player, null);

	   TextView tvNamePl = (TextView) grid.findViewById(R.id.tvNamePl);
	   String s = (String)alNamePl.get(position);
	   tvNamePl.setText(s);

	   ImageView dealerListPlayer = (ImageView) grid.findViewById(R.id.dealerListPlayer);
	   // il primo elemento è il dealer
	   if (position==0)
	   {
			dealerListPlayer.setAlpha(new Float(1.0).floatValue());
	   }

	   dealerListPlayer.setOnClickListener(new View.OnClickListener() {

		     public void onClick(View v) {
	  			// Dims every visible cell's icon and then lights the clicked one. This keeps
	  			// exactly one icon at alpha 1, which is what conferma looks for.
	  			for (int i = 0; i < parent.getChildCount(); i++) {
	  				ImageView tempImg = (ImageView) ((ViewGroup) parent.getChildAt(i)).findViewById(R.id.dealerListPlayer);
	  				tempImg.setAlpha(new Float(0.25).floatValue());
	  			}
	  			v.setAlpha(new Float(1));
			 
		     }
		    });

	  } else {
	   grid = (View) convertView;
	  }

	 return grid;

	 }
	 
}
