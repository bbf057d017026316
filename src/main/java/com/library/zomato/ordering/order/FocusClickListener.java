/*
 * Turns gaining focus into a click on the same view, so a tap that only focuses it still runs its
 * click handler. Losing focus is ignored, and errors from the click are printed and dropped.
 */
package com.library.zomato.ordering.order;

import android.view.View;

class FocusClickListener implements android.view.View.OnFocusChangeListener {
    final PaymentDetailsFragment fragment;

    FocusClickListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onFocusChange(View view, boolean flag) {
        if (flag) {
            try {
                view.performClick();
                return;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return;
            }
        }
    }
}
