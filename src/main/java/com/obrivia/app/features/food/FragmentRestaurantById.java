/*
 * Shows the detail page of one restaurant, built from the CategoryRestaurant passed in the
 * fragment arguments. onCreateView fills the header from that object and then takes one of two
 * paths. TYPE_DINEOUT restaurants are requested through DineoutRequestsPresenter and answered in
 * sendDineoutRestaurantDetail. Other restaurants are fetched by id through ZomatoRequestsPresenter
 * and answered in an inline callback. Each answer stores its model in restaurantModel or
 * dineoutRestaurantDetail, which the click listeners check to pick a flow, and builds a fresh
 * ImagesPagerAdapter with a thread that asks it to advance every two seconds. Reviews arrive page
 * by page through sendReviews into a list shared with ReviewListAdapter.
 */
package com.obrivia.app.features.food;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.obrivia.app.models.CommonReviewModel;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.dineout.RestaurantDetailApiHashModel;
import com.obrivia.app.models.dineout.restaurantdetail.OfferDatum;
import com.obrivia.app.models.dineout.restaurantdetail.RestaurantDetail;
import com.obrivia.app.models.food.ZomatoRestroById;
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
import com.obrivia.app.webview.WebViewActivity;
import com.obrivia.app.widget.NotifyingScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the view for both request presenters and as the scroll listener of its own scroll view.
 * Callbacks this screen does not need are left empty.
 */
