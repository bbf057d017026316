/*
 * Dialog button listener that dismisses the dialog and, while the fragment still has an activity,
 * finishes that activity with RESULT_CANCELED and no data intent.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * OK on "too young": ends the age check without a result.
 */
class VerifyAgeFailListener implements DialogInterface.OnClickListener {

    final AgeVerificationFragment fragment;

    VerifyAgeFailListener(AgeVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity, and in that case only the dialog closes.
        if (activity != null) {
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }
    }
}
