/*
 * Loads every wallet for the restaurant's city and resets the payment options to match.
 * onPreExecute raises the fragment's keepProgressVisible flag and shows the opaque progress
 * overlay. The background step reads the list through RequestWrapper.peekCached and gives it to
 * fragment.refreshWallets. onPostExecute, if the fragment is still added, clears the flag and
 * hides the overlay.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

class WalletsFetchTask extends AsyncTask<Void, Void, Boolean> {

    final PaymentDetailsFragment fragment;
    ArrayList<Wallet> wallets;

    WalletsFetchTask(PaymentDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // No wallet_ids parameter is sent here, only the city id and the location parameters.
        String url = OrderSDK.getInstance().getApi_server() + "order/payments/get_all_wallets.xml?" + "city_id="
                + fragment.restaurantCityId + OrderUtils.getLocationParams(fragment.activity);
        OrderUtils.log("url", url);
        wallets = (ArrayList<Wallet>) RequestWrapper.peekCached(url, "zwallets", 86400);
        Boolean success = false;
        if (wallets != null) {
            success = true;
            // refreshWallets runs on the background thread, and only when the cached read gave a
            // list.
            fragment.refreshWallets(wallets);
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (fragment.isAdded()) {
            fragment.keepProgressVisible = false;
            try {
                (fragment.rootView.findViewById(R.id.payment_detail_progress_container))
                        .setVisibility(View.GONE);
                if (result != null && result) {
                    // On success the chosen wallet and bank are cleared before
                    // updatePaymentOptions rebuilds the options, so no earlier choice carries
                    // over.
                    fragment.selectedWallet = null;
                    fragment.selectedBank = null;
                    fragment.updatePaymentOptions();
                    super.onPostExecute(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        fragment.keepProgressVisible = true;
        try {
            (fragment.rootView.findViewById(R.id.payment_detail_progress_container)).setAlpha(1f);
            (fragment.rootView.findViewById(R.id.payment_detail_progress_container))
                    .setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPreExecute();
    }
}
