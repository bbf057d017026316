/*
 * Shows a three-column grid of restaurant cards inside a chat screen. The RESTAURANTS_TYPE
 * argument picks the source: a collection (0), top-rated nearby (1), nearby by distance (2), or
 * any other value through dineoutRequestsPresenter. onCreate sends the first request, and the
 * presenters answer through the PresenterToView callbacks, which append results to the adapter.
 * Binding a card near the end of the list asks for the next page, using the shared startOffset and
 * isLoadingMore fields. Tapping a card opens FragmentRestaurantChat. Tapping send builds a Payload
 * and hands it to MqttConnectionManagerService for the current conversation.
 */
package com.obrivia.app.features.food.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.CommonRestaurantModel;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.dineout.restaurantdetail.RestaurantDetail;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.zomato.citycollections.Collection;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.DineoutRequestsPresenter;
import com.obrivia.app.presenter.ZomatoRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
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

public class RecyclerRestaurantsChat
        extends Fragment
        implements DineoutRequestsPresenter.DineoutPresenterToView, ZomatoRequestsPresenter.ZomatoPresenterToView, NotifyingScrollView.OnScrollChangedListener {

    private static final String TAG = "RecyclerRestaurants";
    /**
     * Used three ways: as the grid's column count, to size cards (screen width divided by three),
     * and as the distance from the end of the list at which the next page is requested.
     */
    private static final int VISIBLE_CARD_COUNT = 3;

    /**
     * These header views are found only in the type 0 layout. For every other type they stay null.
     */
    private View headerContainer = null;
    private View collectionHeader = null;
    private View helper = null;
    ActivityDiscover discoverActivity;

    private RecyclerRestaurantsAdapter adapter;
    private NotifyingScrollView notifyingScrollView = null;
    private int cardWidth;
    private boolean hasAnimatedOnce = false;
    /**
     * Highest adapter position that setAnimation has handled. It starts at -1 so that position 0
     * counts as new. Positions at or below it are never animated again.
     */
    private int lastPosition = -1;
    private ProgressBar progressBar, progressBarDineOut;
    private GridLayoutManager gridLayoutManager;
    private Bundle dataBundle;
    private ZomatoRequestsPresenter zomatoRequestsPresenter;
    private DineoutRequestsPresenter dineoutRequestsPresenter;
    /**
     * Paging cursor sent with every nearby request. It starts at 1, grows by 20 after each type 1
     * or 2 request, and grows by 10 after each request of any other non-zero type. Retries
     * subtract the same step, so the failed page is asked for again.
     */
    private int startOffset;
    /**
     * Set when onBindViewHolder sends a load-more request. It is cleared by the type 1, type 2 and
     * dineout success callbacks and by onErrorDineOutDataReceived. While it is set, later binds
     * near the end send no further page request.
     */
    private boolean isLoadingMore;
    private ImageView collectionHeaderImage;
    private TextView textCollectionHeader, textCollectionDetail, textViewErrorMsg;
    private Context mContext;
    RecyclerView recyclerView;
    /**
     * Stays true until a retry runs. onErrorDineOutDataReceived uses it to choose between the
     * inline error text (first load) and a toast (later loads).
     */
    private boolean isFirstTime;
    private Gson gson;
    private ObjectMapper objectMapper;
    View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host is not an ActivityDiscover, the failed cast is only logged and
            // discoverActivity stays null. The scroll listener checks for that before forwarding
            // scrolls.
            discoverActivity = (ActivityDiscover) activity;
        } catch (ClassCastException cce) {
            Log.e(TAG, "onAttach: " + cce.getLocalizedMessage());
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The first page asks from offset 1. This must be set before fetchRestaurants below, which
        // sends it and then advances it.
        startOffset = 1;
        zomatoRequestsPresenter = new ZomatoRequestsPresenter();
        dineoutRequestsPresenter = new DineoutRequestsPresenter();
        objectMapper = new ObjectMapper();
        gson = new Gson();
        // The fragment must be created with arguments: dataBundle is read without null checks
        // here, in onCreateView and in every fetch.
        dataBundle = getArguments();
        isFirstTime = true;
        fetchRestaurants(dataBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Type 0 inflates the layout with the scrolling collection header and hides the activity's
        // toolbar. Any other type uses the keyboard layout with its own progress bar and error
        // text, and that includes the default 1 when the key is absent.
        if (dataBundle.getInt("RESTAURANTS_TYPE", 1) == 0) {
            rootView = inflater.inflate(R.layout.recycler_restaurants, container, false);
            headerContainer = rootView.findViewById(R.id.header_container);
            collectionHeader = rootView.findViewById(R.id.collection_header);
            helper = rootView.findViewById(R.id.view_pager_helper);
            textCollectionHeader = rootView.findViewById(R.id.text_collection_header);
            textCollectionDetail = rootView.findViewById(R.id.text_collection_detail);
            collectionHeaderImage = rootView.findViewById(R.id.collection_header_image);
            notifyingScrollView = (NotifyingScrollView) rootView.findViewById(R.id.notifying_scroll_view);
            // Only this branch sets notifyingScrollView, so onScrollChanged moves the header only
            // for type 0.
            notifyingScrollView.setOnScrollChangedListener(this);
            if (getActivity().findViewById(R.id.toolbar) != null) {
                getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
            }
            // The title is parsed as HTML and the description is set as plain text. Glide shows
            // the placeholder drawable until the collection image arrives.
            textCollectionHeader.setText(Html.fromHtml(dataBundle.getString("ZOMATO_COLLECTION_TITLE")));
            textCollectionDetail.setText(dataBundle.getString("ZOMATO_COLLECTION_DESCRIPTION"));
            Glide.with(mContext).load(dataBundle.getString("ZOMATO_COLLECTION_IMAGE")).apply(new RequestOptions().placeholder(R.drawable.placeholder)).into(collectionHeaderImage);
        } else {
            rootView = inflater.inflate(R.layout.new_recycler_keyboard, container, false);
            progressBarDineOut = rootView.findViewById(R.id.progressbar_movies);
            textViewErrorMsg = rootView.findViewById(R.id.textview_movie_error_msg);
        }
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        // Example: a display 1080 pixels wide gives cardWidth 360. Each view holder then sets its
        // thumbnail 288 pixels high.
        cardWidth = displaymetrics.widthPixels / VISIBLE_CARD_COUNT;
        gridLayoutManager = new GridLayoutManager(getActivity(), VISIBLE_CARD_COUNT);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The activity's own progress bar is hidden once this view is built. The retry callbacks
        // show it again.
        progressBar = getActivity().findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolls of 20 pixels or less in either direction are ignored. Larger ones pass
                // dy, sign included, to the host activity.
                if (Math.abs(dy) > 20 && discoverActivity != null) {
                    discoverActivity.onVerticalScroll(dy);
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        // The adapter starts empty and only grows, through addRestaurant, as request callbacks
        // arrive.
        adapter = new RecyclerRestaurantsAdapter(new ArrayList<CommonRestaurantModel>());
        recyclerView.setAdapter(adapter);
        return rootView;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is what Glide loads with in onCreateView and bindItem. The dineout error toast
        // also reads its string from it.
        mContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the RecyclerView reference is dropped. The adapter, its list and the paging fields
        // stay, because they belong to the fragment, not to its view.
        recyclerView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    private void fetchRestaurants(Bundle dataBundle) {
        // The request is chosen by RESTAURANTS_TYPE (default 1) and the method returns at once;
        // results come back later through the callbacks below. zomatoRequestsPresenter being set
        // also gates the dineout branch.
        if (zomatoRequestsPresenter != null) {
            if (dataBundle.getInt("RESTAURANTS_TYPE", 1) == 0) {
                // The city and collection ids default to 3 and 1 and are sent as strings.
                // startOffset is not advanced, so a collection is fetched as a single page, and
                // onBindViewHolder never asks type 0 for more.
                zomatoRequestsPresenter.getCollectionRestaurants(String.valueOf(dataBundle.getInt("ZOMATO_CITY_ID", 3)),
                        String.valueOf(dataBundle.getInt("ZOMATO_COLLECTION_ID", 1)), this);
            } else if (dataBundle.getInt("RESTAURANTS_TYPE", 1) == 1) {
                // Asks for 20 results from the current offset, with a 2000 radius argument and the
                // saved coordinates (each defaulting to "0.0"). Afterwards startOffset moves, for
                // example, from 1 to 21, so the next page starts where this one ends.
                zomatoRequestsPresenter.getTopRatedNearbyRestaurants(20, startOffset, 2000,
                        PreferenceUtils.getDummyLat("0.0"), PreferenceUtils.getDummyLon("0.0"), this);
                startOffset += 20;
            } else if (dataBundle.getInt("RESTAURANTS_TYPE", 1) == 2) {
                // Same paging as type 1, but the results are ordered ascending by "real_distance".
                zomatoRequestsPresenter.getNearbyRestaurants(20,
                        startOffset,
                        2000,
                        PreferenceUtils.getDummyLat("0.0"),
                        PreferenceUtils.getDummyLon("0.0"),
                        "real_distance",
                        "ASC",
                        this);
                startOffset += 20;
            } else {
                // This branch can also run on a retry thread, so the spinner is shown through
                // runOnUiThread. It is skipped when the fragment is detached.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBarDineOut != null) {
                                progressBarDineOut.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }

                String latitude = PreferenceUtils.getDummyLat("0.0");
                String longitude = PreferenceUtils.getDummyLon("0.0");

                try {
                    // The city is the nearest entry in the bundled city list. An empty result,
                    // meaning the list could not be read or parsed, falls back to reverse
                    // geocoding with getCity. A non-numeric saved coordinate makes parseDouble
                    // throw into the catch below.
                    String city = getCityFromJson(Double.parseDouble(latitude),Double.parseDouble(longitude));

                    if(city.equals("")){
                        city = getCity(Double.parseDouble(latitude),Double.parseDouble(longitude));
                    }
                    // Pages hold 10 results, so successive requests use offsets 1, 11, 21 and so
                    // on. The stored user token is sent as a Bearer value.
                    dineoutRequestsPresenter.getNearbyRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""),
                            city, "geo_distance_asc",
                            latitude,
                            longitude,
                            startOffset,
                            10, this);
                    startOffset += 10;

                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        dineoutRequestsPresenter.getNearbyRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""),
                                "mumbai", "geo_distance_asc",
                                PreferenceUtils.getDummyLat("0.0"),
                                PreferenceUtils.getDummyLon("0.0"),
                                startOffset,
                                10, this);
                        startOffset += 10;

                    } catch (Exception i) {
                        i.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Activity act = getActivity();
        // Only when hosted by ActivityDiscover: a GONE nav_wrapper is made visible again, and
        // other states are left alone.
        if (act instanceof ActivityDiscover) {
            if (act.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                act.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }

    }

    public void showData() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void sendCityId(int cityId) {

    }

    @Override
    public void sendCityCollections(List<Collection> collections) {

    }

    @Override
    public void sendCollectionRestaurants(List<Restaurant> restaurantList) {
        // Collection results are appended one by one. isLoadingMore is left alone, since type 0
        // never pages.
        for (Restaurant restaurant : restaurantList) {
            adapter.addRestaurant(new CommonRestaurantModel(restaurant.getRestaurant()));
        }
    }

    @Override
    public void sendTopRatedNearbyRestaurants(List<Restaurant> restaurantList) {
        // Each result's inner restaurant is wrapped in a CommonRestaurantModel, so every source
        // feeds the adapter in one shape. Clearing isLoadingMore afterwards lets the next bind
        // near the end request another page.
        for (Restaurant restaurant : restaurantList) {
            adapter.addRestaurant(new CommonRestaurantModel(restaurant.getRestaurant()));
        }
        isLoadingMore = false;
    }

    @Override
    public void sendNearbyRestaurants(List<Restaurant> restaurantList) {
        for (Restaurant restaurant : restaurantList) {
            adapter.addRestaurant(new CommonRestaurantModel(restaurant.getRestaurant()));
        }
        isLoadingMore = false;
    }

    @Override
    public void sendSearchQuery(List<Restaurant> restaurantList) {
        // Appends like the other callbacks but leaves isLoadingMore as it is.
        for (Restaurant restaurant : restaurantList) {
            adapter.addRestaurant(new CommonRestaurantModel(restaurant.getRestaurant()));
        }
    }

    @Override
    public void sendReviews(List<UserReview> reviews) {

    }

    @Override
    public void retryZomatoRequest() {
        // For types 1 and 2 the offset steps back 20 (for example 21 back to 1), so the failed
        // page is requested again. The refetch runs on a new thread after a 5-second sleep, so
        // this callback returns at once. Setting isFirstTime false makes later dineout errors show
        // a toast instead of the inline message.
        progressBar.setVisibility(View.VISIBLE);
        if (zomatoRequestsPresenter != null) {
            int type = dataBundle.getInt("RESTAURANTS_TYPE", 1);
            if (type == 1 || type == 2) {
                startOffset -= 20;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        isFirstTime = false;
                        fetchRestaurants(dataBundle);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void sendDineoutNearbyRestaurants(List<OutputParam> outputParamList) {
        // Hides the dineout spinner, appends each result, and clears isLoadingMore so paging can
        // continue.
        progressBarDineOut.setVisibility(View.GONE);
        for (OutputParam outputParam : outputParamList) {
            adapter.addRestaurant(new CommonRestaurantModel(outputParam));
        }
        isLoadingMore = false;
    }

    @Override
    public void sendDineoutSearchRestaurants(List<OutputParam> outputParamList) {

    }

    @Override
    public void sendDineoutRestaurantDetail(RestaurantDetail restaurantDetail, boolean isDineout) {

    }

    @Override
    public void retryDineoutRequest() {
        // Same delayed retry as retryZomatoRequest, but startOffset steps back 10 (for example 11
        // to 1) before the page is requested again.
        progressBar.setVisibility(View.VISIBLE);
        if (dineoutRequestsPresenter != null) {
            startOffset -= 10;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        isFirstTime = false;
                        fetchRestaurants(dataBundle);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Adapter over a list it owns, which only grows through addRestaurant. It reads and writes the
     * fragment's dataBundle, isLoadingMore, lastPosition and hasAnimatedOnce directly.
     */
    class RecyclerRestaurantsAdapter extends RecyclerView.Adapter<RestaurantsViewHolder> {

        List<CommonRestaurantModel> restaurants;

        RecyclerRestaurantsAdapter(List<CommonRestaurantModel> listRestaurants) {
            restaurants = listRestaurants;
        }

        @Override
        public RestaurantsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_restaurant_chat_new, viewGroup, false);
            return new RestaurantsViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(RestaurantsViewHolder holder, int position) {
            holder.bindItem(restaurants.get(position));
            setAnimation(holder.cardView, position);

            // With 20 items, binding position 17 (20 − 3) sends the next request. With fewer than
            // three items the target position is negative, so no page is requested. isLoadingMore
            // blocks repeats until a callback clears it. Resetting hasAnimatedOnce lets the
            // incoming batch play the entrance animation.
            if (position == restaurants.size() - VISIBLE_CARD_COUNT && dataBundle.getInt("RESTAURANTS_TYPE", 1) != 0 && !isLoadingMore) {
                isLoadingMore = true;
                hasAnimatedOnce = false;
                fetchRestaurants(dataBundle);
            }
        }

        @Override
        public int getItemCount() {
            return restaurants.size();
        }

        void addRestaurant(CommonRestaurantModel restaurant) {
            // Each addition calls notifyDataSetChanged, so the whole grid is rebound for every
            // appended item.
            restaurants.add(restaurant);
            notifyDataSetChanged();
        }

        @Override
        public void onViewDetachedFromWindow(RestaurantsViewHolder holder) {
            // Cancels a card's entrance animation when the card leaves the window.
            holder.clearItemAnimation();
        }

        private void setAnimation(final View viewToAnimate, int position) {
            if (getActivity() != null) {
                // Only positions beyond lastPosition are handled. While hasAnimatedOnce is false,
                // each new card is hidden and then, 400 ms later, shown with animate_recycler; the
                // first runnable to run sets the flag. After that, new positions only advance
                // lastPosition. Example: if cards 0 to 5 are bound within 400 ms, all six fade in,
                // and card 6 bound later appears without animation until a load-more resets the
                // flag.
                if (position > lastPosition) {
                    if (!hasAnimatedOnce) {
                        viewToAnimate.setVisibility(View.INVISIBLE);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the fragment may have detached during the
                                // 400 ms delay.
                                if (getActivity() != null) {
                                    Animation animation =
                                            AnimationUtils.loadAnimation(getActivity(),
                                                    R.anim.animate_recycler);
                                    viewToAnimate.setVisibility(View.VISIBLE);
                                    viewToAnimate.startAnimation(animation);
                                    hasAnimatedOnce = true;
                                }
                            }
                        }, 400);
                    }
                    lastPosition = position;
                }
            }
        }
    }

    /**
     * ButterKnife.bind fills the annotated fields through
     * RecyclerRestaurantsChat$RestaurantsViewHolder_ViewBinding. cardView is the whole item view
     * and is the one that gets animated.
     */
    class RestaurantsViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.restaurant_wrapper)
        View restaurantWrapper;
        @BindView(R.id.restaurant_thumb)
        ImageView restaurantThumb;
        @BindView(R.id.restaurant_rating)
        TextView restaurantRating;
        @BindView(R.id.restaurant_name)
        TextView restaurantName;
        @BindView(R.id.restaurant_address)
        TextView restaurantAddress;
        @BindView(R.id.restaurant_cuisine)
        TextView restaurantCuisine;
        @BindView(R.id.restaurant_send)
        View restaurantSend;
        View cardView;

        RestaurantsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.cardView = itemView;

            // The thumbnail height is 80% of cardWidth, so onCreateView must have set cardWidth
            // before any holder is created.
            restaurantThumb.getLayoutParams().height = (int) (cardWidth * 0.8f);
        }

        public void bindItem(final CommonRestaurantModel model) {
            // Both listeners are set again on every rebind, so each click uses the model currently
            // shown by this holder.
            restaurantWrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentRestaurantChat fragmentRestaurant = new FragmentRestaurantChat();
                    Bundle bundle = new Bundle();
                    // The model goes to FragmentRestaurantChat as a Gson JSON string under
                    // RESTAURANT_DETAILS. The fragment is added over content_holder and put on the
                    // back stack, so Back returns to this grid. commitAllowingStateLoss commits
                    // even after state is saved, though that change may then be lost on restore.
                    bundle.putString("RESTAURANT_DETAILS", gson.toJson(model));
                    fragmentRestaurant.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.content_holder, fragmentRestaurant);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commitAllowingStateLoss();



                }

            });
            restaurantSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int id = model.getId();
                    String imageUrl = model.getImageUrl();
                    String name = model.getName();
                    String cityName = model.getCityName();
                    String cuisines = model.getCuisines();
                    int onlineServing = model.getHasOnlineDelivery();
                    int booking = model.getHasBookTable();
                    // The currency falls back to "Rs." both for null and for the literal text
                    // "null". For example, a null code with cost 800 gives "Rs. 800".
                    String currencyCode = model.getCurrencyCode() == null ? "Rs." : (model.getCurrencyCode().equals("null")) ? "Rs." : model.getCurrencyCode();
                    String averageCostFor2 = currencyCode + " " + model.getCostForTwo();
                    String phoneNumber = "";
                    // A missing or empty phone number stays empty, except for TYPE_DINEOUT
                    // entries, which get a fixed fallback number.
                    if (model.getPhoneNo() == null || model.getPhoneNo().equals("")) {
                        if (model.getType().equals("TYPE_DINEOUT"))
                            phoneNumber = "+915550000000";
                    } else {
                        phoneNumber = model.getPhoneNo();
                    }
                    String rating = model.getRating();
                    String type = model.getType();

                    String username = PreferenceUtils.getCurrentUserUsername("");
                    String topicId = PreferenceUtils.getCurrentUserId("");
                    // Nothing is sent unless both a user id and a username are stored. The id
                    // becomes the topic id of the payload.
                    if(topicId.equals("") || username.equals("")){
                        return;
                    }

                    // Only the constructor call matters here; the object is not kept. Types other
                    // than these two construct nothing.
                    if (type != null && type.equals("TYPE_ZOMATO")) {
                        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat","Keyboard food");
                    } else if (type != null && type.equals("TYPE_DINEOUT")) {
                        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat","Keyboard dineout");
                    }
                    String url = model.getUrl();
                    CategoryRestaurant categoryRestaurant = new CategoryRestaurant(
                            id,
                            imageUrl,
                            name,
                            cityName,
                            cuisines,
                            onlineServing,
                            booking,
                            averageCostFor2,
                            phoneNumber,
                            rating,
                            type,
                            url);
                    // The time given here is replaced when the service connects, so the payload
                    // carries the moment it is actually sent.
                    final Payload payload = new Payload(10,
                            topicId,
                            username,
                            categoryRestaurant,
                            System.currentTimeMillis());

                    // Flags 0 omit BIND_AUTO_CREATE, so this binding does not create the service.
                    // onServiceConnected runs only once the service exists, and the connection
                    // unbinds itself after one send.
                    getActivity().bindService(new Intent(getActivity(),
                                    MqttConnectionManagerService.class),
                            new ServiceConnection() {
                                @Override
                                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                                    MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                                    payload.time = System.currentTimeMillis();

                                    String myTopicId = PreferenceUtils.getCurrentUserId(null);
                                    String currentUserName = PreferenceUtils.getCurrentUserUsername(null);
                                    // For a group conversation (toId starting with "group"), the
                                    // sender becomes the group id, and the member id and name
                                    // become the current user's, read again from preferences.
                                    if (ActivityConversation.toId.startsWith("group")) {
                                        payload.senderId = ActivityConversation.toId;
                                        payload.memberId = myTopicId;
                                        payload.name = currentUserName;
                                    }
                                    // The steps run in order: save locally, update the open UI by
                                    // broadcast, then publish to ActivityConversation.toId.
                                    mService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                                    mService.broadcastToUi(payload, "MESSAGE_UPDATE");
                                    mService.publishMessage(ActivityConversation.toId, payload);

                                    getActivity().unbindService(this);
                                }

                                @Override
                                public void onServiceDisconnected(ComponentName componentName) {

                                }
                            },
                            0);

                }
            });
            // The thumbnail is loaded only for a non-empty URL. Otherwise the image view is left
            // unchanged.
            if (model.getThumbUrl() != null && (model.getThumbUrl() != null && !model.getThumbUrl().equals("")))
                Glide.with(mContext).load(model.getThumbUrl()).into(restaurantThumb);
            // The rating shows "-" for null, "null", "0" or an empty string. A value such as "4.2"
            // is shown as it is.
            restaurantRating.setText(model.getRating() == null || model.getRating().equals("null") || model.getRating().equals("0") || model.getRating().equals("") ? "-" : model.getRating());
            restaurantName.setText(model.getName());
            restaurantAddress.setText(model.getLocality());
            restaurantCuisine.setText(model.getCuisines());
        }

        void clearItemAnimation() {
            cardView.clearAnimation();
        }
    }

    @Override
    public void onScrollChanged(NestedScrollView scrollContainer, int l, int t, int oldl, int oldt) {
        // Acts only for type 0, the only type that sets notifyingScrollView. At scrollY 200,
        // headerContainer moves up 100 (half speed), while helper moves up the full 200.
        // collectionHeader follows helper while helper's y is positive, and is otherwise pinned at
        // y 0.
        if (notifyingScrollView != null) {
            int scrollDistance = notifyingScrollView.getScrollY();
            headerContainer.setTranslationY(-scrollDistance * .5f);
            if (helper.getY() > 0) {
                collectionHeader.setTranslationY(-scrollDistance);
            } else {
                collectionHeader.setY(0);
                collectionHeader.invalidate();
            }
            helper.setTranslationY(-scrollDistance);
        }
    }

    /**
     * Method used to extract the current city name on the basis of the
     * lat and long passed.
     *
     * @param lat  latitude of the location.
     * @param lng  longitude of the location.
     * @return  String city
     * @throws IOException
     */
    private String getCity(double lat, double lng) throws IOException {
        // Reverse-geocodes one address with the default locale and returns its locality. No
        // context returns an empty string. No result, a null address, a null locality or any
        // exception returns "mumbai".
        String city;

        if (getContext() == null) {
            return "";
        } else {
            try {
                Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
                List<Address> addresses = gcd.getFromLocation(lat, lng, 1);

                if (addresses != null && addresses.size() > 0) {
                    if (addresses.get(0) != null) {
                        city = addresses.get(0).getLocality() != null ? addresses.get(0).getLocality() : "mumbai";
                    } else {
                        city = "mumbai";
                    }
                } else {
                    city = "mumbai";
                }
                return city;
            } catch (Exception e) {
                e.printStackTrace();
                return "mumbai";
            }
        }
    }

    /**
     * Method used to extract the current city name on the basis of the
     * lat and long passed, picking the nearest city from the bundled city list.
     *
     * @param lat  latitude of the location.
     * @param lng  longitude of the location.
     * @return  String city
     */
    private String getCityFromJson(double lat, double lng){

        // Stays empty only if the UTF-8 reader cannot be created. An IOException partway through
        // the read leaves whatever was read so far.
        String jsonString = "";

        InputStream is = getResources().openRawResource(R.raw.city_json);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(
                    new InputStreamReader(is, "UTF-8"));
            int n;
            try {
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            jsonString =  writer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }finally {
            try {
                // Closes the raw resource stream whether or not the read succeeded.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if(!jsonString.equals("")){
            try {
                // The best distance starts at 1000 km, so a city replaces the default "Mumbai"
                // only if it is closer than that. The strictly closest wins, and ties keep the
                // earlier entry. A JSONException returns an empty string, while a non-numeric lat
                // or lon throws NumberFormatException to the caller.
                double distance = 1000;
                String cityName= "Mumbai";
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int i =0;i<jsonArray.length();i++){
                    double distanceBtn = getDistance(lat, lng, Double.parseDouble(jsonArray.getJSONObject(i).getString("lat")), Double.parseDouble(jsonArray.getJSONObject(i).getString("lon")));
                    if(distance> distanceBtn){
                        cityName = jsonArray.getJSONObject(i).getString("name");
                        distance = distanceBtn;
                    }
                }
                return cityName;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Method used to get distance between two locations, in kilometres.
     */
    private double getDistance(double lat1, double lon1, double lat2, double lon2) {
        // Spherical law of cosines: the central angle in degrees, times 60, times 1.1515, times
        // 1.609344, gives kilometres. Example: two points on one meridian one degree apart give
        // cos 1°, acos gives back 1°, and 60 × 1.1515 × 1.609344 ≈ 111.2 km.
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

    /**
     * Method to convert degree to radian.
     */
    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Method to convert radians to degree
     */
    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    @Override
    public void onErrorDineOutDataReceived() {

        // Runs on the UI thread and does nothing when the fragment is detached. Clearing
        // isLoadingMore lets a later bind near the end try again.
        if(getActivity() != null){
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBarDineOut != null) {
                        progressBarDineOut.setVisibility(View.GONE);
                    }
                    isLoadingMore = false;
                    if (isFirstTime) {
                        // textViewErrorMsg exists only in the non-collection layout, which is the
                        // layout the dineout path uses.
                        textViewErrorMsg.setVisibility(View.VISIBLE);
                    } else {
                        Utility.showToast(getActivity(), mContext.getString(R.string.error_try_again));
                    }

                }
            });
        }

    }
}
