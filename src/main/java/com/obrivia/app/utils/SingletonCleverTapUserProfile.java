/*
 * Registers the logged-in user with CleverTap. Constructing with a user name and phone sends a
 * profile through onUserLogin, while the shared instance from getInstance comes from the private
 * no-argument constructor and sends nothing.
 */
package com.obrivia.app.utils;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.obrivia.app.application.MainApplication;

import java.util.HashMap;

public class SingletonCleverTapUserProfile {
    private static SingletonCleverTapUserProfile ourInstance = new SingletonCleverTapUserProfile();
    CleverTapAPI cleverTap;

    public static SingletonCleverTapUserProfile getInstance() {
        return ourInstance;
    }

    private SingletonCleverTapUserProfile() {
    }

    public SingletonCleverTapUserProfile(String user_name, String phoneNumber) {

        try {
            cleverTap = CleverTapAPI.getInstance(MainApplication.mContext);
            if (cleverTap != null) {
                HashMap<String, Object> Map = new HashMap<>();
                Map.put("Name",""); //String
                Map.put("Username", user_name); //String
                // Identity is the field CleverTap's onUserLogin matches to find or create a
                // profile, so a repeated user_name lands on the same profile.
                Map.put("Identity", user_name); //String
                Map.put("DeviceType", "android");
                Map.put("Phone", phoneNumber);
                Map.put("MSG-email", false); //Disable email notifications
                Map.put("MSG-push", true); //Enable push notifications
                Map.put("MSG-sms", true); //Enable SMS notifications
                cleverTap.onUserLogin(Map);
            }

        } catch (CleverTapMetaDataNotFoundException e) {
        } catch (CleverTapPermissionsNotSatisfied ignored) {
            // The empty catch above drops the missing-metadata case silently; this case is only
            // printed, and neither exception reaches the caller.
            ignored.printStackTrace();
        }

    }
}
