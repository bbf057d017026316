/*
 * Fetches a Firebase Instance ID token for the sender ID with the "FCM" scope on the IntentService
 * worker thread and stores it through the SDK controller as the user tag. It then resets the
 * controller's event dispatch. Any exception is logged and reported with the code FCM_TOK_RET_FAIL
 * rather than thrown.
 */
package com.ixtelin.androidsdk.cloudservices;

import android.app.IntentService;
import android.content.Intent;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Instantiates the {@link IntentService} that fetches the Firebase Cloud Messaging token
 * and hands it to the SDK.
 */
public class ApxRegistrationIntentService extends IntentService {

    public ApxRegistrationIntentService() {
        // The string names the worker thread.
        super("ApxRegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            String senderId = "YOUR_FCM_SENDER_ID";
            String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
            DebugLog.debug("ApxRegIntentService", "NORVEL Registration Token: " + token);
            saveToken(token);
            // Runs only after the token was fetched and stored, because an exception in either
            // step jumps to the catch block first.
            ApxController.getInstance().resetEventDispatch();
        } catch (Exception e) {
            DebugLog.debug("ApxRegIntentService", "Failed to complete token refresh", e);
            ApxController.getInstance().reportError("FCM_TOK_RET_FAIL", e);
        }
    }

    private void saveToken(String token) {
        ApxController.getInstance().setUserTag(token);
    }

}
