/*
 * Reacts to connectivity broadcasts by recording whether the device is online, logging each change
 * and, when a network comes back and a user id is returned, starting the MQTT connection service.
 * Before that it scans the running processes to decide whether the app is in front, and that
 * decision only gates the offline toast.
 */
package com.obrivia.app.mqtt;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.List;

/**
 * NetworkBroadcastReceiver
 * Listen to network changes
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    public boolean IsInForeground = false;
    /**
     * Static so other classes can read the last known state; onReceive sets it on each
     * connectivity action, and before the first one it holds the default false.
     */
    public static boolean isOnline;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MainApplication.mContext == null || context == null)
            return;
        ActivityManager activityManager = (ActivityManager) MainApplication.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> services = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; the receiver then returns early, so isOnline
        // keeps its previous value and nothing is logged.
        if (services == null) {
            return;
        }
        // check whether one of the app's processes is in the foreground
        boolean inForeground = false;
        // Each foreground-importance entry overwrites the flag, so the outcome follows the last
        // such entry in the list: it is true only if that process name is one of the two package
        // names below.
        for (ActivityManager.RunningAppProcessInfo processInfo : services) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (processInfo.processName.equals("com.obrivia.app") || processInfo.processName.equals("com.obrivia.app.stag")) {
                    inForeground = true;
                } else {
                    inForeground = false;
                }
            }
        }
        int status = NetworkUtil.getConnectivityStatus(context);

        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // TYPE_NOT_CONNECTED counts as offline and any other value counts as online.
            if (status == NetworkUtil.TYPE_NOT_CONNECTED) {
                MqttConnectionManagerService.appendLog(System.currentTimeMillis(), "INTERNET offline");
                if (inForeground) {
                    Toast.makeText(context, "No internet connection!", Toast.LENGTH_LONG).show();
                }
                isOnline = false;

            } else {
                MqttConnectionManagerService.appendLog(System.currentTimeMillis(), "INTERNET online");
                // A null user id skips the start, so the connection service is launched only when
                // a user id is returned.
                if (PreferenceUtils.getCurrentUserId(null) != null) {
                    context.startService(new Intent(context, MqttConnectionManagerService.class));
                }
                isOnline = true;
            }
        }
    }

}
