/*
 * Lets the user pick a location, from a map fragment or from Google Places autocomplete, label it
 * home, work or other, and send it to a presenter that creates or updates the address on a server.
 * The map callbacks and the autocomplete result both fill geoAddress, latitude and longitude,
 * which the save button passes to the presenter together with the typed local address, landmark
 * and kind. The presenter answers through this activity's callbacks. A create appends the returned
 * address to the cached list. An update starts a fresh read whose result replaces the cache. After
 * either success the list is written to preferences as JSON and the activity finishes if it is in
 * front. The recycler shows the cached addresses, and each row can delete its address through the
 * presenter.
 */
package com.obrivia.app.features.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.address.AddressModel;
import com.obrivia.app.models.address.create.CreateUserAddress;
import com.obrivia.app.models.address.delete.DeleteUserAddress;
import com.obrivia.app.models.address.read.ReadUserAddress;
import com.obrivia.app.models.address.update.UpdateUserAddress;
import com.obrivia.app.presenter.PlaceSearchRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddAddressActivity extends AppCompatActivity implements FragmentAddressMap.MapsToAddressDetail, PlaceSearchRequestsPresenter.PlaceSearchPresenterToView {
    public static String TAG = "AddAddressActivity";
    /**
     * True only when the launching intent's "TAG" extra equals this class's TAG; it then makes the
     * save button call the update request with idForUpdate instead of the create request.
     */
    private boolean update = false;
    private AddressModel addressModel;
    private String idForUpdate;
    private String addressForUpdate;
    private String landmarkForUpdate;
    private TextView addressFromGoogleApi;
    private FragmentAddressMap fragmentAddressMap;
    private EditText localAddress;
    private EditText landmarkProfile;
    private EditText otherAddressName;
    private View otherAddressLine;
    private TextView homeAddressProfile;
    private TextView workAddressProfile;
    private TextView otherAddressProfile;
    private View addAddressButtonProfile;
    private String typeOfAddress = "";
    private String otherAddressNameString = "";
    private String localAddressString = "";
    private PlaceSearchRequestsPresenter presenter;
    /**
     * 0 means no kind chosen, 1 home, 2 work, 3 other; set by the three chip listeners and turned
     * into typeOfAddress when the user saves.
     */
    private int saveAs = 0;
    private String landmark = "";
    /**
     * geoAddress, latitude and longitude are filled only by the map fragment callbacks or by an
     * autocomplete result, and are sent to the presenter as they stand when the user saves.
     */
    private String geoAddress = "";
    private ImageView search;
    private String latitude;
    private String longitude;
    private View savedAddressText;
    /**
     * Kept in step with onResume and onPause so that the presenter callbacks call finish() only
     * while this screen is visible.
     */
    private boolean activityInForeGround;
    private String jsonString = "";
    private AddAddressAdapter mAdapter;
    /**
     * Backs the adapter; it is loaded from preferences in onCreate, grows on create and shrinks on
     * row delete, and each change is saved back as JSON.
     */
    private List<AddressModel> list;
    /**
     * Filled only from a read response and then stored whole; it starts empty for each instance,
     * so the stored list becomes exactly what the read returned.
     */
    private List<AddressModel> setList;
    private String tagValue;
    private RecyclerView addressRecycler;


    @Override
    protected void onPause() {
        activityInForeGround = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        activityInForeGround = true;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        tagValue = getIntent().getStringExtra("TAG");
        // The update fields are read here only when the caller tagged the intent with this class's
        // TAG; any other tag or no tag means a new address.
        if (tagValue != null && !tagValue.equals("")) {
            if (tagValue.equals(TAG)) {
                update = true;
                addressForUpdate = getIntent().getStringExtra("address");
                landmarkForUpdate = getIntent().getStringExtra("landmark");
                idForUpdate = getIntent().getStringExtra("addressId");
            }
        }

        presenter = new PlaceSearchRequestsPresenter();

        addressFromGoogleApi = (TextView) findViewById(R.id.address_from_api);
        fragmentAddressMap = new FragmentAddressMap();
        // The fragment reports the picked address and coordinates back through onAddressReceived
        // and setLatLng on this activity.
        fragmentAddressMap.setMapsToAddressListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
        // The "FRAGMENT_ADDRESS_MAP" tag is how onActivityResult finds this fragment again to move
        // the map; commitAllowingStateLoss does not throw if state has already been saved.
        transaction.replace(R.id.maps_container, fragmentAddressMap, "FRAGMENT_ADDRESS_MAP").commitAllowingStateLoss();

        localAddress = (EditText) findViewById(R.id.local_address);
        landmarkProfile = (EditText) findViewById(R.id.landmark_profile);
        otherAddressName = (EditText) findViewById(R.id.other_address_name);
        otherAddressLine = findViewById(R.id.other_address_line);
        homeAddressProfile = (TextView) findViewById(R.id.home_address_profile);
        workAddressProfile = (TextView) findViewById(R.id.work_address_profile);
        otherAddressProfile = (TextView) findViewById(R.id.other_address_profile);
        addAddressButtonProfile = findViewById(R.id.add_address_btn_profile);
        addressRecycler = (RecyclerView) findViewById(R.id.recycler_address);
        savedAddressText = findViewById(R.id.text_saved_address);

        search = (ImageView) findViewById(R.id.search);

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY)
                                    .build(AddAddressActivity.this);
                    // Request code 1001 is the branch in onActivityResult that also recentres the
                    // map on the chosen place.
                    startActivityForResult(intent, 1001);
                } catch (GooglePlayServicesRepairableException e) {
                    // Indicates that Google Play Services is either not installed or not up to date.
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Indicates that Google Play Services is not available and the problem is not easily
                    // resolvable.
                }
            }
        });

        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAdapter = new AddAddressAdapter();
        addressRecycler.setLayoutManager(mLayoutManager);
        addressRecycler.setAdapter(mAdapter);

        activityInForeGround = true;
        setList = new ArrayList<>();
        list = new ArrayList<>();

        jsonString = PreferenceUtils.getAddressList("");
        if (!jsonString.equals("")) {
            // The TypeToken gives Gson the element type, so the JSON array is parsed into
            // AddressModel objects rather than generic maps; when nothing is stored, list stays
            // the empty ArrayList made above.
            list = new Gson().fromJson(jsonString, new TypeToken<ArrayList<AddressModel>>() {}.getType());
        }
        // The "saved addresses" heading is shown only when at least one cached address exists.
        if (list.size() == 0) {
            savedAddressText.setVisibility(View.GONE);
        } else {
            savedAddressText.setVisibility(View.VISIBLE);
        }
        // The adapter reads the list field on every call, so after list is replaced above, this
        // refresh makes it show the loaded addresses.
        mAdapter.notifyDataSetChanged();

        if (update) {
            // In update mode the address text and landmark start from the values passed by the
            // caller.
            addressFromGoogleApi.setText(addressForUpdate);
            landmarkProfile.setText(landmarkForUpdate);
        }

        addressForUpdate = getIntent().getStringExtra("address");
        landmarkForUpdate = getIntent().getStringExtra("landmark");
        idForUpdate = getIntent().getStringExtra("addressId");

        // Each of the three chip listeners sets saveAs, gives its own chip the overlay colour and
        // clears the other two; only the "other" chip shows the name field and its line.
        homeAddressProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAs = 1;
                otherAddressName.setVisibility(View.GONE);
                otherAddressLine.setVisibility(View.GONE);

                homeAddressProfile.setBackgroundColor(ContextCompat.getColor(MainApplication.mContext, R.color.overlay));
                workAddressProfile.setBackgroundColor(ContextCompat.getColor(MainApplication.mContext, R.color.transparent));
                otherAddressProfile.setBackgroundColor(ContextCompat.getColor(MainApplication.mContext, R.color.transparent));

            }
        });

        workAddressProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAs = 2;

                otherAddressName.setVisibility(View.GONE);
                otherAddressLine.setVisibility(View.GONE);

                workAddressProfile.setBackgroundColor(ContextCompat.getColor(MainApplication.mContext, R.color.overlay));
                homeAddressProfile.setBackgroundColor(ContextCompat.getColor(MainApplication.mContext, R.color.transparent));
                otherAddressProfile.setBackgroundColor(ContextCompat.getColor(MainApplication.mContext, R.color.transparent));
            }
        });

        otherAddressProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAs = 3;
                otherAddressName.setVisibility(View.VISIBLE);
                otherAddressLine.setVisibility(View.VISIBLE);

                otherAddressProfile.setBackgroundColor(ContextCompat.getColor(MainApplication.mContext, R.color.overlay));
                workAddressProfile.setBackgroundColor(ContextCompat.getColor(MainApplication.mContext, R.color.transparent));
                homeAddressProfile.setBackgroundColor(ContextCompat.getColor(MainApplication.mContext, R.color.transparent));
            }
        });

        addAddressButtonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for the length of a request; each validation return below
                // and every presenter callback enables it again, so a second tap cannot send a
                // duplicate request.
                addAddressButtonProfile.setClickable(false);
                // No kind chosen: nothing is sent and the user is asked to pick one.
                if (saveAs == 0) {
                    Toast.makeText(AddAddressActivity.this, R.string.which_address_again_choose_one_, Toast.LENGTH_SHORT).show();
                    addAddressButtonProfile.setClickable(true);
                } else {
                    landmark = landmarkProfile.getText().toString();
                    localAddressString = localAddress.getText().toString();

                    if (saveAs == 1) {
                        typeOfAddress = "HOME";
                        // Constructs a SingletonCleverTap with the event label and the chosen
                        // kind; the instance itself is not kept.
                        new SingletonCleverTap("Added or Edited Address","Home Address");

                    } else if (saveAs == 2) {
                        typeOfAddress = "WORK";
                        new SingletonCleverTap("Added or Edited Address","Work Address");

                    } else if (saveAs == 3) {
                        typeOfAddress = "OTHER";

                        new SingletonCleverTap("Added or Edited Address","Other Address");

                        otherAddressNameString = otherAddressName.getText().toString();
                        // An "other" address must have a name, so an empty name stops here before
                        // any request is made.
                        if (otherAddressNameString.equals("")) {
                            Toast.makeText(AddAddressActivity.this, getResources().getString(R.string.Does_this_others_address_have_a_name), Toast.LENGTH_SHORT).show();
                            addAddressButtonProfile.setClickable(true);

                            return;
                        }
                    }
                    // Create and update take much the same values in different argument orders;
                    // update also carries the address id. Results come back through the
                    // sendPlaceSearch callbacks and onError below.
                    if (update) {
                        presenter.updateUserAddressFromApi(geoAddress, idForUpdate, localAddressString, latitude, longitude, typeOfAddress, landmark, otherAddressNameString, AddAddressActivity.this);
                    } else {
                        presenter.createUserAddressFromApi(geoAddress, localAddressString, otherAddressNameString, latitude, longitude, typeOfAddress, landmark, AddAddressActivity.this);
                    }
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                latitude = Double.toString(place.getLatLng().latitude);
                longitude = Double.toString(place.getLatLng().longitude);
                geoAddress = place.getAddress().toString();
                addressFromGoogleApi.setText(place.getAddress());
            }
        } else if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // The fragment is looked up by its tag rather than taken from the field, so the
                // instance actually attached to the manager is the one moved.
                FragmentAddressMap fragmentAddressMap = (FragmentAddressMap) getSupportFragmentManager().findFragmentByTag("FRAGMENT_ADDRESS_MAP");
                Place place = PlaceAutocomplete.getPlace(this, data);
                latitude = Double.toString(place.getLatLng().latitude);
                longitude = Double.toString(place.getLatLng().longitude);
                geoAddress = place.getAddress().toString();
                addressFromGoogleApi.setText(place.getAddress());
                fragmentAddressMap.searchLocation(latitude, longitude);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        }
    }

    public void locationAddressSetText(String address) {
        // Splits on commas and keeps the parts just before the last one. Example: "12 Main St,
        // Park, City, State, Country" has 5 parts, so parts 1 to 3 give " Park,  City,  State".
        // The leading spaces kept by split add to the ", " separator. "A, B, C" gives "A,  B", and
        // an address with fewer than three parts is shown unchanged.
        List<String> items = Arrays.asList(address.split(","));
        List<String> result = new ArrayList<>((items));
        if (result.size() > 3) {
            address = result.get(result.size() - 4) + ", " + result.get(result.size() - 3) + ", " + result.get(result.size() - 2);
        } else if (result.size() > 2) {
            address = result.get(result.size() - 3) + ", " + result.get(result.size() - 2);
        }
        addressFromGoogleApi.setText(address);

    }

    @Override
    public void sendPlaceSearchReadData(ReadUserAddress readUserAddress) {
        addAddressButtonProfile.setClickable(true);
        if (readUserAddress != null && readUserAddress.getAddress() != null && readUserAddress.getAddress().size() > 0) {
            if (readUserAddress != null && readUserAddress.getAddress() != null && readUserAddress.getAddress().size() > 0) {
                for (int i = 0; i < readUserAddress.getAddress().size(); i++) {
                    // Each server address is copied field by field into an AddressModel, the same
                    // shape the adapter and preferences use.
                    addressModel = new AddressModel(readUserAddress.getAddress().get(i).getAddress(), readUserAddress.getAddress().get(i).getLat(), readUserAddress.getAddress().get(i).getLng(), readUserAddress.getAddress().get(i).getId(), readUserAddress.getAddress().get(i).getLandmark(), readUserAddress.getAddress().get(i).getAddressName(), readUserAddress.getAddress().get(i).getTypeOfAddress(), readUserAddress.getAddress().get(i).getLocalAddress());

                    setList.add(addressModel);
                }
            }
        }
        AddressDetailActivity.TAG_OTHER = TAG;

        String json = new Gson().toJson(setList);
        PreferenceUtils.setAddressList(json);
        if (activityInForeGround) {
            finish();
        }
    }

    @Override
    public void sendPlaceSearchCreateData(CreateUserAddress createUserAddress) {
        addAddressButtonProfile.setClickable(true);
        addressModel = new AddressModel(createUserAddress.getAddress().getAddress(), createUserAddress.getAddress().getLat(), createUserAddress.getAddress().getLng(), createUserAddress.getAddress().getId(), createUserAddress.getAddress().getLandmark(), createUserAddress.getAddress().getAddressName(), createUserAddress.getAddress().getTypeOfAddress(), createUserAddress.getAddress().getLocalAddress());
        list.add(addressModel);
        Gson gson = new Gson();
        // TAG_OTHER on AddressDetailActivity is set to this TAG on create as well as on re-read.
        AddressDetailActivity.TAG_OTHER = TAG;
        String json = gson.toJson(list);
        PreferenceUtils.setAddressList(json);
        Utility.showToast(this, MainApplication.getAppContext().getString(R.string.address_saved));
        if (activityInForeGround) {
            finish();
        }
    }

    @Override
    public void sendPlaceSearchUpdateData(UpdateUserAddress updateUserAddressResource) {
        // The update response itself is not read; fetching the full list again makes the cache
        // match the server, and the read callback enables the button and finishes.
        presenter.readUserAddressFromApi(this);

    }

    @Override
    public void sendPlaceSearchDeleteData(DeleteUserAddress deleteUserAddressResource) {
        addAddressButtonProfile.setClickable(true);

    }

    @Override
    public void onError(String error) {
        addAddressButtonProfile.setClickable(true);
    }

    @Override
    public void onAddressReceived(String address, boolean isAutoComplete) {
        addressFromGoogleApi.setText(address);
        geoAddress = address;
    }

    @Override
    public void setLatLng(Double latitude, Double longitude) {
        // Coordinates are kept as decimal strings, the same form the autocomplete branch stores,
        // because the presenter takes them as strings.
        this.latitude = Double.toString(latitude);
        this.longitude = Double.toString(longitude);

    }

    /**
     * Reads the outer list field live rather than holding a copy, so replacing or changing list
     * followed by a notify call is enough to refresh the rows.
     */
    class AddAddressAdapter extends RecyclerView.Adapter<AddAddressAdapter.CategoriesViewHolder> {

        @Override
        public AddAddressAdapter.CategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
            return new AddAddressAdapter.CategoriesViewHolder(v);
        }

        @Override
        public void onBindViewHolder(AddAddressAdapter.CategoriesViewHolder holder, int position) {
            // Binds by the holder's current adapter position rather than the position argument.
            holder.bindItem(holder.getAdapterPosition());
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        class CategoriesViewHolder extends RecyclerView.ViewHolder {
            TextView typeOfAddressView;
            TextView addressView;
            TextView landmarkView;
            TextView addressNameView;
            TextView otherAddressView;
            ImageView deleteButton;

            CategoriesViewHolder(View itemView) {
                super(itemView);
                typeOfAddressView = (TextView) itemView.findViewById(R.id.textview_type_of_address);
                addressView = (TextView) itemView.findViewById(R.id.textview_address);
                landmarkView = (TextView) itemView.findViewById(R.id.textview_landmark);
                addressNameView = (TextView) itemView.findViewById(R.id.textview_addressname);
                otherAddressView = (TextView) itemView.findViewById(R.id.textView_other_address);
                deleteButton = (ImageView) itemView.findViewById(R.id.imagebutton_delete);
            }

            /**
             * Each optional field is shown only when it is non-null and non-empty. Hiding it in
             * the else branch matters because rows are recycled and would otherwise keep text from
             * an earlier row. The local address goes into addressNameView and the address name
             * into otherAddressView.
             */
            private void bindItem(int position) {
                AddressModel model = list.get(position);
                if (model.getTypeOfAddress() != null && !model.getTypeOfAddress().equals("")) {
                    typeOfAddressView.setText(model.getTypeOfAddress());
                    typeOfAddressView.setVisibility(View.VISIBLE);
                } else {
                    typeOfAddressView.setVisibility(View.GONE);
                }
                if (model.getLocalAddress() != null && !model.getLocalAddress().equals("")) {
                    addressNameView.setText(model.getLocalAddress());
                    addressNameView.setVisibility(View.VISIBLE);
                } else {
                    addressNameView.setVisibility(View.GONE);
                }
                if (model.getAddress() != null && !model.getAddress().equals("")) {
                    addressView.setText(model.getAddress());
                    addressView.setVisibility(View.VISIBLE);
                } else {
                    addressView.setVisibility(View.GONE);
                }
                if (model.getLandmark() != null && !model.getLandmark().equals("")) {
                    landmarkView.setText(model.getLandmark());
                    landmarkView.setVisibility(View.VISIBLE);
                } else {
                    landmarkView.setVisibility(View.GONE);
                }

                if (model.getAddressName() != null && !model.getAddressName().equals("")) {
                    otherAddressView.setText(model.getAddressName());
                    otherAddressView.setVisibility(View.VISIBLE);
                } else {
                    otherAddressView.setVisibility(View.GONE);
                }

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The delete uses its own anonymous listener rather than the activity, so
                        // a delete never reaches the activity callbacks that finish the screen;
                        // only the delete and error callbacks do anything here.
                        presenter.deleteUserAddressFromApi(model.getId(), new PlaceSearchRequestsPresenter.PlaceSearchPresenterToView() {
                            @Override
                            public void sendPlaceSearchReadData(ReadUserAddress getUserAddressResource) {
                                // A read result on this listener only enables the save button
                                // again.
                                addAddressButtonProfile.setClickable(true);

                            }

                            @Override
                            public void sendPlaceSearchCreateData(CreateUserAddress createUserAddressResource) {

                            }

                            @Override
                            public void sendPlaceSearchUpdateData(UpdateUserAddress updateUserAddressResource) {

                            }

                            @Override
                            public void sendPlaceSearchDeleteData(DeleteUserAddress deleteUserAddressResource) {
                                addAddressButtonProfile.setClickable(true);
                                // Removes the item bound here. The list is then
                                // saved whole again and the full adapter is refreshed.
                                list.remove(model);
                                Gson gson = new Gson();
                                String json = gson.toJson(list);
                                PreferenceUtils.setAddressList(json);
                                mAdapter.notifyDataSetChanged();
                                Utility.showToast(AddAddressActivity.this, "Delete successful!");

                            }

                            @Override
                            public void onError(String error) {
                                addAddressButtonProfile.setClickable(true);
                                // On failure the row stays in the list and in preferences, and the
                                // user is told the delete did not happen.
                                Utility.showToast(AddAddressActivity.this, "Cannot delete!");

                            }
                        });
                    }
                });
            }

        }
    }

}
