/*
 * Checks the push and messaging flow: registering the device token, reacting to pushes and token
 * refreshes, and reacting to an app upgrade, by calling the services and the receiver directly
 * rather than through the system. Started services are read one at a time from Robolectric's
 * started-service record through nextStartedService, and each read takes the entry off the record.
 * Broker.signIn comes before any step that talks to the backend, and Broker.connect or
 * Broker.await then waits for the backend-side effect.
 */
package com.obrivia.app.features.gcm;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.mqtt.AppUpdateReceiver;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push: the device token is registered and handed to the backend over MQTT, a "connect" push
 * wakes the messaging service, a new token is registered again; an app upgrade re-checks for
 * updates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class PushTest {

    /**
     * Returns the class name of the next started service, taking it off the record, or null when
     * no service is left, which ends the loop in aNewTokenIsSavedAndRegisteredAgain.
     */
    private static String nextStartedService() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void theDeviceTokenIsStoredAndHandedToTheBackendOnConnect() throws Exception {
        Broker.signIn();
        // handleIntent runs the intent service's work on the test thread, so the token is stored
        // before the next line reads it.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceUtils.getCurrentUserFcmToken(""));
        // connect() waits until the stored token reached the backend on topic "fcm"
        Broker.connect();
    }

    @Test
    public void aConnectPushWakesTheMessagingServiceEachTime() {
        Bundle data = new Bundle();
        data.putString("message", "connect");
        MyFcmListenerService listener = Robolectric.buildService(MyFcmListenerService.class).create().get();
        listener.onMessageReceived(new RemoteMessage(data));
        assertEquals(MqttConnectionManagerService.class.getName(), nextStartedService());
        // Clearing the record ensures the second assertion sees only the service started by the
        // second push.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // every wake-up carries the same data, so a later one is not a repeat delivery
        listener.onMessageReceived(new RemoteMessage(data));
        assertEquals(MqttConnectionManagerService.class.getName(), nextStartedService());
    }

    @Test
    public void aNewTokenIsSavedAndRegisteredAgain() {
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), PreferenceUtils.getCurrentUserFcmToken(""));
        List<String> started = new ArrayList<>();
        // Drains every service the refresh started, in order, so the list can be checked both for
        // what it contains and for its last entry.
        for (String name; (name = nextStartedService()) != null; ) {
            started.add(name);
        }
        assertTrue(started.contains(MqttConnectionManagerService.class.getName()));
        // RegistrationIntentService must be the last service started, after the messaging service.
        assertEquals(RegistrationIntentService.class.getName(), started.get(started.size() - 1));
    }

    @Test
    public void anUpgradeChecksForUpdatesAndRestartsMessaging() throws Exception {
        Broker.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // an old build: below what the backend still supports
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 120;
        // A PACKAGE_REPLACED broadcast for this app's own package, passed to the receiver directly
        // together with the lowered versionCode set above.
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()));
        new AppUpdateReceiver().onReceive(app, replaced);
        assertEquals(MqttConnectionManagerService.class.getName(), nextStartedService());
        // The update check runs against the backend, so the test waits until the stored update
        // status reaches 2.
        Broker.await("update check", () -> PreferenceUtils.getUpdateStatus(0) == 2);
    }
}
