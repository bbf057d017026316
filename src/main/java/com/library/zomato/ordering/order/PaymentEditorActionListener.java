/*
 * Submits the promo code from the keyboard: the fragment's applyPromo gets the text view and the
 * action is reported as handled.
 */
package com.library.zomato.ordering.order;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PaymentEditorActionListener implements TextView.OnEditorActionListener {
    final PaymentDetailsFragment fragment;

    PaymentEditorActionListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Search and Done submit. Otherwise an Enter key-down also submits.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            fragment.applyPromo(v);
            return true;
        } else {
            // Returning false leaves other actions to the default handling, for example
            // IME_ACTION_NEXT or an Enter key-up.
            return false;
        }
    }
}
