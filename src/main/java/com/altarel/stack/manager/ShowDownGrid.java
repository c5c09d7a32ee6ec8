/*
 * Fills the showdown grid with one cell per player, showing the player's name and all-in total.
 * ShowDownActivity builds it from the same array it indexes on clicks, so grid positions match
 * array indices.
 */
package com.altarel.stack.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ShowDownGrid extends BaseAdapter {

	private Context mContext;
	private PlayerClass[] plArray;

	public ShowDownGrid(Context c, PlayerClass[] plArray) {
		mContext = c;
		this.plArray = plArray;
	}

	public int getCount() {
		// The adapter holds the activity's array itself, so the count follows its length.
		return this.plArray.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	// create a new view for each item referenced by the Adapter
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)
		        mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View grid;
		

        if (convertView == null) {  // if it's not recycled, inflate a new one
            grid = inflater.inflate(R.layout.row_grid_show_down, null);
        } else {
            grid = convertView;
        }
        // Recycled cells are refilled on every call, so a reused view never keeps another player's
        // text.
        TextView namePlShowDown = (TextView) grid.findViewById(R.id.namePlShowDown);
        namePlShowDown.setText(plArray[position].getNamePl());
        TextView winPlShowDown = (TextView) grid.findViewById(R.id.winPlShowDown);
        winPlShowDown.setText(plArray[position].getTotAllInPers().toString());

		return grid;
	}

}
