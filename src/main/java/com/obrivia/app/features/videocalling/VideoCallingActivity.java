/*
 * Runs a one-to-one video call on the RTC engine and drives its signalling. Signalling goes
 * through three channels: presenter requests to a server, MQTT messages published through a bound
 * service, and local broadcasts that report what the other side did. An outgoing call builds a
 * room id, joins it, and on join success asks the presenter to connect. That success starts a 60
 * second answer timer and a looping connecting tone. Delivered, declined, busy and disconnected
 * broadcasts then move the call on. Remote join starts the on-screen clock, and remote leave
 * reports the measured duration and closes the screen. The static initiator, IS_RESPONDED and toId
 * fields carry the call's role and state across all of these callbacks.
 */
package com.obrivia.app.features.videocalling;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.agora.openvcall.model.AGEventHandler;
import com.obrivia.app.agora.openvcall.tracker.AGTrackerWrapper;
import com.obrivia.app.agora.openvcall.ui.BaseActivity;
import com.obrivia.app.agora.openvcall.ui.GridVideoViewContainer;
import com.obrivia.app.agora.openvcall.ui.SmallVideoViewAdapter;
import com.obrivia.app.agora.openvcall.ui.SmallVideoViewDecoration;
import com.obrivia.app.agora.openvcall.ui.VideoViewEventListener;
import com.obrivia.app.agora.propeller.UserStatusData;
import com.obrivia.app.agora.propeller.preprocessing.VideoPreProcessing;
import com.obrivia.app.agora.propeller.ui.RtlLinearLayoutManager;
import com.obrivia.app.agora.ui.AGControlView;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.calls.CallConnectRequest;
import com.obrivia.app.models.calls.CallConnectResponseObject;
import com.obrivia.app.models.calls.CallStatusResponseObject;
import com.obrivia.app.models.calls.DisconnectRequest;
import com.obrivia.app.models.calls.DisconnectResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
import com.obrivia.app.models.mqtt.category.CategoryVideoCalling;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.CallRequestPresenter;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.ImageEditingUtility;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.IOException;
import java.util.HashMap;

/**
 * Implements the engine event callbacks and the presenter's connect, disconnect and status
 * callbacks. Engine callbacks that touch views are posted to the UI thread before they do so.
 */
public class VideoCallingActivity extends BaseActivity implements AGEventHandler, CallRequestPresenter.CallConnectInterface, CallRequestPresenter.CallDisconnectInterface, CallRequestPresenter.CallStatusInterface {

    /**
     * True on the calling side and false on the answering side. It is static, so onCreate resets
     * it for every new screen before any callback reads it.
     */
    public static boolean initiator;

    public static final String UNDERSCORE = "_";

    private static final int PERMISSION_REQ_ID_CAMERA = 23;

    private static final int PERMISSION_REQ_ID_RECORD_AUDIO = 22;

    public static final int LAYOUT_TYPE_SMALL = 1;

    public static final int LAYOUT_TYPE_DEFAULT = 0;

    private final int LAYOUT_MARGIN = 5;

    public static final String PAYLOAD = "payload";

    /**
     * Id of the other party, used as the MQTT topic target and as the connect request's recipient.
     * It is set from the TO_ID extra, or from the stored payload's senderId when answering.
     */
    public static String toId = "";
    private boolean isOutSide;
    private Chronometer simpleChronometer;
    private long callStartTime;
    private long callEndTime;
    private long callDuration;
    /**
     * Read by the connecting tone's completion listener: while true the tone restarts, and once
     * false the player is released at its next completion.
     */
    boolean keepTonePlaying = true;
    MediaPlayer connectingTonePlayer, busyTonePlayer, hangupTonePlayer;
    private long startTime;
    /**
     * Touch point saved on ACTION_DOWN; each ACTION_MOVE translates the view by the distance from
     * this point.
     */
    private PointF start = new PointF();
    /**
     * Gesture state for viewRotation. ACTION_DOWN sets DRAG, a second finger spread wider than 10
     * px sets ZOOM, and lifting a pointer sets NONE.
     */
    private int mode = NONE;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private PointF mid = new PointF();
    /**
     * Holds x0, x1, y0, y1 of the two pointers captured on ACTION_POINTER_DOWN. It is null
     * whenever no two-finger gesture is active.
     */
    float[] pointerCoords = null;
    float pinchSpacing = 1f;
    float pinchRotation = 0f;
    private int screenWidth;
    private int screenHeight;
    private boolean isZoomAndRotate;
    /**
     * Channel name joined on the engine and sent in every disconnect request and MQTT message. The
     * MQTT senders return without publishing while it is still empty.
     */
    private String mRoomID = "";
    private boolean isMicEnabled = true;
    Toast toast;
    private boolean isSpeakerEnabled;
    /**
     * isTimerFinish becomes true only on the last tick of the answer timer, and stopTimer checks
     * it in onDestroy and onBackPressed.
     */
    private boolean isTimerFinish = false, isVolunteerDisconnect = false;

    private boolean isRemoteVideoSetup = false;
    /**
     * Wall-clock time of the outgoing join. It forms the room id suffix and is sent in the connect
     * request, so both carry the same value.
     */
    private long joinChannelTiming;

    private boolean areActionsVisible = true;
    private FrameLayout yourFace, myFace;
    private boolean isFirstUser = true;
    private boolean isDelivered = false;
    private RtcEngine mRtcEngine;

    /**
     * Set by stopTimer once the call is answered, declined, busy or ended. While false, leaving
     * the screen sends the initiator-left message instead of a disconnect.
     */
    public static boolean IS_RESPONDED = false;

    private CallRequestPresenter callRequestPresenter;

