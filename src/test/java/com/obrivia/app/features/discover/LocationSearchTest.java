/*
 * Robolectric tests of ShowSearchActivity's place suggestions. Typing queries places, and tapping
 * one sets an OK result with address, latitude and longitude. Text that matches nothing clears the
 * rows. Empty text, or text typed before the place search connects, lists the saved addresses
 * stored through PreferenceUtils. Every test runs between Jobs.servers() and Jobs.close(), and
 * layOut sizes a list so that view holders can be looked up by position.
 */
package com.obrivia.app.features.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.address.ShowSearchActivity;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** D1's location header opens the place search: typed text finds places; the one tapped goes back. */
@RunWith(RobolectricTestRunner.class)
public class LocationSearchTest {

    @Before
    public void setUp() {
        // The setup calls Jobs.servers() before each test and discards its result.
        Jobs.servers();
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so each
     * test calls this before looking one up.
     */
    private static void layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
    }

    @Test
    public void aTypedPlaceIsFoundAndReturnedWithItsCoordinates() {
        ShowSearchActivity screen = Robolectric.buildActivity(ShowSearchActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.show_search_recycler);
        ((EditText) screen.findViewById(R.id.enter_address_edit_text)).setText("Dubai Ma");
        // "Dubai Ma" must give exactly two suggestions; the second, at position 1, is the one
        // tapped.
        Jobs.await(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        Jobs.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.autoCompleteItem_wrapper));

        ShadowActivity shadow = shadowOf(screen);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent back = shadow.getResultIntent();
        // The picked place comes back as its full address plus latitude and longitude, all as
        // string extras.
        assertEquals("Dubai Marina, Dubai, United Arab Emirates", back.getStringExtra("address"));
        assertEquals("25.0805", back.getStringExtra("latitude"));
        assertEquals("55.1403", back.getStringExtra("longitude"));
    }

    @Test
    public void textNoPlaceMatchesLeavesNoSuggestions() {
        ShowSearchActivity screen = Robolectric.buildActivity(ShowSearchActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.show_search_recycler);
        EditText text = screen.findViewById(R.id.enter_address_edit_text);
        text.setText("Dubai Ma");
        Jobs.await(() -> list.getAdapter().getItemCount() == 2);
        layOut(list);
        // One more letter turns the query into one that matches no place.
        text.setText("Dubai Maz");
        // Child views are checked rather than the adapter count, so the rows already laid out must
        // go.
        Jobs.await(() -> list.getChildCount() == 0);
    }

    @Test
    public void emptyTextListsTheSavedAddresses() {
        // A single saved address of type HOME; the row is expected to show that type, not the
        // street text.
        PreferenceUtils.setAddressList("[{\"address\":\"MG Road, Bengaluru\",\"id\":\"a1\",\"typeOfAddress\":\"HOME\","
                + "\"lat\":\"12.97\",\"lon\":\"77.60\"}]");
        ShowSearchActivity screen = Robolectric.buildActivity(ShowSearchActivity.class).setup().get();
        EditText text = screen.findViewById(R.id.enter_address_edit_text);
        text.setText("x");
        // The text goes from non-empty to empty, and the list is checked after that change.
        text.setText("");
        RecyclerView list = screen.findViewById(R.id.show_search_recycler);
        Jobs.await(() -> list.getAdapter().getItemCount() == 1);
        layOut(list);
        assertEquals("HOME", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.autoCompleteItem)).getText().toString());
    }

    @Test
    public void textTypedBeforeThePlaceSearchConnectsListsTheSavedAddresses() {
        PreferenceUtils.setAddressList("[{\"address\":\"MG Road, Bengaluru\",\"id\":\"a1\",\"typeOfAddress\":\"HOME\","
                + "\"lat\":\"12.97\",\"lon\":\"77.60\"}]");
        // a letter typed as the screen comes up, before its place search has connected
        ActivityController<ShowSearchActivity> opening = Robolectric.buildActivity(ShowSearchActivity.class)
                .create().start().postCreate(null).resume();
        ((EditText) opening.get().findViewById(R.id.enter_address_edit_text)).setText("M");
        // The letter is typed after resume but before visible(), then visible() completes the
        // start-up.
        ShowSearchActivity screen = opening.visible().get();
        RecyclerView list = screen.findViewById(R.id.show_search_recycler);
        // The condition is already true before any check runs.
        Jobs.await(() -> true);
        // Even with "M" typed, the one saved address is listed instead of place suggestions.
        assertEquals(1, list.getAdapter().getItemCount());
        layOut(list);
        assertEquals("HOME", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.autoCompleteItem)).getText().toString());
    }
}
