/*
 * Dialog button listener whose only action is to dismiss the dialog it belongs to.
 */
package com.library.zomato.ordering.payments;

import android.content.DialogInterface;

/**
 * OK on the notice that the transaction was cancelled: closes it.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {

    final PaymentWebview webview;

    CancelDialogListener(PaymentWebview webview) {
        this.webview = webview;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
