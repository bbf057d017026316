/*
 * Click handler that only dismisses the dish customisation dialog; this path adds nothing to the
 * cart.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Cancel" of the dish customisation dialog.
 */
class CancelClickListener2 implements View.OnClickListener {

    final ItemSelectionDialogFragment dialog;

    CancelClickListener2(ItemSelectionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
