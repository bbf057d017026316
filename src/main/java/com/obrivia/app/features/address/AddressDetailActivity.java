/*
 * Shows the user's saved addresses in a list and, when no latitude is stored yet, tries to find
 * the device's location and save it. The presenter's read result is turned into AddressModel
 * objects, saved to preferences as JSON, then read back and parsed into the adapter's list; a
 * delete goes through the presenter and its callback reads the list again. Location runs
 * permission, then a settings check, then a fresh fix (or the last known one), then a reverse
 * geocode, and ends by writing latitude, longitude, address text and country codes to preferences.
 * A 15-second timer opens place autocomplete (request 1000) if by then neither a fix nor a picked
 * place has cleared waitingForLocation.
 */
package com.obrivia.app.features.address;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.address.AddressModel;
import com.obrivia.app.models.address.create.CreateUserAddress;
import com.obrivia.app.models.address.delete.DeleteUserAddress;
import com.obrivia.app.models.address.read.ReadUserAddress;
import com.obrivia.app.models.address.update.UpdateUserAddress;
import com.obrivia.app.presenter.PlaceSearchRequestsPresenter;
import com.obrivia.app.utils.DialogRationaleLocation;
import com.obrivia.app.utils.PreferenceUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class AddressDetailActivity extends AppCompatActivity implements PlaceSearchRequestsPresenter.PlaceSearchPresenterToView{
    public static final String TAG = "AddressDetailActivity";
    /**
     * Static and shared across instances; onResume rebuilds the list from the cached JSON only
     * when this equals AddAddressActivity.TAG.
     */
    public static String TAG_OTHER = "";
    private AddressAdapter mAdapter;
    private PlaceSearchRequestsPresenter presenter;
    private ProgressDialog progressDialog;
    private Button addButton;
    /**
     * Stored latitude read once in onCreate; the preference default "0.0" means nothing is stored
     * yet.
     */
    private String getLocationLatitude;
    /**
     * One scratch field shared by the read callback's copy loop and the adapter's bind step, each
     * of which overwrites it.
     */
    private AddressModel addressModel;
    private List<AddressModel> list;
    private RecyclerView recyclerView;
    /**
     * Location.getAccuracy is in metres, so only fixes tighter than 100 m pass the filter in
     * getCurrentLocation.
     */
    private static final float SUFFICIENT_ACCURACY = 100.0f;
    /**
     * Used both as the request's expiration and as the Rx timeout, so both limits are 10 seconds.
     */
    private static final long LOCATION_TIMEOUT_IN_SECONDS = 10l;
    /**
     * Passed to LocationRequest.setInterval, which takes milliseconds.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 60l;
    private static final int FETCH_LOCATION = 1;
    /**
     * Request code given to the settings resolution dialog and matched again in onActivityResult.
     */
    int locationRequestCode = FETCH_LOCATION;
    /**
     * Set to false once a geocoded fix or a picked place arrives; the 15-second fallback acts only
     * while it is still true.
     */
    boolean waitingForLocation = true;
    /**
     * Taken from the "TAG" extra; it decides whether rows show edit and delete and whether tapping
     * a row picks it and closes the screen.
     */
    private String tagValue = "";
    /**
     * Created during construction on the main thread, so the delayed fallback runs on the main
     * thread too.
     */
    final Handler handler = new Handler();
    private String jsonString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);
        presenter = new PlaceSearchRequestsPresenter();
        // Asynchronous; the address list comes back through sendPlaceSearchReadData, which sets
        // the adapter.
        presenter.readUserAddressFromApi(this);
        getLocationLatitude = PreferenceUtils.getDummyLat("0.0");
        // "0.0" is the default for an unset latitude, so location is looked up only while none is
        // saved.
        if(getLocationLatitude.equals("0.0")){
            getLocation();
        }
        tagValue = getIntent().getStringExtra("TAG");

        recyclerView = (RecyclerView) findViewById(R.id.activity_detail_recycler);
        addButton = (Button) findViewById(R.id.add_new_address_btn);
        // Starts empty; no adapter is attached until the read result arrives or onResume rebuilds
        // from the cache.
        list = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(MainApplication.mContext);
        recyclerView.setLayoutManager(layoutManager);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddressDetailActivity.this,AddAddressActivity.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onResume() {
        // Reparses the cached list only in this case; with an empty cache the current list is kept
        // and just given a new adapter.
        if(TAG_OTHER.equals(AddAddressActivity.TAG)) {
            jsonString = PreferenceUtils.getAddressList("");
            if (jsonString != null && !jsonString.equals("")) {
                Gson gson = new Gson();
                // An anonymous TypeToken subclass keeps the generic type ArrayList<AddressModel>
                // so Gson can build typed elements.
                Type type = new TypeToken<ArrayList<AddressModel>>() {
                }.getType();
                list = gson.fromJson(jsonString, type);

            }
            mAdapter = new AddressAdapter(list);
            recyclerView.setAdapter(mAdapter);
        }
        super.onResume();
    }

    @Override
    public void sendPlaceSearchReadData(ReadUserAddress readUserAddress) {
        // Each server entry is copied field by field into an AddressModel, the shape saved in
        // preferences and shown by the adapter.
        ArrayList<AddressModel> addressModelArrayList = new ArrayList<>();
        // Null or empty responses skip the loop, so an empty list "[]" is saved, which then parses
        // back to an empty list and clears the screen.
        if(readUserAddress != null && readUserAddress.getAddress() != null && readUserAddress.getAddress().size() > 0) {
            for (int i = 0; i < readUserAddress.getAddress().size(); i++) {
                addressModel = new AddressModel(readUserAddress.getAddress().get(i).getAddress(),readUserAddress.getAddress().get(i).getLat(),readUserAddress.getAddress().get(i).getLng(),readUserAddress.getAddress().get(i).getId(),readUserAddress.getAddress().get(i).getLandmark(),readUserAddress.getAddress().get(i).getAddressName(),readUserAddress.getAddress().get(i).getTypeOfAddress(),readUserAddress.getAddress().get(i).getLocalAddress());
                addressModelArrayList.add(addressModel);
            }
        }
        Gson gson1 = new Gson();
        // The list goes through preferences and back, so what is shown always matches the cache
        // that onResume later reads.
        jsonString = gson1.toJson(addressModelArrayList);
        PreferenceUtils.setAddressList(jsonString);
        addressModelArrayList = new ArrayList<>();
        jsonString = PreferenceUtils.getAddressList("");

        if (jsonString != null && !jsonString.equals("")) {
            Gson gson2 = new Gson();
            Type type = new TypeToken<ArrayList<AddressModel>>() {
            }.getType();
            list = gson2.fromJson(jsonString, type);

        }

        // A new adapter is built on each result rather than the old one being updated, so the list
        // is redrawn from scratch.
        mAdapter = new AddressAdapter(list);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void sendPlaceSearchCreateData(CreateUserAddress createUserAddress) {

    }

    @Override
    public void sendPlaceSearchUpdateData(UpdateUserAddress updateUserAddress) {

    }

    @Override
    public void onError(String str) {

    }

    @Override
    public void sendPlaceSearchDeleteData(DeleteUserAddress deleteUserAddress) {
        // After a delete the whole list is read from the server again; that result replaces the
        // cache and the adapter.
        presenter.readUserAddressFromApi(this);
        Toast.makeText(MainApplication.mContext,
                getResources().getString(R.string.address_deleted_erased_forgotten),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the place autocomplete request from the fallback paths; the picked place's
        // coordinates and address are stored like a geocoded fix.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            Place place = PlaceAutocomplete.getPlace(this, data);
            waitingForLocation = false;
            PreferenceUtils.setDummyLat(String.valueOf(place.getLatLng().latitude));
            PreferenceUtils.setDummyLon(String.valueOf(place.getLatLng().longitude));
            PreferenceUtils.setLastSelected(String.valueOf(place.getAddress()));
        } else if (requestCode == locationRequestCode && resultCode == RESULT_OK) {
            getCurrentLocation(MainApplication.mContext);
        }
    }

    private void getLocation() {
        progressDialog = new ProgressDialog(this);
        // Checked again here because getLocation reads preferences itself rather than using
        // getLocationLatitude.
        String dummyLat = PreferenceUtils.getDummyLat("0.0");
        if(dummyLat == null || dummyLat.equals("0.0")) {
            progressDialog.setMessage("Fetching location");
            progressDialog.show();
            // Fall back to manual address entry if no location arrived in time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (waitingForLocation) {
                        Toast.makeText(MainApplication.mContext, getResources().getString(R.string.enter_address_manually), Toast.LENGTH_LONG).show();
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        try {
                            // Autocomplete results are limited to the stored country code, "IN"
                            // when none is stored.
                            AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setCountry(PreferenceUtils.getCountryActualCode("IN")).build();
                            Intent i = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(autocompleteFilter).build(AddressDetailActivity.this);
                            startActivityForResult(i, 1000);
                        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_googleplay_services), Toast.LENGTH_SHORT).show();
                        }


                    }
                }
            }, 15000L);
            // The permission check and everything after it run through callbacks, so a fix or the
            // fallback arrives later than this call returns.
            locationPermission(locationRequestCode, this);
            progressDialog.dismiss();
        }
    }

    private void locationPermission(int REQUEST_CALL,Context context)
    {
        // Only coarse location is requested; denial does nothing further, leaving the 15-second
        // fallback as the only way forward.
        Dexter.withActivity((Activity) context).withPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION).withListener(new PermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                checkIsGpsOn(REQUEST_CALL, context);
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {

            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                // While the activity is finishing no rationale dialog is built, and the token is
                // neither continued nor cancelled.
                if (!isFinishing()) {
                    DialogRationaleLocation dialogRationale = new DialogRationaleLocation(context);
                    dialogRationale.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The permission request continues only if the rationale dialog set
                            // needProceed; otherwise it ends as refused.
                            if (DialogRationaleLocation.needProceed) {
                                token.continuePermissionRequest();
                            } else {
                                token.cancelPermissionRequest();
                            }
                        }
                    });
                }
            }
        }).check();
    }

    /**
     * Asks Play services whether device settings allow a high-accuracy request and picks the next
     * step from the answer.
     */
    private void checkIsGpsOn(int locationRequestCode, Context context) {
        GoogleApiClient googleApiClient = null;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // A 10-second interval with a 5-second fastest interval, used only to describe the request
        // for the settings check.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // Makes the settings dialog appear without a "never" choice whenever a change is needed.
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result1) {
                final Status status = result1.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. You can initialize location requests here.
                        getCurrentLocation(MainApplication.mContext);
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Settings cannot be changed, so use the last known location instead
                        getLastKnownLocation(MainApplication.mContext);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult().
                            status.startResolutionForResult((Activity) context, locationRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                }
            }
        });


    }

    /**
     * Reads the fused provider's cached last location; it may be null, and getAddress then returns
     * without storing anything.
     */
    private void getLastKnownLocation(Context context) {
        ReactiveLocationProvider reactiveLocationProvider = new ReactiveLocationProvider(context);
        FusedLocationProviderClient mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(MainApplication.mContext);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Task<Location> locationResult = mFusedLocationProviderClient.getLastLocation();


            // Bound to this activity, so the listener is dropped if the activity stops before the
            // task completes.
            locationResult.addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {

                    Location location = task.getResult();
                    getAddress(context, location);
                }
            });
        }
    }

    public void getAddress(Context context, Location location) {
        // No location (e.g. timed out): leave the pending manual-entry fallback in place
        if (location == null) {
            return;
        }
        // Uses the device's current locale, so address lines and country names come back in that
        // language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        String result = "";
        try {
            // Asks for at most one match, so only index 0 is ever read.
            List<android.location.Address> addressList = geocoder.getFromLocation(
                    location.getLatitude(), location.getLongitude(), 1);
            if ((addressList != null && addressList.size() > 0 && addressList.get(0) != null) && (addressList.get(0).getAddressLine(0) != null)) {
                if ((addressList != null && addressList.size() > 0 && addressList.get(0) != null) && addressList.get(0).getAddressLine(1) != null) {
                    if ((addressList != null && addressList.size() > 0 && addressList.get(0) != null) && addressList.get(0).getAddressLine(2) != null) {
                        result = addressList.get(0).getAddressLine(0) + ", " + addressList.get(0).getAddressLine(1) + ", " + addressList.get(0).getAddressLine(2);
                    } else {
                        result = addressList.get(0).getAddressLine(0) + ", " + addressList.get(0).getAddressLine(1);
                    }
                } else {
                    result = addressList.get(0).getAddressLine(0);
                }
            }
            String addressCountry = "";
            if (addressList != null && addressList.size() > 0 && addressList.get(0) != null) {
                addressCountry = addressList.get(0).getCountryName();
                // The geocoder's own country code is kept apart as the "actual" code that filters
                // autocomplete.
                PreferenceUtils.setCountryActualCode(addressList.get(0).getCountryCode());
                // The app code is "IN" for India, "AE" for the United Arab Emirates, and "GLO" for
                // any other country name.
                String countryCode = "GLO";

                if (addressCountry.equalsIgnoreCase("India")) {
                    countryCode = "IN";
                } else if (addressCountry.equalsIgnoreCase("United Arab Emirates")) {
                    countryCode = "AE";
                }

                // Marks the server country for update when the code changes or the flag is already
                // set; e.g. stored "IN" and a fix in the UAE give "AE", so the flag becomes true.
                if (!PreferenceUtils.getCountryCode("IN").equals(countryCode) || PreferenceUtils.isServerCountryUpdated(false)) {
                    PreferenceUtils.toUpdateServerCountry(true);
                }


                PreferenceUtils.setCountryCode(countryCode);
            }

        } catch (IOException e) {
            e.printStackTrace();

        }
        progressDialog.dismiss();
        // Cleared before the coordinates are saved so the pending 15-second fallback no longer
        // opens autocomplete.
        waitingForLocation = false;
        PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
        PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
        PreferenceUtils.setLastSelected(String.valueOf(result));
        String dummyLat = PreferenceUtils.getDummyLat("0.0");
        // String.valueOf(0.0) is "0.0", so this holds only for a fix at exactly zero latitude,
        // which is then treated as no location and sent to autocomplete.
        if(dummyLat.equals("0.0")) {
            try {
                AutocompleteFilter autocompleteFilter = new AutocompleteFilter.Builder().setCountry(PreferenceUtils.getCountryActualCode("IN")).build();
                Intent i = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(autocompleteFilter).build(AddressDetailActivity.this);
                startActivityForResult(i, 1000);
            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_googleplay_services), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getCurrentLocation(Context context) {
        ReactiveLocationProvider reactiveLocationProvider = new ReactiveLocationProvider(context);
        if(ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            // Asks for high-accuracy updates that expire after 10 seconds; the Rx chain below
            // keeps only the first good fix.
            reactiveLocationProvider.getUpdatedLocation(LocationRequest
                    .create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setExpirationDuration(TimeUnit.SECONDS.toMillis(LOCATION_TIMEOUT_IN_SECONDS))
                    .setInterval(LOCATION_UPDATE_INTERVAL))
                    .filter(new Func1<Location, Boolean>() {
                        @Override
                        public Boolean call(Location location) {
                            // A 40 m fix passes and a 150 m fix is dropped, so an inaccurate
                            // stream waits until the timeout.
                            return location.getAccuracy() < SUFFICIENT_ACCURACY;
                        }
                    })
                    .timeout(LOCATION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS, Observable.just((Location) null), AndroidSchedulers.mainThread())
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Location>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // Any stream error falls back to the cached last location;
                                // exceptions thrown by that fallback are swallowed.
                                getLastKnownLocation(MainApplication.mContext);
                            }catch(Exception e1){

                            }
                        }

                        @Override
                        public void onNext(Location location) {
                            // The first fix is delivered on the main thread, where getAddress
                            // touches the dialog and starts activities.
                            getAddress(context, location);
                        }
                    });
        }
    }


    /**
     * Binds the given list to address cards; it holds that same list object, so the list field
     * above it and this one are separate references.
     */
    public class AddressAdapter
            extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView addressOtherTextview,titleOther;
            public View otherAddressWrapper;
            public ImageView editOther,deleteOther;
            public ViewHolder(View view) {
                super(view);
                 otherAddressWrapper = view.findViewById(R.id.other_address_wrapper);
                 titleOther = (TextView) view.findViewById(R.id.other_address_title);
                 addressOtherTextview = (TextView) view.findViewById(R.id.other_address_textview);
                 editOther = (ImageView) view.findViewById(R.id.other_address_edit);
                 deleteOther = (ImageView) view.findViewById(R.id.other_address_delete);
                // Edit and delete are shown when tagValue is "", AddAddressActivity.TAG or
                // "FragmentProfile", and hidden for any other caller tag.
                if((!tagValue.equals("")) && !((tagValue.equals(AddAddressActivity.TAG)) ||
                        (tagValue.equals("FragmentProfile")))){
                    editOther.setVisibility(View.GONE);
                    deleteOther.setVisibility(View.GONE);
                }
            }
        }

        private List<AddressModel> list;

        public AddressAdapter(List<AddressModel> list) {
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.place_search_other_card, viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int i) {
            addressModel = list.get(i);
            // The card text is the local address, then ", ", then the main address.
            String address = addressModel.getLocalAddress()+", "+addressModel.getAddress();
            viewHolder.addressOtherTextview.setText(address);
            // The card title is the address name, or the address type when the name is the empty
            // string.
            if(!addressModel.getAddressName().equals("")){
                viewHolder.titleOther.setText(addressModel.getAddressName());
            }else{
                viewHolder.titleOther.setText(addressModel.getTypeOfAddress());
            }

            viewHolder.deleteOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read when the icon is tapped; the presenter's delete result comes
                    // back to sendPlaceSearchDeleteData, which reloads the list.
                    presenter.deleteUserAddressFromApi(list.get(i).getId(),AddressDetailActivity.this);

                }
            });
            viewHolder.editOther.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(AddressDetailActivity.this,AddAddressActivity.class);
                    // Tagging the intent with AddAddressActivity.TAG, along with the address, id
                    // and landmark, gives that screen the address to change.
                    intent.putExtra("TAG",AddAddressActivity.TAG);
                    intent.putExtra("address",list.get(i).getAddress());
                    intent.putExtra("addressId",list.get(i).getId());
                    intent.putExtra("landmark",list.get(i).getLandmark());
                    startActivity(intent);

                }
            });
            viewHolder.otherAddressWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only when opened with a caller tag does tapping a row save its position to
                    // preferences and close this screen; with no tag it does nothing.
                    if(!tagValue.equals("")) {
                        PreferenceUtils.setAddressPosition(i);
                        finish();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the list given to this adapter, which is replaced rather than changed
            // whenever the list is reloaded.
            return list.size();
        }

    }


}
