/*
 * Sends taps on the apply button to the fragment's applyPromo, the same call the keyboard submit
 * action makes.
 */
package com.library.zomato.ordering.order;

import android.view.View;

class PaymentSubmitClickListener implements android.view.View.OnClickListener {
    final PaymentDetailsFragment fragment;

    PaymentSubmitClickListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onClick(View view) {
        fragment.applyPromo(view);
    }
}
