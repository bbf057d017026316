// Stand-in for com.clevertap.android.sdk.CleverTapAPI (CleverTap 3.x): events are logged, no analytics host.
package com.clevertap.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.Map;

/**
 * The app's handle on the analytics SDK: events, profile and push registration go through its
 * public handlers. Nothing leaves the device; each call is written to the log under "CleverTap".
 */
public class CleverTapAPI {

    static final String TAG = "CleverTap";

    private static CleverTapAPI instance;

    public final EventHandler event = new EventHandler();
    public final ProfileHandler profile = new ProfileHandler();
    public final DataHandler data = new DataHandler();

    private CleverTapAPI() {
    }

    /**
     * The one instance for the app. The real SDK throws the two checked exceptions when the
     * manifest lacks its account meta-data or the app lacks a permission; this stand-in needs
     * neither.
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        // The context is not used. The first call makes the instance and later calls return it.
        // The real SDK reads the account settings through the context.
        if (instance == null) {
            instance = new CleverTapAPI();
        }
        return instance;
    }

    /**
     * Switches the profile to the user these properties describe.
     */
    public void onUserLogin(Map<String, Object> profile) {
        // The properties are only logged. The real SDK switches to that user's profile, or creates
        // one.
        Log.d(TAG, "onUserLogin " + profile);
    }

    /**
     * Tells whether a push message was sent by CleverTap: its payload carries "wzrk_pn".
     */
    public static NotificationInfo getNotificationInfo(Bundle extras) {
        boolean fromCleverTap = extras != null && extras.containsKey("wzrk_pn");
        return new NotificationInfo(fromCleverTap, fromCleverTap);
    }

    /**
     * Renders a CleverTap push. No CleverTap server sends any here, so there is nothing to show.
     */
    public static void createNotification(Context context, Bundle extras) {
        Log.d(TAG, "createNotification " + extras);
    }

    public static class EventHandler {

        public void push(String eventName) {
            Log.d(TAG, "event " + eventName);
        }

        public void push(String eventName, Map<String, Object> eventActions) {
            Log.d(TAG, "event " + eventName + " " + eventActions);
        }
    }

    public static class ProfileHandler {

        public void push(Map<String, Object> profile) {
            Log.d(TAG, "profile " + profile);
        }
    }

    public static class DataHandler {

        public void pushFcmRegistrationId(String fcmId, boolean register) {
            Log.d(TAG, "fcm id " + fcmId + " register=" + register);
        }
    }
}
