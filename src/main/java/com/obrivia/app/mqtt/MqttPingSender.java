/*
 * Drives the keep-alive pings of the Paho client inside MQTTService through AlarmManager. After
 * init stores comms, start registers AlarmReceiver for a fixed action, builds a broadcast
 * PendingIntent for it and schedules the first alarm one keep-alive interval ahead. Each alarm
 * takes a partial wake lock that is released when checkForActivity's ping completes or when no
 * ping was due. stop cancels the alarm and unregisters the receiver once.
 */
package com.obrivia.app.mqtt;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;

class MqttPingSender implements org.eclipse.paho.client.mqttv3.MqttPingSender {
private BroadcastReceiver alarmReceiver;

/**
 * Guards unregisterReceiver so it runs only after a matching start. volatile lets other threads
 * see the change.
 */
private volatile boolean hasStarted = false;

private ClientComms comms;
private MQTTService service;
private PendingIntent pendingIntent;
private MqttPingSender that;

public MqttPingSender(MQTTService service) {
if (service == null) {
throw new IllegalArgumentException(
"Neither service nor client can be null.");
}
this.service = service;
that = this;
}

@Override
public void init(ClientComms comms) {
this.comms = comms;
this.alarmReceiver = new AlarmReceiver();
}

@Override
public void start() {
String action = "com.obrivia.app.mqtt.PingSender";

service.registerReceiver(alarmReceiver, new IntentFilter(action));

// With FLAG_UPDATE_CURRENT every schedule call reuses this PendingIntent, so AlarmManager keeps
// one pending ping alarm.
pendingIntent = PendingIntent.getBroadcast(service, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);

schedule(comms.getKeepAlive());
hasStarted = true;
}

@Override
public void stop() {
// Cancel Alarm.
AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
// Null when stop is called before start.
if (pendingIntent != null) {
alarmManager.cancel(pendingIntent);
}

if (hasStarted) {
hasStarted = false;
try {
service.unregisterReceiver(alarmReceiver);
} catch (IllegalArgumentException e) {
//Ignore unregister errors.
}
}
}

@Override
public void schedule(long delayInMilliseconds) {
// RTC_WAKEUP takes wall-clock time. For example, a 30 s keep-alive gives now + 30000 ms.
long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
// From API 19 only setExact keeps the alarm on time. Older versions fire set alarms exactly.
if (Build.VERSION.SDK_INT >= 19) {
alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
} else {
alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
}
}

class AlarmReceiver extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent) {
PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
final PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MqttPingSender:ping");
wakelock.acquire();
// sends a ping if one is due; the wake lock is held until the ping completes
IMqttToken token = comms.checkForActivity(new IMqttActionListener() {
@Override
public void onSuccess(IMqttToken asyncActionToken) {
releaseWakeLock(wakelock);
}

@Override
public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
releaseWakeLock(wakelock);
}
});
// With no token there is no callback, so the lock is released here.
if (token == null) {
releaseWakeLock(wakelock);
}
}

private void releaseWakeLock(PowerManager.WakeLock wakelock) {
// Releasing an unheld wake lock throws, and both the callback and the null-token path call this,
// so the held check comes first.
if (wakelock.isHeld()) {
wakelock.release();
}
}

}


}
