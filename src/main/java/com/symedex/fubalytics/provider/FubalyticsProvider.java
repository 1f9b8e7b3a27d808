/*
 * Exposes the app's SQLite tables through a content provider by turning each Uri into an integer
 * code. That code picks either a table name or a joined FROM clause, which a SelectionBuilder
 * combines with the caller's selection for query, update and delete. Inserts go through an
 * insert-or-update step keyed on a per-table column, so writing a row whose key already exists
 * updates it instead. Each successful write notifies observers of the Uri it was called with.
 * applyBatch wraps a list of operations in one transaction, and deleting the base content Uri
 * closes, deletes and reopens the whole database through the shared mDatabase field.
 */
package com.symedex.fubalytics.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

public class FubalyticsProvider extends ContentProvider {

    /**
     * Set in onCreate and replaced in deleteDatabase; each method reads it when called, so no
     * method keeps a database reference beyond its own call.
     */
    private FubalyticsDatabase mDatabase;
    /**
     * Codes returned by mUriMatcher; they must stay distinct and differ from UriMatcher.NO_MATCH
     * (-1), so that unmatched Uris reach the default branches of the switches.
     */
    private static final int TAG_TYPES = 100;
    private static final int TEAM_RANKS = 200;
    private static final int TEAM_TYPES = 300;
    private static final int EVENT_TYPES = 400;
    private static final int GAME_PHASES = 500;
    private static final int UPLOAD_VIDEOS_QUEUE = 600;
    private static final int TAGS_FOR_UPLOAD_VIDEOS_QUEUE = 700;
    private static final int TEMP_VIDEOS = 800;
    public static final int PLAYERS = 900;
    public static final int UPLOAD_VIDEOS_QUEUE_WITH_TAG_AND_PLAYERS = 1000;
    public static final int GAMES = 1100;


    /**
     * Built once when the class loads and shared by all instances; getType, insert and
     * buildSimpleSelection all match against it.
     */
    private static final UriMatcher mUriMatcher = buildUriMatcher();

