/*
 * Shows a chat screen with the fixed peer held in toId. Stored chat rows are loaded into two
 * index-aligned lists, messages and messageTimes, which are shown through
 * FragmentConversationAdapter. Local broadcasts from MqttConnectionManagerService keep those lists
 * current for new, edited, deleted and sent messages. Typed text and tapped quick-reply options
 * are sent by briefly binding the service, which saves the message, broadcasts it back to this
 * screen and publishes it. Layout listeners measure and store the soft keyboard height and
 * collapse or expand the toolbar as the keyboard appears, while lifecycle callbacks register
 * receivers and presence subscriptions and then remove them.
 */
package com.obrivia.app.features.conversation;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Crud;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.Edit;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.DialogRationaleLocation;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.utils.WrapContentLinearLayoutManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Subscriber;

public class ActivityBot extends AppCompatActivity implements FragmentConversationAdapter.AdapterToFrag {
    /**
     * Static, so every instance shares it. It is the peer id used for database queries, for the
     * action of notificationReceiver's filter, for presence calls and for publishing.
     */
    public static String toId = "bot";
    /**
     * Created in setupRecycler. receiver drops every broadcast while this is still null.
     */
    FragmentConversationAdapter adapter;

    @BindView(R.id.back_button)
    View backButton;

    @BindView(R.id.bottom_bar)
    View bottomBar;

    OptionsAdapter optionsAdapter;

    WrapContentLinearLayoutManager layoutManager;

    @BindView(R.id.editText)
    EditText editText;

    float collapsedTitleSize;
    float expandedTitleSize;
    float titleSizeDelta;

