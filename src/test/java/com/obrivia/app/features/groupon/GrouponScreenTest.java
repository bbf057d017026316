/*
 * Opens the discover screen with the country code set to AE and checks the deals list it shows.
 * Sharing a deal fills the static payload and starts the chat, and tapping a deal starts the web
 * view activity. Once the list has loaded, its progress view must stay gone. Both tests build the
 * activity through emiratesDiscover, which sets the country before setup.
 */
package com.obrivia.app.features.groupon;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h2000dp qualifier makes the screen 2000dp tall, giving the list room for many rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class GrouponScreenTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** In the Emirates discover opens on the deals list; a deal is shared to the chats, a tap opens its page. */
    @Test
    public void discoverInTheEmiratesListsDealsToShareAndOpen() {
        ActivityDiscover discover = emiratesDiscover();
        final RecyclerView deals = (RecyclerView) discover.findViewById(R.id.recycler_featured);
        LocalRun.await(() -> deals.getChildCount() > 0);
        View deal = deals.getChildAt(0);

        deal.findViewById(R.id.add_to_chat_groupon).performClick();
        // MainApplication.payload is static: sharing leaves the deal there for the chat, with the
        // category number the test expects.
        assertEquals(34, MainApplication.payload.getCategory());
        // getNextStartedActivity takes intents off the activity's queue in order. This call
        // consumes the chat intent, so the next call sees only the page's intent.
        assertEquals(ActivityChat.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());

        deal.findViewById(R.id.groupon_wrapper).performClick();
        Intent page = shadowOf(discover).getNextStartedActivity();
        assertEquals(GrouponWebViewActivity.class.getName(), page.getComponent().getClassName());
    }

    /** Once the feed has no further page the list stops asking for one (its spinner stays hidden). */
    @Test
    public void theDealsListStopsAskingAtTheEndOfTheFeed() throws Exception {
        ActivityDiscover discover = emiratesDiscover();
        final RecyclerView deals = (RecyclerView) discover.findViewById(R.id.recycler_featured);
        final View progress = discover.findViewById(R.id.progressView);
        LocalRun.await(() -> deals.getChildCount() > 0 && progress.getVisibility() == View.GONE);
        // Each of twenty rounds advances the main looper by 100 ms and sleeps 20 ms of real time
        // for background replies, about 2 s of looper time in all. The spinner must be gone after
        // every round.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            assertEquals(View.GONE, progress.getVisibility());
        }
    }

    private static ActivityDiscover emiratesDiscover() {
        // Set before the activity is built, so its setup already sees AE.
        PreferenceUtils.setCountryCode("AE");
        return Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
    }
}