    private AGTrackerWrapper mTrackerWrapper;

    private VideoPreProcessing mVideoPreProcessing;

    private ImageView imageButtonCameraSwitch, imageButtonMyAudio, imageButtonDisconnect, imageButtonSpeaker;

    /**
     * Maps an engine uid to its render surface. Key 0 is always the local preview put in by
     * initViews, and remote uids are added on first decoded frame and removed when the user goes
     * offline.
     */
    private final HashMap<Integer, TextureView> mUidsList = new HashMap<>();

    /**
     * LAYOUT_TYPE_DEFAULT shows every surface in the grid. LAYOUT_TYPE_SMALL shows one uid full
     * size and the rest in the dock.
     */
    public int mLayoutType = LAYOUT_TYPE_DEFAULT;

    private RelativeLayout mSmallVideoViewDock;

    private SmallVideoViewAdapter mSmallVideoViewAdapter;

    private GridVideoViewContainer mGridVideoViewContainer;

    /**
     * Answer timer of 60 s that ticks every 1 s, started by onCallConnectSuccess and restarted on
     * a delivered broadcast.
     */
    CountDownTimer callTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Ticks land near 59000, 58000 and so on down to about 1000, so only the final tick is
            // below 1800 and raises the flag just before onFinish.
            if (millisUntilFinished < 1800)
                isTimerFinish = true;

        }

        @Override
        public void onFinish() {
            callTimer.cancel();
            // Leaves the channel and closes the screen if the countdown ran out or nobody
            // answered. When stopTimer has already run and cancelled the timer, this is not
            // reached.
            if (isTimerFinish || !IS_RESPONDED) {
                if (mRtcEngine != null) {
                    mRtcEngine.leaveChannel();
                }
                finish();
            }
        }
    };
    /**
     * Built with a non-cancelable message in onCreate; nothing else in this class shows it.
     */
    ProgressDialog waitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before the tracker wrapper and findViewById calls below can find
        // the control view and buttons.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_outgoing_video);
        // The tracker wrapper's onCreate, onResume, onPause and onDestroy are called from the
        // matching lifecycle methods of this activity.
        mTrackerWrapper = new AGTrackerWrapper(this, 1);
        mTrackerWrapper.onCreate(this);
        AGControlView controlView = (AGControlView) findViewById(R.id.camera_control_view);
        controlView.setOnEventListener(mTrackerWrapper.initUIEventListener(null));
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Screen size in pixels is kept for the touch handling.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // A single reusable Toast that showToast cancels and refills, so rapid button taps replace
        // the message instead of queuing several.
        toast = Toast.makeText(this, "Text", Toast.LENGTH_SHORT);
        callRequestPresenter = new CallRequestPresenter();
        // The worker thread's engine, which the timer, the removed action and onDestroy leave.
        mRtcEngine = rtcEngine();

        // Reset because the static fields keep values from the previous call screen.
        // initUIandEvent flips initiator to false on the answering path.
        initiator = true;
        IS_RESPONDED = false;
        // Starts as true so the first tap on the speaker button turns the speakerphone off.
        isSpeakerEnabled = true;
        imageButtonCameraSwitch = (ImageView) findViewById(R.id.imagebutton_cameraswitch);
        imageButtonMyAudio = (ImageView) findViewById(R.id.imagebutton_my_audio);
        imageButtonDisconnect = (ImageView) findViewById(R.id.imagebutton_disconnect);
        imageButtonSpeaker = (ImageView) findViewById(R.id.imagebutton_speaker);
        simpleChronometer = (Chronometer) findViewById(R.id.simpleChronometer);
        // The button handlers below call rtcEngine() directly, so they act on the engine even if
        // mRtcEngine has already been cleared in onDestroy.
        imageButtonCameraSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rtcEngine().switchCamera();
            }
        });
        imageButtonMyAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the flag and swaps the icon and background; the engine call after the
                // branch applies the new state.
                if (isMicEnabled) {
                    isMicEnabled = false;
                    imageButtonMyAudio.setImageDrawable(getResources().getDrawable(R.drawable.mute_black_audio));
                    imageButtonMyAudio.setBackgroundColor(Color.parseColor("#ffffff"));
                    showToast(getResources().getString(R.string.mic_off));
                } else {
                    isMicEnabled = true;
                    imageButtonMyAudio.setImageDrawable(getResources().getDrawable(R.drawable.mute_white_audio));
                    imageButtonMyAudio.setBackgroundColor(Color.parseColor("#66FFFFFF"));
                    showToast(getResources().getString(R.string.mic_on));
                }
                // The argument is the inverse of isMicEnabled: enabled sends false (not muted) and
                // disabled sends true.
                rtcEngine().muteLocalAudioStream(!isMicEnabled);
            }
        });
        imageButtonDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After an answer only the MQTT disconnect message is sent. Before an answer the
                // server disconnect is requested with duration "0" and the initiator-left message
                // is published instead.
                if(IS_RESPONDED){
                    sendVideoCallDisconnected(toId, 1);
                }else {
                    DisconnectRequest request = new DisconnectRequest();
                    request.setRoomId(mRoomID);
                    request.setCallDuration("0");
                    callRequestPresenter.disconnect(VideoCallingActivity.this, request);
                    SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Call duration", String.valueOf(callDuration));
                    // The MQTT send binds the service asynchronously, so it may complete after
                    // finish below has already been requested.
                    sendInitiatorLeft(toId, 1);
                }


                finish();
            }
        });
        imageButtonSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSpeakerEnabled) {
                    isSpeakerEnabled = false;
                    imageButtonSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_white_audio));
                    imageButtonSpeaker.setBackgroundColor(Color.parseColor("#66FFFFFF"));
                    showToast(getResources().getString(R.string.speaker_off));
                } else {
                    isSpeakerEnabled = true;
                    imageButtonSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_black_audio));
                    imageButtonSpeaker.setBackgroundColor(Color.parseColor("#ffffff"));
                    showToast(getResources().getString(R.string.speaker_on));
                }
                // Routes call audio to the loudspeaker when true and to the earpiece when false.
                rtcEngine().setEnableSpeakerphone(isSpeakerEnabled);
            }
        });

        // The dialog is prepared here but not shown in this class.
        waitDialog = new ProgressDialog(VideoCallingActivity.this);
        waitDialog.setMessage(getString(R.string.since_we_wait_should_we_meditate));
        waitDialog.setCancelable(false);

        // Only the outgoing side joins here. An answered call joins from initUIandEvent once the
        // stored payload has given it the room id.
        if (!getIntent().getBooleanExtra("IS_ANSWERED", false)) {
            initiator = true;
            joinChannel();
        }
    }

    @Override
    protected void initUIandEvent() {
        // Registers this activity for engine events; deInitUIandEvent removes the same handler.
        event().addEventHandler(this);

        Intent intent = getIntent();
        // A TO_ID extra overrides the static toId, and the answering path may override it again
        // from the stored payload.
        if (intent.getStringExtra("TO_ID") != null) {
            toId = intent.getStringExtra("TO_ID");
        }
        if (intent.getBooleanExtra("IS_ANSWERED", false)) {
            // The answering path runs only when a filter payload has been stored; without one the
            // activity stays without joining any channel.
            if (!PreferenceUtils.getVideoCallFilterPayload("").equals("")) {
                initiator = false;

                // Two stored JSON strings are parsed: the call category gives the room id, and the
                // outer payload gives the caller's id.
                CategoryVideoCalling categoryAudioCalling = new Gson().fromJson(PreferenceUtils.getVideoCallPayload(""), new TypeToken<CategoryVideoCalling>() {
                }.getType());

                Payload payload = new Gson().fromJson(PreferenceUtils.getVideoCallFilterPayload(""), new TypeToken<Payload>() {
                }.getType());
                // The reply target is the caller's senderId, so MQTT messages from this side go
                // back to the caller.
                toId = payload.senderId;
                String channelId = categoryAudioCalling.getRoomId();
                // An empty room id cannot be joined, so the screen asks the user to restart and
                // closes.
                if (channelId.equals("")) {
                    Toast.makeText(this, "Restart the process.", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    mRoomID = channelId;
                    initViews(mRoomID);
                }
            }
        }
    }


    /**
     * Wires the grid's double-tap, creates the local preview surface under key 0, shows it full
     * screen, starts the preview, joins roomUid with the configured uid, and turns on
     * pre-processing.
     */
    private void initViews(String roomUid) {
        mGridVideoViewContainer = (GridVideoViewContainer) findViewById(R.id.grid_video_view_container);
        mGridVideoViewContainer.setItemEventHandler(new VideoViewEventListener() {
            @Override
            public void onItemDoubleClick(View v, Object item) {
                // With only one surface there is nothing to swap, so a double tap is ignored.
                if (mUidsList.size() < 2) {
                    return;
                }

                UserStatusData user = (UserStatusData) item;
                // Grid items for the local user carry uid 0, which is mapped to the configured uid
                // before choosing the big view.
                int uid = (user.mUid == 0) ? config().mUid : user.mUid;

                // A double tap in the grid makes the tapped user big; a double tap in the small
                // layout returns to the grid.
                if (mLayoutType == LAYOUT_TYPE_DEFAULT && mUidsList.size() != 1) {
                    switchToSmallVideoView(uid);
                } else {
                    switchToDefaultVideoView();
                }
            }
        });

        // The renderer surface is created on the application context rather than the activity.
        TextureView surface = RtcEngine.CreateRendererView(getApplicationContext());
        rtcEngine().setupLocalVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, 0));
        // Key 0 marks the local user; doRenderRemoteUi counts it when deciding the layout for the
        // first remote user.
        mUidsList.put(0, surface); // get first surface view

        // The grid is built before joining so the local preview is visible while the call
        // connects.
        mGridVideoViewContainer.initViewContainer(this, 0, mUidsList); // first is now full view
        worker().preview(true, surface, 0);

        // The join result arrives later through onJoinChannelSuccess, which sends the connect
        // request for the caller.
        worker().joinChannel(roomUid, config().mUid);

        initPreProcessing();

    }

    /**
     * Hides the dock if it was ever inflated and rebuilds the grid from every surface in
     * mUidsList.
     */
    private void switchToDefaultVideoView() {
        if (mSmallVideoViewDock != null) {
            mSmallVideoViewDock.setVisibility(View.GONE);
        }
        // The grid is rebuilt with the configured uid as its first entry.
        mGridVideoViewContainer.initViewContainer(this, config().mUid, mUidsList);

        mLayoutType = LAYOUT_TYPE_DEFAULT;
    }

    /**
     * Puts a single surface, the one for bigBgUid, into the grid so it fills the screen, then
     * lists every other surface in the dock.
     */
    private void switchToSmallVideoView(int bigBgUid) {
        // A one-entry map is passed so the grid holds only the big surface.
        HashMap<Integer, TextureView> slice = new HashMap<>(1);
        slice.put(bigBgUid, mUidsList.get(bigBgUid));
        mGridVideoViewContainer.initViewContainer(this, bigBgUid, slice);
        bindToSmallVideoView(bigBgUid);

        mLayoutType = LAYOUT_TYPE_SMALL;
    }

    /**
     * Inflates the dock on first use, creates the adapter once, and on later calls refreshes the
     * existing adapter with the new big uid instead of building another.
     */
    private void bindToSmallVideoView(int exceptUid) {
        // A ViewStub can inflate only once, so its result is kept in mSmallVideoViewDock and
        // reused.
        if (mSmallVideoViewDock == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.small_video_view_dock);
            mSmallVideoViewDock = (RelativeLayout) stub.inflate();
        }

        // With exactly two surfaces the dock holds one item and uses the right-to-left layout
        // manager; otherwise it uses the plain horizontal one.
        boolean twoOnly = mUidsList.size() == 2;

        RecyclerView recycler = (RecyclerView) findViewById(R.id.small_video_view_container);

        //get uidList except one
        boolean create = false;
        // A double tap on any docked item returns to the grid. Stable ids let the RecyclerView
        // keep each surface bound to its uid.
        if (mSmallVideoViewAdapter == null) {
            create = true;
            mSmallVideoViewAdapter = new SmallVideoViewAdapter(this, config().mUid, exceptUid, mUidsList, new VideoViewEventListener() {
                @Override
                public void onItemDoubleClick(View v, Object item) {
                    switchToDefaultVideoView();
                }
            });
            mSmallVideoViewAdapter.setHasStableIds(true);
        }
        recycler.setHasFixedSize(true);

        if (twoOnly) {
            recycler.setLayoutManager(new RtlLinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        } else {
            recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));
        }
        recycler.addItemDecoration(new SmallVideoViewDecoration());

        recycler.setAdapter(mSmallVideoViewAdapter);
        recycler.setDrawingCacheEnabled(true);
        recycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);

        // A new adapter already holds exceptUid from its constructor; a reused one is told the
        // local uid and the new excepted uid here.
        if (!create) {
            mSmallVideoViewAdapter.setLocalUid(config().mUid);
            mSmallVideoViewAdapter.notifyUiChanged(mUidsList, exceptUid, null, null);
        }
        recycler.setVisibility(View.VISIBLE);
        mSmallVideoViewDock.setVisibility(View.VISIBLE);
    }

    @Override
    protected void deInitUIandEvent() {
        event().removeEventHandler(this);
    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        // Engine callbacks may arrive off the main thread, so rendering is posted to the UI thread
        // before any view is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doRenderRemoteUi(uid);
            }
        });
    }

    /**
     * Adds a surface for a newly seen remote uid and picks the layout. Duplicate calls for the
     * same uid return early, so each uid gets one surface.
     */
    private void doRenderRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Skips work once the activity is closing, since the views are about to go away.
                if (isFinishing()) {
                    return;
                }

                if (mUidsList.containsKey(uid)) {
                    return;
                }
                TextureView surface = RtcEngine.CreateRendererView(getApplicationContext());

                mUidsList.put(uid, surface);
                // For a first remote user the map holds {0, uid}, so the size is 2, the small
                // layout is chosen, and bigUid equals uid while no adapter exists yet. That makes
                // the remote user big and puts the local preview in the dock.
                boolean useDefaultLayout = mLayoutType == LAYOUT_TYPE_DEFAULT && mUidsList.size() != 2;
                rtcEngine().setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                if (useDefaultLayout) {
                    switchToDefaultVideoView();
                } else {
                    // Once the dock exists, the user already shown big stays big when another
                    // remote user arrives.
                    int bigUid = mSmallVideoViewAdapter == null ? uid : mSmallVideoViewAdapter.getExceptedUid();
                    switchToSmallVideoView(bigUid);
                }
            }
        });
    }

    /**
     * Removes a departed uid's surface and redraws. An unknown uid returns early.
     */
    private void doRemoveRemoteUi(final int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                Object target = mUidsList.remove(uid);
                if (target == null) {
                    return;
                }

                // -1 means no dock has been built, so no uid can match the big slot.
                int bigBgUid = -1;
                if (mSmallVideoViewAdapter != null) {
                    bigBgUid = mSmallVideoViewAdapter.getExceptedUid();
                }
                // If the big user left, or the grid was showing, everything goes back to the grid;
                // otherwise the same big user is kept with a smaller dock.
                if (mLayoutType == LAYOUT_TYPE_DEFAULT || uid == bigBgUid) {
                    switchToDefaultVideoView();
                } else {
                    switchToSmallVideoView(bigBgUid);
                }
            }
        });
    }

    /**
     * Creates the pre-processing object on first call and enables it on every call, so repeated
     * calls reuse one instance.
     */
    public void initPreProcessing() {
        if (mVideoPreProcessing == null) {
            mVideoPreProcessing = new VideoPreProcessing();
        }

        mVideoPreProcessing.enablePreProcessing(true);
    }

    /**
     * Registers for the inactivity, kill and call-state broadcasts each time the screen comes to
     * the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mTrackerWrapper.onResume(this);

        // These actions are matched by string inside the receiver, so any new action must be added
        // both here and there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("USER_INACTIVE");
        filter.addAction("INTENT_CALL_THEME");
        filter.addAction("INTENT_CALL_INITIATED");
        filter.addAction("INTENT_CALL_DELIVERED");
        filter.addAction("INTENT_CALL_ANSWERED");
        filter.addAction("INTENT_CALL_DECLINED");
        filter.addAction("INTENT_CALL_REMOVED");
        filter.addAction("INTENT_CALL_BUSY");
        filter.addAction("INTENT_CALL_DISCONNECTED");
        filter.addAction("INTENT_KILL_ACTIVITY");

        // A pause keeps the receiver, so it is removed before registering again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

    }

    /**
     * Cleanup runs only when the activity is finishing, not on an ordinary pause, so the receiver
     * keeps getting call events while paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mTrackerWrapper.onPause(this);
        // Stops the connecting tone so it does not keep playing after the screen closes.
        if (isFinishing()) {
            keepTonePlaying = false;
            if (connectingTonePlayer != null) {
                connectingTonePlayer.release();
                connectingTonePlayer = null;
            }
            // On the answering side, leaving sends the disconnect message and clears both stored
            // payloads, so initUIandEvent will not rejoin this call later.
            if (!initiator) {
                sendVideoCallDisconnected(toId, 1);
                PreferenceUtils.removeVideoFilterCallPayload();
                PreferenceUtils.removeVideoCallPayload();
                if (!IS_RESPONDED) {
                    sendInitiatorLeft(toId, 1);
                }
            }

            // Unregistered only here on finish; onResume removes any earlier registration before
            // adding a new one.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Releases the tracker, sends the answering side's disconnect when an engine exists, cancels
     * the answer timer if it had fired, then tears down the engine.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTrackerWrapper.onDestroy(this);

        // Payloads are removed only when present; this may repeat what onPause did on the same
        // close.
        if (!initiator && mRtcEngine != null) {
            sendVideoCallDisconnected(toId, 1);
            if (!PreferenceUtils.getVideoCallFilterPayload("").equals("")) {
                PreferenceUtils.removeVideoFilterCallPayload();
            }
            if (!PreferenceUtils.getVideoCallPayload("").equals("")) {
                PreferenceUtils.removeVideoCallPayload();
            }
        }
        // stopTimer also sets IS_RESPONDED, so a later static read sees the call as handled.
        if (isTimerFinish) {
            stopTimer();
        }
        // The engine is left, destroyed with its worker thread and set to null once, so the later
        // null checks skip it.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            ((MainApplication) getApplication()).deInitWorkerThread();
            mRtcEngine = null;
        }
    }

    private void initializeAgoraEngine() {
    }

    /**
     * Video must be enabled before a profile is applied.
     */
    private void setupVideoProfile() {
        mRtcEngine.enableVideo();
        // The numeric profile and the orientation flag are passed to the engine unchanged.
        mRtcEngine.setVideoProfile(30, false);
    }

    /**
     * Places a full-size local render surface in the your_face container and binds it to the
     * engine as uid 0.
     */
    private void setupLocalVideo() {
        FrameLayout container = (FrameLayout) findViewById(R.id.your_face);
        TextureView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
        container.addView(surfaceView);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceView.requestLayout();
        mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * Builds the room id from the current user id, falling back to "demochannel1", plus an
     * underscore and the join time, then joins through initViews.
     */
    private void joinChannel() {
        if (initiator) {
            joinChannelTiming = System.currentTimeMillis();
            // For example user id "u7" and time 1234 give the room "u7_1234".
            mRoomID = PreferenceUtils.getCurrentUserId("demochannel1") + "_" + joinChannelTiming;
            initViews(mRoomID);
        }
    }

    /**
     * Shows one remote user full size in your_face and then the local preview in my_face.
     */
    private void setupRemoteVideo(int uid) {
        FrameLayout container = (FrameLayout) findViewById(R.id.your_face);

        // The guard lets the first remote user claim the container; later calls return while a
        // child view exists.
        if (container.getChildCount() >= 1 && isRemoteVideoSetup) {
            return;
        }
        isRemoteVideoSetup = true;
        container.removeAllViews();
        TextureView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
        container.addView(surfaceView);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceView.requestLayout();
        mRtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        // The tag lets onUserMuteVideo match this surface to the uid that muted its video.
        surfaceView.setTag(uid);

        setupLocalVideoAfterConnect();
    }

    /**
     * Shows my_face with the local preview and makes a tap anywhere on the parent toggle the top
     * panel and hang-up button.
     */
    private void setupLocalVideoAfterConnect(){
        FrameLayout container = (FrameLayout) findViewById(R.id.my_face);

        container.setVisibility(View.VISIBLE);
        TextureView surfaceView = RtcEngine.CreateRendererView(getBaseContext());
        container.addView(surfaceView);
        surfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        surfaceView.requestLayout();
        mRtcEngine.setupLocalVideo(new VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0));

        // Each tap flips areActionsVisible, so the controls alternate between hidden and shown.
        findViewById(R.id.parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (areActionsVisible) {
                    findViewById(R.id.top_panel).setVisibility(View.GONE);
                    findViewById(R.id.imagebutton_disconnect).setVisibility(View.GONE);
                    areActionsVisible = false;
                } else {
                    findViewById(R.id.top_panel).setVisibility(View.VISIBLE);
                    findViewById(R.id.imagebutton_disconnect).setVisibility(View.VISIBLE);
                    areActionsVisible = true;
                }
            }
        });
    }

    /**
     * Binds the MQTT service and publishes a code-8 calling message for mRoomID to toUserId. The
     * duration argument is not used.
     */
    public void sendVideoCallDisconnected(final String toUserId, final int duration) {

        Intent mqttServiceIntent = new Intent(this, MqttConnectionManagerService.class);

        // With flags 0 (no BIND_AUTO_CREATE) the connection is made only if the service is already
        // running, so no message is sent otherwise.
        bindService(mqttServiceIntent, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // The local binder gives direct access to the service object in this process.
                MqttConnectionManagerService mqttManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();

                String myUsername = PreferenceUtils.getCurrentUserUsername("");
                String mySuid = PreferenceUtils.getCurrentUserId("");
                // Missing user id, username or room id stops the send.
                if (mySuid.equals("") || myUsername.equals("") || mRoomID.equals("")) {
                    return;
                }
                // The same type 37 payload as sendInitiatorLeft, differing only in the code 8
                // carried with the room id.
                Payload payload = new Payload(37, mySuid, myUsername, new CategoryAudioCalling(mRoomID, 8), System.currentTimeMillis());
                mqttManagerService.publishMessage(toUserId, payload);
                // Unbinds right after publishing so this one-shot connection does not stay open.
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }

        }, 0);

    }

    /**
     * Same binding and checks as sendVideoCallDisconnected, but the payload carries code 9 instead
     * of 8. It is used when the caller leaves before an answer.
     */
    public void sendInitiatorLeft(final String toUserId, final int duration) {

        Intent mqttServiceIntent = new Intent(this, MqttConnectionManagerService.class);

        bindService(mqttServiceIntent, new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                MqttConnectionManagerService mqttManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();

                String myUsername = PreferenceUtils.getCurrentUserUsername("");
                String mySuid = PreferenceUtils.getCurrentUserId("");
                if (mySuid.equals("") || myUsername.equals("") || mRoomID.equals("")) {
                    return;
                }
                // The timestamp stamps the message when it is built here, not when the call began.
                Payload payload = new Payload(37, mySuid, myUsername, new CategoryAudioCalling(mRoomID, 9), System.currentTimeMillis());
                mqttManagerService.publishMessage(toUserId, payload);
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, 0);

    }

    /**
     * Handles the local broadcasts registered in onResume. Apart from kill and inactivity, each
     * action is processed only when the intent carries a Payload extra.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // An inactivity notice opens the verify dialog unless the screen is closing. In that
            // case the else branch runs, but none of its actions matches.
            if (intent.getAction().equals("USER_INACTIVE") && !isFinishing()) {
                new DialogVerifyUser(VideoCallingActivity.this);
            } else {
                // A kill request sends the disconnect message and closes the screen, with or
                // without a payload.
                if (intent.getAction().equals("INTENT_KILL_ACTIVITY")) {
                    sendVideoCallDisconnected(toId, 1);
                    finish();
                }
                if (intent.getSerializableExtra(PAYLOAD) != null) {
                    Payload payload = (Payload) intent.getSerializableExtra(PAYLOAD);

                    if (intent.getAction().equals("INTENT_CALL_INITIATED")) {
                    }
                    // Only the caller reacts to delivery. A delivered call that allows ringing
                    // restarts the answer timer from the full 60 s.
                    if (intent.getAction().equals("INTENT_CALL_DELIVERED")) {
                        try {
                            if (initiator) {
                                isDelivered = true;
                                Gson gson = new Gson();
                                CategoryVideoCalling call = gson.fromJson(Payload.dataToString(payload.data), new TypeToken<CategoryVideoCalling>() {
                                }.getType());
                                // The payload data is parsed as a video call category; a parse
                                // failure is caught below and only logged.
                                if (call.isCanAddRinging()) {
                                    if (callTimer != null) {
                                        // Cancelling before starting restarts the countdown
                                        // instead of running two timers.
                                        callTimer.cancel();
                                        callTimer.start();
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (intent.getAction().equals("INTENT_CALL_ANSWERED")) {
                    }
                    // A decline on the caller side stops the connecting tone, plays the busy tone
                    // once and closes the screen when it ends.
                    if (intent.getAction().equals("INTENT_CALL_DECLINED") && initiator) {
                        keepTonePlaying = false;
                        if (connectingTonePlayer != null) {
                            connectingTonePlayer.release();
                            connectingTonePlayer = null;
                        }
                        try {
                            if (busyTonePlayer != null) {
                                busyTonePlayer.release();
                                busyTonePlayer = null;
                            }

                            // A fresh player is built for each tone after any earlier one is
                            // released, so only one busy player is held at a time.
                            busyTonePlayer = new MediaPlayer();
                            AssetFileDescriptor descriptor = getAssets().openFd("call_tones/call_busy.mp3");
                            busyTonePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                            busyTonePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                            busyTonePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(final MediaPlayer mp) {
                                    mp.start();

                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.stop();
                                            mp.release();
                                            finish();
                                        }
                                    });
                                }
                            });
                            // stopTimer runs right after preparing, so the answer timer cannot end
                            // the call while the tone plays.
                            busyTonePlayer.prepare();
                            stopTimer();
                            Toast.makeText(VideoCallingActivity.this, getString(R.string.declined_Its_their_loss_you_know), Toast.LENGTH_SHORT).show();

                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }
                    // A busy reply follows the same path as a decline and also sets
                    // isVolunteerDisconnect.
                    if (intent.getAction().equals("INTENT_CALL_BUSY") && initiator) {

                        isVolunteerDisconnect = true;
                        keepTonePlaying = false;
                        if (connectingTonePlayer != null) {
                            connectingTonePlayer.release();
                            connectingTonePlayer = null;
                        }
                        try {
                            if (busyTonePlayer != null) {
                                busyTonePlayer.release();
                                busyTonePlayer = null;
                            }

                            busyTonePlayer = new MediaPlayer();
                            AssetFileDescriptor descriptor = getAssets().openFd("call_tones/call_busy.mp3");
                            busyTonePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                            busyTonePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                            busyTonePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(final MediaPlayer mp) {
                                    mp.start();

                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.stop();
                                            mp.release();
                                            finish();
                                        }
                                    });
                                }
                            });
                            busyTonePlayer.prepare();
                            stopTimer();
                            Toast.makeText(VideoCallingActivity.this, getString(R.string.declined_Its_their_loss_you_know), Toast.LENGTH_SHORT).show();

                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }
                    // A disconnect on either side stops the call clock and the connecting tone,
                    // plays the hang-up tone and closes when it ends.
                    if (intent.getAction().equals("INTENT_CALL_DISCONNECTED")) {
                        if (simpleChronometer != null) {
                            simpleChronometer.stop();
                        }
                        keepTonePlaying = false;
                        if (connectingTonePlayer != null) {
                            connectingTonePlayer.release();
                            connectingTonePlayer = null;
                        }

                        try {
                            if (hangupTonePlayer != null) {
                                hangupTonePlayer.release();
                                hangupTonePlayer = null;
                            }
                            // Only the hang-up player is replaced here; a busy player from an
                            // earlier broadcast is left as it is.
                            hangupTonePlayer = new MediaPlayer();
                            AssetFileDescriptor descriptor = getAssets().openFd("call_tones/call_hangup.mp3");
                            hangupTonePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                            hangupTonePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
                            hangupTonePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(final MediaPlayer mp) {
                                    mp.start();

                                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            mp.stop();
                                            mp.release();
                                            finish();
                                        }
                                    });

                                }
                            });
                            hangupTonePlayer.prepare();
                            stopTimer();
                            Toast.makeText(VideoCallingActivity.this, getString(R.string.audio_call_user_disconnected), Toast.LENGTH_SHORT).show();
                        } catch (IOException exception) {
                            exception.printStackTrace();
                        }
                    }
                    // When a call is removed, the caller shows a notice and clears the stored
                    // payloads but stays open, while the callee leaves the channel and closes.
                    if (intent.getAction().equals("INTENT_CALL_REMOVED")) {
                        if (initiator) {
                            Toast.makeText(VideoCallingActivity.this, getString(R.string.video_call_user_disconnected), Toast.LENGTH_SHORT).show();
                            PreferenceUtils.removeVideoCallPayload();
                            PreferenceUtils.removeVideoFilterCallPayload();
                        } else {
                            if (mRtcEngine != null) {
                                mRtcEngine.leaveChannel();
                            }
                            finish();
                        }
                    }

                }

            }

        }

    };


    /**
     * After the default back handling, cancels a fired timer and, if nobody answered, tells the
     * other side the caller left.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isTimerFinish) {
            stopTimer();
        }
        // IS_RESPONDED is still false only before any answer, decline, busy reply or hang-up.
        if (!IS_RESPONDED) {
            sendInitiatorLeft(toId, 1);
        }
    }

    /**
     * Marks the call as handled and cancels the answer timer, so its onFinish will not close the
     * screen.
     */
    private void stopTimer() {
        IS_RESPONDED = true;
        callTimer.cancel();
    }

    /**
     * Cancelling first lets the shared Toast show the new text at once instead of waiting for the
     * previous one.
     */
    private void showToast(String message) {
        toast.cancel();
        toast.setText(message);
        toast.show();

    }

    /**
     * Starts the 60 s answer countdown; it is called from onCallConnectSuccess.
     */
    private void startTimerProgress() {
        callTimer.start();
    }

    /**
     * Moves a view with one finger and records two-finger pinch data. Drag distance is applied to
     * the view's translation, while zoom and rotation values are only stored.
     */
    private void viewRotation(View v, MotionEvent event) {
        // Masking the action strips the pointer index bits, so secondary pointer events match
        // ACTION_POINTER_DOWN and ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                start.set(event.getX(), event.getY());
                isOutSide = false;
                mode = DRAG;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_UP:
                isZoomAndRotate = false;
                if (mode == DRAG) {
                    float x = event.getX();
                    float y = event.getY();
                }
            case MotionEvent.ACTION_OUTSIDE:
                isOutSide = true;
                mode = NONE;
                pointerCoords = null;
            case MotionEvent.ACTION_POINTER_UP:
                mode = NONE;
                pointerCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isOutSide) {
                    if (mode == DRAG) {
                        isZoomAndRotate = false;

                        // Each move adds the offset from the touch-down point, so the view moves
                        // by the finger's travel relative to that point.
                        v.setTranslationX(v.getTranslationX() + (event.getX() - start.x));
                        v.setTranslationY(v.getTranslationY() + (event.getY() - start.y));
                    }

                }
                break;
            // A second finger measures the spread between the two pointers; only a spread over 10
            // px switches the mode to ZOOM.
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchSpacing = ImageEditingUtility.spacing(event);

                if (pinchSpacing > 10f) {
                    ImageEditingUtility.midPoint(mid, event);
                    mode = ZOOM;
                }

                // getX(1) and getY(1) are valid here because ACTION_POINTER_DOWN means at least
                // two pointers are down.
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                pinchRotation = ImageEditingUtility.rotation(event);

                break;
        }
    }

    /**
     * Runs after the server accepts the connect request. It starts the answer timer and plays the
     * connecting tone in a loop until keepTonePlaying turns false.
     */
    @Override
    public void onCallConnectSuccess(CallConnectResponseObject callConnectResponseObject) {

        try {

            // The timer starts before the tone so a failure to open the asset, caught below, still
            // leaves the 60 s limit in force.
            startTimerProgress();
            if (connectingTonePlayer != null) {
                connectingTonePlayer.release();
                connectingTonePlayer = null;
            }
            connectingTonePlayer = new MediaPlayer();
            AssetFileDescriptor descriptor = getAssets().openFd("call_tones/call_connecting.mp3");
            connectingTonePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            connectingTonePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            connectingTonePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.start();

                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Restarting on completion repeats the tone. Once keepTonePlaying is
                            // false, the next completion releases the player.
                            if (keepTonePlaying) {
                                mp.start();
                            } else {
                                mp.release();
                            }
                        }
                    });

                }
            });
            connectingTonePlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A failed connect request closes the screen without any MQTT message.
     */
    @Override
    public void onCallConnectError() {
        finish();
    }

    @Override
    public void onCallStatusSuccess(CallStatusResponseObject callStatusResponseObject) {

    }

    @Override
    public void onCallStatusError() {

    }

    @Override
    public void onCallDisconnectSuccess(DisconnectResponseObject callDisconnectResponseObject) {

    }

    @Override
    public void onCallDisconnectError() {

    }

    /**
     * Converts dp to pixels with the display density. The added 0.5 rounds on a later int cast: 10
     * dp at density 2.0 gives 20.5, which casts to 20.
     */
    public float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Plays the busy tone once and closes the screen when it ends. If the asset cannot be opened,
     * the screen closes at once.
     */
    private void onRemoteUserLeft() {
        try {
            if (busyTonePlayer != null) {
                busyTonePlayer.release();
                busyTonePlayer = null;
            }

            busyTonePlayer = new MediaPlayer();
            AssetFileDescriptor descriptor = getAssets().openFd("call_tones/call_busy.mp3");
            busyTonePlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            busyTonePlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            busyTonePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.start();

                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                            mp.release();
                            finish();
                        }
                    });
                }
            });
            busyTonePlayer.prepare();
            // Marks the call as handled so the answer timer cannot also close the screen.
            stopTimer();
        } catch (IOException exception) {
            exception.printStackTrace();
            finish();
        }

    }

    /**
     * Hides or shows the your_face surface when the user tagged on it by setupRemoteVideo stops or
     * resumes video; other uids are ignored.
     */
    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout container = (FrameLayout) findViewById(R.id.your_face);
                // The first child of your_face is taken as the remote surface and its tag is
                // compared with the uid.
                TextureView surfaceView = (TextureView) container.getChildAt(0);
                Object tag = surfaceView.getTag();
                if (tag != null && (Integer) tag == uid) {
                    surfaceView.setVisibility(muted ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    /**
     * After joining, the caller sends the connect request carrying the join timestamp; the
     * answering side does nothing here.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty toId means there is no one to ring, so no request is sent.
                if (!toId.equalsIgnoreCase("") && initiator) {
                    CallConnectRequest request = new CallConnectRequest(PreferenceUtils.getCurrentUserId(""), toId, 37, PreferenceUtils.getCurrentUserUsername(""), joinChannelTiming);
                    callRequestPresenter.connect(VideoCallingActivity.this, request);
                    Toast.makeText(VideoCallingActivity.this, "here", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onExtraCallback(int type, Object... data) {
    }

    @Override
    public void onError(int error) {
    }

    /**
     * Toasts need the UI thread, so the interruption notice is posted there.
     */
    @Override
    public void onConnectionInterrupted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoCallingActivity.this, getString(R.string.teleport_connection_interrupted), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onConnectionLost() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoCallingActivity.this, getString(R.string.teleport_connection_lost), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        rtcEngine().leaveChannel();
    }

    /**
     * Marks the call as answered: it starts the on-screen clock for both sides, and the caller
     * also shows hang-up, stops the connecting tone and cancels the answer timer.
     */
    @Override
    public void onUserJoined(int uid, int elapsed) {
        // Wall-clock start used by onUserOffline to compute the reported duration.
        callStartTime = System.currentTimeMillis();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                simpleChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer cArg) {
                        // Elapsed time is measured from the chronometer base set below, in
                        // milliseconds.
                        long t = SystemClock.elapsedRealtime() - cArg.getBase();
                        // For t = 3725000 ms: h = 1, m = 125000 / 60000 = 2, s = 5000 / 1000 = 5,
                        // shown as "01:02:05".
                        int h = (int) (t / 3600000);
                        int m = (int) (t - h * 3600000) / 60000;
                        int s = (int) (t - h * 3600000 - m * 60000) / 1000;
                        String hh = h < 10 ? "0" + h : h + "";
                        String mm = m < 10 ? "0" + m : m + "";
                        String ss = s < 10 ? "0" + s : s + "";
                        cArg.setText(hh + ":" + mm + ":" + ss);
                    }
                });

                // The base is set to now, so the clock counts from the moment the remote user
                // joined.
                simpleChronometer.setBase(SystemClock.elapsedRealtime());
                simpleChronometer.setVisibility(View.VISIBLE);
                simpleChronometer.start();
            }
        });

        // Only the caller has a connecting tone and an answer timer to stop.
        if (initiator) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageButtonDisconnect.setVisibility(View.VISIBLE);

                    keepTonePlaying = false;
                    if (connectingTonePlayer != null) {
                        connectingTonePlayer.release();
                        connectingTonePlayer = null;
                    }
                    // Sets IS_RESPONDED, so later exits send the disconnect message instead of
                    // initiator-left.
                    stopTimer();
                }
            });
        }
    }

    /**
     * Removes the departed user's surface, stops the clock, plays the busy tone then closes, hides
     * hang-up and reports the call duration to the server.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        // Surface removal is posted separately from the steps below, and both run on the UI
        // thread.
        doRemoveRemoteUi(uid);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (simpleChronometer != null) {
                    simpleChronometer.stop();
                }
                // The busy tone's completion handler closes the screen, so the request below is
                // sent while the tone plays.
                onRemoteUserLeft();
                imageButtonDisconnect.setClickable(false);
                imageButtonDisconnect.setVisibility(View.INVISIBLE);

                DisconnectRequest request = new DisconnectRequest();
                request.setRoomId(mRoomID);
                callEndTime = System.currentTimeMillis();
                // Duration in milliseconds from onUserJoined to now; a call of one minute 35
                // seconds reports "95000".
                callDuration = callEndTime - callStartTime;
                request.setCallDuration(String.valueOf(callDuration));
                SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Call duration", String.valueOf(callDuration));
                callRequestPresenter.disconnect(VideoCallingActivity.this, request);
            }
        });

    }

}
