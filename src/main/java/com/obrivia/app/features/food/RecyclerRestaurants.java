/*
 * Shows a scrolling list of restaurant cards that is filled by asynchronous requests chosen from
 * the fragment's RESTAURANTS_TYPE argument. onCreate issues the first request, and each presenter
 * answers through one of the send callbacks, which wrap the results in CommonRestaurantModel and
 * append them to the adapter. For paginated types, binding a row near the end calls
 * fetchRestaurants again, and startOffset is the shared cursor for that paging. The retry
 * callbacks wait on a background thread, step the cursor back one page and request again. Each
 * card can dial the restaurant, post it to chat through a static payload, or open
 * FragmentRestaurant with the model serialized as JSON.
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
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.CommonRestaurantModel;
import com.obrivia.app.models.dineout.NearbyRestaurantsApiHashModel;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.dineout.restaurantdetail.RestaurantDetail;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.zomato.citycollections.Collection;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant;
import com.obrivia.app.presenter.DineoutRequestsPresenter;
import com.obrivia.app.presenter.ZomatoRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.widget.NotifyingScrollView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/* RecyclerRestaurants fragment lists restaurants in two ways
*  1. A Zomato collection (type 0) with a parallax header
*  2. Paginated nearby Zomato or Dineout restaurants (other types)
* */
public class RecyclerRestaurants extends Fragment implements DineoutRequestsPresenter.DineoutPresenterToView,
        ZomatoRequestsPresenter.ZomatoPresenterToView, NotifyingScrollView.OnScrollChangedListener {

    private static final String TAG = "RecyclerRestaurants";

    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private RecyclerRestaurantsAdapter adapter;
    private ZomatoRequestsPresenter zomatoRequestsPresenter;
    /**
     * Offset of the next page to request. It starts at 1 and grows after each request is issued,
     * whatever the result: by 20 for Zomato pages and by 10 for Dineout pages. A retry steps it back
     * by one page before requesting again.
     */
    private int startOffset;
    /**
     * Arguments read once in onCreate. RESTAURANTS_TYPE selects the layout, the request and
     * whether paging happens; most reads default it to 1.
     */
    private Bundle dataBundle;
    /**
     * Set in onAttach only when the host is ActivityDiscover. Otherwise it stays null, and each
     * use checks for that.
     */
    ActivityDiscover discoverActivity;
    private Gson gson;
    private TextView textCollectionHeader, textCollectionDetail, textViewErrorMsg;
    private ImageView collectionHeaderImage;
    private ObjectMapper objectMapper;
    /**
     * True until a Zomato retry runs. onErrorDineOutDataReceived uses it to choose between the
     * inline error text and a toast.
     */
    private boolean isFirstTime;
    /**
     * progressBar belongs to the host activity. progressBarDineout exists only in the
     * non-collection layout and stays null for type 0.
     */
    private ProgressBar progressBar, progressBarDineout;
    /**
     * Parallax header views, assigned only for the collection layout. onScrollChanged relies on
     * notifyingScrollView being null for the other types.
     */
    private View headerContainer = null;
    private View collectionHeader = null;
    private View helper = null;
    private NotifyingScrollView notifyingScrollView = null;
    private DineoutRequestsPresenter dineoutRequestsPresenter;
    View rootView;
    /**
     * Reset in onCreateView and set true only for the collection layout. It is passed to
     * FragmentRestaurant and suppresses the toolbar expand on card taps.
     */
    boolean isFromCollections = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host of any other type is only logged, which leaves discoverActivity null.
            discoverActivity = (ActivityDiscover) activity;
        } catch (ClassCastException e) {
            Log.e(TAG, "onAttach: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the host toolbar that onCreateView hides for the collection layout. The view is
        // looked up again after the null check.
        if (getActivity().findViewById(R.id.toolbar) != null)
            getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging starts at offset 1. It must be set before fetchRestaurants below reads it.
        startOffset = 1;
        zomatoRequestsPresenter = new ZomatoRequestsPresenter();
        dineoutRequestsPresenter = new DineoutRequestsPresenter();
        objectMapper = new ObjectMapper();
        gson = new Gson();
        dataBundle = getArguments();
        isFirstTime = true;
        // The first page is requested once per fragment instance, so recreating the view does not
        // refetch.
        fetchRestaurants(dataBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFromCollections = false;
        // Inflate the layout for this fragment
        int type = dataBundle.getInt("RESTAURANTS_TYPE", 1);
        // Collection layout: hooks this fragment to the scroll view for the parallax effect and
        // hides the host toolbar until onStop. It fills the header from the title argument (parsed
        // as HTML), the description and the image URL.
        if (type == 0) {
            rootView = inflater.inflate(R.layout.recycler_restaurants, container, false);
            headerContainer = rootView.findViewById(R.id.header_container);
            collectionHeader = rootView.findViewById(R.id.collection_header);
            helper = rootView.findViewById(R.id.view_pager_helper);
            textCollectionHeader = (TextView) rootView.findViewById(R.id.text_collection_header);
            textCollectionDetail = (TextView) rootView.findViewById(R.id.text_collection_detail);
            collectionHeaderImage = (ImageView) rootView.findViewById(R.id.collection_header_image);
            notifyingScrollView = (NotifyingScrollView) rootView.findViewById(R.id.notifying_scroll_view);
            notifyingScrollView.setOnScrollChangedListener(this);
            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
            textCollectionHeader.setText(Html.fromHtml(dataBundle.getString("ZOMATO_COLLECTION_TITLE")));
            textCollectionDetail.setText(dataBundle.getString("ZOMATO_COLLECTION_DESCRIPTION"));
            // Shows the placeholder drawable until the collection image loads.
            Glide.with(getContext())
                    .load(dataBundle.getString("ZOMATO_COLLECTION_IMAGE"))
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(collectionHeaderImage);
            isFromCollections = true;
        } else {
            rootView = inflater.inflate(R.layout.recycler, container, false);

            // These two views exist only in the plain layout. For type 0 they stay null, and the
            // Dineout callbacks check the progress bar before using it.
            progressBarDineout = rootView.findViewById(R.id.progressbar_movies);
            textViewErrorMsg = rootView.findViewById(R.id.textview_movie_error_msg);
        }
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        // The host's shared progress bar is hidden whenever the view is built and shown again by
        // the retry callbacks.
        progressBar = getActivity().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Scrolling is reported to the host only when a single callback moves more than 20 pixels
        // vertically, and the sign is kept. For example, dy -35 forwards -35, while dy 12 is
        // ignored.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > 20 && discoverActivity != null) {
                    discoverActivity.onVerticalScroll(dy);
                }
            }
        });
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter outlives the view, so a recreated view shows the rows already loaded. Only
        // the first onCreateView creates it.
        if (adapter == null)
            adapter = new RecyclerRestaurantsAdapter(new ArrayList<CommonRestaurantModel>());
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the list reference is dropped; the adapter and its rows are kept.
        recyclerView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Issues one request chosen by RESTAURANTS_TYPE and advances startOffset after issuing it;
     * results arrive later through the send callbacks. Type 0 loads a whole collection with no
     * paging. Types 1 (top rated) and 2 (nearest first, ascending real_distance) page by 20 within
     * radius 2000. Type 3 geocodes a city first, and any other type uses a fixed city; both of
     * these page by 10.
     */
    private void fetchRestaurants(Bundle arguments) {
        if (zomatoRequestsPresenter != null) {
            int type = arguments.getInt("RESTAURANTS_TYPE", 1);
            if (type == 0) {
                // City and collection ids default to 3 and 1 when missing from the arguments.
                zomatoRequestsPresenter.getCollectionRestaurants(String.valueOf(arguments.getInt("ZOMATO_CITY_ID", 3)), String.valueOf(arguments.getInt("ZOMATO_COLLECTION_ID", 1)), this);
            } else if (type == 1) {
                zomatoRequestsPresenter.getTopRatedNearbyRestaurants(20, startOffset, 2000, PreferenceUtils.getDummyLat("0.0"), PreferenceUtils.getDummyLon("0.0"), this);
                // Example: the first call asks for 20 at offset 1, leaving 21 for the next page.
                startOffset = startOffset + 20;

            } else if (type == 2) {
                zomatoRequestsPresenter.getNearbyRestaurants(20, startOffset, 2000, PreferenceUtils.getDummyLat("0.0"), PreferenceUtils.getDummyLon("0.0"), "real_distance", "ASC", this);
                startOffset = startOffset + 20;
            } else if (type == 3) {
                if (getActivity() != null) {
                    // The Dineout bar is shown on the UI thread because this method is also
                    // reached from the retry threads.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBarDineout != null)
                                progressBarDineout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                String latitude = PreferenceUtils.getDummyLat("0.0");
                String longitude = PreferenceUtils.getDummyLon("0.0");
                try {
                    // If parsing the stored coordinates, geocoding or the request throws, the
                    // catch sends the same request again with the fixed city name.
                    dineoutRequestsPresenter.getNearbyRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""), getCity(Double.parseDouble(latitude), Double.parseDouble(longitude)), "geo_distance_asc", latitude, longitude, startOffset, 10, RecyclerRestaurants.this);
                    // Advanced only after the call returns normally, so the fallback request below
                    // reuses the same offset.
                    startOffset = startOffset + 10;
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        dineoutRequestsPresenter.getNearbyRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""), "mumbai", "geo_distance_asc", PreferenceUtils.getDummyLat("0.0"), PreferenceUtils.getDummyLon("0.0"), startOffset, 10, RecyclerRestaurants.this);
                        startOffset = startOffset + 10;
                    } catch (Exception e1) {
                        e1.printStackTrace();

                    }
                }
            } else {
                // Other types skip geocoding and always request with the fixed city.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBarDineout != null)
                                progressBarDineout.setVisibility(View.VISIBLE);
                        }
                    });
                }
                new NearbyRestaurantsApiHashModel(PreferenceUtils.getDummyLat("0.0"), PreferenceUtils.getDummyLon("0.0"),
                        String.valueOf(startOffset), String.valueOf(10));
                try {
                    dineoutRequestsPresenter.getNearbyRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""), "mumbai", "geo_distance_asc", PreferenceUtils.getDummyLat("0.0"), PreferenceUtils.getDummyLon("0.0"), startOffset, 10, RecyclerRestaurants.this);
                    startOffset = startOffset + 10;
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Makes the host's nav wrapper visible again when the fragment resumes inside
        // ActivityDiscover.
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    public void showData() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void sendCityId(int id) {

    }

    @Override
    public void sendCityCollections(List<Collection> collections) {

    }

    /**
     * Each Zomato result callback wraps every item's inner restaurant in CommonRestaurantModel and
     * appends it in arrival order.
     */
    @Override
    public void sendCollectionRestaurants(List<Restaurant> restaurants) {
        for (Restaurant r : restaurants) {
            this.adapter.addItem(new CommonRestaurantModel(r.getRestaurant()));
        }
    }

    @Override
    public void sendTopRatedNearbyRestaurants(List<Restaurant> topRatedRestaurants) {
        for (Restaurant r : topRatedRestaurants) {
            this.adapter.addItem(new CommonRestaurantModel(r.getRestaurant()));
        }
    }

    @Override
    public void sendNearbyRestaurants(List<Restaurant> restaurants) {
        for (Restaurant r : restaurants) {
            this.adapter.addItem(new CommonRestaurantModel(r.getRestaurant()));
        }
    }

    @Override
    public void sendSearchQuery(List<Restaurant> restaurants) {
        for (Restaurant r : restaurants) {
            this.adapter.addItem(new CommonRestaurantModel(r.getRestaurant()));
        }
    }

    @Override
    public void sendReviews(List<UserReview> restaurants) {

    }


    @Override
    public void retryZomatoRequest() {
        // After 5 seconds on a new thread, this steps the cursor back one Zomato page and repeats
        // the request. Type 0 does not page, so it is not stepped back. Example: a failed request
        // at offset 21 has already moved startOffset to 41, and the retry resets it to 21. Setting
        // isFirstTime false makes later Dineout errors show a toast instead of the inline text.
        progressBar.setVisibility(View.VISIBLE);

        if (zomatoRequestsPresenter != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000L);
                        isFirstTime = false;
                        if (dataBundle.getInt("RESTAURANTS_TYPE", 1) != 0)
                            startOffset = startOffset - 20;
                        fetchRestaurants(dataBundle);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }


    @Override
    public void sendDineoutNearbyRestaurants(List<OutputParam> restaurants) {
        // Hides the Dineout bar before appending, even when the list is empty.
        if (progressBarDineout != null) {
            progressBarDineout.setVisibility(View.GONE);
        }
        for (OutputParam r : restaurants) {
            this.adapter.addItem(new CommonRestaurantModel(r));
        }
    }

    @Override
    public void sendDineoutSearchRestaurants(List<OutputParam> restaurants) {

    }

    @Override
    public void sendDineoutRestaurantDetail(RestaurantDetail rd, boolean isUserFollowed) {
    }

    @Override
    public void retryDineoutRequest() {
        // Works like the Zomato retry, but steps back a 10-row page for every type and leaves
        // isFirstTime alone. Example: a failed page at offset 11 left startOffset at 21, so the
        // retry asks for offset 11 again.
        progressBar.setVisibility(View.VISIBLE);

        if (dineoutRequestsPresenter != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000L);
                        startOffset = startOffset - 10;
                        fetchRestaurants(dataBundle);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }

    }

    @Override
    public void onScrollChanged(NestedScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Runs only for the collection layout, the only one that registers this listener.
        if (notifyingScrollView != null) {
            int scrollY = notifyingScrollView.getScrollY();
            // The header container moves at half the scroll distance: scrollY 200 shifts it by
            // -100.
            headerContainer.setTranslationY(-scrollY * 0.5f);

            // The helper's position is read before its translation is updated below, so this check
            // uses the previous scroll's offset. Once the helper is no longer below the top, the
            // collection header is pinned at y 0 instead of scrolling away.
            if (helper.getY() > 0) {
                collectionHeader.setTranslationY(-scrollY);
            } else {
                collectionHeader.setY(0.0f);
                collectionHeader.invalidate();
            }
            helper.setTranslationY(-scrollY);
        }
    }


    /**
     * Card holder whose fields are assigned by its binding class when ButterKnife.bind runs in the
     * constructor. For that reason the fields cannot be private.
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
         * Fills the card from the model and replaces all three click listeners each time a holder
         * is bound, so the listeners capture the model of the current row.
         */
        public void bindItem(final CommonRestaurantModel model) {
            // Binding data to views
            restaurantName.setText(model.getName());
            restaurantCuisine.setText(model.getCuisines());
            restaurantAddress.setText(model.getLocality());
            restaurantRating.setText(model.getRating());

            // The thumbnail is loaded only when its URL is non-null and non-empty; otherwise the
            // placeholder drawable is shown.
            if (model.getThumbUrl() != null && (model.getThumbUrl() == null || !model.getThumbUrl().equals("")))
                Glide.with(RecyclerRestaurants.this)
                        .asBitmap()
                        .load(model.getThumbUrl())
                        .into(restaurantImage);
            else {
                restaurantImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.placeholder));
            }
            // The first tap swaps in a listener that dials and fires it immediately with
            // performClick, so later taps dial directly. A missing or empty number only shows a
            // toast and keeps this listener.
            textViewCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject mixpanelObject = new JSONObject();
                    try {
                        mixpanelObject.put("Restaurant Name", model.getName());
                        mixpanelObject.put("Accessed", "Discover");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This read has no default, so an absent type gives 0 here rather than 1.
                    if (dataBundle.getInt("RESTAURANTS_TYPE") == 3) {
                        model.setPhoneNo("+910000000000");
                        textViewCall.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + "+910000000000"));

                                // The dial intent starts only when some installed app can handle
                                // it, which avoids ActivityNotFoundException.
                                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                    getContext().startActivity(intent);
                                }

                            }
                        });
                        textViewCall.performClick();
                    } else {
                        if (model.getPhoneNo() == null || model.getPhoneNo().length() == 0) {
                            Toast.makeText(getActivity(), "Phone number not available", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the first comma-separated entry is dialed. For example, "022
                            // 111, 022 222" dials "022 111".
                            final String[] numbers = model.getPhoneNo().split(",");
                            textViewCall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + numbers[0]));

                                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                                        getContext().startActivity(intent);
                                    }
                                }
                            });
                            textViewCall.performClick();
                        }
                    }

                }

            });

            // Builds a CategoryRestaurant from the model and wraps it in a Payload with code 10,
            // the current user and the current time. The payload is handed to the next screen only
            // through the static MainApplication.payload.
            textViewAddToChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int restaurantId = model.getId();
                    String restaurantImageUrl = model.getImageUrl();
                    String restaurantName = model.getName();
                    String cityName = model.getCityName();
                    String cuisines = model.getCuisines();
                    int has_online_delivery = model.getHasOnlineDelivery();
                    int has_table_book = model.getHasBookTable();
                    model.getIsDeliveringNow();
                    // Currency falls back to "Rs." when the code is null or the literal text
                    // "null". For example, a null code and cost "800" give "Rs. 800".
                    String currencyCode = ((model.getCurrencyCode() == null) ? "Rs." : ((model.getCurrencyCode().equals("null")) ? "Rs." : model.getCurrencyCode()));
                    String avgCostForTwo = model.getCostForTwo();
                    String cuisine_for_two = currencyCode + " " + avgCostForTwo;
                    String phoneNumber = model.getPhoneNo();
                    String phoneNumbers = "";
                    // A Dineout row with no phone number gets the fixed number used by the call
                    // button; other rows keep "".
                    if (phoneNumber != null && !phoneNumber.equals("")) {
                        phoneNumbers = phoneNumber;
                    } else if (model.getType().equals("TYPE_DINEOUT")) {
                        phoneNumbers = "+910000000000";
                    }
                    String rating = model.getRating();
                    String type = model.getType();
                    String userName = PreferenceUtils.getCurrentUserUsername("");
                    String userId = PreferenceUtils.getCurrentUserId(null);
                    // An event is recorded only for the two known types; any other type records
                    // nothing.
                    if (type != null && type.equals("TYPE_ZOMATO")) {
                        new SingletonCleverTap("Add to chat", "Discover foodlist");
                    }else if (type != null && type.equals("TYPE_DINEOUT")) {
                        new SingletonCleverTap("Add to chat", "Discover dineoutlist");
                    }
                    String url = model.getUrl();
                    CategoryRestaurant restaurant = new CategoryRestaurant(restaurantId, restaurantImageUrl, restaurantName, cityName, cuisines, has_online_delivery, has_table_book, cuisine_for_two, phoneNumbers, rating, type,url);
                    Payload payload = new Payload(10, userId, userName, restaurant, System.currentTimeMillis());
                    MainApplication.payload = payload;
                    // The country code defaults to "AE". That value, in any case, opens
                    // ActivityChat directly; any other value opens ActivityLanding.
                    if (PreferenceUtils.getCountryCode("AE").equalsIgnoreCase("AE")) {
                        Intent mIntent = new Intent(getActivity(), ActivityChat.class);
                        RecyclerRestaurants.this.startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(getActivity(), ActivityLanding.class);
                        RecyclerRestaurants.this.startActivity(mIntent);
                    }
                }
            });
            // Taps inside chat or conversation screens do nothing. Otherwise a FragmentRestaurant
            // is added over content_holder on the back stack. commitAllowingStateLoss lets the
            // commit run even after the activity has saved its state.
            wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if ((activity instanceof ActivityChat || activity instanceof ActivityConversation)) {
                        return;
                    }
                    if (discoverActivity != null && !isFromCollections)
                        discoverActivity.expandToolbar();
                    android.support.v4.app.FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // The model travels to the detail fragment as a Gson JSON string under
                    // RESTAURANT_DETAILS.
                    String url = gson.toJson(model);
                    FragmentRestaurant fragmentRestaurant = new FragmentRestaurant();
                    Bundle bundle = new Bundle();
                    bundle.putString("RESTAURANT_DETAILS", url);
                    bundle.putBoolean("IS_FROM_COLLECTIONS", isFromCollections);
                    fragmentRestaurant.setArguments(bundle);
                    android.support.v4.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.content_holder, fragmentRestaurant);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            });

        }
    }

    /**
     * Keeps every loaded row in a single list that only grows; no code here removes rows.
     */
    class RecyclerRestaurantsAdapter extends RecyclerView.Adapter<RestaurantsViewHolder> {

        List<CommonRestaurantModel> items;

        RecyclerRestaurantsAdapter(List<CommonRestaurantModel> list) {
            this.items = list;
        }

        @Override
        public RestaurantsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.card_restaurant, parent, false);
            return new RestaurantsViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RestaurantsViewHolder holder, int position) {
            // Paging triggers when the third-to-last row is bound. With 20 rows, binding position
            // 17 requests offset 21. Lists shorter than three rows never match.
            holder.bindItem(items.get(position));
            // Load the next page when nearing the end of a paginated list
            if (position == items.size() - 3 && dataBundle.getInt("RESTAURANTS_TYPE", 1) != 0) {
                fetchRestaurants(dataBundle);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        void addItem(CommonRestaurantModel item) {
            items.add(item);
            // Each addition refreshes the whole list, so a page of 20 results causes 20 full
            // refreshes.
            notifyDataSetChanged();
        }
    }

    /**
     * Reverse-geocodes the coordinates and returns the first result's locality, or "" when the
     * fragment has no context. It returns "mumbai" when there is no result, the result or its
     * locality is null, or the geocoder throws. The catch handles every exception, so the declared
     * IOException never escapes.
     */
    private String getCity(double latitude, double longitude) throws IOException {
        String city = "";
        if (getContext() == null) {
            return "";
        }
        try {
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                if (addresses.get(0) != null) {
                    if (addresses.get(0).getLocality() != null) {
                        city = addresses.get(0).getLocality();
                    } else {
                        city = "mumbai";
                    }
                } else {
                    city = "mumbai";
                }
            } else {
                city = "mumbai";
            }
        } catch (Exception e) {
            e.printStackTrace();
            city = "mumbai";
        }
        return city;
    }

    @Override
    public void onErrorDineOutDataReceived() {
        // Hides the Dineout bar, then shows the inline error text if no Zomato retry has run yet.
        // Otherwise it shows a toast, but only while the fragment is attached.
        if (progressBarDineout != null) {
            progressBarDineout.setVisibility(View.GONE);
        }
        if (isFirstTime) {
            textViewErrorMsg.setVisibility(View.VISIBLE);
        } else {
            if (getActivity() != null) {
                Utility.showToast(getActivity(), MainApplication.mContext.getString(R.string.error_try_again));
            }
        }
    }
}
