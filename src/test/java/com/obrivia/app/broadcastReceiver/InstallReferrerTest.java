/*
 * Sends the store's install-referrer broadcast through the Robolectric application and checks what
 * Branch's PrefHelper keeps from it: the click id, the full-app-conversion flag and the app link.
 * The test runs with MainApplication as the application.
 */
package com.obrivia.app.broadcastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.obrivia.app.application.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import io.branch.referral.PrefHelper;

/** The store's install-referrer broadcast reaches the manifest's receiver, which hands it to Branch. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class InstallReferrerTest {

    @Test
    public void theReferrerOfTheInstallIsKeptForBranch() {
        Application app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix gives each run a click id that no earlier run stored, so a value
        // left in Branch's preferences cannot make the first assertion pass.
        String click = "c" + System.nanoTime();
        // as the store sends it: the referrer URL-encoded once more
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "link_click_id%3D" + click + "%26is_full_app_conversion%3Dtrue%26referring_link%3Dhttp%253A%252F%252Flocalhost%252Fl"));
        // The receiver runs only when the main looper is idled, so this has to happen before the
        // preferences are read.
        ShadowLooper.idleMainLooper();

        PrefHelper branch = PrefHelper.getInstance(app);
        assertEquals(click, branch.getLinkClickIdentifier());
        assertTrue(branch.isFullAppConversion());
        assertEquals("http://localhost/l", branch.getAppLink());
    }
}
