/*
 * Checks the partner-chain address form and starts StoreFetchTask once a locality is chosen and
 * the flat number and street are filled.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;

/**
 * Save of the partner-chain address form: the locality, flat number and street are required;
 * then the store for the address is looked up (StoreFetchTask).
 */
class SaveAddressClickListener implements View.OnClickListener {

    final DominosAddUserAddressFragment fragment;

    SaveAddressClickListener(DominosAddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        String required = fragment.getString(R.string.required_field);
        // Every field is checked before returning, so all missing fields show their error at once,
        // not just the first.
        boolean valid = true;
        // localityId stays at zero or below until a locality is chosen; SubzoneTextWatcher resets
        // it to 0 whenever the field's text changes.
        if (fragment.localityId <= 0) {
            fragment.subzoneInput.setError(required);
            valid = false;
        }
        String flatNo = fragment.flatNoInput.getText().toString().trim();
        if (flatNo.length() == 0) {
            fragment.flatNoInput.setError(required);
            valid = false;
        }
        String street = fragment.streetNoInput.getText().toString().trim();
        if (street.length() == 0) {
            fragment.streetNoInput.setError(required);
            valid = false;
        }
        if (!valid) {
            return;
        }
        // Arguments go in a fixed order: flat number, street, then the two optional area lines,
        // which are trimmed and may be empty.
        new StoreFetchTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, flatNo, street,
                fragment.area1Input.getText().toString().trim(), fragment.area2Input.getText().toString().trim());
    }
}
