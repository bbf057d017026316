/*
 * Runs the ordering home screen. It holds a restaurant pager whose page cannot be swiped, a
 * locality picker that opens from the action bar, an optional navigation drawer, and a floating
 * button that counts ongoing orders. onCreate sets up the toolbar, action bar and drawer. If
 * OrderSDK already holds a non-blank access uuid it builds the home views at once; otherwise it
 * first starts a login through HomeLoaderCallback. Saved addresses, the add-address screen,
 * locality results, router intents and filters all end in loadRestaurants or applyFilters on the
 * SearchRestaurantFragment at pager position 0.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKConfig;
import com.library.zomato.ordering.data.ActiveTabsCollection;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZNotification;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.listeners.FilterListener;
import com.library.zomato.ordering.ui.IconFont;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.NoSwipeViewPager;
import com.library.zomato.ordering.views.ZViewGroup;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements FilterListener. onFiltersApplied sends the chosen filters, and optionally a locality
 * id, to the search fragment on page 0.
 */
public class ZomatoOrderingHome extends AppCompatActivity implements FilterListener {

    private Activity activity;

    /**
     * Kept in a field so onDestroy can remove this same listener instance from the root view's
     * tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    private boolean locationRequested = false;
    private boolean locationCheckPending = false;
    private boolean tabsLoaded = false;
    /**
     * Set first thing in onDestroy. startSdkInit, onNotificationReceived and the keyboard step of
     * toggleLocalitySearch check it so late callbacks do nothing on a torn-down screen.
     */
    boolean destroyed = false;
    public boolean firstLoad = true;
    int currentIndex = 0;
    public boolean firstResume = true;

    User user;
    ArrayList<DeliverySubzone> addressList = new ArrayList<DeliverySubzone>();
    ArrayList<DeliverySubzone> nearbyList = new ArrayList<DeliverySubzone>();

    private String localityQuery = "";
    /**
     * showLocalityResults compares the current query text with lastSearchText and with the query
     * the results were built for. Stale or repeated result sets are dropped.
     */
    String searchText = "";
    String lastSearchText = "";

    public DrawerLayout drawerLayout;

    View existingAddressContainer;
    private LinearLayout myAddressContainer;
    private LinearLayout nearLocationsContainer;
    ListView localityList;

    EditText localityEditText;
    private View localityOverlay;
    View localitySearchClose;

    public ActionBarDrawerToggle drawerToggle;
    ActionBar actionBar;
    TextView headerBackButton;

    /**
     * Replaced on each updateOrderStatus call. When the locality picker closes,
     * toggleLocalitySearch reads its tabs to decide between restoring the floating button and
     * hiding it.
     */
    ActiveTabsCollection localityData;

    /**
     * Soft references keyed by pager position. The entry at 0 is cast to SearchRestaurantFragment.
     * An entry can be missing or its referent cleared, so callers fall back to the adapter's
     * instantiateItem.
     */
    SparseArray<SoftReference<Fragment>> fragmentRefs = new SparseArray<SoftReference<Fragment>>();

    private NoSwipeViewPager homePager;

    public boolean sdkLoaded = false;

    SharedPreferences prefs;


    /**
     * Set by requestLocalitySearch. While it is true, onBackPressed skips the step that closes an
     * open locality picker.
     */
    boolean searchRequested;
    /**
     * Decides which branch toggleLocalitySearch runs; that method flips it each time.
     * onBackPressed reads it to close the picker before doing anything else.
     */
    boolean localitySearchOpen = false;
    private boolean localitySearchPending = false;

    private SearchFilterFragment filterFragment;

    int screenWidth;

    LayoutInflater inflater;

    /**
     * Request code for the add-address screen, matched in onActivityResult against RESULT_OK.
     */
    int addAddressRequestCode = 111;

    String sourceTag = "";
    boolean loginPending = false;

    OrderSDK orderSdk;
    /**
     * Static, so it is shared by every instance. onCreate resets it to false and searchRestaurants
     * sets it to true after handing a load to the search fragment.
     */
    public static boolean searchRouted = false;

    /**
     * Notification Receiver
     */
    private BroadcastReceiver notificationReceiver = new NotificationReceiver(ZomatoOrderingHome.this);

