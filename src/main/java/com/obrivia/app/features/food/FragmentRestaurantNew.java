/*
 * Shows the detail page for one restaurant, read as JSON from the RESTAURANT_DETAILS argument into
 * a CommonRestaurantModel. onCreateView fills the views from that model at once. Two presenters
 * then refine the page: ZomatoRequestsPresenter's by-id callback overwrites labels and reveals the
 * order and booking buttons. DineoutRequestsPresenter returns a detail record, either directly for
 * TYPE_DINEOUT or through a search matched by locality, and that record gates deals, image
 * stepping and the cab drop point. A background thread advances the image pager every two seconds
 * through uiHandler, and extra reviews arrive five at a time through fetchReviews and sendReviews.
 */
package com.obrivia.app.features.food;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.cabs.FragmentCabs;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.CommonRestaurantModel;
import com.obrivia.app.models.CommonReviewModel;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.dineout.RestaurantDetailApiHashModel;
import com.obrivia.app.models.dineout.SearchRestaurantApiHashModel;
import com.obrivia.app.models.dineout.restaurantdetail.OfferDatum;
import com.obrivia.app.models.dineout.restaurantdetail.RestaurantDetail;
import com.obrivia.app.models.food.ZomatoRestroById;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.zomato.citycollections.Collection;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant;
import com.obrivia.app.presenter.DineoutRequestsPresenter;
import com.obrivia.app.presenter.ZomatoRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.webview.WebViewActivity;
import com.obrivia.app.widget.NotifyingScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Both presenters are handed this instance as their view, so their results come back as the
 * callbacks below, and the scroll view reports scroll changes to it for the parallax header.
 */
