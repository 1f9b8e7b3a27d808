/*
 * Game values are set once in the constructor and there are no setters. MainActivity builds one
 * with both scores at 0 and an empty event list when a new recording starts.
 */
package com.symedex.fubalytics.model;

import java.util.ArrayList;

/**
 * One recorded game with its final score and the tagged events (clips) that belong to it.
 */
public class Game {
    /**
     * The id the server returned when the recording was created.
     */
    private long recordingId;
    private String homeTeamName;
    private int homeTeamScore;
    private String awayTeamName;
    private int awayTeamScore;
    /**
     * getEvents hands out this list itself, so adding to the returned list changes this game.
     */
    private ArrayList<GameEvent> events;
    /**
     * MainActivity fills this with the event type id chosen for the recording.
     */
    private int gameTypeId;

    public Game(long recordingId, String homeTeamName, int homeTeamScore, String awayTeamName, int awayTeamScore,
                ArrayList<GameEvent> events, int gameTypeId) {
        this.recordingId = recordingId;
        this.homeTeamName = homeTeamName;
        this.homeTeamScore = homeTeamScore;
        this.awayTeamName = awayTeamName;
        this.awayTeamScore = awayTeamScore;
        this.events = events;
        this.gameTypeId = gameTypeId;
    }

    public long getRecordingId() {
        return recordingId;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public int getHomeTeamScore() {
        return homeTeamScore;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public int getAwayTeamScore() {
        return awayTeamScore;
    }

    public ArrayList<GameEvent> getEvents() {
        return events;
    }

    public int getGameTypeId() {
        return gameTypeId;
    }
}
