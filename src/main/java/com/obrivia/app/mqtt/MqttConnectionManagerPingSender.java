/*
 * Drives the MQTT keep-alive from AlarmManager rather than a timer thread. start registers
 * AlarmReceiver for a fixed action, wraps that action in a broadcast PendingIntent and schedules
 * the first alarm one keep-alive interval ahead. Each alarm holds a partial wake lock while
 * ClientComms.checkForActivity sends a ping if one is due; later alarms come from the client
 * calling schedule. stop cancels the alarm and unregisters the receiver. init must run before
 * start, because start reads comms.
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

class MqttConnectionManagerPingSender implements org.eclipse.paho.client.mqttv3.MqttPingSender {
private BroadcastReceiver alarmReceiver;

/**
 * Set by start and cleared by stop, so the receiver is unregistered at most once per start.
 * volatile makes a change on one thread visible to others.
 */
private volatile boolean hasStarted = false;

private ClientComms comms;
private MqttConnectionManagerService service;
private PendingIntent pendingIntent;
private MqttConnectionManagerPingSender that;

public MqttConnectionManagerPingSender(MqttConnectionManagerService service) {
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
// This action string is the same one MqttPingSender registers for.
String action = "com.obrivia.app.mqtt.PingSender";

service.registerReceiver(alarmReceiver, new IntentFilter(action));

// FLAG_UPDATE_CURRENT keeps a single PendingIntent for the action, so each schedule call replaces
// the pending alarm instead of adding a second one.
pendingIntent = PendingIntent.getBroadcast(service, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);

schedule(comms.getKeepAlive());
hasStarted = true;
}

@Override
public void stop() {
// Cancel Alarm.
AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
// pendingIntent is still null if stop runs before start.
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
// Wall-clock target to match RTC_WAKEUP. For a 60 s keep-alive this is now + 60000 ms.
long nextAlarmInMilliseconds = System.currentTimeMillis() + delayInMilliseconds;
AlarmManager alarmManager = (AlarmManager) service.getSystemService(Context.ALARM_SERVICE);
if (alarmManager != null) {

if (Build.VERSION.SDK_INT >= 23) {
// exact alarm that also fires while the device is idle
alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
} else if (Build.VERSION.SDK_INT >= 19) {
// From API 19 plain set alarms may be delayed, and a late ping can let the broker treat the
// connection as dead after the keep-alive window.
alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);

} else {
alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarmInMilliseconds, pendingIntent);
}

}
}

class AlarmReceiver extends BroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent) {
PowerManager pm = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
final PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.obrivia.app.mqtt:PingSender");
wakelock.acquire();
// sends a ping if one is due; the wake lock is held until the returned token completes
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
// A null token means no ping was sent, so no callback will release the lock.
if (token == null) {
releaseWakeLock(wakelock);
}
}

private void releaseWakeLock(PowerManager.WakeLock wakelock) {
// Releasing a wake lock that is no longer held throws, so the check guards against a double
// release.
if (wakelock.isHeld()) {
wakelock.release();
}
}

}


}
