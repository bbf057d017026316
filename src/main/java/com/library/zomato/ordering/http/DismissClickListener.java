/*
 * Cancel-button handler for the order confirmation dialog; it closes whatever dialog it receives
 * and does nothing when that dialog is null.
 */
package com.library.zomato.ordering.http;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final MakeOrderTask task;

    DismissClickListener(MakeOrderTask dialog) {
        task = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(dialog!=null){
            dialog.dismiss();
        }
    }
}
