/*
 * Shows a list of restaurants for ordering. The list is narrowed by a locality or saved address, a
 * free-text search, a filter map and a delivery or pickup choice, and it can open a restaurant's
 * menu. onActivityCreated wires the views and click listeners, then starts the first load.
 * loadRestaurants and executeSearch pick the arguments and run SearchResultsTask, while a query of
 * two or more characters goes to SearchSuggestionsTask instead, and loadMore fetches further
 * pages. Tasks and listeners share this fragment's package-visible fields (filters, subzoneId,
 * selectedAddress, listGroups, searchGroups, pageUrl, offsets and mode flags). filters must exist,
 * which onCreate ensures, before any load or filter call. Deep links from banners are routed by
 * handleDeepLink to the menu, to a restaurant-list screen or back to the home screen.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKSearchInit;
import com.library.zomato.ordering.data.Cuisine;
import com.library.zomato.ordering.data.CuisineItem;
import com.library.zomato.ordering.data.FilterParam;
import com.library.zomato.ordering.data.OrderingSuggestions;
import com.library.zomato.ordering.data.PopupInfo;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantGroup;
import com.library.zomato.ordering.data.SuggestionBanner;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.imaging.ImageConfig;
import com.library.zomato.ordering.imaging.ImageLoader;
import com.library.zomato.ordering.ui.IconFont;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.BannerViewPager;
import com.library.zomato.ordering.views.ExpandStateTrackingAdapter;
import com.library.zomato.ordering.views.RoundedImageView;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Also acts as the pull-to-refresh listener for the swipe layout and as the image callback target
 * handed to ImageLoader, so finished image loads redraw the list.
 */
public class SearchRestaurantFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ImageConfig {
    
    /**
     * The hosting activity, captured in onActivityCreated; getContext and every view, intent and
     * preference call depend on it being set first.
     */
    Activity activity;
    private Fragment selfFragment;
    SharedPreferences prefs;
    OrderSDK orderSdk;
    LayoutInflater inflater;
    private View autoDetectView;
    private View manualSelectView;
    View contentView;
    boolean flagAd;
    View rootView;
    /**
     * Delivery area id. It is seeded from the "PREF_KEY_SUBZONE_ID" preference and can be replaced
     * by launch arguments or setLocalityId. A value below 1 counts as no area when deciding
     * whether a location is known.
     */
    int subzoneId;
    //location details
    String localityName = "";
    /**
     * Saved delivery address. When its id is above 0 it takes precedence over subzoneId for
     * searches, menu arguments and banner links.
     */
    UserAddress selectedAddress;
    /**
     * Start offset used when paging the default list; loadMore appends it as "&start=".
     */
    int listOffset;
    /**
     * Start offset used when paging search results; loadMore appends it as "&start=".
     */
    int searchOffset;
    
    //ui
    int columnWidth;
    /**
     * Chooses which pair of header text and banner views in the header layout is used for which
     * content; addHeader swaps the view ids when false.
     */
    boolean headerTextFirst;
    StickyHeaderExpandableListView listView;
    RestaurantListAdapter restaurantAdapter;
    ExpandStateTrackingAdapter expandAdapter;
    EditText searchEdit;
    com.library.zomato.ordering.views.SwipeRefreshLayout refreshLayout;
    /**
     * True while the cached default list is being shown instead of a fresh response; a new
     * suggestions search sets it back to false.
     */
    boolean flagShowingCached;
    boolean destroyed;
    boolean loading;
    View footerView;
    
    //mode
    int modeType = 0;
    /**
     * Exactly one of pickupMode and deliveryMode is set by setMode for "pickup" or "delivery";
     * loadRestaurants clears both when the mode is reset.
     */
    boolean pickupMode;
    boolean deliveryMode;
    int screenWidth;
    private int screenHeight;
    
    //filters
    HashMap<String, String> filters;
    String sortType;
    int excludedResId;
    
    //search
    String searchQuery = "";
    String appId;
    int selectedIndex = -1;
    boolean pagingBlocked;
    String pageUrl = "";
    
    //paging variables
    private final int pageLimit = 2;
    int page = 0;
    
    //delivery/pickup modes
    String preferredMode = "";
    /**
     * Mode passed to the menu when modeType is not 1 or preferredMode is blank.
     */
    String fallbackMode = "";
    
    /**
     * Default flags; nothing shown here reads autoRefresh or initialized.
     */
    boolean autoRefresh = true;
    boolean initialized = false;
    /**
     * The last argument bundle handed to the three-argument loadRestaurants, kept even when null.
     */
    private Bundle lastArguments;
    
    //per page elements
    int maxResults = 50;
    /**
     * Declared per-page flag; the paging decision in loadMore uses the OrderingSuggestions objects
     * instead.
     */
    boolean hasMoreResults = false;
    
    ArrayList<SuggestionItem> suggestionItems = new ArrayList<SuggestionItem>();
    ImageLoader imageLoader;
    /**
     * URL restored into pageUrl by showResultsList when leaving search results; null is treated as
     * an empty URL.
     */
    String savedPageUrl = "";
    
    /**
     * Groups for the current text search; showResultsList empties it when the search is abandoned.
     */
    ArrayList<RestaurantGroup> searchGroups = new ArrayList<RestaurantGroup>();
    /**
     * Groups for the default list, reused by showResultsList to redisplay without a network call
     * when filters are at their default.
     */
    ArrayList<RestaurantGroup> listGroups = new ArrayList<RestaurantGroup>();
    /**
     * Paging state for the default list; its hasMore() gates loadMore for that list.
     */
    OrderingSuggestions listPaging = new OrderingSuggestions();
    /**
     * Paging state for search results; its hasMore() gates loadMore while a query is typed.
     */
    OrderingSuggestions searchPaging = new OrderingSuggestions();
    private BannerPagerAdapter topBannerAdapter;
    private BannerPagerAdapter bottomBannerAdapter;
    
    /**
     * Tags passed to LoadMorePageTask so the next page is attached to the default list (1) or to
     * search results (2).
     */
    int listPageType = 1;
    int searchPageType = 2;
    /**
     * A zero-saturation colour filter built once in onActivityCreated, ready to grey out images.
     */
    ColorMatrixColorFilter greyFilter;
    /**
     * Restaurants keyed by id, shared with the list tasks and adapters.
     */
    HashMap<Integer, Restaurant> restaurantsById = new HashMap<Integer, Restaurant>();
    /**
     * Banners shown at the top of the list header; addHeader hides their pager when this is empty.
     */
    ArrayList<ZBanner> topBanners = new ArrayList<ZBanner>();
    ArrayList<ZBanner> bottomBanners = new ArrayList<ZBanner>();
    ArrayList<CuisineItem> cuisines = new ArrayList<CuisineItem>();
    /**
     * Text for the header slot chosen by headerTextFirst; an empty string hides that slot.
     */
    String primaryHeaderText = "";
    String secondaryHeaderText = "";
    
