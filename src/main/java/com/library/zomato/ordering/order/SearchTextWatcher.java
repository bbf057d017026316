package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.library.zomato.ordering.R;

/**
 * Starts a restaurant search on each text change once the trimmed query has two or more
 * characters.
 */
class SearchTextWatcher implements TextWatcher {

    final SearchRestaurantFragment owner;

    SearchTextWatcher(SearchRestaurantFragment aSearchRestaurantFragment) {
        owner = aSearchRestaurantFragment;
    }

    @Override
    public void afterTextChanged(Editable changedText) {
        String search_key = changedText.toString();
        // searchQuery keeps the raw, untrimmed text, while every length check uses the trimmed
        // text.
        owner.searchQuery = changedText.toString();
        if (search_key.trim().length() > 0) { //if something is entered, show the cross
            owner.rootView.findViewById(R.id.clear_button).setVisibility(View.VISIBLE);
        } else {
            owner.rootView.findViewById(R.id.clear_button).setVisibility(View.GONE);
        }
        if (search_key.trim().length() > 0) {
            // A one-character query starts no search and leaves the current results in place.
            if (search_key.trim().length() > 0 && search_key.trim().length() < 2) {
                // too short to search
            } else { // if query satisfies the requirement, initiate a search query

                if (!owner.useSearchTasks) { // If not using a thread
                    owner.isSearchEmpty = false;
                    new SearchSuggestionsTask(owner).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            changedText.toString(), "false");
                } else { // If using a working thread
                    // If the current slot holds a task, it is cancelled when not finished, then
                    // removed before the new task takes the same index.
                    if (owner.searchTaskIndex < owner.searchTasks
                            .size() && owner.searchTasks.get(owner.searchTaskIndex) != null) {
                        // If a search task is already running and not done executing, stop it
                        if (((SearchQueryTask) owner.searchTasks
                                .get(owner.searchTaskIndex)).getStatus() != AsyncTask.Status.FINISHED) {
                            ((SearchQueryTask) owner.searchTasks
                                    .get(owner.searchTaskIndex)).cancel(true);
                        }
                        // delete to avoid exception
                        owner.searchTasks.remove(owner.searchTaskIndex);
                    } else if (owner.searchTaskIndex > owner.searchTasks.size()) {
                        // An index past the end is pulled back to the list size so add(index,
                        // task) does not throw.
                        owner.searchTaskIndex = owner.searchTasks.size();
                    }
            /*
             * Creating a new task for searching and
             * storing it in the dedicated array list.
             */
                    SearchQueryTask searchTask =
                            new SearchQueryTask(owner,
                                    changedText.toString(), owner.searchTaskIndex);
                    // Slots alternate 0, 1, 0, … For example, index 1 becomes (1 + 1) % 2 = 0 for
                    // the next query.
                    owner.searchTasks.add(owner.searchTaskIndex, searchTask);
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    /*
                     * Use of a setting variable which helps in using only two
					 * slots of ArrayList for maximum one working and one free.
					 */
                    owner.searchTaskIndex = (owner.searchTaskIndex + 1) % 2;
                }
            }
        } else {
            owner.isSearchEmpty = true;

            // The argument is false only when searchResults exists and is empty. It is true when
            // there are no results yet or the last search found some.
            owner.showResultsList(owner.searchGroups == null || owner.searchGroups.size() != 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
            int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

    }
}
