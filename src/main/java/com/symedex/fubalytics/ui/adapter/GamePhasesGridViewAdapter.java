/*
 * Binds a list of GamePhase objects to grid cells, and each cell shows the string resource named
 * "gp_" plus the phase name when that resource exists, or else the raw name. When the context
 * implements ISelectedGamePhase, the cell whose phase id equals its selected phase gets the
 * selected color, and every other cell gets the normal background.
 */
package com.symedex.fubalytics.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.GamePhase;

import java.util.List;

/**
 * One cell per game phase of a page, with its translated name; the phase now running is marked.
 */
public class GamePhasesGridViewAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<GamePhase> mPhases;
    private final ISelectedGamePhase mSelectedGamePhase;

    public GamePhasesGridViewAdapter(Context context, List<GamePhase> phases) {
        mContext = context;
        mPhases = phases;
        // Any other context leaves this null, and then no cell is ever marked as selected.
        mSelectedGamePhase = context instanceof ISelectedGamePhase ? (ISelectedGamePhase) context : null;
    }

    @Override
    public int getCount() {
        return mPhases.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mPhases.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_grid_cell, parent, false));
        GamePhase phase = mPhases.get(position);
        // getIdentifier returns 0 when no string resource has that name, and the next line then
        // falls back to the untranslated name.
        int nameId = mContext.getResources().getIdentifier("gp_" + phase.getName(), "string", mContext.getPackageName());
        view.setText(nameId != 0 ? mContext.getString(nameId) : phase.getName());
        boolean selected = mSelectedGamePhase != null && mSelectedGamePhase.getSelectedGamePhase() == phase.getId();
        // The background is set on every bind, so a recycled cell never keeps the selection color
        // of the phase it showed before.
        view.setBackgroundResource(selected ? R.color.cell_selected : R.color.cell_background);
        return view;
    }

    /**
     * Implemented by the screen that knows which game phase is running and which ran before.
     */
    public interface ISelectedGamePhase {
        int getSelectedGamePhase();

        int getPreviousSelectedGamePhase();
    }
}
