/*
 * Confirms cancelling a payment: flags it as in progress, sends a background cancel request when a
 * track id exists, then closes the dialog and navigates back.
 */
package com.library.zomato.ordering.payments;

import android.content.DialogInterface;
import android.os.AsyncTask;

class CancelDialogListener2 implements DialogInterface.OnClickListener{

    final PaymentWebview webview;

    CancelDialogListener2(PaymentWebview webview) {
        this.webview = webview;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        webview.paymentInProgress = true;
        // A missing or blank track id skips the server call, but the dialog still closes and
        // navigation still goes back.
        if (webview.trackId != null && webview.trackId.trim().length() > 0) {

            new CancelTransactionTask(webview).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        dialog.dismiss();
        webview.activity.onBackPressed();
    }
}
