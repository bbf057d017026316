/*
 * Loads the city's search filter groups into the filter fragment in the background, then fills the
 * filter page. onPreExecute shows a progress spinner in place of the content. doInBackground
 * builds the filters URL from the API server, city id and common URL parameters, reads the cache
 * first and fetches only on a miss. onPostExecute then fills the page or shows an empty state. The
 * shared result is the fragment's filterGroups, written on the worker thread and read on the UI
 * thread after it finishes.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.HashMap;

class LoadFiltersTask extends AsyncTask<String, Void, Void> {
    final SearchFilterFragment fragment;

    LoadFiltersTask(SearchFilterFragment aFilterFragment) {
        fragment = aFilterFragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Scroll content and the no-results message are hidden so only the spinner shows during
        // the load.
        fragment.homeFiltersPage.findViewById(R.id.filter_scroll).setVisibility(View.GONE);
        fragment.homeFiltersPage.findViewById(R.id.filters_progress_container)
                .setVisibility(View.VISIBLE);
        fragment.homeFiltersPage.findViewById(R.id.no_results_container).setVisibility(View.GONE);
    }

    @Override
    protected Void doInBackground(String... params) { // checking if a cached copy exists
        String url =
                OrderSDK.getInstance().getApi_server() + "order/delivery_search_filters.json?city_id="
                        + fragment.orderSdk.city_id + OrderUtils.getUrlParams(fragment.activity.getApplicationContext());
        fragment.filterGroups = (HashMap) RequestWrapper
                .getCached(url, "FILTER_CATEGORY", -1);
        // Only a null or empty cache triggers a fetch. A cache hit sets filtersFromCache, which
        // later allows a background prefetch.
        if ((fragment.filterGroups == null) || (fragment.filterGroups.size() == 0)) { // if not,
            OrderUtils.log("url", url);
            fragment.filterGroups = (HashMap) RequestWrapper
                    .getOrFetch(url, "FILTER_CATEGORY", -1);
        } else {
            fragment.filtersFromCache = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onFiltersLoaded(result);
    }

    protected void onFiltersLoaded(Void result) {
        // If the fragment was detached or the activity is finishing when the load ends, the result
        // is ignored and no views are touched.
        if (!(fragment.isAdded()) || fragment.activity.isFinishing()) {
            return;
        }
        fragment.homeFiltersPage.findViewById(R.id.filters_progress_container)
                .setVisibility(View.GONE);
        if ((fragment.filterGroups != null) && (fragment.filterGroups.size() > 0)) {
            // Cached groups show at once; when a network is available, a separate background task
            // also requests the same URL, and its result is dropped.
            if ((fragment.filtersFromCache) &&
                    OrderUtils.isNetworkAvailable(fragment.activity.getApplicationContext())) {
                new PrefetchFiltersTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Cuisine selection is restored first, the filter map is applied only when it has
            // entries, and the views are populated last.
            fragment.restoreCuisineSelection();
            if (fragment.filterMap != null && fragment.filterMap.size() > 0) {
                fragment.applyFilterMap();
            }
            fragment.populateFilterViews();
        } else {
            fragment.homeFiltersPage.findViewById(R.id.no_results_container)
                    .setVisibility(View.VISIBLE);
            View internet_refresh =
                    fragment.homeFiltersPage.findViewById(R.id.retry_container);
            // With no network, the empty state shows a retry button sized to one seventh of the
            // screen width, so a 1080 px width gives a 154 px square. With a network, retry is
            // hidden and the no-online-ordering message shows instead.
            if (!(OrderUtils
                    .isNetworkAvailable(fragment.activity.getApplicationContext()))) {
                ((TextView) fragment.homeFiltersPage.findViewById(R.id.empty_text)).setText(
                        fragment.getResources()
                                .getString(R.string.no_internet_message));
                ((TextView) fragment.homeFiltersPage.findViewById(R.id.empty_icon))
                        .setText("?");
                internet_refresh.setVisibility(View.VISIBLE);
                internet_refresh.getLayoutParams().height = fragment.screenWidth / 7;
                internet_refresh.getLayoutParams().width = fragment.screenWidth / 7;
                // The retry listener is handed this task.
                internet_refresh.setOnClickListener(new RetryFiltersClickListener(this));
            } else {
                internet_refresh.setVisibility(View.GONE);
                ((TextView) fragment.homeFiltersPage.findViewById(R.id.empty_icon)).setText("7");
                ((TextView) fragment.homeFiltersPage.findViewById(R.id.empty_text))
                        .setText(
                                fragment.getResources().getString(
                                        R.string.no_online_ordering_restaurants));
            }
        }
    }
}
