/*
 * Opens restaurant menus through OrderSDK under Robolectric against the local ordering server and
 * drives the cart. It adds dishes from their rows, chooses options in the item and group dialogs,
 * and checks that a closed restaurant refuses dishes. openMenu turns the SDK's start intent into a
 * DeliveryMenuActivity and waits for the menu data. item then finds a dish by id in the data, and
 * row finds it by name among the laid-out rows.
 */
package com.library.zomato.ordering.order;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.data.OrderItem;
import com.obrivia.app.features.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeliveryMenuTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        OrderingServerRule.start();
        app = RuntimeEnvironment.getApplication();
    }

    DeliveryMenuActivity openMenu(int resId) {
        OrderSDK.startOnlineOrderingFromRestaurant(resId, app);
        Intent started = shadowOf(app).getNextStartedActivity();
        final DeliveryMenuActivity menu = Robolectric.buildActivity(DeliveryMenuActivity.class, started).setup().get();
        // Both delivery info and categories load asynchronously; tests read the pager and cart
        // only after both are present.
        OrderingServerRule.await(() -> menu.deliveryInfo != null && !menu.categories.isEmpty());
        return menu;
    }

    /**
     * Linear search over all menu items; a missing id throws AssertionError, so the test fails
     * naming the id rather than on a null later.
     */
    static MenuItem2 item(DeliveryMenuActivity menu, int id) {
        for (MenuItem2 item : menu.allMenuItems) {
            if (item.getId() == id) {
                return item;
            }
        }
        throw new AssertionError("no item " + id);
    }

    /** The menu of a restaurant opens by id; adding dishes fills the cart and its totals. */
    @Test
    public void menuLoadsAndDishesGoToTheCart() {
        DeliveryMenuActivity menu = openMenu(2);
        assertEquals("Grill Stack", menu.deliveryInfo.getRestaurant().getName());
        assertEquals(View.VISIBLE, menu.menuContentView.getVisibility());
        // Two pages in the pager, one per category for this restaurant, each tagged with its index
        // for findViewWithTag.
        assertEquals(2, menu.menuPagerAdapter.getCount());

        LinearLayout page = (LinearLayout) menu.menuPager.findViewWithTag(0);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) page.findViewById(R.id.menu_category_list);
        // Builds the first dish's row straight from the adapter, with no recycled view and outside
        // the laid-out list; its add button still reaches the cart.
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        // Pressed twice, so the cart gets one line with quantity 2, not two lines.
        row.findViewById(R.id.delivery_menu_item_add_new).performClick();
        row.findViewById(R.id.delivery_menu_item_add_new).performClick();

        assertEquals(1, menu.cart.getDishes().size());
        assertEquals(2, menu.cart.getDishes().get(0).getQuantity());
        assertEquals(2, item(menu, 2001).getQuantityInCart());
        // One line of 2 at 38 each gives the subtotal of 76; the total then adds 3.8, 7 and 2, for
        // 88.8.
        assertEquals(76.0, menu.cart.getSubtotal2().get(0).getTotal_cost(), 0.001);
        // VAT 5% + delivery 7 + packaging 2
        assertEquals(76 + 3.8 + 7 + 2, menu.cart.getTotal().get(0).getTotal_cost(), 0.001);
        assertTrue(menu.findViewById(R.id.delivery_menu_checkout).isEnabled());
    }

    /** The row of the dish in the menu list as laid out, once it is there. */
    static View row(final android.widget.ExpandableListView list, final String name) {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the row out.
        final View[] found = {null};
        OrderingServerRule.await(() -> {
            // Only laid-out children are searched, so the await keeps polling until layout has
            // produced the row; names match with contains, so part of a name will do.
            for (int i = 0; i < list.getChildCount(); i++) {
                android.widget.TextView dish = (android.widget.TextView) list.getChildAt(i).findViewById(R.id.delivery_menu_item_name);
                if (dish != null && dish.getText().toString().contains(name)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A dish with options opens its options dialog from its row, two plain dishes are added from theirs; the cart holds all three. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h2000dp")
    public void dishWithOptionsAndTwoPlainDishesGoToTheCart() {
        // The h2000dp screen is tall, so more of each list is laid out at once and row() can find
        // the dishes among the list's children.
        DeliveryMenuActivity menu = openMenu(1);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) menu.menuPager.findViewWithTag(0).findViewById(R.id.menu_category_list);
        // This dish has options, so its add button opens ItemSelectionDialog instead of adding it
        // directly.
        row(list, "Margherita").findViewById(R.id.delivery_menu_item_add_new).performClick();
        final ItemSelectionDialogFragment dialog = (ItemSelectionDialogFragment) menu.getFragmentManager().findFragmentByTag("ItemSelectionDialog");
        OrderingServerRule.await(() -> dialog.getDialog() != null);
        // Adds the dish with the choices the dialog starts with, which the checks below show to be
        // the regular size.
        dialog.getDialog().findViewById(R.id.add_item_to_cart).performClick();
        OrderingServerRule.await(() -> !dialog.isAdded());
        // the sides are the second category's page
        menu.menuPager.setCurrentItem(1);
        // Looks the list up again by tag 1 after switching, since the earlier list belonged to
        // page 0.
        list = (android.widget.ExpandableListView) menu.menuPager.findViewWithTag(1).findViewById(R.id.menu_category_list);
        row(list, "Garlic bread").findViewById(R.id.delivery_menu_item_add_new).performClick();
        row(list, "Chicken wings").findViewById(R.id.delivery_menu_item_add_new).performClick();
        OrderingServerRule.await(() -> menu.cart.getDishes().size() == 3);

        OrderItem line = menu.cart.getDishes().get(0);
        assertEquals(1001, line.getItem_id());
        assertEquals("Regular", line.getChoice_text());
        assertEquals(35.0, line.getUnit_cost(), 0.001);
        assertEquals(1, item(menu, 1001).getQuantityInCart());
    }

    /** At a phone's size, the options dialog shows its groups and buttons with their words, a group's dialog its options; the choice goes to the cart. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void optionsDialogsShowTheirWordsAtPhoneSize() {
        final DeliveryMenuActivity menu = openMenu(1);
        android.widget.ExpandableListView list = (android.widget.ExpandableListView) menu.menuPager.findViewWithTag(0).findViewById(R.id.menu_category_list);
        View add = row(list, "Margherita").findViewById(R.id.delivery_menu_item_add_new);
        Jobs.assertSeen(add);
        Jobs.tap(add);
        final ItemSelectionDialogFragment dialog = (ItemSelectionDialogFragment) menu.getFragmentManager().findFragmentByTag("ItemSelectionDialog");
        // Waits for the dialog to exist and for its add button to have a height, since the
        // on-screen checks need layout.
        OrderingServerRule.await(() -> dialog.getDialog() != null && dialog.getDialog().findViewById(R.id.add_item_to_cart).getHeight() > 0);
        TextView addToCart = (TextView) dialog.getDialog().findViewById(R.id.add_item_to_cart);
        Jobs.assertSeen(addToCart);
        assertEquals("Add to cart", addToCart.getText().toString());
        Jobs.assertSeen(dialog.getDialog().findViewById(R.id.cancel_item_selection));
        assertEquals("Cancel", ((TextView) dialog.getDialog().findViewById(R.id.cancel_item_selection)).getText().toString());
        // the second group: the toppings
        View toppings = dialog.groupsContainer.getChildAt(1);
        Jobs.assertSeen(toppings.findViewById(R.id.delivery_menu_group_name));
        // The group's action buttons stay GONE in the item dialog; choosing happens in the group's
        // own dialog, opened by tapping the group.
        assertEquals(View.GONE, toppings.findViewById(R.id.action_buttons_container).getVisibility());
        Jobs.tap(toppings.findViewById(R.id.delivery_menu_group_container));
        final GroupSelectionDialogFragment group = (GroupSelectionDialogFragment) menu.getFragmentManager().findFragmentByTag("GroupSelectionDialog");
        OrderingServerRule.await(() -> group.getDialog() != null && group.getDialog().findViewById(R.id.confirm_group_selection).getHeight() > 0);
        LinearLayout options = (LinearLayout) group.getDialog().findViewById(R.id.delivery_menu_group_container);
        View jalapenos = null;
        // the options' rows stand after the group's hidden name, before its separator
        for (int i = 1; i < options.getChildCount() - 1; i++) {
            TextView name = (TextView) options.getChildAt(i).findViewById(R.id.delivery_menu_variant_name);
            Jobs.assertSeen(name);
            if (name.getText().toString().equals("Jalapenos")) {
                jalapenos = options.getChildAt(i);
            }
        }
        // Selects that topping; Done then closes the group dialog and keeps the choice for the
        // item dialog.
        Jobs.tap(jalapenos);
        TextView done = (TextView) group.getDialog().findViewById(R.id.confirm_group_selection);
        Jobs.assertSeen(done);
        assertEquals("Done", done.getText().toString());
        Jobs.tap(done);
        OrderingServerRule.await(() -> !group.isAdded());
        Jobs.tap(addToCart);
        OrderingServerRule.await(() -> !dialog.isAdded());
        assertEquals(1, menu.cart.getDishes().size());
        // The regular base at 35 plus 3 for the topping gives 38 for the one line.
        assertEquals(35.0 + 3, menu.cart.getDishes().get(0).getTotal_cost(), 0.001);
    }

    /** A closed restaurant takes no dishes. */
    @Test
    public void closedRestaurantTakesNoDishes() {
        DeliveryMenuActivity menu = openMenu(5);
        // Restaurant 5 is closed, so canOrder is false and canAddItem refuses one of its dishes
        // even with its second argument true.
        assertFalse(menu.canOrder);
        assertFalse(menu.canAddItem(item(menu, 5001), true));
    }
}
