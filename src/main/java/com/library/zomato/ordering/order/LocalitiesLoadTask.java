/*
 * Background task for the locality picker that reads two cached server responses, the user's data
 * and the delivery areas near the SDK's current coordinates, and hands them to the fragment.
 * onPreExecute and onPostExecute set and clear the fragment's loadingLocalities flag around the
 * work. The results are applied only while the fragment is still added and not destroyed.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

/**
 * Loads the user's saved addresses and the delivery areas near the location for the locality
 * picker.
 */
class LocalitiesLoadTask extends AsyncTask<Void, Void, ArrayList<DeliverySubzone>> {

    final LocationSelectionFragment fragment;
    /**
     * Set on the background thread and read in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    User user;

    LocalitiesLoadTask(LocationSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.loadingLocalities = true;
    }

    @Override
    protected ArrayList<DeliverySubzone> doInBackground(Void... params) {
        OrderSDK sdk = OrderSDK.getInstance();
        // Both URLs carry the common parameters from OrderUtils. The second also adds the SDK's
        // lat and lon as they are when the task runs.
        user = (User) RequestWrapper.peekCached(sdk.getApi_server() + "order/user.xml?" + OrderUtils.getUrlParams(fragment.activity), "UserData", -1);
        return (ArrayList<DeliverySubzone>) RequestWrapper.peekCached(sdk.getApi_server() + "order/location/nearby_subzones.xml?"
                + OrderUtils.getUrlParams(fragment.activity) + "&lat=" + sdk.lat + "&lon=" + sdk.lon, "SEARCH_LOCATION_SUGGESTIONS", -1);
    }

    @Override
    protected void onPostExecute(ArrayList<DeliverySubzone> nearby) {
        // Cleared before the attachment check, so the flag never stays set when the fragment has
        // gone away.
        fragment.loadingLocalities = false;
        if (!fragment.isAdded() || fragment.destroyed) {
            return;
        }
        if (user != null) {
            fragment.user = user;
            fragment.showSavedAddresses();
        }
        if (nearby != null) {
            fragment.localities = nearby;
        }
        // Called even when nearby is null, so the fragment handles a missing result itself; its
        // stored localities are kept in that case.
        fragment.showLocalityList(nearby);
    }
}
