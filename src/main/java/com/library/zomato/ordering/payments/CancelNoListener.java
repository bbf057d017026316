/*
 * Dialog button listener whose only action is to dismiss the dialog, which leaves the payment page
 * and its transaction as they were.
 */
package com.library.zomato.ordering.payments;

import android.content.DialogInterface;

/**
 * "No" on "cancel this transaction?": stays on the payment page.
 */
class CancelNoListener implements DialogInterface.OnClickListener {

    final PaymentWebview webview;

    CancelNoListener(PaymentWebview webview) {
        this.webview = webview;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
