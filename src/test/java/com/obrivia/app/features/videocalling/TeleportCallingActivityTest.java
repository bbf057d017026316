/*
 * Checks ConnectActivity both with and without a friend in its intent, ending the application's
 * worker thread after each test. With no SENDER_ID, the add_friend fragment is shown. With a
 * sender, the main looper's clock is moved past TeleportCallingActivity.RING_TIME to show that an
 * unanswered call closes itself.
 */
package com.obrivia.app.features.videocalling;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class TeleportCallingActivityTest {

    /**
     * Stops the worker thread MainApplication started, so the next test's fresh application can
     * start its own.
     */
    @After
    public void endTheEngine() {
        ((MainApplication) RuntimeEnvironment.getApplication()).deInitWorkerThread();
    }

    @Test
    public void withoutAFriendTheFriendListIsShown() {
        // An empty intent carries no SENDER_ID or TITLE.
        ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class, new Intent()).setup();

        assertNotNull(screen.get().getSupportFragmentManager().findFragmentById(R.id.add_friend));
        // Runs the rest of the lifecycle so the screen releases what it took on setup.
        screen.pause().stop().destroy();
    }

    @Test
    public void anUnansweredTeleportIsGivenUpAfterTheRingTime() {
        PreferenceUtils.setCurrentUserId("u1");
        Intent intent = new Intent().putExtra("SENDER_ID", "u2").putExtra("TITLE", "Bob");
        ActivityController<ConnectActivity> screen = Robolectric.buildActivity(ConnectActivity.class, intent).setup();

        // One second before the ring time is up the screen is still open; two seconds more puts
        // the clock at RING_TIME + 1000 ms, past the limit.
        ShadowLooper.idleMainLooper(TeleportCallingActivity.RING_TIME - 1000, TimeUnit.MILLISECONDS);
        assertFalse(screen.get().isFinishing());
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }
}
