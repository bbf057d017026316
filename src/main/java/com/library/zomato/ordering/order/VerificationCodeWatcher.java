/*
 * Submits the verification code once four characters are entered. After each change it checks the
 * trimmed length. With no code supplied by the server it sends whatever was entered, and with a
 * server code it sends only when the text matches. Any other four-character entry gets an
 * incorrect-code toast. Each submission starts a CheckVerificationTask on the thread pool and
 * hides the keyboard.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.library.zomato.ordering.R;

class VerificationCodeWatcher implements TextWatcher {
  final CheckPhoneVerificationFragment fragment;

  VerificationCodeWatcher(CheckPhoneVerificationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count,
                                int after) {
  }

  @Override
  public void afterTextChanged(Editable s) {
    // Any other length does nothing, so typing "123" and then "1234" submits once, at the fourth
    // digit.
    if (s.toString().trim().length() == 4) {
      // With no server code, the entered value is sent for the server to check.
      if (fragment.verificationCode == null || fragment.verificationCode.trim().length() <= 0) {
        fragment.verificationPhone = s.toString().trim();
        new CheckVerificationTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
          InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(fragment.verificationCodeField.getRootView().getWindowToken(), 0);
        } catch (Exception e) {
        }
      } else if (s.toString().equalsIgnoreCase(fragment.verificationCode)) {
        // The server's own code is sent, which differs from the typed text at most in letter case.
        fragment.verificationPhone = fragment.verificationCode;
        new CheckVerificationTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        try {
          InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(fragment.verificationCodeField.getRootView().getWindowToken(), 0);
        } catch (Exception e) {
        }
      } else {
        // A four-character entry that does not match the server code is rejected here, and no
        // request is made.
        Toast.makeText(fragment.activity, fragment.activity.getResources().getString(R.string.incorrect_verification_code),Toast.LENGTH_LONG).show();
      }
    }
  }
}
