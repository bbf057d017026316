/*
 * Runnable that asks the input method manager to show the soft keyboard for the subzoneInput of
 * AddUserAddressFragment, passing no flags.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowKeyboardRunnable
  implements Runnable
{
  final AddUserAddressFragment fragment;

  ShowKeyboardRunnable(AddUserAddressFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void run()
  {
    ((InputMethodManager)fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(fragment.subzoneInput, 0);
  }
}
