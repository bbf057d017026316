/*
 * Dialog button listener that closes the dialog, then finishes the host activity with RESULT_OK
 * and the stored birth date as text under "dob".
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * OK on "age verified": ends the age check with the date of birth ("dob", yyyy-MM-dd), which the
 * order sends on.
 */
class VerifyAgeDateListener implements DialogInterface.OnClickListener {

    final AgeVerificationFragment fragment;
    final Date dateOfBirth;

    VerifyAgeDateListener(AgeVerificationFragment fragment, Date dateOfBirth) {
        this.fragment = fragment;
        this.dateOfBirth = dateOfBirth;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is dismissed first, so it closes even when the fragment no longer has an
        // activity to finish.
        dialog.dismiss();
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Intent result = new Intent();
        // Locale.US keeps the digits ASCII on any device locale, which gives a four-digit year, a
        // two-digit month and a two-digit day joined by hyphens.
        result.putExtra("dob", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dateOfBirth));
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
