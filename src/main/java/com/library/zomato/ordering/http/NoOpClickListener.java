/*
 * OK-button handler for the order-failed dialog; it does nothing itself, and the AlertDialog
 * closes after the button click.
 */
package com.library.zomato.ordering.http;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {

    final MakeOrderTask task;

    NoOpClickListener(MakeOrderTask dialog) {
        task = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
