package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;

/**
 * Retry action: shows the loader, hides the empty view and starts a fresh MenuLoadTask on the
 * thread pool.
 */
class RetryClickListener implements View.OnClickListener {
    final DeliveryMenuActivity activity;

    RetryClickListener(DeliveryMenuActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.findViewById(R.id.delivery_menu_loader).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.delivery_menu_empty_view).setVisibility(View.GONE);
        new MenuLoadTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
