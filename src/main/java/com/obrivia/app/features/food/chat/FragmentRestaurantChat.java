/*
 * Shows one restaurant's detail screen from a CommonRestaurantModel passed as JSON under
 * "RESTAURANT_DETAILS", then enriches it through presenter callbacks. For "TYPE_DINEOUT" models
 * the detail is requested by id; for other models a search by city and name is sent first, and
 * each result whose address contains the model's locality triggers a detail request. The detail is
 * stored in dineoutRestaurantDetail, which the call, menu, deals, cab and image handlers check
 * before falling back to the model. A background thread posts a slideshow tick every two seconds,
 * and two inner adapters show the images and the reviews.
 */
package com.obrivia.app.features.food.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.library.zomato.ordering.common.OrderSDK;
import com.obrivia.app.R;
import com.obrivia.app.features.cabs.CabActivity;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.food.DineoutBookingActivity;
import com.obrivia.app.features.food.FragmentViewDealsOnZomatoRest;
import com.obrivia.app.models.CommonRestaurantModel;
import com.obrivia.app.models.CommonReviewModel;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.dineout.RestaurantDetailApiHashModel;
import com.obrivia.app.models.dineout.SearchRestaurantApiHashModel;
import com.obrivia.app.models.dineout.restaurantdetail.OfferDatum;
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
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.webview.WebViewActivity;
import com.obrivia.app.widget.NotifyingScrollView;

import java.util.ArrayList;
import java.util.List;

