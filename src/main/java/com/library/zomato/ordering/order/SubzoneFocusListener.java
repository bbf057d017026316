/*
 * Opens the area list when the area field gains focus, in the same way as SubzoneClickListener.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

/**
 * Focus on the area field of the address form: shows the area list.
 */
class SubzoneFocusListener implements View.OnFocusChangeListener {

    final AddUserAddressFragment fragment;

    SubzoneFocusListener(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs only on gaining focus while the search container is hidden: it clears
        // lastSearchText and starts AddressFetchTask with the current text and "true".
        if (hasFocus && fragment.subzoneSearchContainer.getVisibility() != View.VISIBLE) {
            fragment.lastSearchText = "";
            new AddressFetchTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fragment.searchText, "true");
        }
    }
}
