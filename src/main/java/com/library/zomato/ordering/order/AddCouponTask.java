/*
 * Sends a voucher code with the current order to the server on a background thread, stores the
 * parsed promo on the payment fragment and hands it back to the fragment on the UI thread.
 * onPreExecute shows a half-transparent progress overlay and reads the phone number from the
 * fragment's field. The background step then posts that captured number. doInBackground delegates
 * to addCoupon, and onPostExecute passes the result to the fragment's handlePromoResult, which
 * receives whatever addCoupon returned.
 */
package com.library.zomato.ordering.order;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.http.JsonParser;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.OrderJson;
import com.library.zomato.ordering.data.PromoCode;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

class AddCouponTask extends AsyncTask {
    String voucherCode;
    String phone;
    final PaymentDetailsFragment fragment;

    protected PromoCode addCoupon(Void params[]) {
        // The code is URL-encoded into the query string and is also sent again as a plain form
        // field below.
        String url = (new StringBuilder()).append(OrderSDK.getInstance().getApi_server()).append("order/dominos/dominos_add_coupon.json?voucher_code=").append(Uri.encode(voucherCode)).append(OrderUtils.getRequestParams(fragment.activity)).toString();
        try {
            String order = (new OrderJson(fragment.order)).toString();
            ArrayList arraylist = new ArrayList();
            arraylist.add(new BasicNameValuePair("order", order));
            arraylist.add(new BasicNameValuePair("voucher_code", voucherCode));
            arraylist.add(new BasicNameValuePair("auth_key", fragment.prefs.getString("auth_key", "")));
            arraylist.add(new BasicNameValuePair("phone", phone));
            OrderUtils.log("url", url);
            // The order, voucher code, stored auth key and phone travel as form fields of one
            // POST.
            InputStream inputstream = OrderUtils.getInputStream(RequestSender.sendPost(url, arraylist, fragment.activity));
            // Written on the background thread. If the request throws, whatever fragment.cartPromo
            // already held is returned instead.
            fragment.cartPromo = JsonParser.parsePromoCode(inputstream);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fragment.cartPromo;
    }

    protected void applyCouponResult(PromoCode promocode) {
        super.onPostExecute(promocode);
        fragment.handlePromoResult(promocode);
    }

    protected Object doInBackground(Object params[]) {
        return addCoupon((Void[]) params);
    }

    protected void onPostExecute(Object result) {
        applyCouponResult((PromoCode) result);
    }

    /**
     * phone starts empty and is only filled in onPreExecute, so the number is sent only when the
     * task is started through execute and not by calling doInBackground directly.
     */
    public AddCouponTask(PaymentDetailsFragment paymentdetailsfragment, String code) {
        fragment = paymentdetailsfragment;
        phone = "";
        voucherCode = code;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // The overlay is made half transparent before it is shown, so the form stays visible
        // beneath it while the request runs.
        fragment.rootView.findViewById(R.id.payment_detail_progress_container).setAlpha(0.5F);
        fragment.rootView.findViewById(R.id.payment_detail_progress_container).setVisibility(View.VISIBLE);
        phone = fragment.phoneEdit.getText().toString();
    }
}
