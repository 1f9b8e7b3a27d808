/*
 * Fetches five lookup lists from the server at once and waits until all have answered. It then
 * parses every list and saves them in the content provider with one applyBatch call. It also
 * writes the raw tag type and game phase JSON to files under external storage. The listener is
 * told once: false on the first failed request, or the result of saving when the last answer
 * arrives.
 */
package com.symedex.fubalytics.sync;

import android.content.ContentProviderOperation;
import android.os.Environment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symedex.fubalytics.model.EventType;
import com.symedex.fubalytics.model.GamePhase;
import com.symedex.fubalytics.model.TagType;
import com.symedex.fubalytics.model.TeamRank;
import com.symedex.fubalytics.model.TeamType;
import com.symedex.fubalytics.provider.DatabaseHelper;
import com.symedex.fubalytics.provider.FubalyticsContract;
import com.symedex.fubalytics.utils.Lists;
import com.symedex.fubalytics.utils.LogUtils;
import com.symedex.fubalytics.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the lookup lists after sign-in, saves them in the local store in one batch, and writes
 * the tag types and game phases to Fubalytics/.json on external storage for game tagging.
 */
public class LookupSync {
    private static final String TAG = LogUtils.makeLogTag(LookupSync.class);
    /**
     * Both the request count and the keys save reads come from this array, so a list added here
     * must also be parsed and saved in save().
     */
    private static final String[] LISTS = {"tag_types", "game_phases", "event_types", "team_types", "team_ranks"};

    public interface Listener {
        void onSyncFinished(boolean success);
    }

    private final Listener mListener;
    /**
     * Filled by Volley callbacks, which arrive on the main thread, so no locking is needed. A
     * repeated answer for one list overwrites its entry and does not raise the count.
     */
    private final Map<String, String> mResponses = new HashMap<>();
    /**
     * Ensures the error path reports false only once, even if several requests fail.
     */
    private boolean mFailed = false;

    private LookupSync(Listener listener) {
        mListener = listener;
    }

    /**
     * Each sync gets its own instance, so responses from two syncs never mix.
     */
    public static void start(Listener listener) {
        new LookupSync(listener).fetch();
    }

    private void fetch() {
        for (final String list : LISTS) {
            ApiHelper.getInst().getLookupList(list, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    mResponses.put(list, response);
                    // Fires when the fifth distinct list has answered, whatever the arrival order.
                    // If any list failed, its entry never appears, so this success path cannot
                    // also run.
                    if (mResponses.size() == LISTS.length) {
                        mListener.onSyncFinished(save());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.LOGE(TAG, "Could not fetch " + list, error);
                    if (!mFailed) {
                        mFailed = true;
                        mListener.onSyncFinished(false);
                    }
                }
            }, LookupSync.class);
        }
    }

    private boolean save() {
        try {
            DatabaseHelper db = DatabaseHelper.getInst();
            ArrayList<ContentProviderOperation> ops = Lists.newArrayList();
            // Every list is parsed before anything is written. One malformed answer throws, skips
            // the batch and the files, and makes save return false.
            ops.addAll(db.saveTagTypes(tagTypes(new JSONArray(mResponses.get("tag_types")))));
            ops.addAll(db.saveGamePhases(gamePhases(new JSONArray(mResponses.get("game_phases")))));
            ops.addAll(db.saveEventTypes(eventTypes(new JSONArray(mResponses.get("event_types")))));
            ops.addAll(db.saveTeamTypes(teamTypes(new JSONArray(mResponses.get("team_types")))));
            ops.addAll(db.saveTeamRanks(teamRanks(new JSONArray(mResponses.get("team_ranks")))));
            // Every lookup row goes to the provider in this single applyBatch call.
            Utils.getContext().getContentResolver().applyBatch(FubalyticsContract.CONTENT_AUTHORITY, ops);

            // The files are written after the database. A file error still returns false even
            // though the provider already holds the lists.
            File dir = new File(Environment.getExternalStorageDirectory(), "Fubalytics/.json");
            // The result is not checked; if the folder is missing, the FileWriter below throws and
            // save returns false.
            dir.mkdirs();
            // The raw response text is stored, not the parsed objects.
            write(new File(dir, "tagTypes.json"), mResponses.get("tag_types"));
            write(new File(dir, "gamePhases.json"), mResponses.get("game_phases"));
            return true;
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "Could not save the lookups", e);
            return false;
        }
    }

    private static void write(File file, String content) throws IOException {
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
    }

    private static List<TagType> tagTypes(JSONArray array) throws JSONException {
        List<TagType> list = Lists.newArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            TagType tag = new TagType();
            // id and name are required and throw if missing. The opt* fields below default to 0,
            // false or "" instead.
            tag.setId(o.getInt("id"));
            tag.setTag_group_id(o.optInt("tag_group_id"));
            tag.setName(o.getString("name"));
            tag.setColor(o.optString("color", ""));
            tag.setPositive(o.optBoolean("positive"));
            tag.setPlayers_home_required(o.optBoolean("players_home_required"));
            tag.setPlayers_opponent_required(o.optBoolean("players_opponent_required"));
            // isNull is true for both a missing key and a JSON null, so either case gives a real
            // null instead of the text "null".
            tag.setIcon_path(o.isNull("icon_path") ? null : o.getString("icon_path"));
            list.add(tag);
        }
        return list;
    }

    private static List<GamePhase> gamePhases(JSONArray array) throws JSONException {
        List<GamePhase> list = Lists.newArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            GamePhase phase = new GamePhase();
            phase.setId(o.getInt("id"));
            phase.setName(o.getString("name"));
            // Both timestamps are required; getString throws when either is missing.
            phase.setCreated_at(o.getString("created_at"));
            phase.setUpdated_at(o.getString("updated_at"));
            list.add(phase);
        }
        return list;
    }

    private static List<EventType> eventTypes(JSONArray array) throws JSONException {
        List<EventType> list = Lists.newArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            EventType type = new EventType();
            type.setId(o.getInt("id"));
            type.setName(o.getString("name"));
            type.setCreated_at(o.getString("created_at"));
            type.setUpdated_at(o.getString("updated_at"));
            list.add(type);
        }
        return list;
    }

    private static List<TeamType> teamTypes(JSONArray array) throws JSONException {
        List<TeamType> list = Lists.newArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            TeamType type = new TeamType();
            type.setId(o.getInt("id"));
            type.setName(o.getString("name"));
            // Null when the server leaves pos out.
            type.setPos(o.optString("pos", null));
            type.setCreated_at(o.getString("created_at"));
            type.setUpdated_at(o.getString("updated_at"));
            list.add(type);
        }
        return list;
    }

    private static List<TeamRank> teamRanks(JSONArray array) throws JSONException {
        List<TeamRank> list = Lists.newArrayList();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            TeamRank rank = new TeamRank();
            rank.setId(o.getInt("id"));
            rank.setName(o.getString("name"));
            // Null when the server leaves pos out.
            rank.setPos(o.optString("pos", null));
            rank.setCreated_at(o.getString("created_at"));
            rank.setUpdated_at(o.getString("updated_at"));
            list.add(rank);
        }
        return list;
    }
}
