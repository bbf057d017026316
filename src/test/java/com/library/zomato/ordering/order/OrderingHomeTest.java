/*
 * Robolectric tests that drive the ordering home screen against a local test server: the
 * restaurant search and its clear button, the locality picker, sorting through the filter page,
 * retry after an offline failure, deep links, and the first list's layout and background. setUp
 * starts the server before every test. openHome, or the last test inline, then sets coordinates,
 * allows location search, starts ordering, builds the activity from the intent the SDK launched,
 * and waits until the first fragment has its adapter. The static helpers list, names and shown
 * read that fragment's data model or adapter rows, so assertions can compare plain name lists.
 */
package com.library.zomato.ordering.order;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKConfig;
import com.obrivia.app.features.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RobolectricTestRunner runs these tests on the JVM with a simulated Android framework, so
 * activities are built and driven without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderingHomeTest {

    /**
     * The application from RuntimeEnvironment, fetched again before every test; ordering is
     * started on it, and the activity it launches is read back through its shadow.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // The server is started before the application is fetched and before any test builds an
        // activity, since the list and the retry test both load from it.
        OrderingServerRule.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts ordering the way a host app would and returns the home activity once its first tab is
     * ready. startOnlineOrdering only asks the application to start an activity;
     * getNextStartedActivity takes that intent from the shadow, and buildActivity(...).setup()
     * runs it through create, start and resume. The wait requires both the fragment and its
     * expandAdapter, because shown reads rows through that adapter.
     */
    ZomatoOrderingHome openHome() {
        OrderSDK.setCoordinates(25.1972, 55.2744);
        OrderSDKConfig.allowLocationSearch(true);
        OrderSDK.startOnlineOrdering(app);
        final ZomatoOrderingHome home = Robolectric.buildActivity(ZomatoOrderingHome.class, shadowOf(app).getNextStartedActivity()).setup().get();
        OrderingServerRule.await(() -> list(home) != null && list(home).expandAdapter != null);
        return home;
    }

    /**
     * Returns the object that fragmentRefs entry 0 yields through get(), cast to the search
     * fragment, or null when entry 0 is null; callers also test the result for null while the
     * activity is still loading.
     */
    static SearchRestaurantFragment list(ZomatoOrderingHome home) {
        return home.fragmentRefs.get(0) == null ? null : (SearchRestaurantFragment) home.fragmentRefs.get(0).get();
    }

    /**
     * Reads names from the fragment's data model, the restaurants of the first entry of
     * listGroups, in stored order; unlike shown, it does not go through the adapter.
     */
    static java.util.List<String> names(SearchRestaurantFragment list) {
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (com.library.zomato.ordering.data.Restaurant r : list.listGroups.get(0).getRestaurants()) {
            names.add(r.getName());
        }
        return names;
    }

    /** The names in the list as shown (its adapter's rows). */
    static java.util.List<String> shown(SearchRestaurantFragment list) {
        // Only group 0 is read; for example, with a children count of 2 it returns the names of
        // child 0 and child 1, in that order.
        java.util.List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < list.expandAdapter.getChildrenCount(0); i++) {
            names.add(((com.library.zomato.ordering.data.Restaurant) list.expandAdapter.getChild(0, i)).getName());
        }
        return names;
    }

    /** A search narrows the list; clearing it, with the clear button beside the field (at a phone's size) or to spaces only, brings the whole list back. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void clearingTheSearchBringsTheListBack() {
        final SearchRestaurantFragment list = list(openHome());
        // The full row list is captured before any search, so the later waits can compare against
        // it exactly.
        final java.util.List<String> all = shown(list);
        list.searchEdit.setText("pizza");
        // onEditorAction with IME_ACTION_SEARCH submits the query as the keyboard's search key
        // does.
        list.searchEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // The comparison is exact list equality, so an extra row or a different order keeps the
        // wait going.
        OrderingServerRule.await(() -> shown(list).equals(java.util.Arrays.asList("Slice House", "Pizza Express Chain")));
        final TextView clear = (TextView) list.rootView.findViewById(R.id.clear_button);
        // The clear button's height is waited for before it is asserted visible, so the check does
        // not run before layout.
        OrderingServerRule.await(() -> clear.getHeight() > 0);
        Jobs.assertSeen(clear);
        assertEquals("Clear", clear.getText().toString());
        Jobs.assertSeen(list.searchEdit);
        // the typed words fit in the field
        assertTrue(list.searchEdit.getHeight() - list.searchEdit.getTotalPaddingTop() - list.searchEdit.getTotalPaddingBottom() >= list.searchEdit.getLayout().getHeight());
        // Tapping clear must bring back exactly the list captured in all, with the same names in
        // the same order.
        Jobs.tap(clear);
        OrderingServerRule.await(() -> shown(list).equals(all));
        list.searchEdit.setText("grill");
        list.searchEdit.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        OrderingServerRule.await(() -> shown(list).equals(java.util.Arrays.asList("Grill Stack")));
        // A spaces-only query counts as empty: the list returns to all, and the field's text ends
        // up as the empty string, per the assertion below.
        list.searchEdit.setText("  ");
        OrderingServerRule.await(() -> shown(list).equals(all));
        assertEquals("", list.searchEdit.getText().toString());
    }

    /** The locality search, opened from the header at a phone's size, finds an area by name; picking it lists that area's restaurants. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void pickingAnotherLocalityListsItsRestaurants() {
        final ZomatoOrderingHome home = openHome();
        Jobs.assertSeen(home.findViewById(R.id.locality_header));
        // The tap goes to the header's container, while the assertion above only checks that the
        // header itself is visible.
        Jobs.tap(home.findViewById(R.id.locality_header_container));
        final android.view.ViewGroup nearby = (android.view.ViewGroup) home.findViewById(R.id.near_locations_container);
        // The nearby areas are waited for by both child count and height, so the rows checked
        // below exist and have been laid out.
        OrderingServerRule.await(() -> nearby.getChildCount() > 0 && nearby.getHeight() > 0);
        // the search page's buttons have their words, the nearby areas their rows
        Jobs.assertSeen(home.findViewById(R.id.add_address_container));
        assertEquals("Add address", ((TextView) home.findViewById(R.id.add_address_container)).getText().toString());
        Jobs.assertSeen(home.findViewById(R.id.current_location_container));
        assertEquals("Use current location", ((TextView) home.findViewById(R.id.current_location_container)).getText().toString());
        // The last nearby row is checked, so a row at the end of the page also shows its address
        // text.
        Jobs.assertSeen(nearby.getChildAt(nearby.getChildCount() - 1).findViewById(R.id.address_text));
        home.localityEditText.setText("marina");
        // the answer to the typed text: the one for "" (the recent areas) may be shown before it
        OrderingServerRule.await(() -> "marina".equals(home.lastSearchText) && home.localitySearchClose.getHeight() > 0);
        assertEquals("Clear", ((TextView) home.localitySearchClose).getText().toString());
        // Exactly one locality matches the typed text, so the adapter has a single row at position
        // 0.
        assertEquals(1, home.localityList.getAdapter().getCount());
        // getView with a null convertView builds a fresh row from the adapter; clicking its
        // location_root runs that view's click handling without the row being laid out in the
        // list.
        View row = home.localityList.getAdapter().getView(0, null, home.localityList);
        row.findViewById(R.id.location_root).performClick();
        // names reads the data model, so the wait ends once the new area's restaurants are loaded,
        // and the subzone id then confirms which area was picked.
        OrderingServerRule.await(() -> names(list(home)).equals(java.util.Arrays.asList("Marina Sushi")));
        assertEquals(103, list(home).subzoneId);
    }

    /** Filters load on the filter page; sorting by cost reorders the list shown (in delivery mode). */
    @Test
    public void sortByCostReordersTheList() {
        final ZomatoOrderingHome home = openHome();
        // The sorted order asserted at the end is for delivery mode, so the test fails early if
        // the list is not in it.
        assertTrue(list(home).deliveryMode);
        // Opens the filter page with an empty first argument and the list fragment's current
        // filters map.
        home.showFilters("", list(home).filters);
        final SearchFilterFragment filters = (SearchFilterFragment) home.getFragmentManager().findFragmentById(R.id.filter_fragment);
        // The presence of the cuisines key in filterGroups shows that the filter data has arrived
        // before the sort is set.
        OrderingServerRule.await(() -> filters.filterGroups != null && filters.filterGroups.containsKey("cuisines"));
        // The sort choice is written straight into filterMap rather than tapped; the footer click
        // then applies it.
        filters.filterMap.put("sort", "cost");
        filters.filterFooter.performClick();
        // The wait also requires the progress container to be GONE, so the assertion does not read
        // rows before the reordered list is in.
        OrderingServerRule.await(() -> "cost".equals(list(home).filters.get("sort"))
                && list(home).rootView.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        // the first page: the four cheapest
        assertEquals(java.util.Arrays.asList("Shawarma Corner", "Pizza Express Chain", "Spice Route", "Slice House"), shown(list(home)));
    }

    /** A refresh that fails offline, in delivery mode, shows retry; once back online, retry brings the list back. */
    @Test
    public void retryAfterAFailedLoadShowsTheList() {
        final SearchRestaurantFragment list = list(openHome());
        assertTrue(list.deliveryMode);
        // The server URL and the active network are saved so that the finally block can put both
        // back for the retry below.
        String server = System.getProperty("local.server.url");
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        try {
            // The loopback address on port 1 keeps the refresh from reaching the test server, and
            // a null active network makes the device look offline.
            System.setProperty("local.server.url", "http://127.0.0.1:1");
            shadowOf(cm).setActiveNetworkInfo(null);
            // onRefresh is called directly, and it must fail for both the no-results and retry
            // views to become visible.
            list.onRefresh();
            final View retry = list.rootView.findViewById(R.id.retry_container);
            OrderingServerRule.await(() -> list.rootView.findViewById(R.id.no_results_container).getVisibility() == View.VISIBLE
                    && retry.getVisibility() == View.VISIBLE);
        } finally {
            // These values are restored in finally, so even a failed wait leaves the URL and the
            // network as they were.
            System.setProperty("local.server.url", server);
            shadowOf(cm).setActiveNetworkInfo(network);
        }
        // Retry is tapped only after the restore, so its request goes to the test server again.
        Jobs.tap(list.rootView.findViewById(R.id.retry_container));
        // Success is judged by the progress view being gone and the list layout being shown, and
        // then by at least one row.
        OrderingServerRule.await(() -> list.rootView.findViewById(R.id.progress_container).getVisibility() == View.GONE
                && list.rootView.findViewById(R.id.restaurant_list_layout).getVisibility() == View.VISIBLE);
        assertTrue(shown(list).size() > 0);
    }

    /** An ordering deep link opens the restaurant's menu, or a list of restaurants. */
    @Test
    public void deepLinksOpenMenusAndLists() {
        ZomatoOrderingHome home = openHome();
        // The order link carries restaurant id 2 in its path and the subzone as a query parameter;
        // they must arrive as the int extras res_id and deliverySubzoneId.
        list(home).handleDeepLink("zomato://order/2?delivery_subzone_id=101");
        // getNextStartedActivity hands out started intents in turn, so each call after a link
        // reads the activity that link started.
        Intent menu = shadowOf(home).getNextStartedActivity();
        assertEquals(DeliveryMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(2, menu.getIntExtra("res_id", 0));
        assertEquals(101, menu.getIntExtra("deliverySubzoneId", 0));
        // A reslist link with comma-separated ids is passed on unchanged as the res_ids string
        // extra.
        list(home).handleDeepLink("zomatodelivery://reslist?ids=1,4");
        Intent reslist = shadowOf(home).getNextStartedActivity();
        assertEquals(RestaurantListActivity.class.getName(), reslist.getComponent().getClassName());
        assertEquals("1,4", reslist.getStringExtra("res_ids"));
    }

    /** The host starts ordering at its location; the list shows the restaurants there, at a phone's size. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startOnlineOrderingShowsTheRestaurantsNearTheLocation() {
        // These are the same steps as openHome, written inline so the launched intent's component
        // can be checked before the activity is built.
        OrderSDK.setCoordinates(25.1972, 55.2744);
        OrderSDKConfig.allowLocationSearch(true);
        OrderSDK.startOnlineOrdering(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZomatoOrderingHome.class.getName(), started.getComponent().getClassName());

        final ZomatoOrderingHome home = Robolectric.buildActivity(ZomatoOrderingHome.class, started).setup().get();
        OrderingServerRule.await(() -> home.fragmentRefs.get(0) != null && home.fragmentRefs.get(0).get() != null
                && ((SearchRestaurantFragment) home.fragmentRefs.get(0).get()).expandAdapter != null);
        SearchRestaurantFragment list = (SearchRestaurantFragment) home.fragmentRefs.get(0).get();
        // A guest access id is expected because no user signs in before ordering starts.
        assertTrue(OrderSDK.getInstance().getAccess_uuid().startsWith("guest-"));
        // 101 is the subzone expected for the coordinates set above.
        assertEquals(101, list.subzoneId);
        assertEquals(View.VISIBLE, list.rootView.findViewById(R.id.restaurant_list_layout).getVisibility());
        assertTrue(list.listGroups.get(0).getRestaurants().size() > 0);
        // the header leaves the list its room; a row's name and cuisines stand one under the other
        Jobs.assertSeen(home.findViewById(R.id.locality_header));
        final android.widget.ListView rows = (android.widget.ListView) list.rootView.findViewById(R.id.restaurant_list);
        // A one-element array lets the lambda store the row it finds, since a lambda can only
        // capture effectively final locals.
        final View[] row = {null};
        // The scan runs inside the wait because the ListView may not have laid out its rows yet;
        // it matches the first restaurant in the data model by name.
        OrderingServerRule.await(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_res_name);
                if (name != null && name.getText().toString().equals(list.listGroups.get(0).getRestaurants().get(0).getName())) {
                    row[0] = rows.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        Jobs.assertSeen(row[0].findViewById(R.id.tv_res_name));
        Jobs.assertSeen(row[0].findViewById(R.id.tv_res_cuisines));
        // The name's bottom must not pass the cuisines' top, both measured in the row's
        // coordinates, so the two texts do not overlap.
        assertTrue(row[0].findViewById(R.id.tv_res_name).getBottom() <= row[0].findViewById(R.id.tv_res_cuisines).getTop());
        // the cuisines and the next row show too, on a light background (the screen drops its window's)
        android.view.ViewGroup cuisines = (android.view.ViewGroup) rows.findViewById(R.id.layout_cuisines);
        // The cuisines come from the first layout_cuisines found under the list, read in child
        // order.
        java.util.List<String> cuisineNames = new java.util.ArrayList<String>();
        for (int i = 0; i < cuisines.getChildCount(); i++) {
            TextView cuisine = (TextView) cuisines.getChildAt(i).findViewById(R.id.tv_cuisine);
            Jobs.assertSeen(cuisine);
            cuisineNames.add(cuisine.getText().toString());
        }
        assertEquals(java.util.Arrays.asList("Indian", "Pizza", "Burger", "Arabic"), cuisineNames);
        // The child right after the found row must show the second restaurant of the data model.
        TextView next = (TextView) rows.getChildAt(rows.indexOfChild(row[0]) + 1).findViewById(R.id.tv_res_name);
        Jobs.assertSeen(next);
        assertEquals(list.listGroups.get(0).getRestaurants().get(1).getName(), next.getText().toString());
        View screen = home.getWindow().getDecorView();
        // Drawing the decor view into an ARGB_8888 bitmap gives real pixels only because this test
        // runs in NATIVE graphics mode.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(shot));
        int[] at = new int[2];
        // getLocationInWindow gives the next name's top in window coordinates, which match the
        // bitmap because the bitmap is drawn from the decor view.
        next.getLocationInWindow(at);
        // beside the name, behind the row
        int behind = shot.getPixel(screen.getWidth() / 2, at[1] + next.getHeight() / 2);
        // The pixel must be opaque, with each channel above 0xC0 (192 of 255); for example,
        // 0xFFF5F5F5 passes, while a dark or see-through background fails. The hex string is the
        // failure message.
        assertTrue(Integer.toHexString(behind), android.graphics.Color.alpha(behind) == 255 && android.graphics.Color.red(behind) > 0xC0
                && android.graphics.Color.green(behind) > 0xC0 && android.graphics.Color.blue(behind) > 0xC0);
    }
}
