/*
 * Describes one temporary video file by its path, length, timestamp and a status taken from
 * VideoEnums.TempVideoStatus. All fields start at their defaults (0 or null) until a setter is
 * called.
 */
package com.symedex.fubalytics.model;

import com.symedex.fubalytics.model.VideoEnums.TempVideoStatus;

public class TempVideo {
    private long timestamp;
    private int length;
    private String path;
    private TempVideoStatus status;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public TempVideoStatus getStatus() {
        return status;
    }

    public void setStatus(TempVideoStatus status) {
        this.status = status;
    }
}
