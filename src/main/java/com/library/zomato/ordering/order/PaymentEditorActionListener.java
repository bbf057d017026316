package com.library.zomato.ordering.order;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class PaymentEditorActionListener implements TextView.OnEditorActionListener {
    final PaymentDetailsFragment fragment;

    PaymentEditorActionListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        // Search and Done submit. Otherwise an Enter key-down also submits.
        if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_DONE || keyevent != null && keyevent.getAction() == KeyEvent.ACTION_DOWN && keyevent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            fragment.applyPromo(textview);
            // Returning true consumes the event.
            return true;
        } else {
            return false;
        }
    }
}
