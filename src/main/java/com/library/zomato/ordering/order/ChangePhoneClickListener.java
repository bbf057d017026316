/*
 * Goes back from code entry to the phone-number screen: it pops the current back-stack entry, then
 * replaces the fragment container with a new PhoneVerificationFragment that carries the same
 * arguments.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.R;

class ChangePhoneClickListener implements View.OnClickListener {
  final CheckPhoneVerificationFragment fragment;

  ChangePhoneClickListener(CheckPhoneVerificationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    PhoneVerificationFragment numberPickerFragment = new PhoneVerificationFragment();
    numberPickerFragment.setArguments(fragment.arguments);
    fragment.getFragmentManager().popBackStackImmediate();
    fragment.getFragmentManager().beginTransaction()
        .replace(R.id.fragment, numberPickerFragment)
        .commit();
  }
}
