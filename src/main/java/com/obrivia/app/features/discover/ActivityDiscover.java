/*
 * Hosts the discover screen: onCreate picks one content fragment from the intent's deep-link type
 * and the stored country code, adds a navigation fragment, and wires the location label to a
 * search screen whose result updates stored coordinates and refreshes the visible tab. Content
 * fragments are found again later through the tags given when they are added, so animateColor and
 * onActivityResult depend on those tag strings. Child fragments drive the toolbar through the
 * public scroll, nav and header methods, and the static isToolBarVisible flag keeps collapse and
 * expand paired. Two local broadcast receivers run alongside it. One is registered in onResume and
 * dropped in onPause for user-state messages. The other is registered in onCreate for order-tab
 * notifications and dropped in onStop only when the activity is finishing.
 */
package com.obrivia.app.features.discover;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.ZNotification;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.address.ShowSearchActivity;
import com.obrivia.app.features.bingsearch.FragmentBingSearch;
import com.obrivia.app.features.cabs.FragmentCabs;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.deals.FragmentCouponDuniya;
import com.obrivia.app.features.food.FragmentFoodTab;
import com.obrivia.app.features.groupon.FragmentGroupon;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.movies.FragmentMoviesTab;
import com.obrivia.app.features.search.FragmentDiscoverSearch;
import com.obrivia.app.features.videos.FragmentVideosTab;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.zomato.OrderIdModel;
import com.obrivia.app.models.zomato.citycollections.Collection;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.TransactionRequestPresenter;
import com.obrivia.app.presenter.ZomatoRequestsPresenter;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements the presenter's order-id callback interface so transactionRequestPresenter can call
 * back into this activity after tabNotificationReceiver hands it a tab id.
 */
public class ActivityDiscover extends AppCompatActivity  implements TransactionRequestPresenter.ZomatoOrderIdInterface{

    private static final String TAG = "ActivityDiscover";
    /**
     * Font caches shared by every instance; each stays null until its getter first runs and is
     * then reused for the life of the process.
     */
    private static Typeface typeface = null;
    private static Typeface boldTypeface = null;
    private static Typeface mediumTypeface = null;
    /**
     * Static, so the collapsed or expanded state outlives any one instance; the collapse and
     * expand methods flip it, and the one-argument onVerticalScroll reads it so relative
     * translations are not applied twice.
     */
    public static boolean isToolBarVisible = true;
    /**
     * Bound by ButterKnife.bind in onCreate; any use before that call finds it null.
     */
    @BindView(R.id.txt_location_other)
    TextView locationOrOther;

    @BindView(R.id.title_wrapper)
    View titleWrapper;

    /**
     * Looked up in onCreate rather than bound, and translated together with the toolbar so content
     * slides up into the space the toolbar frees.
     */
    View contentHolder;
    /**
     * Taken from inside the toolbar after binding, so it depends on toolbar already being set.
     */
    TextView titleText;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * 48dp in pixels, computed in onCreate; for example, density 3.0 gives 144, the distance
     * collapseToolbar moves both views.
     */
    int toolbarHeight = 0;
    /**
     * Running sum of every dy passed to the two-argument onVerticalScroll; nothing in this class
     * resets it.
     */
    int scrollOffset = 0;

    /**
     * Set to true after a location is chosen in onActivityResult; being static, it can be read
     * without a reference to this activity.
     */
    public static boolean isChangeLocationClick;

    /**
     * Last verification dialog opened by receiver, kept so a second one is not stacked while it
     * still shows.
     */
    private DialogVerifyUser mDialogVerifyUser;
    private boolean isFragmentVisible;
    private TransactionRequestPresenter transactionRequestPresenter;

    /**
     * Loads the regular font from the given context's assets on the first call, then returns the
     * cached instance; later contexts are ignored.
     */
    public static Typeface getRegularTypeface(Context context) {
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        }

