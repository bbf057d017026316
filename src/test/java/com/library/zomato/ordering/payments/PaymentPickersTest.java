/*
 * Robolectric tests of the payment choice pages that ZFragmentContainerActivity hosts: the bank
 * picker, wallet linking and wallet top-up. Each page is picked by a boolean extra naming it plus
 * the data it needs, as the payment page would send them. host builds and sets up the activity and
 * keeps its controller, so every test must call host exactly once for tearDown to pause, stop and
 * destroy it. Outcomes are read from the activity's result code, result intent, dialogs and
 * toasts.
 */
package com.library.zomato.ordering.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.library.zomato.ordering.OrderingFixtures;
import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.http.RequestSender;
import com.library.zomato.ordering.http.ResponseParser;
import com.library.zomato.ordering.order.ZFragmentContainerActivity;
import com.library.zomato.ordering.utils.OrderUtils;

import org.apache.http.NameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentPickersTest {

    Application app;
    /**
     * Set only by host; tearDown relies on it.
     */
    ActivityController<ZFragmentContainerActivity> controller;

    @Before
    public void setUp() throws Exception {
        OrderingServerRule.start();
        app = RuntimeEnvironment.getApplication();
        OrderingFixtures.login(app);
    }

    @After
    public void tearDown() {
        // Runs the remaining lifecycle steps so each test's activity is taken down before the next
        // one starts.
        controller.pause().stop().destroy();
    }

    /** A page of ZFragmentContainerActivity, chosen by its extra, as PaymentDetailsFragment opens it. */
    ZFragmentContainerActivity host(Intent extras) {
        // The given extras are copied into a launch intent for the activity.
        controller = Robolectric.buildActivity(ZFragmentContainerActivity.class, new Intent(app, ZFragmentContainerActivity.class).putExtras(extras)).setup();
        return controller.get();
    }

    /** The bank list comes from the server; an inactive bank cannot be chosen, an active one is handed back. */
    @Test
    public void bankPickerHandsBackTheChosenBank() {
        // An empty PaymentMethodsCollection is passed; the bank list itself is fetched from the
        // server once the page is open.
        final ZFragmentContainerActivity host = host(new Intent().putExtra("NetBankingFragment", true).putExtra("mode", 1)
                .putExtra("paymentMethodsCollection", new PaymentMethodsCollection()));
        final LinearLayout popular = (LinearLayout) host.findViewById(R.id.popularBanksLayout);
        // Rows appear only after the bank list arrives, so the first child marks that it has been
        // loaded.
        OrderingServerRule.await(() -> popular.getChildCount() > 0);
        assertEquals(3, popular.getChildCount());
        assertEquals(1, ((LinearLayout) host.findViewById(R.id.allBanksLayout)).getChildCount());

        // The third popular bank is inactive: clicking it shows the bank_not_active message
        // instead of selecting it.
        popular.getChildAt(2).performClick();
        assertEquals(app.getString(R.string.bank_not_active), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The second popular bank is selected, and the action button then finishes the page with
        // RESULT_OK and bankId 202.
        popular.getChildAt(1).performClick();
        host.findViewById(R.id.action_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(202, shadowOf(host).getResultIntent().getIntExtra("bankId", 0));
    }

    /** An unlinked wallet asks for an OTP; the provider refuses the link and no wallet is handed back. */
    @Test
    public void walletLinkRefusedByTheProviderReturnsNoWallet() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The payment methods for res_id=2 are posted for synchronously and parsed, so the wallet
        // page gets the same data the payment page would pass.
        String url = OrderSDK.getInstance().getApi_server() + "order/payments/get_payment_methods.xml?res_id=2" + OrderUtils.getUrlParams(activity);
        PaymentMethodsCollection methods = ResponseParser.parsePaymentMethods(
                OrderUtils.getContent(RequestSender.sendPost(url, new ArrayList<NameValuePair>(), activity)));
        final ZFragmentContainerActivity host = host(new Intent().putExtra("WalletSelectionFragment", true).putExtra("paymentMethodsCollection", methods));
        LinearLayout unlinked = (LinearLayout) host.findViewById(R.id.unlinked_wallets_container);
        assertEquals(2, unlinked.getChildCount());

        // The first unlinked wallet is chosen and the buttons container clicked, which asks for an
        // OTP and opens CreateWalletFragment.
        unlinked.getChildAt(0).performClick();
        host.findViewById(R.id.buttons_container).performClick();
        OrderingServerRule.await(() -> host.getFragmentManager().findFragmentById(R.id.fragment) instanceof CreateWalletFragment);
        final CreateWalletFragment otp = (CreateWalletFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        // authReferenceId is filled once the server answers the OTP request, so the code is typed
        // and verified only after that.
        OrderingServerRule.await(() -> otp.authReferenceId.length() > 0);
        ((EditText) otp.getView().findViewById(R.id.wallet_otp)).setText("4321");
        otp.getView().findViewById(R.id.verify_otp).performClick();
        // The refused link ends the page, so the test waits for it to finish before reading the
        // toast and result.
        OrderingServerRule.await(host::isFinishing);
        assertEquals("The wallet provider could not link the wallet.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }

    /** The top-up page of a PayWallet, as the payment page opens it. */
    private ZFragmentContainerActivity topUpPage() {
        // The wallet is built in code with id 7, currency AED and a maximum amount of 10000.
        Wallet wallet = new Wallet();
        wallet.setWalletId(7);
        wallet.setType("paywallet");
        wallet.setWalletType("paywallet");
        wallet.setName("PayWallet");
        wallet.setCurrency("AED");
        wallet.setMaxAmount(10000);
        return host(new Intent().putExtra("ExternalWalletRechargeFragment", true).putExtra("wallet", wallet));
    }

    /** An amount typed from its decimal point (".5") keeps the top-up page open; the button waits for a number. */
    @Test
    public void walletTopUpAmountTypedFromItsDecimalPoint() {
        final ZFragmentContainerActivity host = topUpPage();
        EditText amount = (EditText) host.findViewById(R.id.recharge_amount_edittext);
        // A lone "." is not yet a number, so the button stays disabled; appending "5" gives ".5",
        // which enables it, and the page is still open.
        amount.append(".");
        assertFalse(host.findViewById(R.id.action_button).isEnabled());
        amount.append("5");
        assertTrue(host.findViewById(R.id.action_button).isEnabled());
        assertFalse(host.isFinishing());
    }

    /** A wallet top-up of a quick amount is declined by the provider; its message is shown and the page closes. */
    @Test
    public void walletTopUpDeclinedShowsTheMessage() {
        final ZFragmentContainerActivity host = topUpPage();
        ((LinearLayout) host.findViewById(R.id.add_amount_layout)).getChildAt(1).performClick();
        assertTrue(host.findViewById(R.id.action_button).isEnabled());
        host.findViewById(R.id.action_button).performClick();
        // The provider's decline is shown in an alert dialog after the server answers, so the
        // dialog is awaited.
        OrderingServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog declined = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The wallet provider declined the top-up.", shadowOf(declined).getMessage().toString());
        // Confirming the dialog closes the page.
        declined.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OrderingServerRule.await(host::isFinishing);
        // A decline ends with result code 79, which differs from RESULT_OK and RESULT_CANCELED.
        assertEquals(79, shadowOf(host).getResultCode());
    }
}
