/*
 * On each broadcast, registers a call-state listener with the telephony service. When a call goes
 * off-hook, the listener sends a local INTENT_KILL_ACTIVITY broadcast. The listener is created
 * once and kept in a static field, so repeated broadcasts re-register the same object. onDestroy
 * stops listening through the manager stored by onReceive, so onReceive must have run on this
 * instance first.
 */
package com.obrivia.app.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver {

    TelephonyManager telephonyManager;
    // One listener for the process: listening again with it replaces its registration.
    private static PhoneStateListener listener;

    @Override
    public void onReceive(final Context context, Intent intent) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The anonymous listener captures the context of the broadcast that created it, and later
        // broadcasts keep sending through that first context.
        if (listener == null) listener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                super.onCallStateChanged(state, incomingNumber);
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        Intent intent = new Intent("INTENT_KILL_ACTIVITY");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        break;
                }
            }
        };
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void onDestroy() {
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

}
