/*
 * Runs the app's main tabbed screen: a ViewPager tied to a TabLayout (page 0 world, 1 challenges,
 * 2 chats), a bottom-sheet menu, a camera top menu and an ongoing-call bar. onCreate starts the
 * MQTT connection service, then routes the launch intent as a deep-link type, a notification or
 * shared content. onResume registers a local receiver, briefly binds to that service to
 * resubscribe, and repeats the forced-update check. Location lookups from LocationBaseActivity end
 * in onLocationChanged, which replays a stored deep-link value or calls switchView. Group creation
 * runs from onDismissCalled through an optional S3 upload and GroupRequestsPresenter, and returns
 * through onGroupUpdated to an MQTT publish.
 */
package com.obrivia.app.features.landingpage;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.crashlytics.android.Crashlytics;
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
import com.obrivia.app.features.conversation.ActivityBot;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.profile_2.myprofile.MyProfileActivity;
import com.obrivia.app.features.stitch.StitchActivity;
import com.obrivia.app.features.videocalling.ConnectActivity;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.features.videocalling.service.VideoForegroundService;
import com.obrivia.app.models.mqtt.ChatOverview;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.models.updateappmodel.UpdateModel;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.AppUpdateRequestPresenter;
import com.obrivia.app.presenter.GroupRequestsPresenter;
import com.obrivia.app.utils.Constants;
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
import java.util.List;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Implementing the two presenter interfaces lets AppUpdateRequestPresenter report the update check
 * and GroupRequestsPresenter report group results back into this activity. The page-change
 * callbacks keep currentPage and the tab highlight in step with the pager.
 */
public class ActivityLanding extends LocationBaseActivity implements ViewPager.OnPageChangeListener, AppUpdateRequestPresenter.UpdateInterface, GroupRequestsPresenter.ToGroupUpdated {

