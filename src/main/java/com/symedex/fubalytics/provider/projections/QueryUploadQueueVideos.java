/*
 * Column list for querying upload_queue_videos on its own, plus cursor indexes 0 to 9 following
 * array order.
 */
package com.symedex.fubalytics.provider.projections;

public interface QueryUploadQueueVideos {

    /**
     * Apart from _id the names are bare, which resolve without ambiguity against this single
     * table; the joined view uses its own fully qualified projection.
     */
    public static final String[] PROJECTION_SIMPLE = {
            "upload_queue_videos._id",
            "id",
            "file_path",
            "recording_id",
            "video_id",
            "bytes_uploaded",
            "game_phase_id",
            "start_time",
            "tag_time",
            "status",
    };

    public static final int _ID = 0;
    public static final int UPLOAD_QUEUE_VIDEOS_ID = 1;
    public static final int UPLOAD_QUEUE_VIDEOS_FILE_PATH = 2;
    public static final int UPLOAD_QUEUE_VIDEOS_RECORDING_ID = 3;
    public static final int UPLOAD_QUEUE_VIDEOS_VIDEO_ID = 4;
    public static final int UPLOAD_QUEUE_VIDEOS_BYTES_UPLOADED = 5;
    public static final int UPLOAD_QUEUE_VIDEOS_GAME_PHASE_ID = 6;
    public static final int UPLOAD_QUEUE_VIDEOS_START_TIME = 7;
    public static final int UPLOAD_QUEUE_VIDEOS_TAG_TIME = 8;
    public static final int UPLOAD_QUEUE_VIDEOS_STATUS = 9;
}
