/*
 * Posted to run later, it starts the given animation on the card form's subroot. It skips the
 * animation when the fragment has been detached or the subroot is not set yet.
 */
package com.library.zomato.ordering.payments;

import android.view.animation.Animation;

/**
 * Starts the slide-in of the new card form.
 */
class ShowCardFormRunnable implements Runnable {

    final CardProcessFragment fragment;
    final Animation animation;

    ShowCardFormRunnable(CardProcessFragment fragment, Animation animation) {
        this.fragment = fragment;
        this.animation = animation;
    }

    @Override
    public void run() {
        if (fragment.isAdded() && fragment.subroot != null) {
            fragment.subroot.startAnimation(animation);
        }
    }
}
