/*
 * Checks the work the SDK does by itself once started, with no further API calls. This covers
 * screen timing and foreground tracking, raw touches becoming gesture events, and uploads of
 * sessions and SDK errors on going to background. It also covers new sessions after a long
 * background, metric sampling, crash and hang incidents, and launch time and undo detection. Tests
 * move a Robolectric TestActivity through showScreen and leave. They then read results from the
 * controller's observations via stored, from the event store via incidents, or from the fake
 * collector and logs servers. Some tests cache a config first so the SDK starts with chosen
 * settings.
 */
package com.ixtelin.androidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.google.gson.JsonObject;
import com.ixtelin.androidsdk.session.Session;
import com.ixtelin.androidsdk.threading.ThreadPoolManager;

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
 * The jobs the SDK runs by itself once started.
 */
@RunWith(RobolectricTestRunner.class)
public class IxtelinSdkAutoJobsTest extends SdkTestSupport {

    /**
     * Flushes the event queue first, so queued observations are written before reading. Returns
     * the first element of each Pair under the column as a string, for all time in the current
     * session. A column with no entries gives an empty list instead of null, which lets tests
     * assert isEmpty.
     */
    private static List<String> stored(ApxController sdk, String column) {
        sdk.flushEventQueue();
        ArrayList<?> entries = sdk.getObservations(Long.MIN_VALUE, Long.MAX_VALUE, new ArrayList<String>(),
                sdk.getSessionData().getSessionId()).get(column);
        List<String> values = new ArrayList<>();
        if (entries != null) {
            for (Object entry : entries) {
                values.add(String.valueOf(((Pair<?, ?>) entry).first));
            }
        }
        return values;
    }

    /**
     * Incidents of the current session keyed by their type, for example ApplicationHangedError,
     * UndoObserver or LaunchTimeError. Each value is a list of JSON strings.
     */
    private static HashMap<String, ArrayList> incidents(ApxController sdk) {
        return sdk.getEventStore().getObservations(sdk.getSessionData().getSessionId());
    }

    @Test
    public void screensAreTimedAndForegroundIsTracked() throws Exception {
        ApxController sdk = startSdk();
        ActivityController<TestActivity> screen = showScreen();
        // Tracking is on while the screen is resumed and off after leave. The current activity
        // name is the local class name, but the stored navigation_id is the full class name.
        // settle(300) lets the visit last a while before it ends.
        assertTrue(sdk.isTracking());
        assertEquals(screen.get().getLocalClassName(), sdk.getCurrentActivityName());
        settle(300);
        leave(screen);
        assertFalse(sdk.isTracking());
        JSONObject navigation = new JSONObject(stored(sdk, "Navigation").get(0));
        assertEquals(TestActivity.class.getName(), navigation.getString("navigation_id"));
        assertTrue(stored(sdk, "SystemEvents").toString().contains("FOREGROUND"));
    }

