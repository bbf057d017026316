/*
 * Background request that posts wallet_type, the phone saved in the fragment's preferences and a
 * send_otp flag to the add_wallet endpoint, then reads status, message and auth_reference_id from
 * the XML reply. The progress overlay shows before the request and hides after it. On success the
 * reference id is stored on the fragment; otherwise a toast shows the server's message or a
 * generic error.
 */
package com.library.zomato.ordering.payments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.xml.XmlParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Asks to link a wallet of the page's type to the user's phone: the wallet provider sends an OTP
 * and the answer gives the request's auth_reference_id.
 */
class AddWalletTask extends AsyncTask<Void, Void, Void> {

    final CreateWalletFragment fragment;
    final boolean sendOtp;
    /**
     * The status defaults to "failed", so a network or parse exception, or a reply with no status
     * element, ends in the error toast.
     */
    String status = "failed";
    String message = "";
    String authReferenceId = "";

    AddWalletTask(CreateWalletFragment fragment, boolean sendOtp) {
        this.fragment = fragment;
        this.sendOtp = sendOtp;
    }

    @Override
    protected void onPreExecute() {
        fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        String url = OrderSDK.getInstance().getApi_server() + "order/payments/add_wallet.xml?" + OrderUtils.getUrlParams(fragment.activity);
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        postParams.add(new BasicNameValuePair("wallet_type", fragment.type));
        // Without preferences the phone is sent as an empty string.
        postParams.add(new BasicNameValuePair("phone", fragment.preferences != null ? fragment.preferences.getString("phone", "") : ""));
        // The flag is sent as "1" when sendOtp is true and "0" otherwise.
        postParams.add(new BasicNameValuePair("send_otp", sendOtp ? "1" : "0"));
        try {
            XmlParser parser = OrderUtils.getParser(RequestSender.sendPost(url, postParams, fragment.activity));
            // The parser moves from element to element, keeping the text of the three known names
            // and skipping any others, until advance(XmlParser.TEXT) returns false.
            if (parser.advance(XmlParser.START_TAG)) {
                do {
                    String name = parser.getString(parser.getName());
                    if (name.equals("status")) {
                        status = parser.getString(parser.getText());
                    } else if (name.equals("message")) {
                        message = parser.getString(parser.getText());
                    } else if (name.equals("auth_reference_id")) {
                        authReferenceId = parser.getString(parser.getText());
                    }
                } while (parser.advance(XmlParser.TEXT));
            }
        } catch (Exception e) {
            // After a failure the fields keep their defaults, and onPostExecute still runs and
            // reports the error.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // If the fragment was removed while the request ran, the result is dropped and no view or
        // toast is touched.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.GONE);
        // The status is compared without regard to case, so "SUCCESS" also counts.
        if ("success".equalsIgnoreCase(status)) {
            fragment.authReferenceId = authReferenceId;
        } else {
            Toast.makeText(fragment.activity, message != null && message.length() > 0 ? message
                    : fragment.getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
        }
    }
}
