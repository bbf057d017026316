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

    /**
     * The database file's name: the one dao.FloChatDatabase gives, so both classes describe this
     * one database.
     */
    public static final String NAME = com.obrivia.app.dao.FloChatDatabase.DB_NAME;

}
