/*
 * Shared setup for the feature tests. servers() starts the local servers, points MainApplication
 * at the current test's Application, clears library singletons left by earlier tests and opens the
 * database. close() waits for queued AsyncTask work, then closes the database and clears the
 * server URL property. signIn stores a new backend account in the preferences, and tap, await and
 * assertSeen drive and check views on Robolectric's main looper. Tests call servers() and then
 * signIn in @Before, and close() in @After.
 */
package com.obrivia.app.features;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import local.LocalServers;
import local.user.UserBackend;

/** What the feature job tests share: the stand-in servers, a signed-in user, the main looper. */
public final class Jobs {

    private Jobs() {
    }

    /** Starts the stand-in servers (once a JVM), the preferences' context and the database. */
    public static LocalServers servers() {
        // Retrofit hands enqueue() answers to the main looper only on Android's VM (it asks the VM's
        // name); on the host JVM they would run on OkHttp's thread, which a device never does.
        System.setProperty("java.vm.name", "Dalvik");
        // ensureStarted starts the servers once per JVM and returns the same ones on later calls.
        LocalServers servers = LocalServers.ensureStarted();
        // The preferences read this static context, so it must be the current test's Application
        // and not an earlier one.
        MainApplication.mContext = RuntimeEnvironment.getApplication();
        // Robolectric makes a new Application for each test but leaves library singletons: the
        // local broadcast hub would keep the last test's receivers and context, the file provider
        // the last test's folders
        try {
            java.lang.reflect.Field hub = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            hub.setAccessible(true);
            // With the static instance set to null, the next getInstance builds a new hub on the
            // current context.
            hub.set(null, null);
            java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // If a field is missing, the test stops here instead of running with state carried
            // over from another test.
            throw new AssertionError(e);
        }
        FlowManager.init(new FlowConfig.Builder(RuntimeEnvironment.getApplication()).build());
        return servers;
    }

    /** Closes the database opened by {@link #servers()} and unsets the servers' address for other tests. */
    public static void close() {
        // background tasks a test started finish on the database before it closes
        java.util.concurrent.CountDownLatch drained = new java.util.concurrent.CountDownLatch(1);
        // The serial executor runs tasks in order, so the latch counts down only after every task
        // queued earlier. The wait is capped at 5 seconds, and the database closes after that
        // either way.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        FlowManager.destroy();
        // Clearing the property keeps later tests from sending requests to these servers.
        System.clearProperty("local.server.url");
    }

    /** A new account on the backend, signed in on this device as registration leaves it. */
    public static UserBackend.User signIn(LocalServers servers, String name, String username) {
        // The phone is "+9198" followed by eight digits in the range 10000000–18999998, and the
        // username gets a random suffix up to 99999. This keeps repeated sign-ins on the
        // long-lived servers from colliding.
        UserBackend.User u = servers.user.addUser("+9198" + (10000000 + (int) (Math.random() * 8999999)), name,
                username + (int) (Math.random() * 100000));
        PreferenceUtils.setCurrentUserId(u.id);
        PreferenceUtils.setCurrentUserToken(u.token);
        PreferenceUtils.setCurrentUserUsername(u.username);
        return u;
    }

    /** A tap as the user makes it: ButterKnife takes one click per main-loop turn, so the loop runs first. */
    public static void tap(android.view.View view) {
        // The first idle clears pending main-loop work so the click is accepted, and the second
        // runs what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a person sees of a view: it is shown, has a size, and an image view shows a drawable. */
    public static void assertSeen(android.view.View view) {
        // isShown is true only if the view and all its parents are visible. The size checks also
        // require that layout has given it a non-zero width and height.
        assertTrue(view + " shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        if (view instanceof android.widget.ImageView) {
            assertTrue(view + " drawn", ((android.widget.ImageView) view).getDrawable() != null);
        }
    }

    /** Runs the main looper until the condition holds (answers come back on it from Rx threads). */
    public static void await(Callable<Boolean> condition) {
        // The deadline is 10 seconds. After each idle the condition is checked, and a 20 ms sleep
        // lets background threads post their answers.
        long until = System.currentTimeMillis() + 10_000;
        try {
            while (System.currentTimeMillis() < until) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Any exception from the condition, or an interrupt during the sleep, fails the test
            // as an AssertionError.
            throw new AssertionError(e);
        }
        fail("timed out waiting for the answer");
    }
}
