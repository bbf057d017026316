/*
 * Sets a screen title, preferring the support action bar of an AppCompatActivity and falling back
 * to the activity's own title when there is none. The other methods also set a custom title view,
 * simply forward, or give the screen width in pixels.
 */
package com.library.zomato.ordering.ui;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * Titles of the screens' action bars.
 */
public class ToolbarHelper {

    public static void setTitle(String title, Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            // An AppCompatActivity without a support action bar drops through to the plain
            // activity title below.
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(title);
                return;
            }
        }
        // A null activity leaves the title unset without failing.
        if (activity != null) {
            activity.setTitle(title);
        }
    }

    /** Sets the title on the given view (a custom action bar title) and on the action bar. */
    public static void setTitle(String title, Activity activity, TextView titleView) {
        if (titleView != null) {
            titleView.setText(title);
        }
        setTitle(title, activity);
    }

    public static void setActionBarTitle(String title, Activity activity) {
        setTitle(title, activity);
    }

    public static int getDeviceWidth(Context context) {
        // The width is in raw pixels, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
