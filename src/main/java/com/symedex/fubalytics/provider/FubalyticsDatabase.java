/*
 * Creates and migrates the app's SQLite database through Android's SQLiteOpenHelper, taking table
 * and column names from FubalyticsContract. onCreate builds all ten tables from nothing. onUpgrade
 * either applies one in-place step from version 10 to 11 or drops every table and rebuilds them
 * through onCreate, so both paths have to end with the same schema. Tables also provides a
 * prebuilt join of games, queued videos and their tags, which queries can use as a FROM
 * expression. Raising DATABASE_VERSION makes the helper call onUpgrade the next time it opens an
 * older file.
 */
package com.symedex.fubalytics.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.symedex.fubalytics.provider.FubalyticsContract.EventTypeColumns;
import com.symedex.fubalytics.provider.FubalyticsContract.GamePhasesColumns;
import com.symedex.fubalytics.provider.FubalyticsContract.GamesColumns;
import com.symedex.fubalytics.provider.FubalyticsContract.PlayersColumns;
import com.symedex.fubalytics.provider.FubalyticsContract.TagTypeColumns;
import com.symedex.fubalytics.provider.FubalyticsContract.TagsForUploadQueueVideosColumns;
import com.symedex.fubalytics.provider.FubalyticsContract.TeamRankColumns;
import com.symedex.fubalytics.provider.FubalyticsContract.TeamTypeColumns;
import com.symedex.fubalytics.provider.FubalyticsContract.TempVideosColumns;
import com.symedex.fubalytics.provider.FubalyticsContract.UploadQueueVideosColumns;

