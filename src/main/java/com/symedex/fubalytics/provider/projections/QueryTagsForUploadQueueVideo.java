/*
 * Column list for querying the tag link table behind upload queue videos, plus the cursor index of
 * each column, numbered 0 to 7 in array order.
 */
package com.symedex.fubalytics.provider.projections;

public interface QueryTagsForUploadQueueVideo {

    public static final String[] PROJECTION_SIMPLE = {
        "tags_for_upload_queue_videos._id",
        "tag_type_id",
        "video_id",
        "video_id_hash",
        "is_public",
        "player_id",
        "name",
        "event",
    };

    public static final int _ID = 0;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_TAG_TYPE_ID = 1;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID = 2;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_VIDEO_ID_HASH = 3;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_IS_PUBLIC = 4;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_ID = 5;
    /**
     * Position 6 is the name column, read under this PLAYER_NAME constant.
     */
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_PLAYER_NAME = 6;
    public static final int TAGS_FOR_UPLOAD_QUEUE_VIDEOS_EVENT = 7;
}
