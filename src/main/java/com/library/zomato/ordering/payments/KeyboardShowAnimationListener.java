/*
 * Animation listener that acts only when the slide-in ends. It marks the form as shown, then
 * focuses the given field and asks for the soft keyboard.
 */
package com.library.zomato.ordering.payments;

import android.content.Context;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * When the new card form has slid in: it counts as shown and the keyboard opens on the card
 * number.
 */
class KeyboardShowAnimationListener implements Animation.AnimationListener {

    final CardProcessFragment fragment;
    final EditText field;

    KeyboardShowAnimationListener(CardProcessFragment fragment, EditText field) {
        this.fragment = fragment;
        this.field = field;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The flag is set before the isAdded check, so it becomes true even if the fragment left
        // during the animation.
        fragment.formShown = true;
        if (fragment.isAdded() && field != null) {
            field.requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // SHOW_IMPLICIT marks the request as not explicitly made by the user.
                imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
