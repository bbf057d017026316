/*
 * Robolectric tests that drive the checkout payment page against a local ordering server and check
 * how the page reacts to what the server answers: promo checks, refused order result codes, a
 * refused new card, a net banking gateway reply and the terms link. Each test builds a checkout
 * host through OrderingFixtures.checkout, reaches the priced payment page through paymentPage,
 * then acts on views and waits with OrderingServerRule.await, because server answers land after
 * the triggering call returns. setUp must start the server before anything touches the app, and
 * tearDown closes the checkout after every test.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.library.zomato.ordering.OrderingFixtures;
import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.payments.CardProcessFragment;
import com.library.zomato.ordering.payments.PaymentWebview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Fetched again in setUp for every test; used to build fixtures and to read resource strings
     * that assertions compare against.
     */
    Application app;

    @Before
    public void setUp() throws Exception {
        // Started before the application is read and before any fixture runs, so every request the
        // fixtures or pages send has a server to answer it.
        OrderingServerRule.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Closing the checkout after each test keeps one test's cart and host from carrying over
        // into the next.
        OrderingFixtures.closeCheckout();
    }

    /** The payment page of a cart of Grill Stack burgers, once the server priced it. */
    PaymentDetailsFragment paymentPage(final ZFragmentContainerActivity host) {
        // The host opens on the address page in R.id.fragment; the payment page only replaces it
        // after proceed is clicked.
        final AddressSelectionFragment addresses = (AddressSelectionFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        // Proceed is clicked only once an address has been loaded and selected, since the
        // selection arrives from the server after the page opens.
        OrderingServerRule.await(() -> addresses.selectedAddress != null);
        addresses.proceedButton.performClick();
        // The fragment swap happens later, so the container is polled until it holds a
        // PaymentDetailsFragment, and only then is it read.
        OrderingServerRule.await(() -> host.getFragmentManager().findFragmentById(R.id.fragment) instanceof PaymentDetailsFragment);
        final PaymentDetailsFragment payment = (PaymentDetailsFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        // priced: the button's spinner goes (the payment options enable the button before the cart answers)
        OrderingServerRule.await(() -> payment.rootView.findViewById(R.id.action_button_progress).getVisibility() == View.GONE
                && payment.rootView.findViewById(R.id.action_button).isEnabled());
        ((EditText) payment.rootView.findViewById(R.id.name)).setText("Asha");
        ((EditText) payment.rootView.findViewById(R.id.phone)).setText("501234567");
        // The name and phone fields are filled before returning, so no test reaches proceed with
        // empty contact fields.
        return payment;
    }

    /** A promo code is checked by the server; a valid one is applied, an unusable one refused with its reason. */
    @Test
    public void promoCodesAreValidated() throws Exception {
        final PaymentDetailsFragment payment = paymentPage(OrderingFixtures.checkout(app, 3));
        EditText promo = (EditText) payment.rootView.findViewById(R.id.promo_text);
        promo.performClick();
        promo.setText("FIRST50");
        // applyPromo sends the typed code to the server; the page is updated only when the answer
        // arrives.
        payment.applyPromo(promo);
        // The refusal is shown as an alert dialog, so its appearance marks that the answer has
        // been handled and cartPromo can be read.
        OrderingServerRule.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A refused code still sets cartPromo, with isValid false and the server's reason carried
        // as its message.
        assertTrue(payment.cartPromo != null && !payment.cartPromo.isValid());
        assertEquals("This code cannot be used with cash on delivery", payment.cartPromo.getMessage());

        // The same field is reused, so the second code replaces the refused one.
        promo.performClick();
        promo.setText("FLAT20");
        payment.applyPromo(promo);
        // the promo is parsed in the background, and applied (with its toast) on the main thread after
        OrderingServerRule.await(() -> payment.cartPromo != null && payment.cartPromo.isValid()
                && ShadowToast.getTextOfLatestToast() != null);
        // The discount is a double, compared with a tolerance of 0.001.
        assertEquals(20.0, payment.cartPromo.getDiscountAmount(), 0.001);
        // The toast text comes from the app's own resource, not from the server.
        assertEquals(app.getString(R.string.promo_code_applied), ShadowToast.getTextOfLatestToast());
    }

    /** The order result codes: closed restaurant (2), dish gone (3), the same order again asks first (5). */
    @Test
    public void refusedOrdersShowTheirDialogs() {
        // Logged in first, so the orders below are placed as that user.
        OrderingFixtures.login(app);
        // A bare activity is enough: each refusal adds its dialog fragment, under a tag, to this
        // activity's fragment manager.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // placeOrder hands back the parsed response directly, and its code decides which dialog
        // the app then shows.
        PaymentResponse closed = OrderingFixtures.placeOrder(activity, OrderingFixtures.orderParams(5, OrderingFixtures.dish(5001, "Chicken shawarma", 2, 15)));
        assertEquals(2, closed.getCode());
        // The dialog appears after the response is returned, so it is awaited rather than checked
        // at once.
        OrderingServerRule.await(() -> activity.getFragmentManager().findFragmentByTag("DeliveryClosedDialog") != null);

        PaymentResponse changed = OrderingFixtures.placeOrder(activity, OrderingFixtures.orderParams(2, OrderingFixtures.dish(9999, "Old special", 1, 40)));
        assertEquals(3, changed.getCode());
        OrderingServerRule.await(() -> activity.getFragmentManager().findFragmentByTag("OrderChangedDialog") != null);

        // The same Bundle is sent twice so the server sees an identical order: the first succeeds,
        // the second answers code 5.
        android.os.Bundle params = OrderingFixtures.orderParams(2, OrderingFixtures.dish(2003, "Lemonade", 2, 14));
        assertEquals("success", OrderingFixtures.placeOrder(activity, params).getStatus());
        assertEquals(5, OrderingFixtures.placeOrder(activity, params).getCode());
        // Code 5 shows a plain AlertDialog asking for confirmation rather than a tagged fragment,
        // so it is read through ShadowAlertDialog.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A one-element array lets the anonymous listener hand the response out, since captured
        // locals must be effectively final.
        final PaymentResponse[] again = {null};
        com.library.zomato.ordering.http.OrderListener listener = new com.library.zomato.ordering.http.OrderListener() {
            public void onRequestStarted(int requestId, int status, String message, Object data) {
            }

            // Every finished request is cast to PaymentResponse, so the confirmed resend must be
            // the only request finishing while the listener is registered.
            public void onRequestFinished(int requestId, int uid, int status, Object response, int time, boolean success, String message) {
                again[0] = (PaymentResponse) response;
            }
        };
        // Registered before the confirm button is clicked so the resend's answer cannot be missed,
        // and removed right after it arrives.
        com.library.zomato.ordering.http.OrderRequests.addListener(listener);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        OrderingServerRule.await(() -> again[0] != null);
        com.library.zomato.ordering.http.OrderRequests.removeListener(listener);
        assertEquals("success", again[0].getStatus());
    }

    /** A new card goes to the card tokeniser, which refuses it: no order is placed. */
    @Test
    public void newCardIsRefusedByTheTokeniser() throws Exception {
        final ZFragmentContainerActivity host = OrderingFixtures.checkout(app, 2);
        PaymentDetailsFragment payment = paymentPage(host);
        // Choosing the card container selects payment by a new card; proceed then opens the card
        // form in place of the payment page.
        payment.rootView.findViewById(R.id.card_container).performClick();
        payment.proceed();
        // The card form replaces the payment page asynchronously, so the container is polled
        // before it is read.
        OrderingServerRule.await(() -> host.getFragmentManager().findFragmentById(R.id.fragment) instanceof CardProcessFragment);
        CardProcessFragment card = (CardProcessFragment) host.getFragmentManager().findFragmentById(R.id.fragment);
        com.library.zomato.ordering.paymentkitdroid.ZFieldHolder form = (com.library.zomato.ordering.paymentkitdroid.ZFieldHolder)
                card.getView().findViewById(R.id.field_holder);
        // The card form keeps number, month, two-digit year and CVV in separate fields of the
        // ZFieldHolder.
        form.getCardNumHolder().setCardNumberEditText("4111111111111111");
        form.getMonthField().setText("12");
        form.getYearField().setText("35");
        form.getCvvField().setText("123");
        ((EditText) card.getView().findViewById(R.id.first_name)).setText("Asha");
        ((EditText) card.getView().findViewById(R.id.last_name)).setText("Rao");
        // Submitting sends the card to the tokeniser; its refusal is reported as a toast with the
        // awaited text.
        card.getView().findViewById(R.id.submit_add_credit).performClick();
        OrderingServerRule.await(() -> "The card could not be verified.".equals(ShadowToast.getTextOfLatestToast()));
        // No fragment tagged TabDetails exists, which this test takes as the flow having stopped
        // at the refused card.
        assertTrue(host.getFragmentManager().findFragmentByTag("TabDetails") == null);
    }

    /** Net banking goes to the gateway page; the gateway answers unpaid and the transaction is cancelled. */
    @Test
    public void netBankingPaymentIsLeftUnpaidByTheGateway() throws Exception {
        final ZFragmentContainerActivity host = OrderingFixtures.checkout(app, 2);
        PaymentDetailsFragment payment = paymentPage(host);
        // The bank comes back in an Intent extra named bankId, the same key the bank picker
        // returns.
        Intent bank = new Intent().putExtra("bankId", 201);
        // The picker's result is fed straight to the page, so no picker activity is started.
        payment.onActivityResult(payment.REQUEST_NETBANKING, Activity.RESULT_OK, bank);
        payment.proceed();
        // The gateway page is added as a fragment tagged PaymentWebview.
        OrderingServerRule.await(() -> host.getFragmentManager().findFragmentByTag("PaymentWebview") != null);
        PaymentWebview gateway = (PaymentWebview) host.getFragmentManager().findFragmentByTag("PaymentWebview");
        WebView webView = (WebView) gateway.getView().findViewById(R.id.webView);
        String checkout = shadowOf(webView).getLastLoadedUrl();
        // The checkout URL must sit under the local server's base, read from the system property
        // local.server.url.
        assertTrue(checkout.startsWith(System.getProperty("local.server.url") + "/ordering/gateway/checkout"));
        String responseUrl = System.getProperty("local.server.url") + "/ordering/gateway/response?status=failed&message=Payment+not+completed";
        // The response URL is handed straight to the WebView's client, as a navigation would be;
        // its status=failed is what leads to the cancelled dialog.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, responseUrl);
        // Read without waiting, so the dialog must already exist when shouldOverrideUrlLoading
        // returns.
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(cancelled);
        assertEquals(app.getString(R.string.transaction_cancelled), shadowOf(cancelled).getTitle().toString());
    }

    /** The terms link of the payment page opens the terms page of the local server. */
    @Test
    public void termsLinkOpensTheTermsPage() throws Exception {
        final ZFragmentContainerActivity host = OrderingFixtures.checkout(app, 1);
        PaymentDetailsFragment payment = paymentPage(host);
        TextView terms = (TextView) payment.rootView.findViewById(R.id.terms_and_conditions_text);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        // The click only starts an activity, so the started intent is taken from the host and a
        // ZWebView is built from it to see what it loads.
        ZWebView page = Robolectric.buildActivity(ZWebView.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The expected URL is the local server's base followed by the terms page path.
        assertEquals(System.getProperty("local.server.url") + "/www.ordering.example/terms_mobile.html", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals(app.getString(R.string.terms_of_service), page.getSupportActionBar().getTitle().toString());
    }
}
