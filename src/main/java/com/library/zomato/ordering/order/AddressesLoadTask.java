/*
 * Fetches the user's addresses together with the restaurant's delivery subzones off the main
 * thread and stores them on the locality picker. onPreExecute and onPostExecute bracket the
 * request with the fragment's loadingAddresses flag. On success the fragment receives the
 * prerequisites, the user and the subzones, and then redraws its valid addresses.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.OrderPrerequisites;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

/**
 * Loads the user's addresses with the delivery areas of the restaurant for the locality picker
 * opened from a menu.
 */
class AddressesLoadTask extends AsyncTask<Void, Void, OrderPrerequisites> {

    final LocationSelectionFragment fragment;

    AddressesLoadTask(LocationSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        fragment.loadingAddresses = true;
    }

    @Override
    protected OrderPrerequisites doInBackground(Void... params) {
        OrderSDK sdk = OrderSDK.getInstance();
        String url = sdk.getApi_server() + "order/address/get_user_addresses_with_subzones.xml?res_id=" + fragment.resId
                + OrderUtils.getLocationParams(fragment.activity);
        return (OrderPrerequisites) RequestWrapper.peekCached(url, "ORDER_PREREQUISITES", -1);
    }

    @Override
    protected void onPostExecute(OrderPrerequisites prerequisites) {
        // The flag is cleared before any early return, so a failed or discarded load never leaves
        // the picker marked as loading.
        fragment.loadingAddresses = false;
        // A detached or destroyed fragment, or a null response, leaves the fragment's previous
        // data untouched.
        if (!fragment.isAdded() || fragment.destroyed || prerequisites == null) {
            return;
        }
        fragment.addressHolder = prerequisites;
        fragment.user = prerequisites.getUser();
        // The user's own address list is filled from the separate address list only when it came
        // back empty, so addresses carried by both are not doubled.
        if (fragment.user != null && prerequisites.getAddressList() != null && fragment.user.getAddresses().isEmpty()) {
            fragment.user.getAddresses().addAll(prerequisites.getAddressList().getAddresses());
        }
        fragment.subzoneList = prerequisites.getSubzones();
        // Runs last, after the user and subzones have been set.
        fragment.showValidAddresses();
    }
}
