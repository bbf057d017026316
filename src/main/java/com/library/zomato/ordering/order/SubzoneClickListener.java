/*
 * While the area list is hidden, a tap clears lastSearchText and runs AddressFetchTask with the
 * current search text and "true". A tap while the list is already showing does nothing.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

/**
 * A tap on the area field of the address form: shows the area list.
 */
class SubzoneClickListener implements View.OnClickListener {

    final AddUserAddressFragment fragment;

    SubzoneClickListener(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.subzoneSearchContainer.getVisibility() != View.VISIBLE) {
            fragment.lastSearchText = "";
            new AddressFetchTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fragment.searchText, "true");
        }
    }
}
