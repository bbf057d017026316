package com.library.zomato.ordering.order;

import android.view.KeyEvent;
import android.widget.TextView;

class PaymentEditorActionListener implements TextView.OnEditorActionListener {
    final PaymentDetailsFragment fragment;

    PaymentEditorActionListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        // Action 3 is IME_ACTION_SEARCH and 6 is IME_ACTION_DONE. Otherwise an Enter key-down
        // (action 0, key code 66) also submits.
        if (i == 3 || i == 6 || keyevent != null && keyevent.getAction() == 0 && keyevent.getKeyCode() == 66) {
            fragment.applyPromo(textview);
            // Returning true consumes the event.
            return true;
        } else {
            return false;
        }
    }
}
