/*
 * Runnable that forces the soft keyboard open for the PhoneVerificationFragment's phone number
 * field, using the fragment's activity to reach the input method service.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable2 implements Runnable {

    final PhoneVerificationFragment fragment;

    ShowKeyboardRunnable2(PhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) fragment.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(fragment.phoneNumberField, InputMethodManager.SHOW_FORCED);
    }
}
