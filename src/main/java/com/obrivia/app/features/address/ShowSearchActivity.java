/*
 * Runs an address search screen backed by a Places GoogleApiClient that is connected in onStart
 * and disconnected in onStop. Saved addresses are read from a JSON preference with Gson and shown
 * first. Typing non-empty text while connected filters through the adapter's Places autocomplete;
 * otherwise the saved list is rebuilt and shown again. Picking an entry returns its address,
 * latitude and longitude as an OK result and finishes the activity.
 */
package com.obrivia.app.features.address;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.models.address.AddressModel;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * Search screen that lists saved addresses and place suggestions for the typed text.
 */
public class ShowSearchActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        PlaceAutoCompleteAdapter.PlaceAutoCompleteInterface{

    /**
     * Passed to the adapter as the bounds given to each autocomplete query.
     */
    private static final LatLngBounds BOUNDS_INDIA = new LatLngBounds(
            new LatLng(0, 0), new LatLng(0, 0));

    Context context;
    GoogleApiClient apiClient;
    LinearLayoutManager layoutManager;
    PlaceAutoCompleteAdapter adapter;
    private RecyclerView mRecyclerView;
    EditText searchEditText;

    @Override
    public void onStart() {
        apiClient.connect();
        super.onStart();
    }

    @Override
    public void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_search);

        context = this;
        // enableAutoManage ties the client to this activity and sends unresolved connection
        // failures to onConnectionFailed.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        initViews();
    }

    private void initViews() {
        mRecyclerView = findViewById(R.id.show_search_recycler);
        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        searchEditText = findViewById(R.id.enter_address_edit_text);

        // The adapter is built on this same list, so refilling it in place updates what is shown
        // until a filter result replaces the adapter's list.
        final ArrayList<AddressModel> savedAddresses = new ArrayList<>();
        getSavedAddresses(savedAddresses);
        adapter = new PlaceAutoCompleteAdapter(this, R.layout.item_auto_complete,
                apiClient, BOUNDS_INDIA, null, savedAddresses);

        mRecyclerView.setAdapter(adapter);

        searchEditText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (count == 0) {
                    savedAddresses.clear();
                    getSavedAddresses(savedAddresses);
                }
                // Empty text, or a client that is not yet connected, falls back to the saved
                // addresses; replaceResults then copies them into whatever list the adapter holds
                // and the view is refreshed.
                if (!s.toString().equals("") && apiClient.isConnected()) {
                    adapter.getFilter().filter(s.toString());
                } else {
                    savedAddresses.clear();
                    getSavedAddresses(savedAddresses);
                    adapter.replaceResults(savedAddresses);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Connection events need no handling here, because onTextChanged checks isConnected on each
     * keystroke.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void getSavedAddresses(ArrayList<AddressModel> savedAddresses) {
        // Appends to the given list rather than replacing it, so callers clear it first; when the
        // stored string is empty nothing is added.
        String jsonAddressList = PreferenceUtils.getAddressList("");
        if ((!jsonAddressList.equals(""))) {
            Gson gson = new Gson();
            ArrayList<AddressModel> oldAddressList = gson.fromJson(jsonAddressList,
                    new TypeToken<ArrayList<AddressModel>>(){}.getType());
            savedAddresses.addAll(oldAddressList);
        }
    }

    @Override
    public void onPlaceClick(AddressModel addressModel) {
        Intent intent = new Intent();
        // The caller reads the pick from the extras "address", "latitude" and "longitude"; for a
        // prediction, the coordinates are whatever its place look-up had filled in by the time of
        // the tap.
        intent.putExtra("address", addressModel.getAddress());
        intent.putExtra("latitude", addressModel.getLat());
        intent.putExtra("longitude", addressModel.getLon());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