    /**
     * Attached to the locality edit text. showLocalityResults detaches it while clearing the text,
     * so the clear does not fire the watcher again.
     */
    TextWatcher localityWatcher = new LocalityWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.ordering_homenew);
        // Removes the window's own background drawable so the window draws nothing under the
        // inflated layout.
        getWindow().setBackgroundDrawable(null);
        inflater = LayoutInflater.from(this);
        prefs = AppPreferences.getPreferences();
        orderSdk = OrderSDK.getInstance();
        // Later paddings and heights are fractions of this width. On a 1080 px wide display,
        // width/8 gives 135 px row heights, width/20 gives 54 px and width/40 gives 27 px.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        searchRouted = false;
        //Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A NoClassDefFoundError from the toolbar setup is only logged, and onCreate carries on.
        try {
            toolbar.setBackgroundColor(getBaseContext().getResources().
                    getColor(R.color.color_primary));
            setSupportActionBar(toolbar);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        // set status bar color
        if (OrderUtils.isLollipopOrAbove()) {
            try {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // setupActionBar must come before updateLocalityHeader, which reads the custom view that
        // setupActionBar installs on the action bar.
        setupActionBar();
        setupDrawer();
        updateLocalityHeader();


        // A non-blank access uuid lets the home views be built now. Otherwise startSdkInit begins
        // the login flow first.
        if(OrderSDK.getInstance().getAccess_uuid() != null && OrderSDK.getInstance().getAccess_uuid().trim().length() > 0) {
            setupHomeViews();
        } else {
            startSdkInit();
        }
    }

    /**
     * Starts the HomeLoaderCallback login, but only while the activity is alive and both the
     * activity reference and the SDK instance exist.
     */
    final void startSdkInit() {
        if(!destroyed && activity != null && OrderSDK.getInstance() != null) {
            new HomeLoaderCallback(ZomatoOrderingHome.this).startLogin(activity);
        }
    }

    final void setupHomeViews() {
        // The pager keeps one page on each side alive. Swiping is turned off, so pages change only
        // through setCurrentItem calls such as the one in onBackPressed.
        homePager = (NoSwipeViewPager) findViewById(R.id.home_pager);
        HomePagerAdapter adapter = new HomePagerAdapter(ZomatoOrderingHome.this, getSupportFragmentManager());
        homePager.setAdapter(adapter);
        homePager.setOffscreenPageLimit(1);
        homePager.setCurrentItem(0);
        homePager.setSwipeable(false);

        setupLocalityViews();

        View rootView = findViewById(R.id.homenew_root);
        // Watches layout passes of the root view. The listener is stored so onDestroy can detach
        // it.
        globalLayoutListener = new KeyboardLayoutListener(this, rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                globalLayoutListener);

        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(notificationReceiver,
                        new IntentFilter("ZomatoOrder-Tab-Broadcast"));

        // Reads the launch extras "Source" and "locationId". Either can still be null if the extra
        // is absent.
        Intent in = getIntent();
        String locationId = "";
        if(null!= in && null!= in.getExtras()){
            sourceTag = in.getStringExtra("Source");
            locationId = in.getStringExtra("locationId");
        }

        // Starts a location check unless the launch is a router launch (Source equals "router",
        // any case) with a non-empty locationId. It also needs the location not to be fixed and
        // the SDK state to be neither 0 nor 1. For example, Source "Router" with locationId "12"
        // skips the check. onResume handles states 0 and 1 instead.
        if((sourceTag == null || !sourceTag.equalsIgnoreCase("router") || locationId == null || locationId.equals("")) && !OrderUtils.isLocationFixed() && orderSdk.state != 1 && orderSdk.state != 0) {
            OrderUtils.log("Home", "startLocationCheck - onCreate");
            orderSdk.startLocationCheck();
        }
        // Shows the floating button for any tabs already saved in TabPreferences.
        updateOrderStatus();
    }

    private void setupLocalityViews() {
        // The header stays hidden until a locality is chosen. updateDeliveryLocation, setLocality
        // and onActivityResult make it visible again.
        findViewById(R.id.locality_header_container).setVisibility(View.GONE);
        localityList = (ListView) findViewById(R.id.locality_list);
        localityList.setVisibility(View.GONE);
        View currentLocation = findViewById(R.id.current_location_container);
        View addNewAddress = findViewById(R.id.add_address_container);
        existingAddressContainer = findViewById(R.id.existing_address_container);
        myAddressContainer = (LinearLayout) findViewById(R.id.my_address_container);
        nearLocationsContainer = (LinearLayout) findViewById(R.id.near_locations_container);

        // With a fixed location, the current-location row and the nearby section are hidden.
        // Otherwise the current-location row gets a minimum height of one eighth of the screen
        // width and a reset listener.
        if(OrderUtils.isLocationFixed()) {
            currentLocation.setVisibility(View.GONE);
            findViewById(R.id.nearby_locations).setVisibility(View.GONE);
        } else {
            findViewById(R.id.nearby_locations).setVisibility(View.VISIBLE);
            currentLocation.setMinimumHeight(screenWidth / 8);
            currentLocation.setOnClickListener(new LocalityResetClickListener(this));
        }
        addNewAddress.setMinimumHeight(screenWidth / 8);
        addNewAddress.setOnClickListener(new AddAddressClickListener(this));
    }

    /**
     * Tags the analytics event by login state, then opens the add-address screen. Its result comes
     * back under addAddressRequestCode.
     */
    final void openAddAddress() {
        if(OrderUtils.isLoggedIn(this)) {
            Analytics.trackEvent(this, "O2_ADD_ADDRESS", "SearchLocation", "loggedInUser");
        } else {
            Analytics.trackEvent(this, "O2_ADD_ADDRESS", "SearchLocation", "loggedOutUser");
        }
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("AddAddressFragment", true);
        startActivityForResult(intent, addAddressRequestCode);
    }

    /**
     * Fills the nearby section with one row per subzone; a null or empty list hides the section.
     * Each row is tagged with its index into locations, and every row gets a listener built on
     * that same list.
     */
    void populateNearbyLocations(ArrayList<DeliverySubzone> locations) {
        if(locations != null && locations.size() > 0) {
            findViewById(R.id.nearby_locations).setVisibility(View.VISIBLE);
            nearLocationsContainer.setVisibility(View.VISIBLE);
            // Clears old rows first so that repeated calls do not stack duplicate rows.
            nearLocationsContainer.removeAllViews();
            for(int i=0; i<locations.size(); i++) {
                View addressItem = inflater.inflate(R.layout.ordering_user_addresses_item, null);
                addressItem.setTag(i);
                addressItem.findViewById(R.id.address_alias).setVisibility(View.GONE);
                ZTextView addressText = (ZTextView) addressItem.findViewById(R.id.address_text);
                addressText.setText(String.valueOf(locations.get(i).getName()));
                addressText.setCustomColor(getResources().getColor(R.color.color_textview_primarytext));
                ((IconFont) addressItem.findViewById(R.id.address_book_icon)).setText(getResources().getString(R.string.ziconfont_proceed_right));

                addressItem.setOnClickListener(new NearbyLocationClickListener(this, locations));
                nearLocationsContainer.addView(addressItem);
            }
        } else {
            findViewById(R.id.nearby_locations).setVisibility(View.GONE);
            nearLocationsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Needs user to be non-null, because its addresses are read with no check. An empty or null
     * address list hides the address book.
     */
    final void populateAddresses() {
        ArrayList<UserAddress> addresses = user.getAddresses();
        if(addresses != null && addresses.size() > 0) {
            findViewById(R.id.address_book).setVisibility(View.VISIBLE);
            findViewById(R.id.address_book_container).setVisibility(View.VISIBLE);
            myAddressContainer.removeAllViews();
            for(int i=0; i<addresses.size(); i++) {
                View addressItem = inflater.inflate(R.layout.ordering_user_addresses_item, null);
                addressItem.setTag(i);
                TextView addressAlias = (TextView) addressItem.findViewById(R.id.address_alias);
                ((IconFont) addressItem.findViewById(R.id.address_book_icon)).setText(getResources().getString(R.string.ziconfont_proceed_right));
                TextView addressText = (TextView) addressItem.findViewById(R.id.address_text);
                addressAlias.setText(addresses.get(i).getAlias());
                // Builds the row text from the address, then ", subzone" and " pincode" when those
                // are not blank. For example, "12 Park St" with subzone "Indiranagar" and pincode
                // "560038" gives "12 Park St, Indiranagar 560038".
                String address = addresses.get(i).getAddressText();
                if(addresses.get(i).getDeliverySubzoneName() != null && addresses.get(i).getDeliverySubzoneName().trim().length() > 0) {
                    address += ", " + addresses.get(i).getDeliverySubzoneName();
                }
                if(addresses.get(i).getPincode() != null && addresses.get(i).getPincode().trim().length() > 0) {
                    address += " " + addresses.get(i).getPincode();
                }
                addressText.setText(address);

                // Every row shares a listener built on the full addresses list; the row tag holds
                // its index.
                addressItem.setOnClickListener(new SavedAddressClickListener(this, addresses));
                myAddressContainer.addView(addressItem);
            }
        } else {
            findViewById(R.id.address_book).setVisibility(View.GONE);
            findViewById(R.id.address_book_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void onFiltersApplied(HashMap<String, String> filters, int cartItem) {
        // A cartItem above zero is passed on as the new locality id. A value of 0, the router
        // default, leaves the locality as it is and applies only the filters.
        if(fragmentRefs.get(0) != null) {
            SearchRestaurantFragment fragment = (SearchRestaurantFragment) fragmentRefs.get(0).get();
            if(fragment != null) {
                if(cartItem > 0){
                    fragment.setLocalityId(cartItem);
                }
                fragment.applyFilters(filters);
            }
        } else {
            HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
            if(adapter != null) {
                try {
                    // Fallback when no soft reference is held. Any exception here, including a
                    // failed cast, is swallowed, and the filters are then not applied.
                    SearchRestaurantFragment fragment = (SearchRestaurantFragment) adapter.instantiateItem(homePager, 0);
                    if(fragment != null) {
                        if(cartItem > 0){
                            fragment.setLocalityId(cartItem);
                        }
                        fragment.applyFilters(filters);
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if(OrderSDK.getInstance().isDrawerEnabled() && drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Setup Navigation Drawer
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // With the drawer feature off, the drawer is locked closed and its view is hidden, so it
        // cannot be opened by gesture.
        if(!OrderSDK.getInstance().isDrawerEnabled()) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            findViewById(R.id.left_drawer).setVisibility(View.GONE);
        }
    }

    /**
     * Handle new Intents
     */
    @Override
    protected void onNewIntent(Intent intent) {
        OrderUtils.log("Home", "onNewIntent");
        Bundle b = intent.getExtras();
        // Handles three kinds of intent in turn. A "searchRestaurants" flag reloads with the
        // intent's extras. A router source parses a query into filters. Otherwise, with a fixed
        // location, it searches the SDK's current subzone.
        if(b != null && b.containsKey("searchRestaurants") && b.getBoolean("searchRestaurants", false)) {
            if(fragmentRefs.get(0) != null) {
                SearchRestaurantFragment fragment = (SearchRestaurantFragment) fragmentRefs.get(0).get();
                if(fragment != null) {
                    fragment.loadRestaurants(b, false, true);
                }
            } else {
                HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
                if(adapter != null) {
                    try {
                        SearchRestaurantFragment fragment = (SearchRestaurantFragment) adapter.instantiateItem(homePager, 0);
                        if(fragment != null) {
                            fragment.loadRestaurants(b, false, true);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        } else if(b != null && b.containsKey("Source") && "Router".equalsIgnoreCase(b.getString("Source"))) {
            int locationId = intent.getIntExtra("locationId", 0);
            String queryString = intent.getStringExtra("query");
            if (queryString == null) {
                queryString = "";
            }
            List<String> routerFilters = new ArrayList<String>();
            // Splits the query on "&" and trims the spaces around it. For example, "cuisine=5 &
            // sort=rating" becomes "cuisine=5" and "sort=rating". A query with no "&" becomes a
            // single entry, or [""] when the query is empty.
            if (queryString.contains("&")) {
                String[] queryPart = queryString.split("\\s*&\\s*");
                routerFilters =  Arrays.asList(queryPart);
            } else {
                routerFilters.add(queryString);
            }
            HashMap<String, String> queryParams = new HashMap<String, String>();
            // "popular" is only a default sort. A router query with its own "sort=" pair
            // overwrites it in the loop below.
            queryParams.put("sort", "popular");
            for(int i=0;i<routerFilters.size();i++){
                // Only pairs that split into exactly two parts are kept. "veg", "a=b=c" and the
                // empty string are skipped.
                String[] filterItems = routerFilters.get(i).split("=");
                if(filterItems!=null && filterItems.length==2){
                    queryParams.put(filterItems[0], filterItems[1]);
                }
            }

            // The router's integer locationId, 0 when absent, is passed as the cartItem argument,
            // so 0 keeps the current locality.
            onFiltersApplied(queryParams, locationId);
        } else if(OrderUtils.isLocationFixed()) {
            searchRestaurants();
        }
        // setIntent is not called, so getIntent still returns the intent that first launched the
        // activity.
        super.onNewIntent(intent);
    }

    /**
     * Callback triggered when a new notification is received
     */
    public void onNotificationReceived(ZNotification notification) {
        if(destroyed || notification == null) {
            return;
        }
        try {
            if (notification.getDeepLinkUri() != null && notification.getDeepLinkUri().trim().length() > 0) {
                Uri deeplink = Uri.parse(notification.getDeepLinkUri());
                // Reacts only to deep links with scheme "zomato" or "zomatodelivery" and host
                // "delivery" or "t". A URI with no scheme or host throws here, and the outer catch
                // logs it.
                if (deeplink != null && (deeplink.getScheme().equals("zomato") || deeplink.getScheme().equals("zomatodelivery")) && (deeplink.getHost().equals("delivery") || deeplink.getHost().equals("t"))) {
                    List<String> pathSegments = deeplink.getPathSegments();
                    if (pathSegments != null && pathSegments.size() > 0) {
                        String path = pathSegments.get(0);
                        if (path != null && path.trim().length() > 0) {
                            // reload tabs for path
                            OrderSDK.getInstance().getAllActiveTabs();
                            updateOrderStatus();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void aboutus(View view){
    }

    public void feedback(View view){
    }

    /**
     * Opens the store page through a market URI. If no app can handle it, the exception is ignored
     * and nothing happens.
     */
    public void rate(View view){
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.application.zomato.ordering")));
        } catch (ActivityNotFoundException e) {

        } catch (Exception e) {

        }
    }

    public void referral(View view){

    }

    public void zwallet(View button) {

    }

    public void stamps(View button) {

    }

    public void myAddresses(View button) {


    }

    public void manageCards(View view) {

    }

    public void orderHistory(View button) {

    }

    public void refreshDrawer() {

    }

    public void favorite(View button) {


    }

    public void faq(View view) {

    }

    /**
     * Setup Action Bar
     */
    private void setupActionBar() {
        // Needs the support action bar set in onCreate. The title, logo and home affordances are
        // turned off, and the inflated custom view becomes the whole bar.
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        View customNav = inflater.inflate(R.layout.ordering_home_action_bar, null); // layout which contains your button.
        actionBar.setCustomView(customNav);
        // Before Lollipop the action bar color is set here directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.color_primary));
        }

        headerBackButton = (TextView) customNav.findViewById(R.id.header_back_button);
        updateBackIcon();
        headerBackButton.setOnClickListener(new HeaderBackClickListener(this));

        localityEditText = (EditText) customNav.findViewById(R.id.locality);
        // Left, top and bottom padding use the ordersdk_height10 dimension. The right padding is
        // one twentieth of the screen width, 54 px on a 1080 px display, which leaves room for the
        // close button.
        localityEditText.setPadding((int) getResources().getDimension(R.dimen.ordersdk_height10), (int) getResources().getDimension(R.dimen.ordersdk_height10), screenWidth / 20, (int) getResources().getDimension(R.dimen.ordersdk_height10));
        localityEditText.addTextChangedListener(localityWatcher);

        localityOverlay = customNav.findViewById(R.id.locality_overlay);
        localitySearchClose = customNav.findViewById(R.id.locality_search_close);
        localitySearchClose.setPadding(0, 0, screenWidth / 40, 0);
        localitySearchClose.setOnClickListener(new LocalitySearchCloseListener(this));
        localityOverlay.setOnClickListener(new LocalityOverlayClickListener(this));

        // Assigned only here. setSearchHeaderVisible uses it, so that method must not run before
        // setupActionBar.
        headerActionsContainer = customNav.findViewById(R.id.header_action_buttons_container);

        // Same as "location not fixed, or location search allowed". Only then does the header open
        // the picker when tapped and show its dropdown mark.
        if((OrderUtils.isLocationFixed() && OrderSDKConfig.shouldAllowLocationSearch()) || !OrderUtils.isLocationFixed()) {
            customNav.findViewById(R.id.locality_header_dropdown).setVisibility(View.VISIBLE);
            customNav.findViewById(R.id.locality_header_container).setEnabled(true);
            customNav.findViewById(R.id.locality_header_container).setOnClickListener(new LocalityHeaderClickListener(this));
        } else {
            customNav.findViewById(R.id.locality_header_dropdown).setVisibility(View.GONE);
            customNav.findViewById(R.id.locality_header_container).setEnabled(false);
        }
    }

    /**
     * Opens or closes the picker through toggleLocalitySearch. The flag it sets stops the back key
     * from closing an open picker.
     */
    public void requestLocalitySearch() {
        searchRequested = true;
        toggleLocalitySearch();
    }

    public void toggleLocalitySearch() {

        ZViewGroup localitySearchView = (ZViewGroup) findViewById(R.id.locality_search_view);
        localitySearchPending = true;

        // Closing branch: it restores the pager and header, hides the search views and address
        // lists, resets the back icon and shows the action buttons again.
        if (localitySearchOpen) {
            // The header comes back only if it already holds text, so an empty header stays
            // hidden.
            if(!((TextView)findViewById(R.id.locality_header)).getText().toString().equals(""))
                findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
            findViewById(R.id.locality_search_container).setVisibility(View.GONE);
            localitySearchClose.setVisibility(View.GONE);
            localityOverlay.setClickable(true);
            localitySearchOpen = false;
            homePager.setVisibility(View.VISIBLE);
            localitySearchView.setVisibility(View.GONE);
            findViewById(R.id.address_book_container).setVisibility(View.GONE);
            nearLocationsContainer.setVisibility(View.GONE);
            updateBackIcon();
            setSearchHeaderVisible(true);

            // The keyboard is hidden 300 ms later on the main thread, after the visibility changes
            // above.
            new Handler().postDelayed(new HideKeyboardRunnable(this), 300);
            if (localityData != null && localityData.getTabs() != null && localityData.getTabs().size() > 0) {
                updateFab(localityData.getTabs());
            } else {
                hideFab();
            }
        } else {
            // Opening branch: it hides the floating button and starts two background loads. It
            // then swaps the pager for the search view, shows a back icon, focuses the edit text
            // and asks for the keyboard.
            Analytics.trackPageEvent("locationPage", "pageView", new HashMap<String, Object>());
            hideFab();
            // Runs on the thread-pool executor so the two tasks can run at the same time instead
            // of one after the other on AsyncTask's default serial executor.
            new LocalitySearchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"", "true");
            new LocalityLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            findViewById(R.id.locality_search_container).setVisibility(View.VISIBLE);
            findViewById(R.id.locality_header_container).setVisibility(View.GONE);
            localityOverlay.setClickable(false);
            localitySearchOpen = true;
            // The clear button shows only when text is left over from an earlier query.
            if (localityEditText.getText().toString().length() > 0)
                localitySearchClose.setVisibility(View.VISIBLE);
            homePager.setVisibility(View.GONE);
            localitySearchView.setVisibility(View.VISIBLE);
            if(OrderSDK.getInstance().isDrawerEnabled()) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            headerBackButton.setText(getResources().getString(R.string.ziconfont_back));
            setSearchHeaderVisible(false);
            localityEditText.requestFocus();
            if (!destroyed) {
                try {
                    InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The flag value 1 is InputMethodManager.SHOW_IMPLICIT. Failures are logged,
                    // not thrown.
                    keyboard.showSoftInput(localityEditText, 1);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after either branch, so header visibility also follows the saved subzone state.
        updateLocalityHeader();
    }


    public void navigateToNotifications(View view) {

        if(OrderUtils.isLoggedIn(this)) {
            Analytics.trackEvent(this, "O2_DRAWER", "Notifications", "loggedInUser");
        } else {
            Analytics.trackEvent(this, "O2_DRAWER", "Notifications", "loggedOutUser");
        }
    }


    public void toggleDrawer() {
        // Hides the keyboard before closing an open drawer. This needs a focused view, because
        // getCurrentFocus is dereferenced.
        if(drawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
            InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            drawerLayout.closeDrawer(findViewById(R.id.left_drawer));
        } else {
            drawerLayout.openDrawer(findViewById(R.id.left_drawer));
        }
    }


    public void actionBarSelected(View button) {

    }

    @Override
    public void onDestroy() {
        try {
            // Set before teardown so async callbacks that arrive during or after it return early.
            destroyed = true;
            // Below API 16 only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < 16) {
                findViewById(R.id.homenew_root).getViewTreeObserver()
                        .removeGlobalOnLayoutListener(globalLayoutListener);
            } else {
                findViewById(R.id.homenew_root).getViewTreeObserver()
                        .removeOnGlobalLayoutListener(globalLayoutListener);
            }
            globalLayoutListener = null;

            if(homePager != null) {
                // Clears the primary item and detaches the adapter and its views before the
                // activity goes, releasing the hosted fragments.
                homePager.getAdapter().setPrimaryItem(homePager, 0, null);
                homePager.setAdapter(null);
                homePager.removeAllViewsInLayout();
            }

            fragmentRefs.clear();

            drawerLayout = null;

            orderSdk.cache.clear();
            // Closing the request cache has its own catch, so a failure there does not skip
            // unregistering the receiver below.
            try {
                RequestWrapper.cacheStore.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(notificationReceiver);
        }catch(Exception e){
            e.printStackTrace();
        }
        // Outside the try, so the superclass teardown always runs even if cleanup throws.
        super.onDestroy();
    }

    /**
     * A filter fragment that is already added just toggles its page. Otherwise a new one is added
     * with the TAG and filters. executePendingTransactions commits it at once, so isAdded is true
     * on the next call.
     */
    public void showFilters(String TAG, HashMap<String, String> filters) {

        if(filterFragment != null && filterFragment.isAdded()) {
            filterFragment.toggleFilterPage();
        } else {
            FragmentManager fragmentManager = getFragmentManager();
            if(fragmentManager == null) {
                return;
            }

            filterFragment = SearchFilterFragment.newInstance(TAG, filters);
            fragmentManager.beginTransaction()
                    .add(R.id.filter_fragment, filterFragment)
                    .commit();
            fragmentManager.executePendingTransactions();
        }
        Analytics.trackEvent(this, "O2_FILTERS", "Filters", "");

    }

    /**
     * Expects the picker to be open, since toggleLocalitySearch closes it here. The chosen address
     * is packed in the same bundle format that request code 100 with result 101 uses, so
     * onActivityResult handles it exactly like a returned selection.
     */
    void selectAddress(UserAddress address) {
        toggleLocalitySearch();
        hideLocalityHeader();
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("BUNDLE_KEY_LOCALITY_ID",address.getDeliverySubzoneId());
        bundle.putString("BUNDLE_KEY_LOCALITY_NAME",address.getDeliverySubzoneName());
        bundle.putString("BUNDLE_KEY_ADDRESS_ALIAS", address.getAlias());
        bundle.putInt("BUNDLE_KEY_ADDRESS_ID", address.getId());
        bundle.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", address);
        bundle.putBoolean("addressSelected", true);
        intent.putExtra("addressSelectedBundle", bundle);
        onActivityResult(100, 101, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs a non-null data intent. The header reads "ALIAS - locality" when an alias exists;
        // for example, alias "home" and locality "Koramangala" give "HOME - Koramangala". Without
        // an alias it shows only the locality.
        if(requestCode == 100) {
            if(resultCode == 101) {
                Bundle bundle = data.getBundleExtra("addressSelectedBundle");
                if (bundle != null && bundle.containsKey("addressSelected")) {
                    String localityName = "", aliasText = "";
                    localityName = bundle.getString("BUNDLE_KEY_LOCALITY_NAME", "");
                    aliasText = bundle.getString("BUNDLE_KEY_ADDRESS_ALIAS", "");
                    if (localityEditText != null) {
                        localityEditText.setText("");
                    }
                    if (aliasText != null && aliasText.trim().length() > 0) {
                        ((TextView) findViewById(R.id.locality_header)).setText(aliasText.toUpperCase(Locale.getDefault()) + " - " + localityName);
                    } else {
                        ((TextView) findViewById(R.id.locality_header)).setText(localityName);
                    }
                    // Shown again because selectAddress hid it just before calling here.
                    findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);

                    if (fragmentRefs.get(0) != null) {
                        SearchRestaurantFragment fragment = (SearchRestaurantFragment) fragmentRefs.get(0).get();
                        if (fragment != null) {
                            fragment.loadRestaurants(bundle, true, true);
                        }
                    } else {
                        HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
                        if (adapter != null) {
                            try {
                                SearchRestaurantFragment fragment = (SearchRestaurantFragment) adapter.instantiateItem(homePager, 0);
                                if (fragment != null) {
                                    fragment.loadRestaurants(bundle, true, true);
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }

        } else if(requestCode == addAddressRequestCode && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if(bundle != null && bundle.containsKey("address") && bundle.getSerializable("address") instanceof UserAddress){
                UserAddress address = (UserAddress) bundle.getSerializable("address");
                if(user == null || user.getAddresses() == null) {
                    user = new User();
                }
                user.getAddresses().add(0, address);
                populateAddresses();
                selectAddress(address);
            }
        } else if(requestCode == 241) {
            try {
                if(drawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {
                    toggleDrawer();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
            onLocalityChanged(0);
        } else if(requestCode == 1 && resultCode == Activity.RESULT_OK){
            favorite(null);
        } else if(requestCode == 2 && resultCode == Activity.RESULT_OK){
            orderHistory(null);
        } else if(requestCode == 3 && resultCode == Activity.RESULT_OK){
            myAddresses(null);
        } else if(requestCode == 4 && resultCode == Activity.RESULT_OK){
            manageCards(null);
        } else if(requestCode == 5 && resultCode == Activity.RESULT_OK){
            zwallet(null);
        } else if(requestCode == 6 && resultCode == Activity.RESULT_OK){
            navigateToNotifications(null);
        }

    }

    @Override
    public void onBackPressed() {

        // Back is handled in priority order: a filter page in state 10, the open locality picker
        // unless it was explicitly requested, an open drawer, and a pager away from page 0. Only
        // then is the host told the flow was dismissed before the activity finishes.
        if (filterFragment != null && filterFragment.isAdded() && filterFragment.filterPageState == 10) {

            ((ZomatoFragment) getFragmentManager().findFragmentById(
                    R.id.filter_fragment))
                    .onBackPressed();
        } else if (localitySearchOpen && !searchRequested) {

            toggleLocalitySearch();
        } else if(drawerLayout != null && drawerLayout.isDrawerOpen(findViewById(R.id.left_drawer))) {

            drawerLayout.closeDrawer(findViewById(R.id.left_drawer));
        } else if(homePager != null && homePager.getCurrentItem() != 0) {
            homePager.setCurrentItem(0, true);
        } else {
            if (OrderSDK.getInstance ().getMainApplicationCallback () != null) {
                OrderSDK.getInstance ().getMainApplicationCallback ().zomatoOrderingFlowDismissed (false);
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Tabs are refreshed on every resume. When the SDK state is 0 or 1, the location is
            // not fixed and this is not a router launch, a new location check starts and the
            // source tag is cleared.
            OrderSDK.getInstance().getAllActiveTabs();
            if ( !OrderUtils.isLocationFixed() && !"router".equalsIgnoreCase(sourceTag) && (orderSdk.state == 1 || orderSdk.state == 0)) {
                sourceTag = "";
                orderSdk.startLocationCheck();
            }
        }catch (Exception e){}
    }

    public void onLocalityChanged(int cityId) {
    }

    /**
     * Loads restaurants for the subzone the SDK holds, with no selected address. searchRouted is
     * set only when the load is handed to an actual SearchRestaurantFragment through the soft
     * reference; on the adapter path it is set even if instantiateItem returns null.
     */
    private void searchRestaurants() {
        OrderUtils.log("zll", " initiateSearchRestaurantsCall()");
        Bundle b = new Bundle();
        b.putInt("BUNDLE_KEY_LOCALITY_ID", orderSdk.deliverySubzoneId);
        b.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", null);
        if(fragmentRefs != null && fragmentRefs.get(0) != null && fragmentRefs.get(0).get() != null) {
            try {
                if (fragmentRefs.get(0).get() instanceof SearchRestaurantFragment) {
                    ((SearchRestaurantFragment) fragmentRefs.get(0).get()).loadRestaurants(b, true, true);
                    searchRouted = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
            if(adapter != null) {
                try {
                    SearchRestaurantFragment fragment = (SearchRestaurantFragment) adapter.instantiateItem(homePager, 0);
                    if (fragment != null) {
                        fragment.loadRestaurants(b, true, true);
                    }
                    searchRouted = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    public void updateDeliveryLocation(String address, String subzoneName, int deliverySubzoneId, String addressAlias, int cityId) {


        // The header text is "ALIAS - address", for example "WORK - MG Road" for alias "work" and
        // address "MG Road", or just the address when there is no alias.
        String headerText = "";
        if(addressAlias != null && addressAlias.trim().length() > 0) {
            headerText = addressAlias.toUpperCase()+" - ";
        }
        if(address != null && address.trim().length() > 0) {
            headerText += address;
        }
        if(localityEditText != null) {
            localityEditText.setText("");
        }
        // Writes the header only when it is empty, so a header already set by a selection is kept.
        if(((TextView) findViewById(R.id.locality_header)).getText() == null ||((TextView) findViewById(R.id.locality_header)).getText().toString().trim().length() == 0) {
            ((TextView) findViewById(R.id.locality_header)).setText(headerText);
        }

        if(headerText.trim().length() > 0) {
            findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.locality_header_container).setVisibility(View.GONE);
        }

        // The subzone name and id are always saved. The SDK's city, subzone id and name, and the
        // delivery keys are updated only when cityId is positive. commit writes synchronously.
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("PREF_KEY_SUBZONE_NAME", headerText);
            editor.putInt("PREF_KEY_SUBZONE_ID", deliverySubzoneId);
            if(cityId > 0) {
                orderSdk.city_id = cityId;
                orderSdk.deliverySubzoneId = deliverySubzoneId;
                orderSdk.deliverySubzoneName = address;
                editor.putInt("city_id", cityId);
                editor.putInt("delivery_locality", deliverySubzoneId);
                editor.putString("delivery_location", address);
                editor.putBoolean("delivery_subzone_selected", true);
            }
            editor.commit();
        }
        // The host application, if it registered a callback, is told the new subzone id and
        // address.
        if(OrderSDK.getInstance().getMainApplicationCallback() != null) {
            OrderSDK.getInstance().getMainApplicationCallback().zomatoLocationChanged(deliverySubzoneId, address);
        }
    }

    /** The list's location was placed in a delivery area by the server. */
    void onSubzoneResolved() {
        sdkLoaded = true;
    }

    public void hideLocalityHeader() {
        findViewById(R.id.locality_header_container).setVisibility(View.GONE);
    }

    public void showLocalityHeader() {
        findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
    }


    /**
     * Any exception, such as having no focused view, is logged and the call does nothing.
     */
    public void hideKeyboard() {
        try {

            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Activity.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(this.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the FAB with the number of active tabs
     */
    private void updateFab(ArrayList<ZTab> tabList) {
        // Shows the floating button only when the drawer feature is on, with the tab count as its
        // badge. The icon margins are one fortieth of the screen width, 27 px on a 1080 px
        // display. With the drawer feature off the button is hidden.
        if(OrderSDK.getInstance().isDrawerEnabled()) {
            findViewById(R.id.fab_home_container).setVisibility(View.VISIBLE);
            findViewById(R.id.fab_order_count).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.fab_order_count)).setText("" + tabList.size());
            int padding = screenWidth / 40;
            ((FrameLayout.LayoutParams) findViewById(R.id.fab_icon).getLayoutParams()).setMargins(0, padding, padding, padding);
            ((FrameLayout.LayoutParams) findViewById(R.id.fab_order_count).getLayoutParams()).setMargins(0, (int) getResources().getDimension(R.dimen.ordersdk_height7), (int) getResources().getDimension(R.dimen.ordersdk_height7), 0);
            findViewById(R.id.fab_home_container).setOnClickListener(new FabClickListener(this));
        } else {
            hideFab();
        }
    }

    private void hideFab() {
        // Checks visibility first so a button that is already gone is not changed again.
        if(findViewById(R.id.fab_home_container).getVisibility() != View.GONE) {
            findViewById(R.id.fab_home_container).setVisibility(View.GONE);
        }
    }

    /**
     * Loads the tabs saved in the tab preferences and shows their count on the FAB
     */
    private void updateOrderStatus() {

        // Loads each tab id saved in TabPreferences into a new tab list held in localityData. The
        // floating button is updated only when tabs exist; an empty list does not hide it here.
        TabPreferences tabPreferences = new TabPreferences(this);
        ArrayList<String> tabIds = tabPreferences.getTabIds();

        OrderUtils.log("TabCollection", "updateOrderStatus");
        ArrayList<ZTab> onGoingOrders = new ArrayList<ZTab>();

        for (String tabId : tabIds) {
            OrderUtils.log("TabCollection", "tabId: " + tabId);
            onGoingOrders.add(tabPreferences.loadTab(tabId));
        }
        localityData = new ActiveTabsCollection();
        localityData.setTabs(onGoingOrders);
        if (!onGoingOrders.isEmpty()) {
            updateFab(onGoingOrders);
        }
    }

    boolean localityResultsHidden = false;
    int localityListMinHeight = 500;
    private boolean localityResultsShown = false;

    void showLocalityResults(ArrayList<DeliverySubzone> results, String queryApplied) {
        // Results are shown only when the current text is non-empty, differs from the last applied
        // query (ignoring case) and still starts with the query these results answer. For example,
        // with "kora" typed, results for "kor" are shown and lastSearchText becomes "kor", while
        // late results for "ind" are dropped.
        if (localityList != null && searchText != null && searchText.length() > 0 && !searchText.equalsIgnoreCase(lastSearchText) && searchText.startsWith(queryApplied)) {
            lastSearchText = queryApplied;
            localityResultsShown = true;
            localityResultsHidden = false;
            existingAddressContainer.setVisibility(View.GONE);
            localityList.setVisibility(View.VISIBLE);

            LocalityAdapter adapter = new LocalityAdapter(ZomatoOrderingHome.this, getApplicationContext(), R.layout.ordering_address_location_list_snippet, results);
            localityList.setAdapter(adapter);
            localityList.setItemsCanFocus(true);

        } else if (searchText == null || searchText.length() == 0) {
            localityEditText.removeTextChangedListener(localityWatcher);
            localityEditText.setText("");
            localityEditText.addTextChangedListener(localityWatcher);
            existingAddressContainer.setVisibility(View.VISIBLE);
            localityList.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the header to the chosen address, loads restaurants for that delivery location id, then
     * closes the picker through toggleLocalitySearch.
     */
    void setLocality(int delieveryLocationId,String address) {
        if(localityEditText != null) {
            localityEditText.setText("");
            ((TextView) findViewById(R.id.locality_header)).setText(address);
            findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
        }

        Bundle b = new Bundle();
        b.putInt("BUNDLE_KEY_LOCALITY_ID", delieveryLocationId);
        if(fragmentRefs.get(0) != null) {
            SearchRestaurantFragment fragment = (SearchRestaurantFragment) fragmentRefs.get(0).get();
            if(fragment != null) {
                fragment.loadRestaurants(b, true, true);
            }
        } else {
            HomePagerAdapter adapter = (HomePagerAdapter) homePager.getAdapter();
            if(adapter != null) {
                try {
                    SearchRestaurantFragment fragment = (SearchRestaurantFragment) adapter.instantiateItem(homePager, 0);
                    if (fragment != null) {
                        fragment.loadRestaurants(b, true, true);
                    }
                } catch (Exception e) {

                }
            }
        }

        toggleLocalitySearch();
    }

    /**
     * The list height is the available height minus the toolbar height and one twentieth of the
     * screen width. For example, 1500 - 168 - 54 = 1278 px with a 168 px toolbar. The layout
     * runnable is posted only when the height actually changes.
     */
    void adjustLocalityListHeight(int availableHeight, long delay) {
        int requiredHeight = availableHeight - (int) getResources().getDimension(R.dimen.ordersdk_toolbar_height) - screenWidth / 20;
        if(localityList.getLayoutParams().height != requiredHeight) {
            localityList.getLayoutParams().height = requiredHeight;
            localityList.postDelayed(new AdjustListHeightRunnable(this), delay);
        }
    }

    ArrayList<TabItem> tabList = new ArrayList<TabItem>();

    int tabIndex = 0;


    final private int maxTabs = 2;

    /**
     * The header is shown only when the SDK has a positive city id, the saved
     * "delivery_subzone_selected" flag is true and the header already has text. Otherwise it is
     * hidden.
     */
    public void updateLocalityHeader() {

        // update header
        if(actionBar != null && actionBar.getCustomView() != null) {
            View actionBarView = actionBar.getCustomView();

            if (orderSdk != null && orderSdk.city_id > 0 && prefs != null && prefs.getBoolean("delivery_subzone_selected", false)) {
                if (!((TextView) findViewById(R.id.locality_header)).getText().toString().equals(""))
                    findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
            } else {
                if (actionBarView.findViewById(R.id.locality_header_container).getVisibility() != View.GONE) {
                    actionBarView.findViewById(R.id.locality_header_container).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume = false;
        // Switch case which performs an action when an option is clicked.
        switch (item.getItemId()) {
            // The toolbar's home item behaves exactly like the back key.
            case android.R.id.home:
                onBackPressed();
                isConsume = true;
                break;
            default:
                isConsume = super.onOptionsItemSelected(item);
                break;
        }
        return isConsume;
    }

    private void updateBackIcon() {
        // The config flag picks a cross icon or a back arrow for the header button.
        if(OrderSDKConfig.showCrossIcon) {
            headerBackButton.setText(getResources().getString(R.string.ziconfont_cross_thick));
        } else {
            headerBackButton.setText(getResources().getString(R.string.ziconfont_back));
        }
    }

    View headerActionsContainer;

    /**
     * Setup the Header action buttons
     */
    public void setupHeaderActionButtons() {
        // Each configured action button gets its icon and click listener and is made visible.
        // Buttons that are not configured keep their layout visibility.
        if(OrderSDKConfig.showHeaderActionButton1 || OrderSDKConfig.showHeaderActionButton2) {
            if(OrderSDKConfig.showHeaderActionButton1) {
                ImageView actionButton1 = (ImageView) findViewById(R.id.header_action_button1);
                actionButton1.setVisibility(View.VISIBLE);
                actionButton1.setImageDrawable(OrderSDKConfig.headerActionButton1Icon);
                actionButton1.setOnClickListener(new PrimaryActionClickListener(this));
            }
            if(OrderSDKConfig.showHeaderActionButton2) {
                ImageView actionButton2 = (ImageView) findViewById(R.id.header_action_button2);
                actionButton2.setVisibility(View.VISIBLE);
                actionButton2.setImageDrawable(OrderSDKConfig.headerActionButton2Icon);
                actionButton2.setOnClickListener(new SecondaryActionClickListener(this));
            }
        }
    }

    /**
     * Asking for visible with no action buttons configured calls this method once more with false,
     * so the container is hidden rather than shown empty.
     */
    public void setSearchHeaderVisible(boolean visible) {
        if (visible) {
            if(OrderSDKConfig.showHeaderActionButton1 || OrderSDKConfig.showHeaderActionButton2) {
                headerActionsContainer.setVisibility(View.VISIBLE);
            } else {
                setSearchHeaderVisible(false);
            }
        } else {
            headerActionsContainer.setVisibility(View.GONE);
        }
    }
}
