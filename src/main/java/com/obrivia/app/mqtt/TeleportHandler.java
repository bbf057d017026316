/*
 * Handles incoming teleport call signals: the constructor decodes the payload's state and either
 * forwards it to screens through local broadcasts, or, for a new call request, asks a presenter
 * for the room's status before ringing, replying busy or posting a missed-call notification.
 * PreferenceUtils holds the in-flight call as a room id prefixed with a one-digit state, together
 * with the raw and filtered payloads of the ringing call. Later remove, disconnect and exit
 * signals mark that entry with 2, so a status check still pending can tell the call already ended.
 * Replies go back to the caller by binding to the MQTT service and publishing a payload with state
 * 2 (received) or 5 (busy).
 */
package com.obrivia.app.mqtt;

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
import com.obrivia.app.models.mqtt.category.CategoryTeleport;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class TeleportHandler {
    /**
     * Intent extra keys for the caller's name and id on the incoming-call screen; TELEPORT is also
     * used as the notification type value.
     */
    public static final String CALLER_ID = "CALLER_ID";
    public static final String CALLER_NAME = "CALLER_NAME";
    public static final String TELEPORT = "TELEPORT";
    private int mState;
    /**
     * Kept so the asynchronous status callback and the service-bound replies can still read the
     * sender, name and time after the constructor returns.
     */
    private Payload receivedPayload;
    /**
     * Room id of this signal, compared against the room part of the stored state entry.
     */
    private String mRoomID = "";

    TeleportHandler(final Context context, Payload receivedPayload) {
        try {
            this.receivedPayload = receivedPayload;
            // Any parse error here, like every failure in this constructor, is caught at the end
            // and only printed, so the signal is dropped.
            CategoryTeleport payload = new Gson().fromJson(Payload.dataToString(receivedPayload.data), new TypeToken<CategoryTeleport>() {
            }.getType());
            mRoomID = payload.getRoomId();
            mState = payload.getState();

            switch (payload.getState()) {
                case 1: //Call Request
                    // Marks the room as requested ("1" + room id, e.g. "1r42") before the status
                    // check, so a remove, disconnect or exit arriving while the check is pending
                    // can overwrite it with "2r42".
                    PreferenceUtils.setRoomIdWithState("1" + mRoomID, PreferenceUtils.TELEPORT_CALL);
                    ConferenceCallRequestPresenter conferenceCallRequestPresenter = new ConferenceCallRequestPresenter();
                    conferenceCallRequestPresenter.checkStatus(new ConferenceCallRequestPresenter.ConferenceCallStatusInterface() {
                        @Override
                        public void onCallStatusSuccess(ConferenceCallStatusResponseObject conferenceCallStatusResponseObject) {
                            // The entry is split back into its parts: the first character is the
                            // state and the rest is the room id, so "2r42" gives state 2 and room
                            // "r42".
                            String callback_roomId_with_state = PreferenceUtils.getRoomIdWithState("", PreferenceUtils.TELEPORT_CALL);
                            if (!callback_roomId_with_state.equals("")) {
                                int currentCallState = Integer.valueOf(callback_roomId_with_state.substring(0, 1));
                                String currentRoomId = callback_roomId_with_state.substring(1);
                                // State 2 for this room means the call ended while the status
                                // check ran, so the screen is told to disconnect and the entry is
                                // cleared, with no notification and no ringing.
                                if (mRoomID.equals(currentRoomId) && currentCallState == 2) {
                                    Intent intent = new Intent("INTENT_CALL_DISCONNECTED");
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    PreferenceUtils.setRoomIdWithState("", PreferenceUtils.TELEPORT_CALL);
                                    return;
                                }
                            }
                            // Cleared in every other case so a stale entry cannot affect the next
                            // request.
                            PreferenceUtils.setRoomIdWithState("", PreferenceUtils.TELEPORT_CALL);
                            int ringing = conferenceCallStatusResponseObject.getRinging();
                            // Only 0, -1 and 1 are handled; any other ringing value ends the
                            // callback after the entry has been cleared.
                            if (ringing == 0) { //room is missed
                                showNotification(MainApplication.mContext, receivedPayload.name, mRoomID);
                            } else if (ringing == -1 || ringing == 1) { //room is active
                                // A -1 older than 60000 ms counts as missed: a payload stamped 70
                                // s ago gives a difference of about 70000, which is above the
                                // limit, so the notification is shown instead of ringing.
                                if (ringing == -1 && System.currentTimeMillis() - receivedPayload.time > 60000) { //waiting
                                    showNotification(MainApplication.mContext, receivedPayload.name, mRoomID);
                                } else {
                                    // a delivered broadcast means a call is already in progress
                                    Intent intent = new Intent("INTENT_CALL_INITIATED");
                                    intent.putExtra("payload", receivedPayload);
                                    // LocalBroadcastManager returns true only when some receiver
                                    // is registered for the action, which is taken to mean a call
                                    // screen is already showing.
                                    boolean status = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    if (status) {
                                        // showNotification removes both stored payloads, so the
                                        // ongoing call's values are read first and written back
                                        // afterwards, but only when a filter payload existed.
                                        String ongoingFilterPayload = PreferenceUtils.getFilterPayload("");
                                        String ongoingPayload = PreferenceUtils.getTeleportPayload("");
                                        showNotification(context, receivedPayload.name, mRoomID);
                                        if (!ongoingFilterPayload.equals("")) {
                                            PreferenceUtils.setFilterPayload(ongoingFilterPayload);
                                            PreferenceUtils.setTeleportPayload(ongoingPayload);
                                        }
                                        // The new caller gets a busy reply (state 5) while the
                                        // existing call keeps its stored payloads.
                                        sendTeleportBusy(context);
                                    } else {
                                        // With no live call screen, the caller gets a received
                                        // reply (state 2), the payloads are saved for the incoming
                                        // screen and for later remove signals, and the full-screen
                                        // activity is launched.
                                        sendTeleportReceived(MainApplication.mContext);
                                        PreferenceUtils.setFilterPayload(new Gson().toJson(receivedPayload));
                                        PreferenceUtils.setTeleportPayload(Payload.dataToString(receivedPayload.data));
                                        Intent fullScreenIntent = new Intent(MainApplication.mContext, IncomingCallActivity.class);
                                        fullScreenIntent.putExtra("NOTIFICATION_TYPE", "TELEPORT");
                                        fullScreenIntent.putExtra(CALLER_NAME, receivedPayload.name);
                                        fullScreenIntent.putExtra(CALLER_ID, receivedPayload.senderId);
                                        // NEW_TASK is required because the start comes from the
                                        // application context rather than from an activity.
                                        fullScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        MainApplication.mContext.startActivity(fullScreenIntent);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onCallStatusError() {
                            PreferenceUtils.setRoomIdWithState("", PreferenceUtils.TELEPORT_CALL);
                            showNotification(MainApplication.mContext, receivedPayload.name, mRoomID);
                        }
                    }, mRoomID);
                    break;
                case 2: //Sent
                    // States 2 to 6 are forwarded unchanged to whatever local receiver listens; if
                    // none is registered, the broadcast simply goes nowhere.
                    Intent intent = new Intent("INTENT_CALL_DELIVERED");
                    intent.putExtra("payload", receivedPayload);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                case 3: //Answer
                    intent = new Intent("INTENT_CALL_ANSWERED");
                    intent.putExtra("payload", receivedPayload);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                case 4: //Decline
                    intent = new Intent("INTENT_CALL_DECLINED");
                    intent.putExtra("payload", receivedPayload);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                case 5: //Busy
                    intent = new Intent("INTENT_CALL_BUSY");
                    intent.putExtra("payload", receivedPayload);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                case 6: //Theme
                    intent = new Intent("INTENT_CALL_THEME");
                    intent.putExtra("payload", receivedPayload);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    break;
                case 7: //Remove - Cancel and missed

                    // Remove is ignored unless a filtered payload is stored, that is, unless a
                    // call has rung and its payload has not yet been cleared.
                    if (!PreferenceUtils.getFilterPayload("").equals("")) {
                        String callback_roomId_with_state = PreferenceUtils.getRoomIdWithState("", PreferenceUtils.TELEPORT_CALL);
                        if (!callback_roomId_with_state.equals("") && mRoomID.equals(callback_roomId_with_state.substring(1))) {
                            // If the stored entry is for this room, it is marked ended so a
                            // pending status callback stops before ringing.
                            PreferenceUtils.setRoomIdWithState("2" + mRoomID, PreferenceUtils.TELEPORT_CALL);
                        }
                        Payload filterPayload = new Gson().fromJson(PreferenceUtils.getFilterPayload(""), new TypeToken<Payload>() {
                        }.getType());
                        // Only a remove from the sender of the stored call is forwarded; a remove
                        // from any other sender becomes a missed-call notification for that
                        // sender.
                        if (receivedPayload.senderId.equals(filterPayload.getSenderId())) {
                            intent = new Intent("INTENT_CALL_REMOVED");
                            intent.putExtra("payload", receivedPayload);
                            boolean status = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            // With no receiver, the entry is set to "2" + room id even if it did
                            // not match before, so a status check still running for this room ends
                            // quietly.
                            if (!status) {
                                PreferenceUtils.setRoomIdWithState("2" + mRoomID, PreferenceUtils.TELEPORT_CALL);
                            }
                        } else {
                            showNotification(context, receivedPayload.name, mRoomID);
                        }
                    }

                    break;
                case 8: //Disconnect
                    // Disconnect and exit follow the same pattern: mark a matching entry as ended,
                    // broadcast, and mark it ended anyway if nobody received the broadcast.
                    String callback_roomId_with_state = PreferenceUtils.getRoomIdWithState("", PreferenceUtils.TELEPORT_CALL);
                    if (!callback_roomId_with_state.equals("") && mRoomID.equals(callback_roomId_with_state.substring(1))) {
                        PreferenceUtils.setRoomIdWithState("2" + mRoomID, PreferenceUtils.TELEPORT_CALL);
                    }
                    intent = new Intent("INTENT_CALL_DISCONNECTED");
                    intent.putExtra("payload", receivedPayload);
                    boolean status = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    if (!status) {
                        PreferenceUtils.setRoomIdWithState("2" + mRoomID, PreferenceUtils.TELEPORT_CALL);
                    }
                    break;
                case 9: //Exit
                    // Reuses the variable declared in the disconnect case, since all cases of a
                    // Java switch share one scope.
                    callback_roomId_with_state = PreferenceUtils.getRoomIdWithState("", PreferenceUtils.TELEPORT_CALL);
                    if (!callback_roomId_with_state.equals("") && mRoomID.equals(callback_roomId_with_state.substring(1))) {
                        PreferenceUtils.setRoomIdWithState("2" + mRoomID, PreferenceUtils.TELEPORT_CALL);
                    }
                    intent = new Intent("INTENT_CALL_INITIATOR_LEFT");
                    intent.putExtra("payload", receivedPayload);
                    status = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    if (!status) {
                        PreferenceUtils.setRoomIdWithState("2" + mRoomID, PreferenceUtils.TELEPORT_CALL);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds with flags 0, without BIND_AUTO_CREATE, so the connection arrives only while the
     * service exists; it then publishes a type 39 payload for this room with state 2, addressed to
     * the original sender id, and unbinds after publishing.
     */
    private void sendTeleportReceived(final Context context) {
        context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                String userName = PreferenceUtils.getCurrentUserUsername("");
                String userId = PreferenceUtils.getCurrentUserId("");
                if (!userId.equals("") && !userName.equals("")) {
                    Payload payload = new Payload(39,
                            userId,
                            userName,
                            new CategoryTeleport(mRoomID, 2, "-1"),
                            System.currentTimeMillis());
                    mqttConnectionManagerService.publishMessage(receivedPayload.senderId, payload);
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        }, 0);
    }

    /**
     * Same flow as sendTeleportReceived but with state 5, which a receiving device handles as busy
     * in case 5 above.
     */
    private void sendTeleportBusy(final Context context) {
        context.bindService(new Intent(context, MqttConnectionManagerService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MqttConnectionManagerService mqttConnectionManagerService = ((MqttConnectionManagerService.LocalBinder) iBinder).getService();
                String userName = PreferenceUtils.getCurrentUserUsername("");
                String userId = PreferenceUtils.getCurrentUserId("");
                if (!userId.equals("") && !userName.equals("")) {
                    Payload payload = new Payload(39,
                            userId,
                            userName,
                            new CategoryTeleport(mRoomID, 5, "-1"),
                            System.currentTimeMillis());
                    mqttConnectionManagerService.publishMessage(receivedPayload.senderId, payload);
                    context.unbindService(this);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        }, 0);
    }

    /**
     * Marks the room's call log row, if one exists, with state 3, then posts a notification that
     * opens the splash screen with teleport extras. It also deletes both stored teleport payloads,
     * which is why callers that must keep an active call's payloads save and restore them around
     * this call.
     */
    public static void showNotification(Context context, String name, String roomId) {
        CallLog callLog = SQLite.select().from(CallLog.class).where(CallLog_Table.roomId.eq(roomId)).querySingle();
        if (callLog != null) {
            callLog.setState(3);
            callLog.update();
        }
        // Define a notification intent
        Intent notifyIntent = new Intent(context, SplashActivity.class);

        // put extras to intent
        notifyIntent.putExtra("NOTIFICATION_PREFERENCE", "NOTIFICATION_PREFERENCE");
        notifyIntent.putExtra("NOTIFICATION_TYPE", TELEPORT);
        // Create a TaskStackBuilder so the activity is in the Task Stack for navigation
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        // Add parent stack from XML
        stackBuilder.addParentStack(SplashActivity.class);

        // Add next intent
        stackBuilder.addNextIntent(notifyIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, 134217745);

        //set sound
        Uri alarmSound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // set notification icon, content title and text of notification
        builder.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle("Flochat")
                .setContentText(context.getResources().getString(R.string.too_busy_to_teleport_with) + " " + name)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(alarmSound);
        new SingletonCleverTap("Notification Received", "Missed call", TELEPORT);
        Log.e("Misscall", "TeleportHandler");
        PreferenceUtils.removeTeleportPayload();
        PreferenceUtils.removeTeleportFilterPayload();
        // On Jelly Bean and newer, the earlier PRIORITY_MAX is replaced with PRIORITY_HIGH, so MAX
        // applies only below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVibrate(new long[0]);
        }
        builder.setAutoCancel(true);
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1000 makes each new notification from this method replace the previous one
        // instead of stacking.
        mNotificationManager.notify(1000, builder.build());
    }
}
