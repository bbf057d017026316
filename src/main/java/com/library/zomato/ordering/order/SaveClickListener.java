/*
 * Validates the address form, then SaveAddressTask posts it to the server on the pool executor.
 * When the response carries a positive id, the task returns the address to the calling activity
 * and finishes it. The fragment's loading flag is set in onPreExecute and cleared in
 * onPostExecute, and onClick ignores taps while it is set.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.http.ResponseParser;
import com.library.zomato.ordering.utils.OrderUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;

/**
 * Saves the address of the address form: the area and the address text are required. The saved
 * address is handed back as the "address" extra of RESULT_OK.
 */
class SaveClickListener implements View.OnClickListener {

    final AddUserAddressFragment fragment;

    SaveClickListener(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A tap during a running save is ignored, so one form is never posted twice at once.
        if (fragment.loading) {
            return;
        }
        boolean valid = true;
        // subzoneId stays 0 until SubzoneAdapter.select picks an area; typing in the area field
        // resets it to 0.
        if (fragment.subzoneId <= 0) {
            fragment.subzoneError.setText(fragment.getString(R.string.required_field));
            fragment.subzoneError.setVisibility(View.VISIBLE);
            valid = false;
        }
        if (fragment.addressLine1Input.getText().toString().trim().length() == 0) {
            fragment.addressLine1Input.setError(fragment.getString(R.string.required_field));
            valid = false;
        }
        if (!valid) {
            return;
        }
        fragment.hideKeyboard();
        new SaveAddressTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Posts the form and yields the parsed saved address, or null on any failure.
     */
    static class SaveAddressTask extends AsyncTask<Void, Void, UserAddress> {

        final AddUserAddressFragment fragment;
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        /**
         * All values are read from the views here, on the UI thread, so doInBackground never
         * touches views. address_id is 0 when the fragment holds no existing address.
         */
        SaveAddressTask(AddUserAddressFragment fragment) {
            this.fragment = fragment;
            params.add(new BasicNameValuePair("address_id", String.valueOf(fragment.address != null ? fragment.address.getId() : 0)));
            params.add(new BasicNameValuePair("delivery_subzone_id", String.valueOf(fragment.subzoneId)));
            params.add(new BasicNameValuePair("address", fragment.addressLine1Input.getText().toString().trim()));
            params.add(new BasicNameValuePair("alias", fragment.aliasInput.getText().toString().trim()));
            params.add(new BasicNameValuePair("special_instructions", fragment.instructionsInput.getText().toString().trim()));
            params.add(new BasicNameValuePair("res_id", String.valueOf(fragment.resId)));
        }

        @Override
        protected void onPreExecute() {
            fragment.loading = true;
        }

        @Override
        protected UserAddress doInBackground(Void... voids) {
            // Any exception from building the URL, sending the request or parsing the reply
            // becomes null, which onPostExecute reports with a retry toast.
            try {
                String url = OrderSDK.getInstance().getApi_server() + "order/address/save_user_address.xml?" + OrderUtils.getUrlParams(fragment.activity);
                return ResponseParser.parseSavedAddress(OrderUtils.getContent(RequestSender.sendPost(url, params, fragment.activity)));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(UserAddress address) {
            // The flag is cleared on every outcome, before the isAdded check, so a save that ends
            // after the fragment detached still unlocks the button.
            fragment.loading = false;
            if (!fragment.isAdded()) {
                return;
            }
            // A reply without a positive id is treated as a failure, the same as null.
            if (address == null || address.getId() <= 0) {
                Toast.makeText(fragment.activity, fragment.getString(R.string.error_try_again), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("address", address);
            fragment.activity.setResult(Activity.RESULT_OK, intent);
            fragment.activity.finish();
        }
    }
}