    /**
     * True when filters hold only the default popular sort on the home screen, or were never
     * changed elsewhere. addHeader shows the cuisine strip and the locality title only while it is
     * true. The list screen forces it false.
     */
    boolean defaultFilters = true;
    
    private boolean pendingSearch;
    
    //result handler
    String resIds = "";
    /**
     * Request code used when opening the restaurant-list screen from a deep link and matched again
     * in onActivityResult.
     */
    int reslistRequestCode = 777;
    
    /**
     * Shows the clear button only while the field has non-blank text, and returns to the result
     * list once the field becomes empty.
     */
    TextWatcher searchWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
            int length = text.length();
            if (activity != null) {
                // Input that is only whitespace is wiped. The field never keeps blank-only text;
                // the wiping edit arrives here again with length 0 and is not wiped again.
                if (length > 0 && searchEdit.getText().toString() != null && searchEdit.getText().toString().trim().length() > 0) {
                    if (activity != null) {
                        contentView.findViewById(R.id.clear_button).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (activity != null) {
                        if (length > 0) {
                            searchEdit.setText("");
                        }
                        contentView.findViewById(R.id.clear_button).setVisibility(View.GONE);
                    }
                }
            }
            // An empty field, whether cleared by the user or by the whitespace wipe above, goes
            // back to the list and asks for a fresh load when filters are not default.
            if (length == 0) {
                showResultsList(true);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
        @Override
        public void afterTextChanged(Editable s) {}
    };
    OrderingSuggestions unusedPaging = new OrderingSuggestions();

    // state read and written by the list tasks and listeners
    OrderSDK location;
    /**
     * Views shared with the listeners; headerView is replaced by each addHeader call, and
     * modeToggleView is the fragment's root view.
     */
    View headerView, modeToggleView, filterContainer;
    boolean refreshing, showingDefaultList, searchInProgress, scrollPending, leftModeSelected, rightModeSelected, useSearchTasks, isSearchEmpty = true;
    ArrayList<Cuisine> categories;
    ArrayList<FilterParam> filterOptions, sortOptions, quickFilters;
    ArrayList<ZBanner> collections;
    String searchId = "", deliveryText = "delivery", pickupText = "pickup";
    /**
     * Running search tasks; searchTaskIndex points into this list.
     */
    ArrayList<AsyncTask> searchTasks = new ArrayList<AsyncTask>();
    int searchTaskIndex;
    
    /**
     * The layout is inflated without a parent, so its root layout parameters are not set by the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ordering_search_restaurant, null);
    }
    
    /**
     * Creates filters with only the popular sort, so filters is never null once onCreate has run.
     * Every filter check in this class relies on that.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filters = new HashMap<String, String>();
        filters.put("sort", "popular");
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    /**
     * Flags the fragment as gone and not loading before the base teardown.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        loading = false;
        super.onDestroy();
    }
    
    /**
     * Handles results from the menu screen (request 120) and from the restaurant-list screen
     * opened by a deep link. When a menu result carries killParent=true, the host app's callback
     * is told whether an order was placed, and the activity finishes with the same data. A missing
     * "wasOrderPlaced" key counts as true. A plain OK result from the menu reloads with the
     * current filters, because applyFilters(null) keeps them. A list-screen result finishes the
     * activity only when it asks for that.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 120) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("killParent") && data.getExtras().getBoolean("killParent", false)) {
                if (OrderSDK.getInstance().getMainApplicationCallback() != null) {
                    if (data.getExtras().getBoolean("wasOrderPlaced", true)) {
                        OrderSDK.getInstance().getMainApplicationCallback().zomatoOrderingFlowDismissed(true);
                    } else {
                        OrderSDK.getInstance().getMainApplicationCallback().zomatoOrderingFlowDismissed(false);
                    }
                }
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else if (resultCode == Activity.RESULT_OK) {
                // Passing null keeps the existing filter map; this only re-syncs defaultFilters
                // and reloads.
                applyFilters((HashMap<String, String>) null);
            }
        } else if (requestCode == reslistRequestCode) {
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("killParent") && data.getExtras().getBoolean("killParent", false)) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        }
    }
    
    /**
     * Sets up the fragment once the activity exists. activity, prefs and orderSdk must be set
     * before setupViews and the listeners, which read them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        activity = getActivity();
        selfFragment = this;
        // The fragment's root view serves as rootView, contentView and modeToggleView alike.
        rootView = modeToggleView = getView();
        
        prefs = activity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);
        orderSdk = location = OrderSDK.getInstance();
        appId = prefs.getString("app_id", "");
        // The fragment is passed to the loader as its ImageConfig, so onImageLoaded is called back
        // here.
        imageLoader = new ImageLoader(orderSdk, this, activity);
        
        // A saturation of 0 turns colours into greyscale.
        final ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        greyFilter = new ColorMatrixColorFilter(matrix);
        inflater = LayoutInflater.from(activity);
        headerView = inflater.inflate(R.layout.ordering_search_header, null);
        // The stored area id is only a starting value; home launches replace it from
        // orderSdk.deliverySubzoneId, and list launches replace it from their arguments.
        subzoneId = prefs.getInt("PREF_KEY_SUBZONE_ID", 0);
        
        Bundle arguments = getArguments();
        if (arguments != null) {
          // An excluded restaurant id can arrive with the launch arguments; loadRestaurants can
          // also set it from its own bundle.
          if (arguments.containsKey("BUNDLE_KEY_EXCLUDED_RESID")) {
            excludedResId = arguments.getInt("BUNDLE_KEY_EXCLUDED_RESID", 0);
          }
        }
        
        int city_id = orderSdk.city_id;
        if (orderSdk.currentCity >= 1) {
            city_id = orderSdk.currentCity;
        }
        
        // Screen size in pixels from the default display. It drives the column width, the retry
        // button size, the popup width and the cuisine tile width.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        
        // One eighth of the screen width, e.g. 1080 px gives 135.
        columnWidth = screenWidth / 8;
        contentView = rootView;
        // setupViews assigns listView, so the footer code below must run after it.
        setupViews();
        
        OnClickListener onFilterClick = new FiltersClickListener(this);
        contentView.findViewById(R.id.filters).setOnClickListener(onFilterClick);
        
        footerView = inflater.inflate(R.layout.ordering_footer, null);
        footerView.findViewById(R.id.footer_retry_text).setVisibility(View.GONE);
        
        OnClickListener modeClickListener = new DeliveryModeClickListener(this);
        rootView.findViewById(R.id.mode_left).setOnClickListener(modeClickListener);
        
        OnClickListener modePickupClickListener = new PickupModeClickListener(this);
        rootView.findViewById(R.id.mode_right).setOnClickListener(modePickupClickListener);
        
        OnClickListener retryClickListener = new FooterClickListener(this);
        footerView.setOnClickListener(retryClickListener);
        
        // The footer is added only if none is attached yet, then kept hidden until paging needs
        // it.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
        }
        footerView.setVisibility(View.GONE);
        
        // On the home screen the first load uses the SDK's delivery area. It resets filters to the
        // default sort and clears any delivery or pickup choice. The address key is set to null on
        // purpose: containsKey sees it, so loadRestaurants resets selectedAddress to null.
        if (activity instanceof ZomatoOrderingHome) {
            Bundle args = new Bundle();
            args.putInt("BUNDLE_KEY_LOCALITY_ID", orderSdk.deliverySubzoneId);
            args.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", null);
            
            loadRestaurants(args, true, true);
        } else if (activity instanceof RestaurantListActivity) {
            // On the list screen the arguments decide the load. A cuisine argument loads through
            // applyFilters with popular sort plus that cuisine. Otherwise the comma-joined
            // "res_ids" are kept and the list loads without a fresh filter reset. Nothing loads
            // when the arguments are null.
            if (arguments != null) {
                
                defaultFilters = false;
                
                // "BUNDLE_KEY_LOCALITY_ID" wins over "deliverySubzoneId" when both are present.
                if (arguments.containsKey("BUNDLE_KEY_LOCALITY_ID")) {
                    subzoneId = arguments.getInt("BUNDLE_KEY_LOCALITY_ID");
                } else if (arguments.containsKey("deliverySubzoneId")) {
                    subzoneId = arguments.getInt("deliverySubzoneId");
                }
                
                if (arguments.containsKey("cuisine")) {
                    HashMap<String, String> filtersMap = new HashMap<String, String>();
                    filtersMap.put("sort", "popular");
                    filtersMap.put("cuisine", arguments.getString("cuisine"));
                    applyFilters(filtersMap);
                } else {
                    resIds = arguments.getString("res_ids");
                    loadRestaurants(false);
                }
            }
        }
    }
    
    public void setLocalityId(int subzoneId) {
        this.subzoneId = subzoneId;
    }
    
    /**
     * Only the home activity can open the locality picker; on other hosts this does nothing.
     */
    private void openLocalitySearch() {
        if (activity != null && activity instanceof ZomatoOrderingHome) {
            ((ZomatoOrderingHome) activity).requestLocalitySearch();
        }
    }
    
    /**
     * With no coordinates (both exactly 0.0) and no area id above 0, the user is sent to pick a
     * locality instead of searching. A non-empty query runs a suggestions search. Otherwise a
     * results search runs with 1 when an area id is set and 0 when it is not.
     */
    final void runSearch() {
        if (orderSdk.lat == 0.0 && orderSdk.lon == 0.0 && subzoneId < 1) {
            
            openLocalitySearch();
        } else if (searchQuery != null && searchQuery.length() > 0) {
            SearchSuggestionsTask searchTask = new SearchSuggestionsTask(this);
            
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchQuery);
        } else {
            SearchResultsTask searchTask = new SearchResultsTask(this);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subzoneId <= 0 ? 0 : 1);
        }
    }
    
    /**
     * Finds and wires the search bar, the list, the swipe layout, the retry button and the empty
     * state. Pull-to-refresh starts disabled, though this fragment stays its listener.
     */
    private void setupViews() {
        // The search bar container is forced to the standard action bar height.
        contentView.findViewById(R.id.search_edit_text_container).getLayoutParams().height = (int) getResources().getDimension(R.dimen.actionbar_standard_height);
        autoDetectView = contentView.findViewById(R.id.location_auto_detect);
        manualSelectView = contentView.findViewById(R.id.location_manual_select);
        OnClickListener manualSelectListener = new LocationSelectClickListener(this);
        manualSelectView.setOnClickListener(manualSelectListener);
        
        OnClickListener clearListener = new ClearRestaurantSearchClickListener(this);
        contentView.findViewById(R.id.clear_button).setOnClickListener(clearListener);
        
        listView = (StickyHeaderExpandableListView) contentView.findViewById(R.id.restaurant_list);
        listView.setGroupIndicator(null);
        // A transparent divider keeps child rows visually unseparated.
        listView.setChildDivider(new ColorDrawable(getResources().getColor(R.color.color_transparent)));
        
        ListScrollListener scrollListener = new ListScrollListener(this);
        listView.setOnScrollListener(scrollListener);
        refreshLayout = (com.library.zomato.ordering.views.SwipeRefreshLayout) contentView.findViewById(R.id.restaurant_list_layout);
        refreshLayout.setEnabled(false);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_red));
        
        searchEdit = (EditText) contentView.findViewById(R.id.restaurant_selection_edit_text);
        searchEdit.setOnEditorActionListener(new SearchActionListener(this));
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnClickListener(new SearchEditClickListener(this));
        
        View retryView = contentView.findViewById(R.id.retry_container);
        // The retry button is a square one seventh of the screen width, e.g. 1080 px gives 154.
        retryView.getLayoutParams().height = screenWidth / 7;
        retryView.getLayoutParams().width = screenWidth / 7;
        RetryClickListener retryClickListener = new RetryClickListener(this);
        retryView.setOnClickListener(retryClickListener);
        
        ((TextView) contentView.findViewById(R.id.empty_text)).setText(getResources().getString(R.string.no_results));
        ((TextView) contentView.findViewById(R.id.empty_icon)).setText("7");
    }
    
    /**
     * Requests the next page of whichever list is visible: search results while a non-blank query
     * is set, otherwise the default list. Nothing happens while pagingBlocked is set, when the
     * paging state reports no more pages, or when the first group is null. An empty group list
     * makes get(0) throw, and the catch below absorbs it, so no page is requested.
     */
    final void loadMore() {
        if (pagingBlocked) {
            return;
        }
        
        try {
            if (searchQuery != null && searchQuery.trim().length() > 0) {
                if (searchPaging != null && searchPaging.hasMore() && searchGroups != null && searchGroups.get(0) != null) {
                    // Example: pageUrl "...search.xml?x=1" with searchOffset 40 requests
                    // "...search.xml?x=1&start=40&count=20"; the page size is always 20.
                    new LoadMorePageTask(this, searchPageType, pageUrl + "&start=" + searchOffset + "&count=" + 20).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    
                }
            } else {
                if (listPaging != null && listPaging.hasMore() && listGroups != null && listGroups.get(0) != null) {
                    new LoadMorePageTask(this, listPageType, pageUrl + "&start=" + listOffset + "&count=" + 20).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stores the mode string and restyles the two-segment toggle so the chosen mode sits on the
     * filled left segment. Any string other than "pickup" or "delivery" (case-insensitive) changes
     * preferredMode only; flags and labels stay as they were.
     */
    void setMode(String string) {
        preferredMode = string;
        if ("pickup".equalsIgnoreCase(string)) {
            pickupMode = true;
            deliveryMode = false;
            
            ((TextView) rootView.findViewById(R.id.mode_left)).setText(getString(R.string.pickup));
            ((TextView) rootView.findViewById(R.id.mode_right)).setText(getString(R.string.delivery));
            
            ((TextView) rootView.findViewById(R.id.mode_left)).setTextColor((getResources().getColor(R.color.color_white)));
            ((TextView) rootView.findViewById(R.id.mode_right)).setTextColor((getResources().getColorStateList(R.color.ordersdk_z_red_feedback)));
            
            // The left segment always gets the filled background and the right the outlined one;
            // only the labels swap between modes.
            rootView.findViewById(R.id.mode_left).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_red_fill_round_cornered_left));
            rootView.findViewById(R.id.mode_right).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_red_border_round_cornered_right));
        } else if ("delivery".equalsIgnoreCase(string)) {
            pickupMode = false;
            deliveryMode = true;
            
            ((TextView) rootView.findViewById(R.id.mode_left)).setText(getString(R.string.delivery));
            ((TextView) rootView.findViewById(R.id.mode_right)).setText(getString(R.string.pickup));
            
            ((TextView) rootView.findViewById(R.id.mode_left)).setTextColor((getResources().getColor(R.color.color_white)));
            ((TextView) rootView.findViewById(R.id.mode_right)).setTextColor((getResources().getColorStateList(R.color.ordersdk_z_red_feedback)));
            
            rootView.findViewById(R.id.mode_left).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_red_fill_round_cornered_left));
            rootView.findViewById(R.id.mode_right).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_red_border_round_cornered_right));
        }
    }
    
    /**
     * Marks the filter button as active when filters differ from the default. Examples:
     * {sort=popular} keeps the plain look; {sort=rating} or {sort=popular, cuisine=5} switch to
     * the applied icon, white text and green background.
     */
    final void updateFilterButton() {
        
        if (filters != null && (filters.size() > 1 || (filters.size() == 1 && !filters.get("sort").equals("popular")))) {            
            ((IconFont) contentView.findViewById(R.id.filter_icon)).setText(getResources().getString(R.string.ziconfont_filter_applied));
            ((IconFont) contentView.findViewById(R.id.filter_icon)).setTextColor(getResources().getColor(R.color.color_original_white));
            ((TextView) contentView.findViewById(R.id.filter_text)).setTextColor(getResources().getColor(R.color.color_original_white));
            contentView.findViewById(R.id.filters).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_radius10_rounded));
        } else {
            ((IconFont) contentView.findViewById(R.id.filter_icon)).setText(getResources().getString(R.string.ziconfont_filter));
            ((IconFont) contentView.findViewById(R.id.filter_icon)).setTextColor(getResources().getColor(R.color.color_edittext_hint));
            ((TextView) contentView.findViewById(R.id.filter_text)).setTextColor(getResources().getColor(R.color.color_edittext_hint));
            contentView.findViewById(R.id.filters).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_white_radius4_rounded));
        }
    }
    
    /**
     * Builds a new adapter pair for each list shown, instead of updating the old one. It installs
     * the group-click listener and expands every group, so all groups appear open.
     */
    void showRestaurants(ArrayList<RestaurantGroup> list) {
        restaurantAdapter = new RestaurantListAdapter(this, list, listView);
        expandAdapter = new ExpandStateTrackingAdapter(restaurantAdapter);
        listView.setAdapter(expandAdapter);
        listView.setOnGroupClickListener(new GroupToggleListener(this));
        for (int i = 0; i < expandAdapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        
    }
    
    /**
     * Builds the endpoint part of a search URL. It appends "search.xml?" unless a one-time search
     * request from OrderSDKSearchInit is pending. A pending request can first merge its filters
     * into the map, then use "suggestions.xml?&q=<encoded query>" when it has a non-blank query.
     * The pending flag is cleared at the end, so later calls fall back to "search.xml?".
     */
    public String buildSearchUrl(String url) {
        if (OrderSDKSearchInit.pending) {
            if (filters != null) {
                String filter = "";
                if(OrderSDKSearchInit.isApplyOffersFilter()){
                    filter += "&has_delivery_offers=1";
                }
                // The offer flag is split on "&" into key=value pairs. For
                // "&has_delivery_offers=1" the split gives "" and "has_delivery_offers=1". The
                // empty piece splits into one part and is skipped, and the second adds
                // has_delivery_offers -> 1 to filters.
                if (!filter.isEmpty()) {
                    List<String> customFilters = new ArrayList<>();
                    if (filter.contains("&")) {
                      customFilters = Arrays.asList(filter.split("\\s*&\\s*"));
                    } else {
                      customFilters.add(filter);
                    }
                    String[] pair = null;
                    for (int j = 0; j < customFilters.size(); j++) {
                        pair = customFilters.get(j).split("=");
                        if (pair != null && pair.length == 2) {
                            filters.put(pair[0], pair[1]);
                        }
                    }
                }
                // Filters supplied to OrderSDKSearchInit are merged last, so they override equal
                // keys added above.
                if (OrderSDKSearchInit.getFilters() != null && !OrderSDKSearchInit.getFilters().isEmpty()) {
                    filters.putAll(OrderSDKSearchInit.getFilters());
                }
                syncFilterState();
            }
            if (OrderSDKSearchInit.getSearchQuery() != null && OrderSDKSearchInit.getSearchQuery().trim().length() > 0) {
                url += "suggestions.xml?";
                try {
                    // The query is URL-encoded as UTF-8; if encoding throws, the q parameter is
                    // left empty.
                    url += "&q=" + URLEncoder.encode(OrderSDKSearchInit.getSearchQuery(), "UTF-8");
                } catch(Exception e) {
                    url += "&q=";
                }
            } else {
                url += "search.xml?";
            }
            OrderSDKSearchInit.pending = false;
        } else {
            url += "search.xml?";
        }
        return url;
    }
    
    /**
     * A non-null map replaces filters wholesale; null keeps the current one. Either way
     * defaultFilters is recomputed and a non-refresh load starts with the progress indicator
     * visible.
     */
    public void applyFilters(HashMap<String, String> filtersMap) {
        if (filtersMap != null) {
            filters = filtersMap;
        }
        
        syncFilterState();
        loadRestaurants(false);
    }
    
    /**
     * Recomputes defaultFilters using the same rule as updateFilterButton, but only on the home
     * screen; on other hosts the flag keeps its value.
     */
    public void syncFilterState() {
        if (activity != null && activity instanceof ZomatoOrderingHome) {
            if (filters != null && (filters.size() > 1 || (filters.size() == 1 && !filters.get("sort").equals("popular")))) {
                defaultFilters = false;
            } else {
                defaultFilters = true;
            }
        }
    }
    
    /**
     * Shows the central progress view unless this is a pull-to-refresh load, and records that as
     * loading. A query of two or more characters runs a suggestions search. Shorter or empty
     * queries reload the list without resetting filters. The delivery or pickup choice is kept
     * only when modeType is 1.
     */
    private void loadRestaurants(boolean forceRefresh) {
        loading = forceRefresh;
        if (forceRefresh) {
            contentView.findViewById(R.id.progress_container).setVisibility(View.GONE);
        } else {
            contentView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
        }
        
        if (searchQuery != null && searchQuery.length() > 1) {
            flagShowingCached = false;
            SearchSuggestionsTask searchTask = new SearchSuggestionsTask(this);
            
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searchQuery);
        } else {
            loadRestaurants(null, false, modeType == 1 ? false : true);
        }
    }
    
    /**
     * Leaves search mode: restores the saved paging URL, drops search groups and makes sure the
     * list header exists. With non-default filters the list is reloaded. With default filters the
     * cached listGroups are shown directly, without a request. If that cache is empty, nothing is
     * shown or requested.
     */
    void showResultsList(boolean requestFresh) {
        if (savedPageUrl != null) {
            pageUrl = savedPageUrl;
        } else {
            pageUrl = "";
        }
        searchGroups.clear();
        addHeader();
        
        if (filters != null && (filters.size() > 1 || (filters.size() == 1 && !filters.get("sort").equals("popular")))) {
            loadRestaurants(requestFresh);
        } else if (listGroups != null && !listGroups.isEmpty()) {
            flagShowingCached = true;
            showRestaurants(listGroups);
            
            contentView.findViewById(R.id.restaurant_list_layout).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.progress_container).setVisibility(View.GONE);
            contentView.findViewById(R.id.no_results_container).setVisibility(View.GONE);
            contentView.findViewById(R.id.searchProgressBar).setVisibility(View.GONE);
        }
    }
    
    /**
     * Hides the soft keyboard for the focused view; with no focused view the resulting exception
     * is caught and only logged.
     */
    public void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the menu arguments for a tapped restaurant. A saved address with id above 0 is passed
     * in preference to the area id, and neither is passed when both are unset. preferredMode is
     * used only when modeType is 1 and it is non-blank; otherwise a non-blank fallbackMode is
     * used.
     */
    void openRestaurant(int id, int photoCount, int currentIndex) {
        Analytics.logEvent(activity, "O2_INTENT", "ViewMenu", "SearchPage_resid=" + id);
        
        Bundle args = new Bundle();
        args.putInt("res_id", id);
        if (selectedAddress != null && selectedAddress.getId() > 0) {
            args.putSerializable("selectedAddress", selectedAddress);
        } else if (subzoneId > 0) {
            args.putSerializable("deliverySubzoneId", subzoneId);
        }
        
        if (modeType == 1 && preferredMode != null && preferredMode.trim().length() > 0) {
            args.putSerializable("preferred_mode", preferredMode);
        } else if (fallbackMode != null && fallbackMode.trim().length() > 0) {
            args.putString("preferred_mode", fallbackMode);
        }
        
        args.putInt("REQUEST_CODE", 1901);
        
        args.putString("Source", "fromHome");
        
        startRestaurant(id, photoCount, args);
    }
    
    /**
     * With photoCount 1 it opens the address screen through the fragment container with request
     * code 111, forwarding only res_id and Source. Any other count opens the menu, creating the
     * bundle or adding res_id when the caller did not supply one.
     */
    public void startRestaurant(int id, int photoCount, Bundle args) {
        if (photoCount == 1) {
            Intent intent = new Intent(activity, ZFragmentContainerActivity.class);
            intent.putExtra("DominosUserAddressFragment", true);
            intent.putExtra("res_id", id);
            if (args != null && args.containsKey("Source")) {
              intent.putExtra("Source", args.getString("Source"));
            }
            startActivityForResult(intent, 111);
        } else {
            if (args == null) {
                args = new Bundle();
                args.putInt("res_id", id);
            } else if (!(args.containsKey("res_id"))) {
                args.putInt("res_id", id);
            }
            
            openMenu(args);
        }
    }
    
    /**
     * Opens the menu screen with request code 120, the code onActivityResult checks for the
     * finish-and-report flow.
     */
    public void openMenu(Bundle data) {
        Intent intent = new Intent(activity, DeliveryMenuActivity.class);
        intent.putExtras(data);
        startActivityForResult(intent, 120);
    }
    
    /**
     * Central loader. It first copies any optional bundle keys into excludedResId, subzoneId and
     * selectedAddress. With no coordinates and no area id above 0, it hides the home search header
     * and opens the locality picker. Otherwise it can reset filters to the popular sort, resets or
     * reads the delivery or pickup choice, and runs the results search.
     */
    public void loadRestaurants(Bundle arguments, boolean requestFresh,boolean clearPickupDelivery) {
        lastArguments = arguments;
        
        if (arguments != null && arguments.containsKey("BUNDLE_KEY_EXCLUDED_RESID")) {
          excludedResId = arguments.getInt("BUNDLE_KEY_EXCLUDED_RESID", 0);
        }
        
        if (arguments != null && arguments.containsKey("BUNDLE_KEY_LOCALITY_ID")) {
            subzoneId = arguments.getInt("BUNDLE_KEY_LOCALITY_ID", 0);
        }
        
        if (arguments != null && arguments.containsKey("BUNDLE_KEY_SELECTED_ADDRESS")) {
            selectedAddress = (UserAddress) arguments.getSerializable("BUNDLE_KEY_SELECTED_ADDRESS");
        }
        
        if (orderSdk.lat == 0.0 && orderSdk.lon == 0.0 && subzoneId < 1) {
            if (activity instanceof ZomatoOrderingHome) {
                ((ZomatoOrderingHome) activity).setSearchHeaderVisible(false);
            }
            
            openLocalitySearch();
        } else {
            if (requestFresh) {
                filters.clear();
                filters.put("sort", "popular");
            }
            // When the choice is kept, any state other than pickup is sent as "delivery",
            // including when neither flag is set. Clearing sends an empty mode and also drops the
            // list header.
            String mode = "";
            if(clearPickupDelivery){
              modeType = 0;
              pickupMode = false;
              deliveryMode = false;
              removeHeader();
            } else {
              mode = pickupMode ? "pickup" : "delivery";
            }
            if (activity instanceof ZomatoOrderingHome) {
                ((ZomatoOrderingHome) activity).setupHeaderActionButtons();
                ((ZomatoOrderingHome) activity).setSearchHeaderVisible(true);
            }
            
            executeSearch(mode);
        }
    }
    
    /**
     * Runs the results task, passing the saved address when its id is above 0. Its parameters are
     * 1 or 0 for whether an area id is set, followed by the mode string. If the thread pool
     * rejects the task, the search is silently not run.
     */
    private void executeSearch(String preferredMode) {
        try {
            if (selectedAddress != null && selectedAddress.getId() > 0) {
                SearchResultsTask task = new SearchResultsTask(this, selectedAddress);
                
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subzoneId <= 0 ? 0 : 1, preferredMode);
            } else {
                SearchResultsTask task = new SearchResultsTask(this);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, subzoneId <= 0 ? 0 : 1, preferredMode);
            }
        } catch (RejectedExecutionException ex) {
            
        }
    }
    
    /**
     * Delegates to the shared ImageLoader; onImageLoaded is called back when a load completes.
     */
    final void loadImage(String imageUrl, Bitmap placeholder, ImageView view, String type, int targetWidth, int targetHeight, boolean loadSynchronous) {
        imageLoader.load(imageUrl, placeholder, view, type, targetWidth, targetHeight, loadSynchronous);
    }
    
    /**
     * Pull-to-refresh reloads with the central progress view hidden and loading set to true.
     */
    @Override
    public void onRefresh() {
        loadRestaurants(true);
    }
    
    /**
     * Redraws list rows so newly loaded images appear; does nothing before the first list is
     * shown.
     */
    @Override
    public void onImageLoaded() {
        if (expandAdapter != null) {
            expandAdapter.notifyDataSetChanged();
        }
    }
    
    public void clearState() {
    }
    
    /**
     * Looks up popupId, trimmed, in the comma-joined "popup_ids" preference. It returns false when
     * the id is stored and true otherwise. Example: stored ",12,40" splits into "", "12" and "40",
     * so "40" gives false and "7" gives true.
     */
    final boolean isPopupShown(String popupId) {
        String[] shownPopupsArray = prefs.getString("popup_ids", "").split(",");
        for (String eachShownId : shownPopupsArray) {
            if (popupId.trim().equals(eachShownId.trim())) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Builds a non-cancellable dialog from the popup info and optional bitmap. The image, header,
     * text and button are each hidden when their content is missing or blank. The button gets
     * PopupButtonClickListener with the dialog and info. Any exception while building or showing
     * is caught and logged.
     */
    private void showPopup(PopupInfo info, Bitmap popupBitmap) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            View view = inflater.inflate(R.layout.ordering_popup_layout, null);
            dialog.setView(view);
            final AlertDialog alertDialog = dialog.create();
            dialog.setCancelable(false);
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            // The dialog and image take 90% of the screen width, e.g. 1080 px gives 972.
            int width = (screenWidth * 9) / 10;
            int height = getResources().getDimensionPixelOffset(R.dimen.ordersdk_height150);
            
            RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.popup_image);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            imageView.setLayoutWidth(width);
            imageView.setLayoutHeight(height);
            imageView.setType(1);
            
            if (popupBitmap != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(popupBitmap);
            } else {
                imageView.setVisibility(View.GONE);
            }
            
            TextView header = (TextView) view.findViewById(R.id.popup_header);
            if (info.getHeader() != null && info.getHeader().trim().length() > 0) {
                header.setVisibility(View.VISIBLE);
                header.setText(info.getHeader());
            } else {
                header.setVisibility(View.GONE);
            }
            
            TextView text = (TextView) view.findViewById(R.id.popup_text);
            if (info.getText() != null && info.getText().trim().length() > 0) {
                text.setVisibility(View.VISIBLE);
                text.setText(info.getText());
            } else {
                text.setVisibility(View.GONE);
            }
            
            TextView buttonText = (TextView) view.findViewById(R.id.popup_button);
            if (info.getButtonText() != null && info.getButtonText().trim().length() > 0) {
                buttonText.setVisibility(View.VISIBLE);
                buttonText.setText(info.getButtonText());
                
                OnClickListener buttonClickListener = new PopupButtonClickListener(this,alertDialog,info);
                buttonText.setOnClickListener(buttonClickListener);
            } else {
                buttonText.setVisibility(View.GONE);
            }
            
            if (prefs != null) {
                // The popup id is appended to "popup_ids" before the dialog is shown, so
                // isPopupShown reports it from then on even if display fails.
                prefs.edit().putString("popup_ids", prefs.getString("popup_ids", "") + "," + info.getId().trim()).commit();
            }
            
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            alertDialog.show();
            // The window attributes are copied and only the width changed after show(), so the
            // dialog window takes the computed width.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(alertDialog.getWindow().getAttributes());
            lp.width = width;
            alertDialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Removes only the header tagged "headerView" by addHeader; other header views, if any, stay.
     */
    final void removeHeader() {
        if (listView != null && listView.getHeaderViewsCount() > 0) {
            View headerView = listView.findViewWithTag("headerView");
            if (headerView != null) {
                listView.removeHeaderView(headerView);
            }
        }
    }
    
    /**
     * Builds the list header once; while any header is attached this does nothing, so callers must
     * call removeHeader first to rebuild it. It fills the two text slots and the two banner
     * pagers, then the cuisine strip and title when filters are default. Empty texts and empty
     * banner lists hide their views.
     */
    final void addHeader() {
        if (listView.getHeaderViewsCount() == 0) {
            
            headerView = inflater.inflate(R.layout.ordering_search_header, listView, false);
            
            TextView header1;
            TextView header2;
            BannerViewPager bannerView1;
            BannerViewPager bannerView2;
            if (headerTextFirst) {
                bannerView1 = (BannerViewPager) headerView.findViewById(R.id.banners_view_pager_1);
                bannerView2 = (BannerViewPager) headerView.findViewById(R.id.banners_view_pager_2);
                
                header1 = (TextView) headerView.findViewById(R.id.header_text_1);
                header2 = (TextView) headerView.findViewById(R.id.header_text_2);
            } else {
                bannerView1 = (BannerViewPager) headerView.findViewById(R.id.banners_view_pager_2);
                bannerView2 = (BannerViewPager) headerView.findViewById(R.id.banners_view_pager_1);
                
                header1 = (TextView) headerView.findViewById(R.id.header_text_2);
                header2 = (TextView) headerView.findViewById(R.id.header_text_1);
            }
            
            headerView.setTag("headerView");
            
            // primaryHeaderText goes into header2 and secondaryHeaderText into header1;
            // headerTextFirst decides which layout ids those are.
            if (primaryHeaderText != null && !primaryHeaderText.isEmpty()) {
                header2.setText(primaryHeaderText);
                header2.setVisibility(View.VISIBLE);
            } else {
                header2.setVisibility(View.GONE);
            }
            
            if (secondaryHeaderText != null && !secondaryHeaderText.isEmpty()) {
                header1.setText(secondaryHeaderText);
                header1.setVisibility(View.VISIBLE);
            } else {
                header1.setVisibility(View.GONE);
            }
            
            if (topBanners != null && !topBanners.isEmpty()) {
                bannerView2.setVisibility(View.VISIBLE);
                int padding = (int) getContext().getResources().getDimension(R.dimen.padding_small);
                int padding2 = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_small);
                // The top pager gets no top padding when its header text is visible, and one small
                // padding otherwise.
                bannerView2.setPadding(padding, (header2.getVisibility() == View.VISIBLE) ? 0 : padding2, padding, 0);
                bannerView2.setPageMargin(padding);
                // The offscreen limit equals the banner count, so every banner page stays loaded.
                bannerView2.setOffscreenPageLimit(topBanners.size());
                bannerView2.setClipToPadding(false);
                topBannerAdapter = new BannerPagerAdapter(activity, new BannerClickListener(this), topBanners, orderSdk, this, activity);
                bannerView2.setAdapter(topBannerAdapter);
            } else {
                bannerView2.setVisibility(View.GONE);
            }
            
            if (bottomBanners != null && !bottomBanners.isEmpty()) {
                bannerView1.setVisibility(View.VISIBLE);
                int padding = (int) getContext().getResources().getDimension(R.dimen.padding_small);
                int padding2 = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_small);
                bannerView1.setPadding(padding, (header1.getVisibility() == View.VISIBLE) ? 0 : padding2, padding, 0);
                bannerView1.setPageMargin(padding);
                bannerView1.setOffscreenPageLimit(bottomBanners.size());
                bannerView1.setClipToPadding(false);
                bottomBannerAdapter = new BannerPagerAdapter(activity, new BottomBannerClickListener(this), bottomBanners, orderSdk, this, activity);
                bannerView1.setAdapter(bottomBannerAdapter);
            } else {
                bannerView1.setVisibility(View.GONE);
            }
            
            if (defaultFilters && cuisines != null && !cuisines.isEmpty()) {
                int defaultWidth = OrderUtils.dpToPx(80f, getActivity());
                // Tiles aim for a quarter of the width left after five small paddings, but never
                // less than 80 dp. Example: 1080 px with 16 px padding leaves 1000, a quarter is
                // 250, and at density 3 the 80 dp floor is 240, so tiles are 250 px wide.
                int estimatedWidth = screenWidth - (int) getResources().getDimension(R.dimen.padding_small) * 5;
                
                int cuisineWidth = 0;
                if ((estimatedWidth / 4) < defaultWidth) {
                    cuisineWidth = defaultWidth;
                } else {
                    cuisineWidth = estimatedWidth / 4;
                }
                
                LinearLayout cuisineLayout = (LinearLayout) headerView.findViewById(R.id.layout_cuisines);
                cuisineLayout.removeAllViews();
                
                for (int index = 0; index < cuisines.size(); index++) {
                    View cuisineSnippet = LayoutInflater.from(getActivity()).inflate(R.layout.ordering_cuisine_filter_snippet, null, false);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(cuisineWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Every tile after the first gets a small left margin as a gap.
                    if (index > 0) {
                        lp.leftMargin = getResources().getDimensionPixelOffset(R.dimen.padding_small);
                    } else {
                        lp.leftMargin = 0;
                    }
                    cuisineSnippet.setLayoutParams(lp);
                    ImageView cuisineImage = (ImageView) cuisineSnippet.findViewById(R.id.iv_cuisine);
                    cuisineImage.setTag("");
                    
                    String imageUrl = cuisines.get(index).getImageUrl();
                    if (imageUrl != null && imageUrl.trim().length() > 0) {
                        // The view's tag holds the image URL, or stays empty when the cuisine has
                        // none and no load is started.
                        cuisineImage.setTag(imageUrl);
                        loadImage(imageUrl, null, cuisineImage, "photos", cuisineImage.getWidth(), cuisineImage.getHeight(), false);
                    }
                    
                    ((ZTextView) cuisineSnippet.findViewById(R.id.tv_cuisine)).setText(cuisines.get(index).getName());
                    
                    cuisineSnippet.setOnClickListener(new CuisineClickListener(this,index));
                    cuisineLayout.addView(cuisineSnippet);
                }
            } else {
                headerView.findViewById(R.id.hsv_cuisine).setVisibility(View.GONE);
                headerView.findViewById(R.id.cusines_header).setVisibility(View.GONE);
            }
            
            // The title is formatted with localityName and is only set while filters are default.
            if (defaultFilters) {
                ((TextView) headerView.findViewById(R.id.restaurants_header)).setText(getString(R.string.all_delivery_options, localityName));
            }
            
            listView.addHeaderView(headerView);
            
        }
    }
    
    /**
     * Returns the stored activity, so it is null until onActivityCreated has run.
     */
    @Override
    public Context getContext() {
        return activity;
    }
    
    final String addLocationParams(String data) {
        try {
            String url = data;
            
            try {
                if (Uri.parse(data).getHost() != null && Uri.parse(data).getHost().equals("order")) {
                    
                    // "&" is used when the link already has a non-blank query, "?" otherwise.
                    if (Uri.parse(data).getQuery() != null && Uri.parse(data).getQuery().trim().length() >= 1) {
                        url = url + "" + "&";
                    } else {
                        url = url + "" + "?";
                    }
                    
                    if (selectedAddress != null && selectedAddress.getId() > 0) {
                        url = url + "" + "address_id" + "=" + selectedAddress.getId();
                    } else if (subzoneId > 0) {
                        url = url + "" + "delivery_subzone_id" + "=" + subzoneId;
                    }
                } else if (Uri.parse(data).getHost() != null && Uri.parse(data).getHost().equals("reslist")) {
                    if (Uri.parse(data).getQuery() != null && Uri.parse(data).getQuery().trim().length() >= 1) {
                        url = url + "" + "&";
                    } else {
                        url = url + "" + "?";
                    }
                    
                    if (subzoneId > 0) {
                        url = url + "" + "delivery_subzone_id" + "=" + subzoneId;
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            
            return url;
        } catch (Throwable t) {
            
        }
        
        return data;
    }
    // Handler for router from the search fragment itself
  final void handleDeepLink(String deepLink) {
        // Routes a deep link that uses one of the three accepted schemes by its host; any other
        // scheme or host does nothing, and every throwable is caught. "search" opens the home
        // screen with the first path segment as the location id (0 if missing or not a number) and
        // the raw query. "order" opens a menu for the numeric first path segment. "reslist" opens
        // the restaurant-list screen with a non-blank "ids" parameter.
        try {
            Uri uri = Uri.parse(deepLink);
    
            List<String> pathSegments;
            String pathSegment;
            String[] queryUrlStrings;
            int locationId = 0;
    
            if ("zomatosdkorder".equals(uri.getScheme()) || "zomato".equals(uri.getScheme())
                    || "zomatodelivery".equals(uri.getScheme())) {
                if (uri.getHost() != null && uri.getHost().equals("search")) {
                    pathSegments = uri.getPathSegments();
                    if (pathSegments != null) {
                        try {
                            if (pathSegments.size() > 0) {
                                locationId = Integer.parseInt(pathSegments.get(0));
                            } else {
                                locationId = 0;
                            }
                        } catch (NumberFormatException e) {
                        }
                    } else {
                        locationId = 0;
                    }
                    String queryParamString = "";
                    if (uri.getQuery() != null && uri.getQuery().trim().length() > 0) {
                        queryParamString = uri.getQuery();
                    }
                    openHomeWithLocation(locationId, queryParamString);
                } else if (uri.getHost() != null && uri.getHost().equals("order")) {
                    pathSegments = uri.getPathSegments();
                    if (pathSegments != null && pathSegments.size() > 0) {
                        pathSegment = pathSegments.get(0);
                        if (pathSegment != null && pathSegment.trim().length() > 0) {
                            try {
                                // A non-numeric restaurant id drops the link silently. address_id
                                // is checked before delivery_subzone_id. A query with neither
                                // opens nothing. A non-numeric value in either falls back to
                                // opening the menu with only the restaurant id.
                                Integer resId = Integer.parseInt(pathSegment);
                                if (uri.getQuery() != null && uri.getQuery().trim().length() > 0) {
                                    try {
                                        if (uri.getQueryParameter("address_id") != null) {
                                            if (uri.getQueryParameter("express_item") != null) {
                                                // express_item is a comma-separated list, e.g. "3,8"
                                                // becomes "3" and "8".
                                                queryUrlStrings = uri.getQueryParameter("express_item").split(",");
                                                openRestaurantWithKeyExpress(resId, "addressId",
                                                        Integer.parseInt(uri.getQueryParameter("address_id")),
                                                        queryUrlStrings);
                                            } else {
                                                openRestaurantWithKey(resId, "addressId",
                                                        Integer.parseInt(uri.getQueryParameter("address_id")));
                                            }
                                        } else if (uri.getQueryParameter("delivery_subzone_id") != null) {
                                            if (uri.getQueryParameter("express_item") != null) {
    
                                                queryUrlStrings = uri.getQueryParameter("express_item").split(",");
                                                openRestaurantWithKeyExpress(resId, "deliverySubzoneId",
                                                        Integer.parseInt(uri.getQueryParameter("delivery_subzone_id")),
                                                        queryUrlStrings);
                                            } else {
                                                openRestaurantWithKey(resId, "deliverySubzoneId",
                                                        Integer.parseInt(uri.getQueryParameter("delivery_subzone_id")));
                                            }
                                        }
                                    } catch (NumberFormatException e) {
                                        openRestaurantById(resId);
                                    }
                                } else {
                                    openRestaurantById(resId);
                                }
                            } catch (NumberFormatException e) {
    
                            }
                        }
                    }
    
                } else if (uri.getHost() != null && uri.getHost().equals("reslist")) {
                    if (uri.getQuery() != null && uri.getQuery().trim().length() > 0) {
                        if (uri.getQueryParameter("ids") != null && uri.getQueryParameter("ids").trim().length() > 0) {
                            openRestaurantList(uri.getQueryParameter("ids"));
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    
    /**
     * Opens the menu with only res_id; no location or Source is passed.
     */
    private void openRestaurantById(int resId) {
        try {
            Bundle args = new Bundle();
            args.putInt("res_id", resId);
    
            openMenu(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    
    }
    
    /**
     * Opens the menu with res_id, Source "Router" and one location key ("addressId" or
     * "deliverySubzoneId") holding the parsed number.
     */
    private void openRestaurantWithKey(int resId, String key, int keyInt) {
        try {
            Bundle args = new Bundle();
            args.putString("Source", "Router");
            args.putInt("res_id", resId);
            args.putInt(key, keyInt);
            openMenu(args);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Opens the menu through openRestaurantWithKey with the same id and location key.
     */
    private void openRestaurantWithKeyExpress(int resId, String key, int keyInt, String[] expressItems) {
        openRestaurantWithKey(resId, key, keyInt);
    }
    
    /**
     * Starts the restaurant-list screen with the comma-joined ids and Source "Router", under
     * reslistRequestCode so its killParent result finishes this activity too.
     */
    private void openRestaurantList(String resIds) {
        try {
            Intent intent = new Intent(activity, RestaurantListActivity.class);
            Bundle args = new Bundle();
            
            args.putString("Source", "Router");
            args.putString("res_ids", resIds);
            
            intent.putExtras(args);
            startActivityForResult(intent, reslistRequestCode);
        } catch (Exception e) {
            
            e.printStackTrace();
        }
    }
    
    /**
     * Starts the home screen with CLEAR_TOP and SINGLE_TOP, which drops activities above an
     * existing home instance and reuses it instead of stacking a new one. The location id and raw
     * query string travel as extras.
     */
    private void openHomeWithLocation(int containerLocationId, String queryParams) {
        try {
            Intent orderIntent = new Intent(activity, ZomatoOrderingHome.class);
            orderIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            
            Bundle extras = new Bundle();
            extras.putString("Source", "Router");
            extras.putInt("locationId", containerLocationId);
            extras.putString("query", queryParams);
            orderIntent.putExtras(extras);
            
            startActivity(orderIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void scrollToTop() {
        // Clears the pending-scroll flag before jumping, even when the list view is not set up
        // yet.
        scrollPending = false;
        if (listView != null) {
            listView.setSelection(0);
        }
    }

    /** A banner is shown once: false when its id is among the "banner_ids" already shown. */
    final boolean shouldShowBanner(int bannerId) {
        // Example: stored ",3,9" with id 9 returns false and id 4 returns true; the empty first
        // piece never matches.
        for (String shownId : prefs.getString("banner_ids", "").split(",")) {
            if (shownId.trim().equals(String.valueOf(bannerId))) {
                return false;
            }
        }
        return true;
    }

    /** Shows the banner's title above the list and records it as shown. */
    final void showBanner(SuggestionBanner banner, Bitmap bannerBitmap) {
        // Does nothing when the banner is missing or the fragment has no activity yet.
        if (banner == null || activity == null) {
            return;
        }
        // The id is recorded first, so shouldShowBanner turns false for it even if the header
        // rebuild fails.
        prefs.edit().putString("banner_ids", prefs.getString("banner_ids", "") + "," + banner.getId()).commit();
        secondaryHeaderText = banner.getTitle();
        // addHeader ignores calls while a header exists, so the old header is removed first to let
        // the new title appear.
        removeHeader();
        addHeader();
    }

    /**
     * Shows or hides the given filter container; the filter button is restyled only when the
     * change came from the user.
     */
    final void setFiltersExpanded(boolean expanded, View container, boolean userAction) {
        if (container != null) {
            container.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
        if (userAction) {
            updateFilterButton();
        }
    }

    /** A banner's target deep link with the current address or delivery area added. */
    final String resolveBannerTarget(String target) {
        // A null target becomes an empty string, which openBannerTarget then ignores.
        return target == null ? "" : addLocationParams(target);
    }

    final void openBannerTarget(String deepLink) {
        // Blank or null links are ignored rather than parsed.
        if (deepLink != null && deepLink.trim().length() > 0) {
            handleDeepLink(deepLink);
        }
    }

    /**
     * Only adds the cuisine id to the filter map; nothing reloads until applyFilters or another
     * load runs. filters must already exist, which onCreate ensures.
     */
    public void setCuisineId(int cuisineId) {
        filters.put("cuisine", String.valueOf(cuisineId));
    }
}
