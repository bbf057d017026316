/*
 * Handles one incoming video-calling MQTT payload. The constructor parses the payload data as a
 * CategoryVideoCalling, keeps its room id and state, and branches on the state number. State 1 is
 * a new call offer: if another call is active, the caller gets a busy reply and this user gets a
 * missed-call notification; otherwise the server is asked for the room's status before the
 * full-screen incoming call screen opens. States 2 to 9 are passed on as local broadcasts to any
 * listening screen. The stored video call payload preferences are shared state between these
 * paths: they are written when a call starts ringing and cleared by showNotification.
 */
package com.obrivia.app.mqtt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.CallLog_Table;
import com.obrivia.app.features.audiocalling.activity.IncomingCallActivity;
import com.obrivia.app.features.onBoarding.SplashActivity;
import com.obrivia.app.models.calls.ConferenceCallStatusResponseObject;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryVideoCalling;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import timber.log.Timber;

/**
 * All the work happens in the constructor, so creating an instance is what handles the message.
 * The instance fields let the later service and status callbacks reach the room id and the
 * original sender.
 */
public class VideoCallHandler {

    //notification constants
    public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
    /**
     * Value of the NOTIFICATION_TYPE extra that marks the IncomingCallActivity launch as a video
     * call.
     */
    public static final String VIDEO_CALL = "VIDEO_CALL";
    /**
     * Extra keys that carry the caller's display name and sender id to IncomingCallActivity.
     */
    public static final String CALLER_NAME = "CALLER_NAME";
    public static final String CALLER_ID = "CALLER_ID";

    /**
     * Kept so that sendVideoCallReceived and sendVideoCallBusy can address their reply to the
     * sender of this payload.
     */
    private Payload receivedPayload;
    private String mRoomID = "";
    private int mState;
    private ConferenceCallRequestPresenter callRequestPresenter = new ConferenceCallRequestPresenter();

    public VideoCallHandler(Context context, Payload receivedPayload) {
        this.receivedPayload = receivedPayload;
        CategoryVideoCalling categoryVideoCalling = new Gson().fromJson(Payload.dataToString(receivedPayload.data), new TypeToken<CategoryVideoCalling>() {
        }.getType());

        mRoomID = categoryVideoCalling.getRoomId();
        mState = categoryVideoCalling.getState();
        // Each case maps one call state to one action; a state outside 1 to 9 matches no case, and
        // nothing happens.
        switch (categoryVideoCalling.getState()) {
            case 1:
                // The offer is broadcast first so an open call screen can react.
                // LocalBroadcastManager.sendBroadcast returns true only when at least one
                // registered receiver matched the action.
                Intent intentInitiate = new Intent("INTENT_CALL_INITIATED");
                intentInitiate.putExtra("payload", receivedPayload);

                // a receiver already handling a call means this user is busy
                if (LocalBroadcastManager.getInstance(context).sendBroadcast(intentInitiate)) {
                    // The ongoing call's stored payloads are read before showNotification, because
                    // showNotification clears both preferences. They are written back afterwards,
                    // so the current call keeps its state and the new caller only produces a
                    // missed-call notice. If no filter payload was stored, nothing is restored.
                    String ongoingFilterPayload = PreferenceUtils.getVideoCallFilterPayload("");
                    String ongoingPayload = PreferenceUtils.getVideoCallPayload("");
                    showNotification(context, receivedPayload.name, mRoomID);
                    if (!ongoingFilterPayload.equals("")) {
                        PreferenceUtils.setVideoCallFilterPayload(ongoingFilterPayload);
                        PreferenceUtils.setVideoCallPayload(ongoingPayload);
                    }
                    // The new caller receives state 5, which the receiving side's case 5 turns
                    // into INTENT_CALL_BUSY.
                    sendVideoCallBusy(context);
                } else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // When no in-app call is active, a ringing or off-hook phone call also counts
                    // as busy. If the telephony service is unavailable, this check is skipped and
                    // the offer goes on to the server status check.
                    if (telephonyManager != null && (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING)) {
                        showNotification(context, receivedPayload.name, mRoomID);
                        sendVideoCallBusy(context);
                    } else {

                        // The ringing value in the server's status response picks the outcome. A
                        // value of -1 or 1 confirms delivery and opens the incoming call screen, 0
                        // only posts the missed-call notification, and any other value does
                        // nothing.
                        callRequestPresenter.checkStatus(new ConferenceCallRequestPresenter.ConferenceCallStatusInterface() {
                            @Override
                            public void onCallStatusSuccess(ConferenceCallStatusResponseObject object) {
                                if (object.getRinging() == -1) {
                                    // Delivery, as state 2, is reported to the caller before the
                                    // screen opens.
                                    sendVideoCallReceived(MainApplication.mContext);
                                    //satisfy the condition to receive call
                                    PreferenceUtils.setVideoCallFilterPayload(new Gson().toJson(receivedPayload));
                                    PreferenceUtils.setVideoCallPayload(Payload.dataToString(receivedPayload.data));
                                    //show full screen activity
                                    Intent intent = new Intent(MainApplication.mContext, IncomingCallActivity.class);
                                    intent.putExtra(NOTIFICATION_TYPE, VIDEO_CALL);
                                    intent.putExtra(CALLER_NAME, receivedPayload.name);
                                    intent.putExtra(CALLER_ID, receivedPayload.senderId);
                                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                    // started from a context that is not an activity.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MainApplication.mContext.startActivity(intent);
                                } else if (object.getRinging() == 0) {
                                    showNotification(MainApplication.mContext, receivedPayload.name, mRoomID);
                                } else if (object.getRinging() == 1) {
                                    sendVideoCallReceived(MainApplication.mContext);
                                    //satisfy the condition to receive call
                                    PreferenceUtils.setVideoCallFilterPayload(new Gson().toJson(receivedPayload));
                                    PreferenceUtils.setVideoCallPayload(Payload.dataToString(receivedPayload.data));
                                    //show full screen activity
                                    Intent intent = new Intent(MainApplication.mContext, IncomingCallActivity.class);
                                    intent.putExtra(NOTIFICATION_TYPE, VIDEO_CALL);
                                    intent.putExtra(CALLER_NAME, receivedPayload.name);
                                    intent.putExtra(CALLER_ID, receivedPayload.senderId);
                                    // ADD_RINGING and the agoraId from the status response are the
                                    // only extras that differ from the -1 branch.
                                    intent.putExtra("ADD_RINGING", true);
                                    intent.putExtra("agoraId", object.getAgoraId());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    MainApplication.mContext.startActivity(intent);
                                }
                            }

                            @Override
                            public void onCallStatusError() {
                                // If the status request fails, the call is shown as missed instead
                                // of ringing.
                                showNotification(MainApplication.mContext, receivedPayload.name, mRoomID);
                            }
                        }, mRoomID);
                    }
                }
                break;

            case 2:
                // States 2 to 5 are only passed on; if no receiver is registered, the broadcast
                // has no effect and nothing is stored.
                Intent intentDelivered = new Intent("INTENT_CALL_DELIVERED");
                intentDelivered.putExtra("payload", receivedPayload);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentDelivered);
                break;

