/*
 * Hosts the three-tab home screen (contacts, chats, calls) and routes the user from it to
 * conversations, groups, calls and a location-based discover screen. onCreate wires the pager, the
 * floating menu, notification and deep-link launches and shared content; onResume registers a
 * local broadcast receiver and reconnects to the MQTT service, and onPause and onStop unregister
 * it. Several location paths (base-class callbacks, fused client, settings resolution, Rx
 * provider) all end in a getAddress overload, which geocodes, stores coordinates and a country
 * bucket through PreferenceUtils, then opens the discover or bot screen. Group creation runs from
 * a picker dialog through an optional image upload to a presenter whose callback publishes over
 * the bound service.
 */
package com.obrivia.app.features.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.crashlytics.android.Crashlytics;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.contacts.FragmentContacts;
import com.obrivia.app.features.conversation.ActivityBot;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.conversationoverview.DialogContactPickerFragment;
import com.obrivia.app.features.conversationoverview.DialogSearchUsername;
import com.obrivia.app.features.conversationoverview.FragmentChats;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.FragmentMenuCallLogs;
import com.obrivia.app.features.profile_2.myprofile.MyProfileActivity;
import com.obrivia.app.features.stitch.StitchActivity;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.features.videocalling.service.VideoForegroundService;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.models.updateappmodel.UpdateModel;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.AppUpdateRequestPresenter;
import com.obrivia.app.presenter.GroupRequestsPresenter;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.DialogRationaleLocation;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.locationmanager.base.LocationBaseActivity;
import com.obrivia.app.utils.locationmanager.configuration.Configurations;
import com.obrivia.app.utils.locationmanager.configuration.DefaultProviderConfiguration;
import com.obrivia.app.utils.locationmanager.configuration.Defaults;
import com.obrivia.app.utils.locationmanager.configuration.GooglePlayServicesConfiguration;
import com.obrivia.app.utils.locationmanager.configuration.LocationConfiguration;
import com.obrivia.app.widget.TextViewVegur;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import timber.log.Timber;

public class ActivityChat extends LocationBaseActivity implements AppUpdateRequestPresenter.UpdateInterface, GroupRequestsPresenter.ToGroupUpdated {

