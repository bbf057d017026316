/*
 * On a resend tap, asks for a new OTP through AddWalletTask on the thread pool, resets the
 * fragment's countdown to 60 seconds and starts the resend timer that ResendTimerTask ticks.
 */
package com.library.zomato.ordering.payments;

import android.os.AsyncTask;
import android.view.View;

/**
 * "Resend" of the wallet OTP page: asks for a new OTP and locks the button for the countdown.
 */
class ResendOtpClickListener implements View.OnClickListener {

    final CreateWalletFragment fragment;

    ResendOtpClickListener(CreateWalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new AddWalletTask(fragment, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        fragment.retrySeconds = 60;
        fragment.startResendTimer();
    }
}
