/*
 * Column list for querying game_phases, plus each column's cursor position; each index constant
 * must equal its column's place in PROJECTION_SIMPLE.
 */
package com.symedex.fubalytics.provider.projections;

public interface QueryGamePhases {

    public static final String[] PROJECTION_SIMPLE = {
            "game_phases._id",
            "id",
            "name",
            "created_at",
            "updated_at",
    };

    public static final int _ID = 0;
    public static final int GAME_PHASE_ID = 1;
    public static final int GAME_PHASE_NAME = 2;
    public static final int GAME_PHASE_CREATED_AT = 3;
    public static final int GAME_PHASE_UPDATED_AT = 4;
}
