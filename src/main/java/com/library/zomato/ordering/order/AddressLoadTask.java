/*
 * Loads the address-selection data for a restaurant off the main thread and puts it into the
 * fragment's fields. The background step first tries a cache entry stored under the base address
 * url, then the entry for the full request url. The main-thread step either shows the retry and
 * no-data views or hands the user, subzones and address list to the fragment. When the data came
 * from the base-url entry, it also starts AddressRefreshTask, and both tasks write the same
 * orderDetails and display fields on the fragment.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.OrderPrerequisites;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

class AddressLoadTask extends AsyncTask<Void, Void, Void> {
  final AddressSelectionFragment fragment;

  AddressLoadTask(AddressSelectionFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected Void doInBackground(Void[] params) {
    return loadAddresses(params);
  }

  @Override
  protected void onPostExecute(Void result) {
    showAddresses(result);
  }

  @Override
  protected void onPreExecute() {
    // Progress stays visible until showAddresses hides it, which it does in both of its branches.
    fragment.rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
    super.onPreExecute();
  }

  protected Void loadAddresses(Void... params) {
    try {
      String url = OrderSDK.getInstance().getApi_server() + "order/address/get_user_addresses_with_subzones.xml?res_id=" + fragment.resId;
      OrderUtils.log("url", url);
      String peekUrl = url + OrderUtils.getRequestParams(fragment.activity);
      // Location is appended when either coordinate is nonzero, so lat 0 with lon 77.5 still adds
      // both values.
      if (fragment.orderSdk.lat != 0 || fragment.orderSdk.lon != 0) {
        peekUrl += "&lat=" + fragment.orderSdk.lat + "&lon=" + fragment.orderSdk.lon;
      }
      // The cache is keyed by the base url, without the request parameters
      fragment.orderDetails = (OrderPrerequisites) RequestWrapper.getCached(
          url,
          "ORDER_PREREQUISITES", 86400);
      // A cached entry counts as loaded only when it has a user with a nonzero id, and isLoaded
      // then makes showAddresses start a refresh.
      if (fragment.orderDetails != null && fragment.orderDetails.getUser() != null && fragment.orderDetails.getUser().getId() != 0) {
        fragment.isLoaded = true;
      } else {
        fragment.orderDetails = (OrderPrerequisites) RequestWrapper.peekCached(peekUrl, "ORDER_PREREQUISITES", -1);
        if(fragment.orderDetails != null && fragment.orderDetails.getUser() != null && fragment.orderDetails.getUser().getId() > 0) {
          // Copying the entry under the base url lets the next run succeed at the first lookup.
          RequestWrapper.storeCached(url, fragment.orderDetails, "ORDER_PREREQUISITES", -1);
        }
      }
    } catch (Exception e) {
      // A failure leaves orderDetails as it was at that point, and showAddresses decides what to
      // show from its null checks.
      e.printStackTrace();
    }
    return null;
  }

  protected void showAddresses(Void result) {
    try {
      if (fragment.isAdded()) {
        // Any missing part, including an empty subzone list, shows the retry and no-data views
        // instead of the list.
        if (fragment.orderDetails == null || fragment.orderDetails.getUser() == null ||
            fragment.orderDetails.getSubzones() == null || fragment.orderDetails.getSubzones().isEmpty() ||
            fragment.orderDetails.getAddressList() == null || fragment.orderDetails.getAddressList().getAddresses() == null) {
          fragment.rootView.findViewById(R.id.no_data_retry_container).setVisibility(View.VISIBLE);
          fragment.rootView.findViewById(R.id.addresses_container_scroll).setVisibility(View.GONE);
          fragment.rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
          fragment.rootView.findViewById(R.id.no_data_container).setVisibility(View.VISIBLE);
        } else {
          if (fragment.isLoaded) {
            // THREAD_POOL_EXECUTOR lets the refresh run alongside other AsyncTasks instead of
            // queuing behind them.
            if (OrderUtils.isConnected(fragment.activity))
              new AddressRefreshTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          }
          fragment.user = fragment.orderDetails.getUser();
          fragment.subzones = fragment.orderDetails.getSubzones();
          fragment.addressList = fragment.orderDetails.getAddressList();
          // The second argument is false for data from the base-url entry and true for data read
          // from the full url.
          fragment.refreshAddressLists(true, !fragment.isLoaded);
          fragment.rootView.findViewById(R.id.addresses_container_scroll).setVisibility(View.VISIBLE);
          fragment.rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
          fragment.rootView.findViewById(R.id.no_data_container).setVisibility(View.GONE);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
