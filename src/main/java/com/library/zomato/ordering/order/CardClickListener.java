/*
 * Switches the payment fragment to card payment on tap, then refreshes the selection and the
 * payment options. Taps before the root view exists, or while card is already chosen, do nothing.
 */
package com.library.zomato.ordering.order;

import android.view.View;

class CardClickListener implements android.view.View.OnClickListener {
    final PaymentDetailsFragment fragment;

    CardClickListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onClick(View view) {
        if (fragment.rootView != null && fragment.paymentType != PaymentMethodType.CARD.getValue()) {
            fragment.paymentType = PaymentMethodType.CARD.getValue();
            fragment.refreshPaymentSelection();
            fragment.updatePaymentOptions();
            return;
        }
    }
}
