/*
 * Sends a saved card's token, id and typed CVV to the recache endpoint in the background and reads
 * status, message and a fresh card token from the XML reply. On the UI thread it then either
 * places the order with that new token or hides the spinner and shows a toast. onPreExecute shows
 * the progress container, and it stays up through a successful placeOrder. The result fields are
 * written in doInBackground and read in onPostExecute, which AsyncTask runs in that order.
 */
package com.library.zomato.ordering.payments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.xml.XmlParser;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Hands a saved card's CVV to the payment provider and, when it accepts it, places the order with
 * the card's token.
 */
class RecacheCardTask extends AsyncTask<Void, Void, Void> {

    final CardCVVFragment fragment;
    final String cvv;
    /**
     * Starts as failed, so a network error, a parse exception or a reply with no status tag all
     * lead to the error branch.
     */
    String status = "failed";
    String message = "";
    /**
     * Stays empty unless the reply names a token; an empty token fails the success check even when
     * status is success.
     */
    String cardToken = "";

    RecacheCardTask(CardCVVFragment fragment, String cvv) {
        this.fragment = fragment;
        this.cvv = cvv;
    }

    @Override
    protected void onPreExecute() {
        fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(Void... params) {
        String url = OrderSDK.getInstance().getApi_server() + "order/payments/recache_card.xml?" + OrderUtils.getUrlParams(fragment.activity);
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // Missing arguments are sent as an empty token and card id 0 instead of failing here.
        postParams.add(new BasicNameValuePair("card_token", fragment.arguments.getString("card_token", "")));
        postParams.add(new BasicNameValuePair("card_id", String.valueOf(fragment.arguments.getInt("card_id", 0))));
        postParams.add(new BasicNameValuePair("cvv", cvv.trim()));
        try {
            XmlParser parser = OrderUtils.getParser(RequestSender.sendPost(url, postParams, fragment.activity));
            if (parser.advance(XmlParser.START_TAG)) {
                do {
                    // Each round takes the current tag name and, for the three known tags, its
                    // text; any other tag is skipped.
                    String name = parser.getString(parser.getName());
                    if (name.equals("status")) {
                        status = parser.getString(parser.getText());
                    } else if (name.equals("message")) {
                        message = parser.getString(parser.getText());
                    } else if (name.equals("card_token")) {
                        cardToken = parser.getString(parser.getText());
                    }
                } while (parser.advance(XmlParser.TEXT));
            }
        } catch (Exception e) {
            // A network or parse failure only prints the trace, and the fields keep whatever was
            // read so far. onPostExecute then shows a server message if one arrived, and the
            // generic retry text otherwise.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The fragment may have been detached while the request ran, and its views and resources
        // cannot be used then, so the result is dropped.
        if (!fragment.isAdded()) {
            return;
        }
        if ("success".equalsIgnoreCase(status) && cardToken.length() > 0) {
            // Copies the original arguments so every other order field is kept; only the card
            // token is replaced, by the one the server returned.
            Bundle order = new Bundle(fragment.arguments);
            order.putString("card_token", cardToken);
            OrderRequests.placeOrder(fragment.activity, order);
        } else {
            // The spinner is hidden only on failure; on success it stays visible while placeOrder
            // carries on.
            fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.GONE);
            Toast.makeText(fragment.activity, message != null && message.length() > 0 ? message
                    : fragment.getString(R.string.error_try_again), Toast.LENGTH_LONG).show();
        }
    }
}
