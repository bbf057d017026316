/*
 * Covers the config the SDK downloads from the fake config server and the message campaigns it
 * shows. A downloaded config takes effect only on the next process start. Campaigns built by
 * Messages load into the controller, and their conditions decide when an alert, modal activity,
 * inline tooltip or coach mark appears. Firebase push services add campaigns and send refreshed
 * tokens. Display is checked by running the Robolectric main looper for a fixed time after the
 * triggering app events, then inspecting shadow dialogs, started activities or the decor view.
 */
package com.ixtelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtelin.androidsdk.cloudservices.ApxFCMListenerService;
import com.ixtelin.androidsdk.cloudservices.ApxInstanceIDListenerService;
import com.ixtelin.androidsdk.cloudservices.ApxRegistrationIntentService;
import com.ixtelin.androidsdk.inappmessaging.activities.ModalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/**
 * Remote config, message campaigns and push.
 */
@RunWith(RobolectricTestRunner.class)
public class IxtelinSdkMessagesTest extends SdkTestSupport {

    /**
     * Puts the campaign on the config server before startSdk so it is fetched at start. It then
     * waits until the controller holds a message with that id and returns the controller.
     */
    private ApxController startWithMessage(String message, final String id) {
        servers.config.putMessage(appKey, message);
        final ApxController sdk = startSdk();
        await("campaigns loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdk.getInAppMessage(id) != null;
            }
        });
        return sdk;
    }

    /**
     * Runs main-looper work posted up to the given time from now, including delayed posts. Message
     * UI is shown from there, so without this nothing would appear.
     */
    private static void runMainLooperFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void theServersConfigIsAppliedAtTheNextStart() throws Exception {
        // The server's config has enable set to false. The first start writes it to config.cfg,
        // and the await reads the whole file through the \A delimiter, looking for the compact
        // "enable":false form.
        servers.config.setConfig(appKey, JsonParser.parseString(defaultConfigWith("\"enable\": false")).getAsJsonObject());
        startSdk();
        final File cache = new File(app.getFilesDir(), "config.cfg");
        await("config cached", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return cache.exists() && new Scanner(cache).useDelimiter("\\A").next().contains("\"enable\":false");
            }
        });
        // Only the fresh initialize after the restart reads the cached config. The switched-off
        // state is then read through ProxyController's private instance and its queueWhenDisabled
        // field, and the next app event is dropped, so the count stays 0.
        restartProcess();
        IxtelinSDK.initialize(appKey, app);
        await("switched off", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Object proxy = get(ProxyController.class, "instance");
                return proxy != null && !(Boolean) get(proxy, "queueWhenDisabled");
            }
        });
        IxtelinSDK.logAppEvent("dropped");
        assertEquals(0, ApxController.getInstance().getSessionData().getAppEventCount());
    }

    @Test
    public void messageCampaignsAreDownloaded() {
        ApxController sdk = startWithMessage(Messages.inApp("m1", "simple_alert"), "m1");
        assertEquals("simple_alert", sdk.getInAppMessage("m1").getLayout());
    }

    @Test
    public void aMessageShowsOnceItsConditionIsMet() {
        // Only add_item events after open_cart are counted. In the trace below, the first add_item
        // comes before the trigger, one after it is still below GTE 2 so no dialog shows, and the
        // second one after it shows the alert titled Hello m2's counterpart, Hello m1.
        startWithMessage(Messages.inApp("m1", "simple_alert",
                Messages.condition("open_cart", "add_item", 2, "GTE")), "m1");
        showScreen();
        IxtelinSDK.logAppEvent("add_item");
        IxtelinSDK.logAppEvent("open_cart");
        IxtelinSDK.logAppEvent("add_item");
        runMainLooperFor(500);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        IxtelinSDK.logAppEvent("add_item");
        runMainLooperFor(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello m1", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void anInAppMessageOpensAndItsButtonRedirects() {
        // This layout opens ModalActivity instead of a dialog, started from the test screen. The
        // modal is then built from that intent to check its header, its Open button, and the
        // redirect to TestActivity with the from=m2 extra.
        startWithMessage(Messages.inApp("m2", "modal_header_body_media",
                Messages.condition("checkout", "checkout", 1, "GTE")), "m2");
        ActivityController<TestActivity> screen = showScreen();
        IxtelinSDK.logAppEvent("checkout");
        runMainLooperFor(500);
        Intent shown = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ModalActivity.class.getName(), shown.getComponent().getClassName());

        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, shown).setup().get();
        assertEquals("Hello m2", ((TextView) modal.findViewById(R.id.header)).getText().toString());
        View button = ((android.view.ViewGroup) modal.findViewById(R.id.buttons)).getChildAt(0);
        assertEquals("Open", ((TextView) button).getText().toString());
        button.performClick();
        assertTrue(modal.isFinishing());
        Intent redirect = shadowOf(app).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), redirect.getComponent().getClassName());
        assertEquals("m2", redirect.getStringExtra("from"));
    }

    @Test
    public void aButtonWithAnEmptyColourStillShowsItsMessage() {
        // Puts an empty bg_color on the button, right before button_type, and the alert must still
        // show with its title.
        startWithMessage(Messages.inApp("m3", "simple_alert", Messages.condition("pay", "pay", 1, "GTE"))
                .replace("\"button_type\"", "\"bg_color\": \"\", \"button_type\""), "m3");
        showScreen();
        IxtelinSDK.logAppEvent("pay");
        runMainLooperFor(500);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Hello m3", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void anInlineTooltipPointsAtItsView() {
        // The tooltip is attached to okButton on the test screen and is found in the decor view by
        // R.id.ixtelin_helper_text.
        startWithMessage(Messages.inline("t1", Messages.condition("help", "help", 1, "GTE")), "t1");
        ActivityController<TestActivity> screen = showScreen();
        IxtelinSDK.logAppEvent("help");
        runMainLooperFor(500);
        TextView tooltip = screen.get().getWindow().getDecorView().findViewById(R.id.ixtelin_helper_text);
        assertEquals("Tap to pay", tooltip.getText().toString());
    }

    @Test
    public void aCoachMarkWithAnArrowAndNoTextIsDrawn() {
        startWithMessage(Messages.coachMark("c1", Messages.condition("help", "help", 1, "GTE")), "c1");
        ActivityController<TestActivity> screen = showScreen();
        IxtelinSDK.logAppEvent("help");
        runMainLooperFor(500);
        View root = screen.get().getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its own size, so the coach mark with an arrow
        // and an empty text_config must draw without throwing.
        assertEquals(2, ((ViewGroup) root).getChildCount()); // the screen and the coach mark over it
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void aPushedCampaignIsAdded() {
        final ApxController sdk = startSdk();
        // A messaging intent with a config extra carrying a campaign's JSON, delivered by starting
        // the FCM listener service, adds that campaign.
        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "sender")
                .putExtra("config", Messages.inApp("p1", "simple_alert"));
        Robolectric.buildService(ApxFCMListenerService.class, push).create().startCommand(0, 1);
        await("pushed campaign added", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdk.getInAppMessage("p1") != null;
            }
        });
    }

    @Test
    public void aRefreshedPushTokenIsSentWithTheSession() {
        final ApxController sdk = startSdk();
        IxtelinSDK.logAppEvent("opened");
        // The token refresh service only asks for ApxRegistrationIntentService to start.
        // Robolectric records that request without running it, so the test builds and starts the
        // service itself.
        Robolectric.buildService(ApxInstanceIDListenerService.class,
                new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        await("registration started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(app).peekNextStartedService();
                return started != null && ApxRegistrationIntentService.class.getName().equals(started.getComponent().getClassName());
            }
        });
        Robolectric.buildService(ApxRegistrationIntentService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
        // The check waits for both the session upload and the device_registration_token. The token
        // has the local: prefix and the uploaded session id is the current one.
        await("token and session sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JsonObject> instances = servers.config.getInstances(appKey);
                return !servers.collector.getSessions(appKey).isEmpty() && !instances.isEmpty()
                        && instances.get(0).getAsJsonObject("user_info").has("device_registration_token");
            }
        });
        String token = servers.config.getInstances(appKey).get(0).getAsJsonObject("user_info")
                .get("device_registration_token").getAsString();
        assertTrue(token.startsWith("local:"));
        assertEquals(sdk.getSessionData().getSessionId(), servers.collector.getSessions(appKey).get(0)
                .getAsJsonObject("session_details").get("session_id").getAsString());
    }
}
