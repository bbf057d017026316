/*
 * Fetches the address data for the fragment's restaurant again, from the full request url, and
 * redraws the address lists when a user comes back. AddressLoadTask starts it after showing data
 * from the base-url entry. It overwrites the same orderDetails, user, subzones and addressList
 * fields on the fragment. On a false result the screen keeps what AddressLoadTask showed.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.OrderPrerequisites;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

class AddressRefreshTask extends AsyncTask<Void, Void, Boolean> {
  final AddressSelectionFragment fragment;

  AddressRefreshTask(AddressSelectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected Boolean doInBackground(Void[] params) {
    return refreshAddresses(params);
  }

  @Override
  protected void onPostExecute(Boolean result) {
    showRefreshedAddresses(result);
  }

  protected Boolean refreshAddresses(Void... args) {
    try {
      String url = OrderSDK.getInstance().getApi_server() + "order/address/get_user_addresses_with_subzones.xml?res_id=" + fragment.resId;
      OrderUtils.log("update url", url);
      String peekUrl = url + OrderUtils.getRequestParams(fragment.activity);
      if (fragment.orderSdk.lat != 0 || fragment.orderSdk.lon != 0) {
        peekUrl += "&lat=" + fragment.orderSdk.lat + "&lon=" + fragment.orderSdk.lon;
      }
      // Unlike AddressLoadTask, no base-url lookup comes first, so this always reads the entry
      // built with request parameters and location.
      fragment.orderDetails = (OrderPrerequisites) RequestWrapper.peekCached(
          peekUrl,
          "ORDER_PREREQUISITES", -1);
      if(fragment.orderDetails != null && fragment.orderDetails.getUser() != null && fragment.orderDetails.getUser().getId() > 0) {
        // The entry is stored under the base url only for a positive user id, and
        // AddressLoadTask's first lookup then finds it.
        RequestWrapper.storeCached(url, fragment.orderDetails, "ORDER_PREREQUISITES", -1);
      }
      if (fragment.orderDetails != null) {
        fragment.user = fragment.orderDetails.getUser();
        if (fragment.user != null) {
          return true;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  protected void showRefreshedAddresses(Boolean result) {
    // A false result leaves the views as they were, and no error view is shown.
    if (result) {
      if (fragment.isAdded()) {
        fragment.user = fragment.orderDetails.getUser();
        fragment.subzones = fragment.orderDetails.getSubzones();
        fragment.addressList = fragment.orderDetails.getAddressList();
        // Both arguments are true, as AddressLoadTask passes for data that did not come from the
        // base-url entry.
        fragment.refreshAddressLists(true, true);
        fragment.rootView.findViewById(R.id.addresses_container_scroll).setVisibility(View.VISIBLE);
        fragment.rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
        fragment.rootView.findViewById(R.id.no_data_container).setVisibility(View.GONE);
      }
    }
  }
}
