package com.symedex.fubalytics.model;

/**
 * Groups the status enums used for recorded videos and their place in the upload queue.
 */
public class VideoEnums {
    
    /**
     * Enum of the status of newly recorded videos
     */
    public enum TempVideoStatus {
        RECORDING,
        DONE_REC;
    }
    
    /**
     * Enum of the current status of the item in the upload queue
     */
    public enum UploadQueueStatus {
        NOT_TAGGED,
        TAGGED,
        ADDED_TO_QUEUE,
        UPLOADING,
        FAILED,
        UPLOADED,
        /**
         * NONE is a value in its own right, separate from the other statuses.
         */
        NONE;
    }
}
