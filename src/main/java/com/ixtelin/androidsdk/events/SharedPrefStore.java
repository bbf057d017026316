/*
 * Reads and writes integer counts in a private preferences file named after the process. Every
 * write also stores a yyyy-MM-dd stamp of the local date under key + DAY_SUFFIX. Only per-day
 * reads compare that stamp with today; plain reads return the stored count whatever its day.
 * Writes go through apply, so they are queued rather than written before the call returns.
 */
package com.ixtelin.androidsdk.events;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Persisted per-message display counts, one preference file per process. Each count is stored with
 * the day it was written, so a count read per day starts again at 0 on the next day.
 */
public class SharedPrefStore {

    private static final String DAY_SUFFIX = "___day";

    private final SharedPreferences preferences;

    public SharedPrefStore(Context context, String processName) {
        preferences = context.getSharedPreferences("apx_message_pref_" + processName, Context.MODE_PRIVATE);
    }

    /**
     * @param perDay true when the count is for today only (one message per day)
     * @return the stored count, or 0 when none is stored or a per-day count is from another day
     */
    public int getPersistedInt(String key, boolean perDay) {
        // With a count of 3 written yesterday, a per-day read gives 0 and a plain read gives 3. A
        // key that was never written has no stamp, so per-day reads of it also give 0.
        if (perDay && !today().equals(preferences.getString(key + DAY_SUFFIX, null))) {
            return 0;
        }
        return preferences.getInt(key, 0);
    }

    public void storePersistedInt(String key, int value) {
        // The count and its day stamp are written in one edit, so a per-day read never sees one
        // without the other.
        preferences.edit()
                .putInt(key, value)
                .putString(key + DAY_SUFFIX, today())
                .apply();
    }

    private String today() {
        // Locale.US keeps the stamp's digits and format fixed whatever the device language, so a
        // stamp stays equal to a later one written on the same day. The device's default time zone
        // decides where a day ends.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
