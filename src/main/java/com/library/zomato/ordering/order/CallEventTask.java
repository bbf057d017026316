/*
 * Sends one call-tracking request off the UI thread. params[0] is the action and params[1] the
 * restaurant id; they are joined into a call_event URL with the stored user id, the SDK's city and
 * coordinates, and the common parameters. Any error, including a missing param, is dropped
 * silently.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

class CallEventTask extends AsyncTask<String, Void, Void> {

    final TabDetailsFragment fragment;

    CallEventTask(TabDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {

            // The user id falls back to 0 when no "uid" is stored in the fragment's prefs.
            String url = OrderSDK.getInstance().getApi_server() + "call_event.xml?res_id=" + params[1] + "&user_id=" + this.fragment.prefs.getInt("uid", 0) + "&action=" + params[0] +
                    "&city_id=" + this.fragment.orderSdk.city_id + "&lat=" + this.fragment.orderSdk.lat + "&lon=" + this.fragment.orderSdk.lon
                    + OrderUtils.getCommonParams(this.fragment.activity.getApplicationContext());
            OrderUtils.log("url", url);

            RequestWrapper.fetchHttp(url);


        } catch (Exception e) {

        }

        return null;
    }
}
