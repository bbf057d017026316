/*
 * Passes the Proceed tap of the checkout address page to the fragment's proceed method; this
 * handler makes no checks of its own.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Proceed of the checkout address page: goes on to payment.
 */
class ProceedClickListener2 implements View.OnClickListener {

    final AddressSelectionFragment fragment;

    ProceedClickListener2(AddressSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.proceed();
    }
}