            case 3:
                Intent intentAnswered = new Intent("INTENT_CALL_ANSWERED");
                intentAnswered.putExtra("payload", receivedPayload);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentAnswered);
                break;

            case 4:
                Intent intentDeclined = new Intent("INTENT_CALL_DECLINED");
                intentDeclined.putExtra("payload", receivedPayload);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentDeclined);
                break;

            case 5:
                Intent intentBusy = new Intent("INTENT_CALL_BUSY");
                intentBusy.putExtra("payload", receivedPayload);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intentBusy);
                break;

            case 6:
                // State 6 is passed on only while a call payload is stored, so it is ignored once
                // showNotification has cleared the payloads.
                if (!PreferenceUtils.getVideoCallFilterPayload("").equals("")) {
                    Intent intentTheme = new Intent("INTENT_CALL_THEME");
                    intentTheme.putExtra("payload", receivedPayload);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intentTheme);
                }
                break;

            case 7:
                Timber.d(">>>> state removed in mqtt");
                if (!PreferenceUtils.getVideoCallFilterPayload("").equals("")) {
                    Intent intentCallRemoved = new Intent("INTENT_CALL_REMOVED");
                    intentCallRemoved.putExtra("payload", receivedPayload);

                    // When no screen receives the removal, the room id with "2" prepended is saved
                    // under the VIDEO_CALL type; for example, room "abc" is stored as "2abc".
                    if (!LocalBroadcastManager.getInstance(context).sendBroadcast(intentCallRemoved)) {
                        PreferenceUtils.setRoomIdWithState("2" + mRoomID, PreferenceUtils.VIDEO_CALL);
                    }
                }
                break;

            case 8:
                Intent intentCallDisconnected = new Intent("INTENT_CALL_DISCONNECTED");
                intentCallDisconnected.putExtra("payload", receivedPayload);

                // Same fallback as state 7, but here it applies whether or not a call payload is
                // stored.
                if (!LocalBroadcastManager.getInstance(context).sendBroadcast(intentCallDisconnected)) {
                    PreferenceUtils.setRoomIdWithState("2" + mRoomID, PreferenceUtils.VIDEO_CALL);
                }
                break;

            case 9:
                Intent intentInitiatorLeft = new Intent("INTENT_CALL_INITIATOR_LEFT");
                intentInitiatorLeft.putExtra("payload", receivedPayload);

                // Same fallback as state 8, for the INTENT_CALL_INITIATOR_LEFT action.
                if (!LocalBroadcastManager.getInstance(context).sendBroadcast(intentInitiatorLeft)) {
                    PreferenceUtils.setRoomIdWithState("2" + mRoomID, PreferenceUtils.VIDEO_CALL);
                }
                break;
        }
    }

    /**
     * Sets the room's call log row, if one exists, to state 3, then posts the missed-call
     * notification and clears both stored video call payloads. It is static and needs only a
     * context, a caller name and a room id.
     */
    public static void showNotification(Context context, String name, String roomId) {
        CallLog callLog = SQLite.select()
                .from(CallLog.class)
                .where(CallLog_Table.roomId.eq(roomId))
                .querySingle();
        if (callLog != null) {
            callLog.setState(3);
            callLog.update();
        }

        // Build notification
        Intent myIntent2;
        PendingIntent pendingIntent2;
        // Tapping the notification opens SplashActivity with TELEPORT as the notification type.
        // Adding the parent stack means Back follows the parent activities declared for
        // SplashActivity.
        myIntent2 = new Intent(context, SplashActivity.class);
        myIntent2.putExtra("NOTIFICATION_PREFERENCE", "NOTIFICATION_PREFERENCE");
        myIntent2.putExtra("NOTIFICATION_TYPE", "TELEPORT");

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(myIntent2);

        pendingIntent2 = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS);


        // The sound is the bundled missedcallfull raw resource, addressed by an android.resource
        // URI built from the package name.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.missedcallfull);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Flochat")
                .setContentText(context.getResources().getString(R.string.hotshot_you_missed_a_videocall_with) + " " + name)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent2)
                .setPriority(Notification.PRIORITY_MAX)
                .setSound(soundUri);
        new SingletonCleverTap("Notification Received", "Missed call", "Video");
        Log.e("Misscall", "VideoHandler");
        // Clearing these ends any stored call, which is why the state 1 busy path saves the
        // payloads before this method runs and restores them after.
        PreferenceUtils.removeVideoCallPayload();
        PreferenceUtils.removeVideoFilterCallPayload();

        // On API 16 and above, this replaces the PRIORITY_MAX set in the builder chain with
        // PRIORITY_HIGH.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
            mBuilder.setPriority(Notification.PRIORITY_HIGH);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mBuilder.setVibrate(new long[0]);
        }

        mBuilder.setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // a fixed id lets a later missed call replace this notification
        mNotificationManager.notify(1001, mBuilder.build());
        mNotificationManager.notify(1001, mBuilder.build());
    }

    /**
     * Binds to MqttConnectionManagerService with no flags, so the connection is made only while
     * the service is running. Once bound, it publishes a state 2 CategoryVideoCalling for this
     * room to the original sender.
     */
    private void sendVideoCallReceived(Context context) {
        Intent mIntent = new Intent(context, MqttConnectionManagerService.class);
        ServiceConnection serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MqttConnectionManagerService.LocalBinder binder = (MqttConnectionManagerService.LocalBinder) iBinder;
                MqttConnectionManagerService mService = binder.getService();
                String senderUsername = PreferenceUtils.getCurrentUserUsername("");
                String senderId = PreferenceUtils.getCurrentUserId("");
                // Publishing and unbinding happen only when the current user's id and username are
                // both stored.
                if (!senderId.equals("") && !senderUsername.equals("")) {
                    // The reply names the current user as sender and carries the send time in
                    // milliseconds.
                    Payload payload = new Payload(37, senderId, senderUsername, new CategoryVideoCalling(mRoomID, 2), System.currentTimeMillis());
                    mService.publishMessage(receivedPayload.senderId, payload);
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        context.bindService(mIntent, serviceConnection, 0);
    }

    /**
     * Same as sendVideoCallReceived, except the reply carries state 5 instead of 2.
     */
    private void sendVideoCallBusy(Context context) {
        Intent mIntent = new Intent(context, MqttConnectionManagerService.class);
        ServiceConnection serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MqttConnectionManagerService.LocalBinder binder = (MqttConnectionManagerService.LocalBinder) iBinder;
                MqttConnectionManagerService mService = binder.getService();
                String senderUsername = PreferenceUtils.getCurrentUserUsername("");
                String senderId = PreferenceUtils.getCurrentUserId("");
                if (!senderId.equals("") && !senderUsername.equals("")) {
                    Payload payload = new Payload(37, senderId, senderUsername, new CategoryVideoCalling(mRoomID, 5), System.currentTimeMillis());
                    mService.publishMessage(receivedPayload.senderId, payload);
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        context.bindService(mIntent, serviceConnection, 0);
    }
}
