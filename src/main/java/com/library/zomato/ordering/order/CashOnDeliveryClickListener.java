/*
 * Selects cash on delivery as the fragment's payment type on tap, then refreshes the selection
 * display and the payment options in that order. Nothing happens before the root view exists or
 * when cash on delivery is already chosen.
 */
package com.library.zomato.ordering.order;

import android.view.View;

class CashOnDeliveryClickListener implements android.view.View.OnClickListener {
    final PaymentDetailsFragment fragment;

    CashOnDeliveryClickListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onClick(View view) {
        if (fragment.rootView != null) {
            if (fragment.paymentType != PaymentMethodType.CASH_ON_DELVIERY.getValue()) {
                fragment.paymentType = PaymentMethodType.CASH_ON_DELVIERY.getValue();
                fragment.refreshPaymentSelection();
                fragment.updatePaymentOptions();
                return;
            }
        }
    }
}