public class FragmentRestaurantById extends Fragment implements DineoutRequestsPresenter.DineoutPresenterToView,
        ZomatoRequestsPresenter.ZomatoPresenterToView, NotifyingScrollView.OnScrollChangedListener {
    private static final String TAG = "FragmentRestaurant";
    @BindView(R.id.view_cabs_zomato)
    View zomatoCab;
    View rootView;
    private DineoutRequestsPresenter dineoutRequestsPresenter;
    private ZomatoRequestsPresenter zomatoRequestsPresenter;
    private Context mContext;
    private ObjectMapper objectMapper;

    //uiElements
    @BindView(R.id.movie_name)
    TextView textName;

    @BindView(R.id.container_online_delivery)
    View containerOnlineDelivery;

    @BindView(R.id.container_delivering_now)
    View containerDeliveringNow;

    @BindView(R.id.text_locality)
    TextView textFullAddress;

    @BindView(R.id.movie_actor)
    TextView textCuisines;

    @BindView(R.id.text_cost_for_two)
    TextView textCostForTwo;

    @BindView(R.id.restaurant_rating)
    TextView textRating;

    @BindView(R.id.image_view_pager)
    ViewPager imageViewPager;

    @BindView(R.id.card_restaurant_header)
    CardView cardRestaurantHeader;

    @BindView(R.id.view_pager_bottom_wrapper)
    View viewPagerBottomWrapper;

    @BindView(R.id.view_pager_top_wrapper)
    View viewPagerTopWrapper;

    @BindView(R.id.scroll_view)
    NotifyingScrollView notifyingScrollView;

    @BindView(R.id.helper_line)
    View helperLine;

    @BindView(R.id.text_timing)
    TextView timings;

    private ImagesPagerAdapter imagesPagerAdapter;
    /**
     * Background thread that drives auto-scrolling of the image pager. Each response that builds a
     * new adapter interrupts the old thread and replaces it. A thread is started only while the
     * fragment is resumed, and onPause or a hidden page interrupts it.
     */
    private Thread mScrollThread;


    @BindView(R.id.btn_order_online)
    TextView buttonOrderOnline;

    @BindView(R.id.btn_book_table)
    TextView buttonBookTable;

    @BindView(R.id.view_deals_zomato)
    View zomatoDeals;

    @BindView(R.id.view_pager_nav)
    View viewPagerNav;

    @BindView(R.id.text_no_of_reviews)
    TextView textNoOfReviews;
    
    @BindView(R.id.text_num_offers)
    TextView textNumOffers;

    @BindView(R.id.text_read_more_reviews)
    TextView textReadMoreReviews;

    @BindView(R.id.recycler_reviews)
    RecyclerView recyclerReviews;

    @BindView(R.id.dummy2)
    View showReviews;

    @BindView(R.id.text_image_count)
    TextView textImageCount;

    @BindView(R.id.text_view_next)
    TextView textViewNext;

    @BindView(R.id.text_view_previous)
    TextView textViewPrevious;

    @BindView(R.id.text_view_menu)
    View textViewMenu;


    /**
     * Review paging: each fetchReviews call requests reviewPageSize reviews starting at
     * reviewOffset, then advances the offset. Successive calls therefore ask from offsets 5, 15,
     * 25 and so on, ten reviews each.
     */
    int reviewOffset = 5;
    int reviewPageSize = 10;
    private ZomatoRestroById restaurantModel;
    private RestaurantDetail dineoutRestaurantDetail = null;
    private Gson gson;
    /**
     * Offers listed by fetchDeals. They are filled only there, from the dineout detail.
     */
    List<OfferDatum> deals = null;

    /**
     * This same list object is handed to ReviewListAdapter. sendReviews appends to it and then
     * notifies the adapter, so the list must never be replaced.
     */
    ArrayList<CommonReviewModel> reviews = new ArrayList<>();
    private ReviewListAdapter reviewListAdapter;


    private Handler uiHandler;
    /**
     * Set in onCreateView from the restaurant type. It picks the dineout path for loading and for
     * the book-table listener in initListeners.
     */
    boolean isDineout = false;
    private int numOffers;
    /**
     * Read by ImagesPagerAdapter.instantiateItem, which only loads and adds an image while this is
     * true.
     */
    private boolean isAttached = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttached = true;
        // Kept for the click listeners and adapters. It is not cleared in onDetach.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        isAttached = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // A Handler created without a looper binds to the thread running onCreate, which is the
        // main thread. Posts from the scroll thread therefore run on the UI thread.
        uiHandler = new Handler();
        zomatoRequestsPresenter = new ZomatoRequestsPresenter();
        dineoutRequestsPresenter = new DineoutRequestsPresenter();
        objectMapper = new ObjectMapper();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field marked BindView is filled by the bind call, so code using them must run
        // after it.
        rootView = inflater.inflate(R.layout.fragment_restaurant, container, false);
        ButterKnife.bind(this, rootView);
        notifyingScrollView.setOnScrollChangedListener(this);


        //getting data
        final Bundle b = getArguments();
        // The screen needs a serialized CategoryRestaurant under this key. Without one it pops
        // itself off the back stack and shows nothing.
        final CategoryRestaurant categoryRestaurant = (CategoryRestaurant) b.getSerializable("category_restaurant");
        if (categoryRestaurant == null) {
            getActivity().getSupportFragmentManager().popBackStack();
            return rootView;
        }

        // Dineout restaurants have no review list here, so the review widgets are hidden. The
        // rating comes straight from the category object, since no later response sets it for this
        // flow.
        if(categoryRestaurant.getRestaurantType().equals("TYPE_DINEOUT")) {
            textReadMoreReviews.setVisibility(View.INVISIBLE);
            showReviews.setVisibility(View.INVISIBLE);
            textNoOfReviews.setVisibility(View.INVISIBLE);
            textRating.setText(categoryRestaurant.getRating());
            timings.setVisibility(View.GONE);
        }


        // The header text is filled right away from the category object.
        // sendDineoutRestaurantDetail overwrites it once the detail arrives.
        if (categoryRestaurant != null && categoryRestaurant.getRestaurantType().equals("TYPE_DINEOUT")) {
            isDineout = true;
            rootView.findViewById(R.id.overlay).setVisibility(View.GONE);
            textName.setText(categoryRestaurant.getName());
            textCostForTwo.setText(categoryRestaurant.getCost());
            textCuisines.setText(categoryRestaurant.getCuisine());
        }
        int restId = categoryRestaurant != null ? categoryRestaurant.getRestaurantId() : 0;
        // An id of 0 cannot be requested, so the screen leaves through popBackStack once the
        // transaction that adds it has finished.
        if (restId == 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            return rootView;
        } else {
            // The overlay stays visible and clickable, so taps do not reach the views beneath it.
            // It is hidden once a response arrives: in the inline callback below, or in
            // sendDineoutRestaurantDetail for dineout.
            rootView.findViewById(R.id.overlay).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.overlay).setClickable(true);

        }

        //start loading
        if (isDineout) {
            getDineoutRestaurantDetail(restId);

        } else {
            // Both delivery containers start visible. The response hides each one whose flag is 0.
            containerOnlineDelivery.setVisibility(View.VISIBLE);
            containerDeliveringNow.setVisibility(View.VISIBLE);
            textName.setText(categoryRestaurant.getName());
            textCuisines.setText(categoryRestaurant.getCuisine());
            // A cost of "500" shows as "500 for two (approx.)" until the response replaces it with
            // a currency-prefixed value.
            String costForTwo = categoryRestaurant.getCost() + " for two (approx.)";
            textCostForTwo.setText(costForTwo);
            zomatoRequestsPresenter.getRestaurantById(restId, new ZomatoRequestsPresenter.ZomatoPresenterForRestroById() {
                @Override
                public void onReceive(ZomatoRestroById response) {
                    rootView.findViewById(R.id.overlay).setVisibility(View.GONE);
                    // Must be stored before anything else in the callback, because fetchReviews
                    // and the click listeners read restaurantModel.
                    restaurantModel = response;
                    textFullAddress.setText(restaurantModel.getLocation().getLocality());
                    textRating.setText(restaurantModel.getUserRating().getAggregateRating());
                    textName.setText(restaurantModel.getName());
                    textFullAddress.setText(restaurantModel.getLocation().getLocality());
                    textCuisines.setText(restaurantModel.getCuisines());
                    String cur;

                    // A missing currency and the literal text "null" both fall back to "Rs.". For
                    // example, currency null and average 800 gives "Rs. 800 for two (approx.)".
                    if (restaurantModel.getCurrency() == null) {
                        cur = "Rs.";
                    } else if (restaurantModel.getCurrency().equals("null")) {
                        cur = "Rs.";
                    } else
                        cur = restaurantModel.getCurrency();
                    textCostForTwo.setText(cur + " " + restaurantModel.getAverageCostForTwo() + " for two (approx.)");
                    textNoOfReviews.setText(restaurantModel.getAllReviewsCount()+" reviews");
                    //if restaurant has the Order Online option
                    if(restaurantModel.getHasOnlineDelivery()==1){
                        buttonOrderOnline.setVisibility(View.VISIBLE);
                        buttonOrderOnline.setBackgroundResource(R.color.btn_order_online);
                        buttonOrderOnline.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new SingletonCleverTap("Landed on Restaurant Menu or Booking", "Order Online");
                                // The restaurant id arrives as a string and is parsed here. A
                                // non-numeric id throws NumberFormatException on the click.
                                OrderSDK.startOnlineOrderingFromRestaurant(Integer.parseInt(restaurantModel.getId()), mContext);
                            }
                        });
                    }

                    else if (restaurantModel.getHasOnlineDelivery() == 0) {
                        containerOnlineDelivery.setVisibility(View.GONE);
                        buttonOrderOnline.setClickable(false);
                        buttonOrderOnline.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_mid_grey_trans));
                    }

                    // open the booking page directly if requested, else set up the restaurant details
                    if(b.getBoolean("open_order")){
                        if(getActivity()!=null){
                            // Everything after the first '?' is dropped before "/book" is added.
                            // For example, "a/b?x=1" becomes "a/b/book".
                            String url = restaurantModel.getUrl().split("\\?", 2)[0];
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("WEB_VIEW_URL",url+"/book");
                            getActivity().startActivity(intent);
                        }
                    }else {
                        // if has table bookings option
                        if (restaurantModel.getHasTableBooking() == 0) {
                            buttonBookTable.setClickable(false);
                            buttonBookTable.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_mid_grey_trans));
                        }
                        else {
                            buttonBookTable.setVisibility(View.VISIBLE);
                            buttonBookTable.setBackgroundResource(R.drawable.rest_book_btn_round_background);
                        }

                        //if Restaurant is Delivering Now
                        if(restaurantModel.getIsDeliveringNow()==0){
                            containerDeliveringNow.setVisibility(View.GONE);
                        }


                        // For this flow it replaces the cab listener set near the end of
                        // onCreateView. It adds a null check on the location before parsing the
                        // coordinates.
                        zomatoCab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (restaurantModel.getLocation() != null) {
                                    // Double.valueOf throws NumberFormatException if the
                                    // coordinate text is not a number.
                                    Double lat = Double.valueOf(restaurantModel.getLocation().getLatitude());
                                    Double lng = Double.valueOf(restaurantModel.getLocation().getLongitude());
                                    Intent intent = new Intent(getActivity(), CabActivity.class);
                                    intent.putExtra("dropLat", lat);
                                    intent.putExtra("dropLng", lng);
                                    startActivity(intent);
                                }
                            }
                        });

                        // Replaces the menu listener set later in onCreateView, since this
                        // callback runs after that code. The menu URL then opens in the in-app web
                        // view.
                        textViewMenu.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    Intent intent = new Intent(mContext, WebViewActivity.class);
                                    intent.putExtra("WEB_VIEW_URL", restaurantModel.getMenuUrl());
                                    mContext.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    Utility.showToast(mContext, mContext.getString(R.string.error_msg_uber));
                                    e.printStackTrace();
                                }
                            }
                        });

                        //list images
                        ArrayList<String> urls = new ArrayList<>();
                        for (int i = 0; i < restaurantModel.getPhotos().size(); i++) {
                            urls.add(restaurantModel.getPhotos().get(i).getPhoto().getThumbUrl());
                        }
                        //bind image adapter
                        imagesPagerAdapter = new ImagesPagerAdapter(urls);
                        imageViewPager.setAdapter(imagesPagerAdapter);

                        //bind reviews adapter
                        reviewListAdapter = new ReviewListAdapter(reviews);
                        recyclerReviews.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
                        // With nested scrolling off, the review list moves along with the outer
                        // NotifyingScrollView instead of scrolling on its own.
                        recyclerReviews.setNestedScrollingEnabled(false);
                        recyclerReviews.setAdapter(reviewListAdapter);

                        fetchReviews();

                        // Stops the thread from an earlier response so two threads never drive the
                        // same pager.
                        if (mScrollThread != null)
                            mScrollThread.interrupt();
                        mScrollThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while (true) {
                                    try {
                                        // The two-second sleep is where an interrupt lands.
                                        // InterruptedException ends run, which is how onPause and
                                        // setUserVisibleHint stop the loop.
                                        Thread.sleep(2000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        return;
                                    }

                                    // autoScrollNext changes views, so it is posted to the UI
                                    // handler rather than called from this background thread.
                                    uiHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            imagesPagerAdapter.autoScrollNext();
                                        }
                                    });

                                }

                            }
                        });
                        // Only a resumed page starts it: onPause, which ends it, has run already
                        // for a response that comes later, and onResume starts it then.
                        if (isResumed())
                            mScrollThread.start();
                        // The counter is 1-based. For example, page 0 of 4 shows "1/4", and with
                        // no photos it shows "1/0".
                        textImageCount.setText((imageViewPager.getCurrentItem() + 1) + "/" + urls.size());
                    }

                }
            });
        }


        // The dial source is chosen in order: the first phone in the dineout detail, then the
        // first number in the category's comma-separated list, then a fixed number if only the
        // detail exists. resolveActivity keeps the dialer from launching when no app can handle
        // ACTION_DIAL.
        rootView.findViewById(R.id.text_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.e("Restaurant", "call Clicked 2");
                String[] phoneNumbers;
                if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null && dineoutRestaurantDetail.getOutputParams().getPhone() != null && dineoutRestaurantDetail.getOutputParams().getPhone().size() != 0) {
                    phoneNumbers = new String[dineoutRestaurantDetail.getOutputParams().getPhone().size()];
                    for (int i = 0; i < dineoutRestaurantDetail.getOutputParams().getPhone().size(); i++) {
                        phoneNumbers[i] = dineoutRestaurantDetail.getOutputParams().getPhone().get(i);
                    }
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumbers[0]));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                } else if (categoryRestaurant.getPhoneNumber() != null) {
                    // "111,222" splits into two numbers, and only "111" is dialled.
                    phoneNumbers = categoryRestaurant.getPhoneNumber().split(",");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + phoneNumbers[0]));
                    if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(intent);
                    }
                } else if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + "+919212340202"));
                    if (intent.resolveActivity(rootView.getContext().getPackageManager()) != null) {
                        rootView.getContext().startActivity(intent);
                    }
                }
            }
        });

        rootView.findViewById(R.id.text_add_to_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Cannot share from here", Toast.LENGTH_SHORT).show();
            }
        });


        // With dineout detail present, the menu image URLs open in ViewPagerActivity. The cast
        // requires getMenu to return an ArrayList instance. Otherwise the restaurant's menu URL
        // opens in the web view.
        textViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dineoutRestaurantDetail != null) {
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    intent.putStringArrayListExtra("IMAGE_URLS", (ArrayList<String>) dineoutRestaurantDetail.getOutputParams().getMenu());
                    mContext.startActivity(intent);
                } else {
                    // Nothing opens until the restaurant or its detail has arrived.
                    if (getActivity() != null && restaurantModel != null) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("WEB_VIEW_URL", restaurantModel.getMenuUrl());
                        getActivity().startActivity(intent);
                    }
                }
            }
        });

        // initListeners runs at the end of onCreateView and sets a new listener on the same
        // btn_book_table view. Its listener is the one that stays in place.
        buttonBookTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SingletonCleverTap("Landed on Restaurant Menu or Booking", "Book Table");
                if (categoryRestaurant != null && categoryRestaurant.getRestaurantType().equals("TYPE_DINEOUT")) {
                    Intent intent = new Intent(getActivity(), DineoutBookingActivity.class);
                    int id = categoryRestaurant.getRestaurantId();
                    intent.putExtra("rest_id", id);
                    startActivity(intent);
                }
                else if (getActivity() != null) {
                    String url = restaurantModel.getUrl().split("\\?", 2)[0];
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("WEB_VIEW_URL", url+"/book");
                    getActivity().startActivity(intent);
                }

            }
        });
        // Prefers the dineout coordinates, then the other flow's restaurant location. Before
        // either response has arrived it only shows a toast. parseDouble and valueOf throw on text
        // that is not a number.
        zomatoCab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null) {
                    Double lat = Double.parseDouble(dineoutRestaurantDetail.getOutputParams().getLatitude());
                    Double lng = Double.parseDouble(dineoutRestaurantDetail.getOutputParams().getLongitude());
                    Intent intent = new Intent(getActivity(), CabActivity.class);
                    intent.putExtra("dropLat", lat);
                    intent.putExtra("dropLng", lng);
                    startActivity(intent);
                    return;
                } else if (restaurantModel != null) {

                    Double lat = Double.valueOf(restaurantModel.getLocation().getLatitude());
                    Double lng = Double.valueOf(restaurantModel.getLocation().getLongitude());
                    Intent intent = new Intent(getActivity(), CabActivity.class);
                    intent.putExtra("dropLat", lat);
                    intent.putExtra("dropLng", lng);
                    startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(), "Location is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // deals is filled only inside fetchDeals. It can therefore be non-empty here only when the
        // view is rebuilt on a fragment instance that has already loaded offers.
        if (deals != null && deals.size() != 0) {
            zomatoDeals.setAlpha(1.0f);
        }

        zomatoDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDeals();
            }
        });
        // Must come after the bind call and after the book-table listener above, which it
        // overrides.
        initListeners();

        return rootView;
    }

    /**
     * In the dineout flow, offers are re-read from the detail on every click, once it has
     * arrived. An empty or null list shows nothing. Otherwise each title is listed behind a bullet
     * in a dialog.
     */
    private void fetchDeals() {
        if (isDineout && dineoutRestaurantDetail != null) {
            deals = dineoutRestaurantDetail.getOutputParams().getOfferData();
        }
        Log.e("Deals", "Clicked");
        if (deals != null && deals.size() != 0) {
            FragmentViewDealsOnZomatoRest dealsFrag = new FragmentViewDealsOnZomatoRest();
            Bundle args = new Bundle();
            ArrayList<String> listDeals = new ArrayList<>();
            Log.e(TAG, "onClick: " + gson.toJson(deals));
            for (OfferDatum offer : deals
                    ) {
                // Titles "A" and "B" become the lines "• A" and "• B" passed to the dialog.
                listDeals.add("\u2022 " + offer.getTitle());
            }
            args.putStringArrayList("deals", listDeals);
            dealsFrag.setArguments(args);
            dealsFrag.show(getFragmentManager(), "deals");
        }
    }

    /**
     * Requires restaurantModel, whose string id is parsed for the request. The offset advances as
     * soon as the request is sent, not when the reviews arrive, so the next call asks for the
     * following page.
     */
    public void fetchReviews() {

        zomatoRequestsPresenter.getReviews(Integer.parseInt(restaurantModel.getId()), reviewOffset, reviewPageSize, FragmentRestaurantById.this);
        reviewOffset += reviewPageSize;
    }


    public void initListeners() {
        // In the dineout flow the id is read from dineoutRestaurantDetail, so this needs the
        // detail response to have arrived. Otherwise the restaurant URL is cut at '?' and "/book"
        // is added, as in the response callback.
        rootView.findViewById(R.id.btn_book_table).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDineout) {
                    Intent intent = new Intent(getActivity(), DineoutBookingActivity.class);
                    intent.putExtra("rest_id", dineoutRestaurantDetail.getOutputParams().getId());
                    startActivity(intent);
                }
                else if (getActivity() != null) {
                    String url = restaurantModel.getUrl().split("\\?", 2)[0];
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("WEB_VIEW_URL",url+"/book");
                    getActivity().startActivity(intent);
                }
            }
        });

        textNumOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        textReadMoreReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While detail data exists, only a toast is shown. Otherwise each tap loads the
                // next page of reviews, once the restaurant has arrived.
                if (dineoutRestaurantDetail != null) {
                    Toast.makeText(v.getContext(), getString(R.string.be_the_first_to_reveiew), Toast.LENGTH_SHORT).show();
                } else if (restaurantModel != null) {
                    fetchReviews();
                }
            }
        });

        // In the dineout flow the arrows only show a toast. Otherwise they step the pager once an
        // adapter exists.
        textViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dineoutRestaurantDetail != null) {
                    Toast.makeText(v.getContext(), getString(R.string.image_unavailable), Toast.LENGTH_SHORT).show();
                } else if (imagesPagerAdapter != null) {
                    imagesPagerAdapter.showNextImage();
                }

            }
        });


        textViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dineoutRestaurantDetail != null) {
                    Toast.makeText(v.getContext(), getString(R.string.image_unavailable), Toast.LENGTH_SHORT).show();
                } else if (imagesPagerAdapter != null) {
                    imagesPagerAdapter.showPreviousImage();
                }

            }
        });

        // Opens a full viewer with every URL of the current adapter, and only when there is at
        // least one image.
        viewPagerNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagesPagerAdapter != null && imagesPagerAdapter.imageUrls != null && imagesPagerAdapter.imageUrls.size() > 0) {
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    intent.putStringArrayListExtra("IMAGE_URLS", imagesPagerAdapter.imageUrls);
                    mContext.startActivity(intent);
                }
            }
        });

    }




    /**
     * Slides the header views in from the bottom with growing start offsets of 0, 150, 250 and 300
     * ms. The pager and the rating share one animation, whose end makes the scroll view visible.
     */
    public void enterChainAnimation() {
        Animation slideIn1 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        rootView.findViewById(R.id.image_view_pager).startAnimation(slideIn1);
        rootView.findViewById(R.id.restaurant_rating).startAnimation(slideIn1);
        slideIn1.setAnimationListener(new Animation.AnimationListener() {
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

        Animation slideIn2 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideIn2.setStartOffset(50);


        Animation slideIn3 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideIn3.setStartOffset(150);

        rootView.findViewById(R.id.movie_name).startAnimation(slideIn3);

        Animation slideIn4 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideIn4.setStartOffset(250);


        rootView.findViewById(R.id.text_locality).startAnimation(slideIn4);

        Animation slideIn5 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideIn5.setStartOffset(300);


        rootView.findViewById(R.id.movie_actor).startAnimation(slideIn5);
        rootView.findViewById(R.id.btn_order_online).startAnimation(slideIn5);

        Animation scaleUp = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        scaleUp.setStartOffset(540);
    }

    /**
     * Pages of plain ImageViews filled by Glide from imageUrls. The helper methods move the
     * fragment's imageViewPager and keep textImageCount in step.
     */
    class ImagesPagerAdapter extends PagerAdapter {
        ArrayList<String> imageUrls;
        /**
         * Starts at 1, so the first tick moves from the initial page 0 to page 1.
         */
        int autoScrollPosition = 1;


        ImagesPagerAdapter(ArrayList<String> urls) {
            imageUrls = urls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // While detached, the ImageView is returned without loading an image or being added to
            // the container.
            if(isAttached) {
                Glide.with(container.getContext())
                        .load(imageUrls.get(position))
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop())
                        .into(imageView);
                container.addView(imageView);
            }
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
            // Each page object is its own view, so a plain identity check matches the page to its
            // view.
            return view == object;
        }

        void autoScrollNext() {
            // nothing to scroll through without images
            if (imageUrls.isEmpty()) {
                return;
            }
            // The position wraps with modulo. With 3 images the ticks show pages 1, 2, 0, 1, and
            // so on, and the counter reads "2/3", "3/3", "1/3".
            autoScrollPosition = autoScrollPosition % imageUrls.size();
            imageViewPager.setCurrentItem(autoScrollPosition, true);
            textImageCount.setText((imageViewPager.getCurrentItem() + 1) + "/" + getCount());
            autoScrollPosition++;
        }

        /**
         * Stops at the last page. With 3 images on page 2, it stays there and the counter still
         * shows "3/3".
         */
        void showNextImage() {
            int currentItem = imageViewPager.getCurrentItem();
            if (currentItem < imageUrls.size() - 1) {
                imageViewPager.setCurrentItem(currentItem + 1);
            }
            textImageCount.setText((imageViewPager.getCurrentItem() + 1) + "/" + getCount());
        }

        void showPreviousImage() {
            int currentItem = imageViewPager.getCurrentItem();
            // Stops at page 0 and then only refreshes the counter.
            if (currentItem > 0) {
                imageViewPager.setCurrentItem(currentItem - 1);
            }
            textImageCount.setText((imageViewPager.getCurrentItem() + 1) + "/" + getCount());
        }
    }

    /**
     * Holds the fragment's shared reviews list by reference, so appends to that list show up after
     * a notify.
     */
    class ReviewListAdapter extends RecyclerView.Adapter<ReviewViewHolder> {

        List<CommonReviewModel> reviews;

        ReviewListAdapter(List<CommonReviewModel> list) {
            reviews = list;
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.card_review, parent, false);
            return new ReviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReviewViewHolder holder, int position) {
            holder.bindItem(reviews.get(position));
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }
    }

    /**
     * Its views are bound by ButterKnife through the generated ViewBinding class, in the
     * constructor.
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
         * The avatar loads without animation, using the placeholder until the image arrives. The
         * review text is rendered as HTML.
         */
        public void bindItem(final CommonReviewModel review) {
            Glide.with(imageUserDp.getContext())
                    .load(review.getDpUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).dontAnimate())
                    .into(imageUserDp);
            textUserName.setText(review.getName());
            textRating.setText(review.getRating());
            textReview.setText(Html.fromHtml(review.getReviewText()));
            // The length is measured on the trimmed text. Reviews of 200 characters or fewer hide
            // the toggle and show the whole text.
            if (review.getReviewText().trim().length() <= 200) {
                textReadMore.setVisibility(View.GONE);
            } else {
                textReadMore.setVisibility(View.VISIBLE);

                // The expanded state lives in the review model, not in the holder. A recycled
                // holder therefore shows each review as the user last left it.
                if (review.getIsExpanded()) {
                    textReadMore.setText("Read less");
                    String formattedString = review.getReviewText().trim();
                    textReview.setText(Html.fromHtml(formattedString));
                } else {
                    textReadMore.setText("Read more");
                    String formattedString = review.getReviewText().trim();
                    // 197 characters plus "..." gives a 200-character preview. For example, a
                    // 350-character review shows its first 197 characters.
                    textReview.setText(Html.fromHtml(formattedString.substring(0, 200 - 3) + "..."));
                }

                textReadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (review.getIsExpanded()) {
                            String formattedString = review.getReviewText().trim();
                            textReview.setText(Html.fromHtml(formattedString.substring(0, 200 - 3) + "..."));
                            review.setIsExpanded(false);
                        } else {
                            String formattedString = review.getReviewText().trim();
                            textReview.setText(Html.fromHtml(formattedString));
                            review.setIsExpanded(true);
                        }
                        // Rebinds every row, and onBindViewHolder sets the text again from
                        // getIsExpanded, matching what was just set.
                        reviewListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the auto-scroll that a response made while the fragment was paused.
        if (mScrollThread != null && mScrollThread.getState() == Thread.State.NEW)
            mScrollThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Interrupting makes the thread's sleep throw, which ends its loop. onResume only starts a
        // thread that has never been started.
        if (mScrollThread != null) {
            mScrollThread.interrupt();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stops auto-scrolling when the page is hidden, for example when it is swiped away inside
        // a pager.
        if (!isVisibleToUser && mScrollThread != null) {
            mScrollThread.interrupt();
        }
    }

    @Override
    public void sendDineoutNearbyRestaurants(List<OutputParam> restaurants) {

    }

    /**
     * Needs restaurantModel for its locality. Every result whose address contains that locality
     * triggers a detail request, and the last detail to arrive is the one kept.
     */
    @Override
    public void sendDineoutSearchRestaurants(List<OutputParam> restaurants) {
        for (OutputParam item : restaurants) {
            if (item.getAddress().contains(restaurantModel.getLocation().getLocality())) {
                getDineoutRestaurantDetail(item.getRId());
            }
        }

    }

    @Override
    public void sendDineoutRestaurantDetail(RestaurantDetail restaurantDetail, boolean isDeliveryRest) {
        dineoutRestaurantDetail = restaurantDetail;
        // A count above zero shows the badge and brightens the deals view. Zero makes the deals
        // view unclickable.
        numOffers = restaurantDetail.getOutputParams().getOfferData().size();
        if(numOffers>0) {
            textNumOffers.setText(String.valueOf(numOffers));
            textNumOffers.setVisibility(View.VISIBLE);
            zomatoDeals.setAlpha(1.0f);
        }
        else{
            zomatoDeals.setClickable(false);
        }

        if (dineoutRestaurantDetail != null && dineoutRestaurantDetail.getOutputParams() != null) {
            //list images
            ArrayList<String> urls = new ArrayList<>();
            // Dineout photo URLs are used as they are, in the order the detail returns them.
            urls.addAll(dineoutRestaurantDetail.getOutputParams().getPhoto());
            imagesPagerAdapter = new ImagesPagerAdapter(urls);
            imageViewPager.setAdapter(imagesPagerAdapter);

            // Any booking flag of 1 or more enables the book-table button. A lower value leaves it
            // as it was.
            if (dineoutRestaurantDetail.getOutputParams().getBookingEnable() >= 1) {
                buttonBookTable.setVisibility(View.VISIBLE);
                buttonBookTable.setClickable(true);
                buttonBookTable.setBackgroundResource(R.drawable.rest_book_btn_round_background);
            }

            // Same thread handling as in the other flow: the old thread is interrupted and
            // replaced, and the new one starts only when resumed.
            if (mScrollThread != null)
                mScrollThread.interrupt();
            mScrollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                imagesPagerAdapter.autoScrollNext();
                            }
                        });

                    }

                }
            });
            // Only a resumed page starts it: onPause, which ends it, has run already for a
            // response that comes later, and onResume starts it then.
            if (isResumed())
                mScrollThread.start();
        }
        // Reads the photo list again to show, for example, "1/6" for six photos.
        textImageCount.setText((imageViewPager.getCurrentItem() + 1) + "/" + dineoutRestaurantDetail.getOutputParams().getPhoto().size());

        // Only a dineout screen takes its header and address from the detail, and hides its
        // overlay here.
        if (isDineout) {
            rootView.findViewById(R.id.overlay).setVisibility(View.GONE);
            textName.setText(dineoutRestaurantDetail.getOutputParams().getName());
            textCostForTwo.setText("Rs. " + dineoutRestaurantDetail.getOutputParams().getCostForTwo() + " for two (approx.)");
            textCuisines.setText(dineoutRestaurantDetail.getOutputParams().getCuisine());
            textFullAddress.setText(dineoutRestaurantDetail.getOutputParams().getAddress());
        }

    }

    @Override
    public void retryDineoutRequest() {

    }

    /**
     * Sends the stored user token as a Bearer header. An exception thrown while sending is printed
     * and swallowed, so no callback follows it.
     */
    public void getDineoutRestaurantDetail(int id) {
        RestaurantDetailApiHashModel restaurantDetailApiHashModel = new RestaurantDetailApiHashModel(String.valueOf(id));
        try {
            dineoutRequestsPresenter.getRestaurantDetail("Bearer " + PreferenceUtils.getCurrentUserToken(""), id, false, FragmentRestaurantById.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void sendCityId(int id) {
    }

    @Override
    public void sendCityCollections(List<Collection> results) {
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
     * Each UserReview is wrapped in a CommonReviewModel and appended to the shared list.
     * reviewListAdapter must already exist, which holds because fetchReviews is only called after
     * it is set.
     */
    @Override
    public void sendReviews(List<UserReview> reviewList) {
        for (UserReview review : reviewList) {
            reviews.add(new CommonReviewModel(review.getReview()));
        }
        reviewListAdapter.notifyDataSetChanged();
    }

    @Override
    public void retryZomatoRequest() {

    }

    @Override
    public void onScrollChanged(NestedScrollView source, int l, int t, int oldl, int oldt) {
        final int scrollY = notifyingScrollView.getScrollY();
        // The pager wrapper and its navigation move at half the scroll speed. For example, a
        // scroll of 200 px shifts them up by 100 px.
        viewPagerBottomWrapper.setTranslationY(-scrollY * 0.5f);
        viewPagerNav.setTranslationY(-scrollY * 0.5f);

        // The compact header card is hidden while the helper line's y is above 0, and shown once
        // it reaches 0 or less.
        if (helperLine.getY() > 0) {
            cardRestaurantHeader.setVisibility(View.GONE);
        } else {
            cardRestaurantHeader.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onErrorDineOutDataReceived() {

    }

}
