/*
 * Shows one restaurant's detail screen from a JSON model in the fragment arguments, then fills in
 * data that arrives later through presenter callbacks. A "TYPE_DINEOUT" model fetches detail by
 * id. Any other type searches by city and name, and each matching result triggers its own detail
 * fetch. The stored dineoutRestaurantDetail is shared state: the menu, deals, cab and
 * next/previous handlers read it, and its callback updates offers, booking, menu and images. A
 * background thread posts an image advance to the UI thread every two seconds until it is
 * interrupted.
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
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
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
import com.obrivia.app.presenter.DineoutRequestsPresenter;
import com.obrivia.app.presenter.ZomatoRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;
import com.obrivia.app.webview.WebViewActivity;
import com.obrivia.app.widget.NotifyingScrollView;

import java.util.ArrayList;
import java.util.List;

public class FragmentRestaurant extends Fragment implements DineoutRequestsPresenter.DineoutPresenterToView, ZomatoRequestsPresenter.ZomatoPresenterToView, NotifyingScrollView.OnScrollChangedListener {

    private static final String TAG = "FragmentRestaurant";
    @BindView(R.id.view_pager_bottom_wrapper)
    View viewPagerBottomWrapper;

    @BindView(R.id.view_pager_top_wrapper)
    View viewPagerTopWrapper;

    @BindView(R.id.text_locality)
    TextView textFullAddress;

    @BindView(R.id.restaurant_rating)
    TextView textRating;

    @BindView(R.id.movie_name)
    TextView textName;

    @BindView(R.id.view_pager_nav)
    View viewPagerNav;


    @BindView(R.id.text_view_menu)
    View textViewMenu;

    @BindView(R.id.btn_order_online)
    TextView buttonOrderOnline;

    @BindView(R.id.btn_book_table)
    TextView buttonBookTable;

    @BindView(R.id.view_cabs_zomato)
    View zomatoCab;

    @BindView(R.id.view_deals_zomato)
    View zomatoDeals;

    @BindView(R.id.container_delivering_now)
    View containerDeliveringNow;

    @BindView(R.id.text_no_of_reviews)
    TextView textNoOfReviews;

    @BindView(R.id.recycler_reviews)
    RecyclerView recyclerReviews;

    @BindView(R.id.text_timing)
    TextView timings;

    @BindView(R.id.movie_actor)
    TextView textCuisines;

    @BindView(R.id.text_cost_for_two)
    TextView textCostForTwo;

    @BindView(R.id.container_online_delivery)
    View containerOnlineDelivery;

    @BindView(R.id.text_read_more_reviews)
    TextView textReadMoreReviews;

    @BindView(R.id.scroll_view)
    NotifyingScrollView notifyingScrollView;

    @BindView(R.id.card_restaurant_header)
    CardView cardRestaurantHeader;

    @BindView(R.id.dummy2)
    View showReview;

    @BindView(R.id.text_num_offers)
    TextView textNumOffers;
    /**
     * Offer count from the last detail response; written only in sendDineoutRestaurantDetail and
     * shown in textNumOffers when above zero.
     */
    private int numOffers;

    @BindView(R.id.helper_line)
    View helperLine;

    @BindView(R.id.text_view_previous)
    TextView textViewPrevious;

    @BindView(R.id.text_view_next)
    TextView textViewNext;

    @BindView(R.id.text_image_count)
    TextView textImageCount;

    @BindView(R.id.textview_currecnycode)
    TextView textviewCurrencyCode;




    @BindView(R.id.image_view_pager)
    ViewPager imageViewPager;

    /**
     * Kept so click handlers and enterChainAnimation can look up views after inflation.
     */
    View rootView;

    private ImagesPagerAdapter imagesPagerAdapter;

    private Context mContext;

    private ReviewListAdapter reviewListAdapter;

    /**
     * Parsed from the "RESTAURANT_DETAILS" argument in onCreateView. Almost every handler and
     * callback dereferences it and compares getType() with no null check, so the model must carry
     * a type.
     */
    private CommonRestaurantModel restaurantModel;

    private Gson gson;
    /**
     * Created in onCreate, which runs on the main thread, so runnables the scroll thread posts
     * here run on the UI thread, where the pager may be touched.
     */
    private Handler uiHandler;
    /**
     * Image auto-advance worker started in onCreateView; interrupting it ends its loop.
     */
    private Thread mScrollThread;

    private ZomatoRequestsPresenter zomatoRequestsPresenter;
    private DineoutRequestsPresenter dineoutRequestsPresenter;

    /**
     * reviewOffset is the next offset passed to getReviews and grows by reviewStep after each
     * request. With 5 and 5 the requests use 5, 10 and 15, and the following tap hides the
     * more-reviews link.
     */
    int reviewOffset = 5, reviewStep = 5;

    private ObjectMapper objectMapper;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used by the inner adapters, Glide, toasts and intents, so they do not depend on
        // getContext at click time.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        uiHandler = new Handler();
        zomatoRequestsPresenter = new ZomatoRequestsPresenter();
        dineoutRequestsPresenter = new DineoutRequestsPresenter();
        objectMapper= new ObjectMapper();
    }



    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_restaurant, container, false);
        try {
            // A binding failure is only printed; everything below assumes the views are bound.
            ButterKnife.bind(this,rootView);
        }catch (Exception exception)
        {
            exception.printStackTrace();
        }
        // The host toolbar is hidden while this screen shows; onStop makes it visible again.
        if (getActivity().findViewById(R.id.toolbar)!=null){
            getActivity().findViewById(R.id.toolbar).setVisibility(View.GONE);
        }

        notifyingScrollView.setOnScrollChangedListener(this);
        final Bundle bundle = getArguments();


        // Read only when the key is present; otherwise the flag stays false and onStop restores
        // the toolbar.
        if (bundle.containsKey("IS_FROM_COLLECTIONS")){
            isFromCollections = bundle.getBoolean("IS_FROM_COLLECTIONS");
        }

        // The argument must hold the model as JSON under "RESTAURANT_DETAILS"; the call sites
        // below assume it parses to a non-null model.
        restaurantModel = gson.fromJson(bundle.getString("RESTAURANT_DETAILS"), CommonRestaurantModel.class);
        // The detail request goes out before the views are filled; its results come back through
        // the Dineout callbacks further down.
        fetchRestaurantDetails();

        // A "TYPE_DINEOUT" model hides the review count, the review links and the timings.
        if (restaurantModel.getType().equals("TYPE_DINEOUT")){
            textReadMoreReviews.setVisibility(View.INVISIBLE);
            showReview.setVisibility(View.INVISIBLE);
            textNoOfReviews.setVisibility(View.INVISIBLE);
            timings.setVisibility(View.GONE);
        }



        //CHECKS ONLINE ORDERING AND TABLE BOOKING CAPABILITY
        if (restaurantModel.getHasOnlineDelivery()==1){
            // Value 1 shows the order button. A value of 0 is handled further down by greying the
            // button and making it unclickable.
            buttonOrderOnline.setVisibility(View.VISIBLE);
            buttonOrderOnline.setBackgroundResource(R.drawable.rest_order_btn_round_background);
        }

        //CHECKS ONLINE ORDERING AND TABLE BOOKING CAPABILITY
        if (restaurantModel.getHasBookTable()==1){
            buttonBookTable.setVisibility(View.VISIBLE);
            buttonBookTable.setBackgroundResource(R.drawable.rest_book_btn_round_background);
        }

        rootView.findViewById(R.id.text_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(restaurantModel !=null) {
                    // With no phone number stored, the dialer opens on a fixed number.
                    if (restaurantModel.getPhoneNo() == null) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:+915550100000"));
                        // resolveActivity guards devices with no dialer app, where startActivity
                        // would throw.
                        if (intent.resolveActivity(rootView.getContext().getPackageManager()) != null) {
                            rootView.getContext().startActivity(intent);
                        }
                    } else {
                        Log.e("Restaurant", "call Clicked 2");
                        // Stored numbers are comma-separated and only the first is dialed, e.g.
                        // "111,222" dials 111.
                        String[] phoneNums = restaurantModel.getPhoneNo().split(",");
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phoneNums[0]));
                        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                            getContext().startActivity(intent);
                        }
                    }

                }
                else
                {
                    Toast.makeText(getContext(),getString(R.string.not_much_information_for_this_restaurant_try_asking_a_friend),Toast.LENGTH_SHORT).show();
                }
            }
        });

        rootView.findViewById(R.id.text_add_to_chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (restaurantModel!=null) {
                    int id = restaurantModel.getId();
                    Log.e("share","share");
                    String imageUrl = restaurantModel.getImageUrl();
                    String name = restaurantModel.getName();
                    String cityName = restaurantModel.getCityName();
                    String cuisines = restaurantModel.getCuisines();
                    int hasOnlineDelivery = restaurantModel.getHasOnlineDelivery();
                    int hasBookTable = restaurantModel.getHasBookTable();
                    restaurantModel.getIsDeliveringNow();
                    String currencyCode=restaurantModel.getCurrencyCode();
                    // A missing code, or the literal text "null", falls back to "Rs.";
                    // onCreateView repeats the same rule for the cost label.
                    if (currencyCode==null)
                    {
                        currencyCode="Rs.";
                    }
                    else if (currencyCode.equals("null"))
                    {
                        currencyCode="Rs.";
                    }

                    // e.g. code "AED" and cost 200 give "AED 200".
                    String averageCostForTwo=currencyCode+" "+restaurantModel.getCostForTwo();
                    String phoneNumber = restaurantModel.getPhoneNo();
                    String rating = restaurantModel.getRating();
                    String type = restaurantModel.getType();
                    String userName = PreferenceUtils.getCurrentUserUsername(null);

                    // The type only picks the label for a SingletonCleverTap instance; nothing
                    // else reads that instance.
                    if (type!=null) {
                        if (type.equals("TYPE_ZOMATO")) {

                            SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat", "Discover fooddetail");
                        } else if (type != null && type.equals("TYPE_DINEOUT")) {
                            SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Add to chat", "Discover dineoutdetail");
                        }
                    }

                    String url = restaurantModel.getUrl();

                    // Packs the shareable fields into a CategoryRestaurant. The payload built from
                    // it goes into the static MainApplication.payload rather than into the intent.
                    CategoryRestaurant categoryRestaurant = new CategoryRestaurant(id, imageUrl, name, cityName, cuisines, hasOnlineDelivery, hasBookTable, averageCostForTwo, phoneNumber, rating, type, url);
                    String userId = PreferenceUtils.getCurrentUserId(null);
                    MainApplication.payload = new Payload(10, userId, userName, categoryRestaurant, System.currentTimeMillis());

                    String countryCode = PreferenceUtils.getCountryCode("AE");
                    // Country code "AE", in any case, opens the chat screen; any other code opens
                    // the landing screen.
                    if (countryCode.equalsIgnoreCase("AE")) {

                        Intent intent = new Intent(getActivity(), ActivityChat.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ActivityLanding.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getContext(),getString(R.string.not_much_information_for_this_restaurant_try_asking_a_friend),Toast.LENGTH_SHORT).show();

                }


            }
        });



        // Shows the total image count until autoAdvance starts writing "n/total".
        textImageCount.setText(""+restaurantModel.getImageUrls().size());
        textRating.setText(restaurantModel.getRating());
        textName.setText(restaurantModel.getName());
        textFullAddress.setText(restaurantModel.getLocality());
        textCuisines.setText(restaurantModel.getCuisines());
        String currencyCode=restaurantModel.getCurrencyCode();
        if (currencyCode==null)
        {
            currencyCode="Rs.";
        }
        else if (currencyCode.equals("null"))
        {
            currencyCode="Rs.";
        }
        // e.g. a null code and cost 500 give "Rs. 500 for two (approx.)".
        textCostForTwo.setText( currencyCode+ " " + restaurantModel.getCostForTwo() + " for two (approx.)");
        // Only 0 hides the delivering-now badge; any other value leaves it as laid out.
        if (restaurantModel.getIsDeliveringNow() == 0) {
            containerDeliveringNow.setVisibility(View.GONE);
        }

        if (restaurantModel.getTimings() != null)
            timings.setText(restaurantModel.getTimings());

        // With fewer than 5 reviews there are no further pages, so the more-reviews link is
        // hidden.
        if (restaurantModel.getNoOfReviews()<5){
            textReadMoreReviews.setVisibility(View.INVISIBLE);
        }

        // The adapter keeps the image list reference it is given, so addImages later grows that
        // same list.
        imagesPagerAdapter = new ImagesPagerAdapter(restaurantModel.getImageUrls());
        imageViewPager.setAdapter(imagesPagerAdapter);

        // Loops forever: sleep 2 s, then post one advance to the UI thread. An interrupt during
        // the sleep returns. An interrupt arriving between sleeps leaves the flag set, so the next
        // sleep throws at once and the thread still ends.
        mScrollThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true){
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        return;
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imagesPagerAdapter.autoAdvance();
                        }
                    });
                }
            }
        });
        mScrollThread.start();

        textNoOfReviews.setText(restaurantModel.getNoOfReviews()+" reviews");
        // Reviews already in the model seed the list; sendReviews appends later pages to it.
        reviewListAdapter = new ReviewListAdapter(restaurantModel.getReviewList());
        recyclerReviews.setLayoutManager(new WrapContentLinearLayoutManager(mContext));
        // Disabled so the list moves with the outer scroll view instead of scrolling on its own.
        recyclerReviews.setNestedScrollingEnabled(false);
        recyclerReviews.setAdapter(reviewListAdapter);
        // Wired after both adapters exist, because several handlers use imagesPagerAdapter.
        initListeners();

        // Runs after the earlier capability checks, so only a button whose flag is 0 is greyed out
        // and made unclickable.
        if (restaurantModel.getHasOnlineDelivery()==0){
            containerOnlineDelivery.setVisibility(View.GONE);
            buttonOrderOnline.setClickable(false);
            buttonOrderOnline.setBackgroundColor(ContextCompat.getColor(mContext,R.color.grey));
        }

        if (restaurantModel.getHasBookTable()==0){
            buttonBookTable.setClickable(false);
            buttonBookTable.setBackgroundColor(ContextCompat.getColor(mContext,R.color.grey));
        }

        return rootView;
    }

    /**
     * Also called from retryDineoutRequest, hence the lazy presenter creation. A "TYPE_DINEOUT"
     * model fetches detail directly by its id. Any other type searches by city and name, and
     * sendDineoutSearchRestaurants then fetches detail for each match.
     */
    public void fetchRestaurantDetails(){

        if (dineoutRequestsPresenter==null){
            dineoutRequestsPresenter = new DineoutRequestsPresenter();
        }

        if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
            getDineoutRestaurantDetail(restaurantModel.getId(), false);
        } else {
            SearchRestaurantApiHashModel searchRestaurantApiHashModel = new SearchRestaurantApiHashModel(restaurantModel.getCityName(), restaurantModel.getName());

            try {
                dineoutRequestsPresenter.getSearchRestaurants("Bearer " + PreferenceUtils.getCurrentUserToken(""), restaurantModel.getCityName(), restaurantModel.getName(), this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Only "TYPE_ZOMATO" requests more, and the results arrive in sendReviews. The offset advances
     * before any response, so repeated taps request successive pages.
     */
    public void fetchReviews(){
        if (restaurantModel.getType().equals("TYPE_ZOMATO") && reviewOffset<16) {
            zomatoRequestsPresenter.getReviews(restaurantModel.getId(), reviewOffset, reviewStep, this);
            reviewOffset += reviewStep;
        } else if (reviewOffset>15){
            textReadMoreReviews.setVisibility(View.GONE);
        }
    }

    /**
     * Set from the "IS_FROM_COLLECTIONS" argument; when true, onStop leaves the host toolbar
     * hidden.
     */
    private boolean isFromCollections = false;

    /**
     * Offer list filled from the detail response by fetchDeals; null until fetchDeals runs with a
     * stored detail.
     */
    List<OfferDatum> offers = null;

    /**
     * Called once from onCreateView, after the model and both adapters are set.
     */
    public void initListeners(){
        buttonOrderOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Landed on Restaurant Menu or Booking", "Order Online");

                // Only "TYPE_ZOMATO" starts OrderSDK ordering with the restaurant id; for other
                // types the tap creates the event object and nothing more.
                if (restaurantModel.getType().equals("TYPE_ZOMATO")) {
                    OrderSDK.startOnlineOrderingFromRestaurant(restaurantModel.getId(), mContext);
                }
                if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
                }


            }
        });


        buttonBookTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Landed on Restaurant Menu or Booking", "Book Table");
                if (restaurantModel.getType().equals("TYPE_ZOMATO")) {
                    if (getActivity()!=null) {
                        String restaurantUrl = restaurantModel.getUrl();
                        int queryStart = restaurantUrl.indexOf("?");
                        // strip the query part before appending the booking path
                        String url = queryStart >= 0 ? restaurantUrl.substring(0, queryStart) : restaurantUrl;
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        // e.g. a stored url "host/r?x=1" becomes "host/r/book", sent under
                        // "WEB_VIEW_URL".
                        intent.putExtra("WEB_VIEW_URL", url+"/book");

                        getActivity().startActivity(intent);
                    }
                } else if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
                    Toast.makeText(mContext, "ready for table booking ", Toast.LENGTH_SHORT).show();
                    // The booking screen receives the id as a string under "rest_id".
                    Intent intent = new Intent(getActivity(), DineoutBookingActivity.class);
                    intent.putExtra("rest_id", String.valueOf(restaurantModel.getId()));

                    startActivity(intent);

                } else {
                    Toast.makeText(v.getContext(), "No booking", Toast.LENGTH_SHORT).show();

                }
            }
        });

        textViewMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restaurantModel.getType().equals("TYPE_ZOMATO")) {
                    if (getActivity()!=null) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("WEB_VIEW_URL", restaurantModel.getMenuUrl());
                        getActivity().startActivity(intent);
                    }
                } else if (dineoutRestaurantDetail!=null&&dineoutRestaurantDetail.getOutputParams()!=null) {
                    // Entries that are not Zomato show Dineout menu images. The list is cast to
                    // ArrayList, and the code reads it from dineoutRestaurantDetail, so the tap
                    // does nothing until a detail response is stored.
                    Intent menuViewClick = new Intent(mContext, ViewPagerActivity.class);
                    menuViewClick.putStringArrayListExtra("IMAGE_URLS", (ArrayList<String>) dineoutRestaurantDetail.getOutputParams().getMenu());
                    mContext.startActivity(menuViewClick);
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
                // A Dineout entry shows a "be the first to review" message instead of loading more
                // reviews; a Zomato entry that a Dineout search also found loads its own.
                if(restaurantModel.getType().equals("TYPE_DINEOUT"))
                {
                    Toast.makeText(v.getContext(),getString(R.string.be_the_first_to_reveiew ),Toast.LENGTH_SHORT).show();

                }
                else {
                    fetchReviews();
                }
            }
        });

        textViewNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next and previous work only after a detail response has arrived, even though the
                // pager may already hold the model's images.
                if (dineoutRestaurantDetail==null)
                {
                    Toast.makeText(v.getContext(),getString(R.string.image_unavailable),Toast.LENGTH_SHORT).show();
                }
                else {
                    imagesPagerAdapter.showNextImage();
                }
            }
        });

        textViewPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dineoutRestaurantDetail==null)
                {
                    Toast.makeText(v.getContext(),getString(R.string.image_unavailable),Toast.LENGTH_SHORT).show();
                }
                else {
                    imagesPagerAdapter.showPreviousImage();
                }
            }
        });

        viewPagerNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both types open the full-screen pager with the URLs the adapter holds at tap
                // time, including any photos added from the detail response.
                if(restaurantModel.getType().equals("TYPE_ZOMATO")) {
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    intent.putStringArrayListExtra("IMAGE_URLS", imagesPagerAdapter.imageUrls);
                    mContext.startActivity(intent);
                }
                if(restaurantModel.getType().equals("TYPE_DINEOUT")) {
                    Intent intent = new Intent(mContext, ViewPagerActivity.class);
                    intent.putStringArrayListExtra("IMAGE_URLS", imagesPagerAdapter.imageUrls);
                    mContext.startActivity(intent);
                }
            }
        });

        zomatoCab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Coordinates from the detail response take priority over the model's. Both are
                // strings parsed to Double. When the model has no latitude either, a toast appears
                // instead.
                if (dineoutRestaurantDetail!=null&&dineoutRestaurantDetail.getOutputParams()!=null) {
                    Double latitude = Double.parseDouble(dineoutRestaurantDetail.getOutputParams().getLatitude());
                    Double longitude = Double.parseDouble(dineoutRestaurantDetail.getOutputParams().getLongitude());

                    Intent intent = new Intent(getActivity(), BookRideActivity.class);
                    intent.putExtra("dropLat", latitude);
                    intent.putExtra("dropLng", longitude);
                    startActivity(intent);
                } else if(restaurantModel.getLatitude()!=null) {
                    Double latitude = Double.valueOf(restaurantModel.getLatitude());
                    Double longitude = Double.valueOf(restaurantModel.getLongitude());

                    Intent intent = new Intent(getActivity(), BookRideActivity.class);
                    intent.putExtra("dropLat", latitude);
                    intent.putExtra("dropLng", longitude);
                    startActivity(intent);
                } else {
                    Toast.makeText(v.getContext(),getString(R.string.restaurant_location_unavailable),Toast.LENGTH_SHORT).show();
                }
            }
        });
        // offers is set only by fetchDeals, so when the view is first created it is still null
        // here. sendDineoutRestaurantDetail raises the alpha later.
        if (offers!=null&&offers.size()!=0) {
            zomatoDeals.setAlpha(1f);
        }

        zomatoDeals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchDeals();
            }
        });






    }

    /**
     * Refreshes offers from the stored detail, then shows the dialog only when at least one offer
     * exists. Each title becomes a bulleted line, e.g. "10% off" becomes "• 10% off", passed under
     * "deals".
     */
    private void fetchDeals(){
        if (dineoutRestaurantDetail!=null) {
            offers= dineoutRestaurantDetail.getOutputParams().getOfferData();
        }

        if (offers!=null&&offers.size()!=0) {
            try {
                if (restaurantModel != null) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            FragmentViewDealsOnZomatoRest dialogFragment = new FragmentViewDealsOnZomatoRest();
            Bundle args = new Bundle();

            ArrayList<String> offerList = new ArrayList<>();
            Log.e(TAG, "onClick: "+gson.toJson(offers) );
            for (OfferDatum datum : offers) {
                offerList.add("\u2022 " + datum.getTitle());
            }
            args.putStringArrayList("deals", offerList);
            dialogFragment.setArguments(args);

            dialogFragment.show(getFragmentManager(), "deals");

        }
    }


    /**
     * Slides the header views in with start offsets of 0, 150, 250 and 300 ms so they arrive one
     * after another. The scroll view becomes visible when the first animation ends. Needs
     * rootView, so onCreateView must have run first.
     */
    public void enterChainAnimation() {
        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        rootView.findViewById(R.id.image_view_pager).startAnimation(slideDown);
        rootView.findViewById(R.id.restaurant_rating).startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                (rootView.findViewById(R.id.scroll_view)).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        Animation slideDown4 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideDown4.setStartOffset(50);

        Animation slideDown5 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideDown5.setStartOffset(150);
        rootView.findViewById(R.id.movie_name).startAnimation(slideDown5);

        Animation slideDown6 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideDown6.setStartOffset(250);
        rootView.findViewById(R.id.text_locality).startAnimation(slideDown6);

        Animation slideDown7 = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom_top);
        slideDown7.setStartOffset(300);
        rootView.findViewById(R.id.movie_actor).startAnimation(slideDown7);
        rootView.findViewById(R.id.btn_order_online).startAnimation(slideDown7);

        Animation slideDown8 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        slideDown8.setStartOffset(540);

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Hides the host's navigation wrapper while this screen shows; onStop shows it again.
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.VISIBLE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Restores the toolbar hidden in onCreateView, except when the screen was opened from
        // collections.
        if (getActivity().findViewById(R.id.toolbar)!=null && !isFromCollections){
            getActivity().findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
        }

        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the auto-advance thread so it no longer posts advances for views that are gone.
        mScrollThread.interrupt();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving view also stops auto-advance; only onCreateView starts a thread, so it does not
        // resume when the screen becomes visible again.
        if (!isVisibleToUser) {
            mScrollThread.interrupt();
        }
    }

    @Override
    public void sendDineoutNearbyRestaurants(List<OutputParam> nearbyRestaurants) {

    }

    /**
     * A result matches when either locality contains the other, or when the result's address and
     * the model's locality contain one another either way. e.g. model locality "Park" matches
     * result locality "North Park". Every match fires its own detail request, and each response
     * overwrites the stored detail, so the last to arrive is kept.
     */
    @Override
    public void sendDineoutSearchRestaurants(List<OutputParam> searchRestaurants) {
        for (OutputParam restaurant : searchRestaurants) {
            if(restaurantModel.getLocality().contains(restaurant.getLocalityName())
                    || restaurant.getLocalityName().contains(restaurantModel.getLocality())
                    || restaurant.getAddress().contains(restaurantModel.getLocality())
                    || restaurantModel.getLocality().contains(restaurant.getAddress()))
            getDineoutRestaurantDetail(restaurant.getRId(), true);
        }
    }


    /**
     * Last detail response, or null; read by the menu, deals, cab and image navigation handlers.
     */
    private RestaurantDetail dineoutRestaurantDetail=null;
    @Override
    public void sendDineoutRestaurantDetail(RestaurantDetail dineoutRestaurantDetail, boolean fromSearch) {

        // Stored before the null checks, so a null response also clears any earlier detail.
        this.dineoutRestaurantDetail=dineoutRestaurantDetail;

       if (this.dineoutRestaurantDetail!=null&&this.dineoutRestaurantDetail.getOutputParams()!=null)
       {
           // The image count label is updated only when offer data is present. A zero offer count
           // makes the deals view unclickable.
           if (this.dineoutRestaurantDetail.getOutputParams().getOfferData()!=null){
               numOffers= dineoutRestaurantDetail.getOutputParams().getOfferData().size();
               textImageCount.setText(dineoutRestaurantDetail.getOutputParams().getPhoto().size()+"");
               if(numOffers>0) {
                   textNumOffers.setText(String.valueOf(numOffers));
                   textNumOffers.setVisibility(View.VISIBLE);
                   zomatoDeals.setAlpha(1f);
               }
               else
               {
                   zomatoDeals.setClickable(false);
               }

           }

           // A value of 1 re-enables booking, overriding the greyed-out button set in
           // onCreateView.
           if (this.dineoutRestaurantDetail.getOutputParams().getBookingEnable()==1){
               buttonBookTable.setClickable(true);
               buttonBookTable.setBackgroundResource(R.drawable.rest_book_btn_round_background);
           }
           // A null or empty menu dims the menu link to 0.3 alpha and makes it unclickable.
           if(this.dineoutRestaurantDetail.getOutputParams().getMenu()==null||this.dineoutRestaurantDetail.getOutputParams().getMenu()!=null&&this.dineoutRestaurantDetail.getOutputParams().getMenu().size()==0)
           {
               textViewMenu.setClickable(false);
               textViewMenu.setAlpha(0.3f);
               }
               // Only "TYPE_DINEOUT" models append the detail photos to the pager; other types
               // keep just their own images.
               if (restaurantModel.getType().equals("TYPE_DINEOUT")) {
                       imagesPagerAdapter.addImages(dineoutRestaurantDetail.getOutputParams().getPhoto());

                   }
       }

   }

    @Override
    public void retryDineoutRequest() {

        // Waits 5 s on a new thread and then calls fetchRestaurantDetails from that same thread,
        // not the UI thread.
        if(dineoutRequestsPresenter!=null){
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

    /**
     * Sends the request with the stored user token as a Bearer header and passes fromSearch
     * through to the callback. Exceptions thrown while sending are only printed.
     */
    public void getDineoutRestaurantDetail(int id, boolean fromSearch){
        RestaurantDetailApiHashModel restaurantDetailApiHashModel= new RestaurantDetailApiHashModel(String.valueOf(id));
        try {
            dineoutRequestsPresenter.getRestaurantDetail("Bearer " + PreferenceUtils.getCurrentUserToken(""), id,fromSearch,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void sendCityId(int cityId) {

    }

    @Override
    public void sendCityCollections(List<Collection> collections) {

    }

    @Override
    public void sendCollectionRestaurants(List<Restaurant> collectionsRestaurants) {

    }

    @Override
    public void sendTopRatedNearbyRestaurants(List<Restaurant> topRatedNearbyRestaurants) {

    }

    @Override
    public void sendNearbyRestaurants(List<Restaurant> nearbyRestaurants) {

    }

    @Override
    public void sendSearchQuery(List<Restaurant> searchRestaurants) {

    }

    @Override
    public void sendReviews(List<UserReview> reviews) {
        // Wraps each review's getReview() in a CommonReviewModel and appends it, with one insert
        // notification per review.
        for (UserReview review : reviews) {

            CommonReviewModel commonReviewModel=new CommonReviewModel(review.getReview());

            reviewListAdapter.addReview(commonReviewModel);
        }
    }



    @Override
    public void retryZomatoRequest() {

    }

    @Override
    public void onErrorDineOutDataReceived() {

    }

    @Override
    public void onScrollChanged(NestedScrollView view, int l, int t, int oldl, int oldt) {
        // Reads the offset from the view instead of the t argument. The pager bottom and nav move
        // at half speed, e.g. scrollY 200 shifts them by -100. The compact header card shows once
        // helperLine's y is no longer positive.
        int scrollY = notifyingScrollView.getScrollY();

        viewPagerBottomWrapper.setTranslationY(-scrollY*0.5F);
        viewPagerNav.setTranslationY(-scrollY*0.5F);

        if (helperLine.getY()>0){
            cardRestaurantHeader.setVisibility(View.GONE);
        } else {
            cardRestaurantHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * ButterKnife.bind fills these fields through FragmentRestaurant$ReviewViewHolder_ViewBinding.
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
         * A review longer than 200 characters after trimming starts collapsed to its first 197
         * characters plus "...", so the cut always stays inside the string. The expanded flag
         * lives on the model, so a recycled row bound to the same review shows the same state.
         */
        public void bindItem(final CommonReviewModel reviewModel) {
            Glide.with(mContext)
                    .load(reviewModel.getDpUrl())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).dontAnimate())
                    .into(imageUserDp);

            textUserName.setText(reviewModel.getName());
            textRating.setText(reviewModel.getRating());
            textReview.setText(Html.fromHtml(reviewModel.getReviewText()));

            if (reviewModel.getReviewText().trim().length()<=200){
                textReadMore.setVisibility(View.GONE);
            } else {
                textReadMore.setVisibility(View.VISIBLE);
                if(reviewModel.getIsExpanded()) {
                    textReadMore.setText("Read less");
                    String  review = reviewModel.getReviewText().trim();
                    textReview.setText(Html.fromHtml(review));
                } else {
                    textReadMore.setText("Read more");
                    String  review = reviewModel.getReviewText().trim();
                    textReview.setText(Html.fromHtml(review.substring(0, 197)+"..."));
                }

                // Toggles the text and the model flag, then notifyDataSetChanged rebinds the rows,
                // which also switches the "Read more"/"Read less" label.
                textReadMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reviewModel.getIsExpanded()){
                            String review = reviewModel.getReviewText().trim();
                            textReview.setText(Html.fromHtml( review.substring(0, 197)+"..."));
                            reviewModel.setIsExpanded(false);
                        } else {
                            String review = reviewModel.getReviewText().trim();
                            textReview.setText(Html.fromHtml(review));
                            reviewModel.setIsExpanded(true);
                        }
                        reviewListAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Works on the review list taken from the model; addReview changes that list directly.
     */
    class ReviewListAdapter extends RecyclerView.Adapter<ReviewViewHolder> {

        List<CommonReviewModel> reviews;

        ReviewListAdapter(List<CommonReviewModel> reviews) {
            this.reviews = reviews;
        }

        @Override
        public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_review, parent, false);
            return new ReviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ReviewViewHolder holder, int position) {
            holder.bindItem(reviews.get(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return reviews.size();
        }


        void addReview(CommonReviewModel review) {
            reviews.add(review);
            // Notifies only the appended index, e.g. adding a fourth review inserts at 3.
            notifyItemInserted(reviews.size()-1);
        }
    }

    /**
     * Pages one ImageView per URL. currentPage drives autoAdvance and starts at 1 because page 0
     * is already on screen.
     */
    class ImagesPagerAdapter extends PagerAdapter {

        int currentPage = 1;
        ArrayList<String> imageUrls;

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        ImagesPagerAdapter(ArrayList<String> imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Creates a new view for every page, adds it to the container and returns it as the
            // page key, which isViewFromObject compares by identity.
            ImageView fruitImageView = new ImageView(container.getContext());

            Glide.with(container.getContext())
                    .load(imageUrls.get(position))
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).centerCrop())
                    .into(fruitImageView);

            container.addView(fruitImageView);
            return fruitImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((ImageView) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * notifyDataSetChanged lets the pager pick up the new count.
         */
        void addImages(List<String> imageUrls){
            this.imageUrls.addAll(imageUrls);
            notifyDataSetChanged();
        }

        /**
         * Example with 3 images: currentPage 1 shows index 1 and "2/3"; then 2 shows "3/3"; then 3
         * % 3 = 0 wraps to "1/3". The modulo also brings currentPage back into range after
         * addImages changes the size.
         */
        void autoAdvance() {
            // nothing to rotate without images
            if (imageUrls.isEmpty()) {
                return;
            }
            currentPage %= imageUrls.size();
            imageViewPager.setCurrentItem(currentPage, true);
            textImageCount.setText((imageViewPager.getCurrentItem()+1)+"/"+this.getCount());
            currentPage++;
        }

        /**
         * Stops at the last page and never wraps around, unlike autoAdvance.
         */
        void showNextImage() {
            int currentImage = imageViewPager.getCurrentItem();
            if (currentImage < imageUrls.size()-1) {
                imageViewPager.setCurrentItem(currentImage + 1);
            }
        }

        /**
         * Stops at page 0.
         */
        void showPreviousImage() {
            int currentImage = imageViewPager.getCurrentItem();
            if (currentImage > 0) {
                imageViewPager.setCurrentItem(currentImage - 1);
            }
        }
    }
}
