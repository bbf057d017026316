/*
 * Dismisses the option group dialog without copying its choices back, because only the confirm
 * handler does that copy.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Cancel" of an option group dialog: leaves the choices as they were.
 */
class CancelClickListener implements View.OnClickListener {

    final GroupSelectionDialogFragment dialog;

    CancelClickListener(GroupSelectionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
