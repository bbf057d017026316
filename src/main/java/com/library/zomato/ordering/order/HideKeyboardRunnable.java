/*
 * Hides the soft keyboard attached to the home screen's locality field. It skips the work once the
 * home screen is marked destroyed, so a delayed run does not touch a torn-down activity.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable implements Runnable {
    final ZomatoOrderingHome home;

    HideKeyboardRunnable(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void run() {
        if (!this.home.destroyed) {
            try {
                InputMethodManager keyboard = (InputMethodManager)
                        this.home.getSystemService(Context.INPUT_METHOD_SERVICE);
                // A failure here, such as a missing field view, is printed and ignored.
                keyboard.hideSoftInputFromWindow(this.home.localityEditText.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
