/*
 * Fills grid cells from the players held by this ArrayAdapter, and each cell shows the shirt
 * number on one line and the name on the next.
 */
package com.symedex.fubalytics.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.PlayersByRecording;

/**
 * One cell per player of a team, showing the shirt number and the name.
 */
public class PlayersGridViewAdapter extends ArrayAdapter<PlayersByRecording.Player> {

    public PlayersGridViewAdapter(Context context) {
        // No list is passed, so the adapter starts empty and gets its players through the
        // ArrayAdapter add methods.
        super(context, R.layout.item_grid_cell);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_grid_cell, parent, false));
        PlayersByRecording.Player player = getItem(position);
        view.setText(player.getNr() + "\n" + player.getName());
        return view;
    }
}
