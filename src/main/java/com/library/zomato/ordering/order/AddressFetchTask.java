/*
 * Runs a delivery-area search off the main thread and hands the matching subzones to the address
 * form. doInBackground records the query and calls the static search. That method builds the URL
 * from the API server, the encoded query, the recent flag, the restaurant id and the location
 * parameters, then reads it through the request cache. onPostExecute passes the list and the query
 * back to the fragment.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches delivery areas for the address form. Params: the query and whether recent searches
 * are included ("true" for the default suggestions of an empty query).
 */
class AddressFetchTask extends AsyncTask<String, Void, ArrayList<DeliverySubzone>> {

    final AddUserAddressFragment fragment;
    /**
     * The query of this run, kept so onPostExecute can pass it on; it is empty until the task
     * runs.
     */
    String query = "";

    AddressFetchTask(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    static ArrayList<DeliverySubzone> search(AddUserAddressFragment fragment, String query, String recent) {
        try {
            // The query is URL-encoded as UTF-8, while the recent flag and restaurant id are
            // appended as they are.
            String url = OrderSDK.getInstance().getApi_server() + "order/location/search_subzones.xml?q=" + URLEncoder.encode(query, "UTF-8")
                    + "&recent=" + recent + "&res_id=" + fragment.resId + OrderUtils.getLocationParams(fragment.activity);
            return (ArrayList<DeliverySubzone>) RequestWrapper.peekCached(url, "SEARCH_LOCATION_SUGGESTIONS", -1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected ArrayList<DeliverySubzone> doInBackground(String... params) {
        // A missing or null first parameter searches for an empty query, and a missing second
        // parameter sends recent=false.
        query = params.length > 0 && params[0] != null ? params[0] : "";
        return search(fragment, query, params.length > 1 ? params[1] : "false");
    }

    @Override
    protected void onPostExecute(ArrayList<DeliverySubzone> results) {
        // Results are dropped once the fragment is no longer attached, so filterSubzones only runs
        // on an attached fragment.
        if (fragment.isAdded() && results != null) {
            fragment.filterSubzones(results, query);
        }
    }
}
