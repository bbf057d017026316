package com.obrivia.app.db;

/**
 * database
 */
public class FloChatDatabase {

    /**
     * This is a compile-time constant, so other classes inline its value and must be recompiled
     * when it changes.
     */
    public static final int VERSION = 12;

}
