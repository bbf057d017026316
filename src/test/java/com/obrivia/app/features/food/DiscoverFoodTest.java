/*
 * Robolectric tests that drive the Discover activity through its food features: the nearby
 * restaurant list, sharing a restaurant to chat, starting online ordering, the toolbar and tile
 * grid on a phone-sized screen, a restaurant page's reviews and menu, food search, and the deals
 * tabs opened by a deep link. Each test first sets the place through PreferenceUtils. Then it
 * builds the activity, waits for a fragment's list to gain rows, taps views and asserts on what is
 * shown or which activity was started. The static helpers at the end find lists and pages by
 * walking the fragment managers or asking the pager's adapter, and return null until the view
 * exists. The awaits depend on that null.
 */
package com.obrivia.app.features.food;

import android.content.Intent;
import android.graphics.Rect;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.library.zomato.ordering.order.DeliveryMenuActivity;
import com.library.zomato.ordering.order.ZomatoOrderingHome;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.mqtt.category.CategoryRestaurant;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.PhoneGeocoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall h2000dp screen lets more rows be laid out as real children, which the loops over
 * getChildCount depend on, since a RecyclerView only creates views for rows that fit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class DiscoverFoodTest {

    @Rule
    public final LocalRun local = new LocalRun();

    @Before
    public void atAPlace() {
        // Every test starts from this token and place; a test that needs another place sets its
        // own latitude and longitude again before it builds the activity.
        PreferenceUtils.setCurrentUserToken("j11-discover");
        PreferenceUtils.setDummyLat("12.9780");
        PreferenceUtils.setDummyLon("77.6400");
    }

    /** Discover opens on food; "Nearby" lists the restaurants at the place, one is shared to the chats; "Order Online" starts ordering there. */
    @Test
    public void discoverFoodNearbyThenOrderOnline() {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // pager exist when it returns.
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
        LocalRun.await(() -> discover.findViewById(R.id.viewPager) != null);
        final ViewPager pager = (ViewPager) discover.findViewById(R.id.viewPager);
        // Position 2 is the page that nearby() reads.
        pager.setCurrentItem(2);
        // Two conditions are needed: nearby() is null until the page has a view, and an empty list
        // would make the name loop below check nothing.
        LocalRun.await(() -> nearby(pager) != null && nearby(pager).getChildCount() > 0);
        RecyclerView list = nearby(pager);
        // A TreeSet drops repeated names and sorts them, so the message printed on failure is in a
        // stable order.
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.movie_name)).getText().toString());
        }
        // only restaurants within 2 km of the place
        assertTrue(names.contains("Hop House"));
        // Removing the allowed names leaves only unexpected ones, and the assertion prints those
        // as its message.
        names.removeAll(java.util.Arrays.asList("Bean There", "Hop House"));
        assertTrue(names.toString(), names.isEmpty());

        // "add to chat" hands the restaurant to the chat list as a payload (category 10)
        list.getChildAt(0).findViewById(R.id.text_view_add_to_chat).performClick();
        // The activity's shadow records the intent instead of launching it, and
        // getNextStartedActivity takes it off the queue.
        Intent chat = shadowOf(discover).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        // The click sets the static MainApplication.payload before starting the chat, so the test
        // reads it straight after.
        assertEquals(10, MainApplication.payload.getCategory());
        assertEquals(((TextView) list.getChildAt(0).findViewById(R.id.movie_name)).getText().toString(),
                ((CategoryRestaurant) MainApplication.payload.getData()).getName());

        // Position 4 starts ordering. That start is looked for on the application's shadow, where
        // peek leaves the intent queued so the next line can still take it.
        pager.setCurrentItem(4);
        LocalRun.await(() -> shadowOf(discover.getApplication()).peekNextStartedActivity() != null);
        Intent ordering = shadowOf(discover.getApplication()).getNextStartedActivity();
        assertEquals(ZomatoOrderingHome.class.getName(), ordering.getComponent().getClassName());
    }

    /**
     * On a phone's screen: the toolbar shows the place, the way home and the arrow; the food tab's collections show
     * their rows; right below the toolbar one row of tiles shows with their words, the toggle shows all rows and closes
     * back to one.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void discoverShowsItsToolbarAndFoodRowsOnAPhone() {
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
        LocalRun.await(() -> discover.findViewById(R.id.viewPager) != null);
        final ViewPager pager = (ViewPager) discover.findViewById(R.id.viewPager);
        // Position 0 is the food tab's own list, and its first row is checked for visibility
        // below.
        LocalRun.await(() -> list(pager, 0) != null && list(pager, 0).getChildCount() > 0);
        // getGlobalVisibleRect returns true only when some part of the view is on screen, so each
        // of these must fit inside the 360 by 640 dp screen.
        for (View view : new View[]{discover.findViewById(R.id.txt_location_other), discover.findViewById(R.id.swap),
                discover.findViewById(R.id.more), list(pager, 0).getChildAt(0)}) {
            Jobs.assertSeen(view);
            assertTrue(view + " on the screen", view.getGlobalVisibleRect(new Rect()));
        }
        assertEquals("Home", ((TextView) discover.findViewById(R.id.swap)).getText().toString());

        // Idling the main looper for a second runs the work posted during setup, such as layout
        // passes, before positions are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView grid = discover.findViewById(R.id.recycler);
        int[] firstTile = new int[2];
        // getLocationOnScreen fills x then y, so firstTile[1] is the top of the first tile, and it
        // must equal the toolbar's bottom with no gap.
        grid.getChildAt(0).getLocationOnScreen(firstTile);
        assertEquals(discover.findViewById(R.id.toolbar).getBottom(), firstTile[1]);
        assertEquals("[food, movie, cab]", tilesShown(grid).toString());
        View toggle = discover.findViewById(R.id.dummy_menu_button);
        Jobs.assertSeen(toggle);
        // Each tap is followed by idling the looper so the grid has laid out its new rows before
        // tilesShown reads them; the second tap must return to the first three tiles.
        Jobs.tap(toggle);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[food, movie, cab, deals, video, search]", tilesShown(grid).toString());
        Jobs.tap(toggle);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("[food, movie, cab]", tilesShown(grid).toString());
    }

    /** The words of the grid's tiles that show on the screen, with their pictures. */
    private static java.util.List<String> tilesShown(RecyclerView grid) {
        // A tile counts only when both its icon and its word are at least partly on screen. Rows
        // the adapter holds but clips off, as in the collapsed state, are left out, and words keep
        // the children's order.
        java.util.List<String> words = new java.util.ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View icon = grid.getChildAt(i).findViewById(R.id.icon);
            TextView word = (TextView) grid.getChildAt(i).findViewById(R.id.vertical_name);
            if (icon.getGlobalVisibleRect(new Rect()) && word.getGlobalVisibleRect(new Rect())) {
                Jobs.assertSeen(icon);
                words.add(word.getText().toString());
            }
        }
        return words;
    }

    /** In Dubai, a "Nearby" card opens the restaurant's page; "read more" adds the next reviews; "Order Online" opens its menu. */
    @Test
    public void restaurantCardOpensItsPageWithMoreReviewsThenItsMenu() {
        ActivityDiscover discover = nearbyInDubai();
        final ViewPager pager = (ViewPager) discover.findViewById(R.id.viewPager);
        // The first card's name is kept to compare with the page's title and, later, the menu's
        // title.
        String name = ((TextView) nearby(pager).getChildAt(0).findViewById(R.id.movie_name)).getText().toString();
        nearby(pager).getChildAt(0).findViewById(R.id.wrapper).performClick();
        LocalRun.await(() -> page(discover) != null);
        View page = page(discover).getView();
        final RecyclerView reviews = (RecyclerView) page.findViewById(R.id.recycler_reviews);
        // The count is taken before "read more" so the wait and the assertion measure only the
        // reviews that click adds.
        final int shown = reviews.getAdapter().getItemCount();

        page.findViewById(R.id.text_read_more_reviews).performClick();
        // seven reviews in all: "read more" asks for those after the first five, the last two
        LocalRun.await(() -> reviews.getAdapter().getItemCount() > shown);
        // For example, five shown before the click must become exactly seven after it.
        assertEquals(shown + 2, reviews.getAdapter().getItemCount());
        assertEquals(name, ((TextView) page.findViewById(R.id.movie_name)).getText().toString());

        page.findViewById(R.id.btn_order_online).performClick();
        // Robolectric does not start recorded activities itself, so the menu activity is built
        // from the intent the click left on the application's shadow.
        final DeliveryMenuActivity menu = Robolectric.buildActivity(DeliveryMenuActivity.class,
                shadowOf(discover.getApplication()).getNextStartedActivity()).setup().get();
        final ViewPager categories = (ViewPager) menu.findViewById(com.library.zomato.ordering.R.id.delivery_menu_pager);
        // The title is read only after the menu's category pager has an adapter with at least one
        // page.
        LocalRun.await(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
        assertEquals(name, menu.getSupportActionBar().getTitle().toString());
    }

    /** A Dubai restaurant that the page's Dineout search also finds, with an offer: "read more" still adds the next reviews. */
    @Test
    public void readMoreAddsTheReviewsOfARestaurantDineoutAlsoLists() {
        ActivityDiscover discover = nearbyInDubai();
        nearby((ViewPager) discover.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.wrapper).performClick();
        LocalRun.await(() -> page(discover) != null);
        View page = page(discover).getView();
        String locality = ((TextView) page.findViewById(R.id.text_locality)).getText().toString();
        // Gson escapes the locality read from the page so any quote in it cannot break the JSON,
        // and the one entry carries that locality together with an empty address.
        page(discover).sendDineoutSearchRestaurants(java.util.Collections.singletonList(new Gson().fromJson(
                "{\"r_id\": 4101, \"locality_name\": " + new Gson().toJson(locality) + ", \"address\": \"\"}", OutputParam.class)));
        // The offers count becoming visible shows the injected search result was taken in before
        // the reviews are counted.
        LocalRun.await(() -> page.findViewById(R.id.text_num_offers).getVisibility() == View.VISIBLE);
        final RecyclerView reviews = (RecyclerView) page.findViewById(R.id.recycler_reviews);
        final int shown = reviews.getAdapter().getItemCount();

        page.findViewById(R.id.text_read_more_reviews).performClick();
        LocalRun.await(() -> reviews.getAdapter().getItemCount() > shown);
        assertEquals(shown + 2, reviews.getAdapter().getItemCount());
    }

    /** A review over 200 characters only by its closing blank lines shows in full, without "read more". */
    @Test
    public void aReviewLongOnlyByItsBlankLinesShowsInFull() {
        ActivityDiscover discover = nearbyInDubai();
        final ViewPager pager = (ViewPager) discover.findViewById(R.id.viewPager);
        nearby(pager).getChildAt(0).findViewById(R.id.wrapper).performClick();
        LocalRun.await(() -> page(discover) != null);
        final RecyclerView reviews = (RecyclerView) page(discover).getView().findViewById(R.id.recycler_reviews);

        StringBuilder text = new StringBuilder();
        // "Lovely food. " is 13 characters, so the loop stops at 14 copies, 182 characters. Twenty
        // newlines bring the text to 202, over 200, while the trimmed text is only 181.
        while (text.length() < 180) {
            text.append("Lovely food. ");
        }
        text.append("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        // The review is parsed from JSON in the model's own shape, and its text is escaped by Gson
        // so the newlines survive.
        page(discover).sendReviews(java.util.Collections.singletonList(new Gson().fromJson("{\"review\": {\"rating\": 4,"
                + " \"review_text\": " + new Gson().toJson(text.toString()) + ", \"user\": {\"name\": \"Ravi\"}}}", UserReview.class)));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // With every adapter item laid out as a child, the last child is taken as the row of the
        // review just sent.
        assertEquals(reviews.getAdapter().getItemCount(), reviews.getChildCount());
        View row = reviews.getChildAt(reviews.getChildCount() - 1);
        // Both sides are trimmed, so the check is on the words and the blank lines may be kept or
        // dropped.
        assertEquals(text.toString().trim(), ((TextView) row.findViewById(R.id.text_review)).getText().toString().trim());
        assertEquals(View.GONE, row.findViewById(R.id.text_read_more).getVisibility());
    }

    /** The food tab's search finds the restaurants near the place whose name or cuisine holds the word. */
    @Test
    public void foodSearchFindsRestaurantsByWord() {
        // These coordinates replace the ones set before each test, and they must be set before the
        // activity is built.
        PreferenceUtils.setDummyLat("12.9716");
        PreferenceUtils.setDummyLon("77.5946");
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
        LocalRun.await(() -> discover.findViewById(R.id.search_food) != null);
        discover.findViewById(R.id.search_food).performClick();
        LocalRun.await(() -> discover.findViewById(R.id.editText_search) != null);
        ((TextView) discover.findViewById(R.id.editText_search)).setText("cafe");
        discover.findViewById(R.id.button_search).performClick();
        LocalRun.await(() -> searchResults(discover) != null && searchResults(discover).getChildCount() > 0);
        RecyclerView list = searchResults(discover);
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.movie_name)).getText().toString());
        }
        // The set's sorted string must list exactly these two names, so both an extra match and a
        // missing match fail.
        assertEquals("[Bean There, Blue Door Cafe]", names.toString());
    }

    /** At Connaught Place the deals' "Dineout" tab lists the tables to book in the phone's city, Delhi. */
    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void dealsDineoutListsTheTablesOfTheUsersCity() {
        ActivityDiscover discover = dealsAtConnaughtPlace();
        TabLayout tabs = (TabLayout) discover.findViewById(R.id.tabLayout);
        assertEquals("Dineout", ((TextView) tabs.getTabAt(1).getCustomView()).getText().toString());
        // The tab's click handling sits on the view that holds the custom view, so the tap goes to
        // its parent.
        Jobs.tap((View) tabs.getTabAt(1).getCustomView().getParent());
        LocalRun.await(() -> dineout(discover) != null && dineout(discover).getChildCount() > 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView list = dineout(discover);
        // Every row must be on screen and carry one of the two listed names. The await above makes
        // sure at least one row is checked.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.movie_name);
            Jobs.assertSeen(name);
            assertTrue(name.getText().toString(), java.util.Arrays.asList("Royal Tandoor", "Chill Out Diner")
                    .contains(name.getText().toString()));
        }
    }

    /** A Dineout table's page whose details can't be fetched: "menu" waits for them instead of crashing. */
    @Test
    @Config(shadows = PhoneGeocoder.class)
    public void dineoutPagesMenuWaitsForItsDetails() {
        ActivityDiscover discover = dealsAtConnaughtPlace();
        Jobs.tap((View) ((TabLayout) discover.findViewById(R.id.tabLayout)).getTabAt(1).getCustomView().getParent());
        LocalRun.await(() -> dineout(discover) != null && dineout(discover).getChildCount() > 0);
        // The address is changed only after the list has loaded, so just the requests made from
        // the opened page go to a port where nothing answers.
        System.setProperty("local.server.url", "http://127.0.0.1:1");
        Jobs.tap(dineout(discover).getChildAt(0).findViewById(R.id.wrapper));
        LocalRun.await(() -> page(discover) != null);

        Jobs.tap(page(discover).getView().findViewById(R.id.text_view_menu));
        // A null here means tapping menu started no activity while the details were missing.
        assertEquals(null, shadowOf(discover).getNextStartedActivity());
    }

    /** Discover in Dubai on its restaurants tab, with the "Nearby" cards shown. */
    private static ActivityDiscover nearbyInDubai() {
        PreferenceUtils.setDummyLat("25.1972");
        PreferenceUtils.setDummyLon("55.2744");
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
        final ViewPager pager = (ViewPager) discover.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        LocalRun.await(() -> nearby(pager) != null && nearby(pager).getChildCount() > 0);
        return discover;
    }

    /** Discover's deals, opened by a link at Connaught Place, with their tabs shown. */
    private static ActivityDiscover dealsAtConnaughtPlace() {
        PreferenceUtils.setDummyLat("28.6315");
        PreferenceUtils.setDummyLon("77.2167");
        // The two extras make the activity open as from a deep link to the deals, and the wait
        // ends once their tab layout exists.
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class,
                new Intent().putExtra("From deep link", true).putExtra("TYPE", "coupondunia")).setup().get();
        LocalRun.await(() -> discover.findViewById(R.id.tabLayout) != null);
        return discover;
    }

    /**
     * Returns the first restaurants list that has a view and sits inside a top-level fragment, or
     * null while none has loaded.
     */
    private static RecyclerView dineout(ActivityDiscover discover) {
        // the deals tab keeps its pages in its own child manager
        for (Fragment tab : discover.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof RecyclerRestaurants && f.getView() != null) {
                    return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
                }
            }
        }
        return null;
    }

    /**
     * Only top-level fragments are searched here, and null is returned until the search fragment
     * has its view.
     */
    private static RecyclerView searchResults(ActivityDiscover discover) {
        for (Fragment f : discover.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.obrivia.app.features.search.FragmentDiscoverSearch && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    /**
     * Returns the first restaurant page that has a view, or null, which the callers wait on after
     * a tap.
     */
    private static FragmentRestaurant page(ActivityDiscover discover) {
        for (Fragment f : discover.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentRestaurant && f.getView() != null) {
                return (FragmentRestaurant) f;
            }
        }
        return null;
    }

    /** The list of the pager's "Nearby" page (position 2), once it has rows. */
    private static RecyclerView nearby(ViewPager pager) {
        return list(pager, 2);
    }

    /** The list of a page of the pager, once the page has its view. */
    private static RecyclerView list(ViewPager pager, int position) {
        // The page comes from the pager's own adapter, and the method returns null until that page
        // has built its view.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        return page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }
}
