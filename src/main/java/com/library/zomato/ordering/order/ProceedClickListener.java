/*
 * Passes the Proceed tap on the wallet top-up page to the fragment's proceed method, which does
 * all the work.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Proceed" of the wallet top-up page.
 */
class ProceedClickListener implements View.OnClickListener {

    final ExternalWalletRechargeFragment fragment;

    ProceedClickListener(ExternalWalletRechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.proceed();
    }
}
