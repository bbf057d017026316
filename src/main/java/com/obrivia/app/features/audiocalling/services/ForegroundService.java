/*
 * Runs the caller side of an audio call as a started service. onCreate registers a local broadcast
 * receiver for call-state actions, then creates the RTC engine and joins a channel whose room id
 * comes from the current user id and the join time, saving a call log. A successful join promotes
 * the service to the foreground with an ongoing notification. Broadcasts for delivered, declined,
 * busy, disconnected and removed calls change the tone, stop or restart the 60-second ringing
 * timer and may leave the channel; the timer's end can also leave it. onDestroy unregisters the
 * receiver, may notify the peer over MQTT, and tears down the engine.
 */
package com.obrivia.app.features.audiocalling.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.features.audiocalling.activity.AudioCallingActivity;
import com.obrivia.app.models.calls.CallConnectResponseObject;
import com.obrivia.app.models.calls.CallStatusResponseObject;
import com.obrivia.app.models.calls.DisconnectResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.presenter.CallRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.RingtonePlayer;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import timber.log.Timber;

public class ForegroundService extends Service
        implements CallRequestPresenter.CallConnectInterface, CallRequestPresenter.CallDisconnectInterface, CallRequestPresenter.CallStatusInterface {

    /**
     * Join time in milliseconds; joined to the user id it forms the room id, for example user
     * "u42" joining at 1234 gives "u42_1234".
     */
    private long joinChannelTime;
    /**
     * Ringing window in milliseconds. It is declared before ringingTimer, so its value is already
     * set when that field's initialiser reads it.
     */
    private long RINGING_DURATION = 60000;
    private long callDuration;
    private long callStartTime;
    private long callEndTime;
    private RingtonePlayer mRingtonePlayer;
    /**
     * Static flag that is reset in onCreate and set by stopTimer once the call has been answered,
     * refused or ended.
     */
    public static boolean IS_RESPONDED;
    /**
     * Static flag set true in onCreate; it selects the caller-only branches in joinChannel, the
     * receiver and onDestroy.
     */
    public static boolean initiator;
    public static boolean IS_SERVICE_RUNNING = false;
    private CallRequestPresenter callRequestPresenter;
    /**
     * Empty until joinChannel builds it; while empty, sendAudioCallDisconnected publishes nothing.
     */
    private String mRoomID = "";
    private String toId = "";
    boolean isCallActive = true;
    private RtcEngine mRtcEngine;
    private boolean isVolunteerDisconnect = false;
    private boolean isDelivered = false;
    /**
     * Set when a timer tick reports less than 1.8 s remaining; onFinish reads it.
     */
    private boolean isTimerFinish = false;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("INTENT_CALL_THEME");
        filter.addAction("INTENT_CALL_DELIVERED");
        filter.addAction("INTENT_CALL_ANSWERED");
        filter.addAction("INTENT_CALL_DECLINED");
        filter.addAction("INTENT_CALL_REMOVED");
        filter.addAction("INTENT_CALL_BUSY");
        filter.addAction("INTENT_CALL_DISCONNECTED");
        filter.addAction("INTENT_KILL_ACTIVITY");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        callRequestPresenter = new CallRequestPresenter();
        // initiator must be true before the join below, because joinChannel builds the room id
        // only for the initiator.
        initiator = true;
        IS_RESPONDED = false;
        initAgoraEngineAndJoinChannel();
        mRingtonePlayer = new RingtonePlayer(this, AudioManager.STREAM_MUSIC);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The callee comes with the start intent, after onCreate has logged the call, so the log
        // is saved again with the callee.
        if (intent != null && intent.getStringExtra("TO_ID") != null) {
            toId = intent.getStringExtra("TO_ID");
            new CallLog(mRoomID, 38, 2, toId).save();
        }
        // START_STICKY lets the system restart the service with a null intent, which the null
        // check above handles.
        return Service.START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // Only a non-initiator with a live engine and isVolunteerDisconnect still false tells the
        // peer and clears the stored call payloads.
        if (!initiator && mRtcEngine != null && !isVolunteerDisconnect) {
            sendAudioCallDisconnected(toId, 1);
            PreferenceUtils.removeAudioCallPayload();
            PreferenceUtils.removeAudioFilterCallPayload();
        }
        if (mRtcEngine != null) {
            // The channel is left before the engine is destroyed; nulling the field keeps later
            // code from using the released engine.
            leaveChannel();
            RtcEngine.destroy();
            mRtcEngine = null;
        }
    }

    public void sendAudioCallDisconnected(String toId, int seconds) {
        // Flag 0 means the bind does not create the MQTT service, so the callback runs only if
        // that service is already running.
        bindService(new Intent(getApplicationContext(), MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder binder) {
                MqttConnectionManagerService.LocalBinder b = (MqttConnectionManagerService.LocalBinder) binder;
                MqttConnectionManagerService mService = b.getService();
                String fromName = PreferenceUtils.getCurrentUserUsername("");
                String fromId = PreferenceUtils.getCurrentUserId("");
                // The message is published and the binding released only when user id, user name
                // and room id are all non-empty.
                if (!fromId.equals("") && !fromName.equals("") && !mRoomID.equals("")) {
                    CategoryAudioCalling audioCalling = new CategoryAudioCalling(mRoomID, 8);
                    Payload payload = new Payload(38, fromId, fromName, audioCalling, System.currentTimeMillis());
                    // The toId parameter shadows the field; callers in this class pass the field
                    // value.
                    mService.publishMessage(toId, payload);
                    unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
            }
        }, 0);
    }

    private void stopTimer() {
        // Marks the call as responded even when the timer was already cleared; nulling the timer
        // prevents the delivery handler from restarting it.
        IS_RESPONDED = true;
        if (ringingTimer != null) {
            ringingTimer.cancel();
            ringingTimer = null;
        }
    }

    private void startTimerProgress() {
        // Requires ringingTimer to be non-null, which holds only until stopTimer runs; the caller
        // wraps this in a try block.
        ringingTimer.start();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Kill requests are checked before the payload test, so they act even without a
            // payload extra.
            if (intent.getAction().equals("INTENT_KILL_ACTIVITY")) {
                sendAudioCallDisconnected(toId, 1);
            }
            // Every other action is ignored unless the intent carries a serialized "payload"
            // extra.
            if (intent.getSerializableExtra("payload") != null) {
                Payload payload;
                payload = (Payload) intent.getSerializableExtra("payload");
                if (intent.getAction().equals("INTENT_CALL_DELIVERED")) {
                    try {
                        if (initiator) {
                            isDelivered = true;
                            Gson gson = new Gson();
                            // The payload data is parsed into a CategoryAudioCalling; a parse
                            // failure lands in the catch block below and is only logged.
                            CategoryAudioCalling callResponse = gson.fromJson(Payload.dataToString(payload.data), new TypeToken<CategoryAudioCalling>() {
                            }.getType());
                            boolean isRinging = callResponse.addRinging();
                            if (isRinging) {
                                if (ringingTimer != null) {
                                    ringingTimer.cancel();
                                    // Cancel followed by start restarts the countdown from the
                                    // full 60 s, so each ringing report gives the callee another
                                    // minute.
                                    ringingTimer.start();
                                }

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (intent.getAction().equals("INTENT_CALL_ANSWERED")) {
                }
                // Declined and busy are handled the same way and only for the initiator: the busy
                // tone plays once and the ringing timer stops.
                if (intent.getAction().equals("INTENT_CALL_DECLINED")) {
                    if (initiator) {
                        isCallActive = false;
                        mRingtonePlayer.stopAndReleaseMediaInstance();
                        mRingtonePlayer.playRingtone(R.raw.call_busy, false);
                        stopTimer();
                        Toast.makeText(getApplicationContext(), getString(R.string.declined_Its_their_loss_you_know), Toast.LENGTH_SHORT).show();
                    }
                }
                if (intent.getAction().equals("INTENT_CALL_BUSY")) {
                    if (initiator) {
                        isCallActive = false;
                        mRingtonePlayer.stopAndReleaseMediaInstance();
                        mRingtonePlayer.playRingtone(R.raw.call_busy, false);
                        stopTimer();
                        Toast.makeText(getApplicationContext(), getString(R.string.declined_Its_their_loss_you_know), Toast.LENGTH_SHORT).show();
                    }
                }

                // A disconnect is handled for both sides, with the hang-up tone played once.
                if (intent.getAction().equals("INTENT_CALL_DISCONNECTED")) {
                    isCallActive = false;
                    mRingtonePlayer.stopAndReleaseMediaInstance();
                    mRingtonePlayer.playRingtone(R.raw.call_hangup, false);
                    stopTimer();
                    Toast.makeText(getApplicationContext(), getString(R.string.audio_call_user_disconnected), Toast.LENGTH_SHORT).show();
                }

                if (intent.getAction().equals("INTENT_CALL_REMOVED")) {
                    if (initiator) {
                        Toast.makeText(getApplicationContext(), getString(R.string.audio_call_user_disconnected), Toast.LENGTH_SHORT).show();
                        PreferenceUtils.removeAudioFilterCallPayload();
                        PreferenceUtils.removeAudioCallPayload();
                    }
                    if (mRtcEngine != null) {
                        // Leaving here also fires the engine's onLeaveChannel callback, which
                        // calls leaveChannel again.
                        mRtcEngine.leaveChannel();
                    }
                    mRingtonePlayer.stopAndReleaseMediaInstance();
                    mRingtonePlayer.playRingtone(R.raw.call_hangup, false);
                    stopTimer();
                }
            }
        }
    };

    /**
     * Counts down 60 s, ticking once per second; it is built when the service object is
     * constructed, not when the call connects.
     */
    CountDownTimer ringingTimer = new CountDownTimer(RINGING_DURATION, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The 1.8 s threshold catches the last tick, for example one reporting about 1000 ms
            // left.
            if (millisUntilFinished < 1800) {
                isTimerFinish = true;
            }
        }

        @Override
        public void onFinish() {
            ringingTimer.cancel();
            // The channel is left when the end was reached through the ticks or when no response
            // was recorded.
            if(isTimerFinish || !IS_RESPONDED) {
                if (mRtcEngine != null) {
                    mRtcEngine.leaveChannel();
                }
            }
        }
    };


    @Override
    public void onCallConnectSuccess(CallConnectResponseObject callConnectResponseObject) {
        try {
            // Starts the ringing countdown, then swaps the current tone for the connecting tone,
            // which loops.
            startTimerProgress();
            mRingtonePlayer.stopAndReleaseMediaInstance();
            mRingtonePlayer.playRingtone(R.raw.call_connecting, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCallConnectError() {

    }


    @Override
    public void onCallStatusSuccess(CallStatusResponseObject callStatusResponseObject) {

    }

    @Override
    public void onCallStatusError() {

    }

    @Override
    public void onCallDisconnectSuccess(DisconnectResponseObject disconnectResponseObject) {

    }

    @Override
    public void onCallDisconnectError() {

    }

    /**
     * Receives runtime events from the RTC engine.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onUserOffline(int uid, int reason) {
            Timber.d(">>>> onUserOffline");
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            Timber.d(">>>> onUserMuteAudio");
        }

        /**
         * Occurs when the local user joins a channel; shows the foreground notification.
         */
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            Timber.d(">>>> onJoinChannelSuccess");
            // The service becomes foreground only after the join succeeds.
            showNotification();
        }

        /**
         * Occurs when the channel is left.
         *
         * @param stats with call statistics
         */
        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            Timber.d(">>>> onLeaveChannel");
            // Calls leaveChannel on the engine again; this relies on mRtcEngine still being
            // non-null when the callback arrives.
            leaveChannel();
        }

        /**
         * Occurs when a remote user joins the channel; records the call start time.
         */
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);
            Timber.d(">>>> onUserJoined");
            // Marks the call start when the remote user joins the channel.
            callStartTime = System.currentTimeMillis();
            if (initiator) {
            }
        }
    };

    private void initAgoraEngineAndJoinChannel() {
        initializeAgoraEngine();
        joinChannel();
    }


    private void initializeAgoraEngine() {
        try {
            // The app id comes from a string resource; speakerphone is turned on right after the
            // engine is created.
            mRtcEngine = RtcEngine.create(getBaseContext(), getString(R.string.agora_app_id), mRtcEventHandler);
            mRtcEngine.setEnableSpeakerphone(true);
        } catch (Exception e) {
            // Any failure becomes a RuntimeException carrying the stack trace, so onCreate fails
            // rather than continuing without an engine.
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    private void joinChannel() {
        if (initiator) {
            joinChannelTime = System.currentTimeMillis();
            // Falls back to "demochannel1" as the user id when none is stored.
            mRoomID = PreferenceUtils.getCurrentUserId("demochannel1") + "_" + joinChannelTime;
            // toId is still empty here, because onStartCommand runs after onCreate and saves the
            // log again with the callee.
            CallLog callerLog = new CallLog(mRoomID, 38, 2, toId);
            callerLog.save();
        }
        // A null token and uid 0 let the engine assign the local user id; a non-initiator joins
        // with the room id left empty.
        mRtcEngine.joinChannel(null, mRoomID, "Extra Optional Data", 0);
    }

    private void leaveChannel() {
        mRtcEngine.leaveChannel();
    }

    private void showNotification() {
        Intent notificationIntent = new Intent(this, AudioCallingActivity.class);
        notificationIntent.setAction("ACTION.MAIN_ACTION");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and flags 0; tapping the notification opens AudioCallingActivity in a
        // new, cleared task.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);

        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle("Audio Call")
                .setTicker("TutorialsFace Music Player")
                .setContentText("My song")
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(
                        Bitmap.createScaledBitmap(icon, 128, 128, false))
                .setContentIntent(pendingIntent).setOngoing(true).build();
        // Notification id 1 with the ongoing flag keeps the service in the foreground while the
        // call lasts.
        startForeground(1,
                notification);
    }
}
