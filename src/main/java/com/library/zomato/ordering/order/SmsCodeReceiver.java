/*
 * Takes a verification code out of a broadcast message and puts it into the code field. It splits
 * the "verification_message" extra into words and takes the first word that is exactly four digits
 * after trimming. It then marks the fragment as autoFilled, stores the word in verificationPhone,
 * writes it to the field and hides the keyboard.
 */
package com.library.zomato.ordering.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.library.zomato.ordering.utils.OrderUtils;

import java.util.List;

class SmsCodeReceiver extends BroadcastReceiver {
  final CheckPhoneVerificationFragment fragment;

  SmsCodeReceiver(CheckPhoneVerificationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    try {
      Bundle extras = intent.getExtras();
      String smsMessageStr = extras.getString("verification_message");
      if (smsMessageStr != null
          && !"".equals(smsMessageStr)) {
        List<String> smsMessage = OrderUtils.getWords(smsMessageStr);
        if (smsMessage != null && smsMessage.size() > 0) {
          int i = 0;
          while(i < smsMessage.size()){
            // matches needs the whole word to fit the pattern, so "1234" is taken while "12345"
            // and "1234." are not.
            if(smsMessage.get(i).trim().matches("[0-9]{4}")){
              break;
            }
            i++;
          }
          // When no word has four digits, nothing on the fragment changes.
          if(i >= smsMessage.size())
            return;

          // autoFilled makes CheckVerificationTask show its loader and success toast.
          fragment.autoFilled = true;
          fragment.verificationPhone = smsMessage.get(i);
          fragment.verificationCodeField.setText(String.valueOf(smsMessage.get(i)).trim());
          fragment.verificationCodeField.setCursorVisible(false);

          try {
            InputMethodManager imm = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A keyboard failure is ignored, and the filled code stays in the field.
            imm.hideSoftInputFromWindow(fragment.verificationCodeField.getRootView().getWindowToken(), 0);
          } catch (Exception e) {
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
