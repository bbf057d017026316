/*
 * Turns one incoming MQTT audio-call payload into app actions, all inside the constructor. The
 * payload data is parsed as a CategoryAudioCalling, and its state picks the action. State 1 (an
 * incoming call) opens IncomingCallActivity, shows a missed-call notification or replies busy.
 * States 2–5 and 9 are relayed as local broadcasts, 6 and 7 only while a call payload is cached,
 * and 8 marks the stored room as disconnected first. Shared state is a room marker string and the
 * cached call payloads in PreferenceUtils. Replies are published by binding to
 * MqttConnectionManagerService.
 */
package com.obrivia.app.mqtt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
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
import com.obrivia.app.models.mqtt.category.CategoryAudioCalling;
import com.obrivia.app.presenter.CallRequestPresenter;
import com.obrivia.app.presenter.ConferenceCallRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.raizlabs.android.dbflow.sql.language.SQLite;

public class AudioCallHandler {

/**
 * Intent extra keys, plus the NOTIFICATION_TYPE value used when launching IncomingCallActivity.
 */
public static final String AUDIO_CALL = "AUDIO_CALL";
public static final String CALLER_NAME = "CALLER_NAME";
public static final String CALLER_ID = "CALLER_ID";
/**
 * These two values are the one-digit prefixes of the stored room marker, e.g. "1" + "abc" gives
 * "1abc". initiateState is also passed as the second argument of every setRoomIdWithState call,
 * where its value 1 is PreferenceUtils.AUDIO_CALL, the flag the reads pass.
 */
public final int disconnectState = 2;
public final int initiateState = 1;
/**
 * Room id from this payload. The async status callbacks read it later, and so do the MQTT replies,
 * which send it back as their room.
 */
private String mRoomID = "";
private int mState;
/**
 * Kept so that replies are published to this payload's senderId.
 */
private Payload receivedPayload;
private CallRequestPresenter callRequestPresenter = new CallRequestPresenter();
private CategoryAudioCalling categoryAudioCalling;

private ConferenceCallRequestPresenter presenter;

public AudioCallHandler(final Context context, Payload payload) {
presenter = new ConferenceCallRequestPresenter();
receivedPayload = payload;
Gson gson = new Gson();

// If the parsed result is null, the getters on the next lines throw a NullPointerException.
categoryAudioCalling = gson.fromJson(Payload.dataToString(payload.data), new TypeToken<CategoryAudioCalling>() {
}.getType());
mRoomID = categoryAudioCalling.getRoomId();
mState = categoryAudioCalling.getState();

// States outside 1–9 fall through the switch with no action.
switch (categoryAudioCalling.getState()) {
case 1: {

// Marks this room as ringing before anything reacts. A later state-8 message rewrites the marker
// with a leading "2", which the status callback checks.
PreferenceUtils.setRoomIdWithState(initiateState + mRoomID, initiateState);

Intent intent = new Intent("INTENT_CALL_INITIATED");
intent.putExtra("payload", payload);
// LocalBroadcastManager returns true only when a registered receiver matches the action. True
// means a call screen is already listening; false means no call UI is open.
boolean success = LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

if (!success) {
//check if a call is already going on

TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
// An active or ringing phone call counts as busy. The user gets a missed-call notification and the
// caller gets a state-5 reply.
if (tm != null && (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK || tm.getCallState() == TelephonyManager.CALL_STATE_RINGING)) {
showNotification(context, payload.name, categoryAudioCalling.getRoomId());
sendAudioCallBusy(context);
} else {
/*
fetch roomId from roomId with state 1
if roomId==roomId in payload and state is disconnected
send intent call disconnected
else
remove roomIdWithState1 from cache
check if group call is going on
*/
presenter.checkStatus(new ConferenceCallRequestPresenter.ConferenceCallStatusInterface() {
@Override
public void onCallStatusSuccess(ConferenceCallStatusResponseObject callStatusObject) {
String ridWithState = PreferenceUtils.getRoomIdWithState("", PreferenceUtils.AUDIO_CALL);
// The empty check comes first because substring(0, 1) on "" would throw. Example: marker "2abc"
// with payload room "abc" matches disconnectState and the room, so the caller hung up before the
// status arrived and the call is reported as disconnected.
if (!ridWithState.equals("") && Integer.valueOf(ridWithState.substring(0, 1)) == disconnectState && mRoomID.equals(ridWithState.substring(1))) {
Intent intent = new Intent("INTENT_CALL_DISCONNECTED");
LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
} else {
// The marker is cleared so it cannot match a later message for this room.
PreferenceUtils.setRoomIdWithState("", initiateState);

// A ringing value of -1 opens a new incoming-call screen, 0 gives a missed-call notification, and
// 1 opens the screen in ADD_RINGING mode with the status's agoraId. Any other value does nothing.
if (callStatusObject.getRinging() == -1) {
// Sends a state-2 reply to the caller and caches the payload before the screen opens. Both the
// call screen and the state-6/7 checks read that cache.
sendAudioCallReceived(MainApplication.mContext);
PreferenceUtils.setAudioCallFilterPayload(new Gson().toJson(payload));
PreferenceUtils.setAudioCallPayload(Payload.dataToString(payload.data));

Intent intent1 = new Intent(MainApplication.mContext, IncomingCallActivity.class);
intent1.putExtra("NOTIFICATION_TYPE", AUDIO_CALL);
intent1.putExtra(CALLER_ID, payload.senderId);
intent1.putExtra(CALLER_NAME, payload.name);

// FLAG_ACTIVITY_NEW_TASK is required because an application context, not an activity, starts the
// activity.
intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
MainApplication.mContext.startActivity(intent1);
} else if (callStatusObject.getRinging() == 0) {
showNotification(MainApplication.mContext, payload.name, categoryAudioCalling.getRoomId());
} else if (callStatusObject.getRinging() == 1) {
sendAudioCallReceived(MainApplication.mContext);
PreferenceUtils.setAudioCallFilterPayload(new Gson().toJson(payload));
PreferenceUtils.setAudioCallPayload(Payload.dataToString(payload.data));
Intent conferenceIntent = new Intent(MainApplication.mContext, IncomingCallActivity.class);
conferenceIntent.putExtra("NOTIFICATION_TYPE", AUDIO_CALL);
conferenceIntent.putExtra("ADD_RINGING", true);
conferenceIntent.putExtra(CALLER_ID, payload.senderId);
conferenceIntent.putExtra(CALLER_NAME, payload.name);
conferenceIntent.putExtra("agoraId", callStatusObject.getAgoraId());
conferenceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

MainApplication.mContext.startActivity(conferenceIntent);

}
}
}

@Override
public void onCallStatusError() {
// On a status error the marker is cleared and the call is treated as missed.
PreferenceUtils.setRoomIdWithState("", initiateState);
showNotification(MainApplication.mContext, payload.name, categoryAudioCalling.getRoomId());
}
}, mRoomID);
}
} else {
// the broadcast reached an open call screen, so answer as busy
String ongoingFilterPayload = PreferenceUtils.getAudioCallFilterPayload("");
String ongoingPayload = PreferenceUtils.getAudioCallPayload("");
showNotification(context, payload.name, categoryAudioCalling.getRoomId());
if (!ongoingFilterPayload.equals("")) {
PreferenceUtils.setAudioCallFilterPayload(ongoingFilterPayload);
PreferenceUtils.setAudioCallPayload(ongoingPayload);
}
sendAudioCallBusy(context);
}
}
break;

case 2: {
Intent intent = new Intent("INTENT_CALL_DELIVERED");
intent.putExtra("payload", payload);
LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}
break;

case 3: {
Intent intent = new Intent("INTENT_CALL_ANSWERED");
intent.putExtra("payload", payload);
LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}
break;

case 4: {
Intent intent = new Intent("INTENT_CALL_DECLINED");
intent.putExtra("payload", payload);
LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}
break;

case 5: {
Intent intent = new Intent("INTENT_CALL_BUSY");
intent.putExtra("payload", payload);
LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}
break;

// Theme (6) and remove-user (7) updates are relayed only while a call filter payload is cached.
case 6:
if (!PreferenceUtils.getAudioCallFilterPayload("").equals("")) {
Intent intent = new Intent("INTENT_CALL_THEME");
intent.putExtra("payload", payload);
LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}
break;

case 7:
//REMOVE USER
if (!PreferenceUtils.getAudioCallFilterPayload("").equals("")) {
Intent intent = new Intent("INTENT_CALL_REMOVED");
intent.putExtra("payload", payload);
LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}
break;

case 8: {
// If the marker belongs to this room, it is rewritten with a leading "2", so "1abc" becomes "2abc"
// and a pending state-1 callback sees the call as ended. The empty check avoids substring(1)
// throwing on "". The disconnect broadcast is sent either way.
String ridwithState = PreferenceUtils.getRoomIdWithState("", PreferenceUtils.AUDIO_CALL);
if (!ridwithState.equals("") && mRoomID.equals(ridwithState.substring(1))) {
PreferenceUtils.setRoomIdWithState(disconnectState + mRoomID, initiateState);
}

Intent intent = new Intent("INTENT_CALL_DISCONNECTED");
intent.putExtra("payload", payload);
LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}
break;

case 9: {
Intent intent = new Intent("INTENT_CALL_INITIATOR_LEFT");
intent.putExtra("payload", payload);
LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
}
break;
}
}

/**
 * Sets the room's CallLog row, if there is one, to state 3 and clears both cached call payloads.
 * It then posts notification id 1002, which opens SplashActivity with its parent back stack.
 * Because the id is fixed, a new missed call replaces the earlier notification.
 */
public static void showNotification(Context context, String name, String roomID) {
CallLog callLog = SQLite.select().from(CallLog.class).where(CallLog_Table.roomId.eq(roomID)).querySingle();
if (callLog != null) {
callLog.setState(3);
callLog.update();
}

Intent intent = new Intent(context, SplashActivity.class);
intent.putExtra("NOTIFICATION_PREFERENCE", "NOTIFICATION_PREFERENCE");
intent.putExtra("NOTIFICATION_TYPE", "TELEPORT");

TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
stackBuilder.addParentStack(SplashActivity.class);
stackBuilder.addNextIntent(intent);

PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, 134217745);

// The tune is addressed as an android.resource URI built from the package name and the raw
// resource id.
Uri soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.bumble_bee_tune);
String notificationMessage = context.getResources().getString(R.string.busybee_you_missed_an_audiocall_with);

NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
notificationBuilder.setSmallIcon(R.drawable.notification_icon)
.setContentTitle("Flochat")
.setContentText(notificationMessage + " " + name)
.setDefaults(Notification.DEFAULT_ALL)
.setWhen(System.currentTimeMillis())
.setContentIntent(resultPendingIntent)
.setPriority(Notification.PRIORITY_MAX)
.setSound(soundUri);
new SingletonCleverTap("Notification Received", "Missed call", "Audio");
Log.e("Misscall", "AudioHandler");
PreferenceUtils.removeAudioCallPayload();
PreferenceUtils.removeAudioFilterCallPayload();

// On Jelly Bean and later this replaces the PRIORITY_MAX set above with PRIORITY_HIGH.
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
}
if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
long[] pattern = {};

notificationBuilder.setVibrate(pattern);
}

notificationBuilder.setAutoCancel(true);

NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
notificationManager.notify(1002, notificationBuilder.build());
}

/**
 * Binds with flags 0, so the service is not created here and the reply goes out once the service
 * is running. When connected, it publishes a state-2 message for mRoomID to the original sender
 * and unbinds. If no user id or username is stored, nothing is sent and the binding stays open.
 */
private void sendAudioCallReceived(final Context context) {
Intent intent = new Intent(context, MqttConnectionManagerService.class);

ServiceConnection mConnection = new ServiceConnection() {
@Override
public void onServiceConnected(ComponentName name, IBinder service) {
MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service)
.getService();
String senderName = PreferenceUtils.getCurrentUserUsername("");
String senderId = PreferenceUtils.getCurrentUserId("");
if (!senderId.equals("") && !senderName.equals("")) {
Payload payload = new Payload(38,
senderId,
senderName,
new CategoryAudioCalling(mRoomID, 2), System.currentTimeMillis());


mService.publishMessage(receivedPayload.senderId, payload);
context.unbindService(this);
}
}

@Override
public void onServiceDisconnected(ComponentName name) {

}
};

context.bindService(intent, mConnection, 0);
}

/**
 * Same binding flow as sendAudioCallReceived, but the reply carries state 5, the state this class
 * relays as INTENT_CALL_BUSY when it receives one.
 */
private void sendAudioCallBusy(final Context context) {
Intent intent = new Intent(context, MqttConnectionManagerService.class);

ServiceConnection mConnection = new ServiceConnection() {
@Override
public void onServiceConnected(ComponentName name, IBinder service) {
MqttConnectionManagerService mService = ((MqttConnectionManagerService.LocalBinder) service)
.getService();
String senderName = PreferenceUtils.getCurrentUserUsername("");
String senderId = PreferenceUtils.getCurrentUserId("");
if (!senderId.equals("") && !senderName.equals("")) {
Payload payload = new Payload(38,
senderId,
senderName,
new CategoryAudioCalling(mRoomID, 5), System.currentTimeMillis());


mService.publishMessage(receivedPayload.senderId, payload);
context.unbindService(this);

}
}

@Override
public void onServiceDisconnected(ComponentName name) {

}
};

context.bindService(intent, mConnection, 0);
}
}
