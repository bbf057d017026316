/*
 * Returns the user to the restaurant list from the order-changed dialog, opening home first and
 * then dismissing the dialog.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Search restaurants" of the "order changed" dialog: back to the restaurant list.
 */
class SearchRestaurantsClickListener implements View.OnClickListener {

    final OrderChangedDialogFragment dialog;

    SearchRestaurantsClickListener(OrderChangedDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.openHome();
        dialog.dismiss();
    }
}
