/*
 * Walks a guest's checkout end to end under Robolectric against the local ordering server, and
 * also tests a partner chain's address form. Robolectric starts no activities on its own. Each
 * step therefore reads the intent the previous screen fired through its shadow and builds the next
 * activity from it. Results between separately built activities are handed back by hand with
 * receiveResult. Tests poll OrderingServerRule.await until each page has loaded before touching
 * it.
 */
package com.library.zomato.ordering.order;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.library.zomato.ordering.OrderingFixtures;
import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.UserAddress;
import com.obrivia.app.features.Jobs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        // Only started here; logging in happens inside each test's path.
        OrderingServerRule.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The checkout page of a cart of two burgers of Grill Stack, for a new guest (no saved address). */
    ZFragmentContainerActivity checkout() throws Exception {
        OrderingFixtures.login(app);
        OrderSDK.startOnlineOrderingFromRestaurant(2, app);
        // startOnlineOrderingFromRestaurant only fires an intent; the menu activity is built from
        // that intent here.
        final DeliveryMenuActivity menu = Robolectric.buildActivity(DeliveryMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        OrderingServerRule.await(() -> !menu.allMenuItems.isEmpty());
        // The quantity is set on the menu item and then pushed to the cart with updateCart before
        // the checkout button is pressed.
        menu.allMenuItems.get(0).setQuantityInCart(2);
        menu.updateCart(menu.allMenuItems.get(0));
        menu.findViewById(R.id.delivery_menu_checkout).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // A guest with no saved address goes to address selection first, in a
        // ZFragmentContainerActivity that this boolean extra tells which fragment to host.
        assertTrue(intent.getBooleanExtra("AddressSelectionFragment", false));
        return Robolectric.buildActivity(ZFragmentContainerActivity.class, intent).setup().get();
    }

    /** A guest with no address adds one at checkout (at a phone's size) and pays cash: the order is placed, its tracking page shown and refreshed. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void newAddressAtCheckoutThenCashOrderIsPlacedAndTracked() throws Exception {
        final ZFragmentContainerActivity host = checkout();
        final AddressSelectionFragment addresses = (AddressSelectionFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        // The address list loads from the server; the progress container turns GONE once it has.
        OrderingServerRule.await(() -> addresses.rootView.findViewById(R.id.progress_container).getVisibility() == View.GONE);
        // the add-address row and the delivery/pickup choice show with their words
        for (int id : new int[] {R.id.add_address_header, R.id.delivery_text, R.id.pick_up_text, R.id.pickup_header}) {
            Jobs.assertSeen(addresses.rootView.findViewById(id));
            assertTrue(((TextView) addresses.rootView.findViewById(id)).getText().length() > 0);
        }
        Jobs.tap(addresses.rootView.findViewById(R.id.add_address_container));
        // The intent is kept because receiveResult below must be given the same one to match the
        // request.
        Intent add = shadowOf(host).getNextStartedActivityForResult().intent;
        final ZFragmentContainerActivity formHost = Robolectric.buildActivity(ZFragmentContainerActivity.class, add).setup().get();
        final AddUserAddressFragment form = (AddUserAddressFragment) formHost.getFragmentManager().findFragmentById(R.id.fragment);
        // the restaurant's delivery areas, handed over by the address page
        for (int i = 0; i < form.subzoneAdapter.getChildrenCount(0); i++) {
            if (((DeliverySubzone) form.subzoneAdapter.getChild(0, i)).getName().equals("Business Bay")) {
                form.subzoneAdapter.select((DeliverySubzone) form.subzoneAdapter.getChild(0, i));
            }
        }
        form.addressLine1Input.setText("Tower 2, Flat 1203");
        form.aliasInput.setText("Home");
        form.saveButton.performClick();
        OrderingServerRule.await(() -> formHost.isFinishing());
        // The form host has finished with a result; it is delivered to the address page by hand,
        // which then picks up the new address.
        shadowOf(host).receiveResult(add, shadowOf(formHost).getResultCode(), shadowOf(formHost).getResultIntent());
        OrderingServerRule.await(() -> addresses.selectedAddress != null);
        assertEquals("Business Bay", addresses.selectedAddress.getDeliverySubzoneName());
        assertEquals("Tower 2, Flat 1203", addresses.selectedAddress.getAddressText());
        assertTrue(addresses.proceedButton.getVisibility() == View.VISIBLE && addresses.proceedButton.isEnabled());
        // the new address in the list, the choice and the proceed button, all on the screen
        View address = ((android.view.ViewGroup) addresses.rootView.findViewById(R.id.valid_addresses_internal_container)).getChildAt(0);
        // Child 0 is the new address, the only one this guest has; its height is 0 until it is
        // laid out, so the on-screen check waits for layout.
        OrderingServerRule.await(() -> address.getHeight() > 0);
        Jobs.assertSeen(address.findViewById(R.id.address_text));
        Jobs.tap(addresses.rootView.findViewById(R.id.delivery_container));
        Jobs.assertSeen(addresses.rootView.findViewById(R.id.proceedTextView));
        Jobs.tap(addresses.proceedButton);
        OrderingServerRule.await(() -> host.getFragmentManager().findFragmentById(R.id.fragment) instanceof PaymentDetailsFragment);
        final PaymentDetailsFragment payment = (PaymentDetailsFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        // The payment page enables its button and fills the totals only after the server prices
        // the order; checking the total as well avoids reading a cost of 0.
        OrderingServerRule.await(() -> payment.rootView.findViewById(R.id.action_button).isEnabled()
                && payment.order.getTotal().get(0).getTotal_cost() > 0);
        // 2 x 38, VAT 5%, delivery 7, packaging 2
        assertEquals(76 + 3.8 + 7 + 2, payment.order.getTotal().get(0).getTotal_cost(), 0.001);
        ((EditText) payment.rootView.findViewById(R.id.name)).setText("Asha");
        ((EditText) payment.rootView.findViewById(R.id.phone)).setText("501234567");
        // proceed() is called directly once the name and phone are filled, placing the cash order.
        payment.proceed();
        OrderingServerRule.await(() -> host.getFragmentManager().findFragmentByTag("TabDetails") != null);
        final TabDetailsFragment tab = (TabDetailsFragment) host.getFragmentManager().findFragmentByTag("TabDetails");
        OrderingServerRule.await(() -> tab.tab != null && tab.tab.getOrder() != null);
        assertEquals("Grill Stack", ((TextView) tab.rootView.findViewById(R.id.restaurant_name)).getText().toString());
        assertEquals("delivery", tab.tab.getDeliveryMode());
        // The host's result tells whoever started checkout that an order was placed.
        assertTrue(shadowOf(host).getResultIntent().getBooleanExtra("wasOrderPlaced", false));
        // the order's tab broadcast reaches the page shown, which reloads the tab
        OrderingServerRule.await(() -> tab.rootView.findViewById(R.id.waiting_overlay).getVisibility() == View.GONE);
    }

    /** The partner-chain address form finds the store of the locality and opens its menu. */
    @Test
    public void partnerChainAddressFindsItsStore() {
        OrderingFixtures.login(app);
        Intent intent = new Intent(app, ZFragmentContainerActivity.class);
        intent.putExtra("DominosUserAddressFragment", true);
        intent.putExtra("res_id", 6);
        final ZFragmentContainerActivity host = Robolectric.buildActivity(ZFragmentContainerActivity.class, intent).setup().get();
        final DominosAddUserAddressFragment form = (DominosAddUserAddressFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        // Both the selected subzone and the address adapter arrive from the server, and the item
        // click below needs them.
        OrderingServerRule.await(() -> form.selectedSubzone != null && form.addressAdapter != null);
        // Passes a null parent and view, so the listener works only from position 1 of its list.
        form.subzoneInput.getOnItemClickListener().onItemClick(null, null, 1, 0);
        form.flatNoInput.setText("12");
        form.streetNoInput.setText("Bay Square 4");
        form.saveButton.performClick();
        OrderingServerRule.await(() -> shadowOf(host).getNextStartedActivityForResult() != null || host.isFinishing());
        // Read from the application's shadow, where this start is recorded, with the partner flag,
        // the restaurant id and the chosen address as extras.
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(DeliveryMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(6, menu.getIntExtra("res_id", 0));
        assertTrue(menu.getBooleanExtra("is_dominos", false));
        assertEquals("Business Bay", ((UserAddress) menu.getSerializableExtra("selectedAddress")).getDeliverySubzoneName());
    }
}
