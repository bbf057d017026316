package com.library.zomato.ordering.order;

import android.view.View;
import android.view.ViewTreeObserver;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.utils.OrderUtils;

class ActionButtonLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    final PaymentDetailsFragment fragment;

    ActionButtonLayoutListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    /**
     * Runs on every global layout. The action button is hidden (GONE) while the keyboard is
     * open and shown (VISIBLE) otherwise.
     */
    public void onGlobalLayout() {
        if (OrderUtils.isKeyboardOpen(fragment.rootView.getRootView())) {
            fragment.rootView.findViewById(R.id.action_button).setVisibility(View.GONE);
            return;
        } else {
            fragment.rootView.findViewById(R.id.action_button).setVisibility(View.VISIBLE);
            return;
        }
    }
}
