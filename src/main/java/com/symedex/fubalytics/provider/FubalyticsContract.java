package com.symedex.fubalytics.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class FubalyticsContract {

    public static final String CONTENT_AUTHORITY = "com.symedex.fubalytics.provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Each path is the first segment of its table URI, which is why the id helpers below read
     * segment 1. The DEFAULT_SORT strings also use these paths as table qualifiers, which works
     * only while each path has the same text as its table name in FubalyticsDatabase.Tables.
     */
    protected static final String PATH_GAMES = "games";
    protected static final String PATH_TAG_TYPES = "tag_types";
    protected static final String PATH_TEAM_RANKS = "team_ranks";
    protected static final String PATH_TEAM_TYPES = "team_types";
    protected static final String PATH_EVENT_TYPES = "event_types";
    protected static final String PATH_GAME_PHASES = "game_phases";
    protected static final String PATH_UPLOAD_QUEUE_VIDEOS = "upload_queue_videos";
    protected static final String PATH_TAGS_FOR_UPLOAD_QUEUE_VIDEOS = "tags_for_upload_queue_videos";
    protected static final String PATH_PLAYERS = "players";
    protected static final String PATH_TEMP_VIDEOS = "temp_videos";
    /**
     * This is not a table: it is appended under the upload-queue URI to form the joined query URI
     * in UploadQueueVideos.
     */
    protected static final String PATH_GAME_WITH_TAG_AND_PLAYER = "game_with_tag_and_players";


    /**
     * Unlike the other table classes, Games has no helper that reads an id back from a URI, and
     * its item URIs carry a recording id.
     */
    public static class Games implements GamesColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_GAMES).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.games";
        public static final String DEFAULT_SORT = PATH_GAMES + "." + Games._ID + " DESC";
        public static Uri buildGamesUri(String recordingId) {
            return CONTENT_URI.buildUpon().appendPath(recordingId).build();
        }
    }

    public static class TagTypes implements TagTypeColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_TAG_TYPES).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.tag_type";
        /**
         * Expands to "tag_types._id ASC". The table prefix keeps the ORDER BY unambiguous when
         * this table is joined with another table that also has an _id column.
         */
        public static final String DEFAULT_SORT = PATH_TAG_TYPES + "." + TagTypes._ID + " ASC";
        public static String getTagTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildTagTypeUri(String tagTypeId) {
            return CONTENT_URI.buildUpon().appendPath(tagTypeId).build();
        }
    }

    public static class TeamRanks implements TeamRankColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_TEAM_RANKS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.team_rank";
        public static final String DEFAULT_SORT = PATH_TEAM_RANKS + "." + TeamRanks._ID + " ASC";
        public static String getTeamRankId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildTeamRankUri(String teamRankId) {
            return CONTENT_URI.buildUpon().appendPath(teamRankId).build();
        }
    }

    public static class TeamTypes implements TeamTypeColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_TEAM_TYPES).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.team_type";
        public static final String DEFAULT_SORT = PATH_TEAM_TYPES + "." + TeamTypes._ID + " ASC";
        public static String getTeamTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildTeamTypeUri(String teamTypeId) {
            return CONTENT_URI.buildUpon().appendPath(teamTypeId).build();
        }
    }

    public static class EventTypes implements EventTypeColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT_TYPES).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.event_type";
        public static final String DEFAULT_SORT = PATH_EVENT_TYPES + "." + EventTypes._ID + " ASC";
        public static String getEventTypeId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildEventTypeUri(String eventTypeId) {
            return CONTENT_URI.buildUpon().appendPath(eventTypeId).build();
        }
    }

    public static class GamePhases implements GamePhasesColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_GAME_PHASES).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.game_phase";
        public static final String DEFAULT_SORT = PATH_GAME_PHASES + "." + GamePhases._ID + " ASC";
        public static String getGamePhaseId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildGamePhaseUri(String gamePhaseId) {
            return CONTENT_URI.buildUpon().appendPath(gamePhaseId).build();
        }
    }

    public static class Players implements PlayersColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_PLAYERS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.player";
        public static final String DEFAULT_SORT = PATH_PLAYERS + "." + Players._ID + " ASC";
        public static String getPlayerId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildPlayerUri(String playerId) {
            return CONTENT_URI.buildUpon().appendPath(playerId).build();
        }
    }

    public static class UploadQueueVideos implements UploadQueueVideosColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_UPLOAD_QUEUE_VIDEOS).build();
        public static Uri CONTENT_URI_QUEUE_VIDEOS_WITH_TAG_AND_PLAYERS = Uri.withAppendedPath(CONTENT_URI, PATH_GAME_WITH_TAG_AND_PLAYER);
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.upload_queue_video";
        /**
         * Descending _id lists the most recently inserted queue rows first, as TempVideos also
         * does.
         */
        public static final String DEFAULT_SORT = PATH_UPLOAD_QUEUE_VIDEOS + "." + UploadQueueVideos._ID + " DESC";
        public static String getUploadQueueVideoId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildUploadQueueVideoUri(String uploadQueueVideoId) {
            return CONTENT_URI.buildUpon().appendPath(uploadQueueVideoId).build();
        }
    }

    public static class TagsForUploadQueueVideos implements TagsForUploadQueueVideosColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_TAGS_FOR_UPLOAD_QUEUE_VIDEOS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.tag_for_upload_queue_video";
        public static final String DEFAULT_SORT = PATH_TAGS_FOR_UPLOAD_QUEUE_VIDEOS + "." + TagsForUploadQueueVideos._ID + " ASC";
        public static String getTagForUploadQueueVideoId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildTagForUploadQueueVideoUri(String tagForUploadQueueVideo) {
            return CONTENT_URI.buildUpon().appendPath(tagForUploadQueueVideo).build();
        }
    }

    public static class TempVideos implements TempVideosColumns, BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_TEMP_VIDEOS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/vnd.com.fubalytics.provider.temp_video";
        public static final String DEFAULT_SORT = PATH_TEMP_VIDEOS + "." + TempVideos._ID + " DESC";
        public static String getTempVideoId(Uri uri) {
            return uri.getPathSegments().get(1);
        }

        public static Uri buildTempVideoUri(String tempVideo) {
            return CONTENT_URI.buildUpon().appendPath(tempVideo).build();
        }
    }

    /**
     * recording_id is the games table's primary key and the column on which
     * FubalyticsDatabase.Tables.UPLOAD_QUEUE_VIDEOS_WITH_MFJOIN matches upload_queue_videos.
     */
    interface GamesColumns {
        String RECORDING_ID = "recording_id";
        String HOME_TEAM_NAME = "home_team_name";
        String HOME_TEAM_SCORE = "home_team_score";
        String AWAY_TEAM_NAME = "away_team_name";
        String AWAY_TEAM_SCORE = "away_team_score";
        String GAME_TYPE_ID = "game_type_id";
    }

    interface TagTypeColumns {
        /**
         * The "id" column is separate from BaseColumns._ID ("_id"). _id is the local autoincrement
         * key, while id has its own UNIQUE constraint in the schema, so no two rows can share an
         * id.
         */
        String TAG_ID = "id";
        String TAG_GROUP_ID = "group_id";
        String TAG_NAME = "name";
        String TAG_ICON = "icon_path";
        String TAG_POSITIVE = "positive";
        String TAG_OPPONENT_REQUIRED = "players_opponent_required";
        String TAG_HOME_REQUIRED = "players_home_required";
        String TAG_COLOR = "color";
    }

    /**
     * Team ranks, team types, event types and game phases all use the same names: id, name,
     * created_at and updated_at. A query that joins any two of these tables has to qualify these
     * columns with the table name.
     */
    interface TeamRankColumns {
        String TEAM_RANK_ID = "id";
        String TEAM_RANK_NAME = "name";
        String TEAM_RANK_POS = "pos";
        String TEAM_RANK_CREATED_AT = "created_at";
        String TEAM_RANK_UPDATED_AT = "updated_at";
    }

    interface TeamTypeColumns {
        String TEAM_TYPE_ID = "id";
        String TEAM_TYPE_NAME = "name";
        String TEAM_TYPE_POS = "pos";
        String TEAM_TYPE_CREATED_AT = "created_at";
        String TEAM_TYPE_UPDATED_AT = "updated_at";
    }

    interface EventTypeColumns {
        String EVENT_TYPE_ID = "id";
        String EVENT_TYPE_NAME = "name";
        String EVENT_TYPE_CREATED_AT = "created_at";
        String EVENT_TYPE_UPDATED_AT = "updated_at";
    }

    interface GamePhasesColumns {
        String GAME_PHASE_ID = "id";
        String GAME_PHASE_NAME = "name";
        String GAME_PHASE_CREATED_AT = "created_at";
        String GAME_PHASE_UPDATED_AT = "updated_at";
    }

    interface PlayersColumns {
        String PLAYER_ID = "id";
        String PLAYER_RECORDING_ID = "recording_id";
        String PLAYER_NR = "nr";
        String PLAYER_ICON_PATH = "icon_path";
        String PLAYER_NAME = "name";
        String PLAYER_SIDE = "side";
    }

    /**
     * The join matches tag rows against this table's id column. video_id is a different column and
     * is nullable.
     */
    interface UploadQueueVideosColumns {
        String UPLOAD_QUEUE_VIDEOS_ID = "id";
        String UPLOAD_QUEUE_VIDEOS_RECORDING_ID = "recording_id";
        String UPLOAD_QUEUE_VIDEOS_VIDEO_ID = "video_id";
        String UPLOAD_QUEUE_VIDEOS_FILE_PATH = "file_path";
        String UPLOAD_QUEUE_VIDEOS_START_TIME = "start_time";
        String UPLOAD_QUEUE_VIDEOS_GAME_PHASE_ID = "game_phase_id";
        String UPLOAD_QUEUE_VIDEOS_TAG_TIME = "tag_time";
        String UPLOAD_QUEUE_VIDEOS_BYTES_UPLOADED = "bytes_uploaded";
        String UPLOAD_QUEUE_VIDEOS_STATUS = "status";
    }

    interface TagsForUploadQueueVideosColumns {
        String TAGS_FOR_UPLOAD_QUEUE_VIDEOS_TAG_TYPE_ID = "tag_type_id";
        String TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID = "video_id";
        /**
         * The upload-queue join matches upload_queue_videos.id against video_id_hash, not against
         * video_id.
         */
        String TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID_HASH = "video_id_hash";
        String TAGS_FOR_UPLOAD_QUEUE_VIDEOS_IS_PUBLIC = "is_public";
        String TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_ID = "player_id";
        /**
         * This constant maps to plain "name". Of the three tables in the upload-queue join, only
         * the tags table has a column called name, so it needs no qualifier there.
         */
        String TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_NAME = "name";
        String TAGS_FOR_UPLOAD_QUEUE_VIDEOS_EVENT = "event";
    }

    interface TempVideosColumns {
        /**
         * The schema makes timestamp UNIQUE, so a timestamp identifies at most one temp video row.
         */
        String TEMP_VIDEO_TIMESTAMP = "timestamp";
        String TEMP_VIDEO_LENGTH = "length";
        String TEMP_VIDEO_PATH = "path";
        String TEMP_VIDEO_STATUS = "status";
    }
}