        return typeface;
    }

    /**
     * Loads the bold font file, then wraps it with Typeface.create and the BOLD style, and caches
     * that result.
     */
    public static Typeface getBoldTypeface(Context context) {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            boldTypeface = Typeface.create(boldTypeface, Typeface.BOLD);
        }

        return boldTypeface;
    }

    public static Typeface getMediumTypeface(Context context) {
        if (mediumTypeface == null) {
            mediumTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }

        return mediumTypeface;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before ButterKnife.bind and the findViewById calls below, which
        // need the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        // Starts the connection service on every creation; startService on a running service
        // delivers another start command rather than creating a second instance.
        startService(new Intent(this, MqttConnectionManagerService.class));
        Intent intent = getIntent();
        // When the deep-link flag is true, TYPE must be present, because the branches below call
        // equals on it directly.
        String type = intent.getStringExtra("TYPE");
        boolean isDeeplink = intent.getBooleanExtra("From deep link", false);
        transactionRequestPresenter = new TransactionRequestPresenter();
        // Registered once per creation and removed in onStop only when finishing, so it keeps
        // receiving while the activity is stopped in the background.
        LocalBroadcastManager.getInstance(MainApplication.mContext).registerReceiver(tabNotificationReceiver, new IntentFilter(OrderSDK.getOrderTabBroadcastIntentFilter()));
        ButterKnife.bind(this);

        titleText = (TextView) toolbar.findViewById(R.id.title);
        // applyDimension scales by display density; for example, 2.0 gives 96.0, which the cast
        // truncates to 96.
        toolbarHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                48,
                getResources().getDisplayMetrics()
        );


        contentHolder = findViewById(R.id.content_holder);
        // One transaction collects whichever content fragment is chosen below and is committed
        // once after all branches; when a branch relaunches instead, it commits with nothing
        // added.
        android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Deep links first match four type strings regardless of country; any other type falls
        // through to the country-specific lists, and an unmatched type or country relaunches the
        // activity.
        if (isDeeplink) {
            Intent switchingIntent = new Intent(ActivityDiscover.this, ActivityDiscover.class);
            if (type.equals("YOUTUBE_CATEGORIES")||type.equals("youtube videos categories"))
            {
                // currentScreen is static on the navigation class and is set here before that
                // fragment is added at the end of onCreate.
                NavigationDiscoverNew.currentScreen = 4;
                Bundle fragmentBundle = new Bundle();
                // Only the category variant passes a message argument; the trending variant gets a
                // bare fragment.
                fragmentBundle.putString("message", "Category");
                FragmentVideosTab fragment = new FragmentVideosTab();
                fragment.setArguments(fragmentBundle);
                // The tag strings in these replace calls are the keys animateColor and
                // onActivityResult later use to find the fragment.
                fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_VIDEOS");
            }
            else if (type.equals("TRENDING")||type.equals("youtube videos trending"))
            {
                NavigationDiscoverNew.currentScreen = 4;
                fragmentTransaction.replace(R.id.content_holder, new FragmentVideosTab(), "FRAGMENT_VIDEOS");

            }
            else if (type.equals("search"))
            {
                fragmentTransaction.replace(R.id.content_holder, new FragmentBingSearch(), "FRAGMENT BING SEARCH");

            }

         else if(type.equals("uber")){
                Bundle bundle = new Bundle();
                bundle.putString("cab", "uber");
                FragmentCabs fragment = new FragmentCabs();
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_CAB");
            }
            else
            /*
                * For UAE Country
                * */
            if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("AE") )
            {
                if (type.equals("groupon"))
                {
                    NavigationDiscoverNew.currentScreen = 3;
                    fragmentTransaction.replace(R.id.content_holder,new FragmentGroupon(),"FRAGMENT_DEALS");
                }

                else if(type.equals("careem")){
                    Bundle bundle = new Bundle();
                    bundle.putString("cab", "careem");
                    FragmentCabs fragment = new FragmentCabs();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_CAB");
                }

        else if (type.equals("food order online"))
                {
                    Bundle bundle = new Bundle();
                    // Passes the deep-link type unchanged under the "food" key; the same three
                    // food types are handled identically in both countries.
                    bundle.putString("food", "food order online");
                    FragmentFoodTab fragment = new FragmentFoodTab();
                    fragment.setArguments(bundle);
                   fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_FOOD");


                }
                else if (type.equals("food top rated"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("food", "food top rated");
                    FragmentFoodTab fragment = new FragmentFoodTab();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_FOOD");


                }
                else if (type.equals("food nearby"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("food", "food nearby");
                    FragmentFoodTab fragment = new FragmentFoodTab();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_FOOD");

                }
                else
                {
                    // Relaunches this activity with no extras, so the new instance takes the
                    // default branch below, and closes this one, which holds no tab.
                    startActivity(switchingIntent);
                    finish();
                }

            }
            /*
            * For India Country
            * */
            else if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("IN"))
            {
                if(type.equals("movie"))
                {
                    // Unlike the food and cab types, the movie and deal fragments here get no
                    // arguments.
                    fragmentTransaction.replace(R.id.content_holder,new FragmentMoviesTab(),"FRAGMENT_MOVIES");

                }
                else if (type.equals("coupondunia"))
                {
                    fragmentTransaction.replace(R.id.content_holder,new FragmentCouponDuniya(),"FRAGMENT_DEALS");
                }
                else if (type.equals("ola"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("cab", "ola");
                    FragmentCabs fragment = new FragmentCabs();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_CAB");
                }
                else if (type.equals("food order online"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("food", "food order online");
                    FragmentFoodTab fragment = new FragmentFoodTab();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_FOOD");
                }
                else if (type.equals("food top rated"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("food", "food top rated");
                    FragmentFoodTab fragment = new FragmentFoodTab();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_FOOD");
                }
                else if (type.equals("food nearby"))
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("food", "food nearby");
                    FragmentFoodTab fragment = new FragmentFoodTab();
                    fragment.setArguments(bundle);
                    fragmentTransaction.replace(R.id.content_holder, fragment, "FRAGMENT_FOOD");
                }
                else
                {
                    startActivity(switchingIntent);
                    finish();
                }
            }

            else  {
                // Reached for any deep link whose type is not one of the first four and whose
                // country code matches neither value checked above.
                startActivity(switchingIntent);
                finish();
            }
        }
        /*
        * Default Fragments seen
        * */
        else {
            // Without a deep link the choice depends on country alone: one code gets the deals
            // fragment, another the food fragment, and any other code the videos fragment, each
            // with its own currentScreen value.
            if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("AE")) {
                NavigationDiscoverNew.currentScreen = 3;
                fragmentTransaction.replace(R.id.content_holder, new FragmentGroupon(), "FRAGMENT_DEALS");

            }
            else if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("IN")){
                NavigationDiscoverNew.currentScreen = 1;
                fragmentTransaction.replace(R.id.content_holder,new FragmentFoodTab(),"FRAGMENT_FOOD");
            }
            else{
                NavigationDiscoverNew.currentScreen = 4;
                fragmentTransaction.replace(R.id.content_holder,new FragmentVideosTab(),"FRAGMENT_VIDEOS");
            }
        }
        // commitAllowingStateLoss lets the commit proceed even after state was saved, at the cost
        // of the change not being restored in that case.
        fragmentTransaction.commitAllowingStateLoss();

        FragmentTransaction fragmentTransactionNav = getSupportFragmentManager().beginTransaction();
        // Added in a second transaction after the content, so it is created after currentScreen
        // has been set above.
        fragmentTransactionNav.replace(R.id.nav_holder, new NavigationDiscoverNew());
        fragmentTransactionNav.commitAllowingStateLoss();
        findViewById(R.id.swap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check passes "AE" to getCountryCode, unlike the "IN" passed elsewhere, then
                // opens the chat or the landing activity; REORDER_TO_FRONT brings an existing
                // instance forward instead of stacking a new one.
                if (PreferenceUtils.getCountryCode("AE").equalsIgnoreCase("AE")) {
                    Intent i = new Intent(v.getContext(), ActivityChat.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                } else {
                    Intent i = new Intent(v.getContext(), ActivityLanding.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(i);
                }
            }
        });
        // Shows the last stored address, shortened by locationAddressSetText.
        locationAddressSetText(PreferenceUtils.getLastSelected("Tap to change location"));
        locationOrOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityDiscover.this, ShowSearchActivity.class);
                // Request code 1000 routes the picked address back through onActivityResult.
                startActivityForResult(intent, 1000);
            }
        });
    }

    /**
     * Keeps up to three comma-separated parts, ending just before the last part; for example,
     * "a,b,c,d,e" gives "b, c, d" and "a,b,c" gives "a, b", while one or two parts are shown
     * unchanged. Spaces after the original commas stay in each part, and address must not be null.
     */
    public void locationAddressSetText(String address) {
        List<String> items = new ArrayList<String>(Arrays.asList(address.split(",")));
        if (items.size() > 3) {
            address = items.get(items.size() - 4) + ", " + items.get(items.size() - 3) + ", " + items.get(items.size() - 2);
        } else if (items.size() > 2) {
            address = items.get(items.size() - 3) + ", " + items.get(items.size() - 2);
        }
        locationOrOther.setText(address);
    }

    /**
     * Toggles the toolbar only on a change of direction: dy above zero while visible collapses it,
     * dy below zero while hidden expands it, and zero does nothing.
     */
    public void onVerticalScroll(int dy) {
        if (dy > 0 && isToolBarVisible){
            collapseToolbar();
        }
        else if (dy < 0 && !isToolBarVisible){
            expandToolbar();
        }
    }
    public void expandToolbar() {
        // Animates to an absolute zero, so it restores the toolbar however far collapseToolbar
        // moved it.
        if (!isToolBarVisible) {
            isToolBarVisible = true;
            toolbar.animate().translationY(0).setDuration(299).start();
            contentHolder.animate().translationY(0).setDuration(260).start();
            animateColor();
        }
    }
    /**
     * Moves both views by -toolbarHeight relative to where they are, and it has no guard of its
     * own, so two calls without an expand would push them a second 48dp; the flag check in
     * onVerticalScroll prevents that.
     */
    private void collapseToolbar() {
        isToolBarVisible = false;
        toolbar.animate().translationYBy(-toolbarHeight).setDuration(220).start();
        contentHolder.animate().translationYBy(-toolbarHeight).setDuration(260).start();
        animateColor();
    }
    /*
     * call on toolbar expand or collapse to change the color of headers
     * */
    private void animateColor(){
        // Checks tags in a fixed order and calls changeColor(true) on the first match only; the
        // argument is true for both expand and collapse.
        Fragment fragmentFood = getSupportFragmentManager().findFragmentByTag("FRAGMENT_FOOD");
        Fragment fragmentMovies = getSupportFragmentManager().findFragmentByTag("FRAGMENT_MOVIES");
        // The deals tag may hold either deals fragment type, so the instanceof checks, not the
        // tag, decide which changeColor is called.
        Fragment fragmentDeals = getSupportFragmentManager().findFragmentByTag("FRAGMENT_DEALS");
        Fragment fragmentVideos = getSupportFragmentManager().findFragmentByTag("FRAGMENT_VIDEOS");
        if(fragmentFood!=null && fragmentFood instanceof FragmentFoodTab)
            ((FragmentFoodTab)fragmentFood).changeColor(true);
        else if(fragmentMovies!=null && fragmentMovies instanceof FragmentMoviesTab)
            ((FragmentMoviesTab)fragmentMovies).changeColor(true);
        else if(fragmentDeals!=null && fragmentDeals instanceof FragmentCouponDuniya)
            ((FragmentCouponDuniya)fragmentDeals).changeColor(true);
        else if(fragmentVideos!=null && fragmentVideos instanceof FragmentVideosTab)
            ((FragmentVideosTab)fragmentVideos).changeColor(true);
        else if(fragmentDeals!=null && fragmentDeals instanceof FragmentGroupon)
            ((FragmentGroupon)fragmentDeals).changeColor(true);
    }
    public void onVerticalScroll(int dy, View v) {
        // Unlike the one-argument form, this keeps a cumulative offset and sets absolute
        // translations; for example, dy 10 then 15 leaves both views at -25. It does not touch
        // isToolBarVisible.
        scrollOffset += dy;
        Log.d(TAG, "onVerticalScroll() called with: dy = [" + dy + "], y = [" + scrollOffset + "]");
        toolbar.setTranslationY(-scrollOffset);
        contentHolder.setTranslationY(-scrollOffset);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Portrait orientation is requested again on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Header colors are reset on each resume, overriding any color a fragment set before the
        // activity was paused.
        titleText.setTextColor(ContextCompat.getColor(this, R.color.black));
        locationOrOther.setTextColor(ContextCompat.getColor(this, R.color.theme));

        // Registered here and unregistered in onPause, so user-state messages reach the activity
        // only while it is in the foreground.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("USER_INACTIVE");
        intentFilter.addAction("MESSAGE_UPDATE");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        // Any exception while checking the stored active flag or building the dialog is printed
        // and ignored, so resume still continues to the update check.
        try {
            if (!PreferenceUtils.getIsActive(true) && !isFinishing())
                new DialogVerifyUser(ActivityDiscover.this);
        } catch (Exception e) {e.printStackTrace();}

        // Runs on every resume, so after the user leaves for the store and returns, the dialog
        // appears again while the stored status is still 2.
        forceUpdateRequireCheck();

    }

    private void forceUpdateRequireCheck() {
        // Only status 2 produces a dialog; any other value, including the default 0, does nothing.
        if (PreferenceUtils.getUpdateStatus(0) == 2) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ActivityDiscover.this);
            alertDialog.setTitle("Alert");
            alertDialog.setMessage(PreferenceUtils.getUpdateStatusMssg(""));
            // With cancelable off and no negative button, Back and outside taps do not dismiss it;
            // the Update button is the only way out.
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the app's store listing through ACTION_VIEW.
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.obrivia.app&hl=en_IN"));
                    startActivity(i);
                }
            });
            alertDialog.create().show();
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, mirroring the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
        // tabNotificationReceiver stays registered through an ordinary stop and is removed only
        // when the activity is finishing.
        if (isFinishing())
            LocalBroadcastManager.getInstance(this).unregisterReceiver(tabNotificationReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent keeps returning the intent the activity was
        // created with.
        Log.d(TAG, "onNewIntent: ");
        super.onNewIntent(intent);
    }

    /**
     * Handles the two actions registered in onResume; because the filter admits only those,
     * getAction is non-null here.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("USER_INACTIVE") && !isFinishing()) {
                // A new dialog is created only when none exists or the last one is no longer
                // showing.
                if(mDialogVerifyUser == null || !mDialogVerifyUser.isShowing())
                    mDialogVerifyUser = new DialogVerifyUser(ActivityDiscover.this);
            }
            else if(intent.getSerializableExtra("payload")!=null)
            {   Payload payload= (Payload) intent.getSerializableExtra("payload");
                if (!MainApplication.isActivityConversationVisible && !MainApplication.isSameUser)
                {

                }
            }


        }
    };
    /**
     * Fires on the order SDK's tab broadcast; the extras must hold a non-null ZNotification under
     * the SDK's key before the cast is made.
     */
    private final BroadcastReceiver tabNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if(extras != null && extras.containsKey(OrderSDK.getOrderTabBroadcastNotificationKey()) && extras.get(OrderSDK.getOrderTabBroadcastNotificationKey()) != null && extras.get(OrderSDK.getOrderTabBroadcastNotificationKey()) instanceof ZNotification){
                String tab_id = ((ZNotification) extras.getSerializable(OrderSDK.getOrderTabBroadcastNotificationKey())).getTabIdFromDeeplink();
                // The tab id goes to the presenter first, even when it is blank; the tab itself is
                // fetched only for a non-blank id.
                transactionRequestPresenter.sendOrderIdZomato(ActivityDiscover.this,tab_id);
                if (tab_id.trim().length() > 0)
                    OrderSDK.getInstance().getTab(tab_id);

            }
        }
    };

    /**
     * Animates the nav wrapper back to zero and the more icon back to 0 degrees; both targets are
     * absolute, so repeated calls have no further effect.
     */
    public void collapseNav() {
        ObjectAnimator animAlign = ObjectAnimator.ofFloat(findViewById(R.id.nav_wrapper), "translationY", new float[]{dpToPx(0)});
        animAlign.setInterpolator(new OvershootInterpolator());
        animAlign.start();
        ObjectAnimator.ofFloat(findViewById(R.id.more), "rotation", 0).start();
    }

    public void expandNav() {
        // -dpToPx(56) takes the int overload, based on xdpi; for example, xdpi 320 gives 112, so
        // the wrapper rises 112 pixels with an overshoot.
        ObjectAnimator animAlign = ObjectAnimator.ofFloat(findViewById(R.id.nav_wrapper), "translationY", new float[]{-dpToPx(56)});
        animAlign.setInterpolator(new OvershootInterpolator());
        animAlign.start();
        ObjectAnimator.ofFloat(findViewById(R.id.more), "rotation", 180).start();
    }

    /**
     * Density-based conversion that adds 0.5 so a later int cast rounds; for example, 48f at
     * density 2.0 gives 96.5.
     */
    public float dpToPx(float dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float px = dp * (displayMetrics.density) + 0.5f;
        return px;
    }

    static boolean isEnabled = true;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // 1000 is the location search started from the label's click listener.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                String address = intent.getStringExtra("address");
                String latitude = intent.getStringExtra("latitude");
                String longitude = intent.getStringExtra("longitude");
                // An OK result is expected to carry address, latitude and longitude extras; a null
                // address would fail inside locationAddressSetText.
                locationAddressSetText(address);
                // String.valueOf on a null String stores the text "null".
                PreferenceUtils.setDummyLat(String.valueOf(latitude));
                PreferenceUtils.setDummyLon(String.valueOf(longitude));
                PreferenceUtils.setLastSelected(address);
                isChangeLocationClick = true;
                // A movies fragment is refreshed directly. Otherwise the coordinates are first
                // resolved to a city id, and only then is a food fragment refreshed. With neither
                // fragment present, the city id is still stored.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_MOVIES");
                if (fragment != null) {
                    ((FragmentMoviesTab) fragment).refreshFragmentData();
                } else {
                    ZomatoRequestsPresenter zomatoRequestsPresenter = new ZomatoRequestsPresenter();
                    zomatoRequestsPresenter.getCityDetails(latitude, longitude, new ZomatoRequestsPresenter.ZomatoPresenterToView() {
                        @Override
                        @SuppressLint("CommitPrefEdits")
                        public void sendCityId(int cityId) {
                            PreferenceUtils.setZomatoCityID(cityId);
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_FOOD");
                            if (fragment != null)
                                ((FragmentFoodTab) fragment).refreshData();

                        }

                        @Override
                        public void sendCityCollections(List<Collection> collections) {

                        }

                        @Override
                        public void sendCollectionRestaurants(List<Restaurant> restaurant) {

                        }

                        @Override
                        public void sendNearbyRestaurants(List<Restaurant> restaurant) {

                        }

                        @Override
                        public void sendTopRatedNearbyRestaurants(List<Restaurant> restaurants) {

                        }

                        @Override
                        public void sendReviews(List<UserReview> reviewList) {

                        }

                        @Override
                        public void retryZomatoRequest() {

                        }

                        @Override
                        public void sendSearchQuery(List<Restaurant> restaurantsList) {
                        }
                    });
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // Error results from the autocomplete flow are logged with their status message;
                // other result codes, such as a cancel, do nothing.
                Status status = PlaceAutocomplete.getStatus(this, intent);
                Log.e(TAG, status.getStatusMessage());
            }
        }
        else if(requestCode==1001) {
            // Request 1001 passes the whole result intent, unread, inside a local broadcast so a
            // listener for that login action can handle it.
            Intent loginIntent = new Intent("INTENT_UBER_LOGIN");
            loginIntent.putExtra("INTENT_UBER_LOGIN_BUNDLE",intent);
            LocalBroadcastManager.getInstance(MainApplication.mContext).sendBroadcast(loginIntent);
        }
    }

    /**
     * Scales by horizontal dpi over the 160 baseline and rounds; for example, 56 at xdpi 320 gives
     * 112. Java picks this overload whenever an int is passed.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public void setHeaderTitle(String title, String location) {
        if (titleText != null)
            titleText.setText(title);
        // An empty location hides the label; location must not be null.
        locationOrOther.setVisibility(location.equals("") ? View.GONE : View.VISIBLE);
        locationOrOther.setText(location);
    }

    public void actionBarTheme(boolean useDownStream) {
        // The float overload gives 48dp plus 0.5, truncated; for example, density 2.0 gives 96.
        // The int overload with 0 gives 0.
        if (useDownStream)
            toolbar.getLayoutParams().height = (int) dpToPx(48f);
        else
            toolbar.getLayoutParams().height = dpToPx(0);

    }


    public void startVerticalSearch(int type) {

        FragmentDiscoverSearch fragmentDiscoverSearch = new FragmentDiscoverSearch();
        Bundle bundle = new Bundle();
        bundle.putInt("VERTICAL", type);
        fragmentDiscoverSearch.setArguments(bundle);
        // Added over the current tab rather than replacing it, and put on the back stack so Back
        // removes it and shows the tab beneath. It has no tag, so the tag lookups in this class
        // never find it.
        getSupportFragmentManager().beginTransaction().add(R.id.content_holder, fragmentDiscoverSearch).addToBackStack(null).commitAllowingStateLoss();
    }

    public void onInternetConnected() {
        Toast.makeText(MainApplication.mContext,"Connect to Internet",Toast.LENGTH_LONG).show();
        // Relaunches with currentScreen under CURRENT_FRAGMENT and without the deep-link flag, so
        // the new instance takes the default branch of onCreate.
        Intent intent = new Intent(MainApplication.mContext, ActivityDiscover.class);
        intent.putExtra("CURRENT_FRAGMENT", NavigationDiscoverNew.currentScreen);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccesSendorderId(OrderIdModel orderIdModel) {

    }

    @Override
    public void onErrorSendorderId() {

    }
}
