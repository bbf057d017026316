/*
 * Builds the wallet-list URL for this one wallet id, with the city and location parameters, and
 * asks RequestWrapper.peekCached for the reply held under it. If a wallet in that reply matches,
 * its balance text is written into the row's balance view on the UI thread.
 */
package com.library.zomato.ordering.payments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

/**
 * Refreshes the balance of a linked wallet in its row of the wallet list.
 */
class WalletLoadTask extends AsyncTask<Void, Void, Wallet> {

    final WalletSelectionFragment fragment;
    final View walletView;
    final String type;
    final int walletId;

    WalletLoadTask(WalletSelectionFragment fragment, View walletView, String type, int walletId) {
        this.fragment = fragment;
        this.walletView = walletView;
        this.type = type;
        this.walletId = walletId;
    }

    @Override
    protected Wallet doInBackground(Void... params) {
        String url = OrderSDK.getInstance().getApi_server() + "order/payments/get_all_wallets.xml?city_id=" + fragment.restaurantCityId
                + "&wallet_ids=" + walletId + OrderUtils.getLocationParams(fragment.activity);
        ArrayList<Wallet> wallets = (ArrayList<Wallet>) RequestWrapper.peekCached(url, "zwallets", -1);
        if (wallets != null) {
            for (Wallet wallet : wallets) {
                // A wallet matches by id, or by type when a type was given, and the first match in
                // list order wins; with a null type only the id counts.
                if (wallet.getWalletId() == walletId || (type != null && type.equals(wallet.getType()))) {
                    return wallet;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Wallet wallet) {
        // Nothing changes when no wallet matched, the fragment is detached or the wallet has no
        // balance text, so the row keeps its earlier balance.
        if (wallet != null && fragment.isAdded() && wallet.getBalanceText() != null) {
            ((TextView) walletView.findViewById(R.id.wallet_balance)).setText(wallet.getBalanceText());
        }
    }
}
