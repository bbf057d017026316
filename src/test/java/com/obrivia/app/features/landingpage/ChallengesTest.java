/*
 * Drives the landing activity against the broker to the challenges tab, opens a challenge's
 * details from its card, and follows the accept button to the next activity. open() does the
 * shared route and also checks one card's layout. rows() waits for the details grid and lays it
 * out. tap() and started() turn a click into the intent it fires, skipping permission screens.
 * Each test opens one card position and asserts on the intent started from the details screen.
 */
package com.obrivia.app.features.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.stitch.StitchActivity;
import com.obrivia.app.models.teleport.ChallengeModel;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The landing's challenges tab lists the challenges; one opens with its description, winner
 * and submissions, and accepting it starts what that challenge takes (teleport or stitch).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChallengesTest {

    /** The challenge at this position of the landing's challenges tab, opened by a tap on its card. */
    private static ActivityChallengeDetails open(int position) throws Exception {
        // Signs in, clears the static payload another test may have left, and sets the country,
        // all before the landing activity is built.
        Broker.signIn();
        MainApplication.payload = null;
        PreferenceUtils.setCountryCode("IN");
        Broker.serveBinds(Broker.connect());
        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        // Tab index 1 is the challenges tab. FragmentChallenges is then found among the attached
        // fragments to reach its list.
        Jobs.tap(((TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(1).view);
        RecyclerView list = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentChallenges) {
                list = f.getView().findViewById(R.id.recycler_view);
            }
        }
        // This copy is never reassigned; the loop assigns list, and a lambda may only capture
        // effectively final locals.
        RecyclerView challenges = list;
        // Three challenges must be listed before any card is read; card 1 and the given position
        // both index into these rows.
        Broker.await("challenges", () -> challenges.getAdapter() != null && challenges.getAdapter().getItemCount() == 3);
        // a card's coloured background lies behind its own title and description
        ShadowLooper.idleMainLooper();
        View card = challenges.getChildAt(1);
        Rect background = at(card.findViewById(R.id.background));
        assertTrue(background.contains(at(card.findViewById(R.id.title))));
        assertTrue(background.contains(at(card.findViewById(R.id.short_description))));
        // The first card is tapped on its primary image, every other card on its background view.
        tap(challenges, position, position == 0 ? R.id.primary_challenge_image : R.id.background);
        Intent details = started(home);
        assertEquals(ActivityChallengeDetails.class.getName(), details.getComponent().getClassName());
        // The details activity is built from the exact intent the landing started, so its extras
        // reach it.
        return Robolectric.buildActivity(ActivityChallengeDetails.class, details).setup().get();
    }

    /** Where the view is on the screen. */
    private static Rect at(View view) {
        // getLocationOnScreen fills the top-left corner, and adding width and height gives the far
        // corner. For example, corner (10, 200) with size 300 by 100 gives Rect(10, 200, 310,
        // 300); Rect.contains then tests full inclusion.
        int[] corner = new int[2];
        view.getLocationOnScreen(corner);
        return new Rect(corner[0], corner[1], corner[0] + view.getWidth(), corner[1] + view.getHeight());
    }

    private static void layout(RecyclerView list) {
        // A spec of 0 is UNSPECIFIED with size 0. The fixed 480 by 4000 layout that follows gives
        // the list room to bind and attach its rows as children.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
    }

    /**
     * Taps a row's view right after laying the list out, while it is attached: ButterKnife takes no
     * click until its guard, posted on the tapped view, has run, which it never does on a row the
     * list has since detached.
     */
    private static void tap(RecyclerView list, int position, int id) {
        // Pending work runs first, then the list is laid out so the row is attached. The second
        // idle runs what the click posted, including the activity start.
        ShadowLooper.idleMainLooper();
        layout(list);
        View view = list.getChildAt(position).findViewById(id);
        assertTrue(view.isAttachedToWindow());
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Intent started(Activity screen) {
        // Drops DexterActivity intents until another intent comes up, or null once the queue is
        // empty. An intent without a component is returned as it is.
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals("com.karumi.dexter.DexterActivity")) {
            next = shadowOf(screen).getNextStartedActivity();
        }
        return next;
    }

    private static RecyclerView rows(ActivityChallengeDetails details) throws Exception {
        RecyclerView grid = details.findViewById(R.id.rv_winners_submissions);
        // Only the adapter is awaited. The layout right after creates the rows that the tests read
        // by child index.
        Broker.await("details", () -> grid.getAdapter() != null);
        layout(grid);
        return grid;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void anEndedChallengeShowsItsWinnerAndAcceptingItStartsTheTeleportTutorial() throws Exception {
        ActivityChallengeDetails details = open(1);
        assertEquals("Sunset friends", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView grid = rows(details);
        // the description, then the winner (the first submission: Vikram's), then every submission
        View winner = grid.getChildAt(1);
        assertEquals("vikram", ((TextView) winner.findViewById(R.id.winner_name)).getText().toString());
        assertEquals("Winner of Sunset friends", ((TextView) winner.findViewById(R.id.winner_description1)).getText().toString());
        assertEquals("#sunset", ((TextView) winner.findViewById(R.id.winner_tag)).getText().toString());
        // Row 2 is a plain submission: it has an image view but no winner name view, which tells
        // it apart from the winner row.
        assertNotNull(grid.getChildAt(2).findViewById(R.id.winner_image));
        assertNull(grid.getChildAt(2).findViewById(R.id.winner_name));

        // Row 0 is the description row, which holds the accept button.
        tap(grid, 0, R.id.tv_accept_challenge);
        Intent next = started(details);
        assertEquals(ActivityTeleportOnboarding.class.getName(), next.getComponent().getClassName());
        // The default -1 makes a missing extra fail the check rather than pass it.
        assertEquals(2, next.getIntExtra("TELEPORT_CHALLENGE_ID", -1));
        assertEquals("Sunset friends", next.getStringExtra("TELEPORT_CHALLENGE_NAME"));
        // the accepted challenge reached the analytics SDK as an inactive one, by name
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CleverTap")) {
            // The |= keeps the flag set once any log item under that tag matches both the event
            // text and the challenge name.
            logged |= item.msg.startsWith("event Took Inactive Challenge") && item.msg.contains("Challenge Name=Sunset friends");
        }
        assertTrue("no analytics event", logged);
    }

    @Test
    public void acceptingTheCurrentStitchChallengeOpensTheStitchEditor() throws Exception {
        ActivityChallengeDetails details = open(0);
        RecyclerView grid = rows(details);
        tap(grid, 0, R.id.tv_accept_challenge);
        Intent next = started(details);
        assertEquals(StitchActivity.class.getName(), next.getComponent().getClassName());
        // The default is false, so the flag must be set on the intent for this to pass.
        assertTrue(next.getBooleanExtra("IS_CHALLENGE_ACCEPTED", false));
        assertEquals(3, ((ChallengeModel) next.getSerializableExtra("CHALLENGE_MODEL")).getChallengeId());
    }
}
