/*
 * Keeps one table of session rows in a file named ApxSessionInfo under the app's data directory
 * and appDirectory. Each row stores a session's id, id type, full JSON and launch time.
 * DataHandler treats these rows as the list of sessions whose metrics databases it loads. Every
 * operation is synchronized, opens the database itself and logs exceptions instead of throwing,
 * returning empty lists or 0 on failure.
 */
package com.ixtelin.androidsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtelin.androidsdk.session.Session;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionDatabase extends SQLiteOpenHelper {
    /**
     * sessionid has no uniqueness constraint, so repeated inserts of one session give several
     * rows.
     */
    private String createSessionSql = "CREATE TABLE " + "session" + "( sessionid text, devicetype text, sessiondata text, date text)";

    public SessionDatabase(Context context, String appDirectory) {
        super(context, context.getApplicationInfo().dataDir + "/" + appDirectory + "/ApxSessionInfo",
                null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSessionSql);
    }

    /**
     * An upgrade drops the table and recreates it empty, discarding all session rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + "session");
        onCreate(db);
    }

    /**
     * Always adds a new row without checking for an existing one with the same id.
     */
    synchronized public void insertSession(Session session) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sessionid", session.getSessionId());
            values.put("devicetype", session.getIdType());
            values.put("sessiondata", session.toFullJson().toString());
            values.put("date", session.getLaunchTime());

            db.insert("session", null, values);
            db.close();
        } catch (Exception e) {
            DebugLog.debug("ApxSessionDB", "", e);
        }
    }

    /**
     * Rewrites every row whose sessionid matches and returns how many were changed. It never
     * inserts, so 0 means no such row existed or the update failed.
     */
    synchronized public int updateSession(Session session) {
        int rowsAffected = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("sessionid", session.getSessionId());
            values.put("devicetype", session.getIdType());
            values.put("sessiondata", session.toFullJson().toString());
            values.put("date", session.getLaunchTime());
            rowsAffected = db.update("session", values, "sessionid=?", new String[]{session.getSessionId()});
            db.close();
        } catch (Exception e) {
            DebugLog.debug("ApxSessionDB", "", e);
        }
        return rowsAffected;
    }

    /**
     * Reads every row, with indexes 0 to 3 following the column order of the CREATE TABLE
     * statement that SELECT * returns. An empty table gives an empty list.
     */
    synchronized public List<HashMap<String, String>> listSessions() {
        List<HashMap<String, String>> sessions = new ArrayList<>();
        try {

            String query = "SELECT * FROM session";
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    HashMap<String, String> session = new HashMap<>();
                    session.put("sessionid", cursor.getString(0));
                    session.put("devicetype", cursor.getString(1));
                    session.put("sessiondata", cursor.getString(2));
                    session.put("date", cursor.getString(3));
                    sessions.add(session);
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (Exception e) {
            DebugLog.debug("ApxSessionDB", "", e);
        }
        return sessions;
    }

    /**
     * Uses an explicit column list so the indexes 0 to 3 match sessionid, devicetype, sessiondata
     * and date. All rows with that id are returned, and none when the id is unknown.
     */
    synchronized public List<HashMap<String, String>> getSession(String id) {
        List<HashMap<String, String>> sessions = new ArrayList<>();
        try {

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("session",
                    new String[]{"sessionid", "devicetype", "sessiondata", "date"},
                    "sessionid=?", new String[] {id}, null, null, null, null
            );

            if(cursor != null && cursor.moveToFirst()) {
                do {
                    HashMap<String, String> session  = new HashMap<>();
                    session.put("sessionid", cursor.getString(0));
                    session.put("devicetype", cursor.getString(1));
                    session.put("sessiondata", cursor.getString(2));
                    session.put("date", cursor.getString(3));
                    sessions.add(session);
                } while(cursor.moveToNext());
            }

            cursor.close();
        } catch(Exception e) {
            DebugLog.debug("ApxSessionDB", "", e);
        }

        return sessions;
    }

    /**
     * Deletes all rows with the id. Finding none is logged, not reported to the caller.
     */
    synchronized public void removeSession(String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            int count = db.delete("session", "sessionid=?", new String[]{id});
            if(count == 0) {
                DebugLog.debug("ApxSessionDB", "Failed to remove " + id + " from list");
            }
            db.close();
        } catch (Exception e) {
            DebugLog.debug("ApxSessionDB", "", e);
        }
    }
}
