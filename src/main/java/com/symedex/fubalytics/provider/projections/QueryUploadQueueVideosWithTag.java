/*
 * Projection for the joined games, upload queue and tag view, with a fixed cursor position for
 * each column. The columns come in three blocks: games at 0 to 5, upload_queue_videos at 6 to 15
 * and tags at 16 to 22.
 */
package com.symedex.fubalytics.provider.projections;

public interface QueryUploadQueueVideosWithTag {

    /**
     * Every column is table-qualified because games and upload_queue_videos both have
     * recording_id, and upload_queue_videos and the tag table both have video_id. In the cursor
     * those pairs can share a bare column name, so reading them by the index constants avoids a
     * name lookup picking the wrong one.
     */
    public static final String[] PROJECTION_SIMPLE = {
            "games.recording_id",
            "games.home_team_name",
            "games.home_team_score",
            "games.away_team_name",
            "games.away_team_score",
            "games.game_type_id",

            "upload_queue_videos._id",
            "upload_queue_videos.id",
            "upload_queue_videos.recording_id",
            "upload_queue_videos.video_id",
            "upload_queue_videos.file_path",
            "upload_queue_videos.start_time",
            "upload_queue_videos.game_phase_id",
            "upload_queue_videos.bytes_uploaded",
            "upload_queue_videos.status",
            "upload_queue_videos.tag_time",

            "tags_for_upload_queue_videos.tag_type_id",
            "tags_for_upload_queue_videos.video_id",
            "tags_for_upload_queue_videos.video_id_hash",
            "tags_for_upload_queue_videos.is_public",
            "tags_for_upload_queue_videos.player_id",
            "tags_for_upload_queue_videos.name",
            "tags_for_upload_queue_videos.event",
    };

    /**
     * _ID is 6, the upload_queue_videos._id column rather than the first position; under the LEFT
     * JOIN it is null for a game with no queued video.
     */
    public static final int _ID = 6;
    public static final int RECORDING_ID_FROM_GAMES = 0;
    public static final int HOME_TEAM_NAME = 1;
    public static final int HOME_TEAM_SCORE = 2;
    public static final int AWAY_TEAM_NAME = 3;
    public static final int AWAY_TEAM_SCORE = 4;
    public static final int GAME_TYPE_ID = 5;


    /**
     * Position 7 is upload_queue_videos.id, the value tags match through video_id_hash.
     */
    public static final int UPLOAD_QUEUE_VIDEOS_ID = 7;
    public static final int UPLOAD_QUEUE_VIDEOS_RECORDING_ID = 8;
    public static final int UPLOAD_QUEUE_VIDEOS_VIDEO_ID = 9;
    public static final int UPLOAD_QUEUE_VIDEOS_FILE_PATH = 10;
    public static final int UPLOAD_QUEUE_VIDEOS_START_TIME = 11;
    public static final int UPLOAD_QUEUE_VIDEOS_GAME_PHASE_ID = 12;
    public static final int UPLOAD_QUEUE_VIDEOS_BYTES_UPLOADED = 13;
    public static final int UPLOAD_QUEUE_VIDEOS_STATUS = 14;
    public static final int UPLOAD_QUEUE_VIDEOS_TAG_TIME = 15;

    /**
     * The tag columns, 16 to 22, are null on rows for videos that have no tags.
     */
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_TAG_TYPE_ID = 16;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID = 17;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID_HASH = 18;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_IS_PUBLIC = 19;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_ID = 20;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_NAME = 21;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_EVENT = 22;
}
