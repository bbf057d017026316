/*
 * Keeps the dialog fragment it was built for and dismisses that fragment on a tap, whichever view
 * was clicked.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * The negative button of the "delivery closed" dialog: closes it.
 */
class DismissClickListener implements View.OnClickListener {

    final DeliveryClosedDialogFragment dialog;

    DismissClickListener(DeliveryClosedDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
