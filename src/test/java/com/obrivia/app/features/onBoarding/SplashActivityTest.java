/*
 * Checks a cold start of the launcher screen under the app's own Application class. The test first
 * confirms that the Application has been created and has stored itself in its static context. It
 * then builds the splash screen from a plain MAIN intent and runs it through its lifecycle.
 * Finally it reads what the splash queued: one activity start on the splash itself, and one
 * service start on the Application.
 */
package com.obrivia.app.features.onBoarding;

import android.content.Intent;
import android.view.ViewGroup;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.gcm.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's own start: the launcher screen with the app's Application. A first launch (no
 * user, onboarding not seen) shows the splash and moves on to the onboarding pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchShowsTheSplashAndOpensOnboarding() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // The static field must already hold the running Application before any screen is built,
        // so the Application's startup has run by this point.
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.mContext);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN))
                .setup().get();

        ViewGroup content = splash.findViewById(android.R.id.content);
        // A single child under the content frame means the splash has set its own layout.
        assertEquals(1, content.getChildCount());

        // getNextStartedActivity takes the intent off the shadow's queue, so it can be read only
        // once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());

        // The registration service is started through the Application's context rather than the
        // activity's, so it is read from the Application's shadow.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(service);
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
    }
}
