/*
 * Forwards every broadcast it receives, with the same context and intent, to a new instance of
 * Branch's InstallListener.
 */
package com.obrivia.app.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.branch.referral.InstallListener;

public class CustomInstallListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new InstallListener().onReceive(context, intent);
    }

}
