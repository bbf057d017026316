/*
 * Posts the track id to the cancel_transaction endpoint on a background thread and keeps trying
 * until the server answers with 200. doInBackground stores the raw response in a field, and
 * onPostExecute hands off to retryIfFailed, which checks that field rather than the Boolean
 * result.
 */
package com.library.zomato.ordering.payments;

import android.os.AsyncTask;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class CancelTransactionTask extends AsyncTask<Void, Void, Boolean> {

    final PaymentWebview  webview;
    HttpResponse response;

    CancelTransactionTask(PaymentWebview webview) {
        this.webview = webview;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("track_id", webview.trackId));
        try {
            // A failed request is only logged and leaves response null, which the retry check
            // treats as a failure.
            String url = OrderSDK.getInstance().getApi_server() + "order/payments/cancel_transaction.xml?" + OrderUtils.getUrlParams(webview.activity);
            response = RequestSender.sendPost(url, postParams, webview.activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        retryIfFailed(result);
    }

    protected void retryIfFailed(Boolean result) {
        try {
            // Retries only while the activity exists and a network is available. Each retry is a
            // new task instance because an AsyncTask can run only once, so retries chain until a
            // 200 arrives or one of these conditions fails.
            if ((response == null || response.getStatusLine().getStatusCode() != 200) && webview.activity != null
                    && OrderUtils.isNetworkAvailable(webview.activity)) {
                new CancelTransactionTask(webview).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        } catch (Exception exception) {

            exception.printStackTrace();
        }
    }
}
