/*
 * Drives the ordering library the way its screens would, for tests needing a guest session, a cart
 * at checkout or a placed order. login initializes the library and blocks until the guest login
 * reports either outcome; checkout builds on it by saving an address, opening a restaurant's menu,
 * adding its first item and pressing checkout; placeOrder registers a listener on OrderRequests,
 * sends the order and blocks until the first finished callback. Every wait goes through
 * OrderingServerRule.await, and requests go to the server whose URL OrderingServerRule.start puts
 * in local.server.url. checkoutHost holds the open checkout screen between checkout and
 * closeCheckout.
 */
package com.library.zomato.ordering;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.OrderJson;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.http.OrderListener;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.http.ResponseParser;
import com.library.zomato.ordering.utils.OrderUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.order.GuestLoginTask;

/**
 * Steps the tests share: a guest session, and an order placed through the library.
 */
public final class OrderingFixtures {

    private OrderingFixtures() {
    }

    /** A guest session from the server (the library's guest login). */
    public static void login(Context context) {
        OrderSDK.init(context);
        // A one-element array so the anonymous callbacks can set a flag the waiting code reads.
        final boolean[] done = {false};
        new GuestLoginTask() {
            @Override
            protected void onLoginStarted() {
            }

            @Override
            protected void onLoginSuccess(String uuid) {
                done[0] = true;
            }

            @Override
            protected void onLoginFailed() {
                // Failure ends the wait too, so login returns either way; callers needing the
                // token check it afterwards, as the host callback test does.
                done[0] = true;
            }
        }.startLogin(context);
        // Blocks up to 30 seconds; a login that never reports fails the test.
        OrderingServerRule.await(() -> done[0]);
    }

    /**
     * The checkout page of a cart of Grill Stack burgers, for a guest with an address in Business
     * Bay (the address page, with that address chosen).
     */
    public static com.library.zomato.ordering.order.ZFragmentContainerActivity checkout(android.app.Application app, int burgers) throws Exception {
        login(app);
        // The address is saved through a throwaway activity because saveAddress builds its URL
        // parameters from an activity; subzone 102 and the text are sent as given.
        saveAddress(org.robolectric.Robolectric.buildActivity(Activity.class).setup().get(), 102, "Bay Avenue 9");
        // The menu is opened by intent; that intent is taken from the application's shadow and
        // used to build the menu activity, since Robolectric records started activities instead of
        // launching them.
        OrderSDK.startOnlineOrderingFromRestaurant(2, app);
        final com.library.zomato.ordering.order.DeliveryMenuActivity menu = org.robolectric.Robolectric.buildActivity(
                com.library.zomato.ordering.order.DeliveryMenuActivity.class, org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        // The checkout bar becoming visible is taken as the sign that the menu has loaded.
        OrderingServerRule.await(() -> menu.findViewById(R.id.delivery_menu_checkout_bar).getVisibility() == android.view.View.VISIBLE);
        // The first pager page is found by its tag 0, and the row of the first item in its first
        // category supplies the add button clicked once per burger.
        android.view.View page = ((android.support.v4.view.ViewPager) menu.findViewById(R.id.delivery_menu_pager)).findViewWithTag(0);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) page.findViewById(R.id.menu_category_list);
        // With a null convertView, getChildView builds a row bound to the item at group 0, child
        // 0, outside the list's own layout.
        android.view.View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        for (int i = 0; i < burgers; i++) {
            row.findViewById(R.id.delivery_menu_item_add_new).performClick();
        }
        menu.findViewById(R.id.delivery_menu_checkout).performClick();
        // The checkout intent is read from the menu's shadow, and the controller is kept so
        // closeCheckout can tear the screen down later.
        checkoutHost = org.robolectric.Robolectric.buildActivity(com.library.zomato.ordering.order.ZFragmentContainerActivity.class,
                org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity()).setup();
        return checkoutHost.get();
    }

    private static org.robolectric.android.controller.ActivityController<com.library.zomato.ordering.order.ZFragmentContainerActivity> checkoutHost;

    /** Closes the last checkout page, so its pages stop listening to OrderRequests. */
    public static void closeCheckout() {
        if (checkoutHost != null) {
            // Running pause, stop and destroy in order lets the pages unregister as they would on
            // leaving; clearing the field makes a second call do nothing.
            checkoutHost.pause().stop().destroy();
            checkoutHost = null;
        }
    }

    /** Saves an address of the guest on the server (as the address form does). */
    public static UserAddress saveAddress(Activity activity, int subzoneId, String text) throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sent as form fields with the alias fixed to Home; the URL joins the API server, the save
        // path and the library's URL parameters for the activity.
        params.add(new BasicNameValuePair("delivery_subzone_id", String.valueOf(subzoneId)));
        params.add(new BasicNameValuePair("address", text));
        params.add(new BasicNameValuePair("alias", "Home"));
        String url = OrderSDK.getInstance().getApi_server() + "order/address/save_user_address.xml?" + OrderUtils.getUrlParams(activity);
        return ResponseParser.parseSavedAddress(OrderUtils.getContent(RequestSender.sendPost(url, params, activity)));
    }

    public static OrderItem dish(int itemId, String name, int quantity, double unitCost) {
        OrderItem item = new OrderItem();
        item.setItem_id(itemId);
        item.setItem_name(name);
        item.setQuantity(quantity);
        item.setUnit_cost(unitCost);
        // The total is derived as unit cost times quantity; for example 2 at 38.0 gives 76.0.
        item.setTotal_cost(unitCost * quantity);
        return item;
    }

    /** The form of a pickup order of the dishes, paid in cash unless the bundle says otherwise. */
    public static Bundle orderParams(int resId, OrderItem... dishes) {
        Order order = new Order();
        for (OrderItem d : dishes) {
            order.getDishes().add(d);
        }
        Bundle params = new Bundle();
        params.putInt("res_id", resId);
        // Address id 0 and an empty address go with the pickup order.
        params.putInt("address_id", 0);
        params.putString("address", "");
        params.putString("name", "Test User");
        params.putString("phone", "501234567");
        // The dishes travel as the JSON text of an Order built from them, under the key order.
        params.putString("order", new OrderJson(order).toString());
        // A caller may overwrite payment_method_type in the returned bundle to pay another way.
        params.putString("payment_method_type", "cash");
        return params;
    }

    /** Places the order through OrderRequests and returns the server's answer. */
    public static PaymentResponse placeOrder(Activity activity, Bundle params) {
        final PaymentResponse[] result = {null};
        final boolean[] done = {false};
        // The first finished request of any kind ends the wait, so no other OrderRequests call may
        // finish while the order is pending.
        OrderListener listener = new OrderListener() {
            @Override
            public void onRequestStarted(int requestId, int status, String message, Object data) {
            }

            @Override
            public void onRequestFinished(int requestId, int uid, int status, Object response, int time, boolean success, String message) {
                result[0] = (PaymentResponse) response;
                done[0] = true;
            }
        };
        // Registered before placeOrder so a quick response isn't missed, and removed afterwards so
        // later requests don't write into this call's result.
        OrderRequests.addListener(listener);
        OrderRequests.placeOrder(activity, params);
        OrderingServerRule.await(() -> done[0]);
        OrderRequests.removeListener(listener);
        return result[0];
    }
}
