/*
 * Runs the screen for a video call of up to seven people, with one tile per participant in a
 * seven-slot grid. The activity starts and binds VideoForegroundService, which holds the RtcEngine
 * and the call state. The service reports call events as local broadcasts, and the receiver passes
 * each one to a handler here. faceHashMap maps each tile to an Agora uid, with 0 marking a free
 * tile, and nextFreeFace points at the tile the next participant will take. After any change to
 * that mapping, setupLayout rebuilds the spread or compact arrangement from the parent size
 * captured on the first layout pass.
 */
package com.obrivia.app.features.videocalling;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.agora.openvcall.tracker.AGTrackerWrapper;
import com.obrivia.app.agora.ui.AGControlView;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.videocalling.service.VideoForegroundService;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryVideoCalling;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.RingtonePlayer;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class VideoConferenceCallingActivity extends AppCompatActivity {
    /**
     * Compared with mBoundService.getLayout() to pick the grid arrangement. Any value other than
     * this one selects the compact arrangement.
     */
    int spreadLayoutMode = 1;

    /**
     * Tapping a tile in the spread arrangement stores this value in the service, and the next
     * setupLayout then draws the compact arrangement.
     */
    int compactLayoutMode = 2;

    /**
     * Set once by the global layout listener in onCreate. Both stay 0 until the first layout pass,
     * so onServiceConnected waits 200 ms before restoring tiles when either is still 0.
     */
    int parentHeight, parentWidth;

    /**
     * Position, in the ordered list of occupied tiles, of the tile shown large in the compact
     * arrangement. setupCompactLayout clamps it to between 1 and size-1, so with 3 occupied tiles
     * a value of 5 becomes 2. The lower bound is applied last, so it wins when only one tile is
     * occupied.
     */
    private int index = 1;

    @BindView(R.id.btn_add_user)
    ImageView addUser;

    /**
     * Filled from the bound views in onCreate. Array order decides which free tile is taken next
     * and the order of tiles in both arrangements.
     */
    FrameLayout[] faceLayouts = new FrameLayout[7];

    /**
     * Starts at face1 and is moved only by setNextFreeFace. When all seven tiles are taken it
     * keeps pointing at its last tile, so the next assignment writes into that tile's entry again.
     */
    FrameLayout nextFreeFace;

    @BindView(R.id.face1)
    FrameLayout face1;
    @BindView(R.id.face2)
    FrameLayout face2;
    @BindView(R.id.face3)
    FrameLayout face3;
    @BindView(R.id.face4)
    FrameLayout face4;
    @BindView(R.id.face5)
    FrameLayout face5;
    @BindView(R.id.face6)
    FrameLayout face6;
    @BindView(R.id.face7)
    FrameLayout face7;
    /**
     * Its text and visibility are set only by the TIME_LAPSED broadcast.
     */
    @BindView(R.id.simpleChronometer)
    TextView simpleChronometer;

    /**
     * Every tile gets an entry with value 0 in onCreate, before any handler runs, so lookups for
     * faceLayouts entries return a value that can be unboxed and compared with a uid.
     */
    private LinkedHashMap<FrameLayout, Integer> faceHashMap = new LinkedHashMap<>();

    /**
     * Checked before startForegroundService is called. A true value therefore means the service
     * survived from an earlier launch, and onServiceConnected restores the saved tiles instead of
     * starting a new session.
     */
    private boolean isServiceRunning;

    /**
     * Assigned in onServiceConnected and kept after unbinding. Several handlers call it without a
     * null check, so they run only after the binding has completed.
     */
    private VideoForegroundService mBoundService;

    @BindView(R.id.camera_control_view)
    AGControlView mControlView;

    /**
     * Assigned only in startCallSession, from the service's engine.
     */
    private RtcEngine mRtcEngine;

    private AGTrackerWrapper mTrackerWrapper;

    /**
     * Taken from the "agoraId" extra, which defaults to 1, and passed to the service's initViews.
     */
    private int mAgoraId;

    /**
     * For an outgoing call it is the current user id, an underscore and the time in milliseconds,
     * for example "u7_123456". For an answered call it is the room id read from the stored
     * payload.
     */
    private String mRoomID = "";

    /**
     * Key of the serializable Payload extra carried by INTENT_RESET_MAPPING.
     */
    public static final String PAYLOAD = "payload";

    public static final String UNDERSCORE = "_";

    private AudioManager audioManager;

    /**
     * Cleared once a remote user joins a call this device started.
     */
    boolean isRinging = true;

    /**
     * Created by showProgressDialog and closed by dismissProgressDialog, which runs on every
     * relayout, on a lost connection and on an error.
     */
    ProgressDialog progressDialog;

    /**
     * Plays on STREAM_MUSIC. onUserJoined stops and releases it for the caller.
     */
    private RingtonePlayer mRingtonePlayer;

    @BindView(R.id.imagebutton_speaker)
    ImageView imageButtonSpeaker;

    @BindView(R.id.imagebutton_my_audio)
    ImageView imageButtonMyAudio;

    @BindView(R.id.imagebutton_disconnect)
    ImageView imageButtonDisconnect;

    List<UserDetailModel> userList = new ArrayList<>();

    public static String[] toId=new String[7];

    /**
     * The same instance is passed to requestAudioFocus and abandonAudioFocus, because the audio
     * manager uses the listener to match the abandon with the earlier request. Focus changes are
     * ignored.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new
            AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                }
            };

    /**
     * Receives the local broadcasts listed in onCreate's filter. USER_INACTIVE opens
     * DialogVerifyUser while the activity is not finishing. Every other action is compared in turn
     * against the branches below. Registered actions with no branch here, such as
     * START_INITIALIZATION, INTENT_PASS_MYUID and INTENT_CHORONOMETER, have no effect.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("USER_INACTIVE")
                    && !isFinishing()) {
                new DialogVerifyUser(VideoConferenceCallingActivity.this);
            } else {
                if (intent.getAction().equals("INTENT_ON_FIRST_REMOTE")) {
                    // A missing UID extra gives 0, which is also the free-tile marker in
                    // faceHashMap.
                    int uid = intent.getIntExtra("UID", 0);
                    onFirstRemoteVideoDecoded(uid);
                }

                if (intent.getAction().equals("INTENT_ON_USER_JOINED")) {
                    int uid = intent.getIntExtra("UID", 0);
                    onUserJoined(uid);
                }

                if (intent.getAction().equals("INTENT_ON_CONNECTION_INTERRUPT")) {
                    onConnectionInterrupted();
                }

                if (intent.getAction().equals("INTENT_ON_CONNECTION_LOST")) {
                    onConnectionLost();
                }

                if (intent.getAction().equals("INTENT_ON_USER_MUTED")) {
                    int uid = intent.getIntExtra("UID", 0);
                    boolean muted = intent.getBooleanExtra("MUTED", false);
                    onUserMuteVideo(uid, muted);
                }

                if (intent.getAction().equals("INTENT_ON_USER_OFFLINE")) {
                    int uid = intent.getIntExtra("UID", 0);
                    onUserOffline(uid);
                }

                if (intent.getAction().equals("INTENT_ON_JOIN_CHANNEL")) {
                    int uid = intent.getIntExtra("UID", 0);
                    onJoinChannelSuccess(uid);
                }

                // Frees the tile of the given uid and removes FLOCHATID from the service's chat-id
                // map.
                if (intent.getAction().equals("INTENT_RESET_FACE")) {
                    String chatId = intent.getStringExtra("FLOCHATID");
                    int uid = intent.getIntExtra("UID", 0);
                    resetFace(uid, chatId);
                }

                // Only closes this screen. The service's lifecycle is left to whoever sends this
                // broadcast.
                if (intent.getAction().equals("INTENT_FINISH")) {
                    finish();
                }

                if (intent.getAction().equals("INTENT_RESET_MAPPING")) {
                    // The extra is checked for null before the cast so that a broadcast without a
                    // payload is ignored.
                    if (intent.getSerializableExtra(VideoConferenceCallingActivity.PAYLOAD) != null) {
                        Payload payload = (Payload) intent.getSerializableExtra(VideoConferenceCallingActivity.PAYLOAD);
                        resetMapping(payload);
                    }
                }

                if (intent.getAction().equals("INTENT_CONNECT_SUCCESS")) {
                    // Entry i of the remote Agora ids is paired with entry i of USER_LIST in
                    // onCallConnectSuccess.
                    ConferenceCallConnectResponseObject responseObject = (ConferenceCallConnectResponseObject) intent.getSerializableExtra("CONNECT_RESPONSE_OBJECT");
                    List<UserDetailModel> modelList = (List<UserDetailModel>) intent.getSerializableExtra("USER_LIST");

                    onCallConnectSuccess(responseObject, modelList);
                }

                if (intent.getAction().equals("TIME_LAPSED")) {
                    String message = intent.getStringExtra("TIME_ELASPED");
                    // The text is updated either way. A false or missing VISIBILITY extra hides
                    // the chronometer.
                    if (intent.getBooleanExtra("VISIBILITY",false)) {
                        simpleChronometer.setVisibility(View.VISIBLE);
                        simpleChronometer.setText(message);
                    } else {
                        simpleChronometer.setText(message);
                        simpleChronometer.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Queues the uid with the service and attaches a remote renderer to every tile already mapped
     * to that uid by onUserJoined or onCallConnectSuccess. When the service's first-remote flag is
     * set, it clears the flag before requesting user details, so details are requested once until
     * the service sets the flag again.
     */
    private void onFirstRemoteVideoDecoded(int uid) {
        mBoundService.addAgoraIdQueue(uid);

        for (FrameLayout frameLayout : faceLayouts) {
            if (faceHashMap.get(frameLayout) == uid) {
                setupFace(frameLayout, uid, false);
            }
        }

        if (mBoundService.getFirstRemoteUser()) {
            mBoundService.isFirstRemoteUser(false);
            mBoundService.callForUserDetail(uid);
        }
    }

    /**
     * The local user's uid takes the current free tile with a local renderer, then nextFreeFace
     * moves on.
     */
    private void onJoinChannelSuccess(int uid) {
        faceHashMap.put(nextFreeFace, uid);
        setupFace(nextFreeFace, uid, true);
        setNextFreeFace();
    }

    /**
     * Scans tiles in array order for the first one mapped to 0. For example, with face1 and face2
     * occupied it selects face3. Returns false, and leaves nextFreeFace where it was, when all
     * seven tiles are occupied.
     */
    private boolean setNextFreeFace() {
        boolean freeFaceFound = false;

        for (FrameLayout frameLayout : faceLayouts) {
            if (faceHashMap.get(frameLayout) == 0) {
                nextFreeFace = frameLayout;
                freeFaceFound = true;
                break;
            }
        }

        return freeFaceFound;
    }

    /**
     * Lets releaseReceiverAndAudioFocus run from both onPause and onDestroy while unregistering
     * the receiver only once.
     */
    private boolean receiverRegistered = false;

    @Override
    @SuppressLint("ShowToast")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the content view and binds the ButterKnife fields, so it must come before any
        // findViewById or use of a bound view. requestWindowFeature inside it must precede
        // setContentView.
        makeFullScreenView();

        // Finishing inside onCreate goes straight to onDestroy, so none of the setup below runs
        // and mTrackerWrapper stays null. That is why onPause and onDestroy check it for null.
        if (!isNetworkPresent()) {
            Toast.makeText(this,"No internet connection",Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final View parent = findViewById(R.id.parent);
            ViewTreeObserver viewTreeObserver = parent.getViewTreeObserver();

            // Records the parent's size after the first layout pass, then removes itself so it
            // runs once. API 16 and later use removeOnGlobalLayoutListener, and older versions use
            // the deprecated name.
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    parentHeight = parent.getHeight();
                    parentWidth = parent.getWidth();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            });

            // Must run before startForegroundService below. Otherwise it would always see the
            // service that this launch has just started.
            isServiceRunning = isMyServiceRunning(VideoForegroundService.class);

            IntentFilter filter = new IntentFilter();
            filter.addAction("USER_INACTIVE");
            filter.addAction("START_INITIALIZATION");
            filter.addAction("INTENT_PASS_MYUID");
            filter.addAction("INTENT_ON_FIRST_REMOTE");
            filter.addAction("INTENT_ON_USER_JOINED");
            filter.addAction("INTENT_ON_CONNECTION_INTERRUPT");
            filter.addAction("INTENT_ON_CONNECTION_LOST");
            filter.addAction("INTENT_ON_USER_MUTED");
            filter.addAction("INTENT_ON_USER_OFFLINE");
            filter.addAction("INTENT_CHORONOMETER");
            filter.addAction("INTENT_RESET_FACE");
            filter.addAction("INTENT_FINISH");
            filter.addAction("INTENT_RESET_MAPPING");
            filter.addAction("INTENT_ON_JOIN_CHANNEL");
            filter.addAction("INTENT_CONNECT_SUCCESS");
            filter.addAction("TIME_LAPSED");

            // LocalBroadcastManager delivers only broadcasts sent within this process.
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
            receiverRegistered = true;

            // Starting the service keeps it alive on its own. onServiceConnected unbinds at its
            // end, so after that the started state is what keeps the service running.
            startForegroundService();

            faceLayouts[0] = face1;
            faceLayouts[1] = face2;
            faceLayouts[2] = face3;
            faceLayouts[3] = face4;
            faceLayouts[4] = face5;
            faceLayouts[5] = face6;
            faceLayouts[6] = face7;

            nextFreeFace = face1;

            // Seeds every tile with 0, which marks it free for setNextFreeFace and the
            // occupied-tile counts.
            for (int i = 1; i <= faceLayouts.length; i++) {
                faceHashMap.put(faceLayouts[i - 1], 0);
            }

            if (faceHashMap.containsValue(1)) {
                FloMember senderImage = SQLite.select().from(FloMember.class)
                        .where(FloMember_Table.id.eq(VideoForegroundService.toId[0])).querySingle();

                UserDetailModel model = new UserDetailModel(senderImage.name, senderImage.id, senderImage.thumb);
                userList.add(model);
            }

            mTrackerWrapper = new AGTrackerWrapper(VideoConferenceCallingActivity.this, 1);
            mTrackerWrapper.onCreate(VideoConferenceCallingActivity.this);

            // Control-panel events go to the listener built by the tracker wrapper.
            mControlView.setOnEventListener(mTrackerWrapper.initUIEventListener(null));

            // The dialog cannot be cancelled. It stays up until setupLayout, onConnectionLost or
            // onError dismisses it.
            showProgressDialog();

            mAgoraId = getIntent().getIntExtra("agoraId", 1);

            Intent i = new Intent(this, VideoForegroundService.class);
            // BIND_AUTO_CREATE creates the service if needed. The rest of the setup happens in
            // serviceConnection once the binder arrives.
            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);

            audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // Requests transient focus on STREAM_MUSIC, the same stream the ringtone player
                // uses.
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }

            mRingtonePlayer = new RingtonePlayer(this, AudioManager.STREAM_MUSIC);
        }
    }

    private void startForegroundService(){
        Intent intent = new Intent(this, VideoForegroundService.class);
        startService(intent);
    }

    private void makeFullScreenView(){
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Full screen, and shown over the lock screen so the call screen appears while the device
        // is locked.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        setContentView(R.layout.activity_video_conference_calling);

        ButterKnife.bind(this);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called without a null check. That is sound only because the no-network path in onCreate
        // finishes before onResume runs.
        mTrackerWrapper.onResume(this);
    }

    public float dpToPx(float dp) {
        // Adds 0.5 so that the int casts in setupCompactLayout round to the nearest pixel. For
        // example, at density 1.5, 11 dp gives 16.5 + 0.5 = 17.0, which becomes 17.
        return getResources().getDisplayMetrics().density * dp + 0.5F;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTrackerWrapper != null)
            mTrackerWrapper.onDestroy(this);
        // Also releases here in case onPause ran before isFinishing was true.
        releaseReceiverAndAudioFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mTrackerWrapper != null)
            mTrackerWrapper.onPause(this);

        // Releasing early while finishing stops broadcasts from reaching a screen that is closing.
        if (isFinishing()) {
            releaseReceiverAndAudioFocus();
        }
    }

    private void releaseReceiverAndAudioFocus() {
        if (audioManager != null && audioFocusListener != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    /**
     * Uses mRtcEngine, which only startCallSession assigns.
     */
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        mRtcEngine.leaveChannel();
    }

    public void onConnectionInterrupted() {
        Toast.makeText(this, getString(R.string.teleport_connection_interrupted), Toast.LENGTH_SHORT).show();
    }

    public void onConnectionLost() {
        // Dismisses the dialog so that a non-cancelable "Connecting..." dialog does not stay over
        // the screen after the connection drops.
        dismissProgressDialog();
        Toast.makeText(this, getString(R.string.teleport_connection_lost), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only records the uid in a free tile, skipping uids already mapped. The renderer is attached
     * later by onFirstRemoteVideoDecoded, which finds the tile by uid. If this device started the
     * call, the first join ends the ringing: the disconnect button appears, the ringtone is
     * released and the service timer stops.
     */
    public void onUserJoined(int uid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean userExists = false;
                int occupiedFaces = 1;

                for (FrameLayout frameLayout : faceLayouts) {
                    if (faceHashMap.get(frameLayout) == uid) {
                        userExists = true;
                    }

                    if (faceHashMap.get(frameLayout) != 0) {
                        occupiedFaces++;
                    }
                }

                if (!userExists) {
                    faceHashMap.put(nextFreeFace, uid);
                    setNextFreeFace();
                }
            }
        });

        // getInitiator is read on the calling thread. Only the view and player changes are posted
        // to the UI thread.
        if (mBoundService.getInitiator()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageButtonDisconnect.setVisibility(View.VISIBLE);
                    isRinging = false;
                    mRingtonePlayer.stopAndReleaseMediaInstance();
                    mBoundService.stopTimer();
                }
            });
        }
    }

    public void onUserMuteVideo(final int uid, boolean muted) {
        onRemoteUserVideoMuted(uid, muted);
    }

    public void onError(int err) {
        dismissProgressDialog();
    }

    /**
     * Frees the tile mapped to uid, then counts the occupied tiles. When this runs on the main
     * thread, as receiver callbacks normally do, runOnUiThread runs the runnable at once, so
     * setNextFreeFace and the count already see the freed tile.
     */
    public void onUserOffline(int uid) {
        int occupiedFaces = 0;

        for (final FrameLayout f : faceLayouts) {
            if (faceHashMap.get(f) == uid) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        faceHashMap.put(f, 0);
                        f.removeAllViews();

                        setupLayout();
                    }
                });

                break;
            }
        }

        setNextFreeFace();

        mBoundService.setNumberOfUsers(0);

        for (FrameLayout f : faceLayouts) {
            if (faceHashMap.get(f) != 0) {
                occupiedFaces++;
            }
        }

        // A count of 1 or less means only the local tile, or none, is left. For example, when the
        // only remote user of a two-person call leaves, the count drops to 1, the service is told
        // and the screen closes.
        if (occupiedFaces <= 1) {
            mBoundService.onRemoteUserLeft();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    imageButtonDisconnect.setVisibility(View.GONE);
                }
            });

            finish();
        }
    }

    /**
     * Walks a copy of the service's chat-id-to-uid map in insertion order until it reaches the key
     * equal to payload.senderId, then resets that tile. Entries before the match are removed from
     * the copy only. The service's map loses just the matched key, and resetFace removes it.
     */
    private void resetMapping(Payload payload) {
        Map<String, Integer> map = copy(mBoundService.getMapOfId());
        Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();

            if (entry.getKey().toString().equals(payload.senderId)) {
                resetFace(entry.getValue(), entry.getKey().toString());
                break;
            }

            iterator.remove();
        }
    }

    /**
     * Frees the tile mapped to uid, drops chatRoomId from the service's map, then moves
     * nextFreeFace and relayouts. It then counts the tiles still occupied. Exactly one, normally
     * the local tile, closes the screen. Any other count, including zero, refreshes the service
     * notification.
     */
    private void resetFace(int uid, String chatRoomId) {
        for (final FrameLayout f : faceLayouts) {
            if (faceHashMap.get(f) == uid) {
                faceHashMap.put(f, 0);
                mBoundService.getMapOfId().remove(chatRoomId);

                setNextFreeFace();
                setupLayout();
                break;
            }
        }

        int occupiedFaces = 0;

        for (FrameLayout f : faceLayouts) {
            if (faceHashMap.get(f) != 0) {
                occupiedFaces++;
            }
        }

        if (occupiedFaces == 1) {
            finish();
        } else {
            if (mBoundService != null) {
                new VideoForegroundService.UpdateNotificationTask(mBoundService).execute();
            }
        }
    }

    /**
     * Places each remote id from the response, in order, on the current free tile. Each tile shows
     * a "connecting" placeholder with the name and thumbnail from the list entry at the same
     * index, and the service map records that user's id against the remote id. setupFace later
     * clears the placeholder when video arrives. The list parameter hides the userList field.
     */
    public void onCallConnectSuccess(final ConferenceCallConnectResponseObject responseObject,
                                     final List<UserDetailModel> userList) {
        for (int i = 0; i < responseObject.getRemoteAgoraId().length; i++) {
            // The user list needs at least as many entries as there are remote ids, because index
            // i is read from both.
            faceHashMap.put(nextFreeFace, responseObject.getRemoteAgoraId()[i]);

            View connecting = getLayoutInflater().inflate(R.layout.connecting, null);
            TextView headingText = connecting.findViewById(R.id.textview_header);
            headingText.setText(userList.get(i).getUserName());

            ImageView imageView = connecting.findViewById(R.id.caller_image);
            imageView.setImageBitmap(Utility.getBitmapFromBase64(userList.get(i).getUserThumb()));

            final int finalI = i;

            connecting.findViewById(R.id.remove_user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count is taken when the button is tapped, not when the placeholder is
                    // built.
                    int occupiedFaces = 0;

                    for (FrameLayout f : faceLayouts) {
                        if (faceHashMap.get(f) != 0) {
                            occupiedFaces++;
                        }
                    }

                    // Two or fewer tiles means the local user and this one. Removing this user
                    // would leave a call of one, so the whole call ends. For example, with the
                    // local tile and one placeholder the count is 2 and the service is destroyed.
                    if(occupiedFaces<=2){
                        if (mBoundService != null) {
                            mBoundService.destroyService();
                        }
                        finish();
                    } else {
                        // The service is asked to remove the user only while its map still has an
                        // entry at this index.
                        if (mBoundService != null
                                && mBoundService.getMapOfId().size() > finalI) {

                            mBoundService.sendRemoveTeleportCall(responseObject.getRemoteAgoraId()[finalI],
                                    userList.get(finalI).getUserId());
                        }
                    }
                }
            });

            nextFreeFace.addView(connecting);

            if (mBoundService != null) {
                mBoundService.getMapOfId().put(userList.get(i).userId, responseObject.getRemoteAgoraId()[i]);
            }

            // Stops once all seven tiles are full. Any remaining remote ids get no tile or map
            // entry.
            if (!setNextFreeFace()) {
                break;
            }
        }

        if (mBoundService != null) {
            new VideoForegroundService.UpdateNotificationTask(mBoundService).execute();
        }

        // One relayout after all placeholders are in place. It also dismisses the "Connecting..."
        // dialog.
        setupLayout();
    }

    /**
     * Ignores an empty list, and otherwise replaces the userList field. The call may hold at most
     * seven people, so 5 occupied tiles plus 3 new users gives 8 and is refused with a toast.
     * Otherwise the list is forwarded to the service, but only once it has a room id.
     */
    public void passDataToActivity(List<UserDetailModel> modelList) {
        if (modelList.size() == 0) {
            return;
        }

        this.userList = modelList;

        int occupiedFaces = 0;

        for (FrameLayout f : faceLayouts) {
            if (faceHashMap.get(f) != 0) {
                occupiedFaces++;
            }
        }

        if ((occupiedFaces + modelList.size()) > 7) {
            Toast.makeText(this, getResources().getString(R.string.snowwhite_rule_not_more_than_7_allowed),
                    Toast.LENGTH_SHORT).show();
        } else {
            if (mBoundService.getmRoomID() != null) {
                mBoundService.passDataToActivity(modelList);
            }
        }
    }

    private void setupFace(FrameLayout faceLayout, int agoraId, boolean isMyFace) {
        // Removes whatever the tile held before, such as a placeholder, a "Video muted" view or an
        // older renderer.
        faceLayout.removeAllViews();

        TextureView extView = RtcEngine.CreateRendererView(getBaseContext());
        extView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        faceLayout.addView(extView);
        extView.requestLayout();

        if (isMyFace) {
            // RENDER_MODE_HIDDEN scales the video to fill the view and crops the overflow. The
            // local and remote canvases are bound through separate engine calls.
            mBoundService.getRtcEngine().setupLocalVideo(new VideoCanvas(extView,
                    VideoCanvas.RENDER_MODE_HIDDEN, agoraId));
        } else {
            mBoundService.getRtcEngine().setupRemoteVideo(new VideoCanvas(extView,
                    VideoCanvas.RENDER_MODE_HIDDEN, agoraId));
        }

        // Tags the renderer with its uid so the view can be matched to a participant.
        extView.setTag(agoraId);

        setupLayout();
    }

    /**
     * Logs the call and dismisses the progress dialog. It does nothing else until the service is
     * bound, because the service holds the layout mode.
     */
    private void setupLayout() {
        Timber.wtf("OnSetuplayout called");
        dismissProgressDialog();

        if (mBoundService != null) {
            if (mBoundService.getLayout() == spreadLayoutMode) {
                setupSpreadLayout();
            } else {
                setupCompactLayout();
            }
        }
    }

    /**
     * Collects the occupied tiles, putting the one mapped to the service's own uid first, and
     * collapses every free tile to 0 by 0. Utility.dimension returns one entry per tile of the
     * form left, top, width, height for that count within the parent size. Tapping any tile except
     * the first switches to the compact arrangement with that tile selected.
     */
    private void setupSpreadLayout() {
        List<FrameLayout> frameLayouts = new ArrayList<>();

        for (final FrameLayout f : faceLayouts) {
            if (faceHashMap.get(f) != 0) {
                if (faceHashMap.get(f) == mBoundService.getMyUID()) {
                    frameLayouts.add(0, f);
                } else {
                    frameLayouts.add(f);
                }
            } else {
                // Changes the existing params in place. The cast requires the tiles' parent to be
                // a RelativeLayout.
                RelativeLayout.LayoutParams layoutParamsMain = (RelativeLayout.LayoutParams) f.getLayoutParams();
                layoutParamsMain.height = 0;
                layoutParamsMain.width = 0;
                f.requestLayout();
            }
        }

        final List<List<Integer>> lsOfPoints = Utility.dimension(frameLayouts.size(), parentWidth, parentHeight);

        for (int i = 0; i < frameLayouts.size(); i++) {

            final FrameLayout f = frameLayouts.get(i);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = lsOfPoints.get(i).get(0);
            layoutParams.topMargin = lsOfPoints.get(i).get(1);
            layoutParams.width = lsOfPoints.get(i).get(2);
            layoutParams.height = lsOfPoints.get(i).get(3);
            f.setLayoutParams(layoutParams);
            f.requestLayout();

            // The first tile's listeners are cleared so that it is not selectable, and so a
            // listener left from the compact arrangement does not stay on it.
            if (i != 0) {
                final int index = i;

                f.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBoundService.setLayout(compactLayoutMode);
                        VideoConferenceCallingActivity.this.index = index;
                        setupLayout();
                    }
                });
            } else {
                f.setOnClickListener(null);
                f.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Builds the same ordered list, but the tile moved to the front is the one mapped to uid 1.
     * Free tiles again collapse to 0 by 0. Entry index becomes the large tile and the others are
     * overlaid on it.
     */
    private void setupCompactLayout() {
        List<FrameLayout> f = new ArrayList<>();

        for (final FrameLayout fl : faceLayouts) {
            if (faceHashMap.get(fl) != 0) {
                if (faceHashMap.get(fl) == 1) {
                    f.add(0, fl);
                } else {
                    f.add(fl);
                }
            } else {
                RelativeLayout.LayoutParams layoutParamsMain = (RelativeLayout.LayoutParams) fl.getLayoutParams();
                layoutParamsMain.height = 0;
                layoutParamsMain.width = 0;
                fl.requestLayout();
            }
        }

        // Keeps index inside the list after tiles have been freed since it was chosen.
        if (index > f.size() - 1) {
            index = f.size() - 1;
        }

        if (index < 1) {
            index = 1;
        }

        final List<List<Integer>> lsofpoints = Utility.compactDimension(f.size(), parentWidth,
                parentHeight, index);

        for (int i = 0; i < f.size(); i++) {
            final FrameLayout frame = f.get(i);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Entry 0 is used as pixels. The other entries are read as dp and converted, so at
            // density 2 an entry of 8, 16, 90, 120 becomes 16, 32, 180, 240.
            if (i == 0) {
                layoutparams.leftMargin = lsofpoints.get(i).get(0);
                layoutparams.topMargin = lsofpoints.get(i).get(1);
                layoutparams.width = lsofpoints.get(i).get(2);
                layoutparams.height = lsofpoints.get(i).get(3);
            } else {
                layoutparams.leftMargin = (int) dpToPx(lsofpoints.get(i).get(0));
                layoutparams.topMargin = (int) dpToPx(lsofpoints.get(i).get(1));
                layoutparams.width = (int) dpToPx(lsofpoints.get(i).get(2));
                layoutparams.height = (int) dpToPx(lsofpoints.get(i).get(3));
            }

            frame.setLayoutParams(layoutparams);
            frame.requestLayout();
            // Every tile except the selected one is raised, including tile 0. The large selected
            // tile therefore ends up under the small ones.
            if (i != index) {
                frame.bringToFront();
            }

            if (i != 0) {
                final int index = i;

                frame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the tile that is already large returns to the spread
                        // arrangement. Tapping another tile makes it the large one.
                        if (VideoConferenceCallingActivity.this.index == index
                                && mBoundService.getLayout() == compactLayoutMode) {
                            mBoundService.setLayout(spreadLayoutMode);
                            setupLayout();
                        } else {
                            VideoConferenceCallingActivity.this.index = index;
                            setupLayout();
                        }
                    }
                });
            } else {
                frame.setOnClickListener(null);
            }
        }

        // Raised last so that the wrapper sits above every tile.
        View lastframe = findViewById(R.id.sub_layout_wrapper);
        lastframe.bringToFront();
    }

    /**
     * Takes the service from the binder and gives it to the contact-picker fragment opened by the
     * add-user button. If the service was already running, it rebuilds the tiles from the saved
     * uid list. Otherwise it starts a session, and for an outgoing call it sets up a new room. It
     * then unbinds, while keeping the service reference.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            VideoForegroundService.MyBinder binder = (VideoForegroundService.MyBinder) service;
            mBoundService = binder.getService();
            final VideoCallContactListFragment contactListFragment = new VideoCallContactListFragment();
            contactListFragment.mBoundService = mBoundService;

            addUser.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // call fragment to pick contacts from contact list
                    FragmentManager fm = getSupportFragmentManager();
                    fm.beginTransaction()
                            .add(R.id.contact_container,
                                    contactListFragment,
                                    "VideoCallContactListFragment")
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
            });

            if (isServiceRunning) { // means already initialized
                dismissProgressDialog();
                // The layouts need the parent's size. If the first layout pass has not run yet,
                // the restore waits 200 ms once and does not check the size again.
                if (parentHeight != 0 && parentWidth != 0) {
                    ArrayList<Integer> uidList = new Gson().fromJson(PreferenceUtils.getUIDList(""), new TypeToken<ArrayList<Integer>>() {
                    }.getType());

                    // There is no saved list to restore. Returning here also skips the
                    // unbindService call at the end.
                    if (uidList == null) {
                        return; // no need to continue
                    }

                    int count = 0;

                    // The first saved uid gets the local renderer and the rest get remote
                    // renderers. Each one takes the next free tile.
                    for (Integer agoraId : uidList) {
                        faceHashMap.put(nextFreeFace, agoraId);

                        if (count == 0) {
                            setupFace(nextFreeFace, agoraId, true);
                        } else {
                            setupFace(nextFreeFace, agoraId, false);
                        }

                        setNextFreeFace();
                        count++;
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<Integer> uidList = new Gson().fromJson(PreferenceUtils.getUIDList(""), new TypeToken<ArrayList<Integer>>() {
                            }.getType());

                            if (uidList != null) {
                                int count = 0;

                                for (Integer agoraId : uidList) {
                                    faceHashMap.put(nextFreeFace, agoraId);

                                    if (count == 0) {
                                        setupFace(nextFreeFace, agoraId, true);

                                    } else {
                                        setupFace(nextFreeFace, agoraId, false);
                                    }

                                    setNextFreeFace();
                                    count++;
                                }
                            }
                        }
                    }, 200);
                }
            } else {
                if (mBoundService != null) {
                    startCallSession();

                    // An extra that is missing or false means this device is starting the call, so
                    // it creates the room id and marks itself as the initiator before initViews
                    // joins.
                    if (!getIntent().getBooleanExtra("IS_ANSWERED", false)) {
                        long currentTime = System.currentTimeMillis();
                        mRoomID = PreferenceUtils.getCurrentUserId("") + UNDERSCORE + currentTime;

                        mBoundService.setJoinChannelTiming(currentTime);
                        mBoundService.setRoomId(mRoomID);
                        mBoundService.setInitiator(true);
                        mBoundService.initViews(mRoomID, mAgoraId);
                    }
                }
            }

            // Unbinding here does not stop the service, because startForegroundService also
            // started it.
            unbindService(this);
        }

        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    /**
     * If the service's worker thread is not there yet, the same setup runs after 1200 ms instead
     * of at once. Setup registers the event handler, takes the engine and copies the TO_ID extra
     * into the service's toId slot 0. For an answered call with a stored filter payload, it joins
     * the room id from the stored call payload, with the sender taken from the filter payload. An
     * empty room id closes the screen.
     */
    protected void startCallSession() {
        if (mBoundService != null && mBoundService.getWorkerThread() == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBoundService.addEventHandler();

                    mRtcEngine = mBoundService.getRtcEngine();

                    if (mRtcEngine != null) {
                        Intent intent = getIntent();

                        if (intent.getStringExtra("TO_ID") != null) {
                            VideoForegroundService.toId[0] = intent.getStringExtra("TO_ID");
                        }

                        if (intent.getBooleanExtra("IS_ANSWERED", false)) {
                            // The answer path needs both stored payloads. Without the filter
                            // payload, nothing is joined.
                            if (!PreferenceUtils.getVideoCallFilterPayload("").equals("")) {
                                mBoundService.setInitiator(false);

                                CategoryVideoCalling categoryVideoCalling = new Gson().fromJson(PreferenceUtils.getVideoCallPayload(""), new TypeToken<CategoryVideoCalling>() {
                                }.getType());
                                Payload payload = new Gson().fromJson(PreferenceUtils.getVideoCallFilterPayload(""), new TypeToken<Payload>() {
                                }.getType());
                                VideoForegroundService.toId[0] = payload.senderId;
                                String channel = categoryVideoCalling.getRoomId();

                                if (channel.equals("")) {
                                    finish();
                                } else {
                                    mRoomID = channel;

                                    mBoundService.setRoomId(mRoomID);

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });

                                    mAgoraId = getIntent().getIntExtra("agoraId", 1);
                                    mBoundService.initViews(mRoomID, mAgoraId);
                                    mBoundService.setInitiator(true);
                                    mBoundService.setResponded(false);
                                    mBoundService.setSpeakerEnabled(true);
                                    mBoundService.setMicEnabled(true);
                                }
                            }
                        }
                    }
                }
            }, 1200);
        } else if (mBoundService != null && mBoundService.getWorkerThread() != null) {
            mBoundService.addEventHandler();

            mRtcEngine = mBoundService.getRtcEngine();

            if (mRtcEngine != null) {
                Intent intent = getIntent();

                if (intent.getStringExtra("TO_ID") != null) {
                    VideoForegroundService.toId[0] = intent.getStringExtra("TO_ID");
                }

                if (intent.getBooleanExtra("IS_ANSWERED", false)) {
                    if (!PreferenceUtils.getVideoCallFilterPayload("").equals("")) {
                        mBoundService.setInitiator(false);

                        CategoryVideoCalling categoryVideoCalling = new Gson().fromJson(PreferenceUtils.getVideoCallPayload(""), new TypeToken<CategoryVideoCalling>() {
                        }.getType());
                        Payload payload = new Gson().fromJson(PreferenceUtils.getVideoCallFilterPayload(""), new TypeToken<Payload>() {
                        }.getType());
                        VideoForegroundService.toId[0] = payload.senderId;
                        String channel = categoryVideoCalling.getRoomId();

                        if (channel.equals("")) {
                            finish();
                        } else {
                            mRoomID = channel;

                            mBoundService.setRoomId(mRoomID);

                            mAgoraId = getIntent().getIntExtra("agoraId", 1);
                            mBoundService.initViews(mRoomID, mAgoraId);
                            mBoundService.setInitiator(true);
                            mBoundService.setResponded(false);
                            mBoundService.setSpeakerEnabled(true);
                            mBoundService.setMicEnabled(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks for the service's class name among the running services. Any exception while querying
     * gives false.
     */
    public boolean isMyServiceRunning(Class<VideoForegroundService> serviceClass) {
        boolean isServiceRunningFlag = false;

        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    isServiceRunningFlag = true;
                    break;
                }
            }
        } catch (Exception e) {
            isServiceRunningFlag = false;
            e.printStackTrace();
        }

        return isServiceRunningFlag;
    }

    private void showProgressDialog() {
        // Each call creates a new dialog. dismissProgressDialog acts only on the most recent one,
        // and only while it is showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Connecting...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Copies the entries into a new LinkedHashMap, keeping their insertion order. resetMapping can
     * then remove entries while iterating without changing the service's map.
     */
    public static LinkedHashMap<String, Integer> copy(LinkedHashMap<String, Integer> original) {
        LinkedHashMap<String, Integer> copy = new LinkedHashMap<String, Integer>();
        for (Map.Entry<String, Integer> entry : original.entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }

    /**
     * Returns true only if there is an active network that is both available and connected. A
     * missing ConnectivityManager or an exception gives false.
     */
    private boolean isNetworkPresent() {
        boolean isInternetAvailable = false;

        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            try {
                isInternetAvailable = connectivityManager.getActiveNetworkInfo() != null
                        && connectivityManager.getActiveNetworkInfo().isAvailable()
                        && connectivityManager.getActiveNetworkInfo().isConnected();
            } catch (Exception e) {
                return isInternetAvailable;
            }
        }

        return isInternetAvailable;
    }

    /**
     * Applies to every tile mapped to uid. When muted, the renderer is replaced by the
     * "connecting" layout reading "Video muted" with its remove button hidden. When unmuted,
     * setupFace builds a new remote renderer.
     */
    private void onRemoteUserVideoMuted(final int uid, final boolean muted) {
        for (final FrameLayout frameLayout : faceLayouts) {
            if (faceHashMap.get(frameLayout) == uid) {
                if (muted) {
                    View view = getLayoutInflater().inflate(R.layout.connecting, null);
                    TextView name = view.findViewById(R.id.connecting);
                    name.setText("Video muted");
                    view.findViewById(R.id.remove_user).setVisibility(View.GONE);

                    frameLayout.removeAllViews();
                    frameLayout.addView(view);
                } else {
                    setupFace(frameLayout, uid, false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Lowers the control panel when it is up, then still runs the default back handling.
        if (mControlView.isLayoutUp) {
            mControlView.pullDownPanel();
        }

        super.onBackPressed();
    }

    @OnClick(R.id.btn_switch_camera)
    public void onCameraSwitchClick() {
        mBoundService.onSwitchCameraClicked();
    }

    /**
     * Flips the service's mic flag and its icon. The background is white while the mic is off and
     * transparent while it is on. myAudioEnabled then receives the negation of the new flag, so
     * turning the mic off passes true.
     */
    @OnClick(R.id.imagebutton_my_audio)
    public void onMyAudioClick() {
        String message;

        if (mBoundService.isMicEnabled()) {
            mBoundService.setMicEnabled(false);

            imageButtonMyAudio.setImageDrawable(getResources().getDrawable(R.drawable.mic_off));
            imageButtonMyAudio.setBackgroundColor(Color.parseColor("#ffffff"));

            message = getResources().getString(R.string.mic_off);
        } else {
            mBoundService.setMicEnabled(true);

            imageButtonMyAudio.setImageDrawable(getResources().getDrawable(R.drawable.mic_on));
            imageButtonMyAudio.setBackgroundColor(Color.parseColor("#00000000"));

            message = getResources().getString(R.string.mic_on);
        }

        mBoundService.myAudioEnabled(!mBoundService.isMicEnabled());
        Toast.makeText(VideoConferenceCallingActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.imagebutton_disconnect)
    public void onImageButtonDisconnect() {
        // Sends the disconnect message, destroys the service, then closes the screen.
        mBoundService.sendVideoCallDisconnected();
        mBoundService.destroyService();
        finish();
    }

    /**
     * Flips the speaker flag and its icon, then applies the flag to the engine. If the engine call
     * throws, the flag, icon and background are flipped back to their state before the tap, and a
     * different toast is shown. For example, speaker on, tap, exception leaves the speaker on.
     */
    @OnClick(R.id.imagebutton_speaker)
    public void onSpeakerClick() {
        String message;

        if (mBoundService.isSpeakerEnabled()) {
            mBoundService.setSpeakerEnabled(false);

            imageButtonSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_off));
            imageButtonSpeaker.setBackgroundColor(Color.parseColor("#ffffff"));

            message = getResources().getString(R.string.speaker_off);
        } else {
            mBoundService.setSpeakerEnabled(true);

            imageButtonSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_on));
            imageButtonSpeaker.setBackgroundColor(Color.parseColor("#00000000"));

            message = getResources().getString(R.string.speaker_on);
        }

        try {
            mBoundService.getRtcEngine().setEnableSpeakerphone(mBoundService.isSpeakerEnabled());
            Toast.makeText(VideoConferenceCallingActivity.this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(VideoConferenceCallingActivity.this, R.string.since_we_wait_should_we_meditate, Toast.LENGTH_SHORT).show();

            if (mBoundService.isSpeakerEnabled()) {
                mBoundService.setSpeakerEnabled(false);
                imageButtonSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_off));
                imageButtonSpeaker.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                mBoundService.setSpeakerEnabled(true);
                imageButtonSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_on));
                imageButtonSpeaker.setBackgroundColor(Color.parseColor("#00000000"));
            }
        }
    }
}
