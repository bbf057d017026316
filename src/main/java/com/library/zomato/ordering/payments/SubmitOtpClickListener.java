/*
 * Checks that the OTP field holds something other than whitespace and shows a short toast asking
 * for the OTP if it does not. Otherwise it starts LinkWalletTask on the thread pool.
 */
package com.library.zomato.ordering.payments;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.library.zomato.ordering.R;

/**
 * "Verify" of the wallet OTP page: links the wallet with the OTP typed.
 */
class SubmitOtpClickListener implements View.OnClickListener {

    final CreateWalletFragment fragment;

    SubmitOtpClickListener(CreateWalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.otpField.getText().toString().trim().length() == 0) {
            Toast.makeText(fragment.activity, fragment.getString(R.string.enter_otp), Toast.LENGTH_SHORT).show();
            return;
        }
        new LinkWalletTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
