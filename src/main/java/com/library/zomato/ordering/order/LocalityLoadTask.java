/*
 * Background task for the home screen that reads the cached user data and the cached nearby
 * delivery areas for the SDK's current coordinates, then publishes them on the UI thread. A user
 * that is found updates the saved addresses. The nearby list replaces the stored one only when it
 * is not null, while populateNearbyLocations is called in either case.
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
 * Loads the user's saved addresses and the delivery areas near the current location for the
 * home screen's locality search.
 */
class LocalityLoadTask extends AsyncTask<Void, Void, ArrayList<DeliverySubzone>> {

    final ZomatoOrderingHome home;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask guarantees that order.
     */
    User user;

    LocalityLoadTask(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    protected ArrayList<DeliverySubzone> doInBackground(Void... params) {
        OrderSDK sdk = OrderSDK.getInstance();
        user = (User) RequestWrapper.peekCached(sdk.getApi_server() + "order/user.xml?" + OrderUtils.getUrlParams(home), "UserData", -1);
        return (ArrayList<DeliverySubzone>) RequestWrapper.peekCached(sdk.getApi_server() + "order/location/nearby_subzones.xml?"
                + OrderUtils.getUrlParams(home) + "&lat=" + sdk.lat + "&lon=" + sdk.lon, "SEARCH_LOCATION_SUGGESTIONS", -1);
    }

    @Override
    protected void onPostExecute(ArrayList<DeliverySubzone> nearby) {
        // Skips every update once the home screen reports that it is destroyed.
        if (home.destroyed) {
            return;
        }
        if (user != null) {
            home.user = user;
            home.populateAddresses();
        }
        if (nearby != null) {
            home.nearbyList = nearby;
        }
        home.populateNearbyLocations(nearby);
    }
}
