package com.ixtelin.androidsdk;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import local.sdk.SdkServers;

/**
 * Base of the SDK tests: the SDK's stand-in servers on a loopback port (once per JVM, pointed at
 * by local.server.url), a fresh SDK for every test under its own app key, and waiting helpers.
 */
public abstract class SdkTestSupport {

    protected static SdkServers servers;
    private static String serverUrl;
    private static final AtomicInteger appCount = new AtomicInteger();
    private static Thread.UncaughtExceptionHandler originalHandler;

    protected Application app;
    protected String appKey;

    @Before
    public void setUpSdk() throws Exception {
        startServers();
        resetSdk();
        if (System.getProperty("sdk.test.log") != null) {
            // -Dsdk.test.log=true prints the SDK's log
            org.robolectric.shadows.ShadowLog.stream = System.out;
            set(com.ixtelin.androidsdk.support.DebugLog.class, "enabled", true);
        }
        app = RuntimeEnvironment.getApplication();
        appKey = "app-" + appCount.incrementAndGet();
        ConfigKeys.key = appKey;
    }

    @After
    public void tearDownSdk() throws Exception {
        resetSdk();
    }

    private static synchronized void startServers() throws Exception {
        if (servers == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            servers = new SdkServers();
            servers.register(server);
            server.start();
            serverUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // set for every test: other parts' tests may point the setting at their own server
        System.setProperty("local.server.url", serverUrl);
    }

    /**
     * The SDK keeps its parts in static singletons: the previous test's are stopped and dropped.
     */
    private static void resetSdk() throws Exception {
        ApxController previous = (ApxController) get(ApxController.class, "instance");
        if (previous != null) {
            previous.stopScheduler();
        }
        set(IxtelinSDK.class, "initialized", false);
        set(IxtelinSDK.class, "core", null);
        set(IxtelinSDK.class, "sdk", null);
        set(ApxController.class, "instance", null);
        set(ProxyController.class, "instance", null);
        set(AppStateTracker.class, "instance", null);
        set(Class.forName("com.ixtelin.androidsdk.monitor.CrashMonitor"), "instance", null);
        set(com.ixtelin.androidsdk.threading.ThreadPoolManager.class, "instance", null);
        Class<?> anrState = Class.forName("com.ixtelin.androidsdk.monitor.AnrWatchdog$AnrState");
        java.lang.reflect.Constructor<?> newState = anrState.getDeclaredConstructor();
        newState.setAccessible(true);
        set(com.ixtelin.androidsdk.monitor.AnrWatchdog.class, "state", newState.newInstance());
        Thread.setDefaultUncaughtExceptionHandler(originalHandler);
    }

    /** Drops this SDK so the next start runs as in a new process on the same device. */
    protected void restartProcess() throws Exception {
        resetSdk();
    }

    /**
     * Initializes the SDK as an app does and waits until its session has started.
     */
    protected ApxController startSdk() {
        IxtelinSDK.initialize(appKey, app);
        return awaitStarted();
    }

    protected ApxController awaitStarted() {
        await("SDK started", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                ProxyController proxy = (ProxyController) get(ProxyController.class, "instance");
                return proxy != null && (Boolean) get(proxy, "enabled");
            }
        });
        return ApxController.getInstance();
    }

    /**
     * Writes the SDK config the next start loads (what a download from the server leaves).
     */
    protected void cacheConfig(String json) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "config.cfg"));
        out.write(json.getBytes("UTF-8"));
        out.close();
    }

    /** The default SDK config with some keys replaced, e.g. {@code "\"archive_period\": 5"}. */
    protected static String defaultConfigWith(String... entries) throws Exception {
        Class<?> provider = Class.forName("com.ixtelin.androidsdk.config.DefaultConfigProvider");
        java.lang.reflect.Constructor<?> constructor = provider.getDeclaredConstructor();
        constructor.setAccessible(true);
        java.lang.reflect.Method method = provider.getDeclaredMethod("getDefaultConfig");
        method.setAccessible(true);
        org.json.JSONObject config = new org.json.JSONObject((String) method.invoke(constructor.newInstance()));
        for (String entry : entries) {
            org.json.JSONObject change = new org.json.JSONObject("{" + entry + "}");
            java.util.Iterator<String> keys = change.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                config.put(key, change.get(key));
            }
        }
        return config.toString();
    }

    /** Starts and shows the test screen (a frame holding an "okButton"). */
    protected ActivityController<TestActivity> showScreen() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Leaves the screen and lets the SDK see the app go to background. */
    protected static void leave(ActivityController<?> controller) {
        controller.pause().stop();
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Runs the main looper and lets the SDK's threads work until the condition holds.
     */
    protected static void await(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    /** Lets the SDK's threads run for a while, delivering what they post to the main thread. */
    protected static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    protected static Object get(Object target, String name) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    protected static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static class TestActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            Button button = new Button(this);
            button.setId(R.id.okButton);
            button.setText("OK");
            frame.addView(button, new FrameLayout.LayoutParams(200, 100));
            setContentView(frame);
        }
    }
}
