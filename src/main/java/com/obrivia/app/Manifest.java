/*
 * Declares custom permission names under the app's package as string constants.
 */
package com.obrivia.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.obrivia.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.obrivia.app.permission.MAPS_RECEIVE";
    }
}
