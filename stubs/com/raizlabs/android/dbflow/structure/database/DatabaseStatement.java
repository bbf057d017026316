// Stand-in for com.raizlabs.android.dbflow.structure.database.DatabaseStatement (DBFlow 4.0.x).
package com.raizlabs.android.dbflow.structure.database;

/**
 * A compiled SQL statement; arguments are bound by 1-based index.
 */
public interface DatabaseStatement {

    void bindString(int index, String s);

    void bindNull(int index);

    void bindLong(int index, long aLong);

    void bindDouble(int index, double aDouble);

    void bindBlob(int index, byte[] bytes);

    long executeInsert();

    long executeUpdateDelete();

    void execute();

    long simpleQueryForLong();

    void close();
}
