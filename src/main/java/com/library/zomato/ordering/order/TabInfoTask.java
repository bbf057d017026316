/*
 * Loads one tab's details for the tab details screen. The background step builds the tab URL from
 * the fragment's tab id and the common parameters, then reads it through RequestWrapper.peekCached
 * under "TAB_INFO". On the UI thread, the result is either handed to the fragment to bind and
 * refresh its status views, or the loader is swapped for the no-results view. Nothing is updated
 * once the fragment is no longer added.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

class TabInfoTask extends AsyncTask<Void, Void, Void> {

    ZTab tab = null;

    final TabDetailsFragment fragment;

    TabInfoTask(TabDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            //get tab info
            String url = OrderSDK.getInstance().getApi_server() + "order/tab.xml/" + this.fragment.tabId + "?" + OrderUtils.getCommonParams(this.fragment.activity.getApplicationContext());
            OrderUtils.log("url", url);

            Object response = RequestWrapper.peekCached(url, "TAB_INFO", 60 * 60 * 24);
            // A failed request or a response that is not a ZTab ends in the catch and leaves tab
            // null. onPostExecute then shows the no-results view.
            this.tab = (ZTab) response;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void voids) {
        if (this.fragment.isAdded()) {
            // A tab with a null or blank id counts as no result, the same as a failed load.
            if (this.tab != null && this.tab.getId() != null && this.tab.getId().trim().length() > 0) {

                // The tab is stored on the fragment before bindTabDetails and updateStatusViews
                // are called.
                this.fragment.tab = this.tab;
                this.fragment.bindTabDetails();

                this.fragment.updateStatusViews();


            } else {
                //show no results view
                this.fragment.rootView.findViewById(R.id.tab_details_loader).setVisibility(View.GONE);
                this.fragment.rootView.findViewById(R.id.no_results_container).setVisibility(View.VISIBLE);
            }
        }
    }

}
