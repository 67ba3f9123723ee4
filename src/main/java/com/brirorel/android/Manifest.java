/*
 * Holds the app's custom permission names as string constants inside the nested permission class.
 */
package com.brirorel.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.brirorel.android.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.brirorel.android.permission.MAPS_RECEIVE";
    }
}
