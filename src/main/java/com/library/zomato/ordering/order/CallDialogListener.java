/*
 * Runs when the call dialog's positive button is pressed. It uses the fragment and restaurant held
 * by the originating CallClickListener to report tab action "2", closes the dialog, then launches
 * the dial intent.
 */
package com.library.zomato.ordering.order;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

class CallDialogListener implements DialogInterface.OnClickListener {

    final CallClickListener clickListener;

    final Intent dialIntent;

    CallDialogListener(CallClickListener clickListener, Intent dialIntent) {
        this.clickListener = clickListener;
        this.dialIntent = dialIntent;
    }

    public void onClick(DialogInterface dialog, int id) {
        //send exit action
        this.clickListener.fragment.sendTabAction("2", this.clickListener.restaurant.getId() + "");
        dialog.cancel();
        try {
            // Started with request code 20. On a device with no dialer, the
            // ActivityNotFoundException is swallowed, so the tap only closes the dialog.
            this.clickListener.fragment.activity.startActivityForResult(dialIntent, 20);
        } catch (ActivityNotFoundException k) {
            // no dialer available, ignored
        }
    }
}
