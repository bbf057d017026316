/*
 * Keeps the apply-promo button's look in step with the promo field: non-blank text gives it the
 * green feedback background, and blank text gives it grey. promoEntryOpen records which state is
 * shown, so the background is set only when the state changes.
 */
package com.library.zomato.ordering.order;

import android.text.Editable;
import android.text.TextWatcher;

import com.library.zomato.ordering.R;

class PromoTextWatcher implements TextWatcher {
    final PaymentDetailsFragment fragment;

    PromoTextWatcher(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void afterTextChanged(Editable editable) {

    }

    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

    }

    public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
        // Whitespace-only input counts as empty; for example, "  " turns the button grey.
        if (charsequence.toString().trim().length() > 0) {
            if (!fragment.promoEntryOpen) {
                fragment.promoEntryOpen = true;
                fragment.rootView.findViewById(R.id.apply_promo).setBackgroundResource(R.drawable.ordersdk_greenbuttonfeedback);
                return;
            }
        } else if (fragment.promoEntryOpen) {
            fragment.promoEntryOpen = false;
            fragment.rootView.findViewById(R.id.apply_promo).setBackgroundResource(R.color.color_mid_grey);
            return;
        }
    }
}
