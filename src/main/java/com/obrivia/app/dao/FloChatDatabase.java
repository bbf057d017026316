/*
 * Holds the database name "flochat_db" and its schema version, 1.
 */
package com.obrivia.app.dao;

public class FloChatDatabase {

    public static final String DB_NAME = "flochat_db";

    public static final int VERSION = 1;

}
