/*
 * Posts the current order to a cart-calculation endpoint. On a usable answer, it copies the
 * server's subtotal, discounts, taxes, charges and total into the fragment's order and redraws the
 * cost views. onPreExecute swaps the cost area and the action button for progress views, disables
 * the button and captures the phone number. calculateCart then runs in the background and fills
 * order, resultCode, failureCode and failureMessage. applyResult picks one outcome on the UI
 * thread: apply the prices, close the activity on failure code 3, retry, or show a toast after
 * MAX_ATTEMPTS requests.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.api.XmlParser;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderJson;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class CartCalculateTask extends AsyncTask {
    Order order;
    String resultCode;
    String failureMessage;
    int failureCode;
    final PaymentDetailsFragment fragment;

    protected Void calculateCart(Void params[]) {
        String url;
        String deliveryMode;
        // The isDominos flag selects a different endpoint and also adds the stored auth key to the
        // form below.
        if (fragment.isDominos)
            url = (new StringBuilder()).append(OrderSDK.getInstance().getApi_server()).append("order/dominos/calculate_dominos_cart.xml?").append(OrderUtils.getRequestParams(fragment.activity.getApplicationContext())).toString();
        else
            url = (new StringBuilder()).append(OrderSDK.getInstance().getApi_server()).append("order/cart.xml?").append(OrderUtils.getRequestParams(fragment.activity.getApplicationContext())).toString();
        // An address counts only when its id is positive; otherwise the cart is priced as pickup.
        if (fragment.selectedAddress != null && fragment.selectedAddress.getId() > 0)
            deliveryMode = "delivery";
        else
            deliveryMode = "pickup";
        OrderUtils.log("url", url);
        try {
            String orderJson = (new OrderJson(fragment.order)).toString();
            ArrayList arraylist = new ArrayList();
            if (fragment.isDominos)
                arraylist.add(new BasicNameValuePair("auth_key", fragment.prefs.getString("auth_key", "")));
            OrderUtils.log("orderJson", orderJson);
            arraylist.add(new BasicNameValuePair("order", orderJson));
            arraylist.add(new BasicNameValuePair("res_id", (new StringBuilder()).append("").append(fragment.resId).toString()));
            // Example: a selected address with id 0 sends address_id "0" with delivery_mode
            // "pickup", the same as having no address.
            arraylist.add(new BasicNameValuePair("address_id", (new StringBuilder()).append("").append(fragment.selectedAddress != null && fragment.selectedAddress.getId() > 0 ? fragment.selectedAddress.getId() : 0).toString()));
            arraylist.add(new BasicNameValuePair("delivery_mode", deliveryMode));
            arraylist.add(new BasicNameValuePair("phone", phone));
            // parseCart returns an array: index 0 is the result code, index 1 the order on
            // success, and on failure index 2 an Integer code and index 3 a message. The length
            // checks below guard against shorter arrays.
            Object[] result = XmlParser.parseCart(OrderUtils.getInputStream(RequestSender.sendPost(url, arraylist, fragment.activity)));
            resultCode = (String) result[0];
            // A "success" result without an order element leaves order null, which applyResult
            // treats like any other unusable answer.
            if ("success".equals(resultCode) && result.length > 1) {
                order = (Order) result[1];
                return null;
            }
            if ("failed".equals(resultCode)) {
                if (result.length > 2)
                    failureCode = ((Integer) result[2]).intValue();
                if (result.length > 3)
                    failureMessage = (String) result[3];
            }
        } catch (Exception exception) {
            // Any exception, including a failed cast of a parsed element, leaves order null, so
            // applyResult retries or shows the error.
            exception.printStackTrace();
            return null;
        }
        return null;
    }

    protected void applyResult(Void result) {
        // Once the fragment is destroyed, nothing is updated and no retry starts.
        if (!fragment.destroyed) {
            // The answer is accepted only with a non-null first total and a first subtotal2 entry
            // whose total cost is above zero. For example, a subtotal2 cost of 0.0 falls through
            // to the failure branches.
            if (order != null && order.getTotal() != null && order.getTotal().size() > 0 && order.getTotal().get(0) != null && order.getSubtotal2() != null && order.getSubtotal2().size() > 0 && order.getSubtotal2().get(0) != null && order.getSubtotal2().get(0).getTotal_cost() > 0.0D) {
                // Only these five pricing parts are replaced; the rest of the fragment's order
                // stays as it was.
                fragment.order.setSubtotal2(order.getSubtotal2());
                fragment.order.setSalt_discounts(order.getSalt_discounts());
                fragment.order.setTaxes(order.getTaxes());
                fragment.order.setCharges(order.getCharges());
                fragment.order.setTotal(order.getTotal());
                if (fragment.costContainer != null) {
                    fragment.costContainer.findViewById(R.id.progress_container).setVisibility(View.GONE);
                    fragment.costContainer.findViewById(R.id.cost_container).setVisibility(View.VISIBLE);
                    fragment.showCostBreakdown(fragment.costContainer);
                }
                fragment.refreshTotals();
                fragment.rootView.findViewById(R.id.action_button_progress).setVisibility(View.GONE);
                fragment.rootView.findViewById(R.id.action_button_text).setVisibility(View.VISIBLE);
                // This re-enables the button that onPreExecute disabled.
                fragment.rootView.findViewById(R.id.action_button).setEnabled(true);
                fragment.setupTermsText();
            } else
            if (failureCode == 3) {
                Intent intent = new Intent();
                intent.putExtra("message", failureMessage);
                fragment.activity.setResult(3, intent);
                fragment.activity.finish();
            } else if (attempt < MAX_ATTEMPTS) {
                // No usable cart yet: request it again, a limited number of times.
                CartCalculateTask retry = new CartCalculateTask(fragment);
                // The count is carried forward from the first task's 1, so with MAX_ATTEMPTS at 3
                // at most two retries run, three requests in all. The retry's own onPreExecute
                // sets the progress views again.
                retry.attempt = attempt + 1;
                retry.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            } else {
                fragment.rootView.findViewById(R.id.action_button_progress).setVisibility(View.GONE);
                fragment.rootView.findViewById(R.id.action_button_text).setVisibility(View.VISIBLE);
                // The server's message is shown when it is non-empty, and the generic retry string
                // otherwise.
                android.widget.Toast.makeText(fragment.activity, failureMessage != null && failureMessage.length() > 0 ? failureMessage
                        : fragment.activity.getString(R.string.error_try_again), android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }

    protected void onPreExecute() {
        if (fragment.costContainer != null) {
            // INVISIBLE keeps the cost area's space while the progress view (VISIBLE)
            // shows.
            fragment.costContainer.findViewById(R.id.cost_container).setVisibility(View.INVISIBLE);
            fragment.costContainer.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        }
        fragment.rootView.findViewById(R.id.action_button_progress).setVisibility(View.VISIBLE);
        fragment.rootView.findViewById(R.id.action_button_text).setVisibility(View.GONE);
        fragment.rootView.findViewById(R.id.action_button).setEnabled(false);
        // The phone number is read here, before the background step posts it.
        phone = fragment.phoneEdit.getText().toString();
        super.onPreExecute();
    }

    protected Object doInBackground(Object params[]) {
        return calculateCart((Void[]) params);
    }

    protected void onPostExecute(Object result) {
        applyResult((Void) result);
    }

    String phone;

    /**
     * This caps the total number of requests, counting the first one.
     */
    static final int MAX_ATTEMPTS = 3;
    int attempt = 1;

    CartCalculateTask(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
        phone = "";
    }
}
