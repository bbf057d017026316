/*
 * Handles the keyboard's search or done action, or an Enter key event, on the restaurant search
 * field. The trimmed text becomes the query, and a new search starts from offset 0.
 */
package com.library.zomato.ordering.order;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The search key of the restaurant search field: searches the typed text.
 */
class SearchActionListener implements TextView.OnEditorActionListener {

    final SearchRestaurantFragment fragment;

    SearchActionListener(SearchRestaurantFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            fragment.searchQuery = v.getText().toString().trim();
            // Blank text starts no search, but the action is still consumed by returning true.
            if (fragment.searchQuery.length() > 0) {
                fragment.showingDefaultList = false;
                // The offset is reset so a new query pages from its first result.
                fragment.searchOffset = 0;
                fragment.runSearch();
                fragment.hideKeyboard();
            }
            return true;
        }
        return false;
    }
}
