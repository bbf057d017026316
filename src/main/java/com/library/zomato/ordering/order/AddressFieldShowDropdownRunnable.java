/*
 * Run after the focus delay set by AddressFieldFocusListener, it opens the suggestion dropdown of
 * the fragment's subzoneInput. It then toggles the soft keyboard: the keyboard is forced open if
 * hidden, or hidden only if it was shown implicitly.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class AddressFieldShowDropdownRunnable
  implements Runnable
{
  final AddressFieldFocusListener listener;

  AddressFieldShowDropdownRunnable(AddressFieldFocusListener listener)
  {
    this.listener = listener;
  }

  @Override
  public void run()
  {
    listener.fragment.subzoneInput.showDropDown();
    ((InputMethodManager)listener.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
  }
}
