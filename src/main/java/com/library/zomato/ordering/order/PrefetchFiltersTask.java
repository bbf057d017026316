/*
 * Requests the city's filter data for the same URL and cache key as the filter loader on a
 * background thread. It leaves the fragment's filter groups and every view alone, drops the result
 * and always returns false.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;

import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.OrderUtils;

class PrefetchFiltersTask extends AsyncTask<Void, Void, Boolean> {

    final SearchFilterFragment fragment;

    PrefetchFiltersTask(SearchFilterFragment aFilterFragment) {
        fragment = aFilterFragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Any exception is printed and swallowed, so a failed request ends the task quietly.
        try {
            RequestWrapper.getOrFetch(
                    OrderSDK.getInstance().getApi_server() + "order/delivery_search_filters.json"
                            + "?city_id=" + fragment.orderSdk.city_id + OrderUtils
                            .getUrlParams(fragment.activity.getApplicationContext()),
                    "FILTER_CATEGORY", -1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
