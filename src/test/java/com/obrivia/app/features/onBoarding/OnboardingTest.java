/*
 * Steps through OnboardingActivity's three-page pager with the next button. It checks that next
 * gives way to done on the last page, and that done starts RegistrationActivity and records the
 * intro as visited in PreferenceUtils.
 */
package com.obrivia.app.features.onBoarding;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.ui.onboarding.RegistrationActivity;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class OnboardingTest {

    @Test
    public void threeIntroPagesThenDoneLeadsToRegistrationOnce() {
        OnboardingActivity intro = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pages = intro.findViewById(R.id.view_pager);
        assertEquals(3, pages.getAdapter().getCount());
        // Two clicks move from page 0 to page 2; after each one the main looper runs for 2 s so
        // the page change settles before the current item is read.
        for (int page = 1; page <= 2; page++) {
            intro.findViewById(R.id.next).performClick();
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            assertEquals(page, pages.getCurrentItem());
        }
        // Only the last page swaps next for done.
        assertEquals(View.GONE, intro.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.done).getVisibility());

        intro.findViewById(R.id.done).performClick();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        // false is passed in and true must come back, so the stored flag decides the result.
        assertTrue(PreferenceUtils.isOnBoardingVisited(false));
    }
}
