/*
 * Column list for querying event_types, plus each column's cursor position; each index constant
 * must equal its column's place in PROJECTION_SIMPLE.
 */
package com.symedex.fubalytics.provider.projections;

public interface QueryEventTypes {

    public static final String[] PROJECTION_SIMPLE = {
            "event_types._id",
            "id",
            "name",
            "created_at",
            "updated_at",
    };

    public static final int _ID = 0;
    public static final int EVENT_TYPE_ID = 1;
    public static final int EVENT_TYPE_NAME = 2;
    public static final int EVENT_TYPE_CREATED_AT = 3;
    public static final int EVENT_TYPE_UPDATED_AT = 4;
}
