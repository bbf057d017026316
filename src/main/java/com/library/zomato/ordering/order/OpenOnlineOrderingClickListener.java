/*
 * Positive-button handler of the delivery-closed dialog. It starts online ordering first and only
 * then dismisses the dialog.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * The positive button of the "delivery closed" dialog: opens online ordering (other restaurants).
 */
class OpenOnlineOrderingClickListener implements View.OnClickListener {

    final DeliveryClosedDialogFragment dialog;

    OpenOnlineOrderingClickListener(DeliveryClosedDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.openOnlineOrdering();
        dialog.dismiss();
    }
}
