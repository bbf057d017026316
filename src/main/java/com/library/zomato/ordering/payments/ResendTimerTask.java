/*
 * Runs once a second on a Timer thread and hops to the UI thread, where it counts down the
 * fragment's shared retrySeconds and rewrites the resend label. When the count reaches zero it
 * restores the clickable resend button and cancels the fragment's timer.
 */
package com.library.zomato.ordering.payments;

import android.widget.TextView;

import com.library.zomato.ordering.R;

import java.util.TimerTask;

/**
 * The one-second tick of the wallet OTP page's resend countdown; frees the button at zero.
 */
class ResendTimerTask extends TimerTask {

    final CreateWalletFragment fragment;

    ResendTimerTask(CreateWalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Stops this task once the fragment is gone, since there is no activity left to post to.
        if (fragment.destroyed || fragment.activity == null) {
            cancel();
            return;
        }
        fragment.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread because the fragment can be destroyed between
                // posting and running.
                if (fragment.destroyed || fragment.fragmentView == null) {
                    return;
                }
                TextView resend = (TextView) fragment.fragmentView.findViewById(R.id.resend_code);
                fragment.retrySeconds--;
                if (fragment.retrySeconds <= 0) {
                    // Set back to 60 here as well as in the resend listener, so the stored count
                    // is full again while the button is idle.
                    fragment.retrySeconds = 60;
                    resend.setText(fragment.activity.getString(R.string.resend_code));
                    resend.setBackgroundResource(R.drawable.ordersdk_round_corner_borders_zdark);
                    resend.setClickable(true);
                    resend.setTextColor(fragment.activity.getResources().getColor(R.color.color_black));
                    fragment.resendTimer.cancel();
                } else {
                    resend.setText(fragment.activity.getString(R.string.retry_in, fragment.retrySeconds));
                }
            }
        });
    }
}
