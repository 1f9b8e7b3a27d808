package com.symedex.fubalytics.model;

/**
 * A tagged action of a game: the player (may be empty), the tag type name and its clip.
 */
public class GameEvent {
    private String player;
    private String type;
    private UploadQueueVideo video;

    public GameEvent(String player, String type, UploadQueueVideo video) {
        this.player = player;
        this.type = type;
        this.video = video;
    }

    public String getPlayer() {
        return player;
    }

    public String getType() {
        return type;
    }

    public UploadQueueVideo getVideo() {
        return video;
    }
}
