package com.ixtelin.androidsdk.cloudservices;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Instantiates the {@link FirebaseInstanceIdService}.
 *
 * Provides methods to handle changes to the Instance ID token.
 */
public class ApxInstanceIDListenerService extends FirebaseInstanceIdService {

    /**
     * Called if the InstanceID token is updated. Starts the registration service to fetch the new token.
     */
    @Override
    public void onTokenRefresh() {
        // The token is fetched in an IntentService, so the blocking call runs off the main thread.
        Intent intentService = new Intent(this, ApxRegistrationIntentService.class);
        startService(intentService);
    }

}
