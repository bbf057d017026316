/*
 * Wraps android.util.Log behind a static enabled flag that starts false and is never changed in
 * this class, so most calls are silent. Only info and the two-argument error log unconditionally.
 */
package com.ixtelin.androidsdk.support;

import android.util.Log;

public class DebugLog {

    private static boolean enabled = false;

    public static void debug(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.d(tag, msg, tr);
        }
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (enabled) {
            Log.e(tag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static  void warn(String tag, String msg, Throwable tx) {
        if (enabled) {
            Log.w(tag, msg, tx);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void wtf(String tag, String msg) {
        if (enabled) {
            Log.wtf(tag, msg);
        }
    }
}
