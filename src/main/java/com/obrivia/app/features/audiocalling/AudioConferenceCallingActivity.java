/*
 * Runs a multi-party audio call on an Agora RtcEngine channel, with the local user and up to six
 * others each shown in one of seven FrameLayout slots. A caller joins a newly named room and has
 * the presenter invite the callee; a user answering joins the room named in a stored payload
 * instead. Progress arrives two ways: as local broadcasts (delivered, declined, busy, removed,
 * disconnected) and as engine callbacks (join, user joined, user offline). All of them act on the
 * UI thread on shared maps: slot to Agora id, user id to Agora id, and per-user deadlines. A
 * Chronometer tick shows the elapsed time and checks those deadlines, either listing users as not
 * reachable or ending an unanswered one-to-one call. Exit paths publish a disconnect message
 * through the bound MQTT service and may show feedback.
 */
package com.obrivia.app.features.audiocalling;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.CallLog_Table;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.videocalling.BottomSheetUserNotReachable;
import com.obrivia.app.features.videocalling.VideoCallContactListFragment;
import com.obrivia.app.models.calls.ConferenceCallConnectRequest;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.calls.ConferenceCallStatusResponseObject;
import com.obrivia.app.models.calls.ConferenceDisconnectRequest;
import com.obrivia.app.models.calls.ConferenceDisconnectResponseObject;
import com.obrivia.app.models.calls.GetUserRequest;
import com.obrivia.app.models.calls.GetUserResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.RingtonePlayer;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.utils.Utility;
import com.obrivia.app.widget.Chronometer;
import com.obrivia.app.widget.TextViewVegur;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class AudioConferenceCallingActivity extends AppCompatActivity
        implements SensorEventListener,
        BottomSheetUserNotReachable.RedailListner,
        ConferenceCallRequestPresenter.ConferenceCallConnectInterface,
        ConferenceCallRequestPresenter.ConferenceCallDisconnectInterface,
        ConferenceCallRequestPresenter.ConferenceCallStatusInterface,
        ConferenceCallRequestPresenter.GetUserDetailInterface {

    /**
     * Extra key under which INTENT_CALL_DISCONNECTED broadcasts carry their serialized Payload; it
     * is the same string the receiver uses literally for the other actions.
     */
    public static final String PAYLOAD = "payload";
    /**
     * The seven face slots are copied into frameLayouts in this order, and that order decides
     * which free slot a new participant gets.
     */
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
    @BindView(R.id.imagebutton_my_mute)
    ImageView imagebuttonMyMute;
    @BindView(R.id.imagebutton_speaker)
    ImageView imagebuttonSpeaker;
    @BindView(R.id.imagebutton_add_user)
    ImageView imagebuttonAddUser;
    @BindView(R.id.imagebutton_disconnect)
    ImageView imagebuttonDisconnect;
    @BindView(R.id.simpleChronometer)
    Chronometer simpleChronometer;
    @BindView(R.id.sub_layout_wrapper)
    RelativeLayout subLayoutWrapper;
    @BindView(R.id.timer)
    TextViewVegur timer;
    @BindView(R.id.top_panel)
    LinearLayout topPanel;
    /**
     * Created last in onCreate by initRingtone, so broadcast and engine callbacks that use it
     * assume onCreate has finished.
     */
    RingtonePlayer ringtonePlayer;
    /**
     * Id of the first remote user: the TO_ID extra for a caller, or the stored payload's senderId
     * when answering. Disconnect requests and FloMember lookups use it.
     */
    public String toId = "";
    boolean isCallActive = true;
    /**
     * Holds the payload of the most recent INTENT_CALL_DISCONNECTED broadcast.
     */
    private Payload disconnectPayload;
    private ConferenceCallRequestPresenter presenter;
    /**
     * initPower replaces this with PowerManager's PROXIMITY_SCREEN_OFF_WAKE_LOCK value, read by
     * reflection.
     */
    private int proximityWakeLockLevel = 0x00000020;
    /**
     * Measured once by the global layout listener in getParentDimension; setupLayout hands them to
     * Utility.dimension, so a layout pass before the first measure works with zeros.
     */
    private int layoutWidth, layoutHeight;
    /**
     * Uid requested in joinChannel, taken from the "agoraId" extra with a default of 1.
     */
    private int mAgoraId;
    private Sensor mProximity;
    private SensorManager mSensorManager;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Slot the next participant goes into. setNextFreeFace keeps it at the first slot in
     * frameLayouts order whose id is 0; when every slot is taken it keeps its old value.
     */
    private FrameLayout nextFreeFace;
    /**
     * Every slot has an entry, and 0 marks a free slot. The count of non-zero entries is the
     * participant count, local user included.
     */
    private LinkedHashMap<FrameLayout, Integer> faceViewToAgoraId = new LinkedHashMap<>();
    /**
     * Remote user id to Agora uid. After each change the map is saved as JSON through
     * PreferenceUtils.setMapOfIds, and the same map object is handed to the contact list fragment.
     */
    private LinkedHashMap<String, Integer> userIdToAgoraId = new LinkedHashMap<>();
    /**
     * Server-fetched details that wait for setupFace to draw them; setupFace removes an entry once
     * it has used it.
     */
    private LinkedHashMap<Integer, GetUserResponseObject> agoraIdToUserDetail = new LinkedHashMap<>();
    private List<UserDetailModel> userListToSend = new ArrayList<>();
    /**
     * Every user invited during this call. getUserDetailFromUserId searches it for the
     * not-reachable sheet, and the first match wins if a user was added twice.
     */
    private List<UserDetailModel> allUsersDetailList = new ArrayList<>();
    private List<UserDetailModel> userListToSendRedail = new ArrayList<>();
    private VideoCallContactListFragment videoCallContactListFragment;
    /**
     * Remote uids queued as they join; onGetUserDetailSuccess requests the head of the queue next
     * and then removes it.
     */
    private Queue<Integer> agoraIdQueue = new LinkedList<>();
    /**
     * Deadlines in epoch milliseconds, keyed "<agoraId>_u" while waiting for delivery and
     * "<agoraId>_r" while ringing after delivery. For example, Agora id 42 invited at time
     * 1,000,000 gets "42_u" → 1,015,000; a delivery at 1,004,000 turns it into "42_r" → 1,034,000.
     */
    private HashMap<String, Long> agoraIdToTime = new HashMap<>();
    /**
     * True for the caller. initCallReceiverData sets it false when answering a stored payload.
     */
    private boolean initiator = true;
    private boolean IS_RESPONDED = false;
    /**
     * Set when any remote user joins. Until then, hanging up also sends a server disconnect
     * request, and a finishing pause publishes the disconnect message.
     */
    private boolean hasFirstUserCome = false;
    /**
     * Lets only one user-detail request start from onUserJoined until onGetUserDetailSuccess finds
     * the queue empty and sets it back.
     */
    private boolean isFirstRemoteUser = true;
    private boolean isMicEnabled = false;
    private boolean isSpeakerEnabled = false;
    private boolean isTimerFinish = false;
    private boolean hasUserJoined = false;
    /**
     * The chronometer base is reset on the first tick after someone joins, so the shown time
     * counts from that join and not from dialing.
     */
    private boolean isNewSetBase = true;
    private boolean isTickerOnRinging = false, isTickerOnBeeping = false;
    private String mRoomID = "", userIdRinging, userIdUnreachable;
    /**
     * Local uid reported by onJoinChannelSuccess; setupLayout always puts the slot holding it
     * first.
     */
    private int myUid = 0;
    private int userCounter = 0;
    private CountDownTimer countDownTimerRinging, countDownTimerBeeping;
    private List<UserDetailModel> notReachableUsers = new ArrayList<>();
    private FrameLayout[] frameLayouts = new FrameLayout[7];
    private BottomSheetUserNotReachable bottomsheetNotReachable;
    private long callStartTime, callEndTime, callDuration, statusTimer;
    private RtcEngine mRtcEngine;
    /**
     * Occupied slots, local user included. It is set to 1 on joining and recounted on user joined
     * and user offline. Many paths compare it with 1 to decide whether the caller is still alone.
     */
    private int numberOfUsers = 0;
    private UserDetailModel firstUser;
    /**
     * Milliseconds after connect success within which a delivery report must arrive; otherwise the
     * tick lists the user as not reachable.
     */
    private long connectingBeepTimeout = 15000;
    /**
     * Milliseconds of ringing after delivery before an unanswered one-to-one call is ended.
     */
    private long ringingTimeout = 30000;
    /**
     * Wall-clock time used as the room name suffix and as the timing field of connect requests.
     */
    private long joinChannelTiming;
    /**
     * Handles the local broadcasts registered in onResume. USER_INACTIVE and INTENT_KILL_ACTIVITY
     * are checked first; every other action is acted on only when it carries a "payload" extra.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // The inactive-user dialog is skipped once the activity is finishing, so no dialog is
            // attached to a closing window.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("USER_INACTIVE") && !isFinishing()) {
                new DialogVerifyUser(AudioConferenceCallingActivity.this);
            } else if (intent != null && "INTENT_KILL_ACTIVITY".equals(intent.getAction())) {
                // a phone call was picked up: hang up as the disconnect button does
                onViewClicked(imagebuttonDisconnect);
            } else {
                // Registered actions that carry no payload, such as INTENT_CALL_INITIATED,
                // INTENT_CALL_ANSWERED and START_INITIALIZATION, fall through here without effect.
                if (intent != null && intent.getSerializableExtra("payload") != null) {
                    Payload payload = (Payload) intent.getSerializableExtra("payload");
                    // Delivery matters only to the caller: the connecting beep stops, ringing
                    // starts, and the sender's "_u" deadline is replaced by an "_r" deadline
                    // ringingTimeout from now.
                    if (intent.getAction().equals("INTENT_CALL_DELIVERED")) {
                        try {
                            if (initiator) {
                                ringtonePlayer.stopAndReleaseMediaInstance();
                                // Plays the looping connecting tone only while the caller is alone
                                // and the activity is live.
                                enableRinging(true);
                                CategoryAudioCalling categoryAudioCalling = new Gson().fromJson(Payload.dataToString(payload.data), new TypeToken<CategoryAudioCalling>() {
                                }.getType());
                                String userId = "";
                                long timeInMillies = 0;
                                String agoraUserKey = "";
                                // The loop runs over a copy, so the removals here change only the
                                // copy and leave userIdToAgoraId as it was, while the loop stops
                                // at the sender's entry.
                                Iterator<Map.Entry<String, Integer>> mapIterator = copy(userIdToAgoraId).entrySet().iterator();

                                while (mapIterator.hasNext()) {
                                    Map.Entry<String, Integer> e = mapIterator.next();
                                    if (e.getKey().toString().equals(payload.senderId)) {
                                        agoraUserKey = ((int) e.getValue()) + "_u";
                                        break;
                                    } else {
                                        mapIterator.remove();
                                    }
                                }
                                for (Map.Entry e : agoraIdToTime.entrySet()) {
                                    if (e.getKey().toString().equals(agoraUserKey)) {
                                        timeInMillies = System.currentTimeMillis() + ringingTimeout;
                                        userId = e.getKey().toString().replace("_u", "_r");
                                        break;
                                    }
                                }
                                agoraIdToTime.remove(agoraUserKey);
                                agoraIdToTime.put(userId, timeInMillies);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } if (intent.getAction().equals("INTENT_CALL_DECLINED")) {
                        // The action checks are separate ifs rather than else-ifs; because the
                        // action strings differ, at most one of them matches each broadcast.
                        Log.d("playRingtone","INTENT_CALL_DECLINED");
                        Log.d("playRingtone", "ringing stopped:");
                        ringtonePlayer.stopAndReleaseMediaInstance();
                        // When the caller is alone, the busy tone and a toast mark the decline. In
                        // both branches resetMapping frees the sender's slot and finishes the
                        // activity if only one slot stays occupied.
                        if (initiator && numberOfUsers <= 1) {
                            resetMapping(payload);
                            isCallActive = false;
                            Log.d("playRingtone","RingtonePlayer.CALL_BUSY");
                            ringtonePlayer.playRingtone(R.raw.call_busy, false);
                            cancelCountDownTimer();
                            Toast.makeText(AudioConferenceCallingActivity.this, getString(R.string.declined_Its_their_loss_you_know), Toast.LENGTH_SHORT).show();
                        } else {
                            resetMapping(payload);
                        }
                    } if (intent.getAction().equals("INTENT_CALL_BUSY")) {
                        // Busy resets the sender's slot for the caller; the tone and toast are
                        // played only if the caller is left alone.
                        ringtonePlayer.stopAndReleaseMediaInstance();
                        if (initiator) {
                            resetMapping(payload);
                            isCallActive = false;
                            if (numberOfUsers <= 1) {
                                ringtonePlayer.playRingtone(R.raw.call_busy, false);
                                cancelCountDownTimer();
                                Toast.makeText(AudioConferenceCallingActivity.this, getString(R.string.user_busy_wait_for_your_turn), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } if (intent.getAction().equals("INTENT_CALL_DISCONNECTED")) {
                        // The payload is kept in disconnectPayload, and disconnect() finishes only
                        // if no more than one participant is counted.
                        disconnectPayload = (Payload) intent.getSerializableExtra(PAYLOAD);
                        disconnect();
                    } if (intent.getAction().equals("INTENT_CALL_REMOVED")) {
                        // A removed caller only clears the stored call payloads and stays open; a
                        // removed callee leaves the channel and finishes, provided the engine
                        // exists.
                        ringtonePlayer.stopAndReleaseMediaInstance();
                        if (initiator) {
                            Toast.makeText(AudioConferenceCallingActivity.this, getString(R.string.audio_call_user_disconnected), Toast.LENGTH_SHORT).show();
                            PreferenceUtils.removeAudioCallPayload();
                            PreferenceUtils.removeAudioFilterCallPayload();
                        } else {
                            if (mRtcEngine != null) {
                                mRtcEngine.leaveChannel();
                                finish();
                            }
                        }
                    }
                }
            }
        }
    };
    private boolean isFirstReceiver = true;
    private String firstUserName = "";
    /**
     * Shallow copy that keeps insertion order. Callers iterate over it, and some remove from it,
     * while the original map may change.
     */
    public static LinkedHashMap<String, Integer> copy(
            LinkedHashMap<String, Integer> original) {
        LinkedHashMap<String, Integer> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : original.entrySet()) {
            copy.put(entry.getKey(), entry.getValue());
        }
        return copy;
    }
    /**
     * Setup order matters here. initAgora runs before initializeAgoraEngine, so the caller's join
     * goes through its delayed branch; initCallReceiverData runs after the engine exists, so a
     * callee joins at once. The finish() in checkIsInternetPresent does not stop the remaining
     * steps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_conference_calling);
        ButterKnife.bind(this);
        imagebuttonDisconnect.setClickable(false);
        presenter = new ConferenceCallRequestPresenter();
        agoraIdQueue = new LinkedList<>();
        checkIsInternetPresent();
        initCallStatus();
        initFaceLayout();
        initContactList();
        getParentDimension();
        initAgora();
        initPower();
        initSensor();
        getRemoteUserId();
        initializeAgoraEngine();
        initCallReceiverData();
        initRingtone();
    }

    /**
     * Tones play on the music stream.
     */
    private void initRingtone() {
        ringtonePlayer=new RingtonePlayer(this, AudioManager.STREAM_MUSIC);
    }

    /**
     * Without an active connection a toast is shown and the activity finishes; onCreate still runs
     * its remaining setup.
     */
    private void checkIsInternetPresent() {
        if (!isNetworkPresent()) {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Sets isActivityLive, which gates the ringing and beep tones, and registers the receiver for
     * every call action it handles.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivityLive = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("USER_INACTIVE");
        filter.addAction("INTENT_CALL_INITIATED");
        filter.addAction("INTENT_CALL_DELIVERED");
        filter.addAction("INTENT_CALL_ANSWERED");
        filter.addAction("INTENT_CALL_DECLINED");
        filter.addAction("INTENT_CALL_REMOVED");
        filter.addAction("INTENT_CALL_BUSY");
        filter.addAction("INTENT_CALL_DISCONNECTED");
        filter.addAction("INTENT_KILL_ACTIVITY");
        filter.addAction("START_INITIALIZATION");
        // The receiver stays registered across a pause that is not finishing, so the earlier
        // registration goes first and each event is handled once.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // The proximity listener is registered here on each resume as well as in initSensor.
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);

    }

    /**
     * True from onResume until onDestroy; onPause leaves it set.
     */
    private boolean isActivityLive = false;
    /**
     * A callee with an engine clears both stored call payloads. Then the channel is left, the
     * sensor listener and any held wake lock are released, and the receiver is unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityLive = false;

        if (!initiator) {
            if (mRtcEngine != null) {
                if(!PreferenceUtils.getAudioCallFilterPayload("").equals("")) {
                    PreferenceUtils.removeAudioFilterCallPayload();
                }
                if(!PreferenceUtils.getAudioCallPayload("").equals("")) {
                    PreferenceUtils.removeAudioCallPayload();
                }
            }
        }
        if (isTimerFinish) {
            cancelCountDownTimer();
        }
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
        }
        mSensorManager.unregisterListener(this);
        // A call that ends with the phone at the ear still holds the screen-off lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    /**
     * Acts only when the activity is finishing, so an ordinary pause keeps the call, the channel
     * and the receiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // If no remote user has joined yet, the invitees are told through MQTT that the call
            // is over.
            if (!hasFirstUserCome) {
                sendAudioCallDisconnected();
            }
            isCallActive = false;
            if (!initiator) {
                PreferenceUtils.removeAudioFilterCallPayload();
                PreferenceUtils.removeAudioCallPayload();
            }
            if (mRtcEngine != null) {
                mRtcEngine.leaveChannel();
            }
            if (receiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            }
        }
    }

    /**
     * The superclass call pops the contact list if it is on the back stack, and otherwise finishes
     * the activity; in either case the tone is stopped.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ringtonePlayer.stopAndReleaseMediaInstance();
        if(isTimerFinish) {
            cancelCountDownTimer();
        }
    }

    /**
     * Takes the contacts picked for adding and invites them into the current room. Every picked
     * user is added to allUsersDetailList before the size limit is checked, even when the invite
     * is then refused.
     */
    public void passDataToActivity(List<UserDetailModel> userListToSend) {

        if (userListToSend.size() != 0) {
            this.userListToSend = userListToSend;
            for (int i = 0; i < userListToSend.size(); i++) {
                allUsersDetailList.add(userListToSend.get(i));
            }
            // Counts occupied slots. For example, 3 occupied plus 5 picked gives 8, which is more
            // than 7, so a toast is shown and nothing is sent.
            int count = 0;
            for (FrameLayout id : frameLayouts) {
                if (faceViewToAgoraId.get(id) != 0) {
                    count++;
                }
            }
            if (userListToSend.size() + count > 7) {
                Toast.makeText(this, getResources().getString(R.string.snowwhite_rule_not_more_than_7_allowed), Toast.LENGTH_SHORT).show();
            } else {
                if (mRoomID != null) {
                    joinChannelTiming = System.currentTimeMillis();
                    String userIds[] = new String[userListToSend.size()];
                    for (int i = 0; i < userListToSend.size(); i++) {
                        userIds[i] = userListToSend.get(i).getUserId();
                    }
                    // The request carries the user ids, the type value 38 used throughout this
                    // class, the local username, joinChannelTiming and the current room.
                    ConferenceCallConnectRequest ccCRequest = new ConferenceCallConnectRequest(userIds, 38, PreferenceUtils.getCurrentUserUsername(""), joinChannelTiming, mRoomID);
                    String message = "Connecting";
                    // Toast reads "Connecting <name>" for one user, or "Connecting 3 users" for
                    // three.
                    if (userListToSend.size() == 1) {
                        message = message + " " + userListToSend.get(0).getUserName();
                    } else {
                        message = message + " " + userListToSend.size() + " users";
                    }
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    notReachableUsers.clear();
                    // Kept so that a redial can know who was last invited.
                    userListToSendRedail = userListToSend;
                    presenter.conferenceConnect(this, ccCRequest, userListToSend);
                }
            }
        }
    }

    /**
     * Plays the busy tone once when the last remote user has gone. If that fails, the activity
     * finishes.
     */
    private void onRemoteUserLeft() {
        try {
            ringtonePlayer.stopAndReleaseMediaInstance();
            ringtonePlayer.playRingtone(R.raw.call_busy, false);
            cancelCountDownTimer();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    /**
     * Fills frameLayouts, marks every slot free with 0 and starts nextFreeFace at the first slot.
     */
    private void initFaceLayout() {
        frameLayouts[0] = face1;
        frameLayouts[1] = face2;
        frameLayouts[2] = face3;
        frameLayouts[3] = face4;
        frameLayouts[4] = face5;
        frameLayouts[5] = face6;
        frameLayouts[6] = face7;
        nextFreeFace = face1;
        for (int i = 0; i < frameLayouts.length; i++) {
            faceViewToAgoraId.put(frameLayouts[i], 0);
        }
        if (faceViewToAgoraId.containsValue(1)) {
            FloMember resultUserDetail = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(toId)).querySingle();
            String username;
            if (resultUserDetail.name == null || resultUserDetail.name.equals("")) {
                username = resultUserDetail.username;
            } else {
                username = resultUserDetail.name;
            }
            UserDetailModel userDetailModel = new UserDetailModel(username, resultUserDetail.id, resultUserDetail.thumb);
            userListToSend.add(userDetailModel);
        }


    }

    /**
     * Rounds by adding 0.5 before a caller truncates the result. At density 3.0, 10 dp gives 30.5,
     * which truncates to 30 px.
     */
    public float dpToPx(float dp) {
        return (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Removes the first user id mapped to agoraId, then saves the map as JSON again even if
     * nothing was removed.
     */
    private void removeMapping(int agoraId) {
        String userId;
        LinkedHashMap<String, Integer> mMap = copy(userIdToAgoraId);

        for (Map.Entry e : mMap.entrySet()) {
            if ((int) e.getValue() == agoraId) {
                userId = e.getKey().toString();
                userIdToAgoraId.remove(userId);
                break;
            }
        }
        String jsonString = new Gson().toJson(userIdToAgoraId);
        PreferenceUtils.setMapOfIds(jsonString);
    }

    /**
     * Removes userId from the map if it is present, then saves the map as JSON.
     */
    private void removeMapping(String userId) {
        LinkedHashMap<String, Integer> mMap = copy(userIdToAgoraId);

        for (Map.Entry e : mMap.entrySet()) {
            if (e.getKey().equals(userId)) {
                userIdToAgoraId.remove(e.getKey().toString());
                break;
            }
        }
        String jsonString = new Gson().toJson(userIdToAgoraId);
        PreferenceUtils.setMapOfIds(jsonString);
    }

    /**
     * isMicEnabled being true means the local stream is muted: it is passed straight to
     * muteLocalAudioStream, and the mic_off icon shows. The speaker flag works the other way round
     * and is passed to setEnableSpeakerphone as is.
     */
    @OnClick({R.id.imagebutton_my_mute, R.id.imagebutton_speaker, R.id.imagebutton_add_user, R.id.imagebutton_disconnect})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imagebutton_my_mute:
                if (isMicEnabled) {
                    isMicEnabled = false;
                    imagebuttonMyMute.setImageDrawable(getResources().getDrawable(R.drawable.mic_on));
                    imagebuttonMyMute.setBackgroundColor(Color.parseColor("#66FFFFFF"));
                } else {
                    imagebuttonMyMute.setImageDrawable(getResources().getDrawable(R.drawable.mic_off));
                    imagebuttonMyMute.setBackgroundColor(Color.parseColor("#ffffff"));
                    isMicEnabled = true;
                }
                mRtcEngine.muteLocalAudioStream(isMicEnabled);
                break;
            case R.id.imagebutton_speaker:
                if (isSpeakerEnabled) {
                    isSpeakerEnabled = false;
                    imagebuttonSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_off));
                    imagebuttonSpeaker.setBackgroundColor(Color.parseColor("#66FFFFFF"));
                } else {
                    isSpeakerEnabled = true;
                    imagebuttonSpeaker.setImageDrawable(getResources().getDrawable(R.drawable.speaker_on));
                    imagebuttonSpeaker.setBackgroundColor(Color.parseColor("#ffffff"));
                }
                mRtcEngine.setEnableSpeakerphone(isSpeakerEnabled);
                break;
            // Opens the contact list in contact_container on the back stack.
            // commitAllowingStateLoss lets this run even after the state has been saved.
            case R.id.imagebutton_add_user:
                getSupportFragmentManager().beginTransaction().add(R.id.contact_container, videoCallContactListFragment, "VideoCallContactListFragment").addToBackStack(null).commitAllowingStateLoss();
                break;
            // The kill broadcast also comes here. A server disconnect is sent only while no remote
            // user has joined, but the MQTT disconnect is always published before finishing.
            case R.id.imagebutton_disconnect:
                if (!hasFirstUserCome) {
                    presenter.disconnect(this, new ConferenceDisconnectRequest(mRoomID, toId));
                }
                sendAudioCallDisconnected();
                ringtonePlayer.stopAndReleaseMediaInstance();
                finish();
                break;
        }
    }

    /**
     * Answering needs both the IS_ANSWERED extra and a stored filter payload. The room comes from
     * the stored call payload, the peer from the filter payload's sender, and an empty room ends
     * the activity.
     */
    private void initCallReceiverData() {
        Intent intent = getIntent();
        if (intent.getStringExtra("TO_ID") != null) {
            toId = intent.getStringExtra("TO_ID");
        }
        boolean isAnswer = intent.getBooleanExtra("IS_ANSWERED", false);
        if (isAnswer && !PreferenceUtils.getAudioCallFilterPayload("").equals("")) {
            initiator = false;
            CategoryAudioCalling categoryAudioCalling = new Gson().fromJson(PreferenceUtils.getAudioCallPayload(""), new TypeToken<CategoryAudioCalling>() {
            }.getType());
            Payload payload = new Gson().fromJson(PreferenceUtils.getAudioCallFilterPayload(""), new TypeToken<Payload>() {
            }.getType());
            toId = payload.senderId;
            String roomId = "";
            if (categoryAudioCalling != null) {
                roomId = categoryAudioCalling.getRoomId();
            }
            if (roomId.equals("")) {
                finish();
            } else {
                mRoomID = roomId;
                mAgoraId = getIntent().getIntExtra("agoraId", 1);
                // Joins with no token, a fixed info string and the uid from the extra.
                mRtcEngine.joinChannel(null, mRoomID, "Extra Optional Data", mAgoraId);
            }
        }
    }

    /**
     * Caller only. The room name is "<currentUserId>_<joinChannelTiming>", for example
     * "u7_123456". It joins now if the engine already exists, and otherwise one second later.
     */
    private void initAgora() {
        boolean isAnswer = getIntent().getBooleanExtra("IS_ANSWERED", false);
        if (!isAnswer) {
            if (mRtcEngine != null) {
                joinChannelTiming = System.currentTimeMillis();
                mRoomID = PreferenceUtils.getCurrentUserId("") + "_" + joinChannelTiming;
                mRtcEngine.joinChannel(null, mRoomID, "Extra Optional Data", mAgoraId);
            } else {
                // The join waits 1000 ms so that initializeAgoraEngine, which runs later in
                // onCreate, has created the engine. A screen closed meanwhile joins nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        joinChannelTiming = System.currentTimeMillis();
                        mRoomID = PreferenceUtils.getCurrentUserId("") + "_" + joinChannelTiming;
                        mRtcEngine.joinChannel(null, mRoomID, "Extra Optional Data", mAgoraId);

                    }
                }, 1000);
                // initiator is set to true again only on the delayed branch; initCallStatus has
                // already set it.
                initiator = true;
            }
        }
    }

    /**
     * Resets the call flags before anything else in onCreate reads them, and takes the local uid
     * from the "agoraId" extra, defaulting to 1.
     */
    private void initCallStatus() {
        initiator = true;
        IS_RESPONDED = false;
        mAgoraId = getIntent().getIntExtra("agoraId", 1);
    }

    /**
     * Runs only after some remote user joined, which is what sets callStartTime. With bind flags 0
     * the service is not created by this bind, so the feedback view appears and the activity
     * finishes only once the service is already running.
     */
    private void showFeedbackDialog() {
        if (callStartTime != 0) {
            Intent intent = new Intent(this, MqttConnectionManagerService.class);
            bindService(intent, new ServiceConnection() {
                public void onServiceConnected(ComponentName className,
                                               IBinder binder) {
                    MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) binder).getService();
                    mService.showFeedbackView(mRoomID, callDuration, 38, initiator);
                    unbindService(this);
                    finish();
                }

                public void onServiceDisconnected(ComponentName className) {
                }
            }, 0);
        } else {
            finish();
        }
    }

    /**
     * Runs once per activity, guarded by the activated flag set below. It stops the ringtone,
     * starts the connecting beep and installs a tick listener that does two jobs: showing the
     * duration and expiring deadlines.
     */
    private void initChronometer() {
        if (!simpleChronometer.isActivated()) {
            ringtonePlayer.stopAndReleaseMediaInstance();
            enableConnectingBeep(true);
            simpleChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                @Override
                public void onChronometerTick(Chronometer chronometer) {
                    // Before anyone joins nothing is shown, and the hidden chronometer only drives
                    // the deadline checks.
                    if (hasUserJoined) {
                        if (isNewSetBase) {
                            isNewSetBase = false;
                            simpleChronometer.setBase(SystemClock.elapsedRealtime());
                        }
                        // Splits the elapsed milliseconds into fields; 3,725,000 ms gives h=1,
                        // m=2, s=5, shown as "01 : 02 : 05".
                        long time = SystemClock.elapsedRealtime() - chronometer.getBase();
                        int h = (int)(time /3600000);
                        int m = (int)(time - h*3600000)/60000;
                        int s= (int)(time - h*3600000 - m*60000)/1000 ;
                        String hh = h < 10 ? "0"+h: h+"";
                        String mm = m < 10 ? "0"+m: m+"";
                        String ss = s < 10 ? "0"+s: s+"";
                        timer.setText(String.format("%s : %s : %s", hh, mm, ss));
                    }
                    // Entries whose deadline is still in the future are skipped.
                    Iterator it = agoraIdToTime.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry)it.next();
                        Long time = (long) pair.getValue();
                        if (time > System.currentTimeMillis()) {
                            continue;
                        } else {
                            // An expired delivery deadline stops the beep, adds the user to the
                            // not-reachable sheet and drops the entry. The scan then ends for this
                            // tick, so at most one user is reported per tick.
                            if (((String) pair.getKey()).contains("_u")) {
                                enableConnectingBeep(false);
                                String nickey = (String) pair.getKey();
                                showUserNotReachable(nickey);
                                it.remove();
                                break;
                            } else if(((String) pair.getKey()).contains("_r")) {
                                if(numberOfUsers == 1) {
                                    Utility.showToast(AudioConferenceCallingActivity.this, MainApplication.getAppContext().getString(R.string.no_answer_message_instead));
                                    finish();
                                }
                            }
                        }
                    }
                }
            });
            simpleChronometer.setBase(SystemClock.elapsedRealtime());
            simpleChronometer.setVisibility(View.INVISIBLE);
            simpleChronometer.setActivated(true);
            simpleChronometer.start();
        }
    }

    /**
     * Parses a key like "42_u" to 42, maps it back to a user id and adds that user's details to
     * the sheet. An unknown id does nothing. A sheet that is already showing is updated; otherwise
     * a new one is shown with this activity as its redial listener.
     */
    private void showUserNotReachable(String nickey) {
        int agoraId = Integer.valueOf(nickey.replace("_u", ""));
        String userId = getUserIdFromAgoraId(agoraId);
        if (!userId.equals("") ) {
            notReachableUsers.add(getUserDetailFromUserId(userId));
            if (bottomsheetNotReachable != null && bottomsheetNotReachable.isAdded()) {
                bottomsheetNotReachable.updateUser(notReachableUsers);
            } else {
                bottomsheetNotReachable = BottomSheetUserNotReachable.newInstance(notReachableUsers);
                bottomsheetNotReachable.show(getSupportFragmentManager(), bottomsheetNotReachable.getTag());
                bottomsheetNotReachable.setListner(this);
            }
        }
    }

    /**
     * Linear search that returns the first match, or null when the id was never invited during
     * this call.
     */
    private UserDetailModel getUserDetailFromUserId(String userId) {
        UserDetailModel userDetail = null;
        for (int i = 0; i < allUsersDetailList.size(); i++) {
            if (userId.equals(allUsersDetailList.get(i).getUserId())) {
                userDetail = allUsersDetailList.get(i);
                return userDetail;
            }
        }
        return userDetail;
    }

    /**
     * Returns "" when no user id maps to agoraId. Removals inside the loop change only the copy.
     */
    private String getUserIdFromAgoraId(int agoraId) {
        String userId = "";
        Iterator<Map.Entry<String, Integer>> mapIterator = copy(userIdToAgoraId).entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry<String, Integer> e = mapIterator.next();
            if (e.getValue() == agoraId) {
                userId = e.getKey();
                return userId;
            } else {
                mapIterator.remove();
            }
        }
        return userId;
    }

    /**
     * Replaces the slot's content with the connecting layout. A remote slot shows name and
     * thumbnail only if details for uid have arrived, consumes those details, is tagged with uid
     * and triggers a relayout. The local slot shows the stored thumbnail and hides the remove
     * button while keeping its space.
     */
    private void setupFace(FrameLayout frameLayout, int uid, boolean local) {
        frameLayout.removeAllViews();
        FrameLayout frameParent = frameLayout;
        RelativeLayout surfaceView = (RelativeLayout) getLayoutInflater().inflate(R.layout.connecting, null);
        ((TextView) surfaceView.findViewById(R.id.connecting)).setText("connected");
        frameParent.addView(surfaceView);
        surfaceView.requestLayout();
        if(!local) {
            for (Map.Entry e : agoraIdToUserDetail.entrySet()) {
                if ((Integer) e.getKey() == uid) {
                    GetUserResponseObject obj = (GetUserResponseObject) e.getValue();
                    ((TextView) surfaceView.findViewById(R.id.connecting)).setText(obj.getUsername());
                    ((ImageView) surfaceView.findViewById(R.id.caller_image)).setImageBitmap(Utility.getBitmapFromBase64(obj.getThumb()));
                    surfaceView.findViewById(R.id.remove_user).setVisibility(View.GONE);
                    agoraIdToUserDetail.remove(e.getKey());
                    break;
                }
            }
            surfaceView.setTag(uid);
            setupLayout();

        } else {
            ((TextView) surfaceView.findViewById(R.id.connecting)).setText("connected you");
            ((ImageView) surfaceView.findViewById(R.id.caller_image)).setImageBitmap(Utility.getBitmapFromBase64(PreferenceUtils.getCurrentUserThumb("")));
            surfaceView.findViewById(R.id.remove_user).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Collapses free slots to zero size and places the occupied ones with the local slot first.
     * Utility.dimension returns one list of left, top, width and height per active view, in that
     * order. The first slot also loses its click listeners.
     */
    private void setupLayout() {

        List<FrameLayout> activeViewsList = new ArrayList<>();
        for (FrameLayout frameLayout : frameLayouts) {
            if (faceViewToAgoraId.get(frameLayout) != 0) {
                if (faceViewToAgoraId.get(frameLayout) == myUid) {
                    activeViewsList.add(0, frameLayout);
                } else {
                    activeViewsList.add(frameLayout);
                }
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
                params.height = 0;
                params.width = 0;
                frameLayout.requestLayout();
            }
        }

        List<List<Integer>> list = Utility.dimension(activeViewsList.size(), layoutWidth, layoutHeight);
        for (int i = 0; i < activeViewsList.size(); i++) {
            FrameLayout frameLayout = activeViewsList.get(i);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = list.get(i).get(0);
            params.topMargin = list.get(i).get(1);
            params.width = list.get(i).get(2);
            params.height = list.get(i).get(3);
            frameLayout.setLayoutParams(params);
            frameLayout.requestLayout();
            if (i == 0) {
                frameLayout.setOnClickListener(null);
                frameLayout.setOnLongClickListener(null);
            }
        }
    }


    /**
     * The engine calls these on its own thread; each callback posts its work to the UI thread,
     * where the slot maps are also changed.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        // Puts the local user in the next free slot with a count of 1. A caller then invites toId
        // and keeps the disconnect button unclickable until onCallConnectSuccess; a callee can
        // hang up at once.
        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, int elapsed) {

            AudioConferenceCallingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myUid = uid;
                    faceViewToAgoraId.put(nextFreeFace, uid);
                    numberOfUsers = 1;
                    setupFace(nextFreeFace, uid, true);
                    setNextFreeFace();
                    if (initiator) {
                        imagebuttonDisconnect.setClickable(false);
                        ConferenceCallConnectRequest ccCRequest = new ConferenceCallConnectRequest(new String[]{toId}, 38, PreferenceUtils.getCurrentUserUsername(""), joinChannelTiming, mRoomID);
                        // The contact for toId is read from the local FloMember table; its name is
                        // used, or its username when the name is empty.
                        FloMember resultUserDetail = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(toId)).querySingle();
                        String username;
                        if (resultUserDetail.name == null || resultUserDetail.name.equals("")) {
                            username = resultUserDetail.username;
                        } else {
                            username = resultUserDetail.name;
                        }
                        UserDetailModel userDetailModel = new UserDetailModel(username, resultUserDetail.id, resultUserDetail.thumb);
                        notReachableUsers.clear();
                        // The same single user is remembered for a redial.
                        userListToSendRedail = new ArrayList<UserDetailModel>(Arrays.asList(userDetailModel));
                        presenter.conferenceConnect(AudioConferenceCallingActivity.this, ccCRequest, Arrays.asList(userDetailModel));
                    } else {
                        imagebuttonDisconnect.setClickable(true);
                    }
                }
            });
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
        }

        // Called on the engine's thread. The work is posted to the UI thread, where the slot
        // maps and the count are also changed by joins, layout and broadcasts.
        @Override
        public void onUserOffline(final int uid, int reason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Frees the slot that held uid and lays out the faces again, then drops its
                    // user id mapping and picks the next free slot.
                    for (FrameLayout id : frameLayouts) {
                        if (faceViewToAgoraId.get(id) == uid) {
                            faceViewToAgoraId.put(id, 0);
                            id.removeAllViews();
                            setupLayout();
                            break;
                        }
                    }
                    removeMapping(uid);
                    setNextFreeFace();

                    // Recounts occupied slots from scratch rather than decrementing, so the count
                    // matches the slot map.
                    numberOfUsers = 0;
                    for (FrameLayout id : frameLayouts) {
                        if (faceViewToAgoraId.get(id) != 0) {
                            numberOfUsers += 1;
                        }
                    }
                    // Once only the local user remains, the call is wound down. The duration is
                    // measured from callStartTime, which each join resets, so it counts from the
                    // most recent join.
                    if (numberOfUsers <= 1) {
                        if (simpleChronometer != null) {
                            simpleChronometer.stop();
                        }
                        onRemoteUserLeft();

                        imagebuttonDisconnect.setVisibility(View.GONE);

                        callEndTime = System.currentTimeMillis();
                        callDuration = callEndTime - callStartTime;
                        new SingletonCleverTap("Call duration", String.valueOf(callDuration));
                        presenter.disconnect(AudioConferenceCallingActivity.this, new ConferenceDisconnectRequest(mRoomID, toId));
                        showFeedbackDialog();
                    }
                }
            });
        }

        @Override
        public void onUserMuteAudio(int uid, final boolean muted) {
            AudioConferenceCallingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        // Stops the ringing for the caller and marks that someone came. It places the joiner in a
        // reserved or free slot, draws its face, starts a detail fetch and clears its deadline.
        // The count is taken before an unreserved joiner is placed, so that joiner is not yet
        // included.
        @Override
        public void onUserJoined(final int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cancelCountDownTimer();
                    enableRinging(false);
                    hasFirstUserCome = true;

                    // Unlike the other FloMember lookups, this one allows a missing row and then
                    // uses an empty name.
                    FloMember resultUserDetail = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(toId)).querySingle();

                    if (resultUserDetail == null) {
                        firstUserName = "";
                    } else {
                        firstUserName = resultUserDetail.username;
                    }

                    // The "Audio Call Connected" event is sent only for the first join in this
                    // activity.
                    if(isFirstReceiver) {
                        new SingletonCleverTap("Audio Call Connected", "Receiver", firstUserName);
                        isFirstReceiver = false;
                    }
                    callStartTime = System.currentTimeMillis();
                    boolean isPresent = false;
                    numberOfUsers = 0;
                    for (FrameLayout id : frameLayouts) {
                        if (faceViewToAgoraId.get(id) == uid) {
                            isPresent = true;
                        }
                        if (faceViewToAgoraId.get(id) != 0) {
                            numberOfUsers += 1;
                        }
                    }
                    // A caller already reserved a slot for this uid in onCallConnectSuccess and
                    // reuses it; any other joiner takes the next free slot.
                    if (!isPresent) {
                        faceViewToAgoraId.put(nextFreeFace, uid);
                        setNextFreeFace();
                    }
                    agoraIdQueue.add(uid);
                    for (FrameLayout id : frameLayouts) {
                        if (faceViewToAgoraId.get(id) == uid) {
                            setupFace(id, uid, false);
                        }
                    }
                    if (isFirstRemoteUser) {
                        isFirstRemoteUser = false;
                        callForUserDetail(uid);
                    }

                    // Removes the first deadline key whose text contains the uid, so the tick
                    // stops tracking this user.
                    for (Map.Entry e : agoraIdToTime.entrySet()) {
                        if (e.getKey().toString().contains("" + uid)) {
                            agoraIdToTime.remove(e.getKey().toString());
                            break;
                        }
                    }
                    hasUserJoined = true;
                    initChronometer();
                }
            });
            // For the caller, the disconnect button becomes visible again after it may have been
            // hidden when an earlier peer left.
            if(initiator) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imagebuttonDisconnect.setVisibility(View.VISIBLE);
                        isCallActive = false;
                        cancelCountDownTimer();
                    }
                });
            }
        }
    };

    /**
     * A reading below the sensor's maximum range counts as near. The proximity wake lock turns the
     * screen off while the phone is held near and is released when it moves away.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values[0] < mProximity.getMaximumRange()) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        } else {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Connect success from the presenter. The response's remote Agora ids are paired with userIds
     * by index. Each user gets a "_u" deadline, a reserved slot with a placeholder view and a
     * remove button, and a user id mapping. The loop stops once no slot is free.
     */
    @Override
    public void onCallConnectSuccess(ConferenceCallConnectResponseObject ccConResObj, List<UserDetailModel> userIds) {
        imagebuttonDisconnect.setClickable(true);
        mRoomID = ccConResObj.getRoomId();
        // The room's call log is created with the first callee, or the new callees are appended to
        // it, so "a" plus ["b","c"] becomes "a,b,c".
        CallLog callLog = SQLite.select().from(CallLog.class).where(CallLog_Table.roomId.eq(mRoomID)).querySingle();
        if (callLog == null) {
            callLog = new CallLog(mRoomID, 38, 2, userIds.get(0).getUserId());
            callLog.save();
        } else {
            String callees = callLog.getCallee();
            for (UserDetailModel obj : userIds) {
                callees = callees.concat("," + obj.getUserId());
            }
            callLog.setCallee(callees);
            callLog.update();
        }
        // One deadline is shared by every user in this response.
        long timeout = System.currentTimeMillis() + connectingBeepTimeout;

        getFirstUserDetail();

        for (int i = 0; i < ccConResObj.getRemoteAgoraId().length; i++) {
            agoraIdToTime.put(ccConResObj.getRemoteAgoraId()[i] + "_u", timeout);
            final ConferenceCallConnectResponseObject ccConResObjCopy = ccConResObj;
            final List<UserDetailModel> userdetail = userIds;
            faceViewToAgoraId.put(nextFreeFace, ccConResObj.getRemoteAgoraId()[i]);
            View view = getLayoutInflater().inflate(R.layout.connecting, null);
            ((TextView) view.findViewById(R.id.textview_header)).setText(userdetail.get(i).getUserName());
            ((ImageView) view.findViewById(R.id.caller_image)).setImageBitmap(Utility.getBitmapFromBase64(userdetail.get(i).getUserThumb()));
            final int usercount = i;
            view.findViewById(R.id.remove_user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The remove button stops the tone, drops the user's delivery deadline,
                    // publishes a removal to that user and asks the server to disconnect them;
                    // sendRemoveAudioCall frees the slot once the service is bound.
                    if (userdetail.size() > usercount) {
                        ringtonePlayer.stopAndReleaseMediaInstance();
                        agoraIdToTime.remove(ccConResObjCopy.getRemoteAgoraId()[usercount] + "_u");
                        sendRemoveAudioCall(ccConResObjCopy.getRemoteAgoraId()[usercount], userdetail.get(usercount).getUserId());
                        presenter.disconnect(AudioConferenceCallingActivity.this, new ConferenceDisconnectRequest(mRoomID, userdetail.get(usercount).getUserId()));
                    }
                }
            });
            nextFreeFace.addView(view);
            userIdToAgoraId.put(userIds.get(i).getUserId(), ccConResObj.getRemoteAgoraId()[i]);
            // When the slots run out, the remaining ids in the response get a deadline only for
            // the current index and no slot or mapping.
            if (!setNextFreeFace()) {
                break;
            }
        }
        String jsonString = new Gson().toJson(userIdToAgoraId);
        PreferenceUtils.setMapOfIds(jsonString);
        // Starting the chronometer here begins the deadline checks; setupLayout then sizes the
        // newly reserved slots.
        initChronometer();
        setupLayout();
    }

    /**
     * Runs only while no first user is cached and some slot holds Agora id 1; it then caches the
     * toId contact and adds it to allUsersDetailList.
     */
    private void getFirstUserDetail() {
        if (firstUser == null && faceViewToAgoraId.containsValue(1)) {
            FloMember resultUserDetail = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(toId)).querySingle();
            String username;
            if (resultUserDetail.name == null || resultUserDetail.name.equals("")) {
                username = resultUserDetail.username;
            } else {
                username = resultUserDetail.name;
            }
            firstUser = new UserDetailModel(username, resultUserDetail.id, resultUserDetail.thumb);
            allUsersDetailList.add(firstUser);
        }
    }


    @Override
    public void onCallConnectError() {

    }

    @Override
    public void onCallStatusSuccess(ConferenceCallStatusResponseObject conferenceCallStatusResponseObject) {

    }

    @Override
    public void onCallStatusError() {

    }

    @Override
    public void onCallDisconnectSuccess(ConferenceDisconnectResponseObject conferenceCallStatusResponseObject) {

    }

    @Override
    public void onCallDisconnectError() {

    }

    /**
     * Records the fetched user's id mapping and details, then starts the next queued fetch or
     * reopens the gate when the queue is empty. Finally it redraws the matching slot, which now
     * shows the name and thumbnail.
     */
    @Override
    public void onGetUserDetailSuccess(GetUserResponseObject getUserResponseObject, int agoraId) {

        userIdToAgoraId.put(getUserResponseObject.getId(), agoraId);
        String jsonString = new Gson().toJson(userIdToAgoraId);
        PreferenceUtils.setMapOfIds(jsonString);
        agoraIdToUserDetail.put(agoraId, getUserResponseObject);
        if (agoraIdQueue.size() != 0) {
            callForUserDetail(agoraIdQueue.element());
            agoraIdQueue.remove();
        } else {
            isFirstRemoteUser = true;
        }
        for (FrameLayout id : frameLayouts) {
            if (faceViewToAgoraId.get(id) == agoraId) {
                setupFace(id, agoraId, false);
            }
        }
    }

    /**
     * Asks the server which user owns agoraId in this room; the answer comes back through
     * onGetUserDetailSuccess.
     */
    public void callForUserDetail(int agoraId) {
        GetUserRequest getUserRequest = new GetUserRequest(mRoomID, agoraId);
        presenter.getUserDetail(this, getUserRequest);
    }

    @Override
    public void onGetUserDetailError() {

    }

    /**
     * Looks up the proximity sensor and registers for its readings. Any exception is only printed,
     * so the fields may stay unset.
     */
    private void initSensor() {
        try {
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

            mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initPower() {
        try {
            // The wake-lock level is read by reflection. If this fails, proximityWakeLockLevel keeps its initial
            // value and wakeLock may stay null.
            proximityWakeLockLevel = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(proximityWakeLockLevel, getLocalClassName());
        } catch (Throwable ignored) {

        }
    }

    /**
     * Creates the engine with the app id from resources and mRtcEventHandler, applying the speaker
     * flag at once. A failure is rethrown unchecked and stops the activity.
     */
    private void initializeAgoraEngine() {
        try {
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setEnableSpeakerphone(isSpeakerEnabled);
        } catch (Exception e) {
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Overwrites toId only when the extra is present; initCallReceiverData may replace it later.
     */
    private void getRemoteUserId() {
        if (getIntent().getStringExtra("TO_ID") != null) {
            toId = getIntent().getStringExtra("TO_ID");
        }
    }

    /**
     * Takes the parent's size on the first global layout and then removes the listener, so later
     * size changes are not measured again.
     */
    private void getParentDimension() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final View parent = findViewById(R.id.parent);
        ViewTreeObserver vto = parent.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                layoutHeight = parent.getHeight();
                layoutWidth = parent.getWidth();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    parent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

            }
        });

    }

    /**
     * Binds the MQTT service, publishes a disconnect payload to every mapped user id and shows
     * feedback if a call ever connected. Nothing is published, and the service stays bound, when
     * the username, user id or room is empty. With bind flags 0 this happens only if the service
     * is already running.
     */
    public void sendAudioCallDisconnected() {
        callDuration = System.currentTimeMillis() - callStartTime;
        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName className,
                                           IBinder binder) {
                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) binder).getService();
                String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                if (!currentUserId.equals("") && !currentUserUsername.equals("") && !mRoomID.equals("")) {
                    Payload payload = new Payload(38, currentUserId, currentUserUsername, new CategoryAudioCalling(mRoomID, 8), System.currentTimeMillis());
                    Iterator<Map.Entry<String, Integer>> mapIterator = copy(userIdToAgoraId).entrySet().iterator();
                    while (mapIterator.hasNext()) {
                        // Iterates over a copy, so userIdToAgoraId keeps its entries after
                        // publishing.
                        mService.publishMessage(mapIterator.next().getKey().toString(), payload);
                        mapIterator.remove();
                    }
                    if (callStartTime != 0) {
                        mService.showFeedbackView(mRoomID, callDuration, 38, initiator);
                    }
                    unbindService(this);
                }
            }

            public void onServiceDisconnected(ComponentName className) {

            }
        }, 0);
    }

    /**
     * Builds the contact list fragment once and passes it userIdToAgoraId under "mapOfId".
     */
    private void initContactList() {
        videoCallContactListFragment = new VideoCallContactListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mapOfId", userIdToAgoraId);
        videoCallContactListFragment.setArguments(bundle);
    }

    /**
     * Finds the payload sender's mapping and frees its slot with keepOpen off, so the activity
     * finishes if only the local user remains.
     */
    private void resetMapping(Payload payload) {
        String userId = payload.senderId;
        Iterator<Map.Entry<String, Integer>> mapIterator = copy(userIdToAgoraId).entrySet().iterator();
        while (mapIterator.hasNext()) {
            Map.Entry<String, Integer> e = mapIterator.next();
            if (e.getKey().toString().equals(userId)) {
                resetFace((int) e.getValue(), e.getKey().toString(), false);
                break;
            } else {
                mapIterator.remove();
            }
        }
    }

    /**
     * Frees each listed user's slot and mapping with keepOpen set. This never finishes the
     * activity, even if only the local user remains.
     */
    private void resetMapping(List<String> userIdListUnreachbles) {
        for (int i = 0; i < userIdListUnreachbles.size(); i++) {
            LinkedHashMap<String, Integer> mMap = copy(userIdToAgoraId);
            for (Map.Entry e : mMap.entrySet()) {
                if (e.getKey().toString().equals(userIdListUnreachbles.get(i))) {
                    resetFace((int) e.getValue(), e.getKey().toString(), true);
                    userIdToAgoraId.remove(userIdListUnreachbles.get(i));
                    break;
                }
            }
        }
    }

    /**
     * Frees the slot that holds uid, drops the user id mapping, and lays out the faces again.
     * Unless keepOpen is set, the activity finishes once exactly one slot is still occupied, which
     * leaves only the local user.
     */
    private void resetFace(int uid, String userId, boolean keepOpen) {

        for (FrameLayout id : frameLayouts) {
            if (faceViewToAgoraId.get(id) == uid) {
                faceViewToAgoraId.put(id, 0);
                removeMapping(userId);
                setNextFreeFace();
                setupLayout();
                break;
            }
        }
        int count = 0;
        for (FrameLayout id : frameLayouts) {
            if (faceViewToAgoraId.get(id) != 0) {
                count++;
            }
        }
        if (!keepOpen && count == 1) {
            finish();
        }
    }

    /**
     * Picks the first free slot in frameLayouts order. It returns false when every slot is taken
     * and leaves nextFreeFace unchanged.
     */
    private boolean setNextFreeFace() {
        Boolean facePresent = false;
        for (FrameLayout id : frameLayouts) {
            if (faceViewToAgoraId.get(id) == 0) {
                nextFreeFace = id;
                facePresent = true;
                break;
            }
        }
        return facePresent;
    }

    /**
     * With the service bound, publishes a removal to userId and then frees uid's slot, which
     * finishes the activity if only the local user is left. Nothing happens for uid 0, for an
     * empty room, or without a stored username and user id.
     */
    public void sendRemoveAudioCall(final int uid, final String userId) {
        Intent intent = new Intent(this, MqttConnectionManagerService.class);
        bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName className,
                                           IBinder binder) {
                MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) binder).getService();
                String currentUserUsername = PreferenceUtils.getCurrentUserUsername("");
                String currentUserId = PreferenceUtils.getCurrentUserId("");
                if (!currentUserId.equals("") && !currentUserUsername.equals("") && !mRoomID.equals("") && uid != 0) {
                    Payload payload = new Payload(38, currentUserId, currentUserUsername, new CategoryAudioCalling(mRoomID, 8), System.currentTimeMillis());
                    mService.publishMessage(userId, payload);
                    unbindService(this);
                    resetFace(uid, userId, false);
                }
            }

            public void onServiceDisconnected(ComponentName className) {
            }
        }, 0);
    }

    /**
     * Stops the current tone, plays the hang-up tone and cancels the timers. The activity finishes
     * only when no more than one participant is counted and the chronometer view exists.
     */
    private void disconnect() {
        isCallActive = false;
        ringtonePlayer.stopAndReleaseMediaInstance();
        ringtonePlayer.playRingtone(R.raw.call_hangup, false);
        cancelCountDownTimer();
        Toast.makeText(this, getString(R.string.audio_call_user_disconnected), Toast.LENGTH_SHORT).show();
        if (numberOfUsers <= 1) {
            if (simpleChronometer != null) {
                simpleChronometer.stop();
                finish();
            }
        }
    }

    /**
     * Only a caller who is alone hears the ring; enabling also requires the activity to be live,
     * and otherwise the tone is stopped.
     */
    private void enableRinging(boolean enable) {
        if (initiator && numberOfUsers <= 1) {
            if (enable && isActivityLive) {
                ringtonePlayer.playRingtone(R.raw.call_connecting, true);
            } else {
                ringtonePlayer.stopAndReleaseMediaInstance();
            }
        }
    }

    /**
     * Same gate as enableRinging, but plays the looping beep used while waiting for delivery.
     */
    private void enableConnectingBeep(boolean enable) {
        if (initiator && numberOfUsers <= 1) {
            if (enable && isActivityLive) {
                if (numberOfUsers <= 1) {
                    ringtonePlayer.playRingtone(R.raw.call_beep, true);
                }
            } else {
                ringtonePlayer.stopAndReleaseMediaInstance();
            }
        }
    }

    /**
     * Cancels whichever countdown timers exist and clears their flags.
     */
    private void cancelCountDownTimer() {
        if (countDownTimerRinging != null) {
            countDownTimerRinging.cancel();
            isTickerOnRinging = false;
        }
        if (countDownTimerBeeping != null) {
            countDownTimerBeeping.cancel();
            isTickerOnBeeping = false;
        }
    }

    /**
     * Redials the users picked on the not-reachable sheet into the current room. It frees their
     * old slots with keepOpen so the call stays open, clears the sheet list and sends a new
     * connect request; onCallConnectSuccess reserves slots again.
     */
    @Override
    public void onRedail(List<String> userIdList) {
        enableConnectingBeep(true);
        bottomsheetNotReachable.dismiss();
        userListToSendRedail = new ArrayList<>();
        long joinChannelTiming = System.currentTimeMillis();
        String userIds[] = new String[userIdList.size()];
        for (int i = 0; i < userIdList.size(); i++) {
            userIds[i] = userIdList.get(i);
            UserDetailModel user = getUserDetailFromFloMember(userIdList.get(i));
            userListToSendRedail.add(user);
        }
        ConferenceCallConnectRequest ccCRequest = new ConferenceCallConnectRequest(userIds, 38, PreferenceUtils.getCurrentUserUsername(""), joinChannelTiming, mRoomID);
        resetMapping(userIdList);
        notReachableUsers.clear();
        presenter.conferenceConnect(this, ccCRequest, userListToSendRedail);
    }

    /**
     * Reads the contact from FloMember, using its name or falling back to its username when the
     * name is empty.
     */
    private UserDetailModel getUserDetailFromFloMember(String userId) {
        FloMember resultUserDetail = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(userId)).querySingle();
        String username;
        if (resultUserDetail.name == null || resultUserDetail.name.equals("")) {
            username = resultUserDetail.username;
        } else {
            username = resultUserDetail.name;
        }
        return new UserDetailModel(username, resultUserDetail.id, resultUserDetail.thumb);
    }

    /**
     * Dismisses the sheet and frees the listed users' slots without finishing. The activity ends
     * only if the caller is counted as alone.
     */
    @Override
    public void onRedailCancel(List<String> userIdListUnreachbles) {
        bottomsheetNotReachable.dismiss();
        resetMapping(userIdListUnreachbles);
        if(numberOfUsers <= 1) {
            finish();
        }
    }

    /**
     * True only when an active network exists, is available and is connected; any exception from
     * the lookup counts as no network.
     */
    private boolean isNetworkPresent() {
        boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            if (connectivityManager != null && (connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isAvailable() && connectivityManager.getActiveNetworkInfo().isConnected())) {
                isNetworkAvailable = true;
            }
        } catch (Exception ignored) {

        }
        return isNetworkAvailable;
    }
}
