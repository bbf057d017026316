/*
 * Robolectric tests drive the ordering library's static entry points against a local server that
 * is started before each test. They cover initialisation, coordinates and location settings,
 * opening a restaurant menu, the broadcast and fetch of a placed order's tab, a refresh that
 * cannot reach the server, and the host callback. The OrderSDK singleton, static config and the
 * local.server.url property carry over between tests. For that reason, tests that change the
 * location setting, the server address or the callback set them back. Asynchronous SDK work is
 * waited for by polling a condition with OrderingServerRule.await.
 */
package com.library.zomato.ordering.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.library.zomato.ordering.OrderingFixtures;
import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.data.ZNotification;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.order.DeliveryMenuActivity;
import com.library.zomato.ordering.order.TabPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderSdkTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        // The server starts before the application is taken, and later tests read its address from
        // the local.server.url property.
        OrderingServerRule.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The first call with a context sets up the request cache and points at the local server. */
    @Test
    public void initSetsUpTheCacheAndTheServer() {
        OrderSDK.init(app);
        assertTrue(RequestWrapper.isCacheReady());
        // The API server is the server property plus "/ordering/", and ApiConfig.apiUrl must hold
        // that same string.
        assertEquals(System.getProperty("local.server.url") + "/ordering/", OrderSDK.getInstance().getApi_server());
        assertEquals(OrderSDK.getInstance().getApi_server(), ApiConfig.apiUrl);
    }

    /** The host's coordinates and location setting reach the library. */
    @Test
    public void coordinatesAndLocationSearchSetting() {
        // A zero delta requires the stored values to equal exactly what was passed, whether the
        // argument came in as a primitive or a boxed Double.
        OrderSDK.setCoordinates(25.08, Double.valueOf(55.14));
        OrderSDKConfig.allowLocationSearch(false);
        assertEquals(25.08, OrderSDK.getInstance().lat, 0);
        assertEquals(55.14, OrderSDK.getInstance().lon, 0);
        assertTrue(!OrderSDKConfig.shouldAllowLocationSearch());
        // This sets location search back to allowed so the flag does not carry into other tests
        // through the static config.
        OrderSDKConfig.allowLocationSearch(true);
    }

    /** A restaurant's menu is opened by its id. */
    @Test
    public void startOnlineOrderingFromRestaurantOpensItsMenu() {
        OrderSDK.startOnlineOrderingFromRestaurant(3, app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DeliveryMenuActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes a missing "res_id" extra fail the check instead of passing
        // unnoticed.
        assertEquals(3, started.getIntExtra("res_id", 0));
    }

    /** A placed order is announced on the tab broadcast; its tab can be fetched. */
    @Test
    public void placedOrderIsBroadcastAndItsTabFetched() {
        OrderingFixtures.login(app);
        final ArrayList<ZNotification> received = new ArrayList<ZNotification>();
        // The receiver is registered before the order is placed and the tabs are refreshed, so an
        // early broadcast is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add((ZNotification) intent.getSerializableExtra(OrderSDK.getOrderTabBroadcastNotificationKey()));
            }
        }, new IntentFilter(OrderSDK.getOrderTabBroadcastIntentFilter()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentResponse response = OrderingFixtures.placeOrder(activity,
                OrderingFixtures.orderParams(2, OrderingFixtures.dish(2001, "Classic burger", 1, 38)));
        assertEquals("success", response.getStatus());
        String tabId = response.getTab().getId();

        OrderSDK.getInstance().getAllActiveTabs();
        // getAllActiveTabs completes asynchronously, so the test polls until the receiver has
        // recorded at least one notification.
        OrderingServerRule.await(() -> !received.isEmpty());
        assertEquals(tabId, received.get(0).getTabIdFromDeeplink());

        // The saved tab is removed first, so a non-null loadTab afterwards shows that getTab
        // fetched and stored it itself.
        new TabPreferences(app).removeTab(tabId);
        OrderSDK.getInstance().getTab(tabId);
        OrderingServerRule.await(() -> new TabPreferences(app).loadTab(tabId) != null);
        assertEquals("Grill Stack", new TabPreferences(app).loadTab(tabId).getRestaurant().getName());
    }

    /** A refresh of the active tabs that cannot reach the server keeps the saved orders. */
    @Test
    public void unreachableServerKeepsTheSavedTabs() {
        OrderingFixtures.login(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String tabId = OrderingFixtures.placeOrder(activity,
                OrderingFixtures.orderParams(2, OrderingFixtures.dish(2001, "Classic burger", 1, 38))).getTab().getId();
        OrderSDK.getInstance().getAllActiveTabs();
        // The tab is saved by a successful refresh first, giving the failing refresh something it
        // could wrongly drop.
        OrderingServerRule.await(() -> new TabPreferences(app).loadTab(tabId) != null);
        String server = System.getProperty("local.server.url");
        // The refresh is pointed at a loopback port so that it fails to connect.
        System.setProperty("local.server.url", "http://127.0.0.1:1");
        try {
            OrderSDK.ActiveTabsTask refresh = new OrderSDK.ActiveTabsTask(OrderSDK.getInstance());
            // Both halves of the task run on the test thread, so the failed result reaches
            // onPostExecute synchronously and needs no await.
            refresh.onPostExecute(refresh.doInBackground());
        } finally {
            // The server address is restored even if the refresh throws, so later tests still
            // reach the running server.
            System.setProperty("local.server.url", server);
        }
        assertNotNull(new TabPreferences(app).loadTab(tabId));
    }

    /** The host hears the guest token and location changes through its callback. */
    @Test
    public void hostCallbackHearsTheToken() {
        final ArrayList<String> heard = new ArrayList<String>();
        OrderSDK.init(app);
        // Only the token and location callbacks record anything, so the first entry shows which of
        // them fired first.
        OrderSDK.getInstance().setMainApplicationCallback(new MainApplicationCallback() {
            public void zomatoOrderingFlowDismissed(boolean orderPlaced) {
            }

            public void zomatoLocationChanged(int deliverySubzoneId, String address) {
                heard.add("location " + deliverySubzoneId);
            }

            public void zomatoActionButtonClicked(int action) {
            }

            public void zomatoUserToken(String accessUuid) {
                heard.add("token " + accessUuid);
            }

            public void zomatoPayByCardScreen() {
            }

            public void zomatoPhoneNumberVerified(String phone) {
            }
        });
        try {
            OrderingFixtures.login(app);
            assertNotNull(OrderSDK.getInstance().getAccess_uuid());
            // Logging in by itself must deliver the access token to the host, and it must arrive
            // before any location change.
            assertEquals("token " + OrderSDK.getInstance().getAccess_uuid(), heard.get(0));
        } finally {
            // The callback is cleared so the singleton does not keep this test's list and report
            // into it during later tests.
            OrderSDK.getInstance().setMainApplicationCallback(null);
        }
    }
}
