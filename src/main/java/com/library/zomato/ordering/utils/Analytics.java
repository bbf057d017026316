/*
 * Every tracking call joins its arguments into one line of text and writes it through
 * OrderUtils.log, tagged event or, for trackPageEvent, page. The logEvent overload with labels
 * forwards to trackEvent.
 */
package com.library.zomato.ordering.utils;

import android.app.Activity;

import java.util.HashMap;

/**
 * Event tracking of the ordering screens. No analytics service is attached here: events go to
 * the log.
 */
public class Analytics {

    public static void trackEvent(Activity activity, String category, String action, String label) {
        OrderUtils.log("event", category + "/" + action + "/" + label);
    }

    public static void trackEvent(Activity activity, String event) {
        OrderUtils.log("event", event);
    }

    public static void trackEvent(String event, String type, HashMap<String, Object> properties) {
        // The properties map is appended through its toString, so a line reads like checkout/click
        // {key=value}.
        OrderUtils.log("event", event + "/" + type + " " + properties);
    }

    public static void logEvent(Activity activity, String category, String action, String label) {
        trackEvent(activity, category, action, label);
    }

    public static void logEvent(String event, String type, HashMap properties) {
        OrderUtils.log("event", event + "/" + type + " " + properties);
    }

    public static void trackPageEvent(String page, String type, HashMap<String, Object> properties) {
        OrderUtils.log("page", page + "/" + type + " " + properties);
    }
}
