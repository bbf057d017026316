/*
 * Shows nearby restaurants as a scrolling list and loads them in pages of ten as the user nears
 * the end. The fragment takes a stored location, picks a city from a bundled list or the platform
 * Geocoder, and asks DineoutRequestsPresenter for a page. The presenter answers through the view
 * callbacks, which append to the adapter. startOffset and isLoading are shared between the fetch
 * code, the callbacks and the adapter's bind step. Each card can dial the restaurant, hand it to
 * the chat screen through a static payload, or open a detail fragment.
 */
package com.obrivia.app.features.food;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.CommonRestaurantModel;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.dineout.restaurantdetail.RestaurantDetail;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.presenter.DineoutRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.widget.NotifyingScrollView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class RecyclerDineoutRestaurants extends Fragment implements DineoutRequestsPresenter.DineoutPresenterToView,
        NotifyingScrollView.OnScrollChangedListener {
    private static final String TAG = "RecyclerRestaurants";
    View rootView;
    RecyclerView recyclerView;
    /**
     * Stays null when the host activity is not an ActivityDiscover, so every use below checks it
     * first.
     */
    ActivityDiscover discoverActivity;
    private RecyclerRestaurantsAdapter adapter;
    private DineoutRequestsPresenter dineoutRequestsPresenter;
    /**
     * One-based offset of the next page to request. It starts at 1 and grows by 10 per request,
     * giving 1, 11, 21 and so on.
     */
    private int startOffset;
    /**
     * Stops the adapter from starting a second page load while one is in flight. The result and
     * error callbacks reset it.
     */
    private volatile boolean isLoading;
    private Gson gson;
    private View headerContainer = null;
    private View collectionHeader = null;
    private View helper = null;
    private NotifyingScrollView notifyingScrollView = null;
    private ProgressBar progressBar;
    /**
     * Passed to the detail fragment. When true it also stops the card click from expanding the
     * discover toolbar.
     */
    boolean isFromCollections = false;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host of another type only logs the ClassCastException, so the fragment still works
            // without the scroll and toolbar hooks.
            discoverActivity = (ActivityDiscover) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Puts the shared activity toolbar back on when leaving, if the activity has one.
        if(getActivity().findViewById(R.id.toolbar)!=null)
        getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startOffset = 1;
        dineoutRequestsPresenter = new DineoutRequestsPresenter();
        gson = new Gson();
        // The first page is requested here, before any view exists, and isLoading is not set for
        // it.
        fetchRestaurants();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFromCollections = false;
        rootView = inflater.inflate(R.layout.recycler, container, false);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        WrapContentLinearLayoutManager manager = new WrapContentLinearLayoutManager(getContext());
        progressBar = getActivity().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Changes of 20 pixels or less are ignored, so small jitters do not reach the
                // activity's vertical scroll handling.
                if (Math.abs(dy)>20&&discoverActivity != null) {
                    discoverActivity.onVerticalScroll(dy);
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter outlives the view. When onCreateView runs again after onDestroyView, the
        // same adapter and its loaded items are reattached rather than refetched.
        if (adapter == null)
            adapter = new RecyclerRestaurantsAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sends one page request and advances startOffset for the next one. Any exception in the first
     * attempt, such as a stored coordinate that does not parse, leads to a second request with the
     * city fixed to "mumbai". The offset stays unchanged if that request also throws.
     */
    private void fetchRestaurants() {
        String lat = PreferenceUtils.getDummyLat("0.0");
        String lang = PreferenceUtils.getDummyLon("0.0");
        String city = "";
        try {
            // The bundled city list is tried first. The Geocoder lookup runs only when that
            // returns an empty string.
            if((city = getCityFromJson(Double.parseDouble(lat), Double.parseDouble(lang))).equals("")) {
                city = getCity(Double.parseDouble(lat), Double.parseDouble(lang));
            }
            dineoutRequestsPresenter.getNearbyRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""), city, "geo_distance_asc",
                    lat, lang, startOffset, 10, this);
            // The offset moves only after the call returns without throwing. The next request then
            // asks for the following ten, for example offset 1 becomes 11.
            startOffset += 10;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                dineoutRequestsPresenter.getNearbyRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""), "mumbai",
                        "geo_distance_asc", PreferenceUtils.getDummyLat("0.0"), PreferenceUtils.getDummyLon("0.0"), startOffset, 10, this);
                startOffset += 10;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        // Re-shows the discover screen's bottom navigation wrapper if something hid it while this
        // fragment was away.
        if ((activity instanceof ActivityDiscover) && activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
            activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void sendDineoutNearbyRestaurants(List<OutputParam> results) {
        isLoading = false;
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
        for (OutputParam result : results) {
            // addItem notifies the adapter once per result, so a page of ten causes ten full
            // refreshes.
            adapter.addItem(new CommonRestaurantModel(result));
        }
    }

    @Override
    public void sendDineoutSearchRestaurants(List<OutputParam> listRestaurants) {

    }

    @Override
    public void sendDineoutRestaurantDetail(RestaurantDetail restaurantDetail, boolean status) {

    }

    @Override
    public void onErrorDineOutDataReceived() {
        isLoading = false;
    }

    @Override
    public void retryDineoutRequest() {
        // Shows the activity-level progress bar found in onCreateView, and waits five seconds on a
        // background thread before asking again.
        progressBar.setVisibility(View.VISIBLE);
        if (dineoutRequestsPresenter != null)
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        // fetchRestaurants already advanced the offset for the failed request.
                        // Stepping back ten re-requests the same page, for example 21 goes back to
                        // 11 and is sent again.
                        startOffset -= 10;
                        fetchRestaurants();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }

    @Override
    public void onScrollChanged(NestedScrollView who, int l, int t, int oldl, int oldt) {
        // Parallax for a header layout. It does nothing while notifyingScrollView is null, and
        // then headerContainer, collectionHeader and helper are not touched.
        if (notifyingScrollView != null) {
            int scrollPosition = notifyingScrollView.getScrollY();
            // The header moves at half the scroll speed. At scrollY 200 it shifts up by 100.
            headerContainer.setTranslationY(-scrollPosition * 0.5f);
            // collectionHeader scrolls with the content while helper is still below the top. Once
            // helper reaches y 0 or above, the header is pinned at y 0.
            if (helper.getY() > 0) {
                collectionHeader.setTranslationY(-scrollPosition);
            } else {
                collectionHeader.setY(0);
                collectionHeader.invalidate();
            }
            helper.setTranslationY(-scrollPosition);
        }
    }

    /**
     * Returns "" with no context attached. Otherwise it returns the locality of the first Geocoder
     * match, and falls back to "mumbai" when there is no match, no locality or the lookup throws.
     */
    private String getCity(double latitude, double longitude) throws IOException {
        if (getContext() == null) {
            return "";
        }

        String city = "mumbai";
        try {
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(getContext(), Locale.getDefault());
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                if (addresses.get(0) != null) {
                    if (addresses.get(0).getLocality() != null)
                        city = addresses.get(0).getLocality();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return city;
    }

    // Picks the nearest city from the bundled city list.
    private String getCityFromJson(double latitude, double longitude) {
        String json = "";
        InputStream is = getResources().openRawResource(R.raw.city_json);
        try {
            Writer writer = new StringWriter();
            char[] buffer = new char[1024];
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            try {
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            json = writer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in finally, so it is released even if reading or decoding
                // fails.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!json.equals("")) {
            try {
                JSONArray jsonObject = new JSONArray(json);
                // The starting best distance doubles as a cutoff. A city exactly 1000 km or more
                // away never replaces the default.
                double dist = 1000;
                double temp;
                String city = "Mumbai";
                for (int i = 0; i < jsonObject.length(); i++) {
                    temp = getDistance(latitude, longitude, Double.parseDouble(jsonObject.getJSONObject(i).getString("lat")), Double.parseDouble(jsonObject.getJSONObject(i).getString("lon")));
                    if (dist > temp) {
                        dist = temp;
                        city = jsonObject.getJSONObject(i).getString("name");
                    }
                }
                return city;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    // Great-circle distance in kilometres.
    private double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1))
                * Math.sin(deg2rad(lat2))
                + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;

        return (dist);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Holds the loaded restaurants in arrival order. Binding a card near the end starts loading
     * the next page.
     */
    private class RecyclerRestaurantsAdapter extends RecyclerView.Adapter<RestaurantsViewHolder> {
        List<CommonRestaurantModel> items;

        RecyclerRestaurantsAdapter(List<CommonRestaurantModel> items) {
            this.items = items;
        }

        @Override
        public RestaurantsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_restaurant, parent, false);
            return new RestaurantsViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RestaurantsViewHolder holder, int position) {
            holder.bindItem(items.get(position));
            // A load starts when the third-from-last card is bound. With 10 items that is position
            // 7, and only if no load is already running.
            if (position == (items.size() - 3) && !isLoading) {
                isLoading = true;
                fetchRestaurants();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void addItem(CommonRestaurantModel commonRestaurantModel) {
            items.add(commonRestaurantModel);
            notifyDataSetChanged();
        }
    }

    /**
     * Its annotated fields are filled by the generated binding class when ButterKnife.bind runs in
     * the constructor.
     */
    class RestaurantsViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.movie_name)
        TextView restaurantName;
        @BindView(R.id.movie_actor)
        TextView restaurantCuisine;
        @BindView(R.id.movie_genre)
        TextView restaurantAddress;
        @BindView(R.id.restaurant_rating)
        TextView restaurantRating;
        @BindView(R.id.movie_trailer)
        ImageView restaurantImage;
        @BindView(R.id.movie_book)
        TextView textViewCall;
        @BindView(R.id.text_view_add_to_chat)
        TextView textViewAddToChat;
        @BindView(R.id.wrapper)
        RelativeLayout wrapper;

        RestaurantsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The three click listeners are replaced on every bind and capture the current model. A
         * recycled card therefore always acts on the restaurant it shows.
         */
        public void bindItem(final CommonRestaurantModel model) {
            if (model != null) {
                restaurantName.setText(model.getName());
                restaurantCuisine.setText(model.getCuisines());
                restaurantAddress.setText(model.getLocality());
                restaurantRating.setText(model.getRating());

                // Only a non-null empty thumb URL gets the placeholder drawable. Every other
                // value, null included, is handed to Glide.
                if (model.getThumbUrl() != null && model.getThumbUrl().equals("")) {
                    restaurantImage.setImageResource(R.drawable.placeholder);

                } else {
                    // Glide is tied to this fragment, so image loads follow the fragment's
                    // lifecycle.
                    Glide.with(RecyclerDineoutRestaurants.this)
                            .asBitmap()
                            .load(model.getThumbUrl())
                            .into(restaurantImage);
                }

                textViewCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The phone field can list several numbers separated by commas. Only the
                        // first is dialled, and a fixed fallback number is used when the field is
                        // null or empty.
                        final String phone = model.getPhoneNo() != null && !model.getPhoneNo().equals("") ? model.getPhoneNo().split(",")[0] : "+915550100000";
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        // The dial intent starts only when some installed app can handle it.
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            getContext().startActivity(intent);
                        }
                    }
                });

                textViewAddToChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = model.getId();
                        String imageUrl = model.getImageUrl();
                        String name = model.getName();
                        String local = model.getCityName();
                        String cuisines = model.getCuisines();
                        int hasDelivery = model.getHasOnlineDelivery();
                        int hasBooking = model.getHasBookTable();
                        // A null currency code or the literal text "null" both become "Rs.". Cost
                        // for two is then prefixed with it, for example "Rs. 800".
                        String currencyCode = model.getCurrencyCode() == null ? "Rs." : (model.getCurrencyCode().equals("null") ? "Rs." : model.getCurrencyCode());
                        String costForTwo = currencyCode + " " + model.getCostForTwo();
                        // Unlike the call button, this keeps the full comma-separated phone
                        // string. The fallback number applies only to TYPE_DINEOUT entries, and
                        // others get "".
                        String phone = model.getPhoneNo() != null && !model.getPhoneNo()
                                .equals("") ? model.getPhoneNo()
                                :
                                (model.getType().equals("TYPE_DINEOUT") ? "+915550100000" : "");
                        String rating = model.getRating();
                        String type = model.getType();

                        String user = PreferenceUtils.getCurrentUserId(null);
                        new SingletonCleverTap("Add to chat", "Discover dineoutlist");
                        CategoryRestaurant model = new CategoryRestaurant(id, imageUrl, name, local,
                                cuisines, hasDelivery, hasBooking, costForTwo, phone, rating, type);
                        // The restaurant is passed to the next screen through the static
                        // MainApplication.payload field, not through the intent. It must be set
                        // before ActivityLanding starts.
                        MainApplication.payload = new Payload(10, user,
                                PreferenceUtils.getCurrentUserUsername(""), model, System.currentTimeMillis());
                        Intent intent = new Intent(getActivity(), ActivityLanding.class);
                        startActivity(intent);
                    }
                });

                wrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FragmentActivity activity = getActivity();
                        // Card taps do nothing when this list is hosted inside the chat or
                        // conversation activities.
                        if ((activity instanceof ActivityChat) || (activity instanceof ActivityConversation)) {
                            return;
                        }
                        if (discoverActivity != null&!isFromCollections) {
                            discoverActivity.expandToolbar();
                        }
                        FragmentRestaurant fragRestaurant = new FragmentRestaurant();
                        Bundle args = new Bundle();
                        // The detail screen gets the whole model serialized with Gson under
                        // "RESTAURANT_DETAILS".
                        args.putString("RESTAURANT_DETAILS", gson.toJson(model));
                        args.putBoolean("IS_FROM_COLLECTIONS",isFromCollections);
                        fragRestaurant.setArguments(args);
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // The detail fragment is added on top of content_holder, not swapped in,
                        // and goes on the back stack so Back returns to this list.
                        fragmentTransaction.add(R.id.content_holder, fragRestaurant);
                        fragmentTransaction.addToBackStack(null);
                        // commitAllowingStateLoss lets the commit happen even after the activity
                        // has saved its state. The transaction may then be lost if the activity is
                        // restored.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                });
            }
        }
    }
}
