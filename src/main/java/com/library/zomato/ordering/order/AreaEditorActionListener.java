/*
 * Editor-action handler for the address form's last field. It turns the keyboard's done, go or
 * enter key into a click on the fragment's save button.
 */
package com.library.zomato.ordering.order;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The done key on the last field of the partner-chain address form: saves the form.
 */
class AreaEditorActionListener implements TextView.OnEditorActionListener {

    final DominosAddUserAddressFragment fragment;

    AreaEditorActionListener(DominosAddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null for soft-keyboard actions, so it is checked before its key code is
        // read.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            fragment.saveButton.performClick();
            // Returning true consumes the action, so the keyboard does not also handle it.
            return true;
        }
        return false;
    }
}
