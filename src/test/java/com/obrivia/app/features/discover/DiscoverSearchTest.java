package com.obrivia.app.features.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Discover, as the home's videos tile opens it: the videos tab's search finds videos on the video
 * host; a result opens the player with its id (video playback). Outside India and the Emirates the
 * grid offers what those countries share. A link to a tab the country's Discover lacks opens it
 * afresh on its default tab, leaving no empty one behind. A search whose host cannot be reached
 * gives the search button back.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverSearchTest {

    @Before
    public void setUp() {
        Jobs.signIn(Jobs.servers(), "Dia", "dia");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    @Test
    public void outsideIndiaAndTheEmiratesTheGridHoldsCabsVideosAndSearch() {
        PreferenceUtils.setCountryCode("GLO");
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
        RecyclerView grid = discover.findViewById(R.id.recycler);
        assertEquals(3, grid.getAdapter().getItemCount());
        // one row of three tiles with their words, no toggle
        java.util.List<String> words = new java.util.ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Jobs.assertSeen(grid.getChildAt(i).findViewById(R.id.icon));
            assertEquals(grid.getChildAt(0).getTop(), grid.getChildAt(i).getTop());
            words.add(((TextView) grid.getChildAt(i).findViewById(R.id.vertical_name)).getText().toString());
        }
        assertEquals("[cab, video, search]", words.toString());
        assertFalse(discover.findViewById(R.id.dummy_menu_button).isShown());
    }

    @Test
    public void whereNoTileIsOfferedDiscoverStillOpens() {
        // the home stores the country of the phone's fix, here one that no tile lists
        PreferenceUtils.setCountryCode("US");
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
        RecyclerView grid = discover.findViewById(R.id.recycler);
        assertEquals(0, grid.getAdapter().getItemCount());
        assertFalse(discover.isFinishing());
    }

    @Test
    public void aDealsLinkInIndiaOpensDiscoverOnItsDefaultTab() {
        // the home's Groupon link, which India's Discover does not list
        PreferenceUtils.setCountryCode("IN");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDiscover.class)
                .putExtra("TYPE", "groupon").putExtra("From deep link", true);
        ActivityDiscover linked = Robolectric.buildActivity(ActivityDiscover.class, open).setup().get();
        Intent relaunch = shadowOf(linked).getNextStartedActivity();
        assertEquals(ActivityDiscover.class.getName(), relaunch.getComponent().getClassName());
        assertTrue(linked.isFinishing());
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, relaunch).setup().get();
        assertTrue(discover.getSupportFragmentManager().findFragmentById(R.id.content_holder) != null);
    }

    @Test
    public void aMoviesLinkInTheEmiratesLeavesNoEmptyDiscoverBehind() {
        // the home's movies link, which the Emirates' Discover does not list
        PreferenceUtils.setCountryCode("AE");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDiscover.class)
                .putExtra("TYPE", "movie").putExtra("From deep link", true);
        ActivityDiscover linked = Robolectric.buildActivity(ActivityDiscover.class, open).setup().get();
        assertEquals(ActivityDiscover.class.getName(), shadowOf(linked).getNextStartedActivity().getComponent().getClassName());
        assertTrue(linked.isFinishing());
    }

    @Test
    public void videosAreSearchedAndOneIsPlayed() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDiscover.class)
                .putExtra("TYPE", "TRENDING").putExtra("From deep link", true);
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, open).setup().get();
        Jobs.tap(discover.findViewById(R.id.search_video));
        RecyclerView results = search(discover.getWindow().getDecorView(), "cats");
        Jobs.tap(results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image_video_thumb));

        Intent play = shadowOf(discover).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        String id = play.getStringExtra("YOUTUBE_VIDEO_ID");
        assertTrue(id != null && !id.isEmpty());
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertTrue(!player.isFinishing());
    }

    @Test
    public void aFailedVideoSearchGivesTheSearchButtonBack() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDiscover.class)
                .putExtra("TYPE", "TRENDING").putExtra("From deep link", true);
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, open).setup().get();
        Jobs.tap(discover.findViewById(R.id.search_video));
        searchFails(discover);
    }

    @Test
    public void aFailedMovieSearchGivesTheSearchButtonBack() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDiscover.class)
                .putExtra("TYPE", "movie").putExtra("From deep link", true);
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, open).setup().get();
        Jobs.tap(discover.findViewById(R.id.search_movie));
        searchFails(discover);
    }

    @Test
    public void aFoundRestaurantIsDialledOnTheFirstTapOfCall() {
        // the phone's dialer, as every phone has one
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dial");
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        // the user is in Bangalore
        PreferenceUtils.setDummyLat("12.9780");
        PreferenceUtils.setDummyLon("77.6400");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ActivityDiscover.class)
                .putExtra("TYPE", "food top rated").putExtra("From deep link", true);
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, open).setup().get();
        Jobs.tap(discover.findViewById(R.id.search_food));
        // the search opens over the food tab
        RecyclerView results = search(discover.getSupportFragmentManager().findFragmentById(R.id.content_holder).getView(), "Spice Route");
        Jobs.tap(results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.movie_book));

        Intent call = shadowOf(discover).getNextStartedActivity();
        while (call != null && !Intent.ACTION_DIAL.equals(call.getAction())) {
            call = shadowOf(discover).getNextStartedActivity();
        }
        assertTrue(call != null);
        // the restaurant's first listed number
        assertTrue(call.getData().toString().matches("tel:\\+91 80 0000 \\d{4}"));
    }

    /** Sends a search while its host cannot be reached: the spinner goes and the search button comes back. */
    private static void searchFails(ActivityDiscover discover) {
        View screen = discover.getSupportFragmentManager().findFragmentById(R.id.content_holder).getView();
        ((EditText) screen.findViewById(R.id.editText_search)).setText("cats");
        String server = System.getProperty("local.server.url");
        try {
            System.setProperty("local.server.url", "http://127.0.0.1:1");
            Jobs.tap(screen.findViewById(R.id.button_search));
            Jobs.await(() -> screen.findViewById(R.id.button_search).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("local.server.url", server);
        }
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar_search).getVisibility());
    }

    /** Types the words into the search on this view, sends them and returns its results, laid out. */
    private static RecyclerView search(View screen, String words) {
        ((EditText) screen.findViewById(R.id.editText_search)).setText(words);
        Jobs.tap(screen.findViewById(R.id.button_search));
        RecyclerView results = screen.findViewById(R.id.recycler_view);
        Jobs.await(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        results.measure(0, 0);
        results.layout(0, 0, 1000, 3000);
        return results;
    }
}
