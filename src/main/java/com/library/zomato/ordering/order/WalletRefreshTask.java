/*
 * Re-fetches wallet data for the fragment's self wallet and selected wallet, then resets the
 * wallet and credits rows of the payment screen. onPreExecute saves the containers' enabled states
 * and, where each row applies, shows its loader and disables it. loadWallets builds the id list,
 * reads the wallet list through RequestWrapper.peekCached and passes it to the fragment.
 * onWalletsRefreshed hides the loaders and either re-derives both rows from the new data or
 * restores the saved states.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

class WalletRefreshTask extends AsyncTask<Void, Void, Boolean> {

    final PaymentDetailsFragment fragment;
    ArrayList<Wallet> wallets;
    /**
     * wasVisible is set only when onPreExecute hides wallet_change, so it stays false when no
     * wallet with a positive id was selected.
     */
    boolean wasVisible;
    boolean creditsWasEnabled;
    boolean walletWasEnabled;

    WalletRefreshTask(PaymentDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return loadWallets(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onWalletsRefreshed(result);
    }

    @Override
    protected void onPreExecute() {
        try {
            // Both states are read before either container is disabled, so a failed refresh can
            // put them back.
            creditsWasEnabled = fragment.creditsContainer.isEnabled();
            walletWasEnabled = fragment.walletContainer.isEnabled();
            if (fragment.creditsAvailable) {
                fragment.rootView.findViewById(R.id.credits_loader).setVisibility(View.VISIBLE);
                fragment.creditsContainer.setEnabled(false);
            }
            if (fragment.walletEnabled && fragment.selectedWallet != null && fragment.selectedWallet.getId() > 0) {
                wasVisible = (fragment.rootView.findViewById(R.id.wallet_change).getVisibility() == View.VISIBLE);
                fragment.rootView.findViewById(R.id.wallet_change).setVisibility(View.GONE);
                fragment.rootView.findViewById(R.id.wallet_loader).setVisibility(View.VISIBLE);
                fragment.walletContainer.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPreExecute();
    }

    protected Boolean loadWallets(final Void... params) {
        Boolean success = false;
        // With self wallet 5 and selected wallet 9 the list is 5,9; self only gives 5 with a
        // trailing comma; selected only gives 9.
        String selectedWalletsAndSelf = "";
        if (fragment.selfWallet != null && fragment.selfWallet.getId() > 0) {
            selectedWalletsAndSelf = fragment.selfWallet.getId() + ",";
        }
        if (fragment.selectedWallet != null && fragment.selectedWallet.getId() > 0) {
            selectedWalletsAndSelf += fragment.selectedWallet.getId();
        }
        // With neither id positive, no request is made and the refresh reports failure.
        if (selectedWalletsAndSelf.trim().length() < 1) {
            success = false;
        } else {
            String url = OrderSDK.getInstance().getApi_server() + "order/payments/get_all_wallets.xml?" + "city_id="
                    + fragment.restaurantCityId + "&" + "wallet_ids=" + selectedWalletsAndSelf
                    + OrderUtils.getLocationParams(fragment.activity);
            wallets = (ArrayList<Wallet>) RequestWrapper.peekCached(url, "zwallets", 86400);
            if (wallets != null) {
                // updateWallets is called from the background thread, before onWalletsRefreshed
                // runs.
                fragment.updateWallets(wallets);
                success = true;
            } else {
                success = false;
            }
        }
        return success;
    }

    protected void onWalletsRefreshed(Boolean result) {
        boolean added = fragment.isAdded();
        try {
            if (added) {
                // Loaders are hidden whenever the fragment is still added. On failure the containers
                // get back the enabled state they had before onPreExecute.
                fragment.rootView.findViewById(R.id.credits_loader).setVisibility(View.GONE);
                // wallet_change comes back only if it was showing before onPreExecute hid it.
                if (wasVisible) {
                    fragment.rootView.findViewById(R.id.wallet_change).setVisibility(View.VISIBLE);
                }
                fragment.rootView.findViewById(R.id.wallet_loader).setVisibility(View.GONE);

                if (result != null && result) {
                    // Both rows are disabled first, and each is re-enabled below only when its own
                    // conditions hold.
                    fragment.walletContainer.setEnabled(false);
                    fragment.creditsContainer.setEnabled(false);
                    fragment.findSelfWallet();
                    fragment.updateWalletText();
                    fragment.updateCreditsText();
                    // A null selection counts like a real one; only a selected wallet with id 0 or
                    // less, or walletEnabled false, greys the row out. For example, a selected
                    // wallet with id 0 leaves the row disabled at half opacity.
                    if (((fragment.selectedWallet != null && fragment.selectedWallet.getId() > 0) || (fragment.selectedWallet == null))
                            && fragment.walletEnabled) {
                        ((TextView) fragment.rootView.findViewById(R.id.wallet_text))
                                .setTextColor(fragment.enabledTextColor);
                        fragment.walletContainer.setEnabled(true);
                        fragment.walletContainer.setAlpha(1f);
                    } else {
                        ((TextView) fragment.rootView.findViewById(R.id.wallet_text))
                                .setTextColor(fragment.disabledTextColor);
                        fragment.walletContainer.setEnabled(false);
                        fragment.walletContainer.setAlpha(0.5f);
                        // If the user was paying by third-party wallet, the payment falls back to
                        // the default option, and the selection and totals are refreshed.
                        if (fragment.paymentType == PaymentMethodType.THIRD_PARTY_WALLET.getValue()) {
                            fragment.selectDefaultPaymentOption();
                            fragment.refreshPaymentSelection();
                            fragment.refreshTotals();
                        }
                    }
                    if (fragment.selfWallet != null && fragment.selfWallet.getId() > 0
                            && fragment.creditsAvailable) {
                        ((TextView) fragment.rootView.findViewById(R.id.credits_text))
                                .setTextColor(fragment.enabledTextColor);
                        fragment.creditsContainer.setEnabled(true);
                        fragment.creditsContainer.setAlpha(1f);
                        // Credits are offered but switched off while paying cash on delivery or by
                        // third-party wallet, and switched on for any other method.
                        if (fragment.paymentType == PaymentMethodType.CASH_ON_DELVIERY.getValue()
                                || fragment.paymentType == PaymentMethodType.THIRD_PARTY_WALLET.getValue()) {
                            fragment.disableCredits();
                        } else {
                            fragment.enableCredits();
                        }
                    } else {
                        ((TextView) fragment.rootView.findViewById(R.id.credits_text))
                                .setTextColor(fragment.disabledTextColor);
                        fragment.creditsContainer.setEnabled(false);
                        fragment.creditsContainer.setAlpha(0.5f);
                        // Credits in use when the row becomes unavailable are dropped, and the
                        // payment selection and totals are recomputed.
                        if (fragment.useCredits) {
                            fragment.useCredits = false;
                            fragment.selectDefaultPaymentOption();
                            fragment.refreshPaymentSelection();
                            fragment.refreshTotals();
                        }
                    }
                    super.onPostExecute(result);
                } else {
                    fragment.creditsContainer.setEnabled(creditsWasEnabled);
                    fragment.walletContainer.setEnabled(walletWasEnabled);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
