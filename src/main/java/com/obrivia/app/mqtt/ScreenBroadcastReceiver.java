/*
 * Receives screen on and off, writes both to the MQTT service's log with the current time, and on
 * screen-on starts that service again when the stored user and client id allow it.
 */
package com.obrivia.app.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrivia.app.utils.PreferenceUtils;

/**
 * Screen on/off, registered by MqttConnectionManagerService. The broker connection can drop
 * while the phone sleeps; when the screen comes back on the service is started again, which
 * reconnects it if needed (starting a running service only re-runs onStartCommand).
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Comparing on the constant side also copes with an intent that has no action; any other
        // action is ignored.
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            MqttConnectionManagerService.appendLog(System.currentTimeMillis(), "SCREEN on");
            // Same rule as the network receiver: only a logged-in user, and not after the server
            // deactivated this install (client id "0").
            if (PreferenceUtils.getCurrentUserId(null) != null && !PreferenceUtils.getClientId("").equals("0")) {
                context.startService(new Intent(context, MqttConnectionManagerService.class));
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            MqttConnectionManagerService.appendLog(System.currentTimeMillis(), "SCREEN off");
        }
    }
}
