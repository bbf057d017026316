/*
 * Receives Firebase Cloud Messaging messages, logs the sender and the data keys, and parses the
 * JSON string under the "config" data key into an object that it passes to the SDK controller's
 * sendMessages. Messages with no data, no "config" entry or unparseable config are dropped without
 * reaching the controller.
 */
package com.ixtelin.androidsdk.cloudservices;

import android.support.v4.util.ArrayMap;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instantiates {@link FirebaseMessagingService} for the SDK.
 * <p>
 * Provides methods to handle the Action Config messages received via FCM.
 */
public class ApxFCMListenerService extends FirebaseMessagingService {

    private static final String TAG = "ApxFCMListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message != null) {
            DebugLog.debug(TAG, "From: " + message.getFrom());
            // Only the key set is logged, so data values stay out of the debug log.
            logReceivedMessage(message.getData());
            handleActionConfig(message);
        }
    }

    private void handleActionConfig(RemoteMessage message) {
        DebugLog.debug(TAG, "Received Action Config");
        JSONObject dataObject = null;
        if (message.getData().size() > 0) {
            ArrayMap<String, String> data = (ArrayMap<String, String>) message.getData();
            try {
                String config = data.get("config");
                if (config != null) {
                    dataObject = new JSONObject(config);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed config string ends handling here, so nothing is sent to the
                // controller.
                return;
            }
        }
        // dataObject is still null when the data was empty or had no "config" key, which skips the
        // controller call.
        if (dataObject != null) {
            ApxController.getInstance().sendMessages(dataObject);
        }
    }

    private void logReceivedMessage(Map<String, String> message) {
        DebugLog.debug(TAG, "Received Message: " + message.keySet());
    }
}
