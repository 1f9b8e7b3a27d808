/*
 * Converts between the app's model objects and rows of its content provider. The save methods turn
 * lists of reference data and players into insert operations, which they return unapplied for the
 * caller to run. clearDatabase and saveGame build their own batches and apply them at once through
 * the content resolver of Utils.getContext(). The cursor readers walk rows using column indices
 * from the matching projection class and return model lists, or null when there are no rows. All
 * of this is reached through the single instance from getInst, which holds no data of its own.
 */
package com.symedex.fubalytics.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;

import com.symedex.fubalytics.model.EventType;
import com.symedex.fubalytics.model.Game;
import com.symedex.fubalytics.model.GamePhase;
import com.symedex.fubalytics.model.PlayersByRecording;
import com.symedex.fubalytics.model.TagType;
import com.symedex.fubalytics.model.TeamRank;
import com.symedex.fubalytics.model.TeamType;
import com.symedex.fubalytics.model.UploadQueueVideo;
import com.symedex.fubalytics.model.VideoEnums;
import com.symedex.fubalytics.provider.projections.QueryEventTypes;
import com.symedex.fubalytics.provider.projections.QueryGamePhases;
import com.symedex.fubalytics.provider.projections.QueryPlayers;
import com.symedex.fubalytics.provider.projections.QueryTagTypes;
import com.symedex.fubalytics.provider.projections.QueryTeamRanks;
import com.symedex.fubalytics.provider.projections.QueryTeamTypes;
import com.symedex.fubalytics.provider.projections.QueryUploadQueueVideos;
import com.symedex.fubalytics.utils.Lists;
import com.symedex.fubalytics.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import static com.symedex.fubalytics.utils.LogUtils.LOGE;
import static com.symedex.fubalytics.utils.LogUtils.makeLogTag;

/**
 * Methods keep no per-call state, so they can be called in any order; the only static state is the
 * cached instance and the log tag.
 */
public class DatabaseHelper
{
    /**
     * Used by the log calls in clearDatabase and saveGame; getPlayersForCursor logs under a
     * literal tag instead.
     */
    private static final String TAG = makeLogTag(DatabaseHelper.class);
    /**
     * Starts null and is set once by getInst; nothing resets it.
     */
    private static DatabaseHelper mHelper;

    /**
     * Private, so the class can only be obtained through getInst.
     */
    private DatabaseHelper()
    {
    }

    public static DatabaseHelper getInst()
    {
        // The first call creates the instance and every later call returns that same object; there
        // is no locking around this check.
        if (mHelper == null)
        {
            mHelper = new DatabaseHelper();
        }
        return mHelper;
    }

    /**
     * Builds one delete per table with no selection or arguments, so each targets the whole table
     * URI. The Games and UploadQueueVideos tables are not in this batch, so their rows are left as
     * they are.
     */
    public void clearDatabase()
    {
        ArrayList<ContentProviderOperation> op = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(FubalyticsContract.EventTypes.CONTENT_URI);
        op.add(builder.build());

        builder = ContentProviderOperation.newDelete(FubalyticsContract.GamePhases.CONTENT_URI);
        op.add(builder.build());

        builder = ContentProviderOperation.newDelete(FubalyticsContract.TagTypes.CONTENT_URI);
        op.add(builder.build());

        builder = ContentProviderOperation.newDelete(FubalyticsContract.TeamTypes.CONTENT_URI);
        op.add(builder.build());

        builder = ContentProviderOperation.newDelete(FubalyticsContract.TeamRanks.CONTENT_URI);
        op.add(builder.build());

        builder = ContentProviderOperation.newDelete(FubalyticsContract.Players.CONTENT_URI);
        op.add(builder.build());

        // The resolver comes from the application-wide context in Utils, so this method needs no
        // Context argument.
        ContentResolver cr = Utils.getContext().getContentResolver();
        try
        {
            // The six deletes are applied in list order, from event types through to players, as
            // one applyBatch call against the provider's authority.
            cr.applyBatch(FubalyticsContract.CONTENT_AUTHORITY, op);
        }
        catch (RemoteException e)
        {
            // Both failure paths log the error and return normally, so a caller gets no result or
            // exception to show that the clear failed.
            LOGE(TAG, "Database clear exception", e);
            return;
        }
        catch (OperationApplicationException e)
        {
            LOGE(TAG, "Database clear exception", e);
            return;
        }
    }

    /**
     * create save operations
     */

