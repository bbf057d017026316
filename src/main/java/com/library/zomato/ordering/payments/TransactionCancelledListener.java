/*
 * A dialog button handler that dismisses the dialog whichever button is pressed, leaving the
 * payment web client as it is.
 */
package com.library.zomato.ordering.payments;

import android.content.DialogInterface;

/**
 * OK on "transaction cancelled" after the gateway refused: closes it.
 */
class TransactionCancelledListener implements DialogInterface.OnClickListener {

    final PaymentWebViewClient client;

    TransactionCancelledListener(PaymentWebViewClient client) {
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
