/*
 * Editor-action listener that calls submitCard on the done action or an enter key event and
 * reports the action as consumed. Other actions pass through.
 */
package com.library.zomato.ordering.payments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The done key on the last field of the new card form: submits the card.
 */
class EditorDoneListener implements TextView.OnEditorActionListener {

    final CardProcessFragment fragment;

    EditorDoneListener(CardProcessFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null for IME actions, hence the null check before reading its key code.
        if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            fragment.submitCard();
            return true;
        }
        return false;
    }
}
