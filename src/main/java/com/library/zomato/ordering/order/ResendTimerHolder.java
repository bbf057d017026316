/*
 * Timer task run on each tick of the resend countdown; every run posts one countdown step to the
 * UI thread.
 */
package com.library.zomato.ordering.order;

import java.util.TimerTask;

/**
 * The one-second tick of the resend countdown: counts down on the UI thread.
 */
class ResendTimerHolder extends TimerTask {

    final CheckPhoneVerificationFragment fragment;

    ResendTimerHolder(CheckPhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Cancels itself once the fragment is destroyed or has no activity, so no further UI work
        // is posted.
        if (fragment.destroyed || fragment.activity == null) {
            cancel();
            return;
        }
        fragment.activity.runOnUiThread(new ResendCountdownTask(this));
    }
}
