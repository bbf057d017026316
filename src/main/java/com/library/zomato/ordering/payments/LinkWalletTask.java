/*
 * Links a wallet by posting the auth reference id and the OTP the user typed, then closes the
 * activity. onPreExecute dims and shows the progress overlay. doInBackground fills status, message
 * and wallet from the XML reply. handleResult shows the message as a toast, hides the overlay and
 * finishes the activity, returning the wallet as the result only when one with a positive id came
 * back.
 */
package com.library.zomato.ordering.payments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.http.WalletParser;
import com.library.zomato.ordering.order.PaymentDetailsFragment;
import com.library.zomato.ordering.xml.XmlParser;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class LinkWalletTask extends AsyncTask<String, Void, Void> {

    final CreateWalletFragment  fragment;

    String  status      = "";
    String  message;

    Wallet  wallet;

    LinkWalletTask(CreateWalletFragment fragment) {
        this.fragment = fragment;
        // Preloaded so that a failed request, or a reply without a message element, still shows
        // this error text in the toast.
        message = fragment.activity.getResources().getString(R.string.error_try_again);
    }

    @Override
    protected void onPreExecute() {
        fragment.fragmentView.findViewById(R.id.progress_container).setAlpha((float) 0.5);
        fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {
        String url = OrderSDK.getInstance().getApi_server() + "order/payments/link_wallet.xml?" + OrderUtils.getUrlParams(fragment.activity.getApplicationContext());
        OrderUtils.log("url", url);
        try {
            ArrayList<NameValuePair> postParams = new ArrayList<>();
            postParams.add(new BasicNameValuePair("auth_reference_id", fragment.authReferenceId));
            postParams.add(new BasicNameValuePair("auth_code", fragment.otpField.getText().toString()));

            OrderUtils.log("link wallet", "auth_reference_id" + fragment.authReferenceId);

            HttpResponse response = RequestSender.sendPost(url, postParams, fragment.activity);
            XmlParser parser = OrderUtils.newParser(OrderUtils.getResponseStream(response));
            // Reads the status, message and wallet elements of the response
            if (parser.advance(XmlParser.START_TAG)) {
                do {
                    // Each start tag is matched by name. For status and message the value is in
                    // the next text token, while wallet hands the parser to WalletParser to read
                    // the nested element.
                    String name = parser.tokenText(parser.currentToken());
                    if (name.equals("status")) {
                        status = parser.tokenText(parser.nextToken());
                    }
                    else if (name.equals("message")) {
                        message = parser.tokenText(parser.nextToken());
                    }
                    else if (name.equals("wallet")) {
                        wallet = WalletParser.parseWallet(parser);
                    }
                } while (parser.advance(XmlParser.TEXT));
            }
            parser.advance(XmlParser.END_DOCUMENT);
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        handleResult(result);
    }

    protected void handleResult(Void result) {
        // Skips all UI work if the fragment was detached while the request ran.
        if (fragment.isAdded()) {
            fragment.fragmentView.findViewById(R.id.progress_container).setAlpha((float) 1.0);
            if (message != null && message.trim().length() > 0)
                Toast.makeText(fragment.activity, message, Toast.LENGTH_LONG).show();

            fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.GONE);

            // An id above 0 marks a linked wallet. It is passed back as the serialized "wallet"
            // extra with WALLET_SELECTED_RESULT, and otherwise the activity finishes without
            // setting a result.
            if (wallet != null && wallet.getId() > 0) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("wallet", wallet);
                Intent intent = new Intent();
                intent.putExtras(bundle);
                fragment.activity.setResult(PaymentDetailsFragment.WALLET_SELECTED_RESULT, intent);
                fragment.activity.finish();
            }

            else {
                fragment.activity.finish();
            }
        }
    }
}
