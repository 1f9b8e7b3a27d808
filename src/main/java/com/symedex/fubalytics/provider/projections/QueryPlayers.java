/*
 * Column list for querying players, with index constants giving each column's position in the
 * resulting cursor; reordering PROJECTION_SIMPLE means renumbering the constants, since they are
 * plain positions.
 */
package com.symedex.fubalytics.provider.projections;

public interface QueryPlayers {

    public static final String[] PROJECTION_SIMPLE = {
            "players._id",
            "id",
            "recording_id",
            "nr",
            "icon_path",
            "name",
            "side",
    };

    public static final int _ID = 0;
    public static final int PLAYER_ID = 1;
    public static final int PLAYER_RECORDING_ID = 2;
    public static final int PLAYER_NR = 3;
    public static final int PLAYER_ICON_PATH = 4;
    public static final int PLAYER_NAME = 5;
    public static final int PLAYER_SIDE = 6;
}
