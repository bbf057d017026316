/*
 * Runs on IntentService's worker thread for each start request. It fetches the current Firebase
 * token, subscribes to the global topic and saves the token. It then registers the token with
 * CleverTap, both as the push id and as the profile property "Token". Finally it sends a local
 * GCM_REGISTRATION_COMPLETE broadcast carrying the token as "registrationId".
 */
package com.obrivia.app.features.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.HashMap;

public class RegistrationIntentService extends IntentService {
    /**
     * Action string that local listeners register for to hear that registration finished.
     */
    public static final String GCM_REGISTRATION_COMPLETE = "gcmRegistrationComplete";
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = null;
        try {
            token = FirebaseInstanceId.getInstance().getToken();
            // Returning here also skips the broadcast, so listeners hear nothing until a later run
            // obtains a token.
            if (token == null) {
                return;
            }

            FirebaseMessaging.getInstance().subscribeToTopic("/topics/global");

            PreferenceUtils.setCurrentUserGcmToken(token);
            CleverTapAPI cleverTapInstance;
            // CleverTap's checked exceptions are caught here, so the token is already saved and
            // the broadcast still goes out when CleverTap is unavailable.
            try {
                cleverTapInstance = CleverTapAPI.getInstance(this);
                cleverTapInstance = CleverTapAPI.getInstance(getApplicationContext());
                cleverTapInstance.data.pushFcmRegistrationId(token, true);
                HashMap<String, Object> profileUpdate = new HashMap<>();
                profileUpdate.put("Token", token);
                cleverTapInstance.profile.push(profileUpdate);

            } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
            }

        } catch (Exception e) {
            // After any other failure the broadcast is still sent; the extra is null if getToken
            // itself threw.
            Log.e("FCM Registration ", e.getMessage());
        }

        Intent registrationComplete = new Intent(GCM_REGISTRATION_COMPLETE);
        registrationComplete.putExtra("registrationId", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }


}
