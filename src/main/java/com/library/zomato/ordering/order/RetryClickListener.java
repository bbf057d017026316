package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;

/**
 * Retry action: shows the loader, hides the empty view and starts a fresh MenuLoadTask on the
 * thread pool. On the restaurant list it runs the list search again.
 */
class RetryClickListener implements View.OnClickListener {
    final DeliveryMenuActivity activity;
    final SearchRestaurantFragment fragment;

    RetryClickListener(DeliveryMenuActivity activity){
        this.activity = activity;
        this.fragment = null;
    }

    RetryClickListener(SearchRestaurantFragment fragment){
        this.activity = null;
        this.fragment = fragment;
    }
    @Override
    public void onClick(View view) {
        if (fragment != null) {
            fragment.runSearch();
            return;
        }
        activity.findViewById(R.id.delivery_menu_loader).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.delivery_menu_empty_view).setVisibility(View.GONE);
        new MenuLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
