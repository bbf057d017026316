/*
 * Logs an analytics click event for the promo option, adding the restaurant name from the
 * fragment's arguments when they exist.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.utils.Analytics;

import java.util.HashMap;

class PromoClickListener implements android.view.View.OnClickListener {
    final PaymentDetailsFragment fragment;

    PromoClickListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onClick(View view) {
        try {
            HashMap hashmap = new HashMap();
            // Without arguments, the event is sent with an empty map.
            if (fragment.arguments != null) {
                hashmap.put("restaurantName", fragment.arguments.getString("res_name", ""));
            }
            Analytics.logEvent("ZomatoPromoClicked", "clickStream", hashmap);
            return;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }
    }
}
