/*
 * Background request that posts the card fields to the tokenize_card endpoint and reads status,
 * message, card_token and vault from the XML reply. When a token comes back, it copies the
 * fragment's arguments, adds the token, vault, card name and scanned = "0", and hands that bundle
 * to OrderRequests.placeOrder. Otherwise it hides the progress overlay and shows the server's
 * message or an invalid-card error.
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
 * Hands a new card to the payment provider's tokeniser and, when it accepts the card, places the
 * order with the card's token. Params: first name, last name, CVV, number, expiry month, expiry
 * year, card name, funding type, mobile.
 */
class CardTokenizeTask extends AsyncTask<String, Void, Void> {

    final CardProcessFragment fragment;
    String status = "failed";
    String message = "";
    String cardToken = "";
    /**
     * The vault defaults to "0" when the reply has no vault element.
     */
    String vault = "0";
    String cardName = "";

    CardTokenizeTask(CardProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
    }

    @Override
    protected Void doInBackground(String... params) {
        String url = OrderSDK.getInstance().getApi_server() + "order/payments/tokenize_card.xml?" + OrderUtils.getUrlParams(fragment.activity);
        String[] names = {"first_name", "last_name", "cvv", "card_number", "expiry_month", "expiry_year", "card_name", "funding_type", "mobile"};
        ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // The i-th parameter is sent under the i-th name. Fewer than nine parameters send fewer
        // fields, and any beyond nine are ignored.
        for (int i = 0; i < names.length && i < params.length; i++) {
            postParams.add(new BasicNameValuePair(names[i], params[i]));
        }
        // The card name, at index 6, is kept separately because it goes into the order bundle as
        // well.
        cardName = params.length > 6 ? params[6] : "";
        try {
            XmlParser parser = OrderUtils.getParser(RequestSender.sendPost(url, postParams, fragment.activity));
            // The parser moves from element to element, keeping the text of the four known names
            // and skipping any others, until advance(XmlParser.TEXT) returns false.
            if (parser.advance(XmlParser.START_TAG)) {
                do {
                    String name = parser.getString(parser.getName());
                    if (name.equals("status")) {
                        status = parser.getString(parser.getText());
                    } else if (name.equals("message")) {
                        message = parser.getString(parser.getText());
                    } else if (name.equals("card_token")) {
                        cardToken = parser.getString(parser.getText());
                    } else if (name.equals("vault")) {
                        vault = parser.getString(parser.getText());
                    }
                } while (parser.advance(XmlParser.TEXT));
            }
        } catch (Exception e) {
            // After a failure the defaults remain: status "failed" and an empty token, so
            // onPostExecute takes the error path.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (!fragment.isAdded()) {
            return;
        }
        // Both a "success" status and a non-empty token are required. A success reply without a
        // token is treated as a failure.
        if ("success".equalsIgnoreCase(status) && cardToken.length() > 0) {
            // The fragment's own arguments are copied, so the additions do not change them.
            Bundle order = fragment.arguments != null ? new Bundle(fragment.arguments) : new Bundle();
            order.putString("card_token", cardToken);
            order.putString("vault", vault);
            order.putString("scanned", "0");
            order.putString("card_name", cardName);
            // The progress overlay is left visible, because placing the order continues from here.
            OrderRequests.placeOrder(fragment.activity, order);
        } else {
            // The overlay is hidden only on failure, so the user can correct the card.
            fragment.fragmentView.findViewById(R.id.progress_container).setVisibility(View.GONE);
            Toast.makeText(fragment.activity, message != null && message.length() > 0 ? message
                    : fragment.getString(R.string.pk_error_invalid_card_no), Toast.LENGTH_LONG).show();
        }
    }
}
