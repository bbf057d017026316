/*
 * Builds the payment methods URL from the fragment's restaurant id, city id and location
 * parameters on a background thread and reads the reply through RequestWrapper.peekCached. Back on
 * the main thread, it passes a non-empty result to the fragment.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

/**
 * Fetches the payment methods of the restaurant for the user again (saved cards, banks, wallets)
 * and hands them to the payment page.
 */
class FetchPaymentsTask extends AsyncTask<Void, Void, PaymentMethodsCollection> {

    final PaymentDetailsFragment fragment;

    FetchPaymentsTask(PaymentDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected PaymentMethodsCollection doInBackground(Void... params) {
        // The location parameters are appended as a ready-made query fragment after city_id; resId
        // and restaurantCityId must be set before the task runs.
        String url = OrderSDK.getInstance().getApi_server() + "order/payments/get_payment_methods.xml?res_id=" + fragment.resId
                + "&city_id=" + fragment.restaurantCityId + OrderUtils.getLocationParams(fragment.activity);
        // The cast expects the GET_PAYMENT_METHODS reply to be a PaymentMethodsCollection; a null
        // reply passes through as null.
        return (PaymentMethodsCollection) RequestWrapper.peekCached(url, "GET_PAYMENT_METHODS", -1);
    }

    @Override
    protected void onPostExecute(PaymentMethodsCollection methods) {
        // The result is dropped when it is missing or empty, or when the fragment is detached or
        // has no root view, so a page that has gone is never filled.
        if (methods != null && !methods.getPaymentMethods().isEmpty() && fragment.isAdded() && fragment.rootView != null) {
            fragment.setPaymentMethods(methods);
        }
    }
}
