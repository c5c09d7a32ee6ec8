/*
 * Renders each GameSummary from the list given by ShowHistoryActivity as a cell with a header line
 * and the players' names. Positions index straight into that list, which the activity also uses to
 * find the selected game.
 */
package com.altarel.stack.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class ShowHistoryGrid extends BaseAdapter {

	private Context mContext;
	private ArrayList alGame;

	public ShowHistoryGrid(Context c, ArrayList alGame) {
		mContext = c;
		this.alGame = alGame;
	}

	public int getCount() {
		return this.alGame.size();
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
            grid = inflater.inflate(R.layout.row_grid_show_history, null);
        } else {
            grid = convertView;
        }
        TextView idGameShowHistory = (TextView) grid.findViewById(R.id.idGameShowHistory);
        // Builds the header from "Game ", the id, " : " and the insert time formatted as
        // year-month-day with 24-hour hours, minutes and seconds; a new formatter is created on
        // each call.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
		GameSummary gs = (GameSummary) this.alGame.get(position);
		String s = "Game "+gs.getIdGame()+" : "+dateFormat.format(gs.getDataIns());
        idGameShowHistory.setText(s);
        TextView nameGiocShowHistory = (TextView) grid.findViewById(R.id.nameGiocShowHistory);
        // Recycled cells get both texts set again, so no previous game's data remains.
        nameGiocShowHistory.setText(gs.getNameGioc());
        
		return grid;
	}

}
