/*
 * Moves focus into the verification code field and then asks the input method manager to show the
 * soft keyboard for it.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Puts the focus and the keyboard on the verification code field.
 */
class FocusRunnable implements Runnable {

    final CheckPhoneVerificationFragment fragment;

    FocusRunnable(CheckPhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // If the fragment was destroyed or the field is null, nothing is focused and no keyboard
        // is requested.
        if (fragment.destroyed || fragment.verificationCodeField == null) {
            return;
        }
        fragment.verificationCodeField.requestFocus();
        // Focus is requested first so that the keyboard request targets a focused view;
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(fragment.verificationCodeField, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
