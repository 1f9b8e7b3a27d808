/*
 * Column list for querying temp_videos, plus cursor indexes; timestamp is also the key the
 * provider upserts temp videos on.
 */
package com.symedex.fubalytics.provider.projections;

public interface QueryTempVideos {

    public static final String[] PROJECTION_SIMPLE = {
            "temp_videos._id",
            "timestamp",
            "length",
            "path",
            "status"
    };

    public static final int _ID = 0;
    public static final int TEMP_VIDEO_TIMESTAMP = 1;
    public static final int TEMP_VIDEO_LENGTH = 2;
    public static final int TEMP_VIDEO_PATH = 3;
    public static final int TEMP_VIDEO_STATUS = 4;
}