    /**
     * Resolves a MIME type in one of two ways: content: URIs ask the ContentResolver; anything
     * else takes the extension from the URI text, lowercases it and looks it up in MimeTypeMap.
     * For example, a path ending in Photo.JPG yields "jpg" and then "image/jpeg". The result is
     * null when neither source knows the type, and createFileAndSend splits the result, so a null
     * there lands in its exception handler.
     */
    public static String getMimeType(Context context, Uri url) {
        String mimeType = null;
        if (url != null && url.getScheme() != null && url.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(url);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Copies the whole source into dst with a single FileChannel.transferTo call from offset 0 to
     * the source size; opening the output stream creates dst or truncates it. Used after a group
     * image upload completes, to keep a local copy named after the group id.
     */
    public static void copy(File src, File dst) throws IOException {
        FileInputStream inStream = new FileInputStream(src);
        FileOutputStream outStream = new FileOutputStream(dst);
        FileChannel inChannel = inStream.getChannel();
        FileChannel outChannel = outStream.getChannel();
        inChannel.transferTo(0, inChannel.size(), outChannel);
        inStream.close();
        outStream.close();
    }

    /**
     * Application object cast from getApplicationContext in onCreate, so the manifest must declare
     * MainApplication as the application class.
     */
    protected MainApplication app;
    /**
     * Picks the destination when onLocationChanged geocodes: true makes getAddress end on the bot
     * screen, false on the discover screen. The discover flows set it to false before geocoding.
     */
    public boolean isFloda;
    /**
     * Kept so onResume skips its whole refresh while a verification dialog it created is still on
     * screen.
     */
    private DialogVerifyUser mDialogVerifyUser;
    /**
     * Fused client used by the discover flows and by onActivityResult, which recreates it if it is
     * null.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Separate fused client that getLastKnownLocation assigns from the application context.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Used twice by getCurrentLocation, as the request's expiration and as the Rx timeout, so both
     * windows close after 4 seconds.
     */
    private static final long LOCATION_TIMEOUT_IN_SECONDS = 4;
    /**
     * Passed to LocationRequest.setInterval, which takes milliseconds, so updates are requested
     * every 60 ms inside the 4-second window.
     */
    private static final long LOCATION_UPDATE_INTERVAL = 60;
    /**
     * Accuracy bound in meters: getCurrentLocation keeps a fix whose reported radius is below 300,
     * for example 120, and drops one at 450.
     */
    private static final float SUFFICIENT_ACCURACY = 300f;
    /**
     * Request code for the settings resolution started in checkIsGpsOn, and the getLocation action
     * that shows progress and then switches screens. It has the same value as ACTION_SWITCH, so
     * the two compare equal.
     */
    private static final int FETCH_LOCATION = 1;
    /**
     * Request codes that onActivityResult handles: the FLODA case geocodes and opens the bot
     * screen, and the DISCOVER case, started by the discover flows' settings resolution, geocodes
     * and opens the discover screen.
     */
    public static final int FETCH_LOCATION_FLODA = 221;
    public static final int FETCH_LOCATION_DISCOVER = 222;
    /**
     * Action values read by getLocation: ACTION_NOTHING schedules no 15-second fallback, and
     * ACTION_FETCH returns at once when no latitude is stored.
     */
    public static final int ACTION_NOTHING = 0;
    public static final int ACTION_SWITCH = 1;
    public static final int ACTION_FETCH = 2;

    public static final String IS_ANSWERED = "IS_ANSWERED";

    /**
     * Static, so it is shared by every instance of this activity; it holds the same value as
     * ACTION_FETCH.
     */
    static int defaultLocationAction = 2;
    /**
     * Static flag, reset to 0 on each onCreate.
     */
    public static int flag = 0;

    FloatingActionButton fabSync;
    View plusButton;
    View menuButton;
    View menuWrapper;
    View menuOverlay;
    View newChatButton;
    View secretChatButton;
    View groupChatButton;
    View discoverButton;
    View searchUsernameButton;
    View stitchButton;
    View teleportButton;
    FloatingActionsMenu fabMore;
    TabLayout tabLayout;
    /**
     * Titles in pager order. PagerAdapter uses the array length as its page count, so positions 0,
     * 1 and 2 must match the fragment switch in getItem.
     */
    String[] tabTitles = new String[]{"CONTACTS", "CHATS", "CALLS"};
    ViewPager viewPager;
    /**
     * Main-thread handler that runs getLocation's delayed manual-address fallback.
     */
    final Handler handler = new Handler();
    public String TAG = "";
    /**
     * Starts true and is cleared by either getAddress overload once a location has been geocoded;
     * the 15-second fallback in getLocation acts only while it is still true.
     */
    boolean locationPending = true;
    GroupRequestsPresenter groupRequestsPresenter;
    /**
     * Shared progress dialog. getLocation and the discover flows replace it with a new instance,
     * displayProgress creates one lazily, and getAddress dismisses whichever one is current.
     */
    private ProgressDialog progressDialog;

    /**
     * The launching intent, kept so onLocationChanged can forward its extras to the discover
     * screen.
     */
    public Intent deeplink;
    /**
     * True while a deep-link launch is still waiting for its first location; onLocationChanged
     * clears it after forwarding once.
     */
    private boolean isfromDeepLink;
    private AppUpdateRequestPresenter presenter;
    /**
     * Call bar bound by ButterKnife; onResume and the TIME_LAPSED broadcast show or hide it, and a
     * tap on it reopens the call screen.
     */
    @BindView(R.id.textView_call_bar)
    TextViewVegur textViewCallBar;

   /**
    * Last VISIBILITY value received in a TIME_LAPSED broadcast.
    */
   private boolean isBackgroundServiceRunning;
    private ProgressBar progressBarLocation;
    /**
     * Set at the start of expandMenu but cleared only when the last collapse animation ends, so it
     * stays true while the collapse is playing.
     */
    boolean isMenuExpanded = false;
    /**
     * Image path from the group picker, stored here so the storage-permission callback in
     * createGroup can read it.
     */
    String groupImagePath = "";
    /**
     * Base64 thumbnail of the last uploaded group image; it keeps its previous value, initially
     * empty, when compression returns null.
     */
    String groupThumbnail = "";
    private int rotation = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; requesting them after content
        // is added throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_chat);
        // Binds the @BindView call bar and the @OnClick handler. It must follow setContentView so
        // the views exist.
        ButterKnife.bind(this);
        flag = 0;
        // Starts the MQTT service so that later bindService calls, made with flag 0 and therefore
        // not creating the service, find it running.
        Intent intent1 = new Intent(this, MqttConnectionManagerService.class);
        startService(intent1);
        // For a notification launch, this logs analytics and opens the conversation before the
        // rest of the screen is set up.
        sendClevertapEvent();
        app = (MainApplication) getApplicationContext();
        fabSync = (FloatingActionButton) findViewById(R.id.fab_sync);
        plusButton = findViewById(R.id.plus_button);
        menuButton = findViewById(R.id.menu_button);
        menuWrapper = findViewById(R.id.menu_wrapper);
        menuOverlay = findViewById(R.id.menu_overlay);
        newChatButton = findViewById(R.id.new_chat);
        secretChatButton = findViewById(R.id.secret_chat);
        groupChatButton = findViewById(R.id.group_chat);
        discoverButton = findViewById(R.id.discover);
        searchUsernameButton = findViewById(R.id.search_username);
        stitchButton = findViewById(R.id.stitch);
        teleportButton = findViewById(R.id.teleport);
        fabMore = (FloatingActionsMenu) findViewById(R.id.fab_more);
        progressBarLocation = (ProgressBar) findViewById(R.id.progress_bar_location);
        // Created once here. The discover paths null-check it, and onActivityResult recreates it
        // if it is missing.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
         // Called with false as its argument. When it returns false, the manufacturer autostart
         // screen is tried; enabledAutoNotification stores the flag only after that screen
         // actually opens.
         if(!PreferenceUtils.isNotificationSettingActive(false)) {
             enabledAutoNotification();
         }
        // Constructing SingletonCleverTap records the event; the reference itself is not used
        // afterwards.
        SingletonCleverTap singletonCleverTap = new SingletonCleverTap("App open", "App open");
        presenter = new AppUpdateRequestPresenter();
        groupRequestsPresenter = new GroupRequestsPresenter();
        // Asks the update presenter for remote configuration without waiting; the answer arrives
        // through onUpdateSuccess or onUpdateError.
        presenter.getUpdateNoWait(this, PreferenceUtils.getCurrentUserToken(""), Utility.getVersionCode(), 1, PreferenceUtils.getPlaceholderVersion(1), PreferenceUtils.getFloVerticalVersion(0));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be attached before any setCurrentItem call, including the ones inside
        // getDeepLinkiningIntent just below.
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        // Handles TYPE_SINGLE, TYPE_GROUP and TYPE_DISCOVER deep links. The block that follows
        // repeats the TYPE_SINGLE case and adds the "created group" and discover-domain launches.
        getDeepLinkiningIntent();
        deeplink = getIntent();
        isfromDeepLink = deeplink.getBooleanExtra("From deep link", false);
         String type = deeplink.getStringExtra("TYPE");
        boolean isForDiscover = deeplink.getBooleanExtra("Discover domain", false);
        // Tab to open for a TYPE_SINGLE deep link; defaults to 1 (chats) when the extra is absent.
        int index1 = deeplink.getIntExtra("Index", 1);
        if (isfromDeepLink && type.equals("TYPE_SINGLE")) {
            viewPager.setCurrentItem(index1);
        } else if(isfromDeepLink && type.equals("created group")){
            createGroup();
        }else if(isForDiscover){
            viewPager.setCurrentItem(1);
            displayProgress(true);
            getLocations("");
        } else viewPager.setCurrentItem(1);

         // Tabs are built from the adapter titles, and each gets a custom view so that text alpha
         // can mark the selection: 1 for the chats tab chosen above and 0.3 for the other two.
         tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        for (int i=0;i<tabLayout.getTabCount();i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title_2);
            TextView tv = (TextView) tabLayout.getTabAt(i).getCustomView();
            tv.setText(tabTitles[i]);
            if(i!=1)
            tv.setAlpha(0.3f);
            else
                tv.setAlpha(1);
        }
        // A limit of 3 with only three pages keeps every page alive, so the fragments looked up by
        // tag in fabSync and onActivityResult stay attached.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving the contacts page drops any secret-chat mode that
                // gotoContactAutomatically set.
                if (position != 0) FragmentContacts.isSecret = false;
                // The sync button belongs to the contacts page only; changeColor then re-dims the
                // titles that are not selected.
                animateFab(position);
                changeColor();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Also runs when a tab is tapped. The position branches below are empty, so only
                // the sync button changes here.
                animateFab(tab.getPosition());
                if (tab.getPosition() == 0) {
                } else if (tab.getPosition() == 1) {
                } else if (tab.getPosition() == 2) {
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        String type11 = intent.getType();
        // The menu button toggles the menu. The overlay consumes touches only while the menu is
        // open, so a tap outside closes it instead of reaching the views underneath.
        menuButton.setOnClickListener(v-> {
            if (isMenuExpanded) collapseMenu();
            else expandMenu();
        });
        findViewById(R.id.menu_overlay).setOnTouchListener((v, event) -> {
            boolean requiredResult = false;
            if (isMenuExpanded) {
                collapseMenu();
                requiredResult = true;
            }
            return requiredResult;
        });

        // Stitch, teleport and the call bar all pass their target intent through a
        // multi-permission check before starting it.
        findViewById(R.id.fab_stitch).setOnClickListener(v ->{
            fabMore.collapse();
            Intent i = new Intent(ActivityChat.this, StitchActivity.class);
            checkPermissionAndTeleport(i);
        });
        // Both chat entries switch to the contacts tab; the first argument decides
        // FragmentContacts.isSecret, false here and true for secret chat.
        findViewById(R.id.new_chat).setOnClickListener(v -> {
            collapseMenu();
            gotoContactAutomatically(false, true);
        });
        findViewById(R.id.secret_chat).setOnClickListener(v -> {
            collapseMenu();
            gotoContactAutomatically(true, true);
        });
        findViewById(R.id.group_chat).setOnClickListener(v -> {
            collapseMenu();
            createGroup();
        });
        findViewById(R.id.search_username).setOnClickListener(v -> {
            collapseMenu();
            // The dialog is constructed only while the activity is not finishing, and the instance
            // is not kept.
            if (!isFinishing()) new DialogSearchUsername(ActivityChat.this);
        });
        findViewById(R.id.teleport).setOnClickListener(v -> {
            collapseMenu();
            SingletonCleverTap singletonCleverTap1 = new SingletonCleverTap("Teleport button Clicked", "Clicked");
            // Teleport needs a network connection and a country code other than AE. getCountryCode
            // is called with "AE" as its argument, and a result equal to "AE" ignoring case is
            // refused with a dialog.
            if (!isOnline()) {
                Toast.makeText(MainApplication.mContext, "No internet connection", Toast.LENGTH_SHORT).show();
            } else {
                if(PreferenceUtils.getCountryCode("AE").equalsIgnoreCase("AE")){
                    showAlertDialog("This feature is not available in the UAE");
                }else {
                    Intent i = new Intent(ActivityChat.this, ConnectActivity.class);
                    checkPermissionAndTeleport(i);
                }
            }
        });
        findViewById(R.id.stitch).setOnClickListener(v -> {
            collapseMenu();
            if (!isOnline()) {
                Toast.makeText(MainApplication.mContext, "No internet connection", Toast.LENGTH_SHORT).show();

            } else {
                SingletonCleverTap singletonCleverTap1 = new SingletonCleverTap("Clicked on stitch ", "Clicked");
                Intent stitch = new Intent(this, StitchActivity.class);
                checkPermissionAndTeleport(stitch);
            }
        });
        fabSync.setOnClickListener(view -> {
            // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
            // this finds the current page. The refresh runs only on page 0, where the cast to
            // FragmentContacts holds.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + viewPager.getCurrentItem());
            if(viewPager.getCurrentItem()==0 && fragment!=null)
                ((FragmentContacts)fragment).refreshContacts();
        });
        // Opens the profile screen with the same title, sender and HAS_LEFT extras used for the
        // bot screen, then records the click.
        findViewById(R.id.profile).setOnClickListener(view -> {
            Intent profileIntent = new Intent(view.getContext(), MyProfileActivity.class);
            profileIntent.putExtra("TITLE", "Floda");
            profileIntent.putExtra("SENDER_ID", "bot");
            profileIntent.putExtra("HAS_LEFT", false);
            startActivity(profileIntent);
            SingletonCleverTap singletonCleverTap12 = new SingletonCleverTap("Clicked on Profile page button", "Clicked");
        });

        findViewById(R.id.discover).setOnClickListener(view -> {
            SingletonCleverTap singletonCleverTap13= new SingletonCleverTap("Discover clicked","Main Discover ");

            // Discover flow. With fine location granted, a cached last fix is geocoded at once.
            // Without one, location settings are checked, then updates are requested and the
            // callback removes itself after the first location. A resolvable settings failure
            // shows the system dialog under FETCH_LOCATION_DISCOVER, which onActivityResult
            // completes. The two-argument getAddress ends on the discover screen.
            Dexter.withActivity(ActivityChat.this)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new PermissionListener() {

                        @Override
                        public void onPermissionGranted(PermissionGrantedResponse response) {

                            if(mFusedLocationClient!=null) {
                                // A fresh dialog that is not shown here; getAddress dismisses it
                                // later.
                                progressDialog = new ProgressDialog(ActivityChat.this);

                                mFusedLocationClient.getLastLocation().addOnSuccessListener(ActivityChat.this, new OnSuccessListener<Location>() {
                                    @Override
                                    public void onSuccess(Location location) {
                                        // The menu closes whether or not a cached fix exists.
                                        collapseMenu();
                                        if (location != null) {
                                        isFloda = false;
                                        PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
                                        PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
                                        getAddress(ActivityChat.this, location);
                                    }else {
                                    LocationRequest mLocationRequest = Utility.createLocationRequest();
                                                                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                                                                Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(ActivityChat.this).checkLocationSettings(builder.build());
                                                                task.addOnSuccessListener(ActivityChat.this, new OnSuccessListener<LocationSettingsResponse>() {
                                                                    @SuppressLint("MissingPermission")
                                                                    @Override
                                                                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                                                        // Permission is checked again because the settings
                                                                        // task completes asynchronously; either fine or
                                                                        // coarse permission is enough to request updates.
                                                                        if (ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                                            mFusedLocationClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                                                                @Override
                                                                                public void onLocationResult(LocationResult locationResult) {
                                                                                    super.onLocationResult(locationResult);
                                                                                    isFloda = false;
                                                                                   // Only the first location of the batch is used, and
                                                                                   // removing the callback makes the request one-shot.
                                                                                   if(locationResult.getLocations().size() > 0) {
                                                                                       Iterator<Location> iterator = locationResult.getLocations().iterator();
                                                                                       if (iterator.hasNext()) {
                                                                                           Location currentLocation = iterator.next();
                                                                                           PreferenceUtils.setDummyLat(String.valueOf(currentLocation.getLatitude()));
                                                                                           PreferenceUtils.setDummyLon(String.valueOf(currentLocation.getLongitude()));
                                                                                           getAddress(ActivityChat.this,currentLocation);
                                                                                           mFusedLocationClient.removeLocationUpdates(this);
                                                                                       }
                                                                                   }
                                                                                }
                                                                            }, null);
                                                                        }
                                                                    }
                                                                });
                                                                task.addOnFailureListener(ActivityChat.this, new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                        // A failure that cannot be resolved, or a resolution
                                                                        // intent that fails to send, ends the flow with no
                                                                        // message.
                                                                        if (e instanceof ResolvableApiException) {
                                                                            ResolvableApiException resolvable = (ResolvableApiException) e;
                                                                            try {
                                                                                resolvable.startResolutionForResult(ActivityChat.this, FETCH_LOCATION_DISCOVER);
                                                                            } catch (IntentSender.SendIntentException ignored) {
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                    }

                        @Override
                        public void onPermissionDenied(PermissionDeniedResponse response) {
                            // Toasts are skipped while the activity is finishing.
                            if (!isFinishing())
                                Toast.makeText(ActivityChat.this, "Location permission denied", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                            if (!isFinishing()) {
                                new DialogRationaleLocation(ActivityChat.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        // needProceed is a static flag set by the rationale
                                        // dialog. If it is false on dismiss, the permission
                                        // request is cancelled rather than continued.
                                        if (DialogRationaleLocation.needProceed)
                                            token.continuePermissionRequest();
                                        else
                                            token.cancelPermissionRequest();
                                    }
                                });
                            }
                        }
                    }).check();
        });


           // The invite link is generated once. When the stored wish-list URL is empty, Branch
           // builds a short link for the invite code and the callback stores it. On error nothing
           // is stored, so the next launch tries again.
           if (PreferenceUtils.getWishListUrl("").equals("")) {

            new BranchUniversalObject()
                    .setCanonicalIdentifier(PreferenceUtils.getInviteCodes(""))
                    .setTitle("Flo chat")
                    .setContentDescription("Join me on Flochat")
                    .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
                    .generateShortUrl(this, new LinkProperties()
                            .setChannel("Contact Invite")
                            .setFeature("invite")
                            .addControlParameter("$desktop_url", "https://play.google.com/store/apps/details?id=com.obrivia.app")
                            .addControlParameter("$android_url", "https://play.google.com/store/apps/details?id=com.obrivia.app")
                            .addControlParameter("$ios_url", "http://itunes.apple.com/in/app/id1036123381?mt=8"), new Branch.BranchLinkCreateListener() {

                                @Override
                                public void onLinkCreate(String url, BranchError error) {
                                    if (error == null) {
                                        PreferenceUtils.setWishListUrl(url);
                                    }
                                }
                            });
        }


        // Get intent, action and MIME type
          if (Intent.ACTION_SEND.equals(action) && type11 != null) {
              // Only ACTION_SEND with a type is handled. Plain text reads the "SHARED_TEXT" extra,
              // and images read EXTRA_STREAM and are copied into a temp file; both paths park a
              // payload in MainApplication.payload.
              if ("text/plain".equals(type11)) {
                 String text= intent.getStringExtra("SHARED_TEXT");
                   handleSharedText(text);
            } else if (type11.startsWith("image/")) {
                  Timber.wtf(">>>>inside on create "+action);
                  Timber.wtf(">>>>inside on create");
                  Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                  createFileAndSend(imageUri);
             }
          }

    }

    /**
     * Non-cancelable message dialog; the OK button is the only way to close it.
     */
    private void showAlertDialog(String message){
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(message);
    builder.setCancelable(false);
    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    });
    AlertDialog dialog = builder.create();
    dialog.show();
}

    private void sendClevertapEvent() {
        Intent intent1=getIntent();
        // Only notification launches carry "Notification Handler" and "PAYLOAD"; a plain launch has
        // no extras at all.
        if(intent1.hasExtra("Notification Handler")) {
            // cleverTapEvents reads this payload's sender id and category, so it must be present
            // whenever the handler extra is.
            Payload payload=(Payload)intent1.getSerializableExtra("PAYLOAD");
            cleverTapEvents(payload);
            openNotification();
        }
    }

    /**
     * Gives the selected tab's title full opacity and dims the others to 0.3, matching the initial
     * setup in onCreate.
     */
    public void changeColor() {
        int tabIconColor = tabLayout.getSelectedTabPosition();

        for (int i=0;i<tabLayout.getTabCount();i++) {
            if(tabIconColor==i) {
                TextView tv = (TextView) tabLayout.getTabAt(i).getCustomView();
                tv.setAlpha(1);


            } else{
                TextView tv = (TextView) tabLayout.getTabAt(i).getCustomView();
                tv.setAlpha(0.3f);
            }

        }
    }

    /**
     * Opens the conversation for the "Flo Member" extra, showing the username when the name is
     * empty. Request code 1208 lets onActivityResult reset that sender's unread count on the chats
     * page.
     */
    private void openNotification() {
       Intent intent=getIntent();
        if(intent!=null) {
            FloMember contact = (FloMember) intent.getSerializableExtra("Flo Member");
            String name = contact.name;
            String senderId = contact.id;
            String thumb = contact.thumb;
            if (name.equalsIgnoreCase("")) {
                name = contact.username;
            }
            Intent intent1 = new Intent(ActivityChat.this, ActivityConversation.class);
            intent1.putExtra("TITLE", name);
            intent1.putExtra("SENDER_ID", senderId);
            intent1.putExtra("THUMB", thumb);
            startActivityForResult(intent1, 1208);
        }
    }


    /**
     * Called from onCreate after the adapter is attached but before the tab layout is set up. The
     * TYPE_DISCOVER branch repeats the discover button's location flow.
     */
    private void getDeepLinkiningIntent() {
     Intent intent=getIntent();
     boolean isFromDeepLink=intent.getBooleanExtra("From deep link",false);
    String type = intent.getStringExtra("TYPE");
    int index = intent.getIntExtra("Index", 1);
    if (isFromDeepLink && type.equals("TYPE_SINGLE")) {
       viewPager.setCurrentItem( index);
    } else if (isFromDeepLink && type.equals("TYPE_GROUP")) {
        createGroup();
    }else if (isFromDeepLink && type.equals("TYPE_DISCOVER")) {

        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {

                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {

                        if(mFusedLocationClient!=null) {
                            progressDialog = new ProgressDialog(ActivityChat.this);

                            mFusedLocationClient.getLastLocation().addOnSuccessListener(ActivityChat.this, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    collapseMenu();
                                    if (location != null) {
                                        isFloda = false;
                                        PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
                                        PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
                                        getAddress(ActivityChat.this, location);
                                    }else {
                                        LocationRequest mLocationRequest = Utility.createLocationRequest();
                                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
                                        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(ActivityChat.this).checkLocationSettings(builder.build());
                                        task.addOnSuccessListener(ActivityChat.this, new OnSuccessListener<LocationSettingsResponse>() {
                                            @SuppressLint("MissingPermission")
                                            @Override
                                            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                                                if (ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                                        @Override
                                                        public void onLocationResult(LocationResult locationResult) {
                                                            super.onLocationResult(locationResult);
                                                            isFloda = false;
                                                            if(locationResult.getLocations().size() > 0) {
                                                                Iterator<Location> iterator = locationResult.getLocations().iterator();
                                                                if (iterator.hasNext()) {
                                                                    Location currentLocation = iterator.next();
                                                                    PreferenceUtils.setDummyLat(String.valueOf(currentLocation.getLatitude()));
                                                                    PreferenceUtils.setDummyLon(String.valueOf(currentLocation.getLongitude()));
                                                                    getAddress(ActivityChat.this,currentLocation);
                                                                    mFusedLocationClient.removeLocationUpdates(this);
                                                                }
                                                            }
                                                        }
                                                    }, null);
                                                }
                                            }
                                        });
                                        task.addOnFailureListener(ActivityChat.this, new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                if (e instanceof ResolvableApiException) {
                                                    ResolvableApiException resolvable = (ResolvableApiException) e;
                                                    try {
                                                        resolvable.startResolutionForResult(ActivityChat.this, FETCH_LOCATION_DISCOVER);
                                                    } catch (IntentSender.SendIntentException ignored) {
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (!isFinishing())
                            Toast.makeText(ActivityChat.this, "Location permission denied", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                        if (!isFinishing()) {
                            new DialogRationaleLocation(ActivityChat.this).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (DialogRationaleLocation.needProceed)
                                        token.continuePermissionRequest();
                                    else
                                        token.cancelPermissionRequest();
                                }
                            });
                        }
                    }
                }).check();

    }
}

    /**
     * The fragment argument is ignored. It delegates to the base class's no-argument getLocation,
     * which is separate from the private getLocation(int) further down.
     */
    public void getLocations(String fragment) {
        getLocation();
    }

    /**
     * For three manufacturer names, the intent targets that vendor's autostart settings screen; on
     * other devices the intent has no component. The screen opens, and the preference is set, only
     * when the package manager resolves at least one activity. Any exception is logged to
     * Crashlytics instead of propagating.
     */
    private void enabledAutoNotification() {
        try {
            Intent intent = new Intent();
            String manufacturer = android.os.Build.MANUFACTURER;

            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            }

            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
                PreferenceUtils.setNotificationSettingActive(true);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
    /**
     * Shows the overlay and menu, rotates the plus button, and slides the seven entries in with
     * start offsets 50 ms apart: new chat at 50 ms through teleport at 350 ms. Calling it while
     * the menu is open does nothing.
     */
    void expandMenu() {
        if (!isMenuExpanded) {
            menuOverlay.setVisibility(View.VISIBLE);
            menuWrapper.setVisibility(View.VISIBLE);

            Animation rotate1 = AnimationUtils.loadAnimation(this, R.anim.rotate_fab_expand);
            Animation menu_in1 = AnimationUtils.loadAnimation(this, R.anim.menu_in);
            Animation menu_in2 = AnimationUtils.loadAnimation(this, R.anim.menu_in);
            Animation menu_in3 = AnimationUtils.loadAnimation(this, R.anim.menu_in);
            Animation menu_in4 = AnimationUtils.loadAnimation(this, R.anim.menu_in);
            Animation menu_in5 = AnimationUtils.loadAnimation(this, R.anim.menu_in);
            Animation menu_in6 = AnimationUtils.loadAnimation(this, R.anim.menu_in);
            Animation menu_in7 = AnimationUtils.loadAnimation(this, R.anim.menu_in);

            menu_in1.setStartOffset(50);
            menu_in2.setStartOffset(100);
            menu_in3.setStartOffset(150);
            menu_in4.setStartOffset(200);
            menu_in5.setStartOffset(250);
            menu_in6.setStartOffset(300);
            menu_in7.setStartOffset(350);

            plusButton.startAnimation(rotate1);
            newChatButton.startAnimation(menu_in1);
            groupChatButton.startAnimation(menu_in2);
            secretChatButton.startAnimation(menu_in3);
            searchUsernameButton.startAnimation(menu_in4);
            discoverButton.startAnimation(menu_in5);
            stitchButton.startAnimation(menu_in6);
            teleportButton.startAnimation(menu_in7);

            isMenuExpanded = true;
        }
    }

    /**
     * Reverses the stagger, so teleport leaves first at 50 ms and new chat last at 350 ms. Only
     * the new-chat animation has a listener, so the overlay and wrapper are hidden and the flag
     * cleared when that final animation ends; hiding the wrapper sooner would stop its children
     * from drawing the rest of the exit.
     */
    void collapseMenu() {
        if (isMenuExpanded) {
            Animation rotate1 = AnimationUtils.loadAnimation(this, R.anim.rotate_fab_collapse);
            Animation menu_out1 = AnimationUtils.loadAnimation(this, R.anim.menu_out);
            Animation menu_out2 = AnimationUtils.loadAnimation(this, R.anim.menu_out);
            Animation menu_out3 = AnimationUtils.loadAnimation(this, R.anim.menu_out);
            Animation menu_out4 = AnimationUtils.loadAnimation(this, R.anim.menu_out);
            Animation menu_out5 = AnimationUtils.loadAnimation(this, R.anim.menu_out);
            Animation menu_out6 = AnimationUtils.loadAnimation(this, R.anim.menu_out);
            Animation menu_out7 = AnimationUtils.loadAnimation(this, R.anim.menu_out);

            menu_out7.setStartOffset(50);
            menu_out6.setStartOffset(100);
            menu_out5.setStartOffset(150);
            menu_out4.setStartOffset(200);
            menu_out3.setStartOffset(250);
            menu_out2.setStartOffset(300);
            menu_out1.setStartOffset(350);
            menu_out1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    isMenuExpanded = false;
                    menuOverlay.setVisibility(View.GONE);
                    menuWrapper.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            plusButton.startAnimation(rotate1);
            newChatButton.startAnimation(menu_out1);
            groupChatButton.startAnimation(menu_out2);
            secretChatButton.startAnimation(menu_out3);
            searchUsernameButton.startAnimation(menu_out4);
            discoverButton.startAnimation(menu_out5);
            stitchButton.startAnimation(menu_out6);
            teleportButton.startAnimation(menu_out7);
        }
    }

    /**
     * Clears the first-time flag, closes the menu and opens the discover screen. REORDER_TO_FRONT
     * brings an existing instance in the task forward instead of stacking a second one.
     */
    private void switchView() {
        if (PreferenceUtils.getFirstTimeUser(true)) PreferenceUtils.setFirstTimeUser(false);
        collapseMenu();
        Intent intent = new Intent(this, ActivityDiscover.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);

    }

    /**
     * Fixed three-page adapter: position 0 is contacts, 1 is chats, 2 is call logs.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        Context c;

        PagerAdapter(FragmentManager fm, Context c) {
            super(fm);
            this.c = c;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0 to 2 would return null, but getCount keeps the pager within that
            // range.
            Fragment mFragment = null;
            switch (position) {
                case 0:
                    Utility.getTimeIn("get instance of FragmentContacts");
                    mFragment = new FragmentContacts();
                    break;
                case 1:
                    Utility.getTimeIn("get instance of FragmentChats");
                    mFragment = new FragmentChats();
                    break;

                case 2:
                    Utility.getTimeIn("get instance of FragmentCall");
                    mFragment = new FragmentMenuCallLogs();
                    break;
            }
            return mFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utility.getTimeIn("onstart from  activitychat");

    }

    /**
     * Builds the media folders under external storage at the root plus the app name. mkdir creates
     * one level only, so the root is made first and each subfolder after it. The .nomedia markers
     * keep the profile picture and sent folders out of media scans. Creation failures are printed
     * and otherwise ignored.
     */
    public void createDirectories() {
        File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name));
        File imageDir = new File(rootDir.getAbsolutePath() + File.separator + "Flochat Images");
        File profilePicDir = new File(rootDir.getAbsolutePath() + File.separator + "Flochat profile pic");
        File fileDir = new File(rootDir.getAbsolutePath() + File.separator + "Flochat File");
        File documentDir = new File(rootDir.getAbsolutePath() + File.separator + "Flochat Documents");
        File audioDir = new File(rootDir.getAbsolutePath() + File.separator + "Flochat Audio");
        File videoDir = new File(rootDir.getAbsolutePath() + File.separator + "Flochat Video");
        File sentDir = new File(rootDir.getAbsolutePath() + File.separator + "sent");
        File tempDir = new File(rootDir.getAbsolutePath() + File.separator + "temp");
        File nomedia = new File(profilePicDir.getAbsolutePath() + File.separator + ".nomedia");
        File noSentMedia = new File(sentDir.getAbsolutePath() + File.separator + ".nomedia");
        File noTempmedia = new File(sentDir.getAbsolutePath() + File.separator + ".nomedia");

        if (!rootDir.exists()) rootDir.mkdir();
        if (!imageDir.exists()) imageDir.mkdir();
        if (!fileDir.exists()) fileDir.mkdir();
        if (!sentDir.exists()) sentDir.mkdir();
        if (!documentDir.exists()) documentDir.mkdir();
        if (!audioDir.exists()) audioDir.mkdir();
        if (!videoDir.exists()) videoDir.mkdir();
        if (!profilePicDir.exists()) profilePicDir.mkdir();
        if (!tempDir.exists()) tempDir.mkdir();
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!noSentMedia.exists()) {
            try {
                noSentMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!noTempmedia.exists()) {
            try {
                noTempmedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Wraps the shared text as a category-7 Text payload from the current user and parks it in
     * MainApplication.payload, which onPause clears.
     */
    void handleSharedText(String text) {
        MainApplication.payload = new Payload(7, PreferenceUtils.getCurrentUserId(""), PreferenceUtils.getCurrentUserUsername(""), new Text(text), System.currentTimeMillis());
    }

    /**
     * Local receiver registered in onResume. USER_INACTIVE opens the verify dialog, and
     * TIME_LAPSED carries the elapsed call time plus a VISIBILITY flag that shows or hides the
     * call bar.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = null;
            if(intent!=null)
                action=intent.getAction();
            // Intents without an action, and null intents, are ignored.
            if (action == null) return;
            if (action.equals("USER_INACTIVE")) {
                if (!isFinishing())
                 new DialogVerifyUser(ActivityChat.this);
            } else if (action.equals("TIME_LAPSED")) {
                // Read under the key "TIME_ELASPED", so the sender must use exactly that key.
                String timeElapsed = intent.getStringExtra("TIME_ELASPED");
                isBackgroundServiceRunning = intent.getBooleanExtra("VISIBILITY", false);
                if(isBackgroundServiceRunning) {
                    textViewCallBar.setVisibility(View.VISIBLE);
                    textViewCallBar.setText("Ongoing call: "+timeElapsed);
                }
                else {
                    textViewCallBar.setText(timeElapsed);
                    textViewCallBar.setVisibility(View.GONE);
                }

            }
        }
    };

    /**
     * Resets the service's static count and registers the receiver. The refresh runs only when no
     * verify dialog created here is showing: it may open the verify dialog, resubscribes over
     * MQTT, sets the call bar from whether VideoForegroundService is running, and checks for a
     * forced update.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Utility.getTimeIn("came from back press in fragmentOverview");
        MqttConnectionManagerService.count = 0;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("USER_INACTIVE");
        intentFilter.addAction("TIME_LAPSED");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,intentFilter);
        if (mDialogVerifyUser == null || !mDialogVerifyUser.isShowing()) {
            if (!PreferenceUtils.getIsActive(true)) {
                if (!isFinishing()) mDialogVerifyUser = new DialogVerifyUser(this);
            }
            subscribe();
            if(isMyServiceRunning(VideoForegroundService .class)) {
                textViewCallBar.setVisibility(View.VISIBLE);
                textViewCallBar.setText("Ongoing call");
            }
            else {
                textViewCallBar.setVisibility(View.GONE);
            }
            forceUpdateRequireCheck();
        }
    }
    /**
     * Binds with flag 0, which does not create the service, so it connects only while the service
     * started in onCreate is alive. The connection unbinds itself after one subscribe call.
     */
    private void subscribe() {
        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                mService.subscribe();
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, connection, 0);
    }
    /**
     * An update status of 2 shows a non-cancelable dialog with the stored message, and its button
     * opens the app's store listing. The check repeats on every qualifying resume while the status
     * stays 2.
     */
    private void forceUpdateRequireCheck() {
        if (PreferenceUtils.getUpdateStatus(0) == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage(PreferenceUtils.getUpdateStatusMssg(""));
            builder.setCancelable(false);
            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String url = "https://play.google.com/store/apps/details?id=com.obrivia.app&hl=en_IN";
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    protected void onPause() {
        // Clears the parked shared payload and stops broadcast delivery while the activity is not
        // in the foreground.
        MainApplication.payload = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onStop();
    }

    public void gotoContactAutomatically(boolean secret, boolean gotoSecret) {
        // Sets the static secret-mode flag before the switch, so the contacts page sees it when it
        // becomes current.
        FragmentContacts.isSecret = secret;
        viewPager.setCurrentItem(0);
    }

    /**
     * Binds to the MQTT service and asks it to drop presence and typing subscriptions for the
     * given sender.
     */
    public void unSubscribePresenceAndTyping(final String from) {
        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                mService.unSubscribePresenceAndTyping(from);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, connection, 0);
    }

    /**
     * Publishes a presence status through a one-shot binding that unbinds after the call.
     */
    public void publishPresence(final String status) {
        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                mService.publishPresence(status);
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, connection, 0);
    }

    /**
     * After storage permission, copies the shared image into the temp folder and parks a
     * category-19 file payload. The extension is the MIME subtype: "image/png" gives "png", so the
     * file is named temporary<millis>.png. If the user id or username is empty, it returns after
     * writing the file. Any exception deletes the partial file, and finally closes the stream.
     */
    private void createFileAndSend(Uri image) {
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        createDirectories();
                        if (image != null) {
                            File imageFile = null;
                            InputStream imageStream = null;
                            try {
                                Timber.wtf(">>>>createFileAndSend");
                                // mkdirs creates any missing parents of the temp path.
                                File routeDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Flochat/temp");
                                if (!routeDir.exists())
                                    //noinspection ResultOfMethodCallIgnored
                                    routeDir.mkdirs();


                                // Index 1 of the split is the subtype after the slash.
                                String imageExtension = ActivityChat.getMimeType(ActivityChat.this, image).split("/")[1];

                                imageStream = getContentResolver().openInputStream(image);
                                if (imageStream != null) {
                                    byte imageData[] = ByteStreams.toByteArray(imageStream);
                                    imageFile = new File(routeDir.getAbsolutePath() + File.separator + "temporary" + System.currentTimeMillis() + "." + imageExtension);
                                    if (imageFile.exists()) imageFile.delete();
                                    imageFile.createNewFile();
                                    Files.write(imageData, imageFile);
                                    CategoryFile imageFileModel = new CategoryFile(imageFile.getAbsolutePath(), Files.getFileExtension(imageFile.getAbsolutePath()), "Caption", false, "", 0);
                                    String senderId = PreferenceUtils.getCurrentUserId("");
                                    String username = PreferenceUtils.getCurrentUserUsername("");
                                    if (senderId.equals("") || username.equals("")) {
                                        return;
                                    }
                                    MainApplication.payload = new Payload(19, senderId, username, imageFileModel, System.currentTimeMillis());

                                }
                            } catch (Exception e) {
                                if (imageFile != null) {
                                    if (imageFile.exists()) imageFile.delete();
                                }
                                e.printStackTrace();
                            } finally {
                                if (imageStream != null) {
                                    try {
                                        imageStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {}

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    public void emojiKeyboard(Object contact) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Place data is parsed whenever an intent comes back, and each case checks RESULT_OK and its
     * own inputs. Code 1000 is the manual place picker from getLocation and getAddress; 1001 takes
     * a picked place and then opens the bot; the three location codes follow a settings
     * resolution.
     */
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        Place place = null;
        if (data != null) place = PlaceAutocomplete.getPlace(this, data);
        switch (request) {

            case 1000:
                if (response == RESULT_OK) {
                    if (place != null) {
                        PreferenceUtils.setDummyLat(String.valueOf(place.getLatLng().latitude));
                        PreferenceUtils.setDummyLon(String.valueOf(place.getLatLng().longitude));
                        PreferenceUtils.setLastSelected(String.valueOf(place.getAddress()));
                        // With coordinates now stored, getLocation(FETCH_LOCATION) takes its early
                        // branch and switches to the discover screen.
                        getLocation(FETCH_LOCATION);
                    }
                }
                break;

            case 1001:
                if (response == RESULT_OK) {
                    if (place != null) {
                        PreferenceUtils.setDummyLat(String.valueOf(place.getLatLng().latitude));
                        PreferenceUtils.setDummyLon(String.valueOf(place.getLatLng().longitude));
                        PreferenceUtils.setLastSelected(String.valueOf(place.getAddress()));
                        // Clears any parked shared payload before opening the bot screen.
                        MainApplication.payload = null;
                        Intent intent = new Intent(this, ActivityBot.class);
                        intent.putExtra("TITLE", "Floda");
                        intent.putExtra("SENDER_ID", "bot");
                        intent.putExtra("HAS_LEFT", false);
                        startActivity(intent);
                    }
                }
                break;

            // After the user enables location, the last fix is geocoded by the two-argument
            // getAddress, which opens the discover screen. Without a cached fix, the first fresh
            // update is used and its callback then removes itself.
            case FETCH_LOCATION:
                if (response == RESULT_OK) {
                    progressBarLocation.setVisibility(View.VISIBLE);
                    if (mFusedLocationClient == null) mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
                                PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
                                getAddress(ActivityChat.this, location);
                            }else {
                                LocationRequest mLocationRequest = Utility.createLocationRequest();
                                if (ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, null);
                                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                        @Override
                                        public void onLocationResult(LocationResult locationResult) {
                                            super.onLocationResult(locationResult);
                                            if(locationResult.getLocations().size() > 0) {
                                                Iterator<Location> iterator = locationResult.getLocations().iterator();
                                                if(iterator.hasNext()) {
                                                    Location currentLocation = iterator.next();
                                                    PreferenceUtils.setDummyLat(String.valueOf(currentLocation.getLatitude()));
                                                    PreferenceUtils.setDummyLon(String.valueOf(currentLocation.getLongitude()));
                                                    getAddress(ActivityChat.this, currentLocation);
                                                    mFusedLocationClient.removeLocationUpdates(this);
                                                }
                                            }
                                        }
                                    },null);


                                }
                            }
                        }
                    });
                }
                break;

            // Same flow as FETCH_LOCATION, but geocodes with true, so getAddress ends on the bot
            // screen.
            case FETCH_LOCATION_FLODA:
                if (response == RESULT_OK) {
                    progressBarLocation.setVisibility(View.VISIBLE);
                    if (mFusedLocationClient == null) mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
                                PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
                                getAddress(ActivityChat.this, location,true);
                            }else {
                                LocationRequest mLocationRequest = Utility.createLocationRequest();
                                if (ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, null);
                                    mFusedLocationClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                        @Override
                                        public void onLocationResult(LocationResult locationResult) {
                                            super.onLocationResult(locationResult);
                                            if(locationResult.getLocations().size() > 0) {
                                                Iterator<Location> iterator = locationResult.getLocations().iterator();
                                                if(iterator.hasNext()) {
                                                    Location currentLocation = iterator.next();
                                                    PreferenceUtils.setDummyLat(String.valueOf(currentLocation.getLatitude()));
                                                    PreferenceUtils.setDummyLon(String.valueOf(currentLocation.getLongitude()));
                                                    getAddress(ActivityChat.this, currentLocation,true);
                                                    mFusedLocationClient.removeLocationUpdates(this);
                                                }
                                            }
                                        }
                                    },null);


                                }
                            }
                        }
                    });
                }
                break;

                // Same flow again with false, so getAddress ends on the discover screen.
                case FETCH_LOCATION_DISCOVER:
                    if (response == RESULT_OK) {
                        progressBarLocation.setVisibility(View.VISIBLE);
                        if (mFusedLocationClient == null) mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
                        mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                if (location != null) {
                                    PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
                                    PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
                                    getAddress(ActivityChat.this, location,false);
                                }else {
                                    LocationRequest mLocationRequest = Utility.createLocationRequest();
                                    if (ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ActivityChat.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, null);
                                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {
                                            @Override
                                            public void onLocationResult(LocationResult locationResult) {
                                                super.onLocationResult(locationResult);
                                                if(locationResult.getLocations().size() > 0) {
                                                    Iterator<Location> iterator = locationResult.getLocations().iterator();
                                                    if(iterator.hasNext()) {
                                                        Location currentLocation = iterator.next();
                                                        PreferenceUtils.setDummyLat(String.valueOf(currentLocation.getLatitude()));
                                                        PreferenceUtils.setDummyLon(String.valueOf(currentLocation.getLongitude()));
                                                        getAddress(ActivityChat.this, currentLocation,false);
                                                        mFusedLocationClient.removeLocationUpdates(this);
                                                    }
                                                }
                                            }
                                        },null);


                                    }
                                }
                            }
                        });
                    }
                    break;

        }
        // Runs after the switch, for the conversation opened by openNotification. The returned
        // "toId" resets that sender's count on the chats page, found by its pager tag.
        if (request == 1208&&data!=null) {
            String sender = data.getStringExtra("toId");
            Fragment c = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
            if (c != null) ((FragmentChats) c).resetCount(sender);
        }
    }

    /**
     * Chooses between switching at once and fetching first. With FETCH_LOCATION and a stored
     * latitude of "12.97", it dismisses the dialog and opens discover. With a stored "0.0", it
     * schedules the 15-second fallback and asks for coarse permission with action_new set to
     * FETCH_LOCATION. With ACTION_FETCH and "0.0", it returns before any work. The dialog is shown
     * only for FETCH_LOCATION.
     */
    private void getLocation(int action) {
        progressDialog = new ProgressDialog(this);
        String lat = PreferenceUtils.getDummyLat("0.0");
        if (lat.equals("0.0") && action == ACTION_FETCH) return;
        if (action == FETCH_LOCATION) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.show();
            progressDialog.setMessage("Fetching location");
        }
        int action_new = 0;
        // A missing latitude, or any action other than ACTION_FETCH, becomes FETCH_LOCATION for
        // the permission chain.
        if (lat.equals("0.0") || action != ACTION_FETCH) action_new = FETCH_LOCATION;
        else action_new = ACTION_FETCH;
        if (!lat.equals("0.0") && action == FETCH_LOCATION) {
            if (progressDialog.isShowing()) progressDialog.dismiss();
            switchView();
        } else {

            if (action != ACTION_NOTHING)
                handler.postDelayed(() -> {
                    if (locationPending && action != ACTION_FETCH) {
                        try {
                            if (progressDialog.isShowing()) progressDialog.dismiss();
                            Toast.makeText(ActivityChat.this, getResources().getString(R.string.enter_address_manually), Toast.LENGTH_LONG).show();
                            AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry(PreferenceUtils.getCountryActualCode("IN")).build();
                            Intent intent2 = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(filter).build(ActivityChat.this);
                            startActivityForResult(intent2, 1000);
                        } catch (Exception e) { 
                            Toast.makeText(MainApplication.mContext, getResources().getString(R.string.update_googleplay_services), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 15000);
            locationPermission(action_new, this);
        }
    }

    /**
     * Requests coarse location through Dexter. A grant continues to checkIsGpsOn, a denial ends
     * the chain, and a rationale dialog decides through its static needProceed whether to
     * continue.
     */
    private void locationPermission(int action, Context c) {
        Dexter.withActivity((Activity) c)
                .withPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Toast.makeText(ActivityChat.this, "locationPermission", Toast.LENGTH_LONG).show();
                        checkIsGpsOn(action, c);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                        if (!isFinishing()) {
                            new DialogRationaleLocation(c).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (DialogRationaleLocation.needProceed)
                                        token.continuePermissionRequest();
                                    else
                                        token.cancelPermissionRequest();
                                }
                            });
                        }
                    }
                }).check();
    }

    /**
     * Asks the settings API whether a high-accuracy request with a 10 s interval and 5 s fastest
     * interval can be met. SUCCESS fetches a fresh fix, RESOLUTION_REQUIRED shows the system
     * dialog whose answer returns to onActivityResult under FETCH_LOCATION, and
     * SETTINGS_CHANGE_UNAVAILABLE falls back to the last known location.
     */
    private void checkIsGpsOn(int action, Context c) {

        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(c)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

        // setAlwaysShow makes the resolution dialog appear without the option to suppress it in
        // future.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Toast.makeText(ActivityChat.this, "LocationSettingsStatusCodes:SUCCESS", Toast.LENGTH_LONG).show();
                        getCurrentLocation(MainApplication.mContext);

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(((Activity) c), FETCH_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }

                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(ActivityChat.this, "SETTINGS_CHANGE_UNAVAILABLE", Toast.LENGTH_LONG).show();

                        getLastKnownLocation(MainApplication.mContext);
                        break;
                }
            }
        });


    }

    /**
     * Fetches one fresh fix through the Rx provider. Updates are filtered by accuracy, and a
     * timeout replaces the stream with a single null, so onNext receives either a good fix to
     * geocode or null, which falls back to the last known location.
     */
    private void getCurrentLocation(Context context) {
        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setExpirationDuration(TimeUnit.SECONDS.toMillis(LOCATION_TIMEOUT_IN_SECONDS)).setInterval(LOCATION_UPDATE_INTERVAL);
            Observable<Location> sufficientAccuracyLocationObservable = locationProvider.getUpdatedLocation(request).filter(new Func1<Location, Boolean>() {
                @Override
                public Boolean call(Location location) {
                    // The strict comparison drops a fix of exactly 300 m.
                    return location.getAccuracy() < SUFFICIENT_ACCURACY;
                }
            });
            // After 4 seconds without a fix that passes the filter, the stream switches to
            // Observable.just(null); first() then takes exactly one item and completes.
            Observable<Location> timeoutWithLastLocationObservable = sufficientAccuracyLocationObservable.timeout(LOCATION_TIMEOUT_IN_SECONDS, TimeUnit.SECONDS, Observable.<Location>just(null), AndroidSchedulers.mainThread());
            timeoutWithLastLocationObservable.first().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Location>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        // Errors also fall back to the last known fix, and any further exception
                        // is swallowed.
                        getLastKnownLocation(MainApplication.mContext);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onNext(Location location) {
                    if (location == null) {
                        getLastKnownLocation(MainApplication.mContext);
                    } else {
                        getAddress(context, location);
                    }
                }
            });
        }
    }


    /**
     * Reads the fused provider's last location and geocodes it; a null result makes getAddress
     * hide the progress bar and stop.
     */
    private void getLastKnownLocation(Context context) {
        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(MainApplication.mContext);
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(this, new OnCompleteListener<Location>() {
                @Override
                public void onComplete(@NonNull Task<Location> task) {
                    Toast.makeText(ActivityChat.this, "onComplete", Toast.LENGTH_LONG).show();
                    getAddress(context, task.getResult());
                }
            });
        }

    }

    public void getAddress(Context context, Location location) {

        if (location == null) progressBarLocation.setVisibility(View.GONE);
        else {

            String address = "";
            Geocoder geo = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                address = addresses != null && addresses.size() > 0 && addresses.get(0) != null && addresses.get(0).getAddressLine(0) != null ? addresses.get(0).getAddressLine(1) != null ? addresses.get(0).getAddressLine(2) != null ? addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getAddressLine(1) + ", " + addresses.get(0).getAddressLine(2) : addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getAddressLine(1) : addresses.get(0).getAddressLine(0) : "";
                if(addresses != null && addresses.size() > 0 && addresses.get(0)!=null) {
                    String countryName = addresses.get(0).getCountryName();
                    // The raw country code is stored before bucketing and is later used to filter
                    // the place picker.
                    PreferenceUtils.setCountryActualCode(addresses.get(0).getCountryCode());
                String code = "";
                // The country name maps to IN, AE or GLO: "India" gives IN, "United Arab Emirates"
                // gives AE, and any other name gives GLO.
                if ("India".equalsIgnoreCase(countryName)) code = "IN";
                else if ("United Arab Emirates".equalsIgnoreCase(countryName)) code = "AE";
                else code = "GLO";
                // The update presenter is called again when the bucket differs from the stored
                // code (read with "IN" as its argument) or the server-update flag is set. For
                // example, stored IN with a location in France gives GLO and triggers the call.
                // The new code is stored afterwards in every case.
                if (!PreferenceUtils.getCountryCode("IN").equals(code) || PreferenceUtils.isServerCountryUpdated(false)) {
                    PreferenceUtils.toUpdateServerCountry(true);

                    presenter.getUpdate(this, PreferenceUtils.getCurrentUserToken(""), Utility.getVersionCode(), 1, PreferenceUtils.getPlaceholderVersion(1), PreferenceUtils.getFloVerticalVersion(0), false);
                    
                }

                    PreferenceUtils.setCountryCode(code);

                }

            } catch (IOException e) {
                // On a geocoder IOException, only the progress bar is hidden; the storing and
                // screen switch below still run, with an empty address.
                if (progressBarLocation != null) progressBarLocation.setVisibility(View.GONE);
                e.printStackTrace();
            }

            if (progressDialog != null) progressDialog.dismiss();

            // Clearing locationPending stops getLocation's pending 15-second fallback from opening
            // the picker.
            locationPending = false;
            PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
            PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
            PreferenceUtils.setLastSelected(String.valueOf(address));

            // A stored latitude of exactly "0.0" is treated as no location, so the manual place
            // picker opens instead of the screen switch.
            if (PreferenceUtils.getDummyLat("0.0").equals("0.0")) {
                try {
                    if (progressBarLocation != null) progressBarLocation.setVisibility(View.GONE);
                    Toast.makeText(this, "getDummyLat", Toast.LENGTH_LONG).show();
                    AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry(PreferenceUtils.getCountryActualCode("IN")).build();
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(filter).build(this);
                    startActivityForResult(intent, 1000);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_googleplay_services), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (progressBarLocation != null) progressBarLocation.setVisibility(View.GONE);
                switchView();
            }
        }
    }


    /**
     * Same geocoding and storing as the two-argument overload, but it ends in switchActivity, so
     * the flag picks the bot or the discover screen.
     */
    public void getAddress(Context context, Location location,boolean isForFloBot) {

        if (location == null) progressBarLocation.setVisibility(View.GONE);
        else {

            String address = "";
            Geocoder geo = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = null;
            try {
                addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                address = addresses != null && addresses.size() > 0 && addresses.get(0) != null && addresses.get(0).getAddressLine(0) != null ? addresses.get(0).getAddressLine(1) != null ? addresses.get(0).getAddressLine(2) != null ? addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getAddressLine(1) + ", " + addresses.get(0).getAddressLine(2) : addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getAddressLine(1) : addresses.get(0).getAddressLine(0) : "";
                if(addresses != null && addresses.size() > 0 && addresses.get(0)!=null) {
                    String countryName = addresses.get(0).getCountryName();
                    PreferenceUtils.setCountryActualCode(addresses.get(0).getCountryCode());
                    String code = "";
                    if ("India".equalsIgnoreCase(countryName)) code = "IN";
                    else if ("United Arab Emirates".equalsIgnoreCase(countryName)) code = "AE";
                    else code = "GLO";
                    if (!PreferenceUtils.getCountryCode("IN").equals(code) || PreferenceUtils.isServerCountryUpdated(false)) {
                        PreferenceUtils.toUpdateServerCountry(true);

                        presenter.getUpdate(this, PreferenceUtils.getCurrentUserToken(""), Utility.getVersionCode(), 1, PreferenceUtils.getPlaceholderVersion(1), PreferenceUtils.getFloVerticalVersion(0), false);

                    }

                    PreferenceUtils.setCountryCode(code);

                }

            } catch (IOException e) {
                if (progressBarLocation != null) progressBarLocation.setVisibility(View.GONE);
                e.printStackTrace();
            }

            if (progressDialog != null) progressDialog.dismiss();

            locationPending = false;
            PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
            PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
            PreferenceUtils.setLastSelected(String.valueOf(address));

            if (PreferenceUtils.getDummyLat("0.0").equals("0.0")) {
                try {
                    if (progressBarLocation != null) progressBarLocation.setVisibility(View.GONE);
                    Toast.makeText(this, "getDummyLat", Toast.LENGTH_LONG).show();
                    AutocompleteFilter filter = new AutocompleteFilter.Builder().setCountry(PreferenceUtils.getCountryActualCode("IN")).build();
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(filter).build(this);
                    startActivityForResult(intent, 1000);
                } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.update_googleplay_services), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (progressBarLocation != null) progressBarLocation.setVisibility(View.GONE);
                switchActivity(isForFloBot);
            }
        }
    }

    /**
     * true opens the bot screen with the same extras the profile and 1001 paths use; false falls
     * through to switchView.
     */
    private void switchActivity(boolean isForFloBot) {
        if(isForFloBot) {
            Intent intent = new Intent(this, ActivityBot.class);
            intent.putExtra("TITLE", "Floda");
            intent.putExtra("SENDER_ID", "bot");
            intent.putExtra("HAS_LEFT", false);
            startActivity(intent);
        } else switchView();
    }

    /**
     * On contacts permission, marks the sync as running in Constants and has the service fetch
     * contacts through a one-shot binding. A denial sets the marker back to 0, and a rationale
     * continues the request without a dialog.
     */
    private void fetchContacts() {

        Dexter.withActivity(this)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        Constants.CONTACT_SYNC_PROCESS = 1;
                        Intent intent = new Intent(ActivityChat.this, MqttConnectionManagerService.class);
                        ServiceConnection connection = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                                mService.fetchContacts(true);
                                unbindService(this);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {
                            }
                        };
                        bindService(intent, connection, 0);
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        Constants.CONTACT_SYNC_PROCESS = 0;
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                                   PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * The sync button is visible only on page 0; pages 1 and 2 hide it.
     */
    private void animateFab(int position) {
        switch (position) {
            case 0: {
                fabSync.show();
                break;
            }
            case 1: {
                fabSync.hide();
                break;
            }
            case 2: {
                fabSync.hide();
                break;
            }
        }
    }

    /**
     * Scales by the horizontal physical dpi over the 160 baseline, so 10 dp on a 320 xdpi panel
     * gives 20 px. It uses the measured xdpi rather than the density bucket.
     */
    public int dpToPx(int dp) {
        return Math.round(dp * (getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Clicks are disabled while the sync animation runs so a refresh cannot be started twice;
     * stopSyncAnimation restores both.
     */
    public void startSyncAnimation() {
        fabSync.setClickable(false);
        fabSync.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sync));
    }

    public void stopSyncAnimation() {
        fabSync.setClickable(true);
        fabSync.clearAnimation();
    }

    /**
     * Back first moves from contacts to chats, then closes an open menu, and only after that
     * leaves the activity. On the contacts tab with the menu open, the first press only changes
     * the tab.
     */
    @Override
    public void onBackPressed() {
        if(viewPager.getCurrentItem()==0) {
            viewPager.setCurrentItem(1);
        } else if (isMenuExpanded) {
            collapseMenu();
        } else super.onBackPressed();
    }

    // PERMISSIONS

    private void checkPermissionAndTeleport(Intent i) {
        // Starts the intent only if audio, camera and storage permissions are all granted; any
        // denial shows a toast pointing to settings. Rationale requests continue without a dialog.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    startActivity(i);
                } else {
                    Toast.makeText(ActivityChat.this, "Permissions were denied. Please check them in settings.", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }

    /**
     * Stores the verticals list as JSON only when the server version differs from the stored one.
     * For example, stored 3 and server 4 updates both values, while equal versions leave the JSON
     * untouched.
     */
    @Override
    public void onUpdateSuccess(UpdateModel response, boolean needShowLogo) {
      int versionCode = response.getFloPartners().getVerticalsJsonVersion();
        if (versionCode != PreferenceUtils.getFloVerticalVersion(0)) {
            PreferenceUtils.setFloVerticalVersion(versionCode);
            String floVerticals = new Gson().toJson(response.getFloPartners().getVerticals());
            PreferenceUtils.setFloVerticalJsonObject(floVerticals);
        }

    }
    @Override
    public void onUpdateError(String msg) {
    }

    /**
     * Opens the contact picker with a fresh group id "group<millis>" and empty member lists. On
     * dismiss, it proceeds only when the picker's static needCreateGroup is set and its static
     * groupName is not blank. With an image, it uploads first under storage permission; without
     * one, it sends directly to the server. commitAllowingStateLoss lets the dialog be added even
     * after state is saved.
     */
    public void createGroup() {
        if (!isFinishing()) {
            DialogContactPickerFragment dialog = new DialogContactPickerFragment();
            Bundle bundle = new Bundle();
            ArrayList<String> memberIdList = new ArrayList<>();
            ArrayList<String> memberUsernameList = new ArrayList<>();
            String groupId = "group" + System.currentTimeMillis();
            bundle.putString("groupId", groupId);
            bundle.putStringArrayList("memberIdList", memberIdList);
            bundle.putStringArrayList("memberUsernameList", memberUsernameList);
            dialog.setArguments(bundle);
            dialog.setmListener(new DialogContactPickerFragment.DialogPickerToTweaked() {

                @Override
                public void onDismissCalled(ArrayList<String> memberIdList, ArrayList<String> memeberUserNmaeList, String groupImagePath) {

                    if (DialogContactPickerFragment.needCreateGroup && DialogContactPickerFragment.groupName.trim().length()>0) {
                        String creatorUsename = PreferenceUtils.getCurrentUserUsername("");

                                ActivityChat.this.groupImagePath = groupImagePath;

                                if (ActivityChat.this.groupImagePath.length()>0) {
                                    Dexter.withActivity(ActivityChat.this)
                                            .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .withListener(new PermissionListener() {
                                                @Override
                                                public void onPermissionGranted(PermissionGrantedResponse response) {
                                                    createDirectories();
                                                    uploadGroupImageAndCreate(ActivityChat.this.groupImagePath, memberIdList, memeberUserNmaeList, "", "", groupId);
                                                }

                                                @Override
                                                public void onPermissionDenied(PermissionDeniedResponse response) {}

                                                @Override
                                                public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                                    token.continuePermissionRequest();
                                                }
                                            }).check();
                                }
                                else {
                                    sendGroupToServer(memberIdList,memeberUserNmaeList,"","",groupId,"","");
                                }


                    } else {
                        // A cancelled picker or a blank name records an unsuccessful creation and
                        // sends nothing.
                        SingletonCleverTap singletonCleverTap=new SingletonCleverTap("created group","Unsuccessful");

                    }
                }

            });

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, "picker");
            ft.commitAllowingStateLoss();
        }
    }


    /**
     * Builds comma-joined member strings with the creator appended last. For example, ids [a, b]
     * with usernames [x, y] and creator c/u give "a,b,c" and "x,y,u". When the two lists differ in
     * size, nothing is sent.
     */
    private void sendGroupToServer(List<String> memberIdList,List<String> memeberUserNmaeList,String memberIds, String memberUsernames, String groupId,String imagePath,String thumb) {
        if (memberIdList.size() == memeberUserNmaeList.size()) {
            for (int i = 0; i < memberIdList.size(); i++) {
                memberIds += memberIdList.get(i) + ",";
                memberUsernames += memeberUserNmaeList.get(i) + ",";
            }

            String creatorId = PreferenceUtils.getCurrentUserId("");
            String creatorUsename = PreferenceUtils.getCurrentUserUsername("");
            memberIds+=creatorId;
            memberUsernames+=creatorUsename;

                    String groupName = DialogContactPickerFragment.groupName;
                    GroupCreate groupCreate = new GroupCreate(groupName, memberIds, memberUsernames,imagePath, thumb==null?"":thumb);
                    // Category-3 payload keyed by the group id; true is passed as the create flag,
                    // which the presenter's onGroupUpdated callback carries back.
                    Payload payload = new Payload(3, groupId, creatorId, creatorUsename, groupCreate, System.currentTimeMillis());
                    String tk = PreferenceUtils.getCurrentUserToken(null);
                    // Without a stored token, no request is made.
                    if (tk != null) {
                        try {
                            groupRequestsPresenter.updateGroup(payload, true, tk, groupId, groupName, memberIds, memberUsernames, imagePath, thumb, creatorId, creatorUsename, ActivityChat.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

    @Override
    public void onGroupUpdated(Payload payload, boolean needToCreate) {
        // A create result is published as a new group; otherwise it is published as leaving the
        // group.
        if (needToCreate) sendCreateGroup(payload);
        else publishLeaveGroup(payload);
    }

    @Override
    public void onGroupUpdateFailed() {

    }

    /**
     * One-shot binding that publishes the create message. A non-zero return counts as success, and
     * only then is the group written to the database and broadcast to the UI as GROUP_UPDATE.
     */
    void sendCreateGroup(Payload payload) {
        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                boolean isCreated = mService.publishCreateGroup(payload) != 0;
                if (isCreated) {
                    Crud.createGroupInDb(payload);
                    mService.broadcastToUi(payload, "GROUP_UPDATE");
                }
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(intent, connection, 0);
    }
    /**
     * Same pattern for leaving: on a non-zero publish result, the service removes the group
     * locally and broadcasts GROUP_UPDATE before unbinding.
     */
    public void publishLeaveGroup(Payload createPayload) {
        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                boolean isCreated = mService.publishLeaveGroup(createPayload) != 0;
                if (isCreated) {
                    mService.leaveGroupInDb(createPayload);
                    mService.broadcastToUi(createPayload, "GROUP_UPDATE");
                }
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        bindService(intent, connection, 0);
    }


    /**
     * Uploads the compressed image under the group id. On COMPLETED, it keeps a local copy, builds
     * a Base64 thumbnail, and only then sends the group to the server, so the group is created
     * after the image exists remotely.
     */
    void uploadGroupImageAndCreate(String dpSelectedUri,List<String> memberIdList,List<String> memeberUserNmaeList,String memberIds, String memberUsernames, String groupId) {
        File imageFile = new File(dpSelectedUri);
        try {
            Utility.uploadCompressedToAmazon1280(MainApplication.mContext, imageFile, groupId).setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int id, TransferState state) {

                    if (state.equals(TransferState.COMPLETED)) {
                        // The local copy is saved in the profile picture folder as <groupId>.jpg,
                        // which is why createGroup calls createDirectories first.
                        File rootDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name) + "/" + "Flochat profile pic");
                        File referenceFile = new File(rootDir.getAbsolutePath() + "/" + groupId + ".jpg");
                        try {
                            if (referenceFile.exists()) referenceFile.delete();
                            referenceFile.createNewFile();
                            copy(imageFile, referenceFile);
                            File file = Utility.getCompressedBitmap(MainApplication.mContext, referenceFile, 196);
                            if (file != null) {
                                byte[] data = Files.toByteArray(file);
                                groupThumbnail= Base64.encodeToString(data, Base64.DEFAULT);

                            }
                            // The group id is passed as the image path, matching the id given to
                            // the upload.
                            sendGroupToServer(memberIdList,memeberUserNmaeList,memberIds,memberUsernames,groupId,groupId,groupThumbnail);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    Log.e(TAG, "onProgressChanged() called with: id = [" + id + "], bytesCurrent = [" + bytesCurrent + "], bytesTotal = [" + bytesTotal + "]");
                }

                @Override
                public void onError(int id, Exception ex) {
                    Log.e(TAG, "onError: ");
                    // Upload errors only show a toast; no group is created.
                    Toast.makeText(ActivityChat.this, getString(R.string.connection_timed_out), Toast.LENGTH_SHORT).show();
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

   /**
    * True when either the GPS or the network provider is enabled.
    */
   private boolean isLocationEnabled(LocationManager lm) {
       return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
               lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
   }

    /**
     * Compares class names against every running service the system reports; Integer.MAX_VALUE
     * sets no cap on how many are returned.
     */
    public boolean isMyServiceRunning(Class<VideoForegroundService> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @OnClick(R.id.textView_call_bar)
    public void onCallBarClick() {
          // Reopens the ongoing call screen, again behind the audio, camera and storage check.
          Intent i=new Intent(this,VideoConferenceCallingActivity.class);
          checkVideoPermission(i);
    }

    /**
     * Unlike checkPermissionAndTeleport, a denial here ends silently.
     */
    private void checkVideoPermission(Intent intent) {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                if (report.areAllPermissionsGranted()) {
                    startActivity(intent);
                }
            }
            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                token.continuePermissionRequest();
            }
        }).check();
    }
    /**
     * Online only when an active network exists and reports itself both available and connected; a
     * missing service or an exception counts as offline.
     */
    private boolean isOnline() {
        boolean isOnline = false;
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                if (cm.getActiveNetworkInfo() != null
                        && cm.getActiveNetworkInfo().isAvailable()
                        && cm.getActiveNetworkInfo().isConnected()) {
                    isOnline = true;
                }
            } catch (Exception e) {
                isOnline = false;
            }
        }
        return isOnline;
    }

    @Override
    public LocationConfiguration getLocationConfiguration() {
        // Hands defaultConfiguration the message string and the two provider builders below.
        return Configurations.defaultConfiguration("We need the permission to give you relevant info!", googlePlayServicesConfigBuilder(),defaultServiceConfigBuilder());

    }


    /**
     * Play services provider settings: the default request, fallback to the default provider, the
     * settings dialog enabled, the last known location ignored, a 20 s wait, and two retries for a
     * suspended connection.
     */
    public GooglePlayServicesConfiguration.Builder googlePlayServicesConfigBuilder() {
        return new GooglePlayServicesConfiguration.Builder()
                .locationRequest(Defaults.createDefaultLocationRequest())
                .fallbackToDefault(true)
                .askForGooglePlayServices(false)
                .askForSettingsApi(true)
                .failOnConnectionSuspended(true)
                .failOnSettingsApiSuspended(false)
                .ignoreLastKnowLocation(true)
                .setWaitPeriod(20 * 1000)
                .suspendedConnectionRetryCount(2);
    }

    public DefaultProviderConfiguration.Builder defaultServiceConfigBuilder() {
        // Fallback provider settings: a 5 s time interval, no distance threshold, 10 m acceptable
        // accuracy, fixes up to 5 minutes old accepted, and 20 s wait periods.
        return new DefaultProviderConfiguration.Builder()
                .requiredTimeInterval(5 * 1000)
                .requiredDistanceInterval(0)
                .acceptableAccuracy(10.0f)
                .acceptableTimePeriod(5 * 60 * 1000)
                .setWaitPeriod(2, 20 * 1000)
                .setWaitPeriod(3, 20 * 1000);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Overrides the base activity's location hook: stores the address and coordinates first,
        // so both branches below see the new latitude.
        saveLocationAddress(location);
        PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
        PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
        // A deep-link launch forwards once to the discover screen with the original extras and
        // clears the flag; later locations go through getAddress with isFloda.
        if(isfromDeepLink) {
            isfromDeepLink = false;
            displayProgress(false);
            Intent i=new Intent(this,ActivityDiscover.class);
            i.putExtras(deeplink);
            startActivity(i);
        } else {
            getAddress(ActivityChat.this, location,isFloda);

        }
    }

    @Override
    public void onLocationFailed(int type) {
        // Hides the progress dialog if it is showing and reports the failure.
        displayProgress(false);
        Toast.makeText(this, "Unable to get location", Toast.LENGTH_SHORT).show();
    }

    /**
     * Labels the tapped notification by sender-id prefix ("group", "bot", "secret", otherwise
     * "Single") and by payload category. Categories with no case here record nothing.
     */
    private void cleverTapEvents(Payload payload) {
        String senderType="Single";
        if(payload.getSenderId().startsWith("group")) {
            senderType="Group";
        } else if(payload.getSenderId().startsWith("bot")) {
            senderType="Floda";
        } else if(payload.getSenderId().startsWith("secret")) {
            senderType="Secret";
        }
        switch (payload.category) {
            case 7:{
         new SingletonCleverTap("Notif Clicked",senderType,"Text",1);
                break;
            }
            case 19: {
                // Category 19 data is parsed back into a CategoryFile, and its type is matched
                // against the extension lists in order: image, video, audio, document. Unmatched
                // types are recorded as File.
                CategoryFile categoryFile= (CategoryFile) new Gson().fromJson(Payload.dataToString(payload.data), new TypeToken<CategoryFile>() {}.getType());
                if (Arrays.asList(Constants.IMAGES_EXTENSIONS).contains(categoryFile.getType())) {
                    new SingletonCleverTap("Notif Clicked",senderType,"Image",1);
                } else if(Arrays.asList(Constants.VIDEO_EXTENSIONS).contains(categoryFile.getType())) {
                    new SingletonCleverTap("Notif Clicked",senderType,"Video",1);
                } else if (Arrays.asList(Constants.AUDIO_EXTENSIONS).contains(categoryFile.getType())) {
                    new SingletonCleverTap("Notif Clicked",senderType,"Audio",1);
                } else if (Arrays.asList(Constants.DOC_EXTENSIONS).contains(categoryFile.getType())) {
                    new SingletonCleverTap("Notif Clicked",senderType,"Document",1);
                } else new SingletonCleverTap("Notif Clicked",senderType,"File",1);
                break;
            }
            case 32: {
                new SingletonCleverTap("Notif Clicked",senderType,"Ping",1);
                break;
            }
            case 15:{
                new SingletonCleverTap("Notif Clicked",senderType,"Gif",1);
                break;
            }
            case 11:{
                new SingletonCleverTap("Notif Clicked",senderType,"Movie",1);
                break;
            }
            case 14:{
                new SingletonCleverTap("Notif Clicked",senderType,"Deal",1);
                break;
            }
            case 10:{
                new SingletonCleverTap("Notif Clicked",senderType,"Main Discover Food",1);
                break;
            }
            case 9:{
                new SingletonCleverTap("Notif Clicked",senderType,"Video",1);
                break;
            }
            case 40:{
                new SingletonCleverTap("Notif Clicked",senderType,"Contact share",1);
                break;
            }
            case 41:{
                new SingletonCleverTap("Notif Clicked",senderType,"Location share",1);
                break;
            }
            case 33:{
                new SingletonCleverTap("Notif Clicked",senderType,"Sticker sent",1);
                break;
            }
            case 36:{
                new SingletonCleverTap("Notif Clicked",senderType,"Audio Sticker",1);
                break;
            }
        }
    }

    /**
     * Toggles rather than sets: a showing dialog is always dismissed, even when called with true,
     * and a hidden one is shown only when hasProgress is true. The dialog is created lazily with a
     * lock-while-screen-on flag.
     */
    private void displayProgress(boolean hasProgress) {
        if(progressDialog==null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
            progressDialog.setMessage("Getting location.");
        }
        if(progressDialog.isShowing()) progressDialog.dismiss();
        else if(hasProgress) progressDialog.show();
    }
}
