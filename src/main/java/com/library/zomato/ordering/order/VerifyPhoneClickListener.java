/*
 * Click handler that starts a PhoneVerificationTask for the fragment's phone number and country
 * id.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

class VerifyPhoneClickListener implements View.OnClickListener {

    final PhoneVerificationFragment fragment;

    VerifyPhoneClickListener(PhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Blank or whitespace-only input starts nothing. Otherwise the untrimmed text goes as the
        // first argument and the country id as the second, the order in which verifyPhone reads
        // them.
        if (fragment.phoneNumberField.getText() != null
                && fragment.phoneNumberField.getText().toString().trim().length() > 0) {
            PhoneVerificationTask task = new PhoneVerificationTask(fragment);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new String[]{fragment.phoneNumberField.getText().toString(),
                            String.valueOf(fragment.countryId)});
        }
    }
}
