/*
 * Touch listener for the add-address fragment that handles no touches itself: returning false
 * passes each event on to the view's normal handling.
 */
package com.library.zomato.ordering.order;

import android.view.MotionEvent;
import android.view.View;

class UserAddressTouchListener implements View.OnTouchListener {

    final AddUserAddressFragment fragment;

    UserAddressTouchListener(AddUserAddressFragment aAddUserAddressFragment) {
        fragment = aAddUserAddressFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
