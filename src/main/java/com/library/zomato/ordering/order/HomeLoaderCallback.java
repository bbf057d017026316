/*
 * Ties guest-login progress to the home screen. The loader view is shown when login starts; on
 * success it is hidden and the home views are set up; on failure SDK initialisation is started
 * again.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.R;

class HomeLoaderCallback extends GuestLoginTask {

    final ZomatoOrderingHome home;

    HomeLoaderCallback(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    protected void onLoginStarted() {
        //show loader
        if (this.home.findViewById(R.id.home_loader) != null && this.home.findViewById(R.id.home_loader).getVisibility() != View.VISIBLE) {
            this.home.findViewById(R.id.home_loader).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onLoginSuccess(String message) {
        //show views
        if (!this.home.destroyed) {
            // Skipped once the home screen is destroyed, since its views may no longer be usable.
            this.home.findViewById(R.id.home_loader).setVisibility(View.GONE);
            this.home.setupHomeViews();
        }
    }

    @Override
    protected void onLoginFailed() {
        this.home.startSdkInit();
    }
}
