/*
 * Forwards a tap to the host app's main-application callback as the primary action; with no
 * callback registered the tap does nothing. The callback is looked up at click time, so one
 * registered later still receives taps.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKConfig;

class PrimaryActionClickListener implements View.OnClickListener {

    final ZomatoOrderingHome home;

    PrimaryActionClickListener(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        if (OrderSDK.getInstance().getMainApplicationCallback() != null) {
            OrderSDK.getInstance().getMainApplicationCallback().zomatoActionButtonClicked(OrderSDKConfig.PRIMARY_ACTION);
        }
    }
}
