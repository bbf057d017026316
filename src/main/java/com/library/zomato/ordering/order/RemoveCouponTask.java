/*
 * Posts the fragment's cartPromo voucher code and coupon line id, with the stored auth_key, to the
 * coupon-removal endpoint, then turns the JSON reply into a Boolean through
 * JsonParser.parseStatus. A first instance comes from the public constructor. The retry is built
 * by the private one with isRetry set, and that flag limits the chain to two requests.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.http.JsonParser;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the server to drop the applied coupon line. It retries once after a failure while the
 * fragment is alive.
 */
class RemoveCouponTask extends AsyncTask<Void, Void, Boolean> {
    final PaymentDetailsFragment fragment;
    private final boolean isRetry;

    public RemoveCouponTask(PaymentDetailsFragment fragment) {
        this(fragment, false);
    }

    private RemoveCouponTask(PaymentDetailsFragment fragment, boolean isRetry) {
        this.fragment = fragment;
        this.isRetry = isRetry;
    }

    @Override
    protected Boolean doInBackground(Void... args) {
        String url = OrderSDK.getInstance().getApi_server() + "order/dominos/dominos_remove_coupon.json?"
                + OrderUtils.getLocationParams(fragment.activity);

        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("voucher_code", fragment.cartPromo.getVoucherCode()));
            // A missing auth_key preference is sent as an empty string.
            params.add(new BasicNameValuePair("auth_key", fragment.prefs.getString("auth_key", "")));
            params.add(
                    new BasicNameValuePair("coupon_line_id", String.valueOf(fragment.cartPromo.getCouponLineId())));
            OrderUtils.log("url", url);
            InputStream stream = OrderUtils.decodeStream(RequestSender.sendPost(url, params, fragment.activity));
            return JsonParser.parseStatus(stream);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while building, sending or parsing ends here as false, which onPostExecute
        // treats as a failure.
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // Retry once if the coupon was not removed, as long as the fragment is still alive
        if (!isRetry && !fragment.destroyed && fragment.isAdded() && !success) {
            // The retry runs on the thread pool executor and, having isRetry true, never schedules
            // another.
            new RemoveCouponTask(fragment, true).executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }
}
