/*
 * Two short view animations, each of which jumps a view to a scale and animates it back to normal
 * size.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * Small scale pulses of the menu screen: a tap on a button, or a changed count.
 */
class ClickAnimator {

    /** A pulse for a changed value (e.g. the quantity of a dish). */
    void animateClick(View view) {
        // Cancelling first stops a running pulse, so rapid changes restart from the new scale
        // instead of competing.
        view.animate().cancel();
        view.setScaleX(1.2f);
        view.setScaleY(1.2f);
        // A changed value grows to 120% and shrinks back over 200 ms.
        view.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
    }

    /** A press-in for a tap on a button. */
    void animateTap(View view) {
        view.animate().cancel();
        view.setScaleX(0.9f);
        view.setScaleY(0.9f);
        // A tap shrinks the view to 90% and returns it over 150 ms.
        view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }
}
