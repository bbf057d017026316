/*
 * Handles a tap on a call control in the tab details screen, and only does anything when
 * OrderUtils.callEnabled is set. It shows a dark-themed dialog holding the phone number. The
 * positive button hands a dial intent to CallDialogListener, and the negative button just cancels
 * the dialog. Opening the dialog also records a "Call" event and reports a tab action with the
 * restaurant id through the same fragment.
 */
package com.library.zomato.ordering.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.utils.OrderUtils;

class CallClickListener implements View.OnClickListener {

    final Restaurant restaurant;

    final String phoneNumber;

    final TabDetailsFragment fragment;

    CallClickListener(TabDetailsFragment fragment, String phoneNumber, Restaurant restaurant) {
        this.fragment = fragment;
        this.phoneNumber = phoneNumber;
        this.restaurant = restaurant;
    }

    @Override
    public void onClick(View view) {
        if (OrderUtils.callEnabled) {

            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // The user still has to confirm it there.
            final Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.phoneNumber));
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.fragment.activity, AlertDialog.THEME_HOLO_DARK);
            alertDialogBuilder.setMessage(this.phoneNumber)
                    .setCancelable(true)
                    .setPositiveButton(this.fragment.activity.getResources().getString(R.string.dialog_call), new CallDialogListener(this, dialIntent))
                    .setNegativeButton(this.fragment.activity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();

            // Both reports go out as soon as the dialog is shown, before the user picks either
            // button.
            this.fragment.trackEvent("Call");

            //send call action
            this.fragment.sendTabAction(OrderUtils.callEnabled ? "1::1" : "1::0", this.restaurant.getId() + "");
        }
    }
}
