/*
 * Forwards a tap on the new card form's add button to the fragment's submitCard; the listener
 * keeps no state of its own.
 */
package com.library.zomato.ordering.payments;

import android.view.View;

/**
 * "Add card" of the new card form.
 */
class SubmitClickListener implements View.OnClickListener {

    final CardProcessFragment fragment;

    SubmitClickListener(CardProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitCard();
    }
}
