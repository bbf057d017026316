/*
 * Handles each incoming Firebase push message by copying its data into a Bundle and dropping
 * repeat deliveries. A "connect" message starts MqttConnectionManagerService. When a stored client
 * id other than "0" exists, it also binds to that service just long enough to call
 * checkAndSetupClient, then unbinds. Afterwards CleverTap turns the message into a notification if
 * it reports the payload as its own. The static lastMessageBundle is the state shared between
 * deliveries and holds the last accepted message for the duplicate check.
 */
package com.obrivia.app.features.gcm;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyFcmListenerService extends FirebaseMessagingService {
    /**
     * Static so the last accepted message outlives any one service instance in the process; each
     * new message is compared against it before anything else runs.
     */
    static Bundle lastMessageBundle = new Bundle();
    Context serviceContext;
    CleverTapAPI cleverTapInstance;
    HashMap<String, Object> profileData;

    public MyFcmListenerService() {
        super();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();

        // Copying the string map into a Bundle gives both the duplicate check and the CleverTap
        // calls below the form they take.
        Bundle extras = new Bundle();
        for (Map.Entry<String, String> entry : data.entrySet()) {
            extras.putString(entry.getKey(), entry.getValue());
        }

        // Apart from "connect" wake-ups, which all carry the same data, a message with the same data
        // as the previous one is a repeat delivery. The bundles hold only strings, so their text
        // forms compare the contents.
        boolean duplicateMessage = !"connect".equals(extras.getString("message"))
                && lastMessageBundle != null && lastMessageBundle.toString().equals(extras.toString());
        if (duplicateMessage) {
            return;
        }
        // Stored only after the duplicate check passes, so a dropped repeat never replaces the
        // remembered message.
        lastMessageBundle = extras;


        // Failures in the MQTT wake-up are only logged, so the CleverTap handling below still runs
        // for the same message.
        try {
            //Bring up the mqtt service on push receipt
            if (extras.get("message") != null) {
                String msg = extras.get("message").toString();
                if (msg.equals("connect")) {
                    Intent mqttServiceStartIntent = new Intent(this, MqttConnectionManagerService.class);
                    // The service is started as well as bound, because the bind below passes flags
                    // 0, which does not create the service; it connects once the started service
                    // exists.
                    startService(mqttServiceStartIntent);

                    // A stored id of "0" skips the bind, so the service is only started; any other
                    // id also triggers the check below.
                    String clientId = PreferenceUtils.getClientId("");
                    if (!clientId.equals("0")) {
                        //try bind and check connection for the clientId registered

                        MqttConnectionManagerService.appendLog(System.currentTimeMillis(), "FCM arrived");
                        Intent mqttBindIntent = new Intent(this, MqttConnectionManagerService.class);
                        ServiceConnection mqttServiceConnection = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                MqttConnectionManagerService.appendLog(System.currentTimeMillis(), "FCM service bind");
                                // The binder is cast to the service's LocalBinder, so this works
                                // only for a bind within the same process.
                                MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                                mqttService.checkAndSetupClient("onMessageReceived");
                                // Unbinding right after the single call keeps the binding
                                // short-lived; the service stays up because it was started above.
                                unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                            }
                        };
                        bindService(mqttBindIntent, mqttServiceConnection, 0);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }

        serviceContext = this;

        try {
            try {
                // Only payloads that CleverTap flags as coming from it become notifications. Any
                // Throwable from these two calls is swallowed so that it does not end the method.
                if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
                    CleverTapAPI.createNotification(getApplicationContext(), extras);
                }
            } catch (Throwable ignored) {
            }
            // If getInstance throws either checked exception, the field keeps its earlier value
            // (null on a fresh instance) and the block below is skipped.
            cleverTapInstance = CleverTapAPI.getInstance(getApplicationContext());
        } catch (CleverTapMetaDataNotFoundException | CleverTapPermissionsNotSatisfied e) {
        }

        if (cleverTapInstance != null) {
            profileData = new HashMap<String, Object>();
        }
    }

    public void postToastMessage(final String message) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.mContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void logConnectTime(String tag, long cTime) {
        Date d = new Date(cTime);
        Log.d("reconnect", tag + "  = " + (new SimpleDateFormat("HH:mm:ss")).format(d));
    }

}
