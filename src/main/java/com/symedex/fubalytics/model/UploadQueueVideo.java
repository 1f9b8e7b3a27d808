/*
 * Describes one clip waiting in the upload queue. It records the recording it belongs to, its
 * file, its start time and game phase, and when it was tagged. It also keeps how many bytes have
 * been sent and its UploadQueueStatus. GameEvent holds one of these as the clip of a tagged
 * action.
 */
package com.symedex.fubalytics.model;

import com.symedex.fubalytics.model.VideoEnums.UploadQueueStatus;

public class UploadQueueVideo {
    private long id;
    /**
     * Groups the clip under a recording; Game uses the same kind of id for its recording.
     */
    private long recordingId;
    private long videoId;
    private String filePath;
    private int startTime;
    private int gamePhaseId;
    private long tagTime;
    /**
     * A long, so the count cannot overflow on files larger than 2 GB.
     */
    private long bytesUploaded;
    /**
     * Null until setStatus is called, since no default is given.
     */
    private UploadQueueStatus status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(long recordingId) {
        this.recordingId = recordingId;
    }

    public void setVideoId(long videoId) {
        this.videoId = videoId;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getGamePhaseId() {
        return gamePhaseId;
    }

    public void setGamePhaseId(int gamePhaseId) {
        this.gamePhaseId = gamePhaseId;
    }

    public long getTagTime() {
        return tagTime;
    }

    public void setTagTime(long tagTime) {
        this.tagTime = tagTime;
    }

    public long getBytesUploaded() {
        return bytesUploaded;
    }

    public void setBytesUploaded(long bytesUploaded) {
        this.bytesUploaded = bytesUploaded;
    }

    public UploadQueueStatus getStatus() {
        return status;
    }

    public void setStatus(UploadQueueStatus status) {
        this.status = status;
    }
}
