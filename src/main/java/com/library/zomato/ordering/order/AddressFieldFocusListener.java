/*
 * When a watched field gains focus, and DominosAddUserAddressFragment is still attached and its
 * activity is not finishing, this schedules AddressFieldShowDropdownRunnable to run 100 ms later.
 * Losing focus does nothing.
 */
package com.library.zomato.ordering.order;

import android.os.Handler;
import android.view.View;

class AddressFieldFocusListener
  implements View.OnFocusChangeListener
{
  final DominosAddUserAddressFragment fragment;

  AddressFieldFocusListener(DominosAddUserAddressFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus)
  {
    if ((fragment.isAdded()) && (!fragment.activity.isFinishing()) && (hasFocus))
    {
      try
      {
        // The no-argument Handler binds to the calling thread's looper, so the runnable runs on
        // the thread that delivered the focus change.
        new Handler().postDelayed(new AddressFieldShowDropdownRunnable(this), 100L);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
