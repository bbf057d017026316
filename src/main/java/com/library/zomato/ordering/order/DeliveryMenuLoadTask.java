/*
 * Connects guest login to the delivery menu screen: it shows the screen's loader when login
 * starts, hides the loader and calls onGuestLoginComplete on success, and reports failure to the
 * activity.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.R;

class DeliveryMenuLoadTask extends GuestLoginTask {
  final DeliveryMenuActivity activity;

  DeliveryMenuLoadTask(DeliveryMenuActivity context) {
    activity = context;
  }

  @Override
  protected void onLoginStarted() {
    // The loader is changed only if it exists and is not already visible.
    if (activity.findViewById(R.id.delivery_menu_loader) != null &&
        activity.findViewById(R.id.delivery_menu_loader).getVisibility() != View.VISIBLE)
      activity.findViewById(R.id.delivery_menu_loader).setVisibility(View.VISIBLE);
  }

  @Override
  protected void onLoginSuccess(String result) {
    // This is skipped once the activity is destroyed, so no view is updated after that.
    if (!activity.destroyed) {
      activity.findViewById(R.id.delivery_menu_loader).setVisibility(View.GONE);
      activity.onGuestLoginComplete();
    }
  }

  @Override
  protected void onLoginFailed() {
    activity.onGuestLoginFailed();
  }
}
