/*
 * Text watcher for the locality picker's search field. It stores the trimmed text on the fragment,
 * shows the clear button only while there is text, and either starts a server search or resets the
 * list.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Search field of the locality picker.
 */
class LocalityTextWatcher implements TextWatcher {

    final LocationSelectionFragment fragment;

    LocalityTextWatcher(LocationSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        fragment.searchText = text.toString().trim();
        if (fragment.localitySearchClose != null) {
            fragment.localitySearchClose.setVisibility(fragment.searchText.length() > 0 ? View.VISIBLE : View.GONE);
        }
        // Text made only of spaces trims to empty and counts as cleared. Each change starts its
        // own task on the thread pool, so several searches can be in flight together.
        if (fragment.searchText.length() > 0) {
            new LocalitySearchTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fragment.searchText, "false");
        } else {
            // When the field is cleared, the fragment gets null results and an empty query.
            fragment.lastQuery = "";
            fragment.filterLocalities(null, "");
        }
    }
}
