/*
 * Runs a video call as a foreground service that turns RTC engine callbacks and local
 * call-signalling broadcasts into LocalBroadcastManager intents for the UI. A bound client reaches
 * it through MyBinder, sets room id and role, calls addEventHandler and then initViews to join a
 * channel. Joining, connect results and user-detail results fill uidList and mapOfId (user id to
 * RTC uid), and both are saved as JSON through PreferenceUtils. A Timer started after user details
 * arrive broadcasts elapsed time every second, and UpdateNotificationTask rebuilds the
 * notification title from mapOfId. Hang-up, signalling broadcasts or the last remote user going
 * offline lead to destroyService; onDestroy then leaves the channel, unregisters the receiver and
 * releases the worker thread.
 */
package com.obrivia.app.features.videocalling.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.agora.openvcall.model.AGEventHandler;
import com.obrivia.app.agora.openvcall.model.EngineConfig;
import com.obrivia.app.agora.openvcall.model.MyEngineEventHandler;
import com.obrivia.app.agora.openvcall.model.WorkerThread;
import com.obrivia.app.agora.propeller.preprocessing.VideoPreProcessing;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.CallLog_Table;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.db.FloMember_Table;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.models.calls.ConferenceCallConnectRequest;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.calls.ConferenceCallStatusResponseObject;
import com.obrivia.app.models.calls.ConferenceDisconnectRequest;
import com.obrivia.app.models.calls.ConferenceDisconnectResponseObject;
import com.obrivia.app.models.calls.GetUserRequest;
import com.obrivia.app.models.calls.GetUserResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
import com.obrivia.app.models.mqtt.category.CategoryVideoCalling;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.RingtonePlayer;
import com.obrivia.app.utils.SingletonCleverTap;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Implementing AGEventHandler lets the engine's event handler deliver callbacks here once
 * addEventHandler has registered this instance; the presenter interfaces receive results of
 * connect, disconnect, status and user-detail requests.
 */
