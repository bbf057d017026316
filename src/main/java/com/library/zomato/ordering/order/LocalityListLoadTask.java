/*
 * Loads the locality suggestions for the fragment's delivery subzone and switches the address
 * screen between its progress, form and empty states. onPreExecute shows the opaque progress
 * overlay and hides the form and the empty view. fetchLocalities builds the request from the SDK's
 * subzone id and coordinates and stores the parsed CityData in fragment.selectedSubzone.
 * showLocalities then either binds a new LocalityListAdapter to subzoneInput or shows the empty
 * state.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.CityData;
import com.library.zomato.ordering.utils.OrderUtils;

class LocalityListLoadTask extends AsyncTask<Void, Void, Boolean>
{
  final DominosAddUserAddressFragment fragment;

  LocalityListLoadTask(DominosAddUserAddressFragment fragment)
  {
    this.fragment = fragment;
  }

  void retryLoad()
  {
    // A task instance cannot run twice, so a retry starts a fresh task on the same fragment.
    new LocalityListLoadTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  @Override
  protected Boolean doInBackground(Void[] params)
  {
    return fetchLocalities(params);
  }

  @Override
  protected void onPostExecute(Boolean loaded)
  {
    showLocalities(loaded);
  }

  protected Boolean fetchLocalities(Void[] params)
  {
    Boolean loaded;
    try
    {
      String url = OrderSDK.getInstance().getApi_server() + "order/dominos/dominos_localities.json?delivery_subzone_id=" + fragment.sdk.deliverySubzoneId + "&presentlat=" + fragment.sdk.lat + "&presentlon=" + fragment.sdk.lon + OrderUtils.getUrlParameters(fragment.activity.getApplicationContext());
      OrderUtils.log("url", url);
      fragment.selectedSubzone = ((CityData)RequestWrapper.peekCached(url, "SEARCH_DOMINOS_LOCATION_SUGGESTIONS", -1));
      // A null CityData, or any exception in the block, makes the result false.
      loaded = fragment.selectedSubzone != null ? Boolean.valueOf(true) : Boolean.valueOf(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      loaded = Boolean.valueOf(false);
    }
    return loaded;
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    fragment.rootView.findViewById(R.id.add_user_progress_container).setAlpha(1.0F);
    fragment.rootView.findViewById(R.id.add_user_progress_container).setVisibility(View.VISIBLE);
    fragment.rootView.findViewById(R.id.addressLayout).setVisibility(View.GONE);
    fragment.rootView.findViewById(R.id.no_results_container).setVisibility(View.GONE);
  }

  protected void showLocalities(Boolean loaded)
  {
    // The fragment may have been detached while the request ran; if so, no views are touched.
    if (!fragment.isAdded())
      return;
    fragment.rootView.findViewById(R.id.add_user_progress_container).setVisibility(View.GONE);
    if (loaded.booleanValue())
    {
      fragment.rootView.findViewById(R.id.addressLayout).setVisibility(View.VISIBLE);
      // The adapter copies the localities. subzoneName takes the loaded city, which StoreFetchTask
      // later sends as "city".
      fragment.addressAdapter = new LocalityListAdapter(fragment, fragment.activity.getApplicationContext(), R.layout.ordering_cuisines_locality_list, fragment.selectedSubzone.getLocalities());
      fragment.subzoneName = fragment.selectedSubzone.getCity();
      fragment.subzoneInput.setAdapter(fragment.addressAdapter);
      fragment.subzoneInput.requestFocus();
    }
    else
    {
      fragment.rootView.findViewById(R.id.no_results_container).setVisibility(View.VISIBLE);
      View retryView = fragment.rootView.findViewById(R.id.retry_container);
      // The empty state depends on connectivity at the moment of failure. A retry is offered only
      // when offline; with a network, the nothing-here text is shown instead.
      if (!OrderUtils.isNetworkAvailable(fragment.activity.getApplicationContext()))
      {
        // Offline: show the message and a retry button
        ((TextView)fragment.rootView.findViewById(R.id.empty_text)).setText(fragment.getResources().getString(R.string.no_internet_message));
        ((TextView)fragment.rootView.findViewById(R.id.empty_icon)).setText("?");
        retryView.setVisibility(View.VISIBLE);
        // The retry button is a square one seventh of the screen width, which is 154 px on a 1080
        // px screen.
        retryView.getLayoutParams().height = (fragment.screenWidth / 7);
        retryView.getLayoutParams().width = (fragment.screenWidth / 7);
        fragment.rootView.findViewById(R.id.empty_text).setPadding(fragment.screenWidth / 20, 0, fragment.screenWidth / 20, fragment.screenWidth / 20);
        // The listener keeps this task only to call retryLoad, which builds a new task.
        retryView.setOnClickListener(new LocalityRetryClickListener(this));
      }
      else
      {
        retryView.setVisibility(View.GONE);
        ((TextView)fragment.rootView.findViewById(R.id.empty_icon)).setText("7");
        ((TextView)fragment.rootView.findViewById(R.id.empty_text)).setText(fragment.getResources().getString(R.string.nothing_here));
      }
    }
  }
}
