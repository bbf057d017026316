/*
 * Runs AddressFetchTask.search for one query off the UI thread, with "false" as its last argument.
 * It hands the areas found, together with that query, to the fragment's filterSubzones.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;

import com.library.zomato.ordering.data.DeliverySubzone;

import java.util.ArrayList;

/**
 * One of the two slots of the address form's parallel area search.
 */
class SearchTask extends AsyncTask<Void, Void, ArrayList<DeliverySubzone>> {

    final AddUserAddressFragment fragment;
    final String query;
    final int slot;

    SearchTask(AddUserAddressFragment fragment, String query, int slot) {
        this.fragment = fragment;
        this.query = query;
        this.slot = slot;
    }

    @Override
    protected ArrayList<DeliverySubzone> doInBackground(Void... params) {
        return AddressFetchTask.search(fragment, query, "false");
    }

    @Override
    protected void onPostExecute(ArrayList<DeliverySubzone> results) {
        // Results are dropped when the task was cancelled, when the fragment has detached, or when
        // search returned null.
        if (!isCancelled() && fragment.isAdded() && results != null) {
            fragment.filterSubzones(results, query);
        }
    }
}
