/*
 * Gives private SharedPreferences access keyed to the context that OrderSDK.init stored.
 */
package com.library.zomato.ordering.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's settings file, "application_settings" (the same file some screens open by name).
 */
public class AppPreferences {

    public static final String FILE_NAME = "application_settings";

    public static SharedPreferences getPreferences() {
        Context context = OrderSDK.getContext();
        // Returns null until OrderSDK.init has supplied a context; callers check for that.
        return context == null ? null : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
