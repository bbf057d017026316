/*
 * Dismisses the dialog when a button is pressed, then calls the activity's onDialogConfirmed after
 * the dialog has closed.
 */
package com.library.zomato.ordering.order;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
	final DeliveryMenuActivity activity;

	DialogDismissListener(DeliveryMenuActivity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.onDialogConfirmed();
	}
}
