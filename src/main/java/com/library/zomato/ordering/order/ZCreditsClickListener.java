/*
 * Toggles the use of credits on the payments page when credits are active; otherwise it shows the
 * fragment's credits-disabled dialog. Each tap is first tracked with the label of the current
 * payment type.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.utils.Analytics;

class ZCreditsClickListener implements android.view.View.OnClickListener {
    final PaymentDetailsFragment fragment;

    ZCreditsClickListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onClick(View view) {
        Analytics.trackEvent(fragment.activity, "O2_PAYMENTS_PAGE", "ZCredits", PaymentMethodType.getLabel(fragment.paymentType));
        if (fragment.rootView != null) {
            if (fragment.creditsActive) {
                boolean flag;
                if (!fragment.useCredits)
                    flag = true;
                else
                    flag = false;
                // The flag is flipped, so false becomes true and true becomes false, before the
                // totals and the selection are redrawn.
                fragment.useCredits = flag;
                fragment.refreshTotals();
                fragment.refreshPaymentSelection();
                return;
            } else {
                fragment.showCreditsDisabledDialog();
                return;
            }
        } else {
            return;
        }
    }
}
