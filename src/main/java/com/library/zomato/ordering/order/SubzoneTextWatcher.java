/*
 * Serves both address forms, chosen by the constructor, so exactly one fragment field is non-null.
 * On the partner-chain form, any edit clears localityId and localityName. On the address form, it
 * stores the trimmed text, marks no area as chosen, hides the area error and starts an area
 * search.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * The area field of the address forms. On the address form a changed text drops the chosen area
 * and searches areas; on the partner-chain form it drops the chosen locality.
 */
class SubzoneTextWatcher implements TextWatcher {

    final AddUserAddressFragment fragment;
    final DominosAddUserAddressFragment dominosFragment;

    SubzoneTextWatcher(AddUserAddressFragment fragment) {
        this.fragment = fragment;
        this.dominosFragment = null;
    }

    SubzoneTextWatcher(DominosAddUserAddressFragment fragment) {
        this.fragment = null;
        this.dominosFragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        // The partner-chain branch returns early because fragment is null in that case.
        if (dominosFragment != null) {
            dominosFragment.localityId = 0;
            dominosFragment.localityName = "";
            return;
        }
        fragment.searchText = text.toString().trim();
        fragment.subzoneSelected = false;
        fragment.subzoneId = 0;
        if (fragment.subzoneError != null) {
            fragment.subzoneError.setVisibility(View.GONE);
        }
        // The last argument is "true" only for blank text, such as "" or spaces trimmed to
        // nothing, and "false" once anything is typed. SubzoneAdapter.select detaches this watcher
        // while it sets the text, so choosing an area does not undo itself.
        new AddressFetchTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fragment.searchText, fragment.searchText.length() == 0 ? "true" : "false");
    }
}
