/*
 * One listener serves two screens. The constructor chosen sets exactly one of the two fragment
 * fields, and onClick acts on whichever is non-null.
 */
package com.library.zomato.ordering.payments;

import android.os.AsyncTask;
import android.view.View;

/**
 * Retry of the bank list (loads the banks again) or of the wallet list (draws the wallets again).
 */
class RetryClickListener implements View.OnClickListener {

    final NetBankingFragment netBankingFragment;
    final WalletSelectionFragment walletFragment;

    RetryClickListener(NetBankingFragment fragment) {
        this.netBankingFragment = fragment;
        this.walletFragment = null;
    }

    RetryClickListener(WalletSelectionFragment fragment) {
        this.netBankingFragment = null;
        this.walletFragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (netBankingFragment != null) {
            // A bank retry starts a fresh network load on the thread pool.
            new LoadBanksTask(netBankingFragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else if (walletFragment.paymentMethods != null) {
            walletFragment.populateWallets();
        }
    }
}