    private DialogVerifyUser mDialogVerifyUser;
    @BindView(R.id.recycler_options)
    RecyclerView recyclerOptions;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.send_wrapper)
    View send;

    @BindView(R.id.shadow)
    View shadow;

    @BindView(R.id.send)
    View textButtonSend;

    @BindView(R.id.time)
    TextView textViewTime;

    @BindView(R.id.title1)
    TextView title;

    /**
     * messages and messageTimes are parallel: messageTimes.get(i) is the time of messages.get(i).
     * Broadcast handling finds rows by looking up the time, so any change to one list must be made
     * to the other at the same index. Both list objects are also passed to the adapter.
     */
    ArrayList<Chat> messages = new ArrayList<>();
    ArrayList<Long> messageTimes = new ArrayList<>();

    /**
     * Set to true in onCreate and cleared by intializeData within the same onCreate. By the time
     * onResume runs it is false, so onResume refreshes the adapter.
     */
    private boolean isFirstTime = false;
    private boolean isActivityBot = true;
    private boolean isToolbarExpanded = true;
    /**
     * Largest accepted keyboard height in pixels, 0 until the first measurement. Each accepted
     * value is also saved through PreferenceUtils.
     */
    int keyboardHeight = 0;

    /**
     * Set by the delayed layout check in setupRecycler. onResume resets it to false, so the next
     * check that sees the keyboard collapses the toolbar again.
     */
    boolean keyboardShown = false;

    /**
     * Tracks whether notificationReceiver is registered. onResume, onPause and the content_holder
     * layout listener all check it before registering or unregistering, so none of them registers
     * it twice or removes it when it is absent.
     */
    private boolean isNotificationRegistered = false;
    /**
     * Its filter holds only the action named by toId. Registration is toggled on and off as
     * described for isNotificationRegistered.
     */
    private final BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {

            // The dialog is skipped while the activity is finishing, because its window is being
            // torn down.
            if (intent.getAction().equals("USER_INACTIVE") && !isFinishing()) {
                DialogVerifyUser mDialogVerifyUser = new DialogVerifyUser(ActivityBot.this);
            } else {
                final String currentUserId = PreferenceUtils.getCurrentUserId(null);
                Payload p;
                if ((p = (Payload) intent.getSerializableExtra("payload")) != null) {
                }
            }

        }
    };
    /**
     * Handles the four actions added in onCreate. Only payloads sent by the current user or by
     * toId are acted on, so a broadcast about another conversation on the same actions is ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, final Intent intent) {
            // The receiver is registered just before setupRecycler creates the adapter. Any
            // broadcast that arrives before the adapter exists is dropped.
            if (adapter == null) {
                return;
            }
            if (intent.getAction().equals("USER_INACTIVE")) {
                if (!isFinishing()) {
                    DialogVerifyUser mDialogVerifyUser = new DialogVerifyUser(ActivityBot.this);
                }
            } else {
                final String currentUserId = PreferenceUtils.getCurrentUserId(null);
                final Payload p = (Payload) intent.getSerializableExtra("payload");
                // For example, a MESSAGE_UPDATE whose sender is neither the stored user id nor the
                // toId peer falls through with no change. USER_INACTIVE is handled above without
                // reading any payload.
                if (p.senderId.equals(currentUserId) || p.senderId.equals(toId)) {
                    if (intent.getAction().equals("MESSAGE_UPDATE")) {
                        processMessage(p);

                    } else if (intent.getAction().equals("BOT_OPTIONS")) {
                        // The options are read again from PreferenceUtils rather than from the
                        // payload, so the service must store them before sending this broadcast.
                        showOptions();
                    } else if (intent.getAction().equals("SENT_UPDATE")) {
                        processSent(p);
                    }
                }
            }
        }

        // Dispatches on the payload category. Edits and deletions locate the row by its timestamp.
        // Every other category appends a row that is loaded from the database.
        private void processMessage(Payload p) {
            // 16: edited message, 30: deleted message
            if (p.getCategory() == 16) {
                Long time = ((Edit) p.data).time;
                // The lookup compares boxed Long values with equals. The size check keeps a stale
                // index from reaching messages if the two lists ever differ in length.
                int index = messageTimes.indexOf(time);
                if (index != -1 && messages.size() > index) {
                    // The edited row is reloaded from the database rather than built from the
                    // payload. It must already be saved when the broadcast arrives, or nothing
                    // changes.
                    Chat chat = Crud.getMessageByTime(toId, ((Edit) p.data).time);
                    if (chat != null) {
                        messages.set(index, chat);
                        adapter.notifyItemChanged(index);
                    }
                }
            } else if (p.getCategory() == 30) {
                Long time = ((CategoryDelete) p.data).time;
                int index = messageTimes.indexOf(time);
                if (index != -1 && messages.size() > index) {
                    messages.remove(index);
                    // time is a boxed Long, so this call resolves to remove(Object) and deletes
                    // the first equal timestamp. An int argument would call remove(int) and delete
                    // by position instead.
                    messageTimes.remove(time);
                    adapter.notifyItemRemoved(index);
                }
            } else {
                // The new row is found by the payload time. If the service has not saved it yet,
                // chat is null and nothing is appended.
                Chat chat = Crud.getMessageByTime(toId, p.time);
                if (chat != null) {
                    // Only rows not sent by this user get status 3, and the change is saved at
                    // once.
                    if (!chat.isMine) {
                        chat.status = 3;
                        chat.save();
                    }
                    messages.add(chat);
                    messageTimes.add(chat.time);
                    // The row was appended, so its position is the last index. For example, with
                    // 10 rows it is inserted at 9.
                    adapter.notifyItemInserted(messages.size() - 1);
                    if (!isFinishing()) {
                        // Tells other local listeners that the toId conversation has been read. It
                        // is skipped once the activity is finishing.
                        Intent intent2 = new Intent("INTENT_MSG_READ");
                        intent2.putExtra("USER_ID", toId);
                        LocalBroadcastManager.getInstance(ActivityBot.this).sendBroadcast(intent2);

                    }
                    recyclerView.smoothScrollToPosition(messages.size() - 1);
                }
            }
        }

        // Looks up the row by the payload time and sets its status to 1. Only the in-memory row is
        // changed here; it is not saved.
        private void processSent(Payload p) {
            Long time = (p.time);
            int index = messageTimes.indexOf(time);
            if (index != -1 && messages.size() > index) {
                messages.get(index).status = 1;
                adapter.notifyItemChanged(index);
            }
        }

    };

    /**
     * The order matters. ButterKnife.bind must run before any bound view is touched, and
     * setupRecycler must run before showOptions and intializeData. intializeData calls
     * adapter.notifyDataSetChanged, which needs the adapter to exist.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bot);
        // The bindService calls in this class pass flags 0, not BIND_AUTO_CREATE. They only
        // connect to a service that is already running, so it is started here.
        startService(new Intent(this, MqttConnectionManagerService.class));
        ButterKnife.bind(this);
        isFirstTime = true;
        // Static flag. It is cleared in onPause only when the activity is finishing.
        MainApplication.isActivityBotVisible = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("USER_INACTIVE");
        filter.addAction("MESSAGE_UPDATE");
        filter.addAction("SENT_UPDATE");
        filter.addAction("BOT_OPTIONS");
        // This receiver stays registered through pause and resume. It is unregistered in onPause
        // when the activity is finishing, and otherwise in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        setupRecycler();
        showOptions();
        // Marks the stored unread rows for toId as read before they are loaded and shown.
        markRead();

        intializeData();
        final TextView view = (TextView) findViewById(R.id.title1);
        // These are the title text sizes in pixels. At a font scale of 1 and density 2, 10sp is
        // 20px and 9.2sp is 18.4px, which gives a delta of 1.6px.
        titleSizeDelta = spToPx(10) - spToPx(9.2f);
        collapsedTitleSize = spToPx(9.2f);
        expandedTitleSize = spToPx(10);

        // The help dialog is only created while the activity is not finishing.
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isFinishing()) {
                    new DialogFlodaHelp(ActivityBot.this);
                }
            }
        });

        final Resources resources = getResources();
        final View parentWrapper = findViewById(R.id.parent_wrapper);
        // Estimates the soft keyboard height from the part of the window that remains visible. The
        // navigation bar and status bar heights are subtracted, so only the keyboard is left in
        // the difference.
        parentWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                parentWrapper.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentWrapper.getRootView().getHeight();
                int heightDiff;
                // getIdentifier returns 0 when the platform has no such dimension. In that case
                // the height stays 0.
                int resourceId = ActivityBot.this.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
                int navBarHeight = 0;
                int statusBarHeight = 0;
                if (resourceId > 0) {
                    // The navigation bar height is only subtracted when on-screen keys take up
                    // space, as judged by hasSoftKeys.
                    if (hasSoftKeys()) {
                        navBarHeight = resources.getDimensionPixelSize(resourceId);
                    }
                }
                resourceId = ActivityBot.this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    statusBarHeight = resources.getDimensionPixelSize(resourceId);
                }

                // Example: a root height of 1920, a visible frame of 1000, no soft keys and a 72px
                // status bar give a difference of 1920 - 1000 - 0 - 72 = 848.
                heightDiff = screenHeight - (r.bottom - r.top) - navBarHeight - statusBarHeight;
                // Differences of 200px or less are taken as no keyboard. A new value is accepted
                // only if it is larger than the stored one. After the first measurement it may
                // also grow by at most dpToPx(60) at a time. At density 3 that limit is 180.5, so
                // 848 followed by 880 is accepted, while 848 followed by 1300 is ignored.
                if (heightDiff > 200 && keyboardHeight < heightDiff) {
                    if (keyboardHeight == 0 || heightDiff - keyboardHeight <= dpToPx(60)) {
                        PreferenceUtils.setKeyboardHeight(heightDiff + "");
                        keyboardHeight = heightDiff;
                    }
                }
            }
        });


        final View replyDetailsWrapper = findViewById(R.id.content_holder);
        // When content_holder has zero height, notificationReceiver is registered. When it has any
        // height, the receiver is removed. This runs on every layout pass.
        replyDetailsWrapper.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (replyDetailsWrapper.getHeight() == 0) {
                    if (!isNotificationRegistered) {
                        IntentFilter filter = new IntentFilter();
                        filter.addAction(toId);
                        LocalBroadcastManager
                                .getInstance(ActivityBot.this)
                                .registerReceiver(notificationReceiver, filter);
                        isNotificationRegistered = true;
                    }
                } else {
                    if (isNotificationRegistered) {
                        LocalBroadcastManager
                                .getInstance(ActivityBot.this)
                                .unregisterReceiver(notificationReceiver);

                        isNotificationRegistered = false;
                    }
                }
            }
        });


        // A static one-shot flag. It is cleared before fetching, so only one onCreate acts on each
        // time it is set.
        if (Constants.GET_LOCATION) {
            Constants.GET_LOCATION = false;
            fetchLocation(this);
        }
        // The result is set at creation, so the caller receives RESULT_OK with toId when this
        // activity finishes.
        Intent intent = new Intent();
        intent.putExtra("toId", toId);
        setResult(RESULT_OK, intent);
    }

    /**
     * Builds a folder tree under the external storage root, named from the app_name string, and
     * adds .nomedia marker files. A missing marker makes createNewFile throw IOException, which is
     * caught and printed.
     */
    public void createDirectories() {

        File deleted = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + getString(R.string.app_name));

        File profileicDir = new File(deleted.getAbsolutePath() + File.separator + "Flochat Images");
        File profilepicDir = new File(deleted.getAbsolutePath() + File.separator + "Flochat profile pic");
        File fileDir = new File(deleted.getAbsolutePath() + File.separator + "Flochat File");
        File documentDir = new File(deleted.getAbsolutePath() + File.separator + "Flochat Documents");
        File audioDir = new File(deleted.getAbsolutePath() + File.separator + "Flochat Audio");
        File videoDir = new File(deleted.getAbsolutePath() + File.separator + "Flochat Video");
        File sentDir = new File(deleted.getAbsolutePath() + File.separator + "sent");
        File tempDir = new File(deleted.getAbsolutePath() + File.separator + "temp");
        File noMediaDir = new File(profilepicDir.getAbsolutePath() + File.separator + ".nomedia");
        File sentNoMediaDir = new File(sentDir.getAbsolutePath() + File.separator + ".nomedia");
        File sentNoMediaDirt = new File(sentDir.getAbsolutePath() + File.separator + ".nomedia");

        // mkdir creates only one level. The root folder has to be created before any folder inside
        // it, which is why it comes first.
        if (!deleted.exists()) {
            deleted.mkdir();
        }
        if (!profileicDir.exists()) {
            profileicDir.mkdir();
        }
        if (!fileDir.exists()) {
            fileDir.mkdir();
        }
        if (!sentDir.exists()) {
            sentDir.mkdir();
        }
        if (!documentDir.exists()) {
            documentDir.mkdir();
        }
        if (!audioDir.exists()) {
            audioDir.mkdir();
        }
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }
        if (!profilepicDir.exists()) {
            profilepicDir.mkdir();
        }
        if (!tempDir.exists()) {
            tempDir.mkdir();
        }
        // The marker inside profilepicDir is created after that folder's mkdir above, because
        // createNewFile needs its parent folder to exist.
        if (!noMediaDir.exists()) {
            try {
                noMediaDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!sentNoMediaDir.exists()) {
            try {
                sentNoMediaDir.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (!sentNoMediaDirt.exists()) {
            try {
                sentNoMediaDirt.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * From API 17 on, compares the real display size with the size given to the app. Any shortfall
     * means on-screen keys are using space; for example, real 1080x1920 against app 1080x1794
     * returns true. On older versions, on-screen keys are assumed when the device has neither a
     * permanent menu key nor a back key.
     */
    public boolean hasSoftKeys() {
        boolean hasSoftwareKeys = true;
        if (Build.VERSION.SDK_INT >= 17) {

            Display d = getWindowManager().getDefaultDisplay();


            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);


            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;


            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;


            hasSoftwareKeys = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        } else {
            boolean hasMenu = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            hasSoftwareKeys = !hasMenu && !hasBackKey;
        }
        return hasSoftwareKeys;
    }

    /**
     * Refills the same list objects instead of replacing them, because the adapter holds
     * references to these exact lists. Scrolling to the last row is delayed by 200 ms so the
     * recycler can lay out the new data first.
     */
    private void intializeData() {
        messages.clear();
        messageTimes.clear();
        messages.addAll(Crud.getUserChat(toId));
        for (Chat chat : messages) {
            messageTimes.add(chat.time);
        }
        isFirstTime = false;
        adapter.notifyDataSetChanged();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(messages.size() - 1);
            }
        }, 200);
    }

    /**
     * Requests coarse location through Dexter. Once it is granted, the last known position is
     * stored as latitude and longitude strings in PreferenceUtils. If a rationale is needed, the
     * request continues or is cancelled when the rationale dialog closes, depending on
     * DialogRationaleLocation.needProceed. A null or finishing activity returns at once.
     */
    public void fetchLocation(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(activity);
                        // The permission is checked again right before the location call, and
                        // either fine or coarse location is enough.
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            locationProvider.getLastKnownLocation()
                                    .subscribe(new Subscriber<Location>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(Location location) {
                                            // The last known location can be null when the device
                                            // has no cached fix. Nothing is stored in that case.
                                            if (location != null) {
                                                PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
                                                PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
                                            }
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, final PermissionToken token) {
                        final DialogRationaleLocation mDialogRationaleLocation = new DialogRationaleLocation(activity);
                        mDialogRationaleLocation.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The token is resolved in both branches, so the permission
                                // request does not stay pending after the dialog is dismissed.
                                if (DialogRationaleLocation.needProceed) {
                                    token.continuePermissionRequest();
                                } else {
                                    token.cancelPermissionRequest();
                                }
                            }
                        });
                    }
                }).check();
    }

    /**
     * An empty timestamp string means there are no unread rows for toId, and no update is made.
     * Otherwise every listed row gets the current time as its read time.
     */
    public void markRead() {
        long mReadTimeStamp = System.currentTimeMillis();

        String mUserChatTimeStamps = Crud.getUserUnreadChatTimestamps(toId);
        if (!mUserChatTimeStamps.equals("")) {

            Crud.updateRead(mUserChatTimeStamps, mReadTimeStamp);
        }
    }

    /**
     * Re-registers notificationReceiver if needed, resets the static notification count, clears
     * notification 1, and subscribes to presence and typing for toId. It then refreshes the list
     * and checks whether the user must be verified or must update.
     */
    @Override
    public void onResume() {
        super.onResume();
        keyboardShown = false;
        if (!isNotificationRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(toId);
            LocalBroadcastManager
                    .getInstance(this)
                    .registerReceiver(notificationReceiver, filter);
            isNotificationRegistered = true;
        }
        MqttConnectionManagerService.count = 0;
        Utility.clearNotification(1);
        subscribePresenceAndTyping(toId);

        if (!isFirstTime) {
            adapter.notifyDataSetChanged();
        }
        boolean isActive = PreferenceUtils.getIsActive(true);
        // The force-update check runs only when no verify dialog is showing. A new verify dialog
        // is created when the stored active flag is false.
        if (mDialogVerifyUser == null || !mDialogVerifyUser.isShowing()) {
            if (!isActive) {
                if (!isFinishing()) {
                    mDialogVerifyUser = new DialogVerifyUser(this);
                }
            }

            forceUpdateRequireCheck();
        }
    }

    /**
     * When the stored update status equals 2, shows a dialog with the stored message. It cannot be
     * cancelled, and its only button opens the app's store page through an ACTION_VIEW intent.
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
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obrivia.app&hl=en_IN"));
                    startActivity(browserIntent);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * notificationReceiver and the presence subscription are removed on every pause. onResume adds
     * them back.
     */
    @Override
    public void onPause() {
        if (isNotificationRegistered) {
            LocalBroadcastManager
                    .getInstance(this)
                    .unregisterReceiver(notificationReceiver);
            isNotificationRegistered = false;
        }

        unSubscribePresenceAndTyping(toId);

        if (isFinishing()) {
            MainApplication.isActivityBotVisible = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        unSubscribePresenceAndTyping(toId);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * A one-shot binding. With flags 0 it connects only because onCreate started the service. The
     * call runs later, on connection, and the connection unbinds itself right after.
     */
    public void subscribePresenceAndTyping(final String mUserId) {
        Intent intent = new Intent(this, MqttConnectionManagerService.class);

        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                service.subscribePresenceAndTyping(mUserId);
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    /**
     * Mirrors subscribePresenceAndTyping: connects to the running service, unsubscribes toId and
     * then unbinds.
     */
    public void unSubscribePresenceAndTyping(final String mUserId) {
        Intent intent = new Intent(this, MqttConnectionManagerService.class);

        bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                service.unSubscribePresenceAndTyping(mUserId);
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    /**
     * Options are stored as one comma-separated string. An empty string hides the row. Otherwise a
     * new adapter and layout manager are attached each time this runs.
     */
    private void showOptions() {
        String options = PreferenceUtils.getBotOptions("");
        if (!options.equals("")) {
            recyclerOptions.setVisibility(View.VISIBLE);
            optionsAdapter = new OptionsAdapter(options);
            WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            recyclerOptions.setLayoutManager(mLayoutManager);
            recyclerOptions.setItemAnimator(new DefaultItemAnimator());
            recyclerOptions.setAdapter(optionsAdapter);
        } else {
            recyclerOptions.setVisibility(View.GONE);
        }

    }

    private void createChatList() {
        messages = Crud.getUserChat(toId);
        for (Chat m : messages) {
            messageTimes.add(m.time);
        }
    }

    /**
     * stackFromEnd keeps a short conversation anchored to the bottom. The decoration adds 56dp
     * above the first row.
     */
    private void setupRecycler() {
        layoutManager = new WrapContentLinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new SpacesItemDecoration((int) dpToPx(56)));

        String photoUrl = getIntent().getStringExtra("THUMB");
        // Glide is given the activity only when Utility approves it as a context. Otherwise the
        // application context is used.
        Context glideContext = Utility.isValidContextForGlide(this) ? this : getApplicationContext();
        adapter = new FragmentConversationAdapter(
                Glide.with(glideContext), photoUrl,
                recyclerView, messageTimes, messages, toId, false, getSupportFragmentManager(),
                this, "Floda", false, isActivityBot);
        recyclerView.setAdapter(adapter);


        final View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        // Every layout pass posts a new check that runs 2000 ms later. The toolbar collapses only
        // on a change from hidden to shown and expands only on a change from shown to hidden.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A large height difference means the soft keyboard is shown
                        int heightDiff = contentView.getRootView().getHeight() - contentView.getHeight() - softKeyDiff();
                        if (heightDiff > 100) {
                            if (!keyboardShown) {
                                collapseToolbar();
                            }
                            keyboardShown = true;
                        } else {
                            if (keyboardShown) {
                                expandToolbar();
                                keyboardShown = false;
                            }
                        }
                    }
                }, 2000);
            }
        });
    }

    /**
     * The isToolbarExpanded guard keeps the animation from running twice. Over 540 ms, t goes from
     * 0 to 0.5, so cos(pi*t) falls from 1 to 0. The bottom bar and shadow rise by 42dp*(1-cos),
     * the title's left padding shrinks from 10dp to 0, the title shifts right by 42dp*sin, and the
     * back button padding grows to 4dp. At t=0.25, 1-cos is about 0.293, which is roughly 12.3dp
     * of lift.
     */
    private void collapseToolbar() {

        if (isToolbarExpanded) {

            isToolbarExpanded = false;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 0.5f);
            valueAnimator.setDuration(540);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float temp = (float) valueAnimator.getAnimatedValue();
                    bottomBar.setTranslationY(-(float) (dpToPx(42) * (1 - Math.cos(Math.PI * temp))));
                    shadow.setTranslationY(-(float) (dpToPx(42) * (1 - Math.cos(Math.PI * temp))));
                    title.setPadding((int) (dpToPx(10) * Math.cos(Math.PI * temp)), title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
                    title.setTranslationX((float) (dpToPx(42) * Math.sin(Math.PI * temp)));
                    backButton.setPadding(
                            (int) (dpToPx(4) * (1 - Math.cos(Math.PI * temp))),
                            (int) (dpToPx(4) * (1 - Math.cos(Math.PI * temp))),
                            (int) (dpToPx(4) * (1 - Math.cos(Math.PI * temp))),
                            (int) (dpToPx(4) * (1 - Math.cos(Math.PI * temp)))
                    );
                }
            });
            valueAnimator.start();

            // The pivot is at the left edge, halfway down a 48dp bar, so scaling to 0.8 shrinks
            // the title toward its left middle.
            title.setPivotX(0);
            title.setPivotY(dpToPx(48) / 2f);
            title
                    .animate()
                    .scaleX(0.8f)
                    .scaleY(0.8f)
                    .setDuration(540)
                    .start();
        }
    }

    /**
     * Runs the same formulas from t=0.5 back to 0. At t=0 every translation and the back button
     * padding return to 0, the title's left padding returns to 10dp, and the title scales back to
     * 1.
     */
    public void expandToolbar() {
        if (!isToolbarExpanded) {

            isToolbarExpanded = true;
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.5f, 0);
            valueAnimator.setDuration(540);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float temp = (float) valueAnimator.getAnimatedValue();
                    bottomBar.setTranslationY(-(float) (dpToPx(42) * (1 - Math.cos(Math.PI * temp))));
                    shadow.setTranslationY(-(float) (dpToPx(42) * (1 - Math.cos(Math.PI * temp))));

                    title.setPadding((int) (dpToPx(10) * Math.cos(Math.PI * temp)), title.getPaddingTop(), title.getPaddingRight(), title.getPaddingBottom());
                    title.setTranslationX((float) (dpToPx(42) * Math.sin(Math.PI * temp)));
                    backButton.setPadding(
                            (int) (dpToPx(4) * (1 - Math.cos(Math.PI * temp))),
                            (int) (dpToPx(4) * (1 - Math.cos(Math.PI * temp))),
                            (int) (dpToPx(4) * (1 - Math.cos(Math.PI * temp))),
                            (int) (dpToPx(4) * (1 - Math.cos(Math.PI * temp)))
                    );
                }
            });
            valueAnimator.start();

            title.setPivotX(0);
            title.setPivotY(dpToPx(48) / 2f);
            title
                    .animate()
                    .scaleX(1)
                    .scaleY(1)
                    .setDuration(540)
                    .start();
        }
    }

    /**
     * Fills the input and sends it at once, following the same path as tapping send.
     */
    public void populateEditText(String text) {
        editText.setText(text);
        sendMessage();
    }

    /**
     * Whitespace-only input is ignored. Nothing is sent unless both a user id and a username are
     * stored.
     */
    @OnClick(R.id.send)
    public void sendMessage() {

        final String message = editText.getText().toString();
        if (message.trim().length() != 0) {
            bindService(new Intent(this, MqttConnectionManagerService.class), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder iBinder) {
                    MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                    final String userId = PreferenceUtils.getCurrentUserId("");
                    final String userName = PreferenceUtils.getCurrentUserUsername("");
                    if (!userId.equals("") && !userName.equals("")) {
                        // The sender is the current user, which passes receiver's sender filter,
                        // and the payload time is used to find this row again.
                        Payload p = new Payload(7, userId, userName,
                                new Text(message), System.currentTimeMillis());
                        // The message is saved before the broadcast because processMessage loads
                        // the new row from the database by the payload time. Without the saved
                        // row, nothing would be appended.
                        service.saveVerticalToDb(p, true, toId);
                        service.broadcastToUi(p, "MESSAGE_UPDATE");
                        editText.setText("");
                        service.publishMessage(toId, p);
                        unbindService(this);
                        // Once the user sends anything, the quick options are hidden and cleared
                        // from preferences, so showOptions will not bring them back.
                        if (recyclerOptions.getVisibility() == View.VISIBLE) {
                            recyclerOptions.setVisibility(View.GONE);
                            PreferenceUtils.setBotOptions("");
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, 0);
        }
    }


    /**
     * Same save, broadcast and publish order as sendMessage, but without the empty check. The
     * caller hides and clears the options row.
     */
    public void sendOption(final String message) {
        bindService(new Intent(this, MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                MqttConnectionManagerService service = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                final String userName = PreferenceUtils.getCurrentUserUsername("");
                final String userId = PreferenceUtils.getCurrentUserId("");
                if (!userId.equals("") && !userName.equals("")) {
                    Payload p = new Payload(7, userId, userName,
                            new Text(message), System.currentTimeMillis());
                    service.saveVerticalToDb(p, true, toId);
                    service.broadcastToUi(p, "MESSAGE_UPDATE");
                    editText.setText("");
                    service.publishMessage(toId, p);
                    unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    @OnClick(2131820858)
    public void backButton() {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPublish(Payload p) {

    }

    /**
     * layoutManager is null until setupRecycler runs, and the call does nothing before then.
     */
    @Override
    public void scrollToPosition(int position) {
        if (layoutManager != null) {
            layoutManager.scrollToPosition(position);
        }
    }


    /**
     * Refills both lists in place and keeps them index-aligned. The adapter is not notified here.
     */
    private void refreshChatList(List<Chat> newList) {
        messages.clear();
        messageTimes.clear();

        messages.addAll(newList);
        for (Chat m : messages) {
            messageTimes.add(m.time);
        }
    }

    /**
     * The holder is set as the click listener on the option text. The text is read back at click
     * time, then sent, and the stored options are cleared so the row stays hidden.
     */
    class OptionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView optionText;

        public OptionsViewHolder(View view) {
            super(view);
            optionText = (TextView) view.findViewById(R.id.textView_option);
        }

        public void bindItem(String option) {
            optionText.setText(option);
            optionText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            recyclerOptions.setVisibility(View.GONE);
            sendOption(optionText.getText().toString());
            PreferenceUtils.setBotOptions("");
        }
    }

    /**
     * The string is split on commas each time it is asked for a count or an item. For example,
     * "Yes,No,Later" gives three items, with "No" at position 1. String.split drops trailing empty
     * parts, so "Yes,No," gives two items.
     */
    class OptionsAdapter extends RecyclerView.Adapter<OptionsViewHolder> {
        String options;

        public OptionsAdapter(String options) {
            this.options = options;
        }

        @Override
        public OptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_option_bot, parent, false);
            return new OptionsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(OptionsViewHolder holder, int position) {
            holder.bindItem(options.split(",")[position]);
        }

        @Override
        public int getItemCount() {
            return options.split(",").length;
        }
    }

    /**
     * Adds 0.5 so that an int cast rounds to the nearest pixel. At density 3, 42dp becomes 126.5,
     * which casts to 126.
     */
    public float dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return dp * scale + 0.5f;
    }

    /**
     * Uses the display metrics, so the result follows the user's font scale as well as density.
     */
    public float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }

    /**
     * Returns the navigation bar height only when the dimension exists and hasSoftKeys reports
     * on-screen keys. Otherwise it returns 0.
     */
    private int softKeyDiff() {
        int softKeyHeight = 0;
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0 && hasSoftKeys()) {
            softKeyHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return softKeyHeight;
    }

    /**
     * Only the row at adapter position 0 gets a top offset, equal to the space value. All other
     * rows keep the default offsets of zero.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Add top margin only for the first item
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
                outRect.bottom = 0;
            }
        }
    }
}
