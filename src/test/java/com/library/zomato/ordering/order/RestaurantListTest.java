/*
 * One Robolectric test opens the restaurant list for an area and a cuisine, then checks which
 * restaurants the local server's answer puts into the list. The activity reads the area and
 * cuisine from its launch extras, and its first fragment holds the results once they arrive.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;

import com.library.zomato.ordering.OrderingFixtures;
import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.data.Restaurant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RestaurantListTest {

    /** A cuisine of an area opens its own list with that cuisine's restaurants only. */
    @Test
    public void cuisineListShowsOnlyThatCuisine() throws Exception {
        // Started inside the test, since this class has no setUp.
        OrderingServerRule.start();
        OrderingFixtures.login(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantListActivity.class);
        // The locality id goes in as an int and the cuisine id as a string.
        intent.putExtra("BUNDLE_KEY_LOCALITY_ID", 101);
        intent.putExtra("cuisine", "1");
        final RestaurantListActivity activity = Robolectric.buildActivity(RestaurantListActivity.class, intent).setup().get();
        final SearchRestaurantFragment list = (SearchRestaurantFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // expandAdapter is set only after the results arrive, so its presence is the signal that
        // listGroups is filled.
        OrderingServerRule.await(() -> list.expandAdapter != null);
        List<String> names = new ArrayList<String>();
        // Only the first group is read; both expected restaurants must be in it.
        for (Restaurant r : list.listGroups.get(0).getRestaurants()) {
            names.add(r.getName());
        }
        assertEquals(2, names.size());
        assertEquals(true, names.contains("Slice House") && names.contains("Pizza Express Chain"));
    }
}
