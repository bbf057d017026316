/*
 * Click handler for the popup's button; its only job is to close the dialog.
 */
package com.library.zomato.ordering.order;

import android.app.AlertDialog;
import android.view.View;

import com.library.zomato.ordering.data.PopupInfo;

/**
 * The button of the list's one-time popup: closes it.
 */
class PopupButtonClickListener implements View.OnClickListener {

    final SearchRestaurantFragment fragment;
    final AlertDialog dialog;
    final PopupInfo info;

    PopupButtonClickListener(SearchRestaurantFragment fragment, AlertDialog dialog, PopupInfo info) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // Handles a null dialog or one that is no longer showing, so extra taps do nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
