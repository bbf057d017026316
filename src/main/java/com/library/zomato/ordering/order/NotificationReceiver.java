/*
 * Broadcast receiver that passes the tabNotification extra on to the home screen.
 */
package com.library.zomato.ordering.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.library.zomato.ordering.data.ZNotification;

/**
 * Hands the order-tab broadcasts to the home screen.
 */
class NotificationReceiver extends BroadcastReceiver {

    final ZomatoOrderingHome home;

    NotificationReceiver(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Object notification = intent.getSerializableExtra("tabNotification");
        // A missing extra, or a serializable value of another type, fails the instanceof check and
        // the broadcast is ignored; instanceof is false for null.
        if (notification instanceof ZNotification) {
            home.onNotificationReceived((ZNotification) notification);
        }
    }
}
