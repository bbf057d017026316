// Stand-in for com.raizlabs.android.dbflow.structure.database.DatabaseWrapper (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.structure.database;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * An open database. Values go in as arguments bound to the "?" of the SQL.
 */
public interface DatabaseWrapper {

    void execSQL(String query);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int getVersion();

    DatabaseStatement compileStatement(String rawQuery);

    Cursor rawQuery(String query, String[] selectionArgs);

    long updateWithOnConflict(String tableName, ContentValues contentValues, String where,
                              String[] whereArgs, int conflictAlgorithm);

    long insertWithOnConflict(String tableName, String nullColumnHack, ContentValues values,
                              int conflictAlgorithm);

    int delete(String tableName, String whereClause, String[] whereArgs);
}
