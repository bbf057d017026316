/*
 * Reacts to a refreshed Firebase registration token. The token goes to CleverTap as the push id,
 * the MQTT service is woken the same way a "connect" push does, and the token is saved in
 * preferences. RegistrationIntentService is then started in every case. If CleverTap's getInstance
 * throws, the MQTT wake-up and the token save here are skipped, but RegistrationIntentService
 * still runs and saves the token itself.
 */
package com.obrivia.app.features.gcm;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    CleverTapAPI cleverTapInstance;

    @Override
    public void onTokenRefresh() {
        try {
            String tok = FirebaseInstanceId.getInstance().getToken();
            cleverTapInstance = CleverTapAPI.getInstance(getApplicationContext());
            cleverTapInstance.data.pushFcmRegistrationId(tok, true);
            // Runs only after CleverTap accepted the token, since an exception from getInstance
            // jumps straight to the catch.
            startService();
            PreferenceUtils.setCurrentUserGcmToken(tok);
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
            Log.e("FCM Registration ", e.getMessage());
        }

        // Kept outside the try so it runs even when CleverTap setup fails; that service fetches
        // the token again, stores it and broadcasts completion.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    /**
     * Starts MqttConnectionManagerService and briefly binds to it with the tag "onTokenRefresh".
     * The startService call inside resolves to the inherited startService(Intent), not back to
     * this no-argument method.
     */
    private void startService() {
        try {
            MqttConnectionManagerService.appendLog(System.currentTimeMillis(), " | 2_gcm_token_change | ", "Request to connect to broker");
            Intent mqttServiceStartIntent = new Intent(this, MqttConnectionManagerService.class);
            startService(mqttServiceStartIntent);

            String clientId = PreferenceUtils.getClientId("");
            // As with push wake-ups, a stored id of "0" leaves the service started but not bound.
            if (!clientId.equals("0")) {
                //try bind and check connection for the clientId registered

                Intent mqttBindIntent = new Intent(this, MqttConnectionManagerService.class);
                ServiceConnection mqttServiceConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                        MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                        mqttService.checkAndSetupClient("onTokenRefresh");
                        // Unbinds after the one call; the earlier start keeps the service alive.
                        unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                    }
                };
                // Flags 0 do not create the service, which is why it was started first.
                bindService(mqttBindIntent, mqttServiceConnection, 0);
            }
        } catch (Exception e) {
            // Errors are only logged, so onTokenRefresh goes on to store the token.
            Log.e("error", e.getMessage());
        }
    }


}
