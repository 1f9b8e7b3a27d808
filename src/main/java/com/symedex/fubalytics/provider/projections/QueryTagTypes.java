/*
 * Column list for querying tag_types, plus the cursor index of each column; only _id is
 * table-qualified, the rest are bare names.
 */
package com.symedex.fubalytics.provider.projections;

public interface QueryTagTypes {

    public static final String[] PROJECTION_SIMPLE = {
        "tag_types._id",
        "id",
        "group_id",
        "name",
        "icon_path",
        "positive",
        "players_opponent_required",
        "players_home_required",
        "color",
    };

    /**
     * Positions 0 to 8 follow array order, so TAG_ICON reads icon_path and TAG_POSITIVE reads
     * positive.
     */
    public static final int _ID = 0;
    public static final int TAG_ID = 1;
    public static final int TAG_GROUP_ID = 2;
    public static final int TAG_NAME = 3;
    public static final int TAG_ICON = 4;
    public static final int TAG_POSITIVE = 5;
    public static final int TAG_OPPONENT_REQUIRED = 6;
    public static final int TAG_HOME_REQUIRED = 7;
    public static final int TAG_COLOR = 8;
}
