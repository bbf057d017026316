/*
 * Retries loading the checkout addresses. It hides the error view, shows the progress view and
 * starts a new address load on the thread pool.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;

/**
 * Retry of the checkout address page when the addresses could not be loaded.
 */
class NoDataRetryClickListener implements View.OnClickListener {

    final AddressSelectionFragment fragment;

    NoDataRetryClickListener(AddressSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The views are switched before the task starts, so the progress state is already visible
        // while the load runs.
        fragment.rootView.findViewById(R.id.no_data_container).setVisibility(View.GONE);
        fragment.rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        new AddressLoadTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
