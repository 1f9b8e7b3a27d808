/*
 * Column list for querying team_types, plus cursor indexes 0 to 5 that follow array order,
 * including the pos column at 3.
 */
package com.symedex.fubalytics.provider.projections;

public interface QueryTeamTypes {

    public static final String[] PROJECTION_SIMPLE = {
            "team_types._id",
            "id",
            "name",
            "pos",
            "created_at",
            "updated_at",
    };

    public static final int _ID = 0;
    public static final int TEAM_TYPE_ID = 1;
    public static final int TEAM_TYPE_NAME = 2;
    public static final int TEAM_TYPE_POS = 3;
    public static final int TEAM_TYPE_CREATED_AT = 4;
    public static final int TEAM_TYPE_UPDATED_AT = 5;
}
