/*
 * Drives the public IxtelinSDK entry points one by one and checks where each call ends up. Results
 * land either in the running ApxController's session and event store, or in the fake config and
 * logs servers held in the inherited servers field. Most tests start the SDK with startSdk and
 * make one API call. They then read local state at once, or pass a server-side check to await
 * because uploads are not done on the test thread. lastUserInfo fetches the newest user_info block
 * from the config server, and navigation reads the stored Navigation observations.
 */
package com.ixtelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Window;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The jobs an app starts through the public API {@link IxtelinSDK}.
 */
@RunWith(RobolectricTestRunner.class)
public class IxtelinSdkApiTest extends SdkTestSupport {

    /**
     * Waits until the first registered instance for appKey has the given key in its user_info,
     * then returns that whole user_info object. Callers pass the key that was set last, such as
     * custom_device_registration_token, and read fields set by earlier calls from the same object.
     */
    private JsonObject lastUserInfo(final String key) {
        await("user info " + key + " sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<JsonObject> instances = servers.config.getInstances(appKey);
                // The isEmpty test comes first, so get(0) is not reached while nothing has
                // registered yet.
                return !instances.isEmpty() && instances.get(0).getAsJsonObject("user_info").has(key);
            }
        });
        // The list is fetched again because the one seen inside the callable cannot be handed out
        // of it.
        return servers.config.getInstances(appKey).get(0).getAsJsonObject("user_info");
    }

    @Test
    public void initializeStartsASessionAndRegistersTheDevice() {
        ApxController sdk = startSdk();
        // The session id exists as soon as startSdk returns, so it is checked without waiting;
        // registration with the config server is awaited below.
        assertFalse(sdk.getSessionData().getSessionId().isEmpty());
        await("instance registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.config.getInstances(appKey).size() == 1;
            }
        });
        JsonObject instance = servers.config.getInstances(appKey).get(0);
        assertEquals(179, instance.get("sdk_version").getAsInt());
        assertEquals("com.obrivia.app", instance.getAsJsonObject("app_info").get("bundle_id").getAsString());
    }

    @Test
    public void logAppEventIsKeptInTheStoredSession() throws Exception {
        ApxController sdk = startSdk();
        HashMap<String, String> info = new HashMap<>();
        info.put("item", "pizza");
        // The event is read back from the event store by the current session id, so it is the
        // first entry of that session's app events array. The map passed in is kept as the nested
        // additional_info object.
        IxtelinSDK.logAppEvent("add_to_cart", info);
        JSONObject event = sdk.getEventStore().loadSession(sdk.getSessionData().getSessionId())
                .getAppEventsArray().getJSONObject(0);
        assertEquals("add_to_cart", event.getString("name"));
        assertEquals("pizza", event.getJSONObject("additional_info").getString("item"));
    }

    @Test
    public void setUserIdentifierReachesTheConfigServer() {
        startSdk();
        IxtelinSDK.setUserIdentifier("alice");
        assertEquals("alice", lastUserInfo("custom_user_id").get("custom_user_id").getAsString());
    }

    @Test
    public void userAttributesSourceAndPushTokenReachTheConfigServer() {
        startSdk();
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("city", "Pune");
        // Three separate calls are checked against one user_info object. Custom attributes appear
        // as top-level keys such as city, next to acquisition_source and
        // custom_device_registration_token. The wait is on the token because it is set last.
        IxtelinSDK.setUserCustomInfo(attributes);
        IxtelinSDK.setUserAcquisitionSource("campaign-7");
        IxtelinSDK.setPushRegistrationToken("token-1");
        JsonObject user = lastUserInfo("custom_device_registration_token");
        assertEquals("Pune", user.get("city").getAsString());
        assertEquals("campaign-7", user.get("acquisition_source").getAsString());
        assertEquals("token-1", user.get("custom_device_registration_token").getAsString());
    }

    @Test
    public void screenAndViewNamesGoIntoNavigationAndEvents() throws Exception {
        ApxController sdk = startSdk();
        ActivityController<TestActivity> screen = showScreen();
        // notifyCurrentVisibleViewDetails sets the navigation_id and setCurrentViewName sets the
        // name of the navigation entry, as the asserts after pause show.
        IxtelinSDK.notifyCurrentVisibleViewDetails("Cart");
        IxtelinSDK.setCurrentViewName("Checkout");
        Window window = screen.get().getWindow();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, go through the window callback the way
        // a real tap would. trackUserEventForViewWithContext then sets the view name of the
        // tracker's current event to pay_button.
        window.getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        window.getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        IxtelinSDK.trackUserEventForViewWithContext("pay_button", "click", null);
        assertEquals("pay_button", sdk.getGestureTracker().getCurrentEvent().getView());

        // Pausing ends the visit, and the queue is flushed so the Navigation entry is in storage
        // before it is read.
        screen.pause();
        sdk.flushEventQueue();
        JSONObject navigation = new JSONObject((String) navigation(sdk).get(0));
        assertEquals("Cart", navigation.getString("navigation_id"));
        assertEquals("Checkout", navigation.getString("name"));
    }

    /**
     * Returns the first element of every Pair stored under Navigation for the whole time range,
     * Long.MIN_VALUE to Long.MAX_VALUE, in the current session. An empty list is passed as the
     * third argument. The column must exist, since a null result is not checked.
     */
    private List<Object> navigation(ApxController sdk) {
        ArrayList<?> entries = sdk.getObservations(Long.MIN_VALUE, Long.MAX_VALUE, new ArrayList<String>(),
                sdk.getSessionData().getSessionId()).get("Navigation");
        List<Object> values = new ArrayList<>();
        for (Object entry : entries) {
            values.add(((android.util.Pair<?, ?>) entry).first);
        }
        return values;
    }

    @Test
    public void reportCustomErrorIsStoredAsAnIncident() throws Exception {
        ApxController sdk = startSdk();
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("screen", "payment");
        // The error is read back from the event store under APXCustomError as a JSON string. Its
        // incident_specific_details hold the context text as error_context, the throwable's
        // message as error_message, and each attribute as its own key.
        IxtelinSDK.reportCustomError("payment failed", attributes, new IllegalStateException("declined"));
        String stored = (String) sdk.getEventStore().getObservations(sdk.getSessionData().getSessionId())
                .get("APXCustomError").get(0);
        JSONObject details = new JSONObject(stored).getJSONObject("incident_specific_details");
        assertEquals("payment failed", details.getString("error_context"));
        assertEquals("declined", details.getString("error_message"));
        assertEquals("payment", details.getString("screen"));
    }

    @Test
    public void sessionCustomInfoIsKeptOnTheSession() throws Exception {
        ApxController sdk = startSdk();
        IxtelinSDK.setSessionCustomInfo("plan", "gold");
        assertEquals("gold", sdk.getSessionData().getCustomInfo().getString("plan"));
    }

    @Test
    public void allowNetworkCallsTurnsOnUploads() {
        // With false as the third argument the SDK starts without making network calls, so no
        // instance is registered even after startup completes. allowNetworkCalls then lets the
        // registration through, and exactly one instance arrives.
        IxtelinSDK.initialize(appKey, app, false);
        awaitStarted();
        assertTrue(servers.config.getInstances(appKey).isEmpty());
        IxtelinSDK.allowNetworkCalls();
        await("instance registered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.config.getInstances(appKey).size() == 1;
            }
        });
    }

    @Test
    public void serviceStartMarksASecondaryProcess() {
        ApxController sdk = startSdk();
        // After notifyApplicationFinishedLaunching the process is still not marked secondary; only
        // notifyOnServiceStart sets isSecondaryProcess.
        IxtelinSDK.notifyApplicationFinishedLaunching();
        assertFalse(sdk.isSecondaryProcess());
        IxtelinSDK.notifyOnServiceStart();
        assertTrue(sdk.isSecondaryProcess());
    }

    @Test
    public void permittedPackageListIsUploaded() {
        startSdk();
        // No package list is uploaded before permission is granted. After
        // setPrivacyPermissionStatus(true), exactly one upload with basic_info.app_id equal to
        // appKey and a packages_info array reaches the logs server.
        assertTrue(servers.logs.getPackages(appKey).isEmpty());
        IxtelinSDK.setPrivacyPermissionStatus(true);
        await("packages sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return servers.logs.getPackages(appKey).size() == 1;
            }
        });
        JsonObject upload = servers.logs.getPackages(appKey).get(0);
        assertEquals(appKey, upload.getAsJsonObject("basic_info").get("app_id").getAsString());
        assertNotNull(upload.getAsJsonArray("packages_info"));
    }
}
