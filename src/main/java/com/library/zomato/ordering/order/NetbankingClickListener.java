/*
 * Handles taps on the net banking option of the payment fragment. With a bank already chosen, it
 * selects net banking and refreshes the views; with none chosen, it opens the bank picker.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.R;

class NetbankingClickListener implements android.view.View.OnClickListener {
    final PaymentDetailsFragment fragment;

    NetbankingClickListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onClick(View view) {
        // The tap acts when net banking is not the current type, when no bank is chosen, or when
        // the container's tag is "forced". A tap on active net banking with a bank and no forced
        // tag does nothing.
        if (fragment.rootView != null && (fragment.paymentType != PaymentMethodType.NETBANKING.getValue() || fragment.selectedBank == null || fragment.paymentType == PaymentMethodType.NETBANKING.getValue() && fragment.rootView.findViewById(R.id.netbanking_container).getTag() != null && fragment.rootView.findViewById(R.id.netbanking_container).getTag().equals("forced"))) {
            // Clearing the tag lets a "forced" state through one time only.
            fragment.rootView.findViewById(R.id.netbanking_container).setTag("");
            if (fragment.selectedBank != null) {
                fragment.paymentType = PaymentMethodType.NETBANKING.getValue();
                fragment.refreshPaymentSelection();
                fragment.updatePaymentOptions();
                return;
            } else {
                fragment.openNetBankingSelection();
                return;
            }
        }
    }
}
