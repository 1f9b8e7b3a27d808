/*
 * Mutable record for one upload job: the local item id, the file path and form values to post, and
 * the result status.
 */
package com.symedex.fubalytics.sync.upload;

public class UploadInfo {
        public long itemId;
        public String filepath;
        public long recording_id;
        public int start_time;
        public int game_phase_id;
        /**
         * Holds one of the STATUS_ constants below. The run's outcome decides the queue state and
         * which broadcast is sent.
         */
        public int status;

        public static final int STATUS_UNKNOWN = -1;
        public static final int STATUS_SUCCESS = 0;
        public static final int STATUS_ERROR_UPLOAD		 = 1;
        public static final int STATUS_ERROR_NO_RETRY	 = 2;
        public static final int STATUS_ERROR_NO_INTERNET = 3;
        public static final int STATUS_ERROR_FILE_EXISTS = 4;
        public static final int STATUS_ERROR_UPLOAD_ALREADY_STARTED = 5;
}
