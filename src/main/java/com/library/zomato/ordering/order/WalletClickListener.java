/*
 * Handles taps on the third-party wallet option, but only while the network is available. With a
 * wallet already chosen, it selects wallet payment and refreshes the views; otherwise it opens the
 * wallet picker.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.utils.OrderUtils;

class WalletClickListener implements android.view.View.OnClickListener {
    final PaymentDetailsFragment fragment;

    WalletClickListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onClick(View view) {
        // Besides the network check, the tap acts when wallet is not the current type, when no
        // wallet is chosen, or when the container tag is "forced". This is the same rule
        // NetbankingClickListener applies to banks.
        if (OrderUtils.isNetworkAvailable(fragment.activity) && (fragment.paymentType != PaymentMethodType.THIRD_PARTY_WALLET.getValue() || fragment.selectedWallet == null || fragment.paymentType == PaymentMethodType.THIRD_PARTY_WALLET.getValue() && fragment.rootView.findViewById(R.id.wallet_container).getTag() != null && fragment.rootView.findViewById(R.id.wallet_container).getTag().equals("forced"))) {
            // Clearing the tag lets a forced tap through one time only.
            fragment.rootView.findViewById(R.id.wallet_container).setTag("");
            if (fragment.rootView != null) {
                if (fragment.selectedWallet != null) {
                    fragment.paymentType = PaymentMethodType.THIRD_PARTY_WALLET.getValue();
                    fragment.refreshPaymentSelection();
                    fragment.updatePaymentOptions();
                    return;
                } else {
                    fragment.openWalletSelection();
                    return;
                }
            }
        }
    }
}
