/*
 * Resend handler of the phone verification page.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

/**
 * "Resend code" of the phone verification: asks for a new code for the same phone and locks the
 * button for the countdown again.
 */
class ResendClickListener implements View.OnClickListener {

    final CheckPhoneVerificationFragment fragment;

    ResendClickListener(CheckPhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Reads the phone and country id from the fragment's arguments under these exact keys.
        // Missing values fall back to an empty phone and country id 1.
        String phone = fragment.arguments.getString("verfication_phone", "");
        String countryId = fragment.arguments.getString("verification_country_id", "1");
        new VerifyPhoneTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, phone, countryId);
        // The timer restarts at once and does not wait for the request to finish.
        fragment.startResendTimer();
    }
}
