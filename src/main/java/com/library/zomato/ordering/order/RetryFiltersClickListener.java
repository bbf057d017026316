/*
 * Hides the filter page's "no results" panel and loads the filters again, using the old task only
 * to reach its fragment.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;

/**
 * Retry of the filter page when the filters could not be loaded.
 */
class RetryFiltersClickListener implements View.OnClickListener {

    final LoadFiltersTask task;

    RetryFiltersClickListener(LoadFiltersTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        SearchFilterFragment fragment = task.fragment;
        fragment.homeFiltersPage.findViewById(R.id.no_results_container).setVisibility(View.GONE);
        // A fresh task is created because an AsyncTask instance can be executed only once.
        new LoadFiltersTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
}
