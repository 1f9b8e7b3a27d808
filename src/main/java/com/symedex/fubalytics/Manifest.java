/*
 * Exposes one permission name as a constant for code to reference.
 */
package com.symedex.fubalytics;

public final class Manifest {

    public static final class permission {
        public static final String WRITE="com.symedex.fubalytics.WRITE";
    }
}
