/*
 * Text watcher for the home screen's locality search field. It keeps the trimmed text on the home
 * screen, toggles the clear button, and runs a search for any non-empty text.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Locality search field of the home screen: searches the typed text, or shows the saved and
 * nearby places again when it is cleared.
 */
class LocalityWatcher implements TextWatcher {

    final ZomatoOrderingHome home;

    LocalityWatcher(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        home.searchText = text.toString().trim();
        if (home.localitySearchClose != null) {
            home.localitySearchClose.setVisibility(home.searchText.length() > 0 ? View.VISIBLE : View.GONE);
        }
        // Because of trimming, spaces alone never start a search. Each edit starts a new search
        // task on the thread pool, and each result comes back with its own query.
        if (home.searchText.length() > 0) {
            new LocalitySearchTask(home).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, home.searchText, "false");
        } else {
            // Clearing resets lastSearchText and hands the home screen null results for an empty
            // query.
            home.lastSearchText = "";
            home.showLocalityResults(null, "");
        }
    }
}
