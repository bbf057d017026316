/*
 * Robolectric tests of the place search and of deep-linked Discover tabs that follow a place
 * picked in the location header. pickPlace plays the user's steps. It clicks the header, takes the
 * intent started for a result, builds the search from that intent, types, and clicks the first
 * suggestion. It then hands the search's result code and intent back to Discover. movies, nearby
 * and titles return null or an empty list when nothing is shown yet, so LocalRun.await conditions
 * can be polled repeatedly without throwing.
 */
package com.obrivia.app.features.discover;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.address.ShowSearchActivity;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DiscoverLocationTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** The discover location header's search: typed text gives places, a tap returns the place's point. */
    @Test
    public void typedPlaceIsPickedWithItsPoint() {
        // The search is started from an empty intent here, not for a result, so its result is read
        // off its shadow.
        final ShowSearchActivity search = Robolectric.buildActivity(ShowSearchActivity.class, new Intent()).setup().get();
        LocalRun.await(() -> true);
        ((EditText) search.findViewById(R.id.enter_address_edit_text)).setText("Gateway");
        final RecyclerView places = (RecyclerView) search.findViewById(R.id.show_search_recycler);
        // Rows must exist as child views before the first row's text is read.
        LocalRun.await(() -> places.getChildCount() > 0);
        assertEquals("Gateway of India",
                ((TextView) places.getChildAt(0).findViewById(R.id.autoCompleteItem)).getText().toString());

        // The pick is the click on the row's wrapper view, not on its text.
        places.getChildAt(0).findViewById(R.id.autoCompleteItem_wrapper).performClick();
        ShadowActivity shadow = shadowOf(search);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Coordinates come back as string extras, so they are compared as text.
        assertEquals("18.922", shadow.getResultIntent().getStringExtra("latitude"));
        assertEquals("72.8347", shadow.getResultIntent().getStringExtra("longitude"));
    }

    /** Opened by a movies link in Mumbai, the movies then listed are those showing at the place picked in the header. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aLinkedMoviesTabListsTheMoviesAtTheNewPlace() {
        // The stored point is set before the activity is built, so it is in place when setup reads
        // it.
        PreferenceUtils.setDummyLat("19.0760");
        PreferenceUtils.setDummyLon("72.8777");
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class,
                new Intent().putExtra("From deep link", true).putExtra("TYPE", "movie")).setup().get();
        // The whole decor view is searched each time, so whichever visible list is on screen at
        // that moment is read.
        LocalRun.await(() -> titles(movies(discover.getWindow().getDecorView())).contains("Laugh Riot"));

        pickPlace(discover, "Dubai Marina");
        LocalRun.await(() -> titles(movies(discover.getWindow().getDecorView())).contains("Night Shift"));
        // The old title must be gone, showing the list was replaced for the new place rather than
        // added to.
        assertTrue(!titles(movies(discover.getWindow().getDecorView())).contains("Laugh Riot"));
    }

    /** Opened by an Emirates "order online" food link in Dubai, "Nearby" then lists the restaurants at the place picked. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void aLinkedFoodTabListsTheRestaurantsNearTheNewPlace() {
        // The country code is set along with the point, before the food link opens Discover.
        PreferenceUtils.setCountryCode("AE");
        PreferenceUtils.setDummyLat("25.1972");
        PreferenceUtils.setDummyLon("55.2744");
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class,
                new Intent().putExtra("From deep link", true).putExtra("TYPE", "food order online")).setup().get();
        // nearby is null until the pager and its page view exist, so the null check comes before
        // the child count.
        LocalRun.await(() -> nearby(discover) != null && nearby(discover).getChildCount() > 0);

        pickPlace(discover, "Gateway of India");
        LocalRun.await(() -> titles(nearby(discover)).contains("Harbour Cafe"));
    }

    /** Taps the header's place, types the words and picks the first place found, as the user does. */
    private static void pickPlace(ActivityDiscover discover, String words) {
        discover.findViewById(R.id.txt_location_other).performClick();
        // Taking the started intent consumes it; the same intent builds the search and is passed
        // to receiveResult, so the result matches Discover's request.
        Intent open = shadowOf(discover).getNextStartedActivityForResult().intent;
        ShowSearchActivity search = Robolectric.buildActivity(ShowSearchActivity.class, open).setup().get();
        LocalRun.await(() -> true);
        ((EditText) search.findViewById(R.id.enter_address_edit_text)).setText(words);
        RecyclerView places = search.findViewById(R.id.show_search_recycler);
        LocalRun.await(() -> places.getChildCount() > 0);
        places.getChildAt(0).findViewById(R.id.autoCompleteItem_wrapper).performClick();
        // Discover receives the search's result code and intent as if the search had returned.
        shadowOf(discover).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    /** The movie list shown on the screen, if one is. */
    private static RecyclerView movies(View view) {
        // getGlobalVisibleRect is true only when part of the view is on screen, so lists on hidden
        // pages are passed over.
        if (view.getId() == R.id.recycler_view && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (RecyclerView) view;
        }
        // The search is depth-first in child order, and the first visible match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = movies(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The food tab's "Nearby" page (position 2) list, once it has its view. */
    private static RecyclerView nearby(ActivityDiscover discover) {
        View pager = discover.findViewById(R.id.viewPager);
        if (!(pager instanceof ViewPager)) {
            return null;
        }
        // instantiateItem for position 2 asks the pager's adapter for that page's fragment; the
        // cast expects a fragment-backed adapter.
        Fragment page = (Fragment) ((ViewPager) pager).getAdapter().instantiateItem((ViewPager) pager, 2);
        // The page's view is null until it is created, and then nearby returns null.
        return page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    /** The names on the list's rows as shown. */
    private static java.util.List<String> titles(RecyclerView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // A null list yields an empty list; food rows are read through the same movie_name id as
        // movie rows.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.movie_name)).getText().toString());
        }
        return names;
    }
}
