/*
 * Routes a tap on the new card form's cancel control to the fragment's back handling, so
 * cancelling behaves exactly like pressing Back.
 */
package com.library.zomato.ordering.payments;

import android.view.View;

/**
 * "Cancel" of the new card form.
 */
class ProcessClickListener implements View.OnClickListener {

    final CardProcessFragment fragment;

    ProcessClickListener(CardProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onBackPressed();
    }
}
