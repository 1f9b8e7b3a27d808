/*
 * Holds two player lists, one per team, each entry carrying an id, number, icon path and name. The
 * lists are stored and returned by reference, so callers share them with this object.
 */
package com.symedex.fubalytics.model;

import java.util.ArrayList;

public class PlayersByRecording {

    /**
     * Null until setHometeam is called; the getter hands back this same list, so edits to it
     * change this object.
     */
    private ArrayList<Player> hometeam;
    private ArrayList<Player> opponent_team;

    public static class Player {

        /**
         * Returns the name alone, so a Player prints as its name, and as null when none was set.
         */
        @Override
        public String toString() {
            return name;
        }

        private int id;
        private int nr;
        private String icon_path;
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getNr() {
            return nr;
        }

        public void setNr(int nr) {
            this.nr = nr;
        }

        public String getIcon_path() {
            return icon_path;
        }

        public void setIcon_path(String icon_path) {
            this.icon_path = icon_path;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public ArrayList<Player> getHometeam() {
        return hometeam;
    }

    public void setHometeam(ArrayList<Player> hometeam) {
        this.hometeam = hometeam;
    }

    public ArrayList<Player> getOpponent_team() {
        return opponent_team;
    }

    public void setOpponent_team(ArrayList<Player> opponent_team) {
        this.opponent_team = opponent_team;
    }
}
