// Stand-in for com.raizlabs.android.dbflow.sql.SQLiteType (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.sql;

/**
 * The storage classes of SQLite columns.
 */
public enum SQLiteType {
    INTEGER,
    REAL,
    TEXT,
    BLOB
}