    /**
     * Sentinel passed to deeplinkRedirect when the launch intent carries no deep-link flag. That
     * case builds the bottom sheet without showing it, so later calls that forward to the sheet
     * still have an instance.
     */
    private static final String REGULAR_FLOW = "ON_CREATE_REGULAR_FLOW";
    /**
     * Registered with LocalBroadcastManager in onResume and removed in onPause or onStop, so it
     * only reacts while the activity is in the foreground. It handles exactly two actions; any
     * other action, or an intent with no action, is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("USER_INACTIVE")) {
                    // The dialog needs a live window, so no dialog is built while the activity is
                    // finishing. This dialog is not stored in mDialogVerifyUser, so onResume
                    // cannot see that it is showing.
                    if (!isFinishing()) {
                        new DialogVerifyUser(ActivityLanding.this);
                    }
                } else if (intent.getAction().equals("TIME_LAPSED")) {
                    String elaspedTime = intent.getStringExtra("TIME_ELASPED");
                    // A missing VISIBILITY extra counts as false and hides the bar. When true, the
                    // text becomes, for example, "Ongoing call: " followed by the TIME_ELASPED
                    // string.
                    if (intent.getBooleanExtra("VISIBILITY", false)) {
                        textViewCallBar.setVisibility(View.VISIBLE);
                        textViewCallBar.setText("Ongoing call: " + elaspedTime);
                    } else {
                        textViewCallBar.setText(elaspedTime);
                        textViewCallBar.setVisibility(View.GONE);
                    }

                }

            }
        }
    };
    /**
     * Static, so it is shared by every instance of this activity; onCreate resets it to 0 on each
     * creation.
     */
    public static int flag = 0;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.camera_menu)
    RelativeLayout rlCameraMenu;
    @BindView(R.id.stitch_wrapper)
    LinearLayout llStitchWrapper;
    @BindView(R.id.teleport_wrapper)
    LinearLayout llTeleportWrapper;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.textView_total_unread_count)
    TextView textViewTotalUnreadCount;
    @BindView(R.id.textView_call_bar)
    TextViewVegur textViewCallBar;
    /**
     * Set by openNotification. switchView reads it to decide between opening the bot conversation
     * (true) and the discover screen (false).
     */
    public boolean isFloda;
    /**
     * Replaced by a new instance on every bottomSheetMainMenu call. The bottomSheet* forwarding
     * methods always act on the most recent instance, whether or not it was shown.
     */
    private BottomSheetMenuWrapper bottomSheetMainMenu;
    /**
     * Keeps registration balanced. onPause and onStop both unregister, and whichever runs first
     * clears this flag so that the second skips the call.
     */
    private boolean receiverRegistered = false;
    /**
     * Mirrors the pager position through onPageSelected. onMenuClick uses it to choose the plus or
     * the camera action, and onBackPressed uses it to decide whether to return to page 0.
     */
    private int currentPage = 0;
    /**
     * Set from onDismissCalled's file path; an empty value means the group is sent without a
     * picture.
     */
    private String pictureUrl = "";
    /**
     * Filled after a successful upload with the Base64 text of the compressed profile-picture
     * copy, then passed to sendGroupToServer.
     */
    private String thumb = "";
    /**
     * Set by getLocations and consumed once, either by getLocations or by onLocationChanged, which
     * reset it before replaying the stored deep-link value.
     */
    private boolean isfromDeepLink;
    private String mDiscoverDeeplink;
    private AppUpdateRequestPresenter presenter;
    /**
     * Created lazily by displayProgress and reused afterwards; dismissProgress tolerates it being
     * null.
     */
    private ProgressDialog progressDialog;
    /**
     * Only the dialog created in onResume is kept here. onResume skips its whole refresh block
     * while this dialog is showing.
     */
    private DialogVerifyUser mDialogVerifyUser;
    /**
     * True only while a notification from the bot sender is being handled. switchView then starts
     * the bot screen for a result and clears this flag.
     */
    private boolean isFlodaNotification = false;

    /**
     * Copies src into dst with one channel transfer from offset 0 for the full size of src.
     * FileOutputStream creates dst or truncates it first, so any earlier content is replaced.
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

    public static String getMimeType(Context context, Uri uri) {
        String mimeType;
        if (uri != null && uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = context.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }
    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);

    }

    /**
     * Combines the permission rationale text with the two provider builders defined below;
     * LocationBaseActivity uses the result for getLocation.
     */
    @Override
    public LocationConfiguration getLocationConfiguration() {
        return Configurations.defaultConfiguration("We need the permission to give you relevant info!",
                googlePlayServicesConfigBuilder(), defaultServiceConfigBuilder());
    }

    /**
     * The order matters: views are bound before they are used, the MQTT service is started before
     * any of the flags-0 bindings below, and the tabs exist before their custom views are set.
     * Routing of the launch intent comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        ButterKnife.bind(this);
        Window window = this.getWindow();
        // Both are reset because a recreated activity starts on page 0 and the static flag would
        // otherwise keep the previous instance's value.
        currentPage = 0;
        flag = 0;
        // setStatusBarColor exists only from API 21. The color only takes effect when the window
        // draws the system bar background and the translucent status flag is cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark_2));
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Null when the intent carries no EXTRA_STREAM; the image-share branch below checks this
        // before copying.
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

        // Started rather than only bound, so the service outlives this activity. The later
        // bindService calls pass flags 0, which never create the service, so they connect only
        // because this started instance exists.
        Intent i = new Intent(this, MqttConnectionManagerService.class);
        startService(i);
        FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager());
        // Keeps up to three pages on each side alive, so switching tabs does not rebuild the page
        // fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(fragmentStatePagerAdapter);
        // setupWithViewPager creates one tab per adapter page. It must run before the loop below,
        // which calls getTabAt for each title.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicatorHeight(0);

        final LinearLayout llActionBar = (LinearLayout) findViewById(R.id.action_bar);
        llActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SingletonCleverTap clevertap = new SingletonCleverTap("Clicked on Profile page button", "Click");
                Intent intent = new Intent(ActivityLanding.this, MyProfileActivity.class);
                startActivity(intent);
            }
        });

        // Each tab gets the tab_title_2 layout as a TextView. Only tab 0 starts fully opaque and
        // the rest are at 0.3, the same values changeColor applies later.
        for (int i1 = 0; i1 < FragmentStatePagerAdapter.TAB_TITLE_ARRAY.length; i1++) {
            tabLayout.getTabAt(i1).setCustomView(R.layout.tab_title_2);
            TextView v = (TextView) tabLayout.getTabAt(i1).getCustomView();
            v.setText(FragmentStatePagerAdapter.TAB_TITLE_ARRAY[i1]);
            if (i1 != 0) {
                v.setAlpha((float) 0.3);
            } else {
                v.setAlpha(1);
            }

        }

        // From here on, onPageSelected keeps currentPage, the menu icon and the tab alpha in step
        // with swipes and with setCurrentItem calls.
        viewPager.addOnPageChangeListener(this);
        presenter = new AppUpdateRequestPresenter();
        // Results arrive asynchronously in onUpdateSuccess, which stores new vertical data only
        // when the returned version differs from the stored one passed here.
        presenter.getUpdateNoWait(this, PreferenceUtils.getCurrentUserToken(""), Utility.getVersionCode(), 1, PreferenceUtils.getPlaceholderVersion(1), PreferenceUtils.getFloVerticalVersion(0));

        // The auto-start settings screen is offered on each creation until enabledAutoNotification
        // manages to open one and sets this preference to true.
        if (!PreferenceUtils.isNotificationSettingActive(false)) {
            // Here check for MIUI, Oppo and Vivo
            enabledAutoNotification();
        }
        Intent intentDeeplik = getIntent();
        // Only the presence of the extra is checked. deeplinkRedirect switches on TYPE as a
        // String, so TYPE must be present whenever this flag is.
        boolean fromDeepLink = intentDeeplik.hasExtra("From deep link");
        String type2 = intentDeeplik.getStringExtra("TYPE");

        if (fromDeepLink) {
            deeplinkRedirect(type2);
        } else {
            // The regular flow builds the hidden bottom sheet first. Notification and share
            // handling happen only on this branch, so a deep-link launch ignores them.
            deeplinkRedirect(REGULAR_FLOW);
            if (intent.hasExtra("Notification Handler")) {
                Bundle extras = getIntent().getExtras();
                // The payload is used only for the analytics event. openNotification reads the
                // sender separately from the "Flo Member" extra.
                Payload payload = (Payload) extras.getSerializable("PAYLOAD");

                cleverTapEvents(payload);

                // Chats page first, so the user lands there after returning from the conversation
                // that openNotification starts.
                viewPager.setCurrentItem(2);
                openNotification();

            }

            // Shared content always lands on the chats page. A single image (copied) or a text is
            // queued in MainApplication.payload, which onResume picks up. Multiple images only
            // reach their handler.
            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if ("text/plain".equals(type)) {
                    // Handle text being sent
                    viewPager.setCurrentItem(2);
                    handleSharedText(intent.getStringExtra("SHARED_TEXT"));
                } else if (type.startsWith("image/") && imageUri != null) {
                    viewPager.setCurrentItem(2);
                    createFileAndSend(imageUri);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    viewPager.setCurrentItem(2);
                    handleSharedImages(intent); // Handle multiple images being sent
                }
            }

            // The invite link is generated only while no link is stored. A successful callback
            // stores it, so later launches skip this request.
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
                                .addControlParameter("$ios_url", "http://itunes.apple.com/in/app/idYOUR_ITUNES_APP_ID?mt=8"), new Branch.BranchLinkCreateListener() {
                            @Override
                            public void onLinkCreate(String url, BranchError error) {
                                // On error nothing is stored, so the next onCreate tries again.
                                if (error == null) {
                                    PreferenceUtils.setWishListUrl(url);
                                }
                            }
                        });

            }

        }
    }

    /**
     * The dialog cannot be cancelled. Tapping Update dismisses it and opens the store listing, and
     * because onResume calls this method again, the dialog reappears when the user comes back
     * while the stored status is still 2.
     */
    private void forceUpdateRequireCheck() {


        if (PreferenceUtils.getUpdateStatus(0) == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setMessage(PreferenceUtils.getUpdateStatusMssg(""));

            builder.setCancelable(false);

            builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.obrivia.app&hl=en_IN"));
                    startActivity(intent);
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Maps a deep-link type to an action. Contact and invite types open the sheet on fragment 1
     * with contactType 1 or 3, "created group" opens fragment 3, and discover-style types pass
     * message "discover" with the type as "vertical". world and challenges only switch pages, and
     * profile and floda start activities. stitch and teleport first check the network and then
     * permissions, and any unknown type shows a sheet with empty arguments.
     */
    private void deeplinkRedirect(String type) {
        switch (type) {
            case REGULAR_FLOW:
                bottomSheetMainMenu(null, false);
                break;
            case "new chat":
                Bundle chatBundle = new Bundle();
                chatBundle.putString("vertical", "");
                chatBundle.putString("message","contact");
                chatBundle.putInt("fragmentToShow",1);
                chatBundle.putInt("contactType", 1);
                bottomSheetMainMenu(chatBundle,true);
                break;
            case "invite":
                Bundle chatBundleInvite = new Bundle();
                chatBundleInvite.putString("vertical", "");
                chatBundleInvite.putString("message","invite");
                chatBundleInvite.putInt("fragmentToShow",1);
                chatBundleInvite.putInt("contactType", 3);
                bottomSheetMainMenu(chatBundleInvite,true);
                break;
            case "created group":
                Bundle chatBundlegroup = new Bundle();
                chatBundlegroup.putString("vertical", "");
                chatBundlegroup.putString("message","created group");
                chatBundlegroup.putInt("fragmentToShow",3);
                bottomSheetMainMenu(chatBundlegroup,true);
                break;
            case "world":
                viewPager.setCurrentItem(0);
                break;
            case "challenges page":
                viewPager.setCurrentItem(1);
                break;
            case "profile":
                Intent intentProfile = new Intent(this, MyProfileActivity.class);
                startActivity(intentProfile);
                break;
            case "youtube videos trending":
                Bundle chatYoutubeViedeos = new Bundle();
                chatYoutubeViedeos.putString("message","discover");
                chatYoutubeViedeos.putString("vertical","youtube videos trending");
                bottomSheetMainMenu(chatYoutubeViedeos,true);
                break;
            case "youtube videos categories":
                Bundle chatYoutubeViedeosCategories = new Bundle();
                chatYoutubeViedeosCategories.putString("message","discover");
                chatYoutubeViedeosCategories.putString("vertical","youtube videos categories");
                bottomSheetMainMenu(chatYoutubeViedeosCategories,true);
                break;
            case "search":
                Bundle chatSearch = new Bundle();
                chatSearch.putString("message","discover");
                chatSearch.putString("vertical","search");
                bottomSheetMainMenu(chatSearch,true);
                break;
                case "groupon":
                Bundle chatGrouupon = new Bundle();
                chatGrouupon.putString("message","discover");
                chatGrouupon.putString("vertical","groupon");
                bottomSheetMainMenu(chatGrouupon,true);
                break;
            case "food order online":
                Bundle chatfoodOnline = new Bundle();
                chatfoodOnline.putString("message","discover");
                chatfoodOnline.putString("vertical","food order online");
                bottomSheetMainMenu(chatfoodOnline,true);
                break;
            case "food top rated":
                Bundle chatRated= new Bundle();
                chatRated.putString("message","discover");
                chatRated.putString("vertical","food top rated");
                bottomSheetMainMenu(chatRated,true);
                break;
            case "food nearby":
                Bundle chatNearby= new Bundle();
                chatNearby.putString("message","discover");
                chatNearby.putString("vertical","food nearby");
                bottomSheetMainMenu(chatNearby,true);
                break;
            case "movie":
                Bundle chatmovie= new Bundle();
                chatmovie.putString("message","discover");
                chatmovie.putString("vertical","movie");
                bottomSheetMainMenu(chatmovie,true);
                break;
            case "coupondunia":
                Bundle chatcoupondunia= new Bundle();
                chatcoupondunia.putString("message","discover");
                chatcoupondunia.putString("vertical","coupondunia");
                bottomSheetMainMenu(chatcoupondunia,true);
                break;
            case "uber":
                Bundle chatuber= new Bundle();
                chatuber.putString("message","discover");
                chatuber.putString("vertical","uber");
                bottomSheetMainMenu(chatuber,true);
                break;
            case "ola":
                Bundle chatola= new Bundle();
                chatola.putString("message","discover");
                chatola.putString("vertical","ola");
                bottomSheetMainMenu(chatola,true);
                break;
            case "careem":
                Bundle chatcareem= new Bundle();
                chatcareem.putString("message","discover");
                chatcareem.putString("vertical","careem");
                bottomSheetMainMenu(chatcareem,true);
                break;
            case "floda":
                Intent intentFloda = new Intent(this, ActivityBot.class);
                intentFloda.putExtra("TITLE", "Floda");
                intentFloda.putExtra("SENDER_ID", "bot");
                intentFloda.putExtra("HAS_LEFT", false);
                startActivityForResult(intentFloda, 1208);
                break;
            case "stitch screen":
                // isNetworkPresent returns true when there is no usable connection, so this branch
                // is the offline case.
                if(isNetworkPresent()){
                    Toast.makeText(MainApplication.mContext, "No internet connection", Toast.LENGTH_SHORT).show();
                }else{
                    SingletonCleverTap clevertap = new SingletonCleverTap("Clicked on stitch ", "Clicked");
                    Intent intentStitch = new Intent(this,StitchActivity.class);
                    checkPermissionAndSwitchActivity(intentStitch);
                }
                break;
            case "teleport":

                if (isNetworkPresent()) {
                    Toast.makeText(MainApplication.mContext, "No internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, ConnectActivity.class);
                    checkPermissionAndSwitchActivity(intent);

                }

                break;
            // Unknown types still show the sheet, but with an empty bundle, unlike REGULAR_FLOW,
            // which builds it hidden.
            default:
                bottomSheetMainMenu(null, true);
                break;
        }
    }

    /**
     * The sender comes from the serialized "Flo Member" extra, and an empty name falls back to the
     * username. The bot sender goes through a location lookup whose callback reaches switchView
     * with isFloda true, and any other sender opens the conversation screen directly.
     */
    private void openNotification() {

        Intent intent = getIntent();

        if (intent != null) {
            FloMember member = (FloMember) intent.getSerializableExtra("Flo Member");
            String title = member.name;
            if (title.equalsIgnoreCase("")) {
                title = member.username;
            }
            String senderId = member.id;
            String thumb = member.thumb;

            if (senderId.equalsIgnoreCase("bot")) {
                isFloda = true;
                isFlodaNotification = true;
                // The result arrives in onLocationChanged, which calls switchView. switchView sees
                // isFlodaNotification and starts the bot screen for a result.
                getLocation();
            } else {
                isFloda = false;
                Intent intentChat = new Intent(this, ActivityConversation.class);
                intentChat.putExtra("TITLE", title);
                intentChat.putExtra("SENDER_ID", senderId);
                intentChat.putExtra("THUMB", thumb);
                startActivityForResult(intentChat, 1208);
            }
        }

    }

    /**
     * Registration and the service counter reset happen on every resume. The rest runs only when
     * the verification dialog kept by this activity is absent or not showing.
     */
    @Override
    protected void onResume() {
        super.onResume();

        MqttConnectionManagerService.count = 0;
        IntentFilter filter = new IntentFilter();
        filter.addAction("USER_INACTIVE");
        filter.addAction("TIME_LAPSED");
        // Prevents a second registration when onResume runs again without onPause or onStop having
        // run in between.
        if (!receiverRegistered) {
            LocalBroadcastManager.getInstance(this).registerReceiver((receiver),
                    filter
            );
            receiverRegistered = true;
        }

        if (mDialogVerifyUser == null || !mDialogVerifyUser.isShowing()) {

            // The preference defaults to true, so a user with no stored value is treated as active
            // and gets no dialog.
            if(!PreferenceUtils.getIsActive(true) && !isFinishing()){
                mDialogVerifyUser = new DialogVerifyUser(this);
            }

            // This rebinds on every resume; subscribe unbinds as soon as the call is made.
            subscribe();

            // Gives the bar its initial state from whether the video service is running. Later
            // TIME_LAPSED broadcasts replace this text with the elapsed time.
            if (isMyServiceRunning(VideoForegroundService.class)) {
                textViewCallBar.setVisibility(View.VISIBLE);
                textViewCallBar.setText("Ongoing call");
            } else {
                textViewCallBar.setVisibility(View.GONE);
            }

            // Only the page changes here, after a delay of 100 ms on the pager's queue.
            // MainApplication.payload is neither read nor cleared in this class, so it stays
            // queued for whatever consumes it.
            if (MainApplication.payload != null) {
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.setCurrentItem(2);
                    }
                }, 100);
            }

            // Capturing few events
            switch (viewPager.getCurrentItem()) {
                case 0:
                    SingletonCleverTap clevertap = new SingletonCleverTap("Landed on World Page", "Click");
                    break;
                case 1:
                    SingletonCleverTap clevertap2 = new SingletonCleverTap("Landed on Challenges Page", "Click");
                    break;
                // Page 2 also logs this event from onPageSelected, so a resume on the chats page
                // and a swipe to it record the same event.
                case 2:
                    SingletonCleverTap clevertap3 = new SingletonCleverTap("Landed on Chats Page", "Click");
                    break;
            }



            // Run last and on every resume, so a forced-update dialog that was dismissed comes
            // back each time the screen is shown.
            forceUpdateRequireCheck();



        }

    }

    /**
     * Runs only once write permission is granted; a denial does nothing. The shared content is
     * copied into Flochat/temp under external storage with a timestamped name and queued as a
     * category 19 Payload. The rationale callback continues the request without showing any
     * explanation.
     */
    private void createFileAndSend(final Uri uri) {
        Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        createDirectories();
                        // File URIs inside the app's own data directory are skipped, as is a null
                        // URI. Content URIs always proceed.
                        if (uri != null && !isAppPrivateFile(uri)) {

                            InputStream in = null;
                            File tempFile = null;
                            try {
                                Timber.wtf(">>>>createFileAndSend");

                                File mediaStorageDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator
                                        + "Flochat/temp");

                                // Created here because createDirectories builds its folders under
                                // the app_name directory, which is a separate path from this one.
                                if (!mediaStorageDirectory.exists()) {
                                    boolean isInstanceFileCreated = mediaStorageDirectory.mkdirs();
                                }

                                String type = getMimeType(ActivityLanding.this, uri);
                                // The subtype becomes the extension, for example "image/png" gives
                                // "png". A null type, or one without a slash, throws here and
                                // lands in the catch while tempFile is still null, so nothing is
                                // deleted and no payload is queued.
                                String s = type.split("/")[1];
                                in = getContentResolver().openInputStream(uri);
                                if (in != null) {
                                    // The whole stream is read into memory before anything is
                                    // written to disk.
                                    byte[] buffer = ByteStreams.toByteArray(in);

                                    // Example name: "temporary1500000000000.png". Only two copies
                                    // made in the same millisecond with the same extension would
                                    // collide, and the delete below handles that case.
                                    tempFile = new File(mediaStorageDirectory.getAbsolutePath() + File.separator
                                            + "temporary" + System.currentTimeMillis() + "." + s);

                                    if (tempFile.exists()) {
                                        tempFile.delete();
                                    }

                                    tempFile.createNewFile();
                                    com.google.common.io.Files.write(buffer, tempFile);
                                    CategoryFile categoryFile = new CategoryFile(tempFile.getAbsolutePath(),
                                            com.google.common.io.Files.getFileExtension(tempFile.getAbsolutePath()),
                                            "Caption",
                                            false,
                                            "",
                                            0);

                                    String id = PreferenceUtils.getCurrentUserId("");
                                    String username = PreferenceUtils.getCurrentUserUsername("");
                                    // With no stored id or username the method returns before
                                    // queuing anything. The copied file stays on disk, and the
                                    // finally block still closes the stream.
                                    if (id.equals("") || username.equals("")) {
                                        return;
                                    } else {
                                        // Category 19 is the same category that cleverTapEvents
                                        // parses as a CategoryFile.
                                        Payload payload = new Payload(19, id, username, categoryFile, System.currentTimeMillis());
                                        MainApplication.payload = payload;
                                    }
                                }

                            } catch (Exception e) {
                                // Any failure after the file was created removes the partial copy,
                                // so no payload points at a broken file.
                                if (tempFile != null && tempFile.exists()) {
                                    tempFile.delete();
                                }
                                e.printStackTrace();
                            } finally {
                                if (in != null) {
                                    try {
                                        in.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {

                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();

    }

    /**
     * Only file-scheme URIs with a path can match; everything else returns false. Canonical paths
     * resolve ".." and links, so "<dataDir>/../<pkg>/files/x" still counts as private when it
     * resolves under dataDir. Appending the separator keeps a sibling such as "<dataDir>X" from
     * matching, and an IOException counts as private so the file is skipped.
     */
    private boolean isAppPrivateFile(Uri uri) {
        if (!ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Binding with flags 0 does not start the service; the connection arrives once the started
     * service exists. It unbinds right after subscribe, so each call holds the binding only
     * briefly.
     */
    private void subscribe() {
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) binder).getService();
                service.subscribe();
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        bindService(intent, mServiceConnection, 0);
    }

    @Override
    protected void onPause() {
        // Same guard as onStop; the flag ensures only one of the two calls actually unregisters.
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onPause();

    }

    /**
     * Called by GroupRequestsPresenter once the server accepts the update. The open sheet is
     * dismissed first, then created selects a create or a leave publish over MQTT.
     */
    @Override
    public void onGroupUpdated(Payload payload, boolean created) {
        if (bottomSheetMainMenu != null && bottomSheetMainMenu.isVisible()) {
            bottomSheetMainMenu.dismiss();
        }
        if (created) {
            publishCreateGroup(payload);
        } else {
            publishLeaveGroup(payload);
        }
    }

    /**
     * Also dismisses the sheet, so a failed request does not leave the group form on screen.
     */
    @Override
    public void onGroupUpdateFailed() {
        if (bottomSheetMainMenu != null && bottomSheetMainMenu.isVisible()) {
            bottomSheetMainMenu.dismiss();
        }
        Toast.makeText(this, "Group creation failed!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The menu button shows the start-chat icon only on page 2 and the camera icon elsewhere.
     * currentPage is updated before changeColor, and the next onMenuClick depends on it.
     */
    @Override
    public void onPageSelected(int position) {
        ImageView imageView = (ImageView) findViewById(R.id.menu);
        if (position == 2) {
            SingletonCleverTap clevertap = new SingletonCleverTap("Landed on Chats Page", "Click");
            imageView.setImageResource(R.drawable.ic_svg_startchat);
        } else {
            imageView.setImageResource(R.drawable.ic_svg_camera);
        }

        if (position == 0) {
            SingletonCleverTap clevertap = new SingletonCleverTap("Landed on World Page", "Click");
        } else if (position == 1) {
            SingletonCleverTap clevertap2 = new SingletonCleverTap("Landed on Challenges Page", "Click");
        }
        currentPage = position;
        changeColor();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * On the chats page it opens a new, visible bottom sheet. On any other page it opens the
     * camera top menu. Nothing happens while the activity is finishing.
     */
    @OnClick(R.id.menu)
    public void onMenuClick() {
        if (!isFinishing()) {
            if (currentPage == 2) {
                bottomSheetMainMenu(null,true);
                SingletonCleverTap Clivertap = new SingletonCleverTap("Clicked on plus button", "Click");
            } else {
                SingletonCleverTap clevertap2 = new SingletonCleverTap("Clicked on camera button", "Click");
                topSheetMenu();
            }
        }
    }

    /**
     * The menu is shown and its click listeners are installed again on each opening, replacing the
     * previous ones. Both the close button and the overlay close it.
     */
    public void topSheetMenu() {

        showTopMenu();
        findViewById(R.id.camera_menu_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeTopMenu();
            }
        });
        findViewById(R.id.overlay_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeTopMenu();
            }
        });
        llTeleportWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline shows a toast and keeps the menu open. Online hides the camera menu at
                // once, without the slide-out animation, before the permission result is known.
                if (isNetworkPresent()) {
                    Toast.makeText(MainApplication.mContext, "No internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    SingletonCleverTap clevertap = new SingletonCleverTap("Teleport button Clicked", "Clicked");
                    Intent intent = new Intent(ActivityLanding.this, ActivityTeleportOnboarding.class);
                    checkPermissionAndSwitchActivity(intent);

                    rlCameraMenu.setVisibility(View.GONE);
                }
            }
        });

        llStitchWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isNetworkPresent()){
                    Toast.makeText(MainApplication.mContext, "No internet connection", Toast.LENGTH_SHORT).show();
                }else{
                    SingletonCleverTap clivertap5 = new SingletonCleverTap("Clicked on stitch ", "Clicked");
                    Intent intent = new Intent(ActivityLanding.this, StitchActivity.class);
                    checkPermissionAndSwitchActivity(intent);
                    rlCameraMenu.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Clickability is restored because closeTopMenu turns it off. The items slide in with start
     * offsets of 60, 120 and 180 ms, and the close button rotates in at 180 ms.
     */
    private void showTopMenu() {
        llTeleportWrapper.setClickable(true);
        llStitchWrapper.setClickable(true);
        rlCameraMenu.setVisibility(View.VISIBLE);
        findViewById(R.id.overlay_menu).setVisibility(View.VISIBLE);
        findViewById(R.id.camera_menu_close).setVisibility(View.VISIBLE);
        findViewById(R.id.menu_wrapper).startAnimation(AnimationUtils.loadAnimation(MainApplication.mContext, R.anim.slide_in_main_menu));

        Animation animation1 = AnimationUtils.loadAnimation(MainApplication.mContext, R.anim.slide_in_main_menu);
        Animation animation2 = AnimationUtils.loadAnimation(MainApplication.mContext, R.anim.slide_in_main_menu);

        Animation animation3 = AnimationUtils.loadAnimation(MainApplication.mContext, R.anim.slide_in_main_menu);
        Animation animation4 = AnimationUtils.loadAnimation(MainApplication.mContext, R.anim.rotate_close);
        animation1.setStartOffset(60);
        animation2.setStartOffset(120);
        animation3.setStartOffset(180);
        animation4.setStartOffset(180);

        llStitchWrapper.startAnimation(animation1);
        findViewById(R.id.divider).startAnimation(animation2);
        llTeleportWrapper.startAnimation(animation3);
        findViewById(R.id.camera_menu_close).startAnimation(animation4);
    }

    /**
     * Items stop being clickable first, so taps during the slide-out are ignored. The overlay
     * disappears at once, but the menu container is set to GONE only when the animation ends.
     */
    private void closeTopMenu() {
        llTeleportWrapper.setClickable(false);
        llStitchWrapper.setClickable(false);
        findViewById(R.id.overlay_menu).setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(MainApplication.mContext, R.anim.slide_out_main_menu);
        findViewById(R.id.menu_wrapper).startAnimation(animation);
        findViewById(R.id.camera_menu_close).startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rlCameraMenu.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Always builds a fresh sheet and replaces the field, and a null bundle becomes an empty one.
     * With isVisible false the sheet is built but not shown, and the forwarding methods below then
     * act on that unshown instance.
     */
    public void bottomSheetMainMenu(Bundle bundle,boolean isVisible) {

        bottomSheetMainMenu = new BottomSheetMenuWrapper();

        if (bundle == null){
            bundle = new Bundle();
        }
        Timber.wtf(">>>>>>bottomSheetMainMenu");

        bottomSheetMainMenu.setArguments(bundle);
        if(isVisible)
        bottomSheetMainMenu.show(getSupportFragmentManager(), bottomSheetMainMenu.getTag());
    }

    /**
     * Forwards the contact type to the current sheet and does nothing when no sheet has been built
     * yet.
     */
    public void bottomSheetContact(int type) {
        if (bottomSheetMainMenu != null) {
            bottomSheetMainMenu.bottomSheetContact(type);
        }
    }

    public void bottomSheetSearchUsername() {
        bottomSheetMainMenu.bottomSheetSearchUsername();
    }

    public void bottomSheetCallLog() {
        bottomSheetMainMenu.bottomSheetCallLog();
    }

    /**
     * Dismisses a visible sheet first. Without the bot flag, it clears the first-time-user
     * preference and brings the discover screen forward with REORDER_TO_FRONT, which reuses an
     * existing instance in the task instead of stacking a new one. With the flag, it opens the bot
     * screen, for a result only when a notification started the flow, and then clears the
     * notification flag.
     */
    public void switchView() {
        if (!isFinishing()) {
            if (bottomSheetMainMenu != null) {
                if (bottomSheetMainMenu.isVisible()) {
                    bottomSheetMainMenu.dismiss();
                }
            }
            if (!isFloda) {
                if (PreferenceUtils.getFirstTimeUser(true)) {
                    PreferenceUtils.setFirstTimeUser(false);
                }

                final Intent intentDiscover = new Intent(this, ActivityDiscover.class);
                intentDiscover.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intentDiscover);

            } else {
                Intent intentFloda = new Intent(this, ActivityBot.class);
                intentFloda.putExtra("TITLE", "Floda");
                intentFloda.putExtra("SENDER_ID", "bot");
                intentFloda.putExtra("HAS_LEFT", false);
                if (isFlodaNotification) {
                    startActivityForResult(intentFloda, 1208);
                } else {
                    startActivity(intentFloda);
                }
                isFlodaNotification = false;
            }
        }
    }

    public void bottomSheetCreateGroup() {
        bottomSheetMainMenu.bottomSheetCreateGroup();
    }

    /**
     * The compressed image is uploaded under groupId. Only the COMPLETED state continues: the
     * original is copied to "<app_name>/Flochat profile pic/<groupId>.jpg", a compressed copy of
     * that is Base64-encoded into thumb, and the group is sent. All other states are ignored.
     */
    void uploadPictureAndSendGroup(final String pictureUrl, final List<String> memberIds, final List<String> memberNames, final String id, final String username, final String groupId) {

        final File file = new File(pictureUrl);
        try {
            Utility.uploadCompressedToAmazon1280(MainApplication.mContext, file, groupId).setTransferListener(new TransferListener() {
                @Override
                public void onStateChanged(int transferId, TransferState state) {
                    if (state.equals(TransferState.COMPLETED)) {
                        File profilePicDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                + getString(R.string.app_name) + "/Flochat profile pic");
                        File profilePic = new File(profilePicDir.getAbsolutePath() + "/" + groupId + ".jpg");
                        try {
                            if (profilePic.exists()) {
                                profilePic.delete();
                            }
                            profilePic.createNewFile();
                            copy(file, profilePic);
                            File tempFile = Utility.getCompressedBitmap(MainApplication.mContext, profilePic, 196);
                            if (tempFile != null) {
                                byte[] bytes = Files.toByteArray(tempFile);
                                // Base64.DEFAULT inserts line breaks into long output, so the
                                // stored thumb text contains newlines.
                                thumb = Base64.encodeToString(bytes, Base64.DEFAULT);
                            }
                            // groupId is passed both as the group's random id and as its picture
                            // URL; the upload above was keyed by the same value.
                            sendGroupToServer(memberIds, memberNames, id, username, groupId, groupId, thumb);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                }

                // An upload error only shows a toast, so the group is not sent to the server in
                // this case.
                @Override
                public void onError(int id, Exception ex) {
                    Toast.makeText(ActivityLanding.this, "Connection Timed Out", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Every folder sits one level under "<external root>/<app_name>". File.mkdir creates only one
     * level, so appDir must exist before the subfolders. The .nomedia files keep media scanners
     * from indexing the profile-picture and sent folders, and a failure to create any of them is
     * only logged.
     */
    public void createDirectories() {
        File appDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/"
                + getString(R.string.app_name));
        File flochatImages = new File(appDir.getAbsolutePath() + File.separator + "Flochat Images");
        File profilePicture = new File(appDir.getAbsolutePath() + File.separator + "Flochat profile pic");
        File flochatFiles = new File(appDir.getAbsolutePath() + File.separator + "Flochat File");
        File flochatDocuments = new File(appDir.getAbsolutePath() + File.separator + "Flochat Documents");
        File flochatAudio = new File(appDir.getAbsolutePath() + File.separator + "Flochat Audio");
        File flochatVideo = new File(appDir.getAbsolutePath() + File.separator + "Flochat Video");
        File flochatSent = new File(appDir.getAbsolutePath() + File.separator + "sent");
        File tempSent = new File(appDir.getAbsolutePath() + File.separator + "temp");
        File profileNoMedia = new File(profilePicture.getAbsolutePath() + File.separator + ".nomedia");
        File noMediaAudio = new File(flochatSent.getAbsolutePath() + File.separator + ".nomedia");
        File noMediaImage = new File(flochatSent.getAbsolutePath() + File.separator + ".nomedia");

        if (!appDir.exists()) {
            appDir.mkdir();
        }
        if(!flochatImages.exists()){
            flochatImages.mkdir();
        }
        if (!flochatFiles.exists()) {
            flochatFiles.mkdir();
        }
        if (!flochatSent.exists()) {
            flochatSent.mkdir();
        }
        if (!flochatDocuments.exists()){
            flochatDocuments.mkdir();
        }
        if(!flochatAudio.exists()){
            flochatAudio.mkdir();
        }
        if(!flochatVideo.exists()){
            flochatVideo.mkdir();
        }
        if(!profilePicture.exists()){
            profilePicture.mkdir();
        }
        if(!tempSent.exists()){
            tempSent.mkdir();
        }
        if (!profileNoMedia.exists()) {
            try {
                profileNoMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!noMediaAudio.exists()) {
            try {
                noMediaAudio.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!noMediaImage.exists()) {
            try {
                noMediaImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nothing is sent unless both lists have the same size. Ids and names are joined with commas
     * and the user's own entry is added last, for example id "" with members [a, b] becomes
     * "a,b,me". The group name comes from the static FragmentMenuCreateGroup.groupName. Without a
     * stored token nothing is sent, and the outcome arrives in onGroupUpdated or
     * onGroupUpdateFailed because this activity is passed as the callback.
     */
    private void sendGroupToServer(List<String> memberIds, List<String> memberNames, String id, String username, String groupRandomId, String pictureUrl, String thumb) {
        if (memberIds.size() == memberNames.size()) {
            for (int i = 0; i < memberIds.size(); i++) {
                id = id.concat(memberIds.get(i) + ",");
                username = username.concat(memberNames.get(i) + ",");
            }

            String myId = PreferenceUtils.getCurrentUserId("");
            String myUsername = PreferenceUtils.getCurrentUserUsername("");

            id = id.concat(myId);
            username = username.concat(myUsername);

            // A null thumb becomes "" in the payload, while the raw value is still what goes to
            // the presenter below.
            GroupCreate groupCreate = new GroupCreate(FragmentMenuCreateGroup.groupName, id, username, pictureUrl, thumb == null ? "" : thumb);
            final Payload payload = new Payload(3, groupRandomId, myId, myUsername, groupCreate, System.currentTimeMillis());
            final String accessToken = PreferenceUtils.getCurrentUserToken(null);
            if (accessToken != null) {
                try {
                    new GroupRequestsPresenter().updateGroup(payload, true, accessToken, groupRandomId, FragmentMenuCreateGroup.groupName,
                            id, username, pictureUrl, thumb, myId, myUsername, this);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * true opens the VIP profile sheet with the user as a serialized argument, unless the activity
     * is finishing. false pops the support back stack immediately.
     */
    public void showBlur(boolean shouldShow, TeleportUser user, boolean isCall) {
        if (shouldShow) {
            if (!isFinishing()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("USER", user);
                BottomSheetVipProfile bottomSheetVipProfile = new BottomSheetVipProfile();
                bottomSheetVipProfile.setArguments(bundle);
                bottomSheetVipProfile.show(getSupportFragmentManager(), bottomSheetVipProfile.getTag());
            }
        } else {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Optional extras are added only when meaningful: the dummy-background flag only when true,
     * BURST only when nonzero and MODULUS only when positive, so the receiving screen can treat
     * their absence as the default. The YouTube id is extracted from the user's video URL.
     */
    public void directTeleportVipCall(TeleportUser vipUser) {
        Intent intent = new Intent(this, ConnectActivity.class);
        intent.putExtra("TITLE", vipUser.getName());
        intent.putExtra("SENDER_ID", vipUser.getId());
        intent.putExtra("THUMB", vipUser.getThumb());
        if (vipUser.isDummyInBackground()) {
            intent.putExtra("IS_DUMMY_BACKGROUND", vipUser.isDummyInBackground());
        }
        if (vipUser.getBurstStartTime() != 0) {
            intent.putExtra("BURST", vipUser.getBurstStartTime());
        }
        if (vipUser.getModulus() > 0) {
            intent.putExtra("MODULUS", vipUser.getModulus());
        }
        intent.putExtra("IS_FROM_LANDING", true);
        intent.putExtra("Type", "TELEPORT");
        intent.putExtra("YOUTUBE_VIDEO_ID", Utility.getYoutubeVideoId(vipUser.getVideoUrl()));
        checkPermissionAndTeleport(intent);
    }

    /**
     * All three permissions must be granted; any denial shows a toast and nothing starts. The
     * rationale callback continues the request without extra UI, and the check is skipped while
     * the activity is finishing.
     */
    private void checkPermissionAndTeleport(final Intent intent) {
        if (!isFinishing()) {
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                startActivity(intent);

                            } else {
                                Toast.makeText(ActivityLanding.this, "Permissions were denied. Please check them in settings.", Toast.LENGTH_LONG).show();

                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).check();
        }
    }

    /**
     * Applies the same alpha values the creation loop set: 1 for the selected tab, 0.3 for every
     * other tab.
     */
    public void changeColor() {
        int index_selected = tabLayout.getSelectedTabPosition();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (index_selected == i) {
                (tabLayout.getTabAt(i).getCustomView()).setAlpha(1);
            } else {
                (tabLayout.getTabAt(i).getCustomView()).setAlpha((float) 0.3);

            }
        }
    }

    /**
     * The service reports how many publishes it made. Only a nonzero count stores the group in the
     * database and broadcasts GROUP_UPDATE, so a failed publish leaves local state untouched. The
     * binding is released right after.
     */
    void publishCreateGroup(final Payload payload) {
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) binder).getService();
                int count = service.publishCreateGroup(payload);

                if (count != 0) {
                    Crud.createGroupInDb(payload);
                    service.broadcastToUi(payload, "GROUP_UPDATE");
                }
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        bindService(intent, mServiceConnection, 0);
    }

    /**
     * Mirrors publishCreateGroup, but on a nonzero count the service removes the group locally
     * before broadcasting the same GROUP_UPDATE action.
     */
    public void publishLeaveGroup(final Payload payload) {
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) binder).getService();
                int count = service.publishLeaveGroup(payload);

                if (count != 0) {
                    service.leaveGroupInDb(payload);
                    service.broadcastToUi(payload, "GROUP_UPDATE");
                }
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        bindService(intent, mServiceConnection, 0);
    }

    /**
     * Requests the same three permissions as checkPermissionAndTeleport. Stitch and teleport
     * entries pass their target intents here.
     */
    private void checkPermissionAndSwitchActivity(final Intent intent) {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(ActivityLanding.this, "Permissions were denied. Please check them in settings.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    // Returns true when no usable network connection is available
    private boolean isNetworkPresent() {
        // With no active network, getActiveNetworkInfo returns null, the call on it throws, and
        // the catch returns true. A null ConnectivityManager also falls through to true. Only a
        // network that is both available and connected gives false.
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        try {
            if (conMan != null && conMan.getActiveNetworkInfo().isAvailable() && conMan.getActiveNetworkInfo().isConnected()) {
                return false;
            }
        } catch (Exception e) {
            return true;
        }
        return true;
    }

    @Override
    public void onStop() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        super.onStop();
    }


    /**
     * Matches by fully qualified class name against the running services the system reports; the
     * app's own services are among them.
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

    /**
     * Binds without starting the service and forwards the receiver id once connected.
     */
    public void unSubscribePresenceAndTyping(final String receiverId) {
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) binder).getService();
                service.unSubscribePresenceAndTyping(receiverId);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        bindService(intent, mServiceConnection, 0);
    }

    /**
     * Same short-lived binding as subscribe: publish once for the receiver, then unbind.
     */
    public void publishPresence(final String receiverId) {
        ServiceConnection mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) binder).getService();
                service.publishPresence(receiverId);
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        bindService(intent, mServiceConnection, 0);
    }

    /**
     * Stores menuName as the deep-link value before branching. When Constants.GET_LOCATION is set,
     * it is cleared and a fresh lookup starts, with the result in onLocationChanged. Otherwise a
     * deep-link call replays the stored value at once, and any other call needs a stored latitude
     * before switchView runs.
     */
    public void getLocations(String menuName, boolean fromDeepLink) {
        isfromDeepLink = fromDeepLink;
        PreferenceUtils.setDeeplinkValue(menuName);

        if (Constants.GET_LOCATION) {
            Constants.GET_LOCATION = false;
            displayProgress();
            getLocation();


        } else if (isfromDeepLink) {
            isfromDeepLink = false;
            deeplink(PreferenceUtils.getDeeplinkValue(""));
        } else {
            // "0.0" is the default passed in, so this catches the case where no latitude has ever
            // been stored.
            if (PreferenceUtils.getDummyLat("0.0").equals("0.0")) {
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
            } else
                switchView();
        }

    }


    public void emojiKeyboard(Object object) {


    }

    /**
     * Opens the video conference screen after the three permissions are granted; a denial does
     * nothing, with no toast.
     */
    @OnClick(R.id.textView_call_bar)
    public void onCallBarClick() {
        checkVideoPermission(new Intent(this, VideoConferenceCallingActivity.class));
    }

    private void checkVideoPermission(final Intent intent) {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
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
     * Builds an explicit intent to an auto-start settings screen for three specific manufacturers.
     * It starts that screen and records success only when the package manager resolves it. Any
     * exception is sent to Crashlytics and the preference stays false, so the next onCreate tries
     * again.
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
            List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                startActivity(intent);
                PreferenceUtils.setNotificationSettingActive(true);

            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Coordinates are stored as strings, for example latitude 12.5 gives "12.5". A fix of exactly
     * latitude 0.0 is stored as "0.0" and then handled as missing, showing the toast. A deep-link
     * request replays the stored value instead of calling switchView.
     */
    @Override
    public void onLocationChanged(Location location) {
        dismissProgress();
        saveLocationAddress(location);
        PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
        PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
        Timber.wtf(">>>>onLocationChanged");

        if (isfromDeepLink) {
            isfromDeepLink = false;
            deeplink(PreferenceUtils.getDeeplinkValue(""));
        } else {
            if (PreferenceUtils.getDummyLat("0.0").equals("0.0")) {
                Toast.makeText(getApplicationContext(), "Please try again", Toast.LENGTH_SHORT).show();
            } else
                switchView();
        }
    }

    /**
     * Only hides the progress dialog and logs the reason. Because getLocations already cleared
     * Constants.GET_LOCATION, the next getLocations call relies on the stored latitude instead of
     * requesting a new fix.
     */
    @Override
    public void onLocationFailed(int type) {
        dismissProgress();
        Timber.wtf("FailReason" + Defaults.onLocationFailed(type));

    }


    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
        }
    }

    /**
     * Each discover-type name starts ActivityDiscover with a TYPE extra. Most pass the name
     * through, but "youtube videos trending" becomes "TRENDING" and "youtube videos categories"
     * becomes "YOUTUBE_CATEGORIES". NEW_TASK with CLEAR_TASK clears the current task, so this
     * landing screen is removed. Names with no case do nothing.
     */
    public void deeplink(String s) {
        switch (s) {

            case "youtube videos trending":
                Intent intent1 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent1.putExtra("From deep link", true);
                intent1.putExtra("TYPE", "TRENDING");
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent1);
                break;
            case "youtube videos categories":
                Intent intent2 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent2.putExtra("From deep link", true);
                intent2.putExtra("TYPE", "YOUTUBE_CATEGORIES");
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent2);
                break;
            case "search":
                Intent intent3 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent3.putExtra("From deep link", true);
                intent3.putExtra("TYPE", "search");
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent3);
                break;
            case "groupon":
                Intent intent4 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent4.putExtra("From deep link", true);
                intent4.putExtra("TYPE", "groupon");
                intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent4);
                break;
            case "coupondunia":
                Intent intent5 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent5.putExtra("From deep link", true);
                intent5.putExtra("TYPE", "coupondunia");
                intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent5);
                break;
            case "movie":
                Intent intent6 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent6.putExtra("From deep link", true);
                intent6.putExtra("TYPE", "movie");
                intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent6);
                break;
            case "ola":
                Intent intent7 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent7.putExtra("From deep link", true);
                intent7.putExtra("TYPE", "ola");
                intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent7);
                break;
            case "uber":
                Intent intent8 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent8.putExtra("From deep link", true);
                intent8.putExtra("TYPE", "uber");
                intent8.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent8);
                break;
            case "Careem":
                Intent intent9 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent9.putExtra("From deep link", true);
                intent9.putExtra("TYPE", "careem");
                intent9.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent9);
                break;
            case "food order online":
                Intent intent10 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent10.putExtra("From deep link", true);
                intent10.putExtra("TYPE", "food order online");
                intent10.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent10);
                break;
            case "food top rated":
                Intent intent11 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent11.putExtra("From deep link", true);
                intent11.putExtra("TYPE", "food top rated");
                intent11.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent11);
                break;
            case "food nearby":
                Intent intent12 = new Intent(MainApplication.mContext, ActivityDiscover.class);
                intent12.putExtra("From deep link", true);
                intent12.putExtra("TYPE", "food nearby");
                intent12.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent12);
                break;

            // The bot is started for a result without the task-clearing flags, so this screen
            // stays underneath it.
            case "floda":
                Intent intentFloda = new Intent(this, ActivityBot.class);
                intentFloda.putExtra("TITLE", "Floda");
                intentFloda.putExtra("SENDER_ID", "bot");
                intentFloda.putExtra("HAS_LEFT", false);
                startActivityForResult(intentFloda, 1208);
                break;
        }
    }

    /**
     * Waits up to 20 s for a fix and skips the last known location, so only fresh fixes count. It
     * may prompt through the settings API, falls back to the default providers, and allows 2
     * retries when the connection is suspended.
     */
    public GooglePlayServicesConfiguration.Builder googlePlayServicesConfigBuilder() {
        GooglePlayServicesConfiguration.Builder builder = new GooglePlayServicesConfiguration.Builder()
                .locationRequest(Defaults.createDefaultLocationRequest())
                .fallbackToDefault(true)
                .askForGooglePlayServices(false)
                .askForSettingsApi(true)
                .failOnConnectionSuspended(true)
                .failOnSettingsApiSuspended(false)
                .ignoreLastKnowLocation(true)
                .setWaitPeriod(20 * 1000)
                .suspendedConnectionRetryCount(2);

        return builder;
    }

    /**
     * Asks for updates every 5 s with no distance threshold, and accepts fixes with accuracy of 10
     * m or better that are no older than 5 * 60 * 1000 = 300000 ms. Waits of 20 s are set under
     * keys 2 and 3.
     */
    public DefaultProviderConfiguration.Builder defaultServiceConfigBuilder() {
        DefaultProviderConfiguration.Builder builder = new DefaultProviderConfiguration.Builder()
                .requiredTimeInterval(5 * 1000)
                .requiredDistanceInterval(0)
                .acceptableAccuracy(10.0f)
                .acceptableTimePeriod(5 * 60 * 1000)
                .setWaitPeriod(2, 20 * 1000)
                .setWaitPeriod(3, 20 * 1000);

        return builder;
    }

    /**
     * Back first returns to page 0. Only on page 0 does it pop the framework fragment manager's
     * back stack, which is separate from the support manager used for the sheets, before the
     * default behaviour closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (currentPage != 0) {
            viewPager.setCurrentItem(0);
        } else {

            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        }

    }

    /**
     * Verticals are rewritten only when the server's version differs from the stored one. For
     * example, a stored default of 0 and a returned 5 saves the verticals as JSON and records 5,
     * so onCreate's next update call sends 5.
     */
    @Override
    public void onUpdateSuccess(UpdateModel updateModel, boolean flag) {
        int pv = updateModel.getFloPartners().getVerticalsJsonVersion();
        if (pv != PreferenceUtils.getFloVerticalVersion(0)) {
            PreferenceUtils.setFloVerticalVersion(pv);
            Gson gson = new Gson();
            String json = gson.toJson(updateModel.getFloPartners().getVerticals());
            PreferenceUtils.setFloVerticalJsonObject(json);
        }

    }

    @Override
    public void onUpdateError(String errorBody) {

    }

    /**
     * Queued as a category 7 Payload with the shared text. The id and username default to "" if
     * unset, and unlike the image path nothing is skipped in that case.
     */
    void handleSharedText(String requiredText) {
        MainApplication.payload = new Payload(7, PreferenceUtils.getCurrentUserId(""), PreferenceUtils.getCurrentUserUsername(""), new Text(requiredText), System.currentTimeMillis());
    }

    void handleSharedImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
        }
    }

    /**
     * The dialog is created once and reused, and show is called only when it is not already
     * visible, so repeated location requests do not stack dialogs.
     */
    private void displayProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.getWindow().addFlags(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage("Getting location.");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Proceeds only when the create-group fragment requests a group and the trimmed name is not
     * empty; otherwise it logs an unsuccessful event. With a picture path, write permission is
     * needed before the upload-then-send path, and a denial drops the group. Without a path, the
     * group is sent at once with an empty picture URL and an empty thumb.
     */
    public void onDismissCalled(final ArrayList<String> memberIds, final ArrayList<String> memberNames, String filepath, final String groupRandomId) {
        if (FragmentMenuCreateGroup.needCreateGroup && FragmentMenuCreateGroup.groupName.trim().length() > 0) {
            final String username = PreferenceUtils.getCurrentUserUsername("");
            pictureUrl = filepath;
            if (pictureUrl.length() > 0) {
                Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).
                        withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {

                                createDirectories();
                                uploadPictureAndSendGroup(pictureUrl, memberIds, memberNames, "", "", groupRandomId);

                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {

                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
            } else {
                sendGroupToServer(memberIds, memberNames, "", "", groupRandomId, "", "");
            }
        }else{
            SingletonCleverTap clevertap = new SingletonCleverTap("created group", "Unsuccessful");
        }
    }


    /**
     * Counts chats with at least one unread message, not the total number of messages. Examples: 0
     * hides the badge, 5 shows "5", and 150 shows "99+".
     */
    public void unreadCount(List<ChatOverview> chatOverviewList) {
        int count = 0;
        for (ChatOverview chatOverview : chatOverviewList) {
            count = chatOverview.getUnreadCount() > 0 ? ++count : count;
        }
        if (count == 0) {
            textViewTotalUnreadCount.setText("");
            textViewTotalUnreadCount.setVisibility(View.GONE);
        } else if (count > 99) {
            textViewTotalUnreadCount.setText("99+");
            textViewTotalUnreadCount.setVisibility(View.VISIBLE);
        } else {
            textViewTotalUnreadCount.setText(count + "");
            textViewTotalUnreadCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The sender type comes from the id prefix, for example "bot..." gives "Floda", and any id
     * without a known prefix gives "Single". Each listed category logs one "Notif Clicked" event
     * with its label, and an unlisted category logs nothing.
     */
    private void cleverTapEvents(Payload payload) {

        String senderType ="";
        if (payload.getSenderId().startsWith("group")) senderType = "Group";
        else if (payload.getSenderId().startsWith("bot")) senderType = "Floda";
        else if (payload.getSenderId().startsWith("secret")) senderType = "Secret";
        else senderType = "Single";

        switch (payload.category) {
            case 14:
                SingletonCleverTap clevertapDeals = new SingletonCleverTap("Notif Clicked",senderType,"Deal",1);break;
            case 7:
                SingletonCleverTap clevertapText = new SingletonCleverTap("Notif Clicked",senderType ,"Text",1);break;
            case 9:
                SingletonCleverTap clevertapVideo = new SingletonCleverTap("Notif Clicked", senderType,"Video",1);break;
            case 41:
                SingletonCleverTap clevertapLocation = new SingletonCleverTap("Notif Clicked", senderType,"Location share",1);break;
            case 11:
                SingletonCleverTap clevertapMovie = new SingletonCleverTap("Notif Clicked", senderType,"Movie",1);break;
            case 32:
                SingletonCleverTap clevertapPing = new SingletonCleverTap("Notif Clicked", senderType,"Ping",1);break;
            case 15:
                SingletonCleverTap clevertapGif = new SingletonCleverTap("Notif Clicked", senderType,"Gif",1);break;
            case 19:
                // Category 19 data is parsed as a CategoryFile and its type is checked against the
                // image, video, audio and document extension lists in that order. The first match
                // decides the label, and no match falls back to "File".
                CategoryFile categoryFile = new Gson().fromJson(Payload.dataToString(payload.data), new TypeToken<CategoryFile>() {
                }.getType());
                if (Arrays.asList(Constants.IMAGES_EXTENSIONS).contains(categoryFile.getType())) {
                    SingletonCleverTap clevertap = new SingletonCleverTap("Notif Clicked", senderType ,"Image",1);
                }
                else if (Arrays.asList(Constants.VIDEO_EXTENSIONS).contains(categoryFile.getType())) {
                    SingletonCleverTap clevertap = new SingletonCleverTap("Notif Clicked",senderType ,"Video",1);
                } else if (Arrays.asList(Constants.AUDIO_EXTENSIONS).contains(categoryFile.getType())) {
                    SingletonCleverTap clevertap = new SingletonCleverTap("Notif Clicked",senderType ,"Audio",1);
                } else if (Arrays.asList(Constants.DOC_EXTENSIONS).contains(categoryFile.getType())) {
                    SingletonCleverTap clevertap = new SingletonCleverTap("Notif Clicked", senderType,"Document",1);
                } else {
                    // File
                    SingletonCleverTap clevertap = new SingletonCleverTap("Notif Clicked", senderType,"File",1);

                }break;
            case 33:
                SingletonCleverTap clevertapSticker = new SingletonCleverTap("Notif Clicked", senderType,"Sticker sent",1);break;
            case 36:
                SingletonCleverTap clevertapAudioSticker = new SingletonCleverTap("Notif Clicked", senderType,"Audio Sticker",1);break;
            case 10:
                SingletonCleverTap clevertapFood = new SingletonCleverTap("Notif Clicked", senderType,"Main Discover Food",1);break;
            case 40:
                SingletonCleverTap clevertapContact = new SingletonCleverTap("Notif Clicked",senderType ,"Contact share",1);break;
    }
}}
