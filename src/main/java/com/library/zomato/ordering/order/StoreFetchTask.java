/*
 * Posts the entered address to the store endpoint and, when a store matches, opens
 * DeliveryMenuActivity with the returned restaurant id and selected address. fetchStore turns the
 * passed fields, along with the fragment's locality, sublocality and city, into form parameters.
 * handleStoreResult then reads the three-slot result on the UI thread. onPreExecute shows the
 * progress overlay at half opacity, so the form stays visible beneath it.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.http.JsonParser;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class StoreFetchTask extends AsyncTask<String, Void, Object[]>
{
  String[] addressParts;
  final DominosAddUserAddressFragment fragment;
  ArrayList<NameValuePair> params = new ArrayList();

  StoreFetchTask(DominosAddUserAddressFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  protected Object[] doInBackground(String[] fields)
  {
    return fetchStore(fields);
  }

  @Override
  public void onPostExecute(Object[] result)
  {
    handleStoreResult(result);
  }

  protected Object[] fetchStore(String[] fields)
  {
    // Result layout: restaurant id, selected address, error message
    Object[] result = new Object[3];
    // These defaults describe a failed request: id 0, no address and the could-not-connect text.
    // They are what is returned if an exception is thrown before parseLogin returns.
    result[0] = Integer.valueOf(0);
    result[1] = null;
    result[2] = fragment.activity.getResources().getString(R.string.could_not_connect);
    this.addressParts = fields;
    try
    {
      String url = OrderSDK.getInstance().getApi_server() + "order/dominos/dominos_store.json?" + OrderUtils.getUrlParameters(fragment.activity.getApplicationContext());
      OrderUtils.log("url", url);
      // The phone is sent only when the stored value is non-blank and is_phone_verified is true or
      // missing, because that flag defaults to true.
      if ((fragment.prefs.getBoolean("is_phone_verified", true)) && (fragment.prefs.getString("phone", "").trim().length() > 0))
        this.params.add(new BasicNameValuePair("phone", fragment.prefs.getString("phone", "")));
      // The fields are read by position: flat number at 0 and street at 1 are always read. Index 2
      // is read only when area1Input is non-blank, and index 3 only when area2Input is non-blank,
      // so four entries are needed whenever area2 is filled.
      this.params.add(new BasicNameValuePair("flat_no", fields[0]));
      this.params.add(new BasicNameValuePair("street_add", fields[1]));
      if (!"".equals(fragment.area1Input.getText().toString().trim()))
        this.params.add(new BasicNameValuePair("area1", fields[2]));
      if (!"".equals(fragment.area2Input.getText().toString().trim()))
        this.params.add(new BasicNameValuePair("area2", fields[3]));
      // localityId is always sent as "locality". The "sublocality" is sent only when one was
      // chosen, which is a non-zero id.
      this.params.add(new BasicNameValuePair("locality", "" + fragment.localityId));
      if (fragment.subLocalityId != 0)
        this.params.add(new BasicNameValuePair("sublocality", "" + fragment.subLocalityId));
      this.params.add(new BasicNameValuePair("city", fragment.subzoneName));
      OrderUtils.log("nameValuePairs", this.params.toString());
      // The array from parseLogin replaces the default, so its slots must follow the layout that
      // handleStoreResult reads.
      result = JsonParser.parseLogin(OrderUtils.getParser(RequestSender.sendPost(url, this.params, fragment.getActivity())), fragment.prefs);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return result;
  }

  public void handleStoreResult(Object[] result)
  {
    // Nothing happens if the fragment was detached before the request finished.
    if (fragment.isAdded())
    {
      fragment.rootView.findViewById(R.id.add_user_progress_container).setVisibility(View.GONE);
      // A non-null address in slot 1 means success. Otherwise the message in slot 2 is shown, with
      // a generic error as fallback when the array is null, too short or has no message.
      if ((result != null) && (result.length > 1) && (result[1] != null))
      {
        OrderUtils.hideKeyboard(fragment.activity, fragment.getView());
        Intent intent = new Intent(fragment.activity, DeliveryMenuActivity.class);
        Bundle bundle = new Bundle();
        // The restaurant id goes into the intent directly. The address and flags go into the
        // bundle, which is copied into the intent and also handed to the container activity.
        intent.putExtra("res_id", (Integer)result[0]);
        bundle.putSerializable("selectedAddress", (Serializable)result[1]);
        bundle.putInt("REQUEST_CODE", 1901);
        bundle.putString("source", "fromHome");
        bundle.putBoolean("is_dominos", true);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, 120);
        ((ZFragmentContainerActivity)fragment.activity).finishWithAddressSelected(bundle);
      }
      else if ((result != null) && (result.length > 2) && (result[2] != null))
        Toast.makeText(fragment.activity, result[2].toString(), Toast.LENGTH_SHORT).show();
      else
        Toast.makeText(fragment.activity, fragment.activity.getResources().getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onPreExecute()
  {
    super.onPreExecute();
    fragment.rootView.findViewById(R.id.add_user_progress_container).setAlpha(0.5F);
    fragment.rootView.findViewById(R.id.add_user_progress_container).setVisibility(View.VISIBLE);
  }
}
