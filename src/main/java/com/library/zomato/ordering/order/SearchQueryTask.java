/*
 * The background step does no work. onPostExecute starts SearchSuggestionsTask for the query only
 * when the task was not cancelled, the fragment is attached and the query still equals
 * searchQuery.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;

/**
 * One search of the search-as-you-type slots: runs the text search unless a newer one replaced
 * it.
 */
class SearchQueryTask extends AsyncTask<Void, Void, Void> {

    final SearchRestaurantFragment fragment;
    final String query;
    final int slot;

    SearchQueryTask(SearchRestaurantFragment fragment, String query, int slot) {
        this.fragment = fragment;
        this.query = query;
        this.slot = slot;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // A stale query, such as "piz" when searchQuery is now "pizza", starts nothing.
        if (!isCancelled() && fragment.isAdded() && query.equals(fragment.searchQuery)) {
            fragment.showingDefaultList = false;
            new SearchSuggestionsTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        }
    }
}