public class FubalyticsDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "fubalytics.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file. A new file runs
     * onCreate, a lower stored version runs onUpgrade(old, 11), and an equal one does nothing. A
     * higher stored version reaches the default onDowngrade, which throws.
     */
    private static final int DATABASE_VERSION = 11;

    public interface Tables {
        String GAMES = "games";
        String TAG_TYPES = "tag_types";
        String TEAM_RANKS = "team_ranks";
        String TEAM_TYPES = "team_types";
        String EVENT_TYPES = "event_types";
        String GAME_PHASES = "game_phases";
        String PLAYERS = "players";
        String UPLOAD_QUEUE_VIDEOS = "upload_queue_videos";
        String TAGS_FOR_UPLOAD_QUEUE_VIDEOS = "tags_for_upload_queue_videos";
        String TEMP_VIDEOS = "temp_videos";
        /**
         * Expands to: games LEFT JOIN upload_queue_videos ON games.recording_id =
         * upload_queue_videos.recording_id LEFT JOIN tags_for_upload_queue_videos ON
         * upload_queue_videos.id = tags_for_upload_queue_videos.video_id_hash. A game with no
         * queued videos still gives one row, with nulls on the right. A game with two videos of
         * three tags each gives six rows. Columns present in more than one table, such as _id,
         * recording_id and video_id, need a table prefix in projections.
         */
        String UPLOAD_QUEUE_VIDEOS_WITH_MFJOIN = GAMES + " "
                + "LEFT JOIN " + UPLOAD_QUEUE_VIDEOS + " "
                + "ON " + GAMES + "." + GamesColumns.RECORDING_ID + "="
                + UPLOAD_QUEUE_VIDEOS + "." + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_RECORDING_ID + " "
                + "LEFT JOIN " + TAGS_FOR_UPLOAD_QUEUE_VIDEOS + " "
                + "ON " + UPLOAD_QUEUE_VIDEOS + "." + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_ID + "="
                + TAGS_FOR_UPLOAD_QUEUE_VIDEOS + "." + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID_HASH;
    }

    /**
     * These are column-constraint fragments placed after a column type in CREATE TABLE. For
     * example, RECORDING_ID produces REFERENCES upload_queue_videos(recording_id).
     */
    private interface References {
        String RECORDING_ID = "REFERENCES " + Tables.UPLOAD_QUEUE_VIDEOS + "(" + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_RECORDING_ID + ")";
        String VIDEO_ID = "REFERENCES " + Tables.UPLOAD_QUEUE_VIDEOS + "(" + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_VIDEO_ID + ")";
    }

    /**
     * A null cursor factory means queries return the default cursor type. The helper opens no file
     * until getReadableDatabase or getWritableDatabase is called.
     */
    public FubalyticsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Removes fubalytics.db through the Context. It is static, so it needs no helper instance, and
     * the next open that finds no file runs onCreate.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /** {@inheritDoc} */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this inside its own transaction, so if one statement fails, every
        // table created before it is rolled back too. Each lookup table keeps a local _id next to
        // a UNIQUE id column. Inserting a row whose id already exists therefore fails with a
        // constraint error instead of duplicating the row, and plain insert() reports that as -1.
        db.execSQL("CREATE TABLE " + Tables.TAG_TYPES + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TagTypeColumns.TAG_ID + " INTEGER NOT NULL, "
                + TagTypeColumns.TAG_GROUP_ID + " INTEGER, "
                + TagTypeColumns.TAG_NAME + " TEXT NOT NULL, "
                + TagTypeColumns.TAG_ICON + " TEXT, "
                + TagTypeColumns.TAG_POSITIVE + " INTEGER NOT NULL, "
                + TagTypeColumns.TAG_OPPONENT_REQUIRED + " INTEGER NOT NULL, "
                + TagTypeColumns.TAG_HOME_REQUIRED + " INTEGER NOT NULL, "
                + TagTypeColumns.TAG_COLOR + " TEXT NOT NULL, "
                + "UNIQUE (" + TagTypeColumns.TAG_ID + "))");

        // pos is nullable TEXT, so sorting by it compares strings; for example "10" sorts before
        // "9".
        db.execSQL("CREATE TABLE " + Tables.TEAM_RANKS + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TeamRankColumns.TEAM_RANK_ID + " INTEGER NOT NULL, "
                + TeamRankColumns.TEAM_RANK_NAME + " TEXT NOT NULL, "
                + TeamRankColumns.TEAM_RANK_POS + " TEXT, "
                + TeamRankColumns.TEAM_RANK_CREATED_AT + " TEXT NOT NULL, "
                + TeamRankColumns.TEAM_RANK_UPDATED_AT + " TEXT NOT NULL, "
                + "UNIQUE (" + TeamRankColumns.TEAM_RANK_ID + "))");

        db.execSQL("CREATE TABLE " + Tables.TEAM_TYPES + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TeamTypeColumns.TEAM_TYPE_ID + " INTEGER NOT NULL, "
                + TeamTypeColumns.TEAM_TYPE_NAME + " TEXT NOT NULL, "
                + TeamTypeColumns.TEAM_TYPE_POS + " TEXT, "
                + TeamTypeColumns.TEAM_TYPE_CREATED_AT + " TEXT NOT NULL, "
                + TeamTypeColumns.TEAM_TYPE_UPDATED_AT + " TEXT NOT NULL, "
                + "UNIQUE (" + TeamTypeColumns.TEAM_TYPE_ID + "))");

        db.execSQL("CREATE TABLE " + Tables.EVENT_TYPES + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EventTypeColumns.EVENT_TYPE_ID + " INTEGER NOT NULL, "
                + EventTypeColumns.EVENT_TYPE_NAME + " TEXT NOT NULL, "
                + EventTypeColumns.EVENT_TYPE_CREATED_AT + " TEXT NOT NULL, "
                + EventTypeColumns.EVENT_TYPE_UPDATED_AT + " TEXT NOT NULL, "
                + "UNIQUE (" + EventTypeColumns.EVENT_TYPE_ID + "))");

        db.execSQL("CREATE TABLE " + Tables.GAME_PHASES + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + GamePhasesColumns.GAME_PHASE_ID + " INTEGER NOT NULL, "
                + GamePhasesColumns.GAME_PHASE_NAME + " TEXT NOT NULL, "
                + GamePhasesColumns.GAME_PHASE_CREATED_AT + " TEXT NOT NULL, "
                + GamePhasesColumns.GAME_PHASE_UPDATED_AT + " TEXT NOT NULL, "
                + "UNIQUE (" + GamePhasesColumns.GAME_PHASE_ID + "))");

        // id is NOT NULL and UNIQUE and is the value that tag rows point to through video_id_hash.
        // video_id is the only nullable column, so a row can be inserted without it. tag_time has
        // NUMERIC affinity, which stores 12 as an integer, 12.5 as a real, and converts the text
        // "12" into a number.
        db.execSQL("CREATE TABLE " + Tables.UPLOAD_QUEUE_VIDEOS + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_ID + " INTEGER NOT NULL, "
                + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_RECORDING_ID + " INTEGER NOT NULL, "
                + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_VIDEO_ID + " INTEGER, "
                + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_FILE_PATH + " TEXT NOT NULL, "
                + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_START_TIME + " INTEGER NOT NULL, "
                + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_GAME_PHASE_ID + " INTEGER NOT NULL, "
                + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_BYTES_UPLOADED + " INTEGER NOT NULL, "
                + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_STATUS + " TEXT NOT NULL, "
                + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_TAG_TIME + " NUMERIC NOT NULL, "
                + "UNIQUE (" + UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_ID + "))");

        // Only _id is unique here, so the same tag can be stored twice. player_id, name and event
        // stay nullable, which matches what the 10 to 11 step produces when it adds them with
        // ALTER TABLE ADD COLUMN. SQLite rejects ADD COLUMN NOT NULL unless a non-null default is
        // given.
        db.execSQL("CREATE TABLE " + Tables.TAGS_FOR_UPLOAD_QUEUE_VIDEOS + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_TAG_TYPE_ID + " INTEGER NOT NULL, "
                + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID + " INTEGER, "
                + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID_HASH + " INTEGER " + References.VIDEO_ID + ", "
                + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_IS_PUBLIC + " INTEGER NOT NULL, "
                + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_ID + " INTEGER, "
                + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_NAME + " TEXT, "
                + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_EVENT + " TEXT)");

        // This must match the players CREATE in the 10 to 11 branch of onUpgrade. If either one
        // changes without the other, upgraded installs and fresh installs end up with different
        // schemas.
        db.execSQL("CREATE TABLE " + Tables.PLAYERS + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + PlayersColumns.PLAYER_ID + " INTEGER NOT NULL, "
                + PlayersColumns.PLAYER_RECORDING_ID + " INTEGER NOT NULL, "
                + PlayersColumns.PLAYER_NR + " INTEGER NOT NULL, "
                + PlayersColumns.PLAYER_ICON_PATH + " TEXT NOT NULL, "
                + PlayersColumns.PLAYER_NAME + " TEXT NOT NULL, "
                + PlayersColumns.PLAYER_SIDE + " TEXT NOT NULL, "
                + "UNIQUE (" + PlayersColumns.PLAYER_ID + "))");

        // length is nullable and every other column is required. A second row with an existing
        // timestamp violates the UNIQUE constraint.
        db.execSQL("CREATE TABLE " + Tables.TEMP_VIDEOS + "("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TempVideosColumns.TEMP_VIDEO_TIMESTAMP + " INTEGER NOT NULL, "
                + TempVideosColumns.TEMP_VIDEO_LENGTH + " INTEGER, "
                + TempVideosColumns.TEMP_VIDEO_PATH + " TEXT NOT NULL, "
                + TempVideosColumns.TEMP_VIDEO_STATUS + " TEXT NOT NULL, "
                + "UNIQUE (" + TempVideosColumns.TEMP_VIDEO_TIMESTAMP + "))");

        // An INTEGER PRIMARY KEY becomes an alias of SQLite's rowid, so recording_id is unique and
        // non-null and the table has no _id column. An insert that sets only recording_id gets
        // scores of 0, game type -1 and null team names from the defaults.
        db.execSQL("CREATE TABLE " + Tables.GAMES + "("
                + GamesColumns.RECORDING_ID + " INTEGER PRIMARY KEY " + References.RECORDING_ID + ", "
                + GamesColumns.HOME_TEAM_NAME + " TEXT, "
                + GamesColumns.HOME_TEAM_SCORE + " INTEGER NOT NULL DEFAULT 0, "
                + GamesColumns.AWAY_TEAM_NAME + " TEXT, "
                + GamesColumns.AWAY_TEAM_SCORE + " INTEGER NOT NULL DEFAULT 0,"
                + GamesColumns.GAME_TYPE_ID + " INTEGER NOT NULL DEFAULT -1) ");
    }

    /** {@inheritDoc} */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DATABASE_VERSION is 11, so newVersion is always 11 here. This test therefore chooses the
        // in-place migration only for files at version 10, and any other older version goes to the
        // else branch. The whole call runs in the helper's transaction, so a failing statement
        // leaves the file at version 10 with no partial change.
        if ((oldVersion == 10) && (newVersion == 11)) {
            // Existing tag_types rows get NULL for group_id, and the column type is the same one
            // onCreate uses.
            db.execSQL("ALTER TABLE " + Tables.TAG_TYPES + " ADD COLUMN "
                    + TagTypeColumns.TAG_GROUP_ID + " INTEGER");
            // players and games did not exist at version 10, so they are created here rather than
            // altered. Both statements copy the definitions in onCreate.
            db.execSQL("CREATE TABLE " + Tables.PLAYERS + "("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + PlayersColumns.PLAYER_ID + " INTEGER NOT NULL, "
                    + PlayersColumns.PLAYER_RECORDING_ID + " INTEGER NOT NULL, "
                    + PlayersColumns.PLAYER_NR + " INTEGER NOT NULL, "
                    + PlayersColumns.PLAYER_ICON_PATH + " TEXT NOT NULL, "
                    + PlayersColumns.PLAYER_NAME + " TEXT NOT NULL, "
                    + PlayersColumns.PLAYER_SIDE + " TEXT NOT NULL, "
                    + "UNIQUE (" + PlayersColumns.PLAYER_ID + "))");
            // SQLite's ALTER TABLE adds one column per statement, so these are three separate
            // calls. Existing tag rows get NULL in each new column.
            db.execSQL("ALTER TABLE " + Tables.TAGS_FOR_UPLOAD_QUEUE_VIDEOS + " ADD COLUMN "
                    + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_ID + " INTEGER");
            db.execSQL("ALTER TABLE " + Tables.TAGS_FOR_UPLOAD_QUEUE_VIDEOS + " ADD COLUMN "
                    + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_NAME + " TEXT");
            db.execSQL("ALTER TABLE " + Tables.TAGS_FOR_UPLOAD_QUEUE_VIDEOS + " ADD COLUMN "
                    + TagsForUploadQueueVideosColumns.TAGS_FOR_UPLOAD_QUEUE_VIDEOS_EVENT + " TEXT");
            // games must exist before the backfill below inserts into it.
            db.execSQL("CREATE TABLE " + Tables.GAMES + "("
                    + GamesColumns.RECORDING_ID + " INTEGER PRIMARY KEY " + References.RECORDING_ID + ", "
                    + GamesColumns.HOME_TEAM_NAME + " TEXT, "
                    + GamesColumns.HOME_TEAM_SCORE + " INTEGER NOT NULL DEFAULT 0, "
                    + GamesColumns.AWAY_TEAM_NAME + " TEXT, "
                    + GamesColumns.AWAY_TEAM_SCORE + " INTEGER NOT NULL DEFAULT 0,"
                    + GamesColumns.GAME_TYPE_ID + " INTEGER NOT NULL DEFAULT -1)");
            // Add a games row for every distinct recording already in the upload queue
            Cursor c = db.query(true,
                    Tables.UPLOAD_QUEUE_VIDEOS,
                    new String[] {UploadQueueVideosColumns.UPLOAD_QUEUE_VIDEOS_RECORDING_ID},
                    null, null, null, null, null, null);
            // Because the query is DISTINCT, a recording that appears in three queue rows yields
            // one cursor row, so each insert uses a new recording_id and no primary key clash can
            // occur.
            while(c.moveToNext()) {
                ContentValues cv = new ContentValues();
                // Only recording_id is set, so backfilled games show a 0:0 score, game type -1 and
                // no team names. getInt reads the stored INTEGER as a Java int.
                cv.put(GamesColumns.RECORDING_ID, c.getInt(0));
                // insert() returns -1 instead of throwing when a constraint fails, so a rejected
                // row is skipped and the loop carries on.
                db.insert(Tables.GAMES, null, cv);
            }
            // By this point the loop has read every distinct recording, so the cursor can be
            // released.
            c.close();
        } else {
            // Every table is dropped and rebuilt empty, including the data in upload_queue_videos,
            // the tags table and games; a file at version 9, for example, loses its queued
            // uploads. IF EXISTS lets this run on files that never had players or games.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TAG_TYPES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TEAM_RANKS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TEAM_TYPES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.EVENT_TYPES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GAME_PHASES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.PLAYERS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.UPLOAD_QUEUE_VIDEOS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TAGS_FOR_UPLOAD_QUEUE_VIDEOS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.TEMP_VIDEOS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.GAMES);
            // Rebuilds the version 11 schema, and the helper stores 11 as the file's version once
            // onUpgrade returns.
            onCreate(db);
        }
    }
}
