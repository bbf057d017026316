/*
 * Background search of delivery areas by name, shared by the home screen and the locality picker;
 * the constructor used decides which one of home and fragment is set. doInBackground builds the
 * search URL from the query, the recent flag and the location parameters, then reads the cached
 * response. It also stores the query, so onPostExecute can pass it along with the results. Any
 * exception, or a fragment without an activity, yields null results.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.os.AsyncTask;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches delivery areas by name for the home screen or the locality picker. Params: the query
 * ("" for the recent and popular ones) and whether recent searches are included ("true").
 */
class LocalitySearchTask extends AsyncTask<String, Void, ArrayList<DeliverySubzone>> {

    final ZomatoOrderingHome home;
    final LocationSelectionFragment fragment;
    /**
     * Written on the background thread and read in onPostExecute, so each result is paired with
     * the query that produced it.
     */
    String query = "";

    LocalitySearchTask(ZomatoOrderingHome home) {
        this.home = home;
        this.fragment = null;
    }

    LocalitySearchTask(LocationSelectionFragment fragment) {
        this.home = null;
        this.fragment = fragment;
    }

    @Override
    protected ArrayList<DeliverySubzone> doInBackground(String... params) {
        query = params.length > 0 && params[0] != null ? params[0] : "";
        // With no second parameter the request is sent with recent=false.
        String recent = params.length > 1 ? params[1] : "false";
        // The fragment may be detached by the time the task runs. getActivity then returns null,
        // and no request is made.
        Activity activity = home != null ? home : fragment.getActivity();
        if (activity == null) {
            return null;
        }
        OrderSDK sdk = OrderSDK.getInstance();
        try {
            // The query is URL-encoded as UTF-8; for example "main street" is sent as main+street.
            String url = sdk.getApi_server() + "order/location/search_subzones.xml?q=" + URLEncoder.encode(query, "UTF-8")
                    + "&recent=" + recent + OrderUtils.getLocationParams(activity);
            return (ArrayList<DeliverySubzone>) RequestWrapper.peekCached(url, "SEARCH_LOCATION_SUGGESTIONS", -1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<DeliverySubzone> results) {
        // Results go only to a host that is still alive, and null results are passed on unchanged.
        if (home != null) {
            if (!home.destroyed) {
                home.showLocalityResults(results, query);
            }
        } else if (fragment.isAdded() && !fragment.destroyed) {
            fragment.filterLocalities(results, query);
        }
    }
}
