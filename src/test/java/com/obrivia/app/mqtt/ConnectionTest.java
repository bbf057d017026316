/*
 * Robolectric checks of what keeps messaging running, each built on the Broker helper's signIn and
 * connect. One test reads the shadow AlarmManager for the keep-alive ping, one fires the ping
 * broadcast and watches the shadow wake lock, and one calls the network and screen receivers
 * directly and reads the shadow application's queue of started services.
 */
package com.obrivia.app.mqtt;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;

import com.obrivia.app.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What keeps the connection up: a wake-up alarm for the keep-alive ping, and the service started
 * again when the network comes back or the screen comes on, for a signed-in user only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ConnectionTest {

    /**
     * Each call removes one intent from the shadow queue, so consecutive asserts see consecutive
     * starts; null means no service start was recorded since the last call.
     */
    private static String nextStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void theKeepAlivePingIsAWakeUpAlarmAtTheKeepAliveInterval() throws Exception {
        Broker.signIn();
        Broker.connect();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm ping = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, ping.getType());
        // Seconds left until the ping, with integer division; 600 s scheduled and read 3 s later
        // gives 597.
        long inSeconds = (ping.getTriggerAtMs() - System.currentTimeMillis()) / 1000;
        // The window allows up to ten seconds between scheduling in connect and this check.
        assertTrue(inSeconds > 590 && inSeconds <= 600);
    }

    @Test
    public void theKeepAliveAlarmTakesAWakeLockAndLetsItGo() throws Exception {
        Broker.signIn();
        Broker.connect();
        // This action is the same one the ping alarm fires with.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obrivia.app.mqtt.PingSender"));
        // Runs the queued broadcast on the main looper so the receiver has taken its wake lock
        // before it is read.
        ShadowLooper.idleMainLooper();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertNotNull(lock);
        // The release may come later from another thread, so the check polls instead of asserting
        // once.
        Broker.await("wake lock released", () -> !lock.isHeld());
    }

    @Test
    public void networkBackOrScreenOnRestartsMessagingForASignedInUserOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        new NetworkBroadcastReceiver().onReceive(app, connectivity);
        new ScreenBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // Before sign-in, neither receiver may start anything.
        assertNull(nextStartedService());

        Broker.signIn();
        new NetworkBroadcastReceiver().onReceive(app, connectivity);
        assertEquals(MqttConnectionManagerService.class.getName(), nextStartedService());
        assertTrue(NetworkBroadcastReceiver.isOnline);
        new ScreenBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen off starts nothing, so only the screen-on broadcast below accounts for the next
        // start.
        assertNull(nextStartedService());
        new ScreenBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(MqttConnectionManagerService.class.getName(), nextStartedService());
    }
}
