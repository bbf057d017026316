/*
 * Keeps the SDK's user record in a SQLite table that is written with the fixed id "1", in a
 * database file under the app's data directory. saveUser writes a UserInfo by updating that row or
 * inserting it when it is absent. loadUser reads it back into a fresh UserInfo and falls back to
 * defaults. On a version change, onUpgrade reads the row with the older column layout, recreates
 * the table and reinserts the record. Errors during saving and loading are logged and reported to
 * the controller rather than thrown.
 */
package com.ixtelin.androidsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;
import com.ixtelin.androidsdk.user.UserInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database helper class to create and manage the database.
 * <p/>
 * Provides functionality to load and save user data from local storage.
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 6;

    // Database Name
    private static final String DATABASE_NAME = "/ApxUserDatabases/ApxUserDB";

    /**
     * Column order matters because loadUser reads by position: 0 is id, 1 is CustomUserID, and so
     * on up to 7 for RegistrationToken.
     */
    private String _createSql = "CREATE TABLE user( " +
            "id text, " +
            "CustomUserID text, " +
            "DeviceID text, " +
            "CustomUserData text, " +
            "InstallationDate text, " +
            "AcquisitionSource text, " +
            "HardwareModel text, " + "RegistrationToken text" + ")";

    UserDatabaseHelper(Context context) {
        super(context, context.getApplicationInfo().dataDir + DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(_createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // The old row must be read before the DROP discards it; the version arguments are ignored,
        // so every upgrade runs the same conversion.
        UserInfo oldUserInfo = loadOldVersionUser(sqLiteDatabase);
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS user");
        onCreate(sqLiteDatabase);
        // A null result means the old table was empty or unreadable, so the new table starts
        // empty.
        if (oldUserInfo != null) {
            sqLiteDatabase.insert("user", null, toContentValues(oldUserInfo));
        }
    }

    private ContentValues toContentValues(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        // Every write uses the key "1", which lets saveUser's update match the same row each time.
        values.put("id", "1");
        values.put("CustomUserID", userInfo.getCustomUserId());
        values.put("DeviceID", userInfo.getAndroidId());
        values.put("CustomUserData", userInfo.getAttributesString());
        values.put("InstallationDate", userInfo.getFirstInstallDate());
        values.put("AcquisitionSource", userInfo.getAcquisitionSource());
        values.put("HardwareModel", userInfo.getDeviceModel());
        values.put("RegistrationToken", userInfo.getDeviceRegistrationToken());
        return values;
    }

    /**
     * Save user information into the database.
     *
     * @param userInfo user data to be saved
     */
    void saveUser(UserInfo userInfo) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = toContentValues(userInfo);
            // The update runs first and an insert follows only when no row matched. For example,
            // the first save after onCreate updates 0 rows and inserts, and later saves update
            // that row in place.
            int rowsUpdated = db.update("user", contentValues, "id=?", new String[]{"1"});
            if (rowsUpdated == 0) {
                long rowId = db.insert("user", null, contentValues);
                // insert returns -1 on failure; this is logged as an error but not reported to the
                // controller.
                if (rowId <= 0) {
                    DebugLog.error("ApxUserDB", "Failed to insert user info into DB");
                }
            }
            db.close(); // Closing database connection
        } catch (Exception e) {
            DebugLog.debug("ApxUserDB", "", e);
            ApxController.getInstance().reportError("ADD_USER_DATA_FAILED", e);
        }
    }

    /**
     * Retrieve user information from the database.
     *
     * @return {@link UserInfo} if user exists else {@link UserInfo} with default values
     */
    synchronized UserInfo loadUser() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Created before the query, so an empty table or a failed read still returns a default
        // UserInfo and never null.
        UserInfo userInfo = new UserInfo();
        try {
            db = this.getReadableDatabase();
            cursor = db.query("user",
                    null, null, null, null, null,
                    null, null);

            // Only the first row is read, and column 0 (id) is skipped.
            if (cursor != null && cursor.moveToFirst()) {
                userInfo.setCustomUserId(cursor.getString(1));
                userInfo.setAndroidId(cursor.getString(2));
                userInfo.setAttributesJson(cursor.getString(3));
                userInfo.setFirstInstallDate(cursor.getString(4));
                userInfo.setAcquisitionSource(cursor.getString(5));
                userInfo.setDeviceModel(cursor.getString(6));
                userInfo.setDeviceRegistrationToken(cursor.getString(7));
            }
        } catch (Exception e) {
            DebugLog.debug("ApxUserDB", "", e);
            ApxController.getInstance().reportError("GET_USER_DATA_FAILED", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return userInfo;
    }

    private synchronized UserInfo loadOldVersionUser(SQLiteDatabase db) {
        Cursor cursor;
        // Stays null unless the old table has at least one row.
        UserInfo userInfo = null;
        try {
            cursor = db.query("user", null, null, null, null, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                userInfo = new UserInfo();
                HashMap<String, String> attributes = new HashMap<>();
                // Scalar fields are overwritten for each row, so with several rows the last row
                // wins. Attributes from all rows are merged into one map, and later keys overwrite
                // earlier ones.
                do {
                    // These indices follow the older layout, which has no leading id column and
                    // holds the attributes JSON at index 2.
                    userInfo.setCustomUserId(cursor.getString(0));
                    userInfo.setAndroidId(cursor.getString(1));
                    userInfo.setFirstInstallDate(cursor.getString(3));
                    userInfo.setAcquisitionSource(cursor.getString(4));
                    userInfo.setDeviceModel(cursor.getString(5));
                    userInfo.setDeviceRegistrationToken(cursor.getString(6));
                    try {
                        String data = cursor.getString(2);
                        if (data != null) {
                            JSONObject jObject = new JSONObject(cursor.getString(2));
                            Iterator<?> keys = jObject.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                attributes.put(key, jObject.getString(key));
                            }
                        }
                    } catch (JSONException e) {
                        // A parse error only logs a warning, so the row's scalar fields still
                        // carry over.
                        DebugLog.warn("ApxUserDB", e.getMessage());
                    }
                } while (cursor.moveToNext());
                userInfo.putAttributes(attributes);
                cursor.close();
            }
        } catch (Exception e) {
            DebugLog.debug("ApxUserDB", "", e);

            ApxController.getInstance().reportError("GET_OLD_UDATA_FAILED", e);
        }
        return userInfo;
    }

}