public class VideoForegroundService extends Service implements AGEventHandler,
        ConferenceCallRequestPresenter.ConferenceCallConnectInterface,
        ConferenceCallRequestPresenter.ConferenceCallDisconnectInterface,
        ConferenceCallRequestPresenter.ConferenceCallStatusInterface,
        ConferenceCallRequestPresenter.GetUserDetailInterface {

    /**
     * Kept so UpdateNotificationTask can change the title of the same notification; it stays null
     * until makeNotification first runs, and then title updates are skipped.
     */
    private NotificationCompat.Builder builder;
    public static final String PAYLOAD = "payload";

    /**
     * Shared by startForeground and NotificationManager.notify, so each update replaces the one
     * ongoing notification instead of adding another.
     */
    public static final int VIDEO_FOREGROUND_SERVICE_ID = 999;
    /**
     * Local broadcast actions for the UI; the join, user-joined, user-offline, mute and
     * first-remote intents carry the engine uid under "UID", and the mute intent adds "MUTED".
     */
    public static final String INTENT_ON_JOIN_CHANNEL = "INTENT_ON_JOIN_CHANNEL";
    public static final String INTENT_ON_USER_JOINED = "INTENT_ON_USER_JOINED";
    public static final String INTENT_ON_USER_OFFLINE = "INTENT_ON_USER_OFFLINE";
    public static final String INTENT_ON_LEAVE_CHANNEL = "INTENT_ON_LEAVE_CHANNEL";
    public static final String INTENT_ON_USER_MUTED = "INTENT_ON_USER_MUTED";
    public static final String INTENT_ON_FIRST_REMOTE = "INTENT_ON_FIRST_REMOTE";
    //ACTIONS
    public static final String INTENT_FINISH = "INTENT_FINISH";
    public static final String INTENT_PASS_MYUID = "INTENT_PASS_MYUID";
    /**
     * Sent by sendRemoveTeleportCall with the removed uid under "UID" and the user id under
     * "FLOCHATID".
     */
    public static final String INTENT_RESET_FACE = "INTENT_RESET_FACE";
    /**
     * Broadcast with no extras when an INTENT_CALL_DISCONNECTED signal arrives.
     */
    public static final String INTENT_CHORONOMETER = "INTENT_CHORONOMETER";
    /**
     * Broadcast on declined or busy signals, carrying the received Payload under "payload".
     */
    public static final String INTENT_RESET_MAPPING = "INTENT_RESET_MAPPING";
    public static final String INTENT_ON_CONNECTION_INTERRUPT = "INTENT_ON_CONNECTION_INTERRUPT";
    public static final String INTENT_ON_CONNECTION_LOST = "INTENT_ON_CONNECTION_LOST";
    /**
     * Broadcast from onCallConnectSuccess with "CONNECT_RESPONSE_OBJECT" and "USER_LIST".
     */
    public static final String INTENT_CONNECT_SUCCESS = "INTENT_CONNECT_SUCCESS";
    public static final String INTENT_SHOW_TOAST = "INTENT_SHOW_TOAST";
    /**
     * Static, so it is shared by every instance; this class reads only toId[0], as the callee when
     * the initiator's join succeeds, so it must be filled before initViews.
     */
    public static String[] toId = new String[7];
    /**
     * User id to engine uid, in insertion order; filled by onGetUserDetailSuccess, shrunk by
     * removeMapping, and saved to preferences as JSON after each of those changes.
     */
    public LinkedHashMap<String, Integer> mapOfId = new LinkedHashMap<String, Integer>();
    boolean isCallActive = true;
    int defaultLayout = 1;
    int splitLayout = 2;
    /**
     * callStartTime stays 0 until a remote user joins and is reset on every join; callDuration is
     * now minus that start, and showFeedbackDialog and sendVideoCallDisconnected use the 0 case to
     * tell whether anyone joined.
     */
    private long joinChannelTiming, callStartTime, callDuration;
    /**
     * Grows by 1000 on each timer tick and is only shown through formatTime.
     */
    private long timeElapsed;
    private VideoPreProcessing mVideoPreProcessing;
    private ConferenceCallRequestPresenter callRequestPresenter;
    public static final String INTENT_TIME_ELAPSED = "INTENT_TIME_ELAPSED";
    int userCount = 0;
    private int nextFreeFace;
    private String mRoomID = "";
    private boolean isMicEnabled = true;
    private boolean isSpeakerEnabled;
    private int numberOfUsers;
    private int layoutType = defaultLayout;
    private boolean isFirstRemoteUser = true;
    private RingtonePlayer mRingtonePlayer;
    /**
     * Engine uids whose user details are still to be fetched; onGetUserDetailSuccess requests them
     * one at a time.
     */
    private Queue<Integer> agoraIdQueue = new LinkedList<>();
    /**
     * Static, so its value outlives a single service instance; stopTimer sets it true.
     */
    public static boolean IS_RESPONDED = false;
    public static boolean initiator;//  true for Caller and false for Receiver
    /**
     * False until the first onUserJoined; onDestroy uses it to signal disconnection to mapped
     * users when nobody ever joined.
     */
    private boolean hasFirstUserCome = false;
    /**
     * Limits the "Video Call Connected" event to the first remote join of this instance.
     */
    private boolean isFirstReceiver = true;
    private IBinder mBinder = new MyBinder();
    /**
     * Holds the own uid added on join plus remote uids; onUserOffline compares its size with 1, so
     * a size of 1 means only this device is left.
     */
    public ArrayList<Integer> uidList = new ArrayList<>();
    /**
     * Runs the elapsed-time ticker on its own thread; destroyService and the hang-up path cancel
     * it and set it to null.
     */
    private Timer timer = new Timer(false);
    private TimerTask timerTask;
    /**
     * Guards the single scheduling of timerTask in onGetUserDetailSuccess.
     */
    private boolean isTickerScheduled = false;
    private String title = "Conference";
    public static boolean isIsResponded() {
        return IS_RESPONDED;
    }
    /**
     * Set by ringTimer near the end of its countdown; onDestroy then calls stopTimer.
     */
    private boolean isTimerFinish = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same binder on every bind, through which clients call methods of this
        // instance directly.
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Timber.wtf("OnRebind called");
        super.onRebind(intent);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        Timber.wtf("OnUnbind called");
        // Returning true makes Android call onRebind, not onBind, when a client binds again after
        // all clients unbound.
        return true;
    }

    /**
     * The receiver is registered here and unregistered in onDestroy; the ticker task is built now
     * but scheduled only after user details arrive.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Timber.wtf("OnCreate Called");

        callRequestPresenter = new ConferenceCallRequestPresenter();
        mRingtonePlayer = new RingtonePlayer(this, AudioManager.STREAM_MUSIC);
        //Register Notification Reciever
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
        filter.addAction(INTENT_PASS_MYUID);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        // Created on the thread running onCreate, so each tick, which fires on the Timer's thread,
        // posts its update back to that thread where timeElapsed is changed and broadcast.
        final Handler handler = new Handler();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After 65 ticks timeElapsed is 65000, which formatTime turns into
                        // "00:01:05".
                        timeElapsed += 1000;
                        Intent intent = new Intent("TIME_LAPSED");
                        intent.putExtra("TIME_ELASPED", formatTime(timeElapsed));
                        // VISIBILITY true tells listeners to show the time; destroyService sends
                        // false with an empty string to hide it.
                        intent.putExtra("VISIBILITY", true);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    }
                });
            }
        };

    }

    /**
     * Formats the duration as a UTC clock time since the epoch, so hours wrap after a day:
     * 90061000 ms (25 h 1 min 1 s) gives "01:01:01".
     */
    private String formatTime(long millis) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        df.setTimeZone(tz);
        return df.format(new Date(millis));
    }

    /**
     * Every start command first calls initWorkerThread on the application. START_STICKY lets the
     * system restart the service with a null intent, which the checks below allow for. The
     * "hang_up_action" intent comes from the notification's Hang up button: it signals peers,
     * cancels the ticker and stops the service.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        ((MainApplication) getApplication()).initWorkerThread();

        if (intent != null && intent.getAction() != null && intent.getAction().equals("hang_up_action")) {
            sendVideoCallDisconnected();
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            destroyService();
        }
        return START_STICKY;
    }

    /**
     * Gives bound clients the live service instance so they call its methods without intents.
     */
    public class MyBinder extends Binder {
        public VideoForegroundService getService() {
            return VideoForegroundService.this;
        }
    }

    /**
     * Marks the call as responded in the static flag and cancels the ringing countdown.
     */
    public void stopTimer() {
        setResponded(true);
        ringTimer.cancel();
    }

    /**
     * Reaches the engine through the application's worker thread on each call, so it reflects the
     * current worker thread.
     */
    public RtcEngine getRtcEngine() {
        return ((MainApplication) getApplication()).getWorkerThread().getRtcEngine();
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        Timber.wtf("OnUserJoinedCalled");
        hasFirstUserCome = true;
        uidList.add(uid);
        PreferenceUtils.setUIDList(new Gson().toJson(uidList));
        callStartTime = System.currentTimeMillis();
        makeNotification(title, "Ongoing video call");
        //clevertap video call connected
        if (isFirstReceiver) {
            new SingletonCleverTap("Video Call Connected", "Receiver", firstUserName);
            isFirstReceiver = false;
        }
        Intent intent = new Intent(INTENT_ON_USER_JOINED);
        intent.putExtra("UID", uid);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        Timber.wtf("OnJoinChannelSuccessCalled");
        myUID = uid;
        uidList.add(myUID);
        PreferenceUtils.setUIDList(new Gson().toJson(uidList));
        makeNotification("Ringing", "Ongoing video call");
        Intent intent = new Intent(INTENT_ON_JOIN_CHANNEL);
        intent.putExtra("UID", uid);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        if (getInitiator()) {
            ConferenceCallConnectRequest request = new ConferenceCallConnectRequest(new String[]{toId[0]}, 37, PreferenceUtils.getCurrentUserUsername(""), joinChannelTiming, null);
            FloMember receiver = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(toId[0])).querySingle();
            UserDetailModel userDetailModel = new UserDetailModel(receiver.name, receiver.id, receiver.thumb);
            firstUserName = receiver.username;
            List<UserDetailModel> receiverlist = Arrays.asList(userDetailModel);
            callRequestPresenter.conferenceConnect(VideoForegroundService.this, request, receiverlist);
        }
    }

    @Override
    public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
        //Leave channel success
        if (getRtcEngine() != null) {
            getRtcEngine().leaveChannel();
            destroyService();
        }
    }

    @Override
    public void onConnectionInterrupted() {
        Intent intent = new Intent(INTENT_ON_CONNECTION_INTERRUPT);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onConnectionLost() {
        Intent intent = new Intent(INTENT_ON_CONNECTION_LOST);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onUserMuteVideo(final int uid, final boolean muted) {
        Intent intent = new Intent(INTENT_ON_USER_MUTED);
        intent.putExtra("UID", uid);
        intent.putExtra("MUTED", muted);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onError(int i) {

    }

    @Override
    public void onUserOffline(final int uid, int reason) {
        String userId = "";
        Timber.d(">>>> on userOffline");
        // Iterates a copy, so removing non-matching entries never touches mapOfId. userId stays ""
        // when no entry matches uid.
        LinkedHashMap<String, Integer> copyMap = copy(getMapOfId());
        Iterator<Map.Entry<String, Integer>> iterator = copyMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            // The Integer value is unboxed for this comparison, so it compares numbers, not
            // references.
            if (entry.getValue() == uid) {
                userId = entry.getKey().toString();
                break;
            } else {
                iterator.remove();
            }
        }
        uidList.remove(Integer.valueOf(uid));
        PreferenceUtils.setUIDList(new Gson().toJson(uidList));
        callDuration = System.currentTimeMillis() - callStartTime;
        new SingletonCleverTap("Call duration", String.valueOf(callDuration));
        ConferenceDisconnectRequest disconnectRequest = new ConferenceDisconnectRequest(mRoomID, userId);
        callRequestPresenter.disconnect(this, disconnectRequest);

        if (uidList.size() > 1) {

            removeMapping(uid);

            Intent intent = new Intent(INTENT_ON_USER_OFFLINE);
            intent.putExtra("UID", uid);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        } else {
            Intent intent = new Intent(INTENT_FINISH);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            // Runs before destroyService so the feedback request is issued while the service still
            // exists.
            showFeedbackDialog();
            destroyService();
        }
    }

    /**
     * Asks the MQTT service to show the feedback view only when a remote user joined; otherwise
     * the service is stopped. Binding with flag 0 does not create the MQTT service, so the
     * callback fires only once that service exists.
     */
    public void showFeedbackDialog() {
        Timber.wtf("showFeedbackDialog() called.");
        if (callStartTime != 0) {
            Intent mqttServiceIntent = new Intent(this, MqttConnectionManagerService.class);
            bindService(mqttServiceIntent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                    mqttConnectionManagerService.showFeedbackView(mRoomID, callDuration, 37, getInitiator());
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {

                }
            }, 0);
        } else {
            destroyService();
        }
    }

    @Override
    public void onExtraCallback(int type, Object... data) {

    }

    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        Intent intent = new Intent(INTENT_ON_FIRST_REMOTE);
        intent.putExtra("UID", uid);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Joins the named channel with the given uid and enables video preprocessing; it does nothing
     * while the worker thread is null, so onStartCommand must have run first.
     */
    public void initViews(String channelname, int uid) {
        if (getWorkerThread() != null) {
            getWorkerThread().joinChannel(channelname, uid);
            initPreProcessing();
        }
    }

    /**
     * Creates the preprocessing object once and reuses it on later calls.
     */
    public void initPreProcessing() {
        if (mVideoPreProcessing == null) mVideoPreProcessing = new VideoPreProcessing();
        mVideoPreProcessing.enablePreProcessing(true);
    }

    /**
     * Undoes setup in reverse: disables preprocessing, removes this handler so engine callbacks
     * stop reaching it, leaves the channel named in the engine config and stops the local preview.
     */
    public void deInitUIandEvent() {
        if (mVideoPreProcessing != null) {
            mVideoPreProcessing.enablePreProcessing(false);
        }

        event().removeEventHandler(this);

        if (getWorkerThread() != null) {
            getWorkerThread().leaveChannel(config().mChannel);
            getWorkerThread().preview(false, null, 0);
        }
    }

    /**
     * Must be called before engine callbacks can reach this service; deInitUIandEvent removes it
     * again.
     */
    public void addEventHandler() {
        event().addEventHandler(this);
    }

    /**
     * These accessors each go through the application object on every call rather than caching the
     * worker thread.
     */
    public final WorkerThread getWorkerThread() {
        return ((MainApplication) getApplication()).getWorkerThread();
    }

    public final EngineConfig config() {
        return ((MainApplication) getApplication()).getWorkerThread().getEngineConfig();
    }

    public final MyEngineEventHandler event() {
        return ((MainApplication) getApplication()).getWorkerThread().eventHandler();
    }

    /**
     * Cancels the ticker, hides the time display, removes the ongoing notification and calls
     * stopSelf. Android destroys a started service that is still bound only after its clients
     * unbind, so onDestroy may run later.
     */
    public void destroyService() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        Intent intent = new Intent("TIME_LAPSED");
        intent.putExtra("TIME_ELASPED", "");
        intent.putExtra("VISIBILITY", false);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        stopForeground(true);
        stopSelf();

    }

    /**
     * Handles call-signalling broadcasts. A phone call picked up (INTENT_KILL_ACTIVITY) ends the
     * call as the notification's hang-up does; other intents without a "payload" extra are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if ("INTENT_KILL_ACTIVITY".equals(intent.getAction())) {
                sendVideoCallDisconnected();
                destroyService();
                return;
            }
            if (intent.getSerializableExtra(PAYLOAD) == null) return;
            Payload payload = (Payload) intent.getSerializableExtra(PAYLOAD);
            // For the initiator, payload data is turned back into JSON and parsed as
            // CategoryVideoCalling; when it allows ringing, cancel followed by start restarts the
            // 60 s countdown from the top. Any exception while parsing is printed and ignored.
            if (intent.getAction().equals("INTENT_CALL_DELIVERED")) {
                try {
                    if (initiator) {//CallDelivered api handling by only initiator
                        String jsonString = Payload.dataToString(payload.data);
                        Gson gson = new Gson();
                        Type type = new TypeToken<CategoryVideoCalling>() {
                        }.getType();
                        CategoryVideoCalling categoryVideoCalling = gson.fromJson(jsonString, type);
                        if (categoryVideoCalling.isCanAddRinging()) {
                            if (ringTimer != null) {
                                ringTimer.cancel();
                                ringTimer.start();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // For the initiator, a decline resets that mapping in the UI, plays the busy tone
            // once, stops the ring countdown and shows a toast.
            if (intent.getAction().equals("INTENT_CALL_DECLINED")) {
                if (initiator) {//CallDeclined api handling by only initiator
                    Intent resetMappingIntent = new Intent(INTENT_RESET_MAPPING);
                    resetMappingIntent.putExtra("payload", payload);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(resetMappingIntent);
                    isCallActive = false;
                    mRingtonePlayer.stopAndReleaseMediaInstance();
                    mRingtonePlayer.playRingtone(R.raw.call_busy, false);
                    stopTimer();
                    Toast.makeText(getApplicationContext(), getString(R.string.declined_Its_their_loss_you_know), Toast.LENGTH_LONG).show();
                    if (getMapOfId().size() <= 1) {//Destroying service if at most one mapped user is left
                        Intent intentfinish = new Intent(INTENT_FINISH);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentfinish);
                        destroyService();
                    }
                }
            }
            // Handles busy like a decline but always stops the service, calling stopForeground and
            // stopSelf directly instead of destroyService.
            if (intent.getAction().equals("INTENT_CALL_BUSY")) {
                if (initiator) {//CallBusy api handling by only initiator
                    Intent resetMappingIntent = new Intent(INTENT_RESET_MAPPING);
                    resetMappingIntent.putExtra("payload", payload);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(resetMappingIntent);
                    isCallActive = false;
                    mRingtonePlayer.stopAndReleaseMediaInstance();
                    mRingtonePlayer.playRingtone(R.raw.call_busy, false);
                    stopTimer();
                    VideoForegroundService.this.stopForeground(true);
                    VideoForegroundService.this.stopSelf();
                    Toast.makeText(getApplicationContext(), getString(R.string.declined_Its_their_loss_you_know), Toast.LENGTH_LONG).show();

                }
            }
            // Handled for both roles: tells the UI about the disconnect, plays the hang-up tone
            // and stops the ring countdown. The size check runs one second later on a Handler, so
            // mapping changes made within that second still count.
            if (intent.getAction().equals("INTENT_CALL_DISCONNECTED")) {
                Intent intentChronometer = new Intent(INTENT_CHORONOMETER);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentChronometer);
                isCallActive = false;
                mRingtonePlayer.stopAndReleaseMediaInstance();
                mRingtonePlayer.playRingtone(R.raw.call_hangup, false);
                stopTimer();
                Toast.makeText(getApplicationContext(), getString(R.string.audio_call_user_disconnected), Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getMapOfId().size() <= 1)
                            destroyService();
                    }
                }, 1000);

            }
            // The initiator only shows a toast and clears the stored call payloads; a receiver
            // leaves the channel and tells the UI to finish.
            if (intent.getAction().equals("INTENT_CALL_REMOVED")) {
                if (initiator) {
                    Toast.makeText(getApplicationContext(), getString(R.string.video_call_user_disconnected), Toast.LENGTH_LONG).show();

                    PreferenceUtils.removeVideoCallPayload();
                    PreferenceUtils.removeVideoFilterCallPayload();
                } else {
                    if (getRtcEngine() != null) {
                        getRtcEngine().leaveChannel();
                        Intent intentfinish = new Intent(INTENT_FINISH);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentfinish);

                    }

                }
            }
            if (intent.getAction().equals(INTENT_PASS_MYUID)) {
            }
            if (intent.getAction().equals(INTENT_ON_FIRST_REMOTE)) {

            }


        }
    };
    /**
     * Set from the local database when the initiator's join succeeds and sent with the first
     * "Video Call Connected" event.
     */
    private String firstUserName = "";
    /**
     * Counts down 60 s in 1 s ticks; isTimerFinish becomes true only within the last 1.8 s of the
     * count.
     */
    CountDownTimer ringTimer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {

            if (millisUntilFinished < 1800) {

                isTimerFinish = true;
            }

        }

        public void onFinish() {


        }
    };

    @Override
    public void onDestroy() {
        Timber.wtf("OnDestroy called");
        super.onDestroy();
        Intent intent = new Intent(INTENT_FINISH); //INTENT_FINISH = "INTENT_FINISH";
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        if (!getInitiator()) {
            PreferenceUtils.removeVideoFilterCallPayload();
            PreferenceUtils.removeVideoCallPayload();
        }
        if (!getInitiator() && getRtcEngine() != null) {
            if (!PreferenceUtils.getVideoCallFilterPayload("").equals("")) {
                PreferenceUtils.removeVideoFilterCallPayload();
            }
            if (!PreferenceUtils.getVideoCallPayload("").equals("")) {
                PreferenceUtils.removeVideoCallPayload();
            }

        }
        // Only a countdown that reached its last moments marks the call as responded here.
        if (isTimerFinish) {
            stopTimer();
        }
        if (getRtcEngine() != null) {
            getRtcEngine().leaveChannel();
        }
        if (!hasFirstUserCome) {
            sendVideoCallDisconnected();
        }
        isCallActive = false;

        mRingtonePlayer.stopAndReleaseMediaInstance();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        deInitUIandEvent();
        ((MainApplication) getApplication()).deInitWorkerThread();
    }

    /**
     * Measures duration, then once the MQTT service connects it reads the current user and returns
     * early if user id, username or room id is empty. It sends one Payload built with
     * CategoryAudioCalling(mRoomID, 8) to each user id in mapOfId, requests feedback if a remote
     * user joined, and unbinds.
     */
    public void sendVideoCallDisconnected() {
        Timber.wtf("sendVideoCallDisconnected() called.");
        callDuration = System.currentTimeMillis() - callStartTime;
        Intent mqttServiceIntent = new Intent(getApplicationContext(), MqttConnectionManagerService.class);
        bindService(mqttServiceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                String username = PreferenceUtils.getCurrentUserUsername("");
                String userId = PreferenceUtils.getCurrentUserId("");

                if (userId.equals("") || username.equals("") || mRoomID.equals("")) return;

                Payload payload = new Payload(37, userId, username,
                        new CategoryAudioCalling(mRoomID, 8), System.currentTimeMillis());

                // The loop walks a copy, and iterator.remove empties only that copy, so mapOfId
                // keeps its entries.
                LinkedHashMap<String, Integer> copyMap = copy(mapOfId);
                Iterator<Map.Entry<String, Integer>> iterator = copyMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> entry = iterator.next();
                    if (entry != null && entry.getKey() != null && entry.getKey().toString() != null) {
                        mqttConnectionManagerService.publishMessage(entry.getKey().toString(), payload);
                    }
                    iterator.remove();
                }
                //show rating dialog
                if (callStartTime != 0) {
                    mqttConnectionManagerService.showFeedbackView(mRoomID, callDuration, 37, getInitiator());
                }
                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    /**
     * Sends one Payload built with CategoryAudioCalling(mRoomID, 9) to the single given user id,
     * after the same empty-value checks as sendVideoCallDisconnected.
     */
    public void sendInitiatorLeft(final String flochatId) {
        Intent mqttServiceIntent = new Intent(getApplicationContext(), MqttConnectionManagerService.class);
        bindService(mqttServiceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                String username = PreferenceUtils.getCurrentUserUsername("");
                String userId = PreferenceUtils.getCurrentUserId("");

                if (userId.equals("") || username.equals("") || mRoomID.equals("")) return;

                Payload payload = new Payload(37, userId, username,
                        new CategoryAudioCalling(mRoomID, 9), System.currentTimeMillis());

                mqttConnectionManagerService.publishMessage(flochatId, payload);

                unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    /**
     * Skips everything when uid is 0 or any of the ids is empty. Otherwise it sends a
     * CategoryVideoCalling(mRoomID, 8) payload to that user, unbinds, tells the UI to reset that
     * uid's face and asks the server to disconnect that user from the room.
     */
    public void sendRemoveTeleportCall(final int uid, final String flochatId) {
        Intent mqttServiceIntent = new Intent(getApplicationContext(), MqttConnectionManagerService.class);
        bindService(mqttServiceIntent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) service).getService();
                String username = PreferenceUtils.getCurrentUserUsername("");
                String userId = PreferenceUtils.getCurrentUserId("");

                if (userId.equals("") || username.equals("") || mRoomID.equals("") || uid == 0) return;

                Payload payload = new Payload(37, userId, username,
                        new CategoryVideoCalling(mRoomID, 8), System.currentTimeMillis());

                mqttConnectionManagerService.publishMessage(flochatId, payload);
                unbindService(this);

                Intent intent = new Intent(INTENT_RESET_FACE);
                intent.putExtra("UID", uid);
                intent.putExtra("FLOCHATID", flochatId);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                ConferenceDisconnectRequest disconnectRequest = new ConferenceDisconnectRequest(mRoomID, flochatId);
                callRequestPresenter.disconnect(VideoForegroundService.this, disconnectRequest);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        }, 0);
    }

    public void setRoomId(String mRoomID) {
        this.mRoomID = mRoomID;
    }

    /**
     * Writes the static flag, so the value is seen through isIsResponded without an instance.
     */
    public void setResponded(boolean isResponded) {
        IS_RESPONDED = isResponded;
    }

    public boolean getInitiator() {
        return initiator;
    }

    /**
     * Writes the static field, so every instance and getInitiator see the last value set.
     */
    public void setInitiator(boolean initiator) {
        VideoForegroundService.initiator = initiator;
    }

    public String getmRoomID() {
        return mRoomID;
    }

    public boolean isSpeakerEnabled() {
        return isSpeakerEnabled;
    }

    public void setSpeakerEnabled(boolean isSpeakerEnabled) {
        this.isSpeakerEnabled = isSpeakerEnabled;
    }

    public boolean isMicEnabled() {
        return isMicEnabled;
    }

    public void setMicEnabled(boolean micEnabled) {
        isMicEnabled = micEnabled;
    }

    /**
     * Each call builds a fresh builder and restarts foreground mode under the same id, replacing
     * the notification. Tapping it opens the calling activity, and its Hang up action sends
     * "hang_up_action" back to onStartCommand.
     */
    private void makeNotification(String title, String text) {
        Intent notificationIntent = new Intent(this, VideoConferenceCallingActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent hangupIntent = new Intent(this, VideoForegroundService.class);
        hangupIntent.setAction("hang_up_action");
        PendingIntent pendingIntentHangup = PendingIntent.getService(this, 0, hangupIntent, 0);

        builder = new NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentIntent(pendingIntent)
                .addAction(R.drawable.small_btn_end_call, "Hang up", pendingIntentHangup)
                .setOngoing(true);
        startForeground(VIDEO_FOREGROUND_SERVICE_ID, builder.build());
    }

    @Override
    public void onCallConnectSuccess(ConferenceCallConnectResponseObject connectResponseObject, List<UserDetailModel> userList) {
        ArrayList<UserDetailModel> users = new ArrayList<>(userList);
        mRoomID = connectResponseObject.getRoomId();
        CallLog callLog = SQLite.select().from(CallLog.class).where(CallLog_Table.roomId.eq(mRoomID)).querySingle();
        if (callLog == null) {
            callLog = new CallLog(mRoomID, 37, 2, userList.get(0).getUserId());
            callLog.save();
        } else {
            String calleeString = callLog.getCallee();
            Iterator<UserDetailModel> iterator = userList.iterator();
            while (iterator.hasNext()) {
                UserDetailModel userDetailModel = iterator.next();
                calleeString = calleeString.concat("," + userDetailModel.getUserId());
            }
            callLog.setCallee(calleeString);
            callLog.update();
        }
        Intent intent = new Intent(INTENT_CONNECT_SUCCESS);
        intent.putExtra("CONNECT_RESPONSE_OBJECT", connectResponseObject);
        intent.putExtra("USER_LIST", users);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void onCallConnectError() {
    }

    @Override
    public void onCallStatusSuccess(ConferenceCallStatusResponseObject statusResponseObject) {
    }

    @Override
    public void onCallStatusError() {
    }

    @Override
    public void onCallDisconnectSuccess(ConferenceDisconnectResponseObject disconnectResponseObject) {
    }

    @Override
    public void onCallDisconnectError() {

    }

    @Override
    public void onGetUserDetailSuccess(GetUserResponseObject getUserResponseObject, int agoraId) {
        mapOfId.put(getUserResponseObject.getId(), agoraId);
        PreferenceUtils.setMapOfIds(new Gson().toJson(mapOfId));
        userCount++;
        if (agoraIdQueue.size() != 0) {
            // element reads the head without removing it, so the uid is dropped only after its
            // request is issued.
            callForUserDetail(agoraIdQueue.element());
            agoraIdQueue.remove();
        } else {
            isFirstRemoteUser = true;
            // A TimerTask can be scheduled only once, so later empty-queue successes skip it.
            if (!isTickerScheduled) {
                timer.scheduleAtFixedRate(timerTask, 1000, 1000);
                isTickerScheduled = true;
            }
        }
        final UpdateNotificationTask task = new UpdateNotificationTask(VideoForegroundService.this);
        task.execute();
    }

    /**
     * Asks the presenter for the user behind an engine uid in the current room; the answer arrives
     * in onGetUserDetailSuccess or onGetUserDetailError.
     */
    public void callForUserDetail(int agoraId) {
        GetUserRequest getUserRequest = new GetUserRequest(mRoomID, agoraId);
        callRequestPresenter.getUserDetail(this, getUserRequest);
    }

    @Override
    public void onGetUserDetailError() {

    }

    public void setJoinChannelTiming(long joinChannelTiming) {
        this.joinChannelTiming = joinChannelTiming;
    }

    public void setLayout(int layout) {
        layoutType = layout;
    }

    public int getLayout() {
        return layoutType;
    }

    public LinkedHashMap<String, Integer> getMapOfId() {
        return mapOfId;
    }

    public void isFirstRemoteUser(boolean bool) {
        this.isFirstRemoteUser = bool;
    }

    public boolean getFirstRemoteUser() {
        return isFirstRemoteUser;
    }

    /**
     * Only enqueues the uid; fetching starts when a user-detail success finds the queue non-empty.
     */
    public void addAgoraIdQueue(int agoraId) {
        agoraIdQueue.add(agoraId);
    }

    public boolean isHasFirstUserCome() {
        return hasFirstUserCome;
    }

    /**
     * Plays the busy tone once, stops the ring countdown and stops the service.
     */
    public void onRemoteUserLeft() {
        mRingtonePlayer.stopAndReleaseMediaInstance();
        mRingtonePlayer.playRingtone(R.raw.call_busy, false);
        stopTimer();
        destroyService();
    }

    public void setNumberOfUsers(int numberOfUsers) {
        this.numberOfUsers = numberOfUsers;
    }

    /**
     * Restarts joinChannelTiming from now and sends one connect request with every listed user id
     * and the current room id, so the users join the existing room; three users give a userIds
     * array of length 3.
     */
    public void passDataToActivity(List<UserDetailModel> userIdList) {
        joinChannelTiming = System.currentTimeMillis();
        String str = "";
        String[] userIds = new String[userIdList.size()];
        for (int i = 0; i < userIdList.size(); i++) {
            userIds[i] = userIdList.get(i).getUserId();
        }
        ConferenceCallConnectRequest conferenceCallConnectRequest = new ConferenceCallConnectRequest(userIds, 37,
                PreferenceUtils.getCurrentUserUsername(""), joinChannelTiming, mRoomID);
        setJoinChannelTiming(joinChannelTiming);
        if (userIdList.size() == 1)
            str = " " + userIdList.get(0).getUserName();
        else
            str = " " + userIdList.size() + " users";
        callRequestPresenter.conferenceConnect(VideoForegroundService.this, conferenceCallConnectRequest, userIdList);
    }

    private int myUID;

    /**
     * The flag goes straight to muteLocalAudioStream, where true stops sending local audio.
     */
    public void myAudioEnabled(boolean enabled) {
        if (getRtcEngine() != null) {
            getRtcEngine().muteLocalAudioStream(enabled);
        }
    }

    public void onSwitchCameraClicked() {
        if (getRtcEngine() != null) {
            getRtcEngine().switchCamera();
        }
    }

    public int getMyUID() {
        return myUID;
    }

    /**
     * Removes from mapOfId the first key whose value equals uid, found by walking a copy. With no
     * match nothing is removed, but the map is still saved and the title refreshed.
     */
    private void removeMapping(int uid) {
        Map<String, Integer> copyMap = copy(getMapOfId());
        String flochatId = "";
        Iterator<Map.Entry<String, Integer>> iterator = copyMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (entry.getValue() == uid) {
                flochatId = entry.getKey().toString();
                getMapOfId().remove(flochatId);
                break;
            } else {
                iterator.remove();
            }
        }
        PreferenceUtils.setMapOfIds(new Gson().toJson(getMapOfId()));
        final UpdateNotificationTask task = new UpdateNotificationTask(VideoForegroundService.this);
        task.execute();
    }
    /**
     * Makes a new LinkedHashMap with the same keys, values and order; the Integer values and
     * String keys are immutable, so sharing them is harmless.
     */
    public static LinkedHashMap<String, Integer> copy(LinkedHashMap<String, Integer> original) {
        LinkedHashMap<String, Integer> copy = new LinkedHashMap<>();

        for (Map.Entry<String, Integer> entry : original.entrySet()) {
            copy.put(entry.getKey(),
                    entry.getValue());
        }
        return copy;
    }

    /**
     * Holds the service through a weak reference so a pending task does not keep a stopped service
     * alive; the context passed in must be a VideoForegroundService, because it is cast back.
     */
    public static class UpdateNotificationTask extends AsyncTask<Void, Void, String> {

        private WeakReference<Context> contextWeakReference;

        public UpdateNotificationTask(Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        /**
         * Runs off the main thread, reading a copy of mapOfId and the local database. Members
         * other than the current user are joined by ", ", while count includes every entry, even
         * the current user and members missing from the database. For {me, A, B, X missing} count
         * is 4 and the title is "A, B", which splits into 2 parts, so it becomes "A, B and 2
         * more".
         */
        @Override
        protected String doInBackground(Void... params) {
            VideoForegroundService foregroundService = (VideoForegroundService) contextWeakReference.get();
            if (foregroundService == null) return "";
            String title = "Conference";
            Iterator<Map.Entry<String, Integer>> iterator = copy(foregroundService.mapOfId).entrySet().iterator();
            int count = 0;
            while (iterator.hasNext()) {
                count++;
                Map.Entry<String, Integer> entry = iterator.next();
                String key = entry.getKey().toString();
                if (!key.equals(PreferenceUtils.getCurrentUserId(""))) {
                    FloMember floMember = SQLite.select().from(FloMember.class).where(FloMember_Table.id.eq(key)).querySingle();
                    if (floMember == null) {
                        iterator.remove();
                        continue;
                    }

                    // The first found name replaces the "Conference" placeholder; a null or empty
                    // name falls back to the username.
                    if (title.equals("Conference"))
                        title = (floMember.name == null || floMember.name.equals("")) ? floMember.username : floMember.name;
                    else
                        title += ", " + ((floMember.name == null || floMember.name.equals("")) ? floMember.username : floMember.name);
                }
                iterator.remove();
            }
            // Without a comma only one name, or the placeholder, was found, so no "and N more"
            // suffix is added.
            if (title.contains(",")) {
                int remaining = count - title.split(",").length;
                if (remaining > 0) {
                    title = title + " and " + remaining + " more";
                }
            }
            return title;
        }

        @Override
        protected void onPostExecute(String s) {
            VideoForegroundService foregroundService = (VideoForegroundService) contextWeakReference.get();
            if (foregroundService == null) return;
            NotificationManager manager = (NotificationManager)
                    foregroundService.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && foregroundService.builder != null) {
                foregroundService.builder.setContentTitle(s);
                if (s.contains(",")) {
                    foregroundService.builder.setContentText("Ongoing video conference");
                } else {
                    foregroundService.builder.setContentText("Ongoing video call");
                }
                manager.notify(VIDEO_FOREGROUND_SERVICE_ID, foregroundService.builder.build());
            }
        }
    }
}
