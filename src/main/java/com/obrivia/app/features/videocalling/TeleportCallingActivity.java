/*
 * Runs one teleport from set-up to tear-down. onCreate starts the local preview and the filter
 * strip, registers for call-state broadcasts, and then takes one of three entries: answer, call
 * the given friend, or show the picker. Both call paths end in joinRoom, and the MQTT ask or
 * answer goes out only from onJoinChannelSuccess, once myUid is known. Engine callbacks are posted
 * to the UI thread, so the shared fields are read and written there. endTeleport is the one
 * teardown path for the buttons, the broadcasts, the ring timer and onDestroy, and it resets room,
 * flags and remote view so another friend can be called.
 */
package com.obrivia.app.features.videocalling;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.agora.openvcall.model.AGEventHandler;
import com.obrivia.app.agora.openvcall.model.WorkerThread;
import com.obrivia.app.agora.openvcall.tracker.AGTrackerWrapper;
import com.obrivia.app.agora.ui.AGControlView;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.stitch.TeleportImageProcessingActivity;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryTeleport;
import com.obrivia.app.models.teleport.version2.FiltersArray;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.FilterRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The teleport screen: a video call with one friend in which both faces are set into the same
 * scene (a filter's background, foreground and animated sequence). Without a friend in the
 * starting intent ("SENDER_ID"), the friend is picked from the list shown in the add_friend frame.
 *
 * Signalling goes over MQTT as category 39 (CategoryTeleport: room, state, own call id): 1 ask,
 * 3 answered, 7 asking stopped, 8 hung up. The peer's replies arrive as the local INTENT_CALL_*
 * broadcasts of TeleportHandler. Media goes through the application's worker thread. An answered
 * teleport ("IS_ANSWERED") joins the room of the stored request.
 */
public class TeleportCallingActivity extends AppCompatActivity implements AGEventHandler,
        AddFriendFragment.ToFilterFragment, FilterRequestsPresenter.ToFragmentFilter {

    /**
     * These codes go into every Payload that sendTeleportState builds. endTeleport picks 8 once
     * the friend has joined the channel and 7 before that.
     */
    static final int CATEGORY_TELEPORT = 39;
    static final int STATE_REQUEST = 1;
    static final int STATE_ANSWERED = 3;
    static final int STATE_REMOVED = 7;
    static final int STATE_DISCONNECTED = 8;

    /**
     * How long a request rings before it is given up, as for the other calls.
     */
    static final long RING_TIME = 60000;

    /**
     * These views are filled by ButterKnife.bind in onCreate and are null before that call.
     */
    RecyclerView recyclerViewFilter;
    ImageView yourFaceBackground;
    ImageView yourFaceForeground;
    ImageView yourFaceSequence;
    ImageView myFaceBackground;
    ImageView myFaceForeground;
    ImageView myFaceSequence;
    ImageView contactImage;
    ImageView removeFriend;
    ImageView imageView;
    ImageView locationDotMine;
    ImageView btnMute;
    View connectStatusWrapper;
    View overlay;
    View capture;
    ProgressBar progressBar;
    TextView contactName;
    FrameLayout yourFace;
    FrameLayout myFace;
    FrameLayout flFreindsFragmentContainer;
    RelativeLayout rootLayout;
    VideoView videoView;
    AGControlView mControlView;

    /**
     * Driven from onCreate, onResume, onPause and onDestroy, in step with the activity lifecycle.
     */
    private AGTrackerWrapper mTrackerWrapper;

    private String friendId;
    private String friendName;
    private String friendThumb;

    /**
     * An empty string means there is no room. endTeleport sends a state only while the room id is
     * non-empty and clears it at the end, so a second endTeleport sends nothing.
     */
    private String mRoomID = "";
    /**
     * True on the caller side. It decides whether a successful join sends state 1 or state 3, and
     * whether endTeleport drops the stored request.
     */
    private boolean isInitiator;
    /**
     * Set before joinChannel rather than on success. A teardown during the join therefore still
     * leaves the channel, and a join that completes after endTeleport sends no state.
     */
    private boolean isInChannel;
    /**
     * Becomes true only when the remote user joins the channel. Until then the ring timer can end
     * the call, and endTeleport sends 7 instead of 8.
     */
    private boolean isConnected;
    private boolean isMuted;
    /**
     * The uid the engine gave on join. sendTeleportState sends it as the call id with states 1 and
     * 3.
     */
    private int myUid;
    /**
     * onUserOffline ends the call only for this uid. endTeleport sets it back to 0.
     */
    private int remoteUid;

    private final List<FiltersArray> filters = new ArrayList<>();
    /**
     * An index into filters, or -1 for none. applyFilter keeps it in range, and the adapter shows
     * the matching thumbnail at full alpha.
     */
    private int selectedFilter = -1;
    private FilterAdapter filterAdapter;

    /**
     * Only one timer is kept. joinRoom replaces it, and onUserJoined and endTeleport cancel it.
     */
    private CountDownTimer ringTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_teleport_calling);
        ButterKnife.bind(this);

        mTrackerWrapper = new AGTrackerWrapper(this, 1);
        mTrackerWrapper.onCreate(this);
        mControlView.setOnEventListener(mTrackerWrapper.initUIEventListener(null));

        ((MainApplication) getApplication()).initWorkerThread();
        // The worker must exist, which the line above ensures. Registering here lets engine events
        // reach this screen, and onDestroy removes the handler again.
        worker().eventHandler().addEventHandler(this);
        startLocalPreview();

        initFilters();

        IntentFilter filter = new IntentFilter();
        // Registered also so that another incoming call finds this screen and is answered busy.
        filter.addAction("INTENT_CALL_INITIATED");
        filter.addAction("INTENT_CALL_DELIVERED");
        filter.addAction("INTENT_CALL_ANSWERED");
        filter.addAction("INTENT_CALL_DECLINED");
        filter.addAction("INTENT_CALL_BUSY");
        filter.addAction("INTENT_CALL_REMOVED");
        filter.addAction("INTENT_CALL_DISCONNECTED");
        filter.addAction("INTENT_CALL_INITIATOR_LEFT");
        // Registered before the start branch below, so no state broadcast for the new call can
        // arrive unheard. It is unregistered first thing in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(callStateReceiver, filter);

        Intent intent = getIntent();
        // Stays hidden until a friend is known. showFriend makes it visible.
        connectStatusWrapper.setVisibility(View.GONE);
        // An answered teleport takes precedence over SENDER_ID. With neither extra, the picker is
        // shown.
        if (intent.getBooleanExtra("IS_ANSWERED", false)) {
            answerTeleport();
        } else if (intent.getStringExtra("SENDER_ID") != null) {
            startTeleport(intent.getStringExtra("SENDER_ID"), intent.getStringExtra("TITLE"), intent.getStringExtra("THUMB"));
        } else {
            showFriendPicker();
        }
    }

    /**
     * Read from the application on every call rather than cached, so it always returns the worker
     * that initWorkerThread left there.
     */
    private WorkerThread worker() {
        return ((MainApplication) getApplication()).getWorkerThread();
    }

    private RtcEngine rtcEngine() {
        return worker().getRtcEngine();
    }

    private void startLocalPreview() {
        // A new renderer view replaces whatever myFace held, and the worker draws the local camera
        // into it.
        TextureView local = RtcEngine.CreateRendererView(getBaseContext());
        myFace.removeAllViews();
        myFace.addView(local, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        worker().preview(true, local, 0);
    }

    // ------------------------------------------------------------------ friend and call set-up

    private void showFriendPicker() {
        // Each call puts a new fragment into add_friend. commitAllowingStateLoss lets this run
        // even after the activity state was saved.
        flFreindsFragmentContainer.setVisibility(View.VISIBLE);
        AddFriendFragment fragment = new AddFriendFragment();
        fragment.setFriendToFilter(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.add_friend, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * Does nothing harmful when no picker is shown; it only hides the container.
     */
    private void hideFriendPicker() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.add_friend);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        flFreindsFragmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void friendAdded(FloMember member) {
        // Falls back to the username when the name is null or empty. For example, name "" and
        // username "x" gives "x".
        String name = (member.name == null || member.name.equals("")) ? member.username : member.name;
        startTeleport(member.id, name, member.thumb);
    }

    /**
     * The thumb may take three forms: empty gives the placeholder, an http URL goes through Glide,
     * and anything else is decoded as base64 image data.
     */
    private void showFriend(String status) {
        connectStatusWrapper.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        contactName.setText(status);
        if (friendThumb == null || friendThumb.equals("")) {
            contactImage.setImageResource(R.drawable.placeholder);
        } else if (friendThumb.startsWith("http")) {
            Glide.with(this).load(friendThumb).into(contactImage);
        } else {
            contactImage.setImageBitmap(Utility.getBitmapFromBase64(friendThumb));
        }
    }

    /**
     * Caller side: a new room "&lt;my id&gt;_&lt;now&gt;" is joined; the request goes out once
     * the join succeeded.
     */
    void startTeleport(String id, String name, String thumb) {
        // A missing id, or the user's own id, is ignored and the screen stays as it was.
        if (id == null || id.equals(PreferenceUtils.getCurrentUserId(""))) {
            return;
        }
        hideFriendPicker();
        friendId = id;
        // A null name becomes "", so the status texts never show "null".
        friendName = name == null ? "" : name;
        friendThumb = thumb;
        isInitiator = true;
        isConnected = false;
        showFriend("Teleporting to " + friendName + "...");

        // For example, user id 42 at time 1000 gives room "42_1000". The time part makes every
        // call's room new.
        mRoomID = PreferenceUtils.getCurrentUserId("") + "_" + System.currentTimeMillis();
        new CallLog(mRoomID, CATEGORY_TELEPORT, 2, friendId).save();
        new SingletonCleverTap("Teleport Call Initiated", "Clicked");
        // The ask is not sent here. It follows in onJoinChannelSuccess, after myUid has been set.
        joinRoom();
    }

    /**
     * Callee side: the room and the caller come from the request TeleportHandler stored.
     */
    private void answerTeleport() {
        // Two stored payloads are read: the request supplies the caller's id and name, and the
        // teleport part supplies the room. Either can parse to null, and the check below catches
        // that.
        Payload request = new Gson().fromJson(PreferenceUtils.getFilterPayload(""), new TypeToken<Payload>() {
        }.getType());
        CategoryTeleport teleport = new Gson().fromJson(PreferenceUtils.getTeleportPayload(""), new TypeToken<CategoryTeleport>() {
        }.getType());
        if (request == null || teleport == null || teleport.getRoomId() == null || teleport.getRoomId().equals("")) {
            Toast.makeText(this, "Restart the process.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        hideFriendPicker();
        friendId = request.senderId;
        // A TITLE extra takes precedence over the name in the stored request.
        friendName = getIntent().getStringExtra("TITLE") != null ? getIntent().getStringExtra("TITLE") : request.name;
        isInitiator = false;
        isConnected = false;
        // The room comes from the caller's message, so both sides join the same channel.
        mRoomID = teleport.getRoomId();
        showFriend("Connecting to " + friendName + "...");
        joinRoom();
    }

    /**
     * Used by both sides. The ring timer starts with the join, and if the remote user has not
     * joined within RING_TIME the call ends with notice (state 7, since not connected) and the
     * screen closes.
     */
    private void joinRoom() {
        isInChannel = true;
        worker().joinChannel(mRoomID, 0);
        // The 1000 ms ticks do nothing; only onFinish matters.
        ringTimer = new CountDownTimer(RING_TIME, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (!isConnected) {
                    Toast.makeText(TeleportCallingActivity.this, friendName + " did not pick up", Toast.LENGTH_SHORT).show();
                    endTeleport(true);
                    finish();
                }
            }
        };
        ringTimer.start();
    }

    /**
     * Leaves the room; the friend is told first when asked to (asking stopped before an answer,
     * hung up after). The stored request of an answered teleport is dropped.
     */
    void endTeleport(boolean notifyFriend) {
        // The timer is cancelled first, so its onFinish cannot run during or after teardown.
        if (ringTimer != null) {
            ringTimer.cancel();
        }
        // The state must be sent before mRoomID is cleared further down, because the payload
        // carries the room id.
        if (notifyFriend && friendId != null && !mRoomID.equals("")) {
            sendTeleportState(isConnected ? STATE_DISCONNECTED : STATE_REMOVED);
        }
        // The flag is cleared before leaving, so a later endTeleport does not leave the channel a
        // second time.
        if (isInChannel) {
            isInChannel = false;
            worker().leaveChannel(mRoomID);
        }
        // Only the callee's side holds stored request payloads, so only that side drops them.
        if (!isInitiator) {
            PreferenceUtils.removeTeleportPayload();
            PreferenceUtils.removeTeleportFilterPayload();
        }
        // These resets let a later startTeleport begin from a clean state.
        isConnected = false;
        remoteUid = 0;
        yourFace.removeAllViews();
        connectStatusWrapper.setVisibility(View.GONE);
        mRoomID = "";
    }

    private void sendTeleportState(int state) {
        final String userId = PreferenceUtils.getCurrentUserId("");
        final String username = PreferenceUtils.getCurrentUserUsername("");
        // Nothing is sent without a stored user id and username, or without a friend.
        if (userId.equals("") || username.equals("") || friendId == null) {
            return;
        }
        // Copied now because publishing happens later, when the service binds. By then friendId
        // may be null, since removeFriendClicked clears it right after endTeleport. The payload is
        // also built now, with the room id as it is at this moment.
        final String toId = friendId;
        // the own call id goes with the ask and the answer, "-1" with the rest
        String callId = (state == STATE_REQUEST || state == STATE_ANSWERED) ? String.valueOf(myUid) : "-1";
        final Payload payload = new Payload(CATEGORY_TELEPORT, userId, username,
                new CategoryTeleport(mRoomID, state, callId), System.currentTimeMillis());
        // The application context does the binding, so the bind and publish still complete when
        // the activity finishes right after sending. Flags 0 means this bind does not start the
        // service itself.
        final Context appContext = getApplicationContext();
        appContext.bindService(new Intent(appContext, MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ((MqttConnectionManagerService.LocalBinder) service).getService().publishMessage(toId, payload);
                // Unbinding right after the one publish means each state send holds the service
                // only briefly.
                appContext.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    /**
     * Local broadcasts are delivered on the main thread, so this receiver touches views directly.
     */
    private final BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if (action.equals("INTENT_CALL_INITIATED")) {
                return;
            }
            // A broadcast without a payload skips the sender check below and still acts on this
            // screen.
            Payload payload = (Payload) intent.getSerializableExtra("payload");
            // signals from anybody but the friend of this teleport are not about it
            if (payload != null && (friendId == null || !friendId.equals(payload.senderId))) {
                return;
            }
            // DELIVERED and ANSWERED only change the status text, and only before the friend has
            // joined. Every other action ends the call without sending a state, because the friend
            // has already ended it.
            switch (action) {
                case "INTENT_CALL_DELIVERED":
                    if (!isConnected) {
                        contactName.setText("Ringing " + friendName + "...");
                    }
                    break;
                case "INTENT_CALL_ANSWERED":
                    if (!isConnected) {
                        contactName.setText("Connecting to " + friendName + "...");
                    }
                    break;
                case "INTENT_CALL_DECLINED":
                    Toast.makeText(TeleportCallingActivity.this, friendName + " declined", Toast.LENGTH_SHORT).show();
                    endTeleport(false);
                    finish();
                    break;
                case "INTENT_CALL_BUSY":
                    Toast.makeText(TeleportCallingActivity.this, getString(R.string.user_busy_wait_for_your_turn), Toast.LENGTH_SHORT).show();
                    endTeleport(false);
                    finish();
                    break;
                default:
                    // removed, disconnected or left: the friend ended the teleport
                    endTeleport(false);
                    finish();
                    break;
            }
        }
    };

    // ------------------------------------------------------------------ engine events

    @Override
    public void onJoinChannelSuccess(String channel, final int uid, int elapsed) {
        // Posted to the UI thread. Sending the ask only after the join means the callee learns of
        // a room the caller is already in, and the uid is known for the call id.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myUid = uid;
                // If endTeleport ran before the join completed, isInChannel is false and nothing
                // is sent.
                if (isInitiator && isInChannel) {
                    sendTeleportState(STATE_REQUEST);
                } else if (!isInitiator && isInChannel) {
                    sendTeleportState(STATE_ANSWERED);
                }
            }
        });
    }

    @Override
    public void onUserJoined(final int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The friend is in the channel, so the ring timer must not end the call.
                // isConnected now makes any later end send state 8.
                if (ringTimer != null) {
                    ringTimer.cancel();
                }
                isConnected = true;
                remoteUid = uid;
                connectStatusWrapper.setVisibility(View.GONE);
                new SingletonCleverTap("Teleport Call Connected", isInitiator ? "Caller" : "Receiver");
            }
        });
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skipped when the screen is closing or the engine is gone, for example when a
                // frame is decoded after finish().
                if (isFinishing() || rtcEngine() == null) {
                    return;
                }
                TextureView remote = RtcEngine.CreateRendererView(getBaseContext());
                // Any earlier remote view is replaced, so a second decode leaves one renderer, not
                // two.
                yourFace.removeAllViews();
                yourFace.addView(remote, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                rtcEngine().setupRemoteVideo(new VideoCanvas(remote, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            }
        });
    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Other uids leaving are ignored. When the friend leaves, the teleport counts as
                // finished, and nothing is sent because the friend left on their own.
                if (uid == remoteUid) {
                    Toast.makeText(TeleportCallingActivity.this, getString(R.string.teleportation_complete), Toast.LENGTH_SHORT).show();
                    endTeleport(false);
                    finish();
                }
            }
        });
    }

    @Override
    public void onConnectionLost() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(TeleportCallingActivity.this, getString(R.string.teleport_connection_lost), Toast.LENGTH_SHORT).show();
                // The friend is notified over MQTT, which does not depend on the lost media
                // connection.
                endTeleport(true);
                finish();
            }
        });
    }

    @Override
    public void onConnectionInterrupted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a toast is shown; the call stays up, and the engine may recover it.
                Toast.makeText(TeleportCallingActivity.this, getString(R.string.teleport_connection_interrupted), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onExtraCallback(int type, Object... data) {

    }

    @Override
    public void onUserMuteVideo(int uid, boolean muted) {

    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    // ------------------------------------------------------------------ filters

    private void initFilters() {
        // Filter thumbnails scroll horizontally.
        recyclerViewFilter.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new FilterAdapter();
        recyclerViewFilter.setAdapter(filterAdapter);

        // the last list fetched is shown at once, then replaced by a fresh one
        try {
            List<FiltersArray> saved = new Gson().fromJson(PreferenceUtils.getFilters(""), new TypeToken<List<FiltersArray>>() {
            }.getType());
            if (saved != null) {
                filters.addAll(saved);
                filterAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The answer arrives through onFilterDataSuccess or onFilterDataError.
        new FilterRequestsPresenter().getFiltersArray(this);
    }

    @Override
    public void onFilterDataSuccess(List<FiltersArray> list) {
        // A null or empty answer keeps the cached list instead of clearing it, and a closing
        // screen ignores the answer.
        if (list == null || list.isEmpty() || isFinishing()) {
            return;
        }
        filters.clear();
        filters.addAll(list);
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFilterDataError() {

    }

    /**
     * Sets the scene of a filter around both faces; -1 or an unknown index clears it.
     */
    void applyFilter(int index) {
        // With three filters, index 3 or -5 becomes -1 and clears all six layers, while index 1
        // loads filter 1's layers onto both faces.
        selectedFilter = (index >= 0 && index < filters.size()) ? index : -1;
        if (selectedFilter == -1) {
            for (ImageView layer : new ImageView[]{myFaceBackground, myFaceForeground, myFaceSequence,
                    yourFaceBackground, yourFaceForeground, yourFaceSequence}) {
                layer.setImageDrawable(null);
            }
        } else {
            FiltersArray filter = filters.get(selectedFilter);
            // The same URL goes to both faces, so both faces sit in the same scene.
            loadLayer(filter.getBackground(), myFaceBackground, yourFaceBackground);
            loadLayer(filter.getForeground(), myFaceForeground, yourFaceForeground);
            loadLayer(filter.getSequence(), myFaceSequence, yourFaceSequence);
        }
    }

    /**
     * Applies one URL to every given view: null or empty clears each view, and anything else is
     * loaded by Glide.
     */
    private void loadLayer(String url, ImageView... layers) {
        for (ImageView layer : layers) {
            if (url == null || url.equals("")) {
                layer.setImageDrawable(null);
            } else {
                Glide.with(this).load(url).into(layer);
            }
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.filteritem, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            Glide.with(TeleportCallingActivity.this).load(filters.get(position).getThumb()).into(holder.filterImage);
            // The picked filter is drawn at alpha 1 and the others at 0.6.
            holder.itemView.setAlpha(position == selectedFilter ? 1f : 0.6f);
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView filterImage;

        FilterViewHolder(View itemView) {
            super(itemView);
            filterImage = (ImageView) itemView.findViewById(R.id.filter_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION comes back while the item is being removed or the adapter is
                    // updating, so the tap is dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // a second tap on the picked filter takes it off
                    applyFilter(position == selectedFilter ? -1 : position);
                    // The whole list is redrawn, so both the old and the new pick get their new
                    // alpha.
                    filterAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    // ------------------------------------------------------------------ buttons

    /**
     * Ends the teleport with this friend and shows the list to pick another.
     */
    public void removeFriendClicked() {
        // endTeleport runs first because it needs friendId to send the state. Nulling friendId
        // afterwards makes the receiver ignore any further signals from the old friend.
        endTeleport(true);
        friendId = null;
        showFriendPicker();
    }

    public void overlayClick() {
        overlay.setVisibility(View.GONE);
    }

    /**
     * Takes the picture of the teleport (both faces in their scene) and opens it for editing.
     */
    public void captureImage() {
        // Null means the layout has no size yet, so there is nothing to save.
        Bitmap picture = takePicture();
        if (picture == null) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + getString(R.string.app_name) + File.separator + "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Every capture writes over the same temp_teleport.png.
        File file = new File(dir, "temp_teleport.png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.something_went_wrong_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        new SingletonCleverTap("Teleport - Captured", "Clicked");
        Intent intent = new Intent(this, TeleportImageProcessingActivity.class);
        intent.putExtra("FILE_PATH", file.getAbsolutePath());
        intent.putExtra("RECEIVER_ID", friendId);
        // The challenge extras pass straight through from the starting intent, with 0 when the id
        // is absent.
        intent.putExtra("TELEPORT_CHALLENGE_ID", getIntent().getIntExtra("TELEPORT_CHALLENGE_ID", 0));
        intent.putExtra("TELEPORT_CHALLENGE_NAME", getIntent().getStringExtra("TELEPORT_CHALLENGE_NAME"));
        startActivity(intent);
    }

    /**
     * The screen as shown. Video views are drawn from their last frame, with the scene's layers
     * over them, since a view snapshot leaves video surfaces empty.
     */
    private Bitmap takePicture() {
        // Bitmap.createBitmap throws for a zero width or height, which is what an unmeasured
        // layout has.
        if (rootLayout.getWidth() == 0 || rootLayout.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(rootLayout.getWidth(), rootLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole layout is drawn first, then each face's region is painted over it.
        rootLayout.draw(canvas);
        // The friend's face is drawn before the user's own, so where the two overlap the user's
        // face is on top.
        drawFace(canvas, yourFace, yourFaceBackground, yourFaceForeground, yourFaceSequence);
        drawFace(canvas, myFace, myFaceBackground, myFaceForeground, myFaceSequence);
        return bitmap;
    }

    /**
     * Draws one face's scene from bottom to top: background, video frame, sequence, foreground.
     * The foreground goes last so it can cover the face.
     */
    private void drawFace(Canvas canvas, FrameLayout face, ImageView background, ImageView foreground, ImageView sequence) {
        Rect bounds = boundsIn(face);
        drawLayer(canvas, background, bounds);
        for (int i = 0; i < face.getChildCount(); i++) {
            if (face.getChildAt(i) instanceof TextureView) {
                // TextureView.getBitmap returns null while its surface is not available, and such
                // a frame is skipped.
                Bitmap frame = ((TextureView) face.getChildAt(i)).getBitmap();
                if (frame != null) {
                    // A null source rect takes the whole frame and scales it to fill the face's
                    // bounds.
                    canvas.drawBitmap(frame, null, bounds, null);
                }
            }
        }
        drawLayer(canvas, sequence, bounds);
        drawLayer(canvas, foreground, bounds);
    }

    private void drawLayer(Canvas canvas, ImageView layer, Rect bounds) {
        Drawable drawable = layer.getDrawable();
        // A layer is drawn only when its drawable is a BitmapDrawable with a bitmap. A cleared
        // layer has a null drawable and is left out.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), null, bounds, null);
        }
    }

    /**
     * Gives the view's rectangle relative to rootLayout. For example, root at (0,100) and a
     * 200x300 face at (20,300) give Rect(20,200,220,500).
     */
    private Rect boundsIn(View view) {
        int[] root = new int[2];
        int[] child = new int[2];
        rootLayout.getLocationInWindow(root);
        view.getLocationInWindow(child);
        int left = child[0] - root[0];
        int top = child[1] - root[1];
        return new Rect(left, top, left + view.getWidth(), top + view.getHeight());
    }

    public void switchCamera() {
        if (rtcEngine() != null) {
            rtcEngine().switchCamera();
        }
    }

    /**
     * Takes this device's last known position as the user's position (the one teleport miles are
     * counted from) and tells where that is.
     */
    public void onGetLocationClick() {
        // Either fine or coarse permission is enough, but only fine is asked for. After granting,
        // the user taps again to get the location.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        if (locationManager != null) {
            // Looks only at enabled providers, and the newest fix wins. For example, a gps fix at
            // time 100 and a network fix at time 200 give the network fix.
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        if (location == null) {
            Toast.makeText(this, getString(R.string.something_went_wrong_msg), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stored as strings, and the dot is selected to show a position is set.
        PreferenceUtils.setDummyLat(String.valueOf(location.getLatitude()));
        PreferenceUtils.setDummyLon(String.valueOf(location.getLongitude()));
        locationDotMine.setSelected(true);

        // The coordinates text stays when the geocoder fails or returns no locality.
        String place = location.getLatitude() + ", " + location.getLongitude();
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getLocality() != null) {
                place = addresses.get(0).getLocality();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Toast.makeText(this, "You are in " + place, Toast.LENGTH_SHORT).show();
    }

    public void onMuteClicked() {
        // Toggles the microphone. The icon and the toast follow the new state even when there is
        // no engine.
        isMuted = !isMuted;
        if (rtcEngine() != null) {
            rtcEngine().muteLocalAudioStream(isMuted);
        }
        btnMute.setImageResource(isMuted ? R.drawable.mic_off : R.drawable.mic_on);
        Toast.makeText(this, getString(isMuted ? R.string.mic_off : R.string.mic_on), Toast.LENGTH_SHORT).show();
    }

    // ------------------------------------------------------------------ life cycle

    @Override
    protected void onResume() {
        super.onResume();
        mTrackerWrapper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mTrackerWrapper.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // While the control panel is up, the first back press only closes the panel.
        if (mControlView.isLayoutUp) {
            mControlView.pullDownPanel();
            return;
        }
        // The friend is notified before the screen closes.
        endTeleport(true);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so broadcasts that arrive during teardown cannot act on a dying
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callStateReceiver);
        // The normal end paths have already run endTeleport, which clears isInChannel. This only
        // catches a screen destroyed while still in the channel, and it avoids a second state
        // send.
        if (isInChannel) {
            endTeleport(true);
        }
        if (worker() != null) {
            worker().eventHandler().removeEventHandler(this);
            // Stops the local preview that startLocalPreview started.
            worker().preview(false, null, 0);
        }
        mTrackerWrapper.onDestroy(this);
        super.onDestroy();
    }
}