    /**
     * Registers each path under CONTENT_AUTHORITY; a Uri matching none of them makes match()
     * return NO_MATCH, which each switch below turns into an UnsupportedOperationException.
     */
    private static UriMatcher buildUriMatcher() {
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_TAG_TYPES, TAG_TYPES);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_TEAM_RANKS, TEAM_RANKS);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_TEAM_TYPES, TEAM_TYPES);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_EVENT_TYPES, EVENT_TYPES);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_GAME_PHASES, GAME_PHASES);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_PLAYERS, PLAYERS);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_UPLOAD_QUEUE_VIDEOS, UPLOAD_VIDEOS_QUEUE);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_TAGS_FOR_UPLOAD_QUEUE_VIDEOS, TAGS_FOR_UPLOAD_VIDEOS_QUEUE);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_TEMP_VIDEOS, TEMP_VIDEOS);
        // The joined view sits one segment below the upload queue path, so only that extra segment
        // separates it from UPLOAD_VIDEOS_QUEUE.
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_UPLOAD_QUEUE_VIDEOS + "/" + FubalyticsContract.PATH_GAME_WITH_TAG_AND_PLAYER, UPLOAD_VIDEOS_QUEUE_WITH_TAG_AND_PLAYERS);
        uriMatcher.addURI(FubalyticsContract.CONTENT_AUTHORITY, FubalyticsContract.PATH_GAMES, GAMES);
        return uriMatcher;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper with the provider's context; returning true tells the system
        // the provider loaded.
        mDatabase = new FubalyticsDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // Reads through the table or join that buildSimpleSelection picks, with the caller's
        // selection and arguments added by where(); an unknown Uri throws before any query runs.
        SQLiteDatabase db = mDatabase.getReadableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        return builder.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Only the plain table codes have a directory MIME type here; the joined-view code has no
        // case and falls to the default throw like an unknown Uri.
        int match = mUriMatcher.match(uri);
        switch (match) {
            case TAG_TYPES:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.tag_type";
            case TEAM_RANKS:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.team_rank";
            case TEAM_TYPES:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.team_type";
            case EVENT_TYPES:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.event_type";
            case GAME_PHASES:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.game_phase";
            case TEMP_VIDEOS:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.temp_video";
            case UPLOAD_VIDEOS_QUEUE:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.upload_queue_video";
            case TAGS_FOR_UPLOAD_VIDEOS_QUEUE:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.tag_for_upload_queue_video";
            case PLAYERS:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.player";
            case GAMES:
                return "vnd.android.cursor.dir/vnd.com.fubalytics.provider.games";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Except for the tag link table, each case upserts through insertOrUpdateById on a key
        // column: id for most tables, timestamp for temp_videos, recording_id for games. The
        // returned Uri is built from that key's value in values.
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        final int match = mUriMatcher.match(uri);
        Uri ret;
        switch (match) {
            case TAG_TYPES:
                insertOrUpdateById(db, uri, "tag_types", values, "id");
                // Notifies on the table Uri passed in, not the row Uri returned; false asks for no
                // sync to the network.
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.TagTypes.buildTagTypeUri(values.getAsString("id"));
                break;
            case TEAM_RANKS:
                insertOrUpdateById(db, uri, "team_ranks", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.TeamRanks.buildTeamRankUri(values.getAsString("id"));
                break;
            case TEAM_TYPES:
                insertOrUpdateById(db, uri, "team_types", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.TeamTypes.buildTeamTypeUri(values.getAsString("id"));
                break;
            case EVENT_TYPES:
                insertOrUpdateById(db, uri, "event_types", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.EventTypes.buildEventTypeUri(values.getAsString("id"));
                break;
            case GAME_PHASES:
                insertOrUpdateById(db, uri, "game_phases", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.GamePhases.buildGamePhaseUri(values.getAsString("id"));
                break;
            case UPLOAD_VIDEOS_QUEUE:
                insertOrUpdateById(db, uri, "upload_queue_videos", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.UploadQueueVideos.buildUploadQueueVideoUri(values.getAsString("id"));
                break;
            case TAGS_FOR_UPLOAD_VIDEOS_QUEUE:
                // Plain insert with no upsert: SQLiteDatabase.insert returns the new rowid, or -1
                // when the insert fails, and that number goes into the returned Uri as text.
                long _id = db.insert("tags_for_upload_queue_videos", null, values);
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.TagsForUploadQueueVideos.buildTagForUploadQueueVideoUri("" + _id);
                break;
            case TEMP_VIDEOS:
                insertOrUpdateById(db, uri, "temp_videos", values, "timestamp");
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.TempVideos.buildTempVideoUri(values.getAsString("timestamp"));
                break;
            case PLAYERS:
                insertOrUpdateById(db, uri, "players", values, "id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.Players.buildPlayerUri(values.getAsString("id"));
                break;
            case GAMES:
                // Games are keyed by recording_id, the same column the joined view uses to attach
                // upload queue videos.
                insertOrUpdateById(db, uri, "games", values, "recording_id");
                getContext().getContentResolver().notifyChange(uri, null, false);
                ret = FubalyticsContract.Games.buildGamesUri(values.getAsString("recording_id"));
                break;
            default:
                // The joined-view code also lands here, so that view can be queried but not
                // inserted into.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowCount = 0;
        // Any Uri equal to BASE_CONTENT_URI, however it was built, triggers a full database wipe.
        if(FubalyticsContract.BASE_CONTENT_URI.equals(uri)) {
            deleteDatabase();
            getContext().getContentResolver().notifyChange(uri,null,false);
            // Reports 1 however many rows the wipe removed, since no count is taken.
            rowCount = 1;
        } else {
            // Other Uris delete through the same table mapping as query, limited by the caller's
            // selection; observers are notified even when no row matched.
            final SQLiteDatabase db = mDatabase.getWritableDatabase();
            final SelectionBuilder builder = buildSimpleSelection(uri);
            rowCount = builder.where(selection, selectionArgs).delete(db);
            getContext().getContentResolver().notifyChange(uri, null, false);
        }

        return rowCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Observers are notified even when retVal is 0. insertOrUpdateById also calls this method,
        // so an upsert that falls back to update notifies twice: once here and once in insert.
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        final SelectionBuilder builder = buildSimpleSelection(uri);
        int retVal = builder.where(selection, selectionArgs).update(db, values);
        getContext().getContentResolver().notifyChange(uri, null, false);
        return retVal;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        final SQLiteDatabase db = mDatabase.getWritableDatabase();
        // Each operation calls back into this provider's insert, update or delete and gets the
        // results so far, so later operations can refer back to earlier ones by index.
        // setTransactionSuccessful is reached only if every operation returns; any exception skips
        // it, and endTransaction in finally then rolls back what was done in the transaction.
        db.beginTransaction();
        try {
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i++) {
                results[i] = operations.get(i).apply(this, results, i);
            }
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }

    private void deleteDatabase() {
        // Closes the current helper before removing the stored database, then installs a new
        // helper so later calls do not go through the closed one.
        mDatabase.close();
        FubalyticsDatabase.deleteDatabase(getContext());
        mDatabase = new FubalyticsDatabase(getContext());
    }


    /**
     * Takes values and tries to insert it in the database. If a row with the same key (single unique id column)
     * already exists in the database it is updated with the new values
     */
    private void insertOrUpdateById(SQLiteDatabase db, Uri uri, String tableName, ContentValues values, String key) throws SQLException {
        // insertOrThrow raises SQLiteConstraintException for any violated constraint; the catch
        // treats it as a possible duplicate key and tries an update instead.
        try {
            db.insertOrThrow(tableName, null, values);
        } catch (SQLiteConstraintException e) {
            // Goes through this provider's update with the same uri, so uri must map to tableName
            // for the right table to change. Example: values with id 7 while a row with id 7
            // exists makes the insert fail, and this update then changes 1 row.
            int nrRows = update(uri, values, key + "=?", new String[]{values.getAsString(key)});
            // Zero updated rows means no row held that key, so the constraint failure had another
            // cause and the original exception is rethrown.
            if (nrRows == 0) {
                throw(e);
            }
        }
    }

    /**
     * Shared by query, update and delete; it maps the matched code to a FROM target on a fresh
     * builder each call and throws UnsupportedOperationException for unknown Uris.
     */
    private SelectionBuilder buildSimpleSelection(Uri uri) {
        final SelectionBuilder builder = new SelectionBuilder();
        final int match = mUriMatcher.match(uri);
        switch (match) {
            case TAG_TYPES: {
                return builder.table("tag_types");
            }
            case TEAM_RANKS: {
                return builder.table("team_ranks");
            }
            case TEAM_TYPES: {
                return builder.table("team_types");
            }
            case EVENT_TYPES: {
                return builder.table("event_types");
            }
            case GAME_PHASES: {
                return builder.table("game_phases");
            }
            case UPLOAD_VIDEOS_QUEUE: {
                return builder.table("upload_queue_videos");
            }
            case TAGS_FOR_UPLOAD_VIDEOS_QUEUE: {
                return builder.table("tags_for_upload_queue_videos");
            }
            case TEMP_VIDEOS: {
                return builder.table("temp_videos");
            }
            case PLAYERS: {
                return builder.table("players");
            }
            case UPLOAD_VIDEOS_QUEUE_WITH_TAG_AND_PLAYERS: {
                // Both LEFT JOINs keep games with no queued videos and videos with no tags,
                // filling the missing side with NULLs. A video with three tags yields three rows,
                // each repeating its game and video columns. Tags attach where video_id_hash
                // equals upload_queue_videos.id.
                return builder.table("games LEFT JOIN upload_queue_videos ON games.recording_id=upload_queue_videos.recording_id LEFT JOIN tags_for_upload_queue_videos ON upload_queue_videos.id=tags_for_upload_queue_videos.video_id_hash");
            }
            case GAMES: {
                return builder.table("games");
            }
            default: {
                throw new UnsupportedOperationException("Unknown uri: " + uri);
            }
        }
    }
}
