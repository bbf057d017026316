/*
 * Reorder handler of the order-changed dialog. It passes the dialog's own arguments bundle to
 * openDeliveryMenu, so the reopened menu gets whatever that bundle holds.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Reorder" of the "order changed" dialog: opens the restaurant's menu again with the order's
 * address and mode.
 */
class ReorderClickListener implements View.OnClickListener {

    final OrderChangedDialogFragment dialog;

    ReorderClickListener(OrderChangedDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.openDeliveryMenu(dialog.getArguments());
    }
}
