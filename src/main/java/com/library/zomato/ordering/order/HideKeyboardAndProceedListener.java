/*
 * Click handler for a PickupDetailsFragment that hides the soft keyboard and then calls the
 * fragment's proceed method.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardAndProceedListener implements View.OnClickListener {

    final PickupDetailsFragment fragment;

    HideKeyboardAndProceedListener(PickupDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // The focused view supplies the window token; with nothing focused, hiding is skipped.
            if (fragment.activity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) fragment.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(fragment.activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even when hiding the keyboard threw, since the exception is only printed.
        fragment.proceed();
    }
}
