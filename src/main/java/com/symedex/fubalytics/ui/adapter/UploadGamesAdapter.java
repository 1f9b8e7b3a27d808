/*
 * Lists games for the upload screen. Each row shows the home team, both scores and the away team
 * through the game_title string, followed by one EventListItemLayout per event of the game. Every
 * event row gets the shared VideoUploadReceiver and this adapter, so it can act on uploads and
 * reach back into the list. setGames and remove change the list without calling
 * notifyDataSetChanged, so the caller has to call it to refresh the view.
 */
package com.symedex.fubalytics.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symedex.fubalytics.R;
import com.symedex.fubalytics.model.Game;
import com.symedex.fubalytics.model.GameEvent;
import com.symedex.fubalytics.sync.upload.VideoUploadReceiver;
import com.symedex.fubalytics.ui.EventListItemLayout;

import java.util.ArrayList;

/**
 * One row per game: its teams and score, then one event row (with its upload controls) per
 * tagged clip.
 */
public class UploadGamesAdapter extends BaseAdapter {
    private final VideoUploadReceiver mUploadReceiver;
    private final Context mContext;
    /**
     * The constructor keeps the caller's list as it is, but setGames stores its own copy, so after
     * that, changes to the caller's list no longer reach the adapter.
     */
    private ArrayList<Game> mGames;

    public UploadGamesAdapter(VideoUploadReceiver uploadReceiver, Context context, ArrayList<Game> games) {
        mUploadReceiver = uploadReceiver;
        mContext = context;
        mGames = games;
    }

    public void setGames(ArrayList<Game> games) {
        mGames = new ArrayList<>(games);
    }

    public void remove(int position) {
        mGames.remove(position);
    }

    @Override
    public int getCount() {
        return mGames.size();
    }

    @Override
    public Game getItem(int position) {
        return mGames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The recording id is used as the stable row id.
        return mGames.get(position).getRecordingId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_upload_game, parent, false);
        Game game = mGames.get(position);
        ((TextView) view.findViewById(R.id.upload_game_title)).setText(mContext.getString(R.string.game_title,
                game.getHomeTeamName(), game.getHomeTeamScore(), game.getAwayTeamScore(), game.getAwayTeamName()));
        LinearLayout events = (LinearLayout) view.findViewById(R.id.upload_game_events);
        // A recycled row still holds the event rows of the game it showed before, so they are
        // removed before the new ones are added.
        events.removeAllViews();
        for (GameEvent event : game.getEvents()) {
            EventListItemLayout item = new EventListItemLayout(mContext);
            item.setGameEvent(event);
            item.setUploadReceiver(mUploadReceiver);
            item.setUploadGamesAdapter(this);
            events.addView(item);
        }
        return view;
    }
}
