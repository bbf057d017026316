package com.library.zomato.ordering.order;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderingHomeTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        OrderingServerRule.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** ORD-1, ORD-2, ORD-3, ORD-8, ORD-9: the host starts ordering at its location; the list shows the restaurants there. */
    @Test
    public void startOnlineOrderingShowsTheRestaurantsNearTheLocation() {
        OrderSDK.setCoordinates(25.1972, 55.2744);
        OrderSDKConfig.allowLocationSearch(true);
        OrderSDK.startOnlineOrdering(app);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZomatoOrderingHome.class.getName(), started.getComponent().getClassName());

        final ZomatoOrderingHome home = Robolectric.buildActivity(ZomatoOrderingHome.class, started).setup().get();
        OrderingServerRule.await(() -> home.fragmentRefs.get(0) != null && home.fragmentRefs.get(0).get() != null
                && ((SearchRestaurantFragment) home.fragmentRefs.get(0).get()).expandAdapter != null);
        SearchRestaurantFragment list = (SearchRestaurantFragment) home.fragmentRefs.get(0).get();
        assertTrue(OrderSDK.getInstance().getAccess_uuid().startsWith("guest-"));
        assertEquals(101, list.subzoneId);
        assertEquals(View.VISIBLE, list.rootView.findViewById(R.id.restaurant_list_layout).getVisibility());
        assertTrue(list.listGroups.get(0).getRestaurants().size() > 0);
    }
}
