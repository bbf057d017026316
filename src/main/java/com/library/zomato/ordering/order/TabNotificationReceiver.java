/*
 * Passes tab push notifications to the tab details screen. When a broadcast carries a non-null
 * "tabNotification" extra, it looks up the fragment tagged "TabDetails" in the activity. If that
 * fragment is added, it calls onPushReceived with the extra cast to ZNotification. Broadcasts
 * without the extra, or with no such fragment added, are ignored.
 */
package com.library.zomato.ordering.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.library.zomato.ordering.data.ZNotification;
import com.library.zomato.ordering.utils.OrderUtils;

class TabNotificationReceiver extends BroadcastReceiver {

    final ZFragmentContainerActivity activity;

    TabNotificationReceiver(ZFragmentContainerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            OrderUtils.log("ZFragmentContainerActivity", "tab broadcast received");
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("tabNotification") && bundle.get("tabNotification") != null) {

                TabDetailsFragment tabDetails = (TabDetailsFragment) this.activity.getFragmentManager().findFragmentByTag("TabDetails");
                if (tabDetails != null && tabDetails.isAdded()) {
                    tabDetails.onPushReceived((ZNotification) bundle.get("tabNotification"));
                }
            }
        } catch (Exception e) {
            // A cast failure or an error from the fragment is printed and dropped, so onReceive
            // does not throw.
            e.printStackTrace();
        }
    }
}
