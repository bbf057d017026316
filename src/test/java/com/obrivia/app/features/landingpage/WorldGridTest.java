/*
 * Fills the local user backend with 22 submissions to a challenge, then builds the landing
 * activity and checks its world grid's paging. The grid shows a first page of 20, appends a second
 * page once layout reaches near the end, and on a pull to refresh replaces its adapter and starts
 * again from the same first card. someoneSubmits() posts each submission over HTTP as a new user;
 * title() lays the grid out and reads one row's title.
 */
package com.obrivia.app.features.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import local.LocalServers;
import local.user.UserBackend;

/** The landing's world grid loads the next page near its end, and a pull reloads the first page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class WorldGridTest {

    /** Another user of the app who took part in the current challenge, as their own app submits it. */
    private static void someoneSubmits(LocalServers servers, int n) throws Exception {
        // The nanoTime value modulo a million gives a per-run id, so users from earlier runs
        // against the same servers do not collide; n tells apart the users of one run.
        long id = System.nanoTime() % 1_000_000;
        // The phone number takes eight digits from id*100+n, zero-padded; for example, id 4521 and
        // n 7 give 452107, formatted as 00452107.
        UserBackend.User u = servers.user.addUser("+9196" + String.format("%08d", (id * 100 + n) % 100_000_000),
                "World " + n, "world" + id + "x" + n);
        HttpURLConnection c = (HttpURLConnection) new URL(servers.url + "/user/teleport/submission").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + u.token);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"challengeId\":3,\"imageId\":\"world" + id + "x" + n + "\",\"submission\":\"Hello\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // Each submission must be accepted with status 200 before the next user is made.
        assertEquals(200, c.getResponseCode());
    }

    private static String title(RecyclerView grid, int position) {
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 4000);
        // The grid is laid out first so the holder at that adapter position exists.
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theNextPageLoadsNearTheEndAndAPullReloadsTheFirst() throws Exception {
        Broker.signIn();
        MainApplication.payload = null;
        PreferenceUtils.setCountryCode("IN");
        // more people on the grid than one page of 20 holds
        for (int i = 0; i < 22; i++) {
            someoneSubmits(LocalServers.ensureStarted(), i);
        }
        Broker.serveBinds(Broker.connect());
        // the contacts were synced already in this run: the grid loads when its 5 s wait is over
        Constants.CONTACT_SYNC_PROCESS = 1;

        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        FragmentWorld world = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentWorld) {
                world = (FragmentWorld) f;
            }
        }
        RecyclerView grid = world.getView().findViewById(R.id.recycler_view);
        int[] firstPage = {0};
        // Each poll advances the main looper by one second, so the grid's wait passes in looper
        // time after a few polls.
        Broker.await("first page", () -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            // counted as it arrives, before the grid's layout may already ask for the next page
            firstPage[0] = grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount();
            return firstPage[0] > 0;
        });
        assertEquals(20, firstPage[0]);
        // The first adapter is kept so the reload can be detected by identity, as a new adapter
        // object.
        RecyclerView.Adapter<?> firstLoad = grid.getAdapter();
        String first = title(grid, 0);

        // laying the grid out shows the card ten from the end: the next page is appended
        Broker.await("next page", () -> firstLoad.getItemCount() > 20);
        // Position 20 exists only on the appended page, so a non-empty title there shows the new
        // rows were bound.
        assertTrue(title(grid, 20).length() > 0);
        // The count after paging is kept as the bound for the reload: starting over cannot hold
        // more rows than were loaded by now.
        int loaded = firstLoad.getItemCount();

        // the pull: the layout hands it to the grid's listener, which starts over at page 1
        SwipeRefreshLayout pull = world.getView().findViewById(R.id.swipeToRefresh);
        // The refreshing flag is raised by hand because onRefresh is called directly rather than
        // through a swipe. The final check sees the flag cleared by the reload.
        pull.setRefreshing(true);
        world.onRefresh();
        Broker.await("reload", () -> grid.getAdapter() != firstLoad);
        assertNotSame(firstLoad, grid.getAdapter());
        // The same first title shows the reload began again at page 1.
        assertEquals(first, title(grid, 0));
        assertTrue(grid.getAdapter().getItemCount() <= loaded);
        assertFalse(pull.isRefreshing());
    }
}