    public ArrayList<ContentProviderOperation> saveTagTypes(List<TagType> tagTypes)
    {
        // Creates one insert per tag type, in list order, and returns them without applying them;
        // nothing is written until the list reaches applyBatch. An empty input gives an empty
        // list, and a null input throws at size().
        ArrayList<ContentProviderOperation> op = new ArrayList<>();
        for (int i = 0, count = tagTypes.size(); i < count; i++)
        {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FubalyticsContract.TagTypes.CONTENT_URI);
            // The string keys must match the provider's column names exactly; a misspelt key only
            // fails when the batch is applied.
            builder.withValue("id", tagTypes.get(i).getId());
            builder.withValue("group_id", tagTypes.get(i).getTag_group_id());
            builder.withValue("name", tagTypes.get(i).getName());
            // These three values are stored as Boolean, and getTagTypesForCursor treats a field as
            // true only when its text reads "1", so both sides must agree on that form.
            builder.withValue("positive", tagTypes.get(i).isPositive());
            builder.withValue("players_opponent_required", tagTypes.get(i).isPlayers_opponent_required());
            builder.withValue("players_home_required", tagTypes.get(i).isPlayers_home_required());
            builder.withValue("color", tagTypes.get(i).getColor());
            builder.withValue("icon_path", tagTypes.get(i).getIcon_path());
            op.add(builder.build());
        }
        return op;
    }

    public ArrayList<ContentProviderOperation> saveTeamRanks(List<TeamRank> teamRanks)
    {
        // Same pattern as saveTagTypes: one unapplied insert per rank. pos and the two timestamps
        // are passed through exactly as the getters return them.
        ArrayList<ContentProviderOperation> op = new ArrayList<>();
        for (int i = 0, count = teamRanks.size(); i < count; i++)
        {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FubalyticsContract.TeamRanks.CONTENT_URI);
            builder.withValue("id", teamRanks.get(i).getId());
            builder.withValue("name", teamRanks.get(i).getName());
            builder.withValue("pos", teamRanks.get(i).getPos());
            builder.withValue("created_at", teamRanks.get(i).getCreated_at());
            builder.withValue("updated_at", teamRanks.get(i).getUpdated_at());
            op.add(builder.build());
        }
        return op;
    }

    public ArrayList<ContentProviderOperation> saveTeamTypes(List<TeamType> teamTypes)
    {
        // One unapplied insert per team type, with the same five columns as saveTeamRanks but sent
        // to the team types URI.
        ArrayList<ContentProviderOperation> op = new ArrayList<>();
        for (int i = 0, count = teamTypes.size(); i < count; i++)
        {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FubalyticsContract.TeamTypes.CONTENT_URI);
            builder.withValue("id", teamTypes.get(i).getId());
            builder.withValue("name", teamTypes.get(i).getName());
            builder.withValue("pos", teamTypes.get(i).getPos());
            builder.withValue("created_at", teamTypes.get(i).getCreated_at());
            builder.withValue("updated_at", teamTypes.get(i).getUpdated_at());
            op.add(builder.build());
        }
        return op;
    }

    public ArrayList<ContentProviderOperation> saveEventTypes(List<EventType> eventTypes)
    {
        // One unapplied insert per event type, holding only id, name and the two timestamps.
        ArrayList<ContentProviderOperation> op = new ArrayList<>();
        for (int i = 0, count = eventTypes.size(); i < count; i++)
        {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FubalyticsContract.EventTypes.CONTENT_URI);
            builder.withValue("id", eventTypes.get(i).getId());
            builder.withValue("name", eventTypes.get(i).getName());
            builder.withValue("created_at", eventTypes.get(i).getCreated_at());
            builder.withValue("updated_at", eventTypes.get(i).getUpdated_at());
            op.add(builder.build());
        }
        return op;
    }

    public ArrayList<ContentProviderOperation> saveGamePhases(List<GamePhase> gamePhases)
    {
        // One unapplied insert per game phase, with the same columns as saveEventTypes but sent to
        // the game phases URI.
        ArrayList<ContentProviderOperation> op = new ArrayList<>();
        for (int i = 0, count = gamePhases.size(); i < count; i++)
        {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FubalyticsContract.GamePhases.CONTENT_URI);
            builder.withValue("id", gamePhases.get(i).getId());
            builder.withValue("name", gamePhases.get(i).getName());
            builder.withValue("created_at", gamePhases.get(i).getCreated_at());
            builder.withValue("updated_at", gamePhases.get(i).getUpdated_at());
            op.add(builder.build());
        }
        return op;
    }

    /**
     * Emits the home list first, then the opponent list, all into the players table. For example,
     * 11 home players and 2 opponents give 13 inserts: the first 11 have side "hometeam" and the
     * last 2 have "opponent_team". A null team list throws at size().
     */
    public ArrayList<ContentProviderOperation> savePlayersByRecording(long recordingId, PlayersByRecording playersByRecording)
    {
        ArrayList<ContentProviderOperation> op = new ArrayList<>();
        for (int i = 0, count = playersByRecording.getHometeam().size(); i < count; i++)
        {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FubalyticsContract.Players.CONTENT_URI);
            builder.withValue("id", playersByRecording.getHometeam().get(i).getId());
            // Every row gets the recordingId argument, not a value taken from the Player object,
            // so all players in one call share it.
            builder.withValue("recording_id", recordingId);
            builder.withValue("nr", playersByRecording.getHometeam().get(i).getNr());
            builder.withValue("icon_path", playersByRecording.getHometeam().get(i).getIcon_path());
            builder.withValue("name", playersByRecording.getHometeam().get(i).getName());
            // Both teams go into one table, so this literal is the only column that tells them
            // apart; getPlayersForCursor does not read it back.
            builder.withValue("side", "hometeam");
            op.add(builder.build());
        }
        for (int i = 0, count = playersByRecording.getOpponent_team().size(); i < count; i++)
        {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FubalyticsContract.Players.CONTENT_URI);
            builder.withValue("id", playersByRecording.getOpponent_team().get(i).getId());
            builder.withValue("recording_id", recordingId);
            builder.withValue("nr", playersByRecording.getOpponent_team().get(i).getNr());
            builder.withValue("icon_path", playersByRecording.getOpponent_team().get(i).getIcon_path());
            builder.withValue("name", playersByRecording.getOpponent_team().get(i).getName());
            builder.withValue("side", "opponent_team");
            op.add(builder.build());
        }
        return op;
    }

    /*******************************************************************************************************************
     *
     * Building lists from cursor
     * (column indices follow the query projections)
     *
     */

    public List<TagType> getTagTypesForCursor(Cursor cursor)
    {
        // A null or zero-row cursor gives null, not an empty list, so callers must check for null
        // before using the result.
        List<TagType> tagTypes = null;
        if (cursor != null && cursor.getCount() != 0)
        {
            tagTypes = Lists.newArrayList();
            // moveToNext continues from the cursor's current position; a freshly queried cursor
            // sits before the first row, so every row is read.
            while (cursor.moveToNext())
            {
                TagType tagType = new TagType();
                tagType.setColor(cursor.getString(QueryTagTypes.TAG_COLOR));
                tagType.setIcon_path(cursor.getString(QueryTagTypes.TAG_ICON));
                tagType.setId(cursor.getInt(QueryTagTypes.TAG_ID));
                tagType.setTag_group_id(cursor.getInt(QueryTagTypes.TAG_GROUP_ID));
                tagType.setName(cursor.getString(QueryTagTypes.TAG_NAME));
                // Booleans come back from the provider as text, so only a stored "1" maps to true;
                // any other value maps to false, and a null in these columns throws
                // NullPointerException.
                tagType.setPositive(cursor.getString(QueryTagTypes.TAG_POSITIVE).equals("1"));
                tagType.setPlayers_opponent_required(cursor.getString(QueryTagTypes.TAG_OPPONENT_REQUIRED).equals("1"));
                tagType.setPlayers_home_required(cursor.getString(QueryTagTypes.TAG_HOME_REQUIRED).equals("1"));
                tagTypes.add(tagType);
            }
            // The cursor is closed only in this branch, after all rows are read; the caller must
            // not use it afterwards.
            cursor.close();
        }
        return tagTypes;
    }

    public List<TeamRank> getTeamRanksForCursor(Cursor cursor)
    {
        // Returns null for a null or empty cursor; otherwise it reads every row and closes the
        // cursor.
        List<TeamRank> teamRanks = null;
        if (cursor != null && cursor.getCount() != 0)
        {
            teamRanks = Lists.newArrayList();
            while (cursor.moveToNext())
            {
                TeamRank teamRank = new TeamRank();
                teamRank.setCreated_at(cursor.getString(QueryTeamRanks.TEAM_RANK_CREATED_AT));
                teamRank.setId(cursor.getInt(QueryTeamRanks.TEAM_RANK_ID));
                teamRank.setName(cursor.getString(QueryTeamRanks.TEAM_RANK_NAME));
                // pos is read as a string, matching how saveTeamRanks passes getPos through
                // without conversion.
                teamRank.setPos(cursor.getString(QueryTeamRanks.TEAM_RANK_POS));
                teamRank.setUpdated_at(cursor.getString(QueryTeamRanks.TEAM_RANK_UPDATED_AT));
                teamRanks.add(teamRank);
            }
            cursor.close();
        }
        return teamRanks;
    }

    public List<TeamType> getTeamTypesForCursor(Cursor cursor)
    {
        // Same null-or-list contract as the other readers; the cursor is closed only when it had
        // rows.
        List<TeamType> teamTypes = null;
        if (cursor != null && cursor.getCount() != 0)
        {
            teamTypes = Lists.newArrayList();
            while (cursor.moveToNext())
            {
                TeamType teamType = new TeamType();
                teamType.setName(cursor.getString(QueryTeamTypes.TEAM_TYPE_NAME));
                teamType.setUpdated_at(cursor.getString(QueryTeamTypes.TEAM_TYPE_UPDATED_AT));
                teamType.setId(cursor.getInt(QueryTeamTypes.TEAM_TYPE_ID));
                teamType.setCreated_at(cursor.getString(QueryTeamTypes.TEAM_TYPE_CREATED_AT));
                teamType.setPos(cursor.getString(QueryTeamTypes.TEAM_TYPE_POS));
                teamTypes.add(teamType);
            }
            cursor.close();
        }
        return teamTypes;
    }

    public List<EventType> getEventTypesForCursor(Cursor cursor)
    {
        // Reads id, name and timestamps per row; returns null for a null or empty cursor and
        // closes the cursor only after reading rows.
        List<EventType> eventTypes = null;
        if (cursor != null && cursor.getCount() != 0)
        {
            eventTypes = Lists.newArrayList();
            while (cursor.moveToNext())
            {
                EventType eventType = new EventType();
                eventType.setCreated_at(cursor.getString(QueryEventTypes.EVENT_TYPE_CREATED_AT));
                eventType.setUpdated_at(cursor.getString(QueryEventTypes.EVENT_TYPE_UPDATED_AT));
                eventType.setName(cursor.getString(QueryEventTypes.EVENT_TYPE_NAME));
                eventType.setId(cursor.getInt(QueryEventTypes.EVENT_TYPE_ID));
                eventTypes.add(eventType);
            }
            cursor.close();
        }
        return eventTypes;
    }

    public List<GamePhase> getGamePhasesForCursor(Cursor cursor)
    {
        // Same contract as getEventTypesForCursor, using the game phase projection's column
        // indices.
        List<GamePhase> gamePhases = null;
        if (cursor != null && cursor.getCount() != 0)
        {
            gamePhases = Lists.newArrayList();
            while (cursor.moveToNext())
            {
                GamePhase gamePhase = new GamePhase();
                gamePhase.setName(cursor.getString(QueryGamePhases.GAME_PHASE_NAME));
                gamePhase.setId(cursor.getInt(QueryGamePhases.GAME_PHASE_ID));
                gamePhase.setCreated_at(cursor.getString(QueryGamePhases.GAME_PHASE_CREATED_AT));
                gamePhase.setUpdated_at(cursor.getString(QueryGamePhases.GAME_PHASE_UPDATED_AT));
                gamePhases.add(gamePhase);
            }
            cursor.close();
        }
        return gamePhases;
    }

    /**
     * Unlike the other readers, this one never closes the cursor, on any path, so the caller keeps
     * ownership and must close it. Only id, icon path, name and number are read; the side and
     * recording id columns are not mapped onto the Player.
     */
    public List<PlayersByRecording.Player> getPlayersForCursor(Cursor cursor)
    {
        List<PlayersByRecording.Player> players = null;
        // Logs at error level on entry and with the row count after reading, under the literal tag
        // "DBHelper".
        LOGE("DBHelper", "getPlayersForCursor enter");
        if (cursor != null && cursor.getCount() != 0)
        {
            players = Lists.newArrayList();
            while (cursor.moveToNext())
            {
                PlayersByRecording.Player player = new PlayersByRecording.Player();
                player.setId(cursor.getInt(QueryPlayers.PLAYER_ID));
                player.setIcon_path(cursor.getString(QueryPlayers.PLAYER_ICON_PATH));
                player.setName(cursor.getString(QueryPlayers.PLAYER_NAME));
                player.setNr(cursor.getInt(QueryPlayers.PLAYER_NR));
                players.add(player);
            }
            LOGE("DBHelper", "getPlayersForCursor: " + players.size());
        }
        return players;
    }

    public List<UploadQueueVideo> getUploadQueueVideosForCursor(Cursor cursor)
    {
        // Returns null for a null or empty cursor; otherwise it builds one UploadQueueVideo per
        // row and closes the cursor.
        List<UploadQueueVideo> videos = null;
        if (cursor != null && cursor.getCount() != 0)
        {
            videos = Lists.newArrayList();
            while (cursor.moveToNext())
            {
                UploadQueueVideo video = new UploadQueueVideo();
                video.setBytesUploaded(cursor.getLong(QueryUploadQueueVideos.UPLOAD_QUEUE_VIDEOS_BYTES_UPLOADED));
                video.setFilePath(cursor.getString(QueryUploadQueueVideos.UPLOAD_QUEUE_VIDEOS_FILE_PATH));
                video.setGamePhaseId(cursor.getInt(QueryUploadQueueVideos.UPLOAD_QUEUE_VIDEOS_GAME_PHASE_ID));
                video.setId(cursor.getLong(QueryUploadQueueVideos.UPLOAD_QUEUE_VIDEOS_ID));
                video.setRecordingId(cursor.getLong(QueryUploadQueueVideos.UPLOAD_QUEUE_VIDEOS_RECORDING_ID));
                // Start time is read as int while tag time is read as long, so the two columns
                // follow different ranges in the model.
                video.setStartTime(cursor.getInt(QueryUploadQueueVideos.UPLOAD_QUEUE_VIDEOS_START_TIME));
                // valueOf needs the stored text to match an UploadQueueStatus constant name
                // exactly. Any other text throws IllegalArgumentException, a null value throws
                // NullPointerException, and either one ends the whole read.
                video.setStatus(VideoEnums.UploadQueueStatus.valueOf(cursor.getString(QueryUploadQueueVideos.UPLOAD_QUEUE_VIDEOS_STATUS)));
                video.setVideoId(cursor.getLong(QueryUploadQueueVideos.UPLOAD_QUEUE_VIDEOS_VIDEO_ID));
                video.setTagTime(cursor.getLong(QueryUploadQueueVideos.UPLOAD_QUEUE_VIDEOS_TAG_TIME));
                videos.add(video);
            }
            cursor.close();
        }
        return videos;
    }

    public UploadQueueVideo getUploadQueueVideoById(long id)
    {
        // Queries a single id through a bound selection argument. For id 42 the selection is
        // "id=?" with the argument "42", so the value is never concatenated into the SQL.
        Cursor cursor = Utils.getContext().getContentResolver().query(
                FubalyticsContract.UploadQueueVideos.CONTENT_URI,
                QueryUploadQueueVideos.PROJECTION_SIMPLE,
                "id=?",
                new String[]{id + ""},
                null);
        // The cursor is closed inside the helper only when it has rows, so an empty one is closed
        // here.
        List<UploadQueueVideo> videos = getUploadQueueVideosForCursor(cursor);
        // Closes the cursor only when the helper returned null. A non-null result means the helper
        // has already closed it.
        if (videos == null && cursor != null)
            cursor.close();
        // Only the first matching row is returned; if several rows share the id, the rest are read
        // and discarded. No match gives null.
        return videos != null ? videos.get(0) : null;
    }

    /*******************************************************************************************************************
     *
     * Games
     *
     ******************************************************************************************************************/
    public void saveGame(Game game)
    {
        // Unlike the other save methods, this builds a single insert and applies it at once,
        // instead of returning the operation to the caller.
        ArrayList<ContentProviderOperation> op = new ArrayList<>();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(FubalyticsContract.Games.CONTENT_URI);
        // No id value is set, so any key for the game row comes from the provider or the table
        // definition.
        builder.withValue("recording_id", game.getRecordingId());
        builder.withValue("home_team_name", game.getHomeTeamName());
        builder.withValue("home_team_score", game.getHomeTeamScore());
        builder.withValue("away_team_name", game.getAwayTeamName());
        builder.withValue("away_team_score", game.getAwayTeamScore());
        builder.withValue("game_type_id", game.getGameTypeId());
        op.add(builder.build());

        ContentResolver cr = Utils.getContext().getContentResolver();
        try
        {
            // Runs the one-item batch against the same authority that clearDatabase uses.
            cr.applyBatch(FubalyticsContract.CONTENT_AUTHORITY, op);
        }
        catch (RemoteException e)
        {
            // Failures are logged under the same message text as clearDatabase and then swallowed,
            // so the caller cannot tell whether the game was saved.
            LOGE(TAG, "Database clear exception", e);
            return;
        }
        catch (OperationApplicationException e)
        {
            LOGE(TAG, "Database clear exception", e);
            return;
        }
    }
}