    @Test
    public void touchesBecomeGestureEvents() throws Exception {
        ApxController sdk = startSdk();
        Window window = showScreen().get().getWindow();
        long now = SystemClock.uptimeMillis();
        // A tap at (40,40) on the test screen is stored as event_type tap. The view class is
        // Button and the view text is OK.
        window.getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        window.getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 40, 40, 0));
        JSONObject event = new JSONObject(stored(sdk, "Events").get(0));
        assertEquals("tap", event.getString("event_type"));
        assertEquals("Button", event.getString("event_view"));
        assertEquals("OK", event.getString("event_view_text"));
    }

    @Test
    public void goingToBackgroundUploadsTheSession() {
        final ApxController sdk = startSdk();
        // Leaving the only screen sends the app to background, which uploads the session. Its
        // navigation_flow has exactly one entry, for the one screen shown, and its session_id
        // matches the controller's current session.
        leave(showScreen());
        await("session uploaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !servers.collector.getSessions(appKey).isEmpty();
            }
        });
        JsonObject session = servers.collector.getSessions(appKey).get(0).getAsJsonObject("session_details");
        assertEquals(sdk.getSessionData().getSessionId(), session.get("session_id").getAsString());
        assertEquals(1, session.getAsJsonArray("navigation_flow").size());
    }

    @Test
    public void aLongBackgroundStartsANewSession() throws Exception {
        // With max_session_time set to 0 in the cached config, a background of just over a second
        // is enough for the return to the screen to start a new session. That session's
        // launch_type is restart.
        cacheConfig(defaultConfigWith("\"max_session_time\": 0"));
        ApxController sdk = startSdk();
        String first = sdk.getSessionData().getSessionId();
        ActivityController<TestActivity> screen = showScreen();
        leave(screen);
        Thread.sleep(1100);
        screen.start().resume();
        Session current = sdk.getSessionData();
        assertFalse(first.equals(current.getSessionId()));
        assertEquals("restart", current.toBaseJson().getString("launch_type"));
    }

    @Test
    public void theSdksOwnErrorsAreSentOnBackground() {
        ApxController sdk = startSdk();
        // The SDK's own error is kept locally and only reaches the logs server after the app goes
        // to background. It carries its name and the current session id.
        sdk.reportError("TEST_FAILURE", new IllegalStateException("broken"));
        leave(showScreen());
        await("errors sent", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !servers.logs.getLogs(appKey).isEmpty();
            }
        });
        JsonObject error = servers.logs.getLogs(appKey).get(0);
        assertEquals("TEST_FAILURE", error.get("name").getAsString());
        assertEquals(sdk.getSessionData().getSessionId(), error.get("session_id").getAsString());
    }

    @Test
    public void metricsAreSampledAndArchived() throws Exception {
        // The cached config turns on Memory, Network, NetworkStrength, Disk, Events and Navigation
        // monitoring with the given opt values. Waiting until a MEMORY monitoring task is
        // registered ensures sampling has begun before the screen is left.
        cacheConfig(defaultConfigWith(
                "\"Monitoring\": {\"Memory\": {\"enable\": true, \"opt\": 2}, \"Network\": {\"enable\": true, \"opt\": 2},"
                        + " \"NetworkStrength\": {\"enable\": true, \"opt\": 2}, \"Disk\": {\"enable\": true, \"opt\": 30},"
                        + " \"Events\": {\"enable\": true}, \"Navigation\": {\"enable\": true}}"));
        final ApxController sdk = startSdk();
        ActivityController<TestActivity> screen = showScreen();
        await("memory sampled", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return sdk.getTaskRegistry().getMonitoringTask(CapabilityConfig.MetricType.MEMORY) != null;
            }
        });
        leave(screen);
        // Memory samples are stored as numbers, disk samples as JSON with total_size, and both
        // network columns must have at least one entry.
        assertTrue(Double.parseDouble(stored(sdk, "Memory").get(0)) > 0);
        assertTrue(new JSONObject(stored(sdk, "Disk").get(0)).has("total_size"));
        assertFalse(stored(sdk, "Network").isEmpty());
        assertFalse(stored(sdk, "NetworkType").isEmpty());
    }

    @Test
    public void aCrashIsSentAsAnIncident() {
        final List<Throwable> passedOn = new ArrayList<>();
        // The test's handler is installed before startSdk, so the handler that is default
        // afterwards must report the crash and then pass the same throwable on to this one.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                passedOn.add(e);
            }
        });
        ApxController sdk = startSdk();
        showScreen();
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertEquals(crash, passedOn.get(0));
        // There is no await here, so the incident must reach the collector before
        // uncaughtException returns. The session also records ApplicationCrash as its fatal error.
        JsonObject incident = servers.collector.getIncidents(appKey).get(0).getAsJsonObject("incident_details");
        assertEquals("ApplicationCrash", incident.get("incident_type").getAsString());
        assertEquals("ApplicationCrash", sdk.getSessionData().getFatalError());
    }

    @Test
    public void aBlockedMainThreadIsReportedAsAHang() throws Exception {
        final ApxController sdk = startSdk();
        showScreen();
        // The scheduler is stopped so that only the ticks below drive the APP_HANG observer.
        sdk.stopScheduler();
        settle(100);
        // Samples 100 ticks apart while the main thread runs nothing: the watchdog's post is not run.
        for (long tick = 1000; tick <= 1200; tick += 100) {
            ThreadPoolManager.startObserving(CapabilityConfig.MetricType.APP_HANG, tick);
            Thread.sleep(100);
        }
        await("hang reported", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return incidents(sdk).containsKey("ApplicationHangedError");
            }
        });
        String stack = new JSONObject((String) incidents(sdk).get("ApplicationHangedError").get(0))
                .getJSONObject("incident_specific_details").getString("stack_trace");
        // The reported stack trace must name the test thread, which serves as the main thread
        // under Robolectric.
        assertTrue(stack.contains(Thread.currentThread().getName()));
    }

    @Test
    public void launchTimeAndUndoAreMeasured() throws Exception {
        final ApxController sdk = startSdk();
        Window window = showScreen().get().getWindow();
        // The tap and then the back key are meant to produce an UndoObserver incident, and the
        // wait also needs a startup time above zero. No LaunchTimeError may be recorded, and the
        // session must still load from the event store.
        settle(300);
        long now = SystemClock.uptimeMillis();
        window.getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 40, 40, 0));
        window.getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 40, 40, 0));
        window.getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await("launch time and undo", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return sdk.getSessionData().getStartupTime() > 0 && incidents(sdk).containsKey("UndoObserver");
            }
        });
        assertNull(incidents(sdk).get("LaunchTimeError"));
        assertNotNull(sdk.getEventStore().loadSession(sdk.getSessionData().getSessionId()));
    }
}