public class FragmentRestaurantNew extends Fragment implements DineoutRequestsPresenter.DineoutPresenterToView
        , ZomatoRequestsPresenter.ZomatoPresenterToView, NotifyingScrollView.OnScrollChangedListener {

    private static final String TAG = "FragmentRestaurant";
    @BindView(R.id.image_view_pager) ViewPager imageViewPager;
    @BindView(R.id.movie_name) TextView textName;
    @BindView(R.id.restaurant_rating) TextView textRating;
    @BindView(R.id.text_image_count) TextView textImageCount;
    @BindView(R.id.movie_actor) TextView textCuisines;
    @BindView(R.id.text_locality) TextView textFullAddress;
    @BindView(R.id.text_timing) TextView timings;
    @BindView(R.id.text_cost_for_two) TextView textCostForTwo;
    @BindView(R.id.text_view_previous) TextView textViewPrevious;
    @BindView(R.id.text_view_next) TextView textViewNext;
    @BindView(R.id.text_no_of_reviews) TextView textNoOfReviews;
    @BindView(R.id.recycler_reviews) RecyclerView recyclerReviews;
    @BindView(R.id.text_view_menu) View textViewMenu;
    @BindView(R.id.scroll_view) NotifyingScrollView notifyingScrollView;
    @BindView(R.id.btn_order_online) TextView buttonOrderOnline;
    @BindView(R.id.text_read_more_reviews) TextView textReadMoreReviews;
    @BindView(R.id.btn_book_table) TextView buttonBookTable;
    @BindView(R.id.container_delivering_now) View containerDeliveringNow;
    @BindView(R.id.container_online_delivery) View containerOnlineDelivery;
    /**
     * Shown or hidden on every scroll event by onScrollChanged, depending on where helperLine
     * sits.
     */
    @BindView(R.id.card_restaurant_header) CardView cardRestaurantHeader;
    @BindView(R.id.view_pager_nav) View viewPagerNav;
    @BindView(R.id.view_pager_top_wrapper) View viewPagerTopWrapper;
    @BindView(R.id.view_pager_bottom_wrapper) View viewPagerBottomWrapper;
    @BindView(R.id.view_deals_zomato) View zomatoDeals;
    @BindView(R.id.view_cabs_zomato) View zomatoCab;
    @BindView(R.id.helper_line) View helperLine;
    @BindView(R.id.text_num_offers) TextView textNumOffers;
    /**
     * Hidden together with the review count and the read-more link for TYPE_DINEOUT restaurants.
     */
    @BindView(R.id.dummy2) View showReview;


    /**
     * Stored in onAttach, which runs before onCreateView; used for colours, the review layout
     * manager, Glide in review rows and starting the image viewer.
     */
    private Context mContext;
    /**
     * Created in onCreateView around the model's own image list; the auto-scroll thread, the
     * paging arrows and sendDineoutRestaurantDetail all act on this one instance.
     */
    private ImagesPagerAdapter imagesPagerAdapter;
    /**
     * The current auto-scroll thread; startScrollThread interrupts the previous one before
     * replacing it, so only the newest keeps posting.
     */
    private Thread mScrollThread;
    /**
     * Created in onCreate on the main thread, so the no-argument Handler is tied to the main
     * looper and Runnables posted from the scroll thread run where views may be changed.
     */
    private Handler uiHandler;
    private Gson gson;
    private ObjectMapper objectMapper;
    private ReviewListAdapter reviewListAdapter;
    private CommonRestaurantModel restaurantModel;
    /**
     * Currency prefix, first taken from the model in onCreateView and then overwritten by the
     * by-id response; the share button reads whichever value is current when tapped.
     */
    String currency;
    /**
     * Offer count from the last detail response; only a positive count makes the offer badge
     * visible.
     */
    private int numOffers;
    View rootView;
    private DineoutRequestsPresenter dineoutRequestsPresenter;
    private ZomatoRequestsPresenter zomatoRequestsPresenter;
    /**
     * Offset of the next review page. It starts at 5, and fetchReviews adds reviewPageSize after
     * each request and stops once the offset passes 15, so requests go out at offsets 5, 10 and
     * 15: three pages of up to five reviews.
     */
    int reviewOffset = 5;
    int reviewPageSize = 5;
    /**
     * Stays null until sendDineoutRestaurantDetail runs; while it is null the next and previous
     * arrows only show a toast, and the cab button uses the model's coordinates.
     */
    private RestaurantDetail dineoutRestaurantDetail = null;
    /**
     * Offer list shown by fetchDeals, refreshed from dineoutRestaurantDetail each time the deals
     * dialog is requested.
     */
    List<OfferDatum> offers = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Creates the helpers once per fragment instance; they must exist before onCreateView, which
     * uses gson and both presenters right away.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        uiHandler = new Handler();
        zomatoRequestsPresenter = new ZomatoRequestsPresenter();
        dineoutRequestsPresenter = new DineoutRequestsPresenter();
        objectMapper = new ObjectMapper();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_restaurant, container, false);

        // Binding must come before any @BindView field is used below.
        ButterKnife.bind(this, rootView);
        // Hides the host activity's toolbar while this page is shown; onStop makes it visible
        // again.
        if (getActivity().findViewById(R.id.toolbar) != null) {
            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        }
        notifyingScrollView.setOnScrollChangedListener(this);
        Bundle bundle = getArguments();
        // The arguments must carry the model as JSON under RESTAURANT_DETAILS, since every later
        // step reads restaurantModel.
        restaurantModel = gson.fromJson(bundle.getString("RESTAURANT_DETAILS"), CommonRestaurantModel.class);

        // Looks the restaurant up by id. If the response arrives after this method finishes, its
        // values replace the labels filled from the model below. A flag of 1 shows the order or
        // booking button with a rounded background, replacing the grey colour set further down.
        zomatoRequestsPresenter.getRestaurantById(restaurantModel.getId(), new ZomatoRequestsPresenter.ZomatoPresenterForRestroById() {
            @Override
            public void onReceive(ZomatoRestroById zomatoRestroById) {
                if (zomatoRestroById.getHasOnlineDelivery() == 1) {
                    buttonOrderOnline.setVisibility(View.VISIBLE);
                    buttonOrderOnline.setBackgroundResource(R.drawable.rest_order_btn_round_background);
                }
                if (zomatoRestroById.getHasTableBooking() == 1) {
                    buttonBookTable.setVisibility(View.VISIBLE);
                    buttonBookTable.setBackgroundResource(R.drawable.rest_book_btn_round_background);
                }
                // Any non-null string splits into at least one piece, so a non-null phone field
                // always passes this test. Only the first comma-separated number is dialled; for
                // example "111, 222" gives "111". This listener replaces the one set on text_call
                // later in onCreateView when the response comes after it.
                if ((zomatoRestroById.getPhoneNumbers() != null) && (zomatoRestroById.getPhoneNumbers().split(",").length > 0)) {
                    final String phoneNumber = zomatoRestroById.getPhoneNumbers().split(",")[0];
                    rootView.findViewById(R.id.text_call).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            // Starts the dialer only if some activity handles ACTION_DIAL;
                            // otherwise the tap does nothing instead of throwing
                            // ActivityNotFoundException.
                            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                                view.getContext().startActivity(intent);
                            }
                        }
                    });
                }
                if (zomatoRestroById.getTimings() != null) {
                    timings.setText(zomatoRestroById.getTimings());
                }

                // More than five reviews overall shows the read-more link. This overrides the
                // model-based check in onCreateView, which hides the link only under five.
                if (zomatoRestroById.getAllReviewsCount() > 5) {
                    textReadMoreReviews.setVisibility(View.VISIBLE);
                } else {
                    textReadMoreReviews.setVisibility(View.GONE);
                }

                // The label starts as the bare photo count; advanceImage later replaces it with a
                // position such as 2/3.
                textImageCount.setText(String.valueOf(zomatoRestroById.getPhotoCount()));
                textRating.setText(zomatoRestroById.getUserRating().getRatingText());
                textName.setText(zomatoRestroById.getName());
                textFullAddress.setText(zomatoRestroById.getLocation().getLocality());
                textCuisines.setText(zomatoRestroById.getCuisines());

                // A missing currency, or the literal text "null", falls back to "Rs."; a cost of
                // 800 then reads "Rs. 800 for two (approx.)".
                if(zomatoRestroById.getCurrency()==null){
                    currency = "Rs.";
                }else if(zomatoRestroById.getCurrency().equals("null")){
                    currency = "Rs.";
                }
                else{
                    currency = zomatoRestroById.getCurrency();
                }
                textCostForTwo.setText(currency + " " + zomatoRestroById.getAverageCostForTwo() + " for two (approx.)");
                List<String> imageUrls = new ArrayList<>();
                // Re-attaches the adapter that onCreateView built from the model's images.
                imageViewPager.setAdapter(imagesPagerAdapter);
                // A response after onPause starts none: onResume starts it again.
                if (isResumed())
                    startScrollThread();
            }
        });

        // Starts the detail or search request on the other presenter for every restaurant type;
        // its results arrive in sendDineoutSearchRestaurants and sendDineoutRestaurantDetail.
        fetchRestaurantDetails();

        // TYPE_DINEOUT pages show no reviews area, and the menu link is dimmed to 40% opacity; its
        // click handler does nothing for this type.
        if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
            textReadMoreReviews.setVisibility(View.INVISIBLE);
            showReview.setVisibility(View.INVISIBLE);
            textNoOfReviews.setVisibility(View.INVISIBLE);
            textViewMenu.setAlpha(0.4f);
            textViewMenu.setClickable(false);
        }

        // Default dial action using the model's phone number, with a fixed number when the model
        // or its phone is null; a by-id response that has phone numbers replaces this listener.
        rootView.findViewById(R.id.text_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNo = (restaurantModel == null || restaurantModel.getPhoneNo() == null)
                        ? "+915550100000" : restaurantModel.getPhoneNo();
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNo));
                if (intent.resolveActivity(rootView.getContext().getPackageManager()) != null) {
                    rootView.getContext().startActivity(intent);
                }
            }
        });


        // Same fallback as in the by-id callback: null or the text "null" becomes "Rs.", and any
        // other value is used as given.
        if(restaurantModel.getCurrencyCode() == null){
            currency = "Rs.";
        }else if(restaurantModel.getCurrencyCode().equals("null")){
            currency = "Rs.";
        }
        else{
            currency = restaurantModel.getCurrencyCode();
        }

        // Shares this restaurant into chat. It packs the model's fields into a CategoryRestaurant
        // and wraps that in a Payload built with the constant 10, the current user's id and name,
        // and the current time. The Payload goes to ActivityLanding through the static
        // MainApplication.payload field, not through intent extras.
        rootView.findViewById(R.id.text_add_to_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                final int restId = restaurantModel.getId();
                Log.e("share", "share");
                String image = restaurantModel.getImageUrl();
                String name = restaurantModel.getName();
                String citydata = restaurantModel.getCityName();
                String cuisens = restaurantModel.getCuisines();
                int onlinedelivery = restaurantModel.getHasOnlineDelivery();
                int tablebooking = restaurantModel.getHasBookTable();
                int deliveringNow = restaurantModel.getIsDeliveringNow();

                // Joined price text: currency "Rs." and a cost of 800 give "Rs. 800".
                String currency1 = currency + " " + restaurantModel.getCostForTwo();

                String mobilenumber = restaurantModel.getPhoneNo();
                String rating = restaurantModel.getRating();
                String rest_type = restaurantModel.getType();
                String username = PreferenceUtils.getCurrentUserUsername("");
                CategoryRestaurant categoryRestaurant = new CategoryRestaurant(restId, image, name, citydata, cuisens, onlinedelivery, tablebooking, currency1, mobilenumber, rating, rest_type);

                String uuid = PreferenceUtils.getCurrentUserId(null);

                Payload messagePayload = new Payload(10, uuid, username, categoryRestaurant,
                        System.currentTimeMillis());
                MainApplication.payload = messagePayload;
                Intent nativeMsgIntent = new Intent(getActivity(), ActivityLanding.class);

                startActivity(nativeMsgIntent);
            }
        });

        // Initial values from the model; a later by-id response overwrites these same views.
        textImageCount.setText("" + restaurantModel.getImageUrls().size());
        textRating.setText(restaurantModel.getRating());
        textName.setText(restaurantModel.getName());
        textFullAddress.setText(restaurantModel.getLocality());
        textCuisines.setText(restaurantModel.getCuisines());
        String costForTwo = currency + " " + restaurantModel.getCostForTwo() + " for two (approx.)";
        textCostForTwo.setText(costForTwo);

        // A flag of 0 hides the delivering-now badge; any other value leaves the badge as the
        // layout defines it.
        if (restaurantModel.getIsDeliveringNow() == 0) {
            containerDeliveringNow.setVisibility(View.GONE);
        }

        if (restaurantModel.getTimings() != null) {
            timings.setText(restaurantModel.getTimings());
        }

        // Fewer than five reviews hides the link; five or more keeps the layout's visibility until
        // the by-id response decides again with its own count.
        if (restaurantModel.getNoOfReviews() < 5) {
            textReadMoreReviews.setVisibility(View.INVISIBLE);
        }
        // The adapter keeps the model's list itself, so images appended later by addImages also
        // extend restaurantModel's list.
        imagesPagerAdapter = new ImagesPagerAdapter(restaurantModel.getImageUrls());

        imageViewPager.setAdapter(imagesPagerAdapter);
        // onResume, which follows, calls startScrollThread again; that call interrupts this
        // thread, so one thread is left running.
        startScrollThread();
        textNoOfReviews.setText(restaurantModel.getNoOfReviews() + " reviews");
        // The adapter shares the model's review list in the same way, so addReview appends to it.
        reviewListAdapter = new ReviewListAdapter(restaurantModel.getReviewList());
        recyclerReviews.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // With nested scrolling off, the list moves together with the outer scroll view instead of
        // scrolling on its own.
        recyclerReviews.setNestedScrollingEnabled(false);
        recyclerReviews.setAdapter(reviewListAdapter);

        // Runs after both adapters exist, because several listeners use them.
        initListeners();


        // A flag of 0 greys out the button and hides the online-delivery badge; the by-id response
        // may still show the button later with a rounded background.
        if (restaurantModel.getHasOnlineDelivery() == 0) {
            containerOnlineDelivery.setVisibility(View.GONE);
            buttonOrderOnline.setClickable(false);
            buttonOrderOnline.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        if (restaurantModel.getHasBookTable() == 0) {
            buttonBookTable.setClickable(false);
            buttonBookTable.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey));
        }

        return rootView;
    }

    /**
     * Restarts image auto-scrolling. Interrupting first matters because onCreateView, onResume and
     * the by-id callback all call this. Without it, each earlier thread would keep posting its own
     * advance every two seconds.
     */
    private void startScrollThread() {
        if (mScrollThread != null) {
            mScrollThread.interrupt();
        }
        mScrollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps two seconds and then posts advanceImage to uiHandler, because
                // the pager may only be changed on the main thread. An interrupt during the sleep
                // ends the thread. An interrupt during the post leaves the flag set, so the next
                // sleep throws at once and the thread still ends.
                while (true) {
                    // Немного засыпаем
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    // Обновляем imageViewPager с помощью runnable
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Обновляем imageViewPager
                            imagesPagerAdapter.advanceImage();
                        }
                    });
                }
            }
        });
        mScrollThread.start();
    }

    /**
     * Requests the restaurant's detail record. TYPE_DINEOUT uses the model id directly; any other
     * type first searches by city and name, and sendDineoutSearchRestaurants picks the matching
     * entries. The presenter is recreated if missing, since retryDineoutRequest calls this again
     * after a delay.
     */
    public void fetchRestaurantDetails() {
        if (dineoutRequestsPresenter == null) {
            dineoutRequestsPresenter = new DineoutRequestsPresenter();
        }
        if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
            getDineoutRestaurantDetail(restaurantModel.getId(), false);

        } else {
            final SearchRestaurantApiHashModel hashModel = new SearchRestaurantApiHashModel(restaurantModel.getCityName(), restaurantModel.getName());
            try {
                // The bearer token comes from the stored user token; an exception while issuing
                // the request is printed, and the page keeps its model data.
                dineoutRequestsPresenter.getSearchRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""), restaurantModel.getCityName(), restaurantModel.getName(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onErrorDineOutDataReceived() {

    }


    /**
     * Loads one more review page for TYPE_ZOMATO while the offset is below 16, then advances the
     * offset. After offsets 5, 10 and 15 have been requested the offset is 20, and the next tap
     * hides the link instead. For other types below that limit, the call does nothing.
     */
    public void fetchReviews() {
        if (restaurantModel.getType().equals("TYPE_ZOMATO") && reviewOffset < 16) {
            zomatoRequestsPresenter.getReviews(restaurantModel.getId(), reviewOffset, reviewPageSize, this);
            reviewOffset += reviewPageSize;
        } else if (reviewOffset > 15) {
            textReadMoreReviews.setVisibility(View.GONE);
        }
    }

    public void initListeners() {
        buttonOrderOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only TYPE_ZOMATO restaurants start online ordering, passing the model id to
                // OrderSDK; for other types the tap does nothing.
                if (restaurantModel.getType().equals("TYPE_ZOMATO")) {
                    OrderSDK.startOnlineOrderingFromRestaurant(restaurantModel.getId(), mContext);
                }
            }
        });

        buttonBookTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TYPE_DINEOUT shows a toast. Other types open a web view at the model URL with
                // any query string cut off and "/book" appended; for example, "a/b?x=1" becomes
                // "a/b/book".
                if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
                    Toast.makeText(view.getContext(), "No booking", Toast.LENGTH_SHORT).show();
                } else {
                    if (getActivity() != null) {
                        String actualUrl;
                        int queryIndex = restaurantModel.getUrl().indexOf("?");
                        actualUrl = queryIndex >= 0 ? restaurantModel.getUrl().substring(0, queryIndex) : restaurantModel.getUrl();
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("WEB_VIEW_URL", actualUrl + "/book");
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        textViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The menu opens in a web view only for TYPE_ZOMATO, and only while the fragment
                // is still attached to an activity.
                if (restaurantModel.getType().equals("TYPE_ZOMATO") && getActivity() != null) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("WEB_VIEW_URL", restaurantModel.getMenuUrl());
                    getActivity().startActivity(intent);
                }
            }
        });

        // The offer badge and the deals view both open the same deals dialog through fetchDeals.
        textNumOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchDeals();
            }
        });

        // For a Dineout restaurant the link shows a toast instead of loading more reviews; a Zomato
        // restaurant that a Dineout search also found loads its own.
        textReadMoreReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
                    Toast.makeText(v.getContext(), getString(R.string.be_the_first_to_reveiew), Toast.LENGTH_SHORT).show();

                } else {
                    fetchReviews();
                }
            }
        });

        // Stepping through images waits for a detail response; before it arrives, both arrows only
        // show a toast.
        textViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dineoutRestaurantDetail == null) {
                    Toast.makeText(v.getContext(), getString(R.string.image_unavailable), Toast.LENGTH_SHORT).show();

                } else {
                    // goToNextImage stops at the last image and goToPreviousImage stops at the
                    // first; neither wraps around.
                    imagesPagerAdapter.goToNextImage();
                }
            }
        });

        textViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dineoutRestaurantDetail == null) {
                    Toast.makeText(v.getContext(), getString(R.string.image_unavailable), Toast.LENGTH_SHORT).show();

                } else {
                    imagesPagerAdapter.goToPreviousImage();
                }
            }
        });

        // Non-TYPE_ZOMATO restaurants get a toast; otherwise the full-screen viewer receives the
        // adapter's current URL list.
        viewPagerNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!restaurantModel.getType().equals("TYPE_ZOMATO")){
                    Toast.makeText(v.getContext(), getString(R.string.image_unavailable), Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    intent.putStringArrayListExtra("IMAGE_URLS", imagesPagerAdapter.imageUrls);
                    mContext.startActivity(intent);
                }
            }
        });

        // Opens a cab booking fragment with the restaurant as the drop point. Coordinates from the
        // detail response take priority; otherwise the model's latitude and longitude are used,
        // and with no model latitude only a toast appears. The strings must parse as numbers,
        // because Double.parseDouble and Double.valueOf throw on other text.
        zomatoCab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Double latDouble;
                Double lngDouble;

                if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null) {
                    latDouble = Double.parseDouble(dineoutRestaurantDetail.getOutputParams().getLatitude());
                    lngDouble = Double.parseDouble(dineoutRestaurantDetail.getOutputParams().getLongitude());
                    Bundle bundle = new Bundle();
                    bundle.putDouble("dropLat", latDouble);
                    bundle.putDouble("dropLng", lngDouble);
                    FragmentCabs fragment2 = new FragmentCabs();
                    fragment2.setArguments(bundle);
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager
                            .beginTransaction();
                    fragmentTransaction.add(R.id.content_holder, fragment2);
                    fragmentTransaction.addToBackStack(null);
                    // Adding over content_holder with a back-stack entry lets Back return to this
                    // page. commitAllowingStateLoss avoids the exception a plain commit throws
                    // after the activity has saved its state.
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    if (restaurantModel.getLatitude() != null) {
                        latDouble = Double.valueOf(restaurantModel.getLatitude());
                        lngDouble = Double.valueOf(restaurantModel.getLongitude());
                        Bundle bundle = new Bundle();
                        bundle.putDouble("dropLat", latDouble);
                        bundle.putDouble("dropLng", lngDouble);
                        FragmentCabs fragment2 = new FragmentCabs();
                        fragment2.setArguments(bundle);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager
                                .beginTransaction();
                        fragmentTransaction.add(R.id.content_holder, fragment2);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        Toast.makeText(v.getContext(), "Location is not available", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Full opacity marks deals as available. offers is only assigned by fetchDeals, so on a
        // first view it is null here, and sendDineoutRestaurantDetail sets the same alpha once
        // offers arrive.
        if (offers != null) {
            if (offers.size() != 0) {
                zomatoDeals.setAlpha(1);
            }
        }


        zomatoDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDeals();
            }
        });
    }

    /**
     * Opens the deals dialog. When a detail record exists, it refreshes offers first; with no
     * offers the method returns without showing anything. Each offer title becomes a bullet line,
     * so a title "10% off" becomes "• 10% off", and the list goes to FragmentViewDealsOnZomatoRest
     * under the key deals.
     */
    private void fetchDeals() {
        if (dineoutRestaurantDetail != null) {
            offers = dineoutRestaurantDetail.getOutputParams().getOfferData();
        }
        if (offers == null || offers.size() == 0) {
            return;
        }
        try {
            CommonRestaurantModel currentModel = restaurantModel;

        } catch (Exception e) {
            e.printStackTrace();
        }
        FragmentViewDealsOnZomatoRest fragmentViewDealsOnZomatoRest = new FragmentViewDealsOnZomatoRest();
        Bundle bundle = new Bundle();

        ArrayList<String> deals = new ArrayList<>();

        Log.e(TAG, "onClick: " + gson.toJson(offers));

        for (OfferDatum item : offers) {
            deals.add("\u2022 " + item.getTitle());
        }
        bundle.putStringArrayList("deals", deals);
        fragmentViewDealsOnZomatoRest.setArguments(bundle);
        // Shown with the tag deals on the fragment manager that hosts this fragment.
        fragmentViewDealsOnZomatoRest.show(getFragmentManager(), "deals");
    }

    /**
     * Plays a staggered slide-in. The pager and rating share one animation that starts at once;
     * the name starts 150 ms later, the locality at 250 ms, and the cuisines and order button at
     * 300 ms. The scroll view becomes visible only when the shared first animation ends.
     */
    public void enterChainAnimation() {
        Animation slideInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        rootView.findViewById(R.id.image_view_pager).startAnimation(slideInAnim);
        rootView.findViewById(R.id.restaurant_rating).startAnimation(slideInAnim);

        slideInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.findViewById(R.id.scroll_view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });


        AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top).setStartOffset(50);
        Animation slideIn50Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideIn50Anim.setStartOffset(150);
        rootView.findViewById(R.id.movie_name).startAnimation(slideIn50Anim);

        Animation slideIn150Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideIn150Anim.setStartOffset(250);
        rootView.findViewById(R.id.text_locality).startAnimation(slideIn150Anim);

        Animation slideIn200Anim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideIn200Anim.setStartOffset(300);
        rootView.findViewById(R.id.movie_actor).startAnimation(slideIn200Anim);
        rootView.findViewById(R.id.btn_order_online).startAnimation(slideIn200Anim);

        Animation scaleUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        scaleUpAnim.setStartOffset(540);
    }


    /**
     * Restarts auto-scrolling, which onPause stopped, and hides the navigation bar of
     * ActivityDiscover while this page is in front; onStop shows the bar again.
     */
    @Override
    public void onResume() {
        super.onResume();
        startScrollThread();

        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.VISIBLE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Undoes what onCreateView and onResume hid: the host toolbar and, inside ActivityDiscover,
     * the nav_wrapper bar.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (getActivity().findViewById(R.id.toolbar) != null) {
            getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }

        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stops the scroll thread so no advances are posted while the page is not in the foreground;
     * onResume starts a new one.
     */
    @Override
    public void onPause() {
        super.onPause();
        mScrollThread.interrupt();
    }

    /**
     * Stops auto-scrolling when a pager hides this page. Becoming visible again does not restart
     * it; only onResume, onCreateView or the by-id callback do that.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            mScrollThread.interrupt();
        }
    }

    /**
     * Nearby results are not requested by this page, so this callback is left empty.
     */
    @Override
    public void sendDineoutNearbyRestaurants(List<OutputParam> items) {
    }

    /**
     * Picks search results that look like this restaurant by locality. A result matches when
     * either locality contains the other, when its address contains the model's locality, or when
     * the model's locality contains its address. For example, model locality "Park Street" and
     * result locality "Park Street Area" match by the second test. Each match requests its own
     * detail record, so with several matches the last response to arrive becomes
     * dineoutRestaurantDetail.
     */
    @Override
    public void sendDineoutSearchRestaurants(List<OutputParam> items) {
        for (OutputParam item : items) {
            if (((restaurantModel.getLocality().contains(item.getLocalityName()))) ||
                    (item.getLocalityName().contains(restaurantModel.getLocality())) ||
                    (item.getAddress().contains(restaurantModel.getLocality())) ||
                    (restaurantModel.getLocality().contains(item.getAddress()))) {
                getDineoutRestaurantDetail(item.getRId(), true);
            }
        }
    }

    /**
     * Stores the detail record and shows the offer badge when it has offers; for example, 3 offers
     * set the badge to "3" and make the deals view fully opaque. Only TYPE_DINEOUT pages append
     * the record's photos to the pager; a TYPE_ZOMATO page matched through search keeps its own
     * images.
     */
    @Override
    public void sendDineoutRestaurantDetail(RestaurantDetail item, boolean isRestaurantFromSearch) {
        dineoutRestaurantDetail = item;
        numOffers = item.getOutputParams().getOfferData().size();
        if(numOffers>0)
        {
            textNumOffers.setText(String.valueOf(numOffers));
            textNumOffers.setVisibility(View.VISIBLE);
            zomatoDeals.setAlpha(1);
        }

        if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
            // addImages notifies the pager, and advanceImage's modulo then cycles over the longer
            // list.
            imagesPagerAdapter.addImages(item.getOutputParams().getPhoto());
        }
    }

    /**
     * Retries the detail request. A new thread waits five seconds and then repeats
     * fetchRestaurantDetails from that thread, so the wait never blocks the main thread. If
     * interrupted during the wait, it prints the trace and gives up.
     */
    @Override
    public void retryDineoutRequest() {
        if (dineoutRequestsPresenter != null) {
            Thread retryThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);
                        fetchRestaurantDetails();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            retryThread.start();
        }
    }

    /**
     * Requests the detail record for rId with the stored bearer token; as in
     * fetchRestaurantDetails, an exception while issuing the request is printed and ignored.
     */
    public void getDineoutRestaurantDetail(int rId, boolean fromSearch) {
        final RestaurantDetailApiHashModel hashModel = new RestaurantDetailApiHashModel(String.valueOf(rId));
        try {
            dineoutRequestsPresenter.getRestaurantDetail("Bearer " + PreferenceUtils.getCurrentUserToken(""), rId, fromSearch, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The city, collection, listing and search callbacks below belong to ZomatoPresenterToView.
     * This page only asks that presenter for the restaurant by id and for reviews, so these
     * callbacks are left empty.
     */
    @Override
    public void sendCityId(int cityId) {

    }

    @Override
    public void sendCityCollections(List<Collection> items) {

    }

    @Override
    public void sendCollectionRestaurants(List<Restaurant> restaurants) {

    }

    @Override
    public void sendTopRatedNearbyRestaurants(List<Restaurant> restaurants) {

    }

    @Override
    public void sendNearbyRestaurants(List<Restaurant> restaurants) {

    }

    @Override
    public void sendSearchQuery(List<Restaurant> restaurants) {

    }

    /**
     * Appends each returned review, wrapping the UserReview's inner review in a CommonReviewModel.
     * Each append notifies one insertion, and an empty page adds nothing.
     */
    @Override
    public void sendReviews(List<UserReview> reviews) {

        for (UserReview review : reviews) {
            CommonReviewModel commonReviewModel = new CommonReviewModel(review.getReview());
            reviewListAdapter.addReview(commonReviewModel);
        }
    }

    /**
     * Left empty, so a retry request from ZomatoRequestsPresenter does nothing on this page.
     */
    @Override
    public void retryZomatoRequest() {

    }

    /**
     * Parallax for the image area: the bottom wrapper and the pager arrows move up at half the
     * scroll speed, so a scroll of 200 px gives a translation of -100. The header card is shown
     * while helperLine's y position is 0 or less and hidden while it is positive.
     */
    @Override
    public void onScrollChanged(NestedScrollView scrollView, int x, int y, int oldX, int oldY) {
        int scrollY = notifyingScrollView.getScrollY();
        viewPagerBottomWrapper.setTranslationY(-scrollY * .5f);
        viewPagerNav.setTranslationY(-scrollY * .5f);

        if (helperLine.getY() > 0) {
            cardRestaurantHeader.setVisibility(View.GONE);
        } else {
            cardRestaurantHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds the model's review list by reference. addReview appends and notifies only the new last
     * position; growing from 5 to 6 items notifies position 5.
     */
    class ReviewListAdapter extends RecyclerView.Adapter<ReviewViewHolder> {

        List<CommonReviewModel> reviews;

        ReviewListAdapter(List<CommonReviewModel> reviews) {
            this.reviews = reviews;
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates card_review without attaching it, because the RecyclerView adds the row
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_review, parent, false);
            return new ReviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ReviewViewHolder holder, int position) {
            CommonReviewModel review = reviews.get(holder.getAdapterPosition());
            holder.bindItem(review);
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }

        void addReview(CommonReviewModel commonReviewModel) {
            reviews.add(commonReviewModel);
            notifyItemInserted(reviews.size() - 1);
        }
    }


    /**
     * Pages the restaurant photos, one Glide-loaded ImageView per position, and carries the state
     * for the two-second auto-scroll.
     */
    class ImagesPagerAdapter extends PagerAdapter {

        ArrayList<String> imageUrls;
        /**
         * Starts at 1 so the first automatic step moves from the first page to the second instead
         * of reselecting the first.
         */
        int currentImageIndex = 1;

        ImagesPagerAdapter(ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh ImageView with a placeholder and centre cropping. The view
            // itself is returned as the page key, which isViewFromObject compares by identity and
            // destroyItem removes.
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

        /**
         * Appends to the shared list and calls notifyDataSetChanged so the pager picks up the new
         * count.
         */
        void addImages(List<String> imageUrls) {
            this.imageUrls.addAll(imageUrls);
            notifyDataSetChanged();
        }

        void advanceImage() {
            // Nothing to scroll while no images are loaded
            if (imageUrls.isEmpty()) {
                return;
            }
            // Taking the index modulo the size makes the automatic steps wrap. With 3 images the
            // index goes 1, 2, 3, and 3 % 3 = 0 brings the pager back to the first page, so the
            // label reads 2/3, 3/3, then 1/3.
            currentImageIndex %= imageUrls.size();
            imageViewPager.setCurrentItem(currentImageIndex, true);
            // Built from the pager's current item plus one, so the label is 1-based.
            textImageCount.setText((imageViewPager.getCurrentItem() + 1) + "/" + getCount());
            currentImageIndex++;
        }

        void goToNextImage() {
            int index = imageViewPager.getCurrentItem();
            if (index < imageUrls.size() - 1) {
                imageViewPager.setCurrentItem(index + 1);
            }
        }

        void goToPreviousImage() {
            int index = imageViewPager.getCurrentItem();
            if (index > 0) {
                imageViewPager.setCurrentItem(index - 1);
            }
        }
    }

    /**
     * Row view for one review; ButterKnife fills its fields through
     * FragmentRestaurantNew$ReviewViewHolder_ViewBinding when the holder is created.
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
         * Fills a row and handles collapsing. Text whose trimmed length is 200 or less is shown
         * whole with no link. Longer text shows either everything or its first 197 characters plus
         * "...", 200 characters in all, according to the review's isExpanded flag. The flag lives
         * on the model, so the state survives when rows are recycled and rebound.
         */
        public void bindItem(final CommonReviewModel review) {
            Glide.with(mContext)
                    .load(review.getDpUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(imageUserDp);
            textUserName.setText(review.getName());
            textRating.setText(review.getRating());
            textReview.setText(Html.fromHtml(review.getReviewText()));
            if (review.getReviewText().trim().length() <= 200) {
                textReadMore.setVisibility(View.GONE);
            } else {
                textReadMore.setVisibility(View.VISIBLE);
                if (review.getIsExpanded()) {
                    textReadMore.setText("Read less");
                    String reviewText = review.getReviewText().trim();
                    textReview.setText(Html.fromHtml(reviewText));
                } else {
                    textReadMore.setText("Read more");
                    String reviewText = review.getReviewText().trim();
                    textReview.setText(Html.fromHtml(reviewText.substring(0, 197) + "..."));
                }
                // A new listener on every bind captures the review just bound, so a recycled row
                // never toggles the review it showed before.
                textReadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (review.getIsExpanded()) {
                            String reviewText = review.getReviewText().trim();
                            textReview.setText(Html.fromHtml(reviewText.substring(0, 197) + "..."));
                            review.setIsExpanded(false);
                        } else {
                            String reviewText = review.getReviewText().trim();
                            textReview.setText(Html.fromHtml(reviewText));
                            review.setIsExpanded(true);
                        }
                        // The click changes only the text and the flag. Rebinding all rows
                        // afterwards lets bindItem set the link label to Read more or Read less
                        // from the new flag.
                        reviewListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
