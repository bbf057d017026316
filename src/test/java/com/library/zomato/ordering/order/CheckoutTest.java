package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.library.zomato.ordering.OrderingFixtures;
import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.UserAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    Application app;

    @Before
    public void setUp() throws Exception {
        OrderingServerRule.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The checkout page of a cart of two burgers of Grill Stack, for a guest with an address in Business Bay. */
    ZFragmentContainerActivity checkout() throws Exception {
        OrderingFixtures.login(app);
        OrderingFixtures.saveAddress(Robolectric.buildActivity(Activity.class).setup().get(), 102, "Bay Avenue 9");
        OrderSDK.startOnlineOrderingFromRestaurant(2, app);
        final DeliveryMenuActivity menu = Robolectric.buildActivity(DeliveryMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        OrderingServerRule.await(() -> !menu.allMenuItems.isEmpty());
        menu.allMenuItems.get(0).setQuantityInCart(2);
        menu.updateCart(menu.allMenuItems.get(0));
        menu.findViewById(R.id.delivery_menu_checkout).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("AddressSelectionFragment", false));
        return Robolectric.buildActivity(ZFragmentContainerActivity.class, intent).setup().get();
    }

    /** ORD-17, ORD-20, ORD-29: delivery to the saved address, paid in cash: the order is placed and its tracking page shown. */
    @Test
    public void deliveryOrderPaidInCashIsPlacedAndTracked() throws Exception {
        final ZFragmentContainerActivity host = checkout();
        final AddressSelectionFragment addresses = (AddressSelectionFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        OrderingServerRule.await(() -> addresses.selectedAddress != null);
        assertEquals("Bay Avenue 9", addresses.selectedAddress.getAddressText());
        addresses.proceedButton.performClick();
        OrderingServerRule.await(() -> host.getFragmentManager().findFragmentById(R.id.fragment) instanceof PaymentDetailsFragment);
        final PaymentDetailsFragment payment = (PaymentDetailsFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        OrderingServerRule.await(() -> payment.rootView.findViewById(R.id.action_button).isEnabled()
                && payment.order.getTotal().get(0).getTotal_cost() > 0);
        // 2 x 38, VAT 5%, delivery 7, packaging 2
        assertEquals(76 + 3.8 + 7 + 2, payment.order.getTotal().get(0).getTotal_cost(), 0.001);
        ((EditText) payment.rootView.findViewById(R.id.name)).setText("Asha");
        ((EditText) payment.rootView.findViewById(R.id.phone)).setText("501234567");
        payment.proceed();
        OrderingServerRule.await(() -> host.getFragmentManager().findFragmentByTag("TabDetails") != null);
        final TabDetailsFragment tab = (TabDetailsFragment) host.getFragmentManager().findFragmentByTag("TabDetails");
        OrderingServerRule.await(() -> tab.tab != null && tab.tab.getOrder() != null);
        assertEquals("Grill Stack", ((TextView) tab.rootView.findViewById(R.id.restaurant_name)).getText().toString());
        assertEquals("delivery", tab.tab.getDeliveryMode());
        assertTrue(shadowOf(host).getResultIntent().getBooleanExtra("wasOrderPlaced", false));
    }

    /** ORD-18: a new address is saved with its area and handed back. */
    @Test
    public void newAddressIsSavedAndReturned() {
        OrderingFixtures.login(app);
        Intent intent = new Intent(app, ZFragmentContainerActivity.class);
        intent.putExtra("AddAddressFragment", true);
        intent.putExtra("resId", 2);
        final ZFragmentContainerActivity host = Robolectric.buildActivity(ZFragmentContainerActivity.class, intent).setup().get();
        final AddUserAddressFragment form = (AddUserAddressFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        form.subzoneInput.setText("bay");
        // the nearby areas may show first; the search answer replaces them
        OrderingServerRule.await(() -> form.subzoneAdapter.getGroupCount() > 0 && form.subzoneAdapter.getChildrenCount(0) > 0
                && ((DeliverySubzone) form.subzoneAdapter.getChild(0, 0)).getName().contains("Bay"));
        form.subzoneAdapter.select((DeliverySubzone) form.subzoneAdapter.getChild(0, 0));
        form.addressLine1Input.setText("Tower 2, Flat 1203");
        form.aliasInput.setText("Home");
        form.saveButton.performClick();
        OrderingServerRule.await(() -> host.isFinishing());
        UserAddress saved = (UserAddress) shadowOf(host).getResultIntent().getSerializableExtra("address");
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("Business Bay", saved.getDeliverySubzoneName());
        assertEquals("Tower 2, Flat 1203", saved.getAddressText());
        assertTrue(saved.getId() > 0 && saved.isRestaurantDelivers());
    }

    /** ORD-19: the partner-chain address form finds the store of the locality and opens its menu. */
    @Test
    public void partnerChainAddressFindsItsStore() {
        OrderingFixtures.login(app);
        Intent intent = new Intent(app, ZFragmentContainerActivity.class);
        intent.putExtra("DominosUserAddressFragment", true);
        intent.putExtra("res_id", 6);
        final ZFragmentContainerActivity host = Robolectric.buildActivity(ZFragmentContainerActivity.class, intent).setup().get();
        final DominosAddUserAddressFragment form = (DominosAddUserAddressFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        OrderingServerRule.await(() -> form.selectedSubzone != null && form.addressAdapter != null);
        form.subzoneInput.getOnItemClickListener().onItemClick(null, null, 1, 0);
        form.flatNoInput.setText("12");
        form.streetNoInput.setText("Bay Square 4");
        form.saveButton.performClick();
        OrderingServerRule.await(() -> shadowOf(host).getNextStartedActivityForResult() != null || host.isFinishing());
        Intent menu = shadowOf(app).getNextStartedActivity();
        assertEquals(DeliveryMenuActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals(6, menu.getIntExtra("res_id", 0));
        assertTrue(menu.getBooleanExtra("is_dominos", false));
        assertEquals("Business Bay", ((UserAddress) menu.getSerializableExtra("selectedAddress")).getDeliverySubzoneName());
    }
}
