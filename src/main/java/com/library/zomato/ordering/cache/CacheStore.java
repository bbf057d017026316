/*
 * Keeps cached answers in one SQLite table keyed by URL. SQLiteOpenHelper creates the file on
 * first open through onCreate. Because the version is 1, onUpgrade only runs if the version number
 * is raised, and then it drops every cached row. Reads and writes are synchronized on the store,
 * so callers on different threads do not interleave their queries. Entries are turned into column
 * values by the values helper and back into CacheEntry objects by getEntry, using the same column
 * order.
 */
package com.library.zomato.ordering.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The request cache: answers by URL in a SQLite table.
 */
public class CacheStore extends SQLiteOpenHelper {

    private static final String DATABASE = "ordering_cache.db";
    private static final String TABLE = "cache";

    public CacheStore(Context context) {
        super(context, DATABASE, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, which is what makes a second insert for the same URL conflict
        // and be replaced.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, type TEXT, max_age INTEGER, timestamp INTEGER, expiry INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Opening the writable database may create or upgrade it; any failure, such as a full or
     * unreadable disk, is reported as not ready rather than thrown.
     */
    public boolean isReady() {
        try {
            return getWritableDatabase().isOpen();
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized CacheEntry getEntry(String url) {
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"url", "type", "max_age", "timestamp", "expiry", "data"},
                "url = ?", new String[]{url}, null, null, null);
        try {
            // Only the first row is read; with url as primary key there is at most one. Returns
            // null when the URL has no entry.
            if (cursor.moveToFirst()) {
                return new CacheEntry(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getLong(3), cursor.getInt(4), cursor.getBlob(5));
            }
            return null;
        } finally {
            // Closed in finally so the cursor is released on both the found and not-found paths.
            cursor.close();
        }
    }

    private static ContentValues values(CacheEntry entry) {
        ContentValues values = new ContentValues();
        values.put("url", entry.getUrl());
        values.put("type", entry.getType());
        values.put("max_age", entry.getMaxAge());
        values.put("timestamp", entry.getTimestamp());
        values.put("expiry", entry.getExpiry());
        values.put("data", entry.getData());
        return values;
    }

    public synchronized void insertEntry(CacheEntry entry) {
        // CONFLICT_REPLACE turns this into an upsert: an existing row for the URL is deleted and
        // the new one written.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(entry), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void updateEntry(CacheEntry entry) {
        // Unlike insertEntry, this changes nothing when the URL has no row yet.
        getWritableDatabase().update(TABLE, values(entry), "url = ?", new String[]{entry.getUrl()});
    }

    public synchronized void removeEntry(String url) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{url});
    }
}