public class FragmentRestaurantChat extends Fragment implements DineoutRequestsPresenter.DineoutPresenterToView,
        ZomatoRequestsPresenter.ZomatoPresenterToView, NotifyingScrollView.OnScrollChangedListener {

    private static final String TAG = "FragmentRestaurant";
    View rootView;
    /**
     * Offset sent with the next review request. fetchReviews sends 5 first and then adds
     * reviewPageSize, so later requests use 15, 25 and so on.
     */
    int reviewOffset = 5;
    /**
     * Number of reviews asked for per request, and also the step added to reviewOffset after each
     * request.
     */
    int reviewPageSize = 10;
    @BindView(R.id.card_restaurant_header)
    CardView cardRestaurantHeader;
    @BindView(R.id.text_no_of_reviews)
    TextView textNoOfReviews;
    /**
     * Hidden together with the review count and the read-more link when the model's type is
     * "TYPE_DINEOUT".
     */
    @BindView(R.id.dummy2)
    View showReview;
    @BindView(R.id.text_timing)
    TextView timings;
    private DineoutRequestsPresenter dineoutRequestsPresenter;
    /**
     * Stays null until sendDineoutRestaurantDetail runs. Many click handlers branch on whether it
     * is set, so their behavior changes once the response arrives.
     */
    private RestaurantDetail dineoutRestaurantDetail = null;
    private Gson gson;
    /**
     * Slideshow thread started in onCreateView. It is interrupted in onDestroyView, or when the
     * fragment is reported as not visible to the user.
     */
    private Thread mScrollThread;
    /**
     * Created in onCreate on the main thread, so Runnables posted to it from the slideshow thread
     * run on the main looper, where views may be touched.
     */
    private Handler uiHandler;
    private CommonRestaurantModel restaurantModel;
    private ZomatoRequestsPresenter zomatoRequestsPresenter;
    private ImagesPagerAdapter imagesPagerAdapter;
    private ReviewListAdapter reviewListAdapter;
    /**
     * Set in onAttach. It is used for intents, colors and Glide loads, including inside the view
     * holders.
     */
    private Context mContext;
    @BindView(R.id.image_view_pager)
    ViewPager imageViewPager;
    @BindView(R.id.container_online_delivery)
    View containerOnlineDelivery;
    @BindView(R.id.container_delivering_now)
    View containerDeliveringNow;
    @BindView(R.id.restaurant_rating)
    TextView textRating;
    @BindView(R.id.movie_name)
    TextView textName;
    @BindView(R.id.text_locality)
    TextView textFullAddress;
    @BindView(R.id.movie_actor)
    TextView textCuisines;
    @BindView(R.id.text_cost_for_two)
    TextView textCostForTwo;
    @BindView(R.id.text_view_next)
    TextView textViewNext;
    @BindView(R.id.text_view_previous)
    TextView textViewPrevious;
    @BindView(R.id.text_view_menu)
    LinearLayout textViewMenu;
    @BindView(R.id.view_pager_top_wrapper)
    View viewPagerTopWrapper;
    @BindView(R.id.view_pager_bottom_wrapper)
    View viewPagerBottomWrapper;
    @BindView(R.id.helper_line)
    View helperLine;
    @BindView(R.id.view_pager_nav)
    View viewPagerNav;
    @BindView(R.id.scroll_view)
    NotifyingScrollView notifyingScrollView;
    @BindView(R.id.text_image_count)
    TextView textImageCount;
    @BindView(R.id.btn_book_table)
    TextView buttonBookTable;
    @BindView(R.id.btn_order_online)
    TextView buttonOrderOnline;
    @BindView(R.id.text_read_more_reviews)
    TextView textReadMoreReviews;
    @BindView(R.id.view_deals_zomato)
    View zomatoDeals;
    @BindView(R.id.view_cabs_zomato)
    View zomatoCab;
    @BindView(R.id.text_num_offers)
    TextView textNumOffers;
    @BindView(R.id.recycler_reviews)
    RecyclerView recyclerReviews;
    private ObjectMapper objectMapper;
    /**
     * Offer list from the latest detail response. It is null until fetchDeals or
     * sendDineoutRestaurantDetail sets it.
     */
    List<OfferDatum> offers = null;
    /**
     * Number of offers in the detail response. It is shown in textNumOffers only when it is above
     * zero.
     */
    private int numOffers;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These helpers are created once per fragment instance and reused if the view is created
        // again.
        gson = new Gson();
        uiHandler = new Handler();
        zomatoRequestsPresenter = new ZomatoRequestsPresenter();
        dineoutRequestsPresenter = new DineoutRequestsPresenter();
        objectMapper = new ObjectMapper();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds rootView itself.
        rootView = inflater.inflate(R.layout.fragment_restaurant, container, false);
        // Binding must happen before any @BindView field is touched below.
        ButterKnife.bind(this, rootView);
        Bundle bundle = getArguments();
        // The arguments must hold the model as JSON under "RESTAURANT_DETAILS", because every
        // later step reads restaurantModel.
        restaurantModel = gson.fromJson(bundle.getString("RESTAURANT_DETAILS"), CommonRestaurantModel.class);
        fetchRestaurantDetails();
        // "TYPE_DINEOUT" models hide the review count, the read-more link and the timings. Other
        // types show the timings and the count as text, so 42 becomes "42 reviews".
        if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
            textReadMoreReviews.setVisibility(View.INVISIBLE);
            showReview.setVisibility(View.INVISIBLE);
            textNoOfReviews.setVisibility(View.INVISIBLE);
            timings.setVisibility(View.GONE);
        } else {
            timings.setVisibility(View.VISIBLE);
            timings.setText(restaurantModel.getTimings());
            textNoOfReviews.setText(restaurantModel.getNoOfReviews() + " reviews");
        }
        // Inside ActivityDiscover, the host's toolbar is hidden here and shown again in onStop.
        if (getActivity() instanceof ActivityDiscover) {
            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.text_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Restaurant", "call clicked");
                // The number is chosen in this order: the first phone number in the detail
                // response, then the first comma-separated entry of the model's phone string, then
                // the default line when a detail exists. With none of these, the click does
                // nothing.
                if (dineoutRestaurantDetail != null
                        && dineoutRestaurantDetail.getOutputParams() != null
                        && dineoutRestaurantDetail.getOutputParams().getPhone() != null
                        && dineoutRestaurantDetail.getOutputParams().getPhone().size() != 0) {
                    final String[] phoneNo = new String[dineoutRestaurantDetail.getOutputParams().getPhone().size()];
                    for (int i = 0; i < dineoutRestaurantDetail.getOutputParams().getPhone().size(); i++) {
                        phoneNo[i] = dineoutRestaurantDetail.getOutputParams().getPhone().get(i);
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNo[0]));
                    // ACTION_DIAL only opens the dialer with the number filled in. resolveActivity
                    // skips the start when no installed app can handle the intent, so no
                    // ActivityNotFoundException is thrown.
                    if (intent.resolveActivity(getContext().getPackageManager()) != null)
                        getContext().startActivity(intent);
                } else if (restaurantModel != null && restaurantModel.getPhoneNo() != null) {
                    // Only the part before the first comma is dialed, so a phone string of "A,B"
                    // dials "A".
                    final String[] phoneNo = restaurantModel.getPhoneNo().split(",");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNo[0]));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null)
                        getContext().startActivity(intent);
                } else if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null) {
                    // No phone number known, fall back to the default support line
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:+910000000000"));
                    if (intent.resolveActivity(rootView.getContext().getPackageManager()) != null)
                        rootView.getContext().startActivity(intent);
                }
            }
        });

        rootView.findViewById(R.id.text_add_to_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the model's fields into a CategoryRestaurant card and sends it over the
                // MQTT service to the conversation held in ActivityConversation.toId.
                int id = restaurantModel.getId();
                Log.e("share", "share");
                String url = restaurantModel.getImageUrl();
                String restaurantName = restaurantModel.getName();
                String restaurantCity = restaurantModel.getCityName();
                String restaurantCuisines = restaurantModel.getCuisines();
                int hasOnlineDelivery = restaurantModel.getHasOnlineDelivery();
                int hasBookTable = restaurantModel.getHasBookTable();
                restaurantModel.getIsDeliveringNow();
                // The currency falls back to "Rs." when the code is null or the literal text
                // "null". For example, a code of "INR" with a cost of 800 gives "INR 800".
                String restaurantCostOfTwo = (restaurantModel.getCurrencyCode() == null ? "Rs." : (restaurantModel.getCurrencyCode().equals("null") ? "Rs." : restaurantModel.getCurrencyCode())) + " " + restaurantModel.getCostForTwo();
                String restaurantPhone = restaurantModel.getPhoneNo() == null ? "+910000000000" : restaurantModel.getPhoneNo();
                String restaurantRatings = restaurantModel.getRating();
                String restaurantType = restaurantModel.getType();

                // If no user id or username is stored, the click ends here without sending
                // anything.
                String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                if (currentUserId.equals("")) return;
                if (currentUserUsername.equals("")) return;

                CategoryRestaurant restaurant = new CategoryRestaurant(id, url, restaurantName, restaurantCity,
                        restaurantCuisines, hasOnlineDelivery, hasBookTable, restaurantCostOfTwo,
                        restaurantPhone, restaurantRatings, restaurantType);
                final Payload payload = new Payload(
                        10,
                        currentUserId,
                        currentUserUsername,
                        restaurant,
                        System.currentTimeMillis()
                );
                // Send the restaurant card to the current conversation through the MQTT service
                getActivity().bindService(new Intent(getActivity(), MqttConnectionManagerService.class), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // The binder must be the service's LocalBinder, which hands back the
                        // service object itself.
                        MqttConnectionManagerService mqttService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                        // The time is taken again here, so the card carries the moment it is sent
                        // rather than the moment of the click.
                        payload.time = System.currentTimeMillis();
                        String currentUserId = PreferenceUtils.getCurrentUserId(null);
                        String currentUserUsername = PreferenceUtils.getCurrentUserUsername(null);
                        // For a group target, the group id becomes the sender, and the current
                        // user is recorded in memberId and name.
                        if (ActivityConversation.toId.startsWith("group")) {
                            payload.senderId = ActivityConversation.toId;
                            payload.memberId = currentUserId;
                            payload.name = currentUserUsername;
                        }
                        // The payload is first saved locally, then broadcast to the UI as
                        // "MESSAGE_UPDATE", and then published to toId.
                        mqttService.saveVerticalToDb(payload, true, ActivityConversation.toId);
                        mqttService.broadcastToUi(payload, "MESSAGE_UPDATE");
                        mqttService.publishMessage(ActivityConversation.toId, payload);
                        // The service is unbound right after this one send, and then this screen
                        // is popped off the back stack.
                        getActivity().unbindService(this);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // A lost service connection also pops this screen.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }, 0);


            }
        });
        // Scroll changes are routed to onScrollChanged, which drives the parallax header.
        notifyingScrollView.setOnScrollChangedListener(this);
        // The order button is styled as active only when the flag is exactly 1. initListeners
        // greys it out when the flag is 0.
        if (restaurantModel.getHasOnlineDelivery() == 1) {
            buttonOrderOnline.setVisibility(View.VISIBLE);
            buttonOrderOnline.setBackgroundResource(R.drawable.rest_order_btn_round_background);
        }


        // The same rule as for ordering applies here: only a flag of exactly 1 shows the book
        // button styled as active.
        if (restaurantModel.getHasBookTable() == 1) {
            buttonBookTable.setVisibility(View.VISIBLE);
            buttonBookTable.setBackgroundResource(R.drawable.rest_book_btn_round_background);
        }


        textRating.setText(restaurantModel.getRating());
        textName.setText(restaurantModel.getName());
        textFullAddress.setText(restaurantModel.getLocality());
        textCuisines.setText(restaurantModel.getCuisines());
        // Uses the same currency fallback as the chat card, so a null code with a cost of 500
        // reads "Rs. 500 for two (approx.)".
        String costForTwo = (restaurantModel.getCurrencyCode() == null ? "Rs." : (restaurantModel.getCurrencyCode().equals("null") ? "Rs." : restaurantModel.getCurrencyCode())) + " " + restaurantModel.getCostForTwo() + " for two (approx.)";

        textCostForTwo.setText(costForTwo);

        // Only a flag of exactly 0 hides the delivering-now badge. Any other value keeps it
        // visible.
        if (restaurantModel.getIsDeliveringNow() == 0) {
            containerDeliveringNow.setVisibility(View.GONE);
        }
        // The adapter holds the model's own image list, so addImages later appends to that same
        // list.
        imagesPagerAdapter = new ImagesPagerAdapter(restaurantModel.getImageUrls());
        imageViewPager.setAdapter(imagesPagerAdapter);
        // Advances the image slideshow every two seconds
        mScrollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only through an interrupt. An interrupt that arrives while a tick
                // is being posted makes the next sleep throw at once, which also ends the loop.
                while (true) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // The tick is posted to uiHandler because the pager and the counter may only
                    // be changed on the main thread.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // showNextAutoImage skips the tick while there are no image URLs.
                            imagesPagerAdapter.showNextAutoImage();
                        }
                    });
                }
            }
        });
        mScrollThread.start();
        // The model's review list becomes the adapter's backing list, so sendReviews appends
        // directly to it.
        reviewListAdapter = new ReviewListAdapter(restaurantModel.getReviewList());
        recyclerReviews.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        recyclerReviews.setNestedScrollingEnabled(false);
        recyclerReviews.setAdapter(reviewListAdapter);
        fetchRestaurantDetails();
        // Listeners are attached last, because they read restaurantModel, imagesPagerAdapter and
        // dineoutRestaurantDetail, which are set up above.
        initListeners();
        return rootView;
    }

    /**
     * Starts the detail lookup, whose results come back through sendDineoutSearchRestaurants or
     * sendDineoutRestaurantDetail. For types other than "TYPE_DINEOUT", the detail is found
     * through a search by city and name first.
     */
    public void fetchRestaurantDetails() {
        if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
            getDineoutRestaurantDetail(restaurantModel.getId());
        } else {
            new SearchRestaurantApiHashModel(restaurantModel.getCityName(), restaurantModel.getName());
            try {
                // The stored user token is sent with a "Bearer " prefix. Exceptions raised while
                // starting the request are printed, and the screen keeps showing the model's own
                // data.
                dineoutRequestsPresenter.getSearchRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""),
                        restaurantModel.getCityName(), restaurantModel.getName(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only "TYPE_ZOMATO" models page reviews. The offset advances as soon as the request is sent,
     * before any response arrives, so two quick taps ask for two different pages.
     */
    public void fetchReviews() {
        if (restaurantModel.getType().equals("TYPE_ZOMATO")) {
            zomatoRequestsPresenter.getReviews(restaurantModel.getId(), reviewOffset, reviewPageSize, this);
            reviewOffset += reviewPageSize;
        }
    }

    /**
     * Attaches every click handler and greys out the buttons the model marks as unavailable. It is
     * called once, from onCreateView.
     */
    public void initListeners() {
        buttonOrderOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (restaurantModel.getType().equals("TYPE_ZOMATO")) {
                    // Ordering is handed to OrderSDK with the model's id, and only for
                    // "TYPE_ZOMATO" models.
                    OrderSDK.startOnlineOrderingFromRestaurant(restaurantModel.getId(), mContext);
                }
            }
        });

        textViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu comes from a different source by type. "TYPE_ZOMATO" opens the model's
                // menu URL in WebViewActivity. Other types page through the menu image URLs from
                // the detail response, and do nothing before that response arrives.
                if (restaurantModel.getType().equals("TYPE_ZOMATO")) {
                    try {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("WEB_VIEW_URL", restaurantModel.getMenuUrl());
                        mContext.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Utility.showToast(mContext, mContext.getString(R.string.error_msg_uber));
                        e.printStackTrace();
                    }
                } else {
                    if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null) {
                        Intent intent = new Intent(mContext, ViewPagerActivity.class);
                        // The cast requires getMenu to return an ArrayList, because
                        // putStringArrayListExtra accepts only that type.
                        intent.putStringArrayListExtra("IMAGE_URLS", (ArrayList<String>) dineoutRestaurantDetail.getOutputParams().getMenu());
                        mContext.startActivity(intent);
                    }
                }
            }
        });
        textNumOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDeals();
            }
        });
        textReadMoreReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchReviews();
            }
        });

        textViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once a detail exists, the arrows only show the image-unavailable toast. Before
                // that, they step one image at a time within bounds.
                if (dineoutRestaurantDetail != null) {
                    Toast.makeText(view.getContext(), getString(R.string.image_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    imagesPagerAdapter.showNextImage();
                }
            }
        });
        textViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dineoutRestaurantDetail != null) {
                    Toast.makeText(view.getContext(), getString(R.string.image_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    imagesPagerAdapter.showPreviousImage();
                }

            }
        });
        // Both branches open the full-screen pager with the adapter's current URL list, which
        // includes any images added from the detail response.
        viewPagerNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null) {
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    intent.putStringArrayListExtra("IMAGE_URLS", imagesPagerAdapter.imageUrls);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    intent.putStringArrayListExtra("IMAGE_URLS", imagesPagerAdapter.imageUrls);
                    mContext.startActivity(intent);
                }
            }
        });
        buttonBookTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "TYPE_DINEOUT" models book natively through DineoutBookingActivity. Other types
                // open the restaurant's web page with "/book" appended.
                if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
                    Intent intent = new Intent(getActivity(), DineoutBookingActivity.class);
                    // A Dineout model's id is its Dineout id, so booking works before the detail
                    // has arrived.
                    intent.putExtra("rest_id", String.valueOf(restaurantModel.getId()));
                    startActivity(intent);
                } else {
                    if (getActivity() != null) {
                        // The query string is cut off before "/book" is added, so "site/r?a=1"
                        // becomes "site/r/book". A URL without "?" just gets "/book" appended.
                        String fullUrl = restaurantModel.getUrl();
                        // Strip the query string, if any
                        int queryStart = restaurantModel.getUrl().indexOf("?");
                        if (queryStart >= 0) {
                            fullUrl = fullUrl.substring(0, queryStart);
                        }
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("WEB_VIEW_URL", fullUrl + "/book");
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
        // A flag of 0 hides the delivery badge and leaves the order button grey and unclickable.
        if (restaurantModel.getHasOnlineDelivery() == 0) {
            containerOnlineDelivery.setVisibility(View.GONE);
            buttonOrderOnline.setClickable(false);
            buttonOrderOnline.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_mid_grey_trans));
        }
        // For "TYPE_DINEOUT" models the book button stays clickable even when the flag is 0.
        // sendDineoutRestaurantDetail can later re-enable it when booking is allowed.
        if (restaurantModel.getHasBookTable() == 0 && !restaurantModel.getType().equals("TYPE_DINEOUT")) {
            buttonBookTable.setClickable(false);
            buttonBookTable.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_mid_grey_trans));
        }

        // offers is set only by fetchDeals and sendDineoutRestaurantDetail, so this check finds
        // offers only if the detail arrived before this point.
        if (offers != null && offers.size() != 0) {
            zomatoDeals.setAlpha(1.0f);
        }

        // The image count, the offer count and the deals view all open the same deals dialog
        // through fetchDeals.
        textImageCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDeals();
            }
        });
        zomatoDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDeals();
            }
        });
        zomatoCab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drop point comes from the detail's coordinates when a detail exists,
                // otherwise from the model's. Without a model latitude, a toast is shown instead
                // of opening CabActivity.
                if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null) {
                    // Dineout coordinates arrive as text and are parsed to doubles for the
                    // "dropLat" and "dropLng" extras.
                    Double latitude = Double.parseDouble(dineoutRestaurantDetail.getOutputParams().getLatitude());
                    Double longitude = Double.parseDouble(dineoutRestaurantDetail.getOutputParams().getLongitude());
                    Intent intent = new Intent(getActivity(), CabActivity.class);
                    intent.putExtra("dropLat", latitude);
                    intent.putExtra("dropLng", longitude);
                    startActivity(intent);
                } else {
                    // Only the latitude is checked for null, yet both latitude and longitude are
                    // passed as the drop point.
                    if (restaurantModel.getLatitude() != null) {
                        Double latitude = Double.valueOf(restaurantModel.getLatitude());
                        Double longitude = Double.valueOf(restaurantModel.getLongitude());
                        Intent intent = new Intent(getActivity(), CabActivity.class);
                        intent.putExtra("dropLat", latitude);
                        intent.putExtra("dropLng", longitude);
                        startActivity(intent);
                    } else {
                        Toast.makeText(v.getContext(), "Location is not available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }


    /**
     * Shows the detail's offers as a bullet list in a FragmentViewDealsOnZomatoRest dialog.
     * Without a detail, or with an empty offer list, it does nothing. It also refreshes the offers
     * field from the detail.
     */
    private void fetchDeals() {
        if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null) {
            offers = dineoutRestaurantDetail.getOutputParams().getOfferData();
            if (offers != null && offers.size() != 0) {
                FragmentViewDealsOnZomatoRest dealsOnZomatoRest = new FragmentViewDealsOnZomatoRest();
                Bundle bundle = new Bundle();
                ArrayList<String> offerArrayList = new ArrayList<>();
                Log.e(TAG, "onClick: " + gson.toJson(offers));
                for (OfferDatum deal : offers) {
                    // Each line is a bullet character followed by a space and the offer title, for
                    // example "• 20% off".
                    offerArrayList.add("\u2022 " + deal.getTitle());
                }
                bundle.putStringArrayList("deals", offerArrayList);
                dealsOnZomatoRest.setArguments(bundle);
                dealsOnZomatoRest.show(getFragmentManager(), "deals");
            }
        }
    }

    /**
     * Slides the header pieces upward in a stagger: the pager and rating start at once, the name
     * at 150 ms, the locality at 250 ms, and the cuisines and order button at 300 ms. The scroll
     * view becomes visible when the first animation ends.
     */
    public void enterChainAnimation() {
        final Animation animSlideDown = AnimationUtils.loadAnimation(getActivity(),
                R.anim.slide_in_bottom_top);
        rootView.findViewById(R.id.image_view_pager).startAnimation(animSlideDown);
        rootView.findViewById(R.id.restaurant_rating).startAnimation(animSlideDown);
        // Attaching the listener after the animation has started still works, because the end
        // callback fires on a later frame.
        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        // animation1 gets an offset but is never started on a view.
        animation1.setStartOffset(50);
        Animation animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        animation2.setStartOffset(150);
        rootView.findViewById(R.id.movie_name).startAnimation(animation2);

        Animation animation3 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        animation3.setStartOffset(250);
        rootView.findViewById(R.id.text_locality).startAnimation(animation3);

        Animation animation4 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        animation4.setStartOffset(300);
        rootView.findViewById(R.id.movie_actor).startAnimation(animation4);
        rootView.findViewById(R.id.btn_order_online).startAnimation(animation4);

        Animation starAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        // starAnimation is loaded and offset here but is never started on a view.
        starAnimation.setStartOffset(540);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity parentActivity = getActivity();
        // While this screen is showing inside ActivityDiscover, the host's bottom navigation is
        // hidden. onStop restores it along with the toolbar.
        if (parentActivity instanceof ActivityDiscover) {
            if (parentActivity.findViewById(R.id.nav_wrapper).getVisibility() == View.VISIBLE)
                parentActivity.findViewById(R.id.nav_wrapper).setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Activity parentActivity = getActivity();
        if (parentActivity instanceof ActivityDiscover) {
            parentActivity.findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
            if (parentActivity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE)
                parentActivity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the slideshow loop, so no more ticks are posted for a destroyed view.
        mScrollThread.interrupt();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the fragment stops the slideshow. Showing it again does not restart the thread.
        if (!isVisibleToUser) {
            mScrollThread.interrupt();
        }
    }

    /**
     * Presenter callbacks this screen does not need are left empty.
     */
    @Override
    public void sendDineoutNearbyRestaurants(List<OutputParam> outputParams) {
    }

    @Override
    public void sendDineoutSearchRestaurants(List<OutputParam> outputParams) {
        // Results are matched by address text. Each result whose address contains the model's
        // locality starts a detail request, so several matches send several requests, and the last
        // response to arrive overwrites the detail.
        for (OutputParam outputParam : outputParams) {
            if (outputParam.getAddress().contains(restaurantModel.getLocality())) {
                getDineoutRestaurantDetail(outputParam.getRId());
            }
        }
    }

    @Override
    public void sendDineoutRestaurantDetail(RestaurantDetail restaurantDetail, boolean calledFromExplorer) {
        // Stores the detail, which the click handlers check first, and counts its offers for the
        // badge.
        dineoutRestaurantDetail = restaurantDetail;
        numOffers = restaurantDetail.getOutputParams().getOfferData().size();
        offers = restaurantDetail.getOutputParams().getOfferData();
        // A booking flag of 1 or more shows and enables the book button, overriding the grey state
        // set in initListeners.
        if (restaurantDetail.getOutputParams().getBookingEnable() >= 1) {
            buttonBookTable.setVisibility(View.VISIBLE);
            buttonBookTable.setClickable(true);
            buttonBookTable.setBackgroundResource(R.drawable.rest_book_btn_round_background);
        }
        // Shows the total photo count, for example "12". The next slideshow tick replaces it with
        // a "current/total" text.
        textImageCount.setText(restaurantDetail.getOutputParams().getPhoto().size() + "");
        if (numOffers > 0) {
            textNumOffers.setText(String.valueOf(numOffers));
            textNumOffers.setVisibility(View.VISIBLE);
            zomatoDeals.setAlpha(1.0f);
        } else {
            // Without offers, taps on the deals view are turned off. The image count and offer
            // count still call fetchDeals, which then finds no offers and does nothing.
            zomatoDeals.setClickable(false);
        }
        // Only "TYPE_DINEOUT" models append the detail's photos to the pager. Other types keep
        // only the model's images.
        if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
            imagesPagerAdapter.addImages(restaurantDetail.getOutputParams().getPhoto());
        }
    }

    @Override
    public void retryDineoutRequest() {
        if (dineoutRequestsPresenter != null) {
            // Waits five seconds on a new thread, then restarts the whole lookup from
            // fetchRestaurantDetails. An interrupt during the wait cancels the retry.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        fetchRestaurantDetails();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public void onErrorDineOutDataReceived() {

    }

    /**
     * Requests the detail by restaurant id with a false flag. The answer arrives in
     * sendDineoutRestaurantDetail.
     */
    public void getDineoutRestaurantDetail(int rid) {

        new RestaurantDetailApiHashModel(String.valueOf(rid));
        try {
            dineoutRequestsPresenter.getRestaurantDetail("Bearer " + PreferenceUtils.getCurrentUserToken(""), rid, false, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void sendCityId(int cityId) {

    }

    @Override
    public void sendCityCollections(List<Collection> collectionList) {
    }

    @Override
    public void sendCollectionRestaurants(List<Restaurant> restaurantList) {
    }

    @Override
    public void sendTopRatedNearbyRestaurants(List<Restaurant> restaurantList) {
    }

    @Override
    public void sendNearbyRestaurants(List<Restaurant> restaurantList) {
    }

    @Override
    public void sendSearchQuery(List<Restaurant> restaurantList) {
    }

    @Override
    public void sendReviews(List<UserReview> reviewList) {
        // Each review is wrapped in a CommonReviewModel and appended one at a time, so each
        // insertion is announced to the RecyclerView separately.
        for (UserReview userReview : reviewList) {
            CommonReviewModel commonReviewModel = new CommonReviewModel(userReview.getReview());
            reviewListAdapter.addReview(commonReviewModel);
        }
    }

    @Override
    public void retryZomatoRequest() {

    }

    @Override
    public void onScrollChanged(NestedScrollView scrollView, int x, int y, int oldX, int oldY) {
        // Parallax: the pager's bottom wrapper and the nav move up at half the scroll speed. A
        // scroll of 200 px shifts them by -100 px.
        int scrollY = notifyingScrollView.getScrollY();
        // Parallax effect for the image header
        viewPagerBottomWrapper.setTranslationY(-scrollY * 0.5f);
        viewPagerNav.setTranslationY(-scrollY * 0.5f);

        // The compact header card shows only while helperLine's Y position within its parent is 0
        // or less. Above 0, it is hidden.
        if (helperLine.getY() > 0) {
            cardRestaurantHeader.setVisibility(View.GONE);
        } else {
            cardRestaurantHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pages through imageUrls, loading each into a new ImageView with Glide using a placeholder
     * and center crop. It also drives the slideshow and the arrow buttons.
     */
    class ImagesPagerAdapter extends PagerAdapter {
        /**
         * Index of the next slideshow image. It starts at 1, so the first tick moves from the
         * first image to the second. With a single image, 1 % 1 keeps it at 0.
         */
        int position = 1;
        ArrayList<String> imageUrls;

        ImagesPagerAdapter(ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view is created for each page and removed in destroyItem. isViewFromObject works
            // because the page object returned here is the view itself.
            ImageView imageView = new ImageView(container.getContext());
            Glide.with(container.getContext())
                    .load(imageUrls.get(position))
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop())
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        void addImages(List<String> imageUrls) {
            // Appends to the list shared with the model and tells the pager that the page count
            // changed.
            this.imageUrls.addAll(imageUrls);
            notifyDataSetChanged();
        }

        void showNextAutoImage() {
            // nothing to scroll through without images
            if (imageUrls.isEmpty()) {
                return;
            }
            // Wraps before use. With 3 images, a position of 3 becomes 0.
            position = position % imageUrls.size();
            // The jump is animated, and the counter then reads, for example, "1/3" after wrapping
            // to index 0.
            imageViewPager.setCurrentItem(position, true);
            textImageCount.setText((imageViewPager.getCurrentItem() + 1) + "/" + getCount());
            // The position advances after display, so the stored value is always the next index to
            // show.
            position++;
        }

        void showNextImage() {
            int currentItem = imageViewPager.getCurrentItem();
            // Stops at the last image instead of wrapping around, unlike the slideshow.
            if (currentItem < (imageUrls.size() - 1)) {
                imageViewPager.setCurrentItem(currentItem + 1);
            }
        }

        void showPreviousImage() {
            int currentItem = imageViewPager.getCurrentItem();
            if (currentItem > 0) {
                imageViewPager.setCurrentItem(currentItem - 1);
            }
        }
    }

    /**
     * Shows one review card. Reviews longer than 200 trimmed characters are cut to their first 197
     * characters plus "...", and a link toggles between Read more and Read less.
     */
    class ReviewViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_user_dp)
        ImageView imageUserDp;
        @BindView(R.id.text_user_name)
        TextView textUserName;
        @BindView(R.id.text_rating)
        TextView textRating;
        @BindView(R.id.text_review)
        TextView textReview;
        @BindView(R.id.text_read_more)
        TextView textReadMore;

        ReviewViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Loads the reviewer's picture with Glide without a fade, so a recycled row does not
         * animate the swap.
         */
        public void bindItem(final CommonReviewModel review) {
            Glide.with(mContext)
                    .load(review.getDpUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).dontAnimate())
                    .into(imageUserDp);
            textUserName.setText(review.getName());
            textRating.setText(review.getRating());
            textReview.setText(Html.fromHtml(review.getReviewText()));

            // Length is measured on the trimmed raw text before HTML parsing, so markup counts
            // toward the 200-character limit.
            if (review.getReviewText().trim().length() <= 200) {
                textReadMore.setVisibility(View.GONE);
            } else {
                textReadMore.setVisibility(View.VISIBLE);
                // The expanded flag lives on the review model, so a recycled holder shows whatever
                // state that model remembers.
                if (review.getIsExpanded()) {
                    textReadMore.setText("Read less");
                    String text = review.getReviewText().trim();
                    textReview.setText(Html.fromHtml(text));
                } else {
                    textReadMore.setText("Read more");
                    String text = review.getReviewText().trim();
                    // 197 characters plus "..." gives exactly 200 characters before HTML parsing.
                    // A 250-character review therefore shows 197 characters and the dots.
                    textReview.setText(Html.fromHtml(text.substring(0, 197) + "..."));
                }
                textReadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The click flips both the shown text and the model's flag, so later binds
                        // agree with what the user chose.
                        if (review.getIsExpanded()) {
                            String text = review.getReviewText().trim();
                            textReview.setText(Html.fromHtml(text.substring(0, 197) + "..."));
                            review.setIsExpanded(false);
                        } else {
                            String text = review.getReviewText().trim();
                            textReview.setText(Html.fromHtml(text));
                            review.setIsExpanded(true);
                        }
                        // Rebinds every row, which also updates this row's link text to match the
                        // new state.
                        reviewListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Shows the reviews from a list it shares with the model, inflating one card_review layout per
     * holder.
     */
    class ReviewListAdapter extends RecyclerView.Adapter<ReviewViewHolder> {
        List<CommonReviewModel> reviews;

        ReviewListAdapter(List<CommonReviewModel> reviews) {
            this.reviews = reviews;
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.card_review, parent, false);
            return new ReviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReviewViewHolder holder, int position) {
            // position indexes the shared list directly, so that list must not change without a
            // matching notify call.
            holder.bindItem(reviews.get(position));
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        void addReview(CommonReviewModel commonReviewModel) {
            reviews.add(commonReviewModel);
            // Only the new last row is announced. A review added to a list of 3 is inserted at
            // position 3.
            notifyItemInserted(reviews.size() - 1);
        }
    }
}
