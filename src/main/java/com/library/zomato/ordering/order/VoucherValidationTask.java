/*
 * Checks a voucher code for a restaurant and payment method with the server and hands the
 * resulting PromoCode to PaymentDetailsFragment.handlePromoResult. onPreExecute shows the
 * half-transparent progress overlay and captures the phone text. The background step posts a
 * serialized copy of the fragment's order with the voucher and phone, and onPostExecute passes on
 * whatever doInBackground returned.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.OrderJson;
import com.library.zomato.ordering.data.PromoCode;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.http.WalletParser;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class VoucherValidationTask extends AsyncTask<Void, Void, PromoCode> {

    String voucherCode;
    String restaurantId;
    String phone = "";
    String paymentMethod;
    final PaymentDetailsFragment fragment;

    public VoucherValidationTask(PaymentDetailsFragment fragment, String voucherCode, String restaurantId,
            String paymentMethod) {
        this.fragment = fragment;
        this.voucherCode = voucherCode;
        this.restaurantId = restaurantId;
        this.paymentMethod = paymentMethod;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        (fragment.rootView.findViewById(R.id.payment_detail_progress_container)).setAlpha(0.5f);
        (fragment.rootView.findViewById(R.id.payment_detail_progress_container)).setVisibility(View.VISIBLE);

        // The phone is read from the view here on the UI thread; doInBackground only uses this
        // copy.
        phone = fragment.phoneEdit.getText().toString();
    }

    @Override
    protected PromoCode doInBackground(Void... args) {
        // The voucher code, restaurant id and payment method go into the query string as given,
        // followed by the location parameters.
        String url = OrderSDK.getInstance().getApi_server() + "order/voucher/is_voucher_valid.xml?" + "voucher_code="
                + voucherCode + "&tab_type=" + "ONLINE_ORDERING" + "&res_id=" + restaurantId + "&payment_method="
                + paymentMethod + OrderUtils.getLocationParams(fragment.activity);
        OrderUtils.log("url", url);

        try {
            // The order is wrapped in a new OrderJson, and its toString form is sent as the order
            // parameter.
            OrderJson copyOrder = new OrderJson(fragment.order);

            String orderParam = copyOrder.toString();
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("order", orderParam));
            params.add(new BasicNameValuePair("voucher_code", voucherCode));
            params.add(new BasicNameValuePair("phone", phone));

            // The response stream is decoded before WalletParser reads it as the voucher result.
            InputStream stream = OrderUtils.decodeStream(RequestSender.sendPost(url, params, fragment.activity));
            // fragment.cartPromo is assigned only when both the request and the parsing complete
            // without throwing.
            fragment.cartPromo = WalletParser.parseVoucherResult(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On any failure fragment.cartPromo keeps its earlier value, and that earlier value is
        // what gets returned.
        return fragment.cartPromo;
    }

    @Override
    protected void onPostExecute(PromoCode result) {
        super.onPostExecute(result);
        // This class never hides the progress overlay shown in onPreExecute.
        fragment.handlePromoResult(result);
    }
}
