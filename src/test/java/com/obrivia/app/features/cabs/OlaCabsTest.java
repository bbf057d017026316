/*
 * Robolectric tests of the cab provider flows against local servers: linking the account, fares
 * before and after a drop is picked, booking, tracking, cancelling, coupon checks, the history
 * sheet, and signing in from Ride now. Tests either drive the discover screen through
 * CabScreenTest's helpers (openCabs, page, pick, pickDrop, rate) or call OlaRequestsPresenter
 * directly. In the direct calls, each callback's result goes into a one-element array that
 * LocalRun.await then polls. A token built from the method name gives each test its own account,
 * so rides that one test books never appear in another test's history.
 */
package com.obrivia.app.features.cabs;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.cabridebookingola.OlaAuthResponse;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingData;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingRequest;
import com.obrivia.app.models.rideavailabilityprodola.OlaProdRideAvailability;
import com.obrivia.app.models.ridecancellationola.OlaRIdeCancellationGetData;
import com.obrivia.app.models.ridetrackingola.OlaCabTrackRideData;
import com.obrivia.app.presenter.OlaRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import host.PhoneGeocoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tests run under MainApplication; those that open the cab page add a tall screen or the
 * geocoder shadow through their own Config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class OlaCabsTest {

    /**
     * The LocalRun rule holds the local servers that the tests reach through local.servers.
     */
    @Rule
    public final LocalRun local = new LocalRun();

    /**
     * TestName exposes the running method's name, which signedIn reads.
     */
    @Rule
    public final TestName name = new TestName();

    /**
     * This runs before every test; because the token comes from the method name, a rerun of one
     * test reuses its account while different tests never share one.
     */
    @Before
    public void signedIn() {
        // one account a test: the servers keep each account's ride for the whole run
        PreferenceUtils.setCurrentUserToken("j11-" + name.getMethodName());
    }

    /**
     * An Indian user signed in to Ola: fares to the picked drop, a
     * booking, its ride card's arrival time moving on a refresh, the cancel, and the ride listed.
     */
    @Test
    @Config(qualifiers = "h2000dp", shadows = PhoneGeocoder.class)
    public void bookTrackCancelAndListThroughTheCabScreen() throws Exception {
        // The callback writes into a final one-element array because the anonymous class can only
        // capture effectively final locals.
        final boolean[] linked = new boolean[1];
        // Links the account by sending the code the login server issued; the flag set after the
        // wait marks the link, and the sign-in test sets that flag to false instead.
        new OlaRequestsPresenter().sendOlaAuthToken(new OlaRequestsPresenter.OlaPresenterAuthSendSuccess() {
            public void onSuccess(OlaAuthResponse response) {
                linked[0] = true;
            }

            // Left empty, so on an error linked stays false and the wait never sees success.
            public void onOlaAuthTokenError() {
            }
        }, local.servers.cabLogin.issue("ola"));
        LocalRun.await(() -> linked[0]);
        PreferenceUtils.setPrefKeyAuthOla(true);

        // openCabs opens discover at these coordinates and taps its cab tile; page(screen, 0) then
        // selects the first tab and returns its card list.
        ActivityDiscover screen = CabScreenTest.openCabs("IN", 12.9716, 77.5946);
        RecyclerView cards = CabScreenTest.page(screen, 0);
        // before a drop, fares of a few hundred rupees; the picked drop prices its own trip
        LocalRun.await(() -> CabScreenTest.rate(cards).matches(".*\\d.*"));
        // The first fare is saved so that the next wait can detect the change the picked drop
        // brings.
        String noDrop = CabScreenTest.rate(cards);
        // The bounds allow two or three digits on each side; for example, "180 - 240" matches,
        // while "1200 - 1500" does not.
        assertTrue(noDrop, noDrop.matches("\\d{2,3} - \\d{2,3}"));
        CabScreenTest.pickDrop(screen, "MG Road");
        LocalRun.await(() -> !CabScreenTest.rate(cards).equals(noDrop));
        assertTrue(CabScreenTest.rate(cards).matches("\\d{2,3} - \\d{2,3}"));
        // The booking path: pick the first car, tap Ride now, then tap the confirmation's positive
        // button.
        Jobs.tap(cards.getChildAt(0).findViewById(R.id.wrapper));
        Jobs.tap(screen.findViewById(R.id.btn_ride_now));
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The booking is taken as shown once a driver name view can be found on the screen.
        LocalRun.await(() -> screen.findViewById(R.id.txt_driver_name) != null);
        TextView eta = screen.findViewById(R.id.textview_eta);
        // The first eta is saved so the refresh shows as changed text; the pattern then requires,
        // for example, "Eta: 7 mins".
        String first = eta.getText().toString();
        Jobs.tap(screen.findViewById(R.id.imagebutton_refresh));
        LocalRun.await(() -> !eta.getText().toString().equals(first));
        assertTrue(eta.getText().toString().matches("Eta: \\d+ mins"));

        // The cancel is confirmed by its toast text, and the history is then opened as a dialog.
        Jobs.tap(screen.findViewById(R.id.txt_action_cancel_ride));
        LocalRun.await(() -> ShadowToast.showedToast(screen.getString(R.string.ride_cancelled_flying_instead)));
        Jobs.tap(screen.findViewById(R.id.ride_history));
        LocalRun.await(() -> ShadowDialog.getLatestDialog() != null);
        RecyclerView rides = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Exactly one row is expected, since this test's account has booked only this ride.
        LocalRun.await(() -> rides.getChildCount() == 1);
        assertEquals("Cancelled", ((TextView) rides.getChildAt(0).findViewById(R.id.txt_ride_status)).getText().toString());
        // the ride's ends named by the phone's geocoder: from the phone's place to the picked drop
        assertEquals("MG Road, Bengaluru, Karnataka, India", ((TextView) rides.getChildAt(0).findViewById(R.id.txt_starting_point)).getText().toString());
        assertEquals("MG Road, Bengaluru, Karnataka, India", ((TextView) rides.getChildAt(0).findViewById(R.id.txt_ending_point)).getText().toString());
    }

    /** The pickup moved to another place: the Ola cards show the arrival times Ola gives there, not the first place's. */
    @Test
    @Config(qualifiers = "h2000dp", shadows = PhoneGeocoder.class)
    public void cardsShowTheTimesForANewPickup() throws Exception {
        // Opens at the first coordinates and records the eta shown there before the second place's
        // availability is asked for.
        ActivityDiscover screen = CabScreenTest.openCabs("IN", 19.0596, 72.8295);
        RecyclerView cards = CabScreenTest.page(screen, 0);
        LocalRun.await(() -> cards.getChildCount() > 0);
        String before = eta(cards);
        final OlaProdRideAvailability[] there = new OlaProdRideAvailability[1];
        // Availability for the new pickup is queried straight from the presenter, so the expected
        // card text comes from the server's own answer instead of a fixed value.
        new OlaRequestsPresenter().getOlaProdRideAvailabilityDataFromApi(new OlaRequestsPresenter.OlaPresenterToView() {
            public void onRideAvailabilityProdReceived(OlaProdRideAvailability rides) {
                there[0] = rides;
            }

            public void onErrorRideAvailabilityProdReceived() {
            }
        }, "18.922", "72.8347");
        LocalRun.await(() -> there[0] != null);
        // The card shows the first category's eta followed by " min"; for example, an eta of 4
        // gives "4 min".
        String expected = there[0].getCategories().get(0).getEta() + " min";
        // The two places must differ in time; otherwise the final wait would pass without the
        // pickup change having any effect.
        assertNotEquals(before, expected);

        // The new pickup is picked through the from field's place search, and the first card must
        // then show its time.
        CabScreenTest.pick(screen, R.id.source_wrapper, "Gateway of India");
        LocalRun.await(() -> eta(cards).equals(expected));
    }

    /** A car picked and the list scrolled on to the next: a typed coupon is checked, not refused as if no car were picked. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void couponIsCheckedAfterTheCarsAreScrolled() throws Exception {
        ActivityDiscover screen = CabScreenTest.openCabs("IN", 12.9716, 77.5946);
        RecyclerView cards = CabScreenTest.page(screen, 0);
        LocalRun.await(() -> cards.getChildCount() > 0);
        // A car is picked first, and scrolling to position 1 then rebinds rows; in that case the
        // coupon check must still see the picked car.
        Jobs.tap(cards.getChildAt(0).findViewById(R.id.wrapper));
        cards.scrollToPosition(1);
        // The wait requires position 1 to have a view holder, so the next card is laid out before
        // the coupon is typed.
        LocalRun.await(() -> cards.findViewHolderForAdapterPosition(1) != null);
        ((EditText) screen.findViewById(R.id.text_add_to_chat)).setText("FIRST50");
        // The check passes only when the validated toast shows for the typed code.
        Jobs.tap(screen.findViewById(R.id.imagebutton_validate_coupon));
        LocalRun.await(() -> ShadowToast.showedToast(screen.getString(R.string.validated_Its_legit_)));
    }

    /** Ola: the history sheet tracks the booked ride and cancels it. */
    @Test
    public void historySheetTracksTheCurrentRideAndCancelsIt() {
        OlaRequestsPresenter ola = new OlaRequestsPresenter();
        final boolean[] linked = new boolean[1];
        ola.sendOlaAuthToken(new OlaRequestsPresenter.OlaPresenterAuthSendSuccess() {
            public void onSuccess(OlaAuthResponse response) {
                linked[0] = true;
            }

            public void onOlaAuthTokenError() {
            }
        }, local.servers.cabLogin.issue("ola"));
        LocalRun.await(() -> linked[0]);
        PreferenceUtils.setPrefKeyAuthOla(true);
        // The coordinates and category fill a booking request that goes straight through the
        // presenter, without the cab screen.
        OlaCabRideBookingRequest request = new OlaCabRideBookingRequest();
        request.setPickupLat(19.0760);
        request.setPickupLng(72.8777);
        request.setDropLat(19.0176);
        request.setDropLng(72.8562);
        request.setCategory("mini");
        // book waits until the booking callback fires and returns its data.
        OlaCabRideBookingData booked = book(ola, request);
        // as the Ola tab keeps a booking for the ride card and the history sheet
        PreferenceUtils.setOlaCabDetails(new Gson().toJson(booked, OlaCabRideBookingData.class));

        // Tracking is requested with the user token and the booking id from book; a non-null
        // status shows the server knows the ride.
        final OlaCabTrackRideData[] tracked = new OlaCabTrackRideData[1];
        ola.getOlaCabRideTrackDataFromApi(new OlaRequestsPresenter.OlaPresenterForRideTrack() {
            public void onTrackDataReceived(OlaCabTrackRideData body) {
                tracked[0] = body;
            }

            public void onErrorReceived() {
            }
        }, PreferenceUtils.getCurrentUserToken(""), booked.getBookingId());
        LocalRun.await(() -> tracked[0] != null);
        assertNotNull(tracked[0].getBookingStatus());

        // A plain FragmentActivity hosts the sheet; the cab number check shows that the ride it
        // lists is the booking stored above.
        FragmentActivity cabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomSheetHistory sheet = new BottomSheetHistory();
        sheet.show(cabs.getSupportFragmentManager(), "history");
        // The dialog is waited for before any lookup, because show commits the fragment
        // asynchronously.
        LocalRun.await(() -> sheet.getDialog() != null);
        View content = sheet.getDialog().findViewById(R.id.current_ride_wrapper);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(booked.getCabNumber(),
                ((TextView) sheet.getDialog().findViewById(R.id.textview_cabnumber)).getText().toString());

        // Cancelling must hide the current ride, show the cancel toast, and clear the stored
        // details to the empty string.
        sheet.getDialog().findViewById(R.id.button_cancelride).performClick();
        LocalRun.await(() -> content.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast(cabs.getString(R.string.ride_cancelled_flying_instead)));
        assertEquals("", PreferenceUtils.getOlaCabDetails(""));
    }

    /** Ola: past rides are listed with their state's words; only an open ride offers a cancel. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void historyRowsShowEachRideStateAndCancelTheOpenOne() {
        OlaRequestsPresenter ola = new OlaRequestsPresenter();
        final boolean[] linked = new boolean[1];
        ola.sendOlaAuthToken(new OlaRequestsPresenter.OlaPresenterAuthSendSuccess() {
            public void onSuccess(OlaAuthResponse response) {
                linked[0] = true;
            }

            public void onOlaAuthTokenError() {
            }
        }, local.servers.cabLogin.issue("ola"));
        LocalRun.await(() -> linked[0]);
        PreferenceUtils.setPrefKeyAuthOla(true);
        OlaCabRideBookingRequest request = new OlaCabRideBookingRequest();
        request.setPickupLat(28.6139);
        request.setPickupLng(77.2090);
        request.setDropLat(28.5921);
        request.setDropLng(77.2270);
        request.setCategory("prime");
        // The first booking is cancelled before the second is made, so the history holds one
        // cancelled ride and one open ride.
        final String first = book(ola, request).getBookingId();
        final boolean[] cancelled = new boolean[1];
        // Only onCabRideCancellingDone records anything; the other two callbacks are left empty.
        ola.postOlaCabRideCancelDataFromApi(new OlaRequestsPresenter.OlaPresenterToCabBookedView() {
            public void onCabRideBookingDone(OlaCabRideBookingData data) {
            }

            public void onOlaAuthError() {
            }

            public void onCabRideCancellingDone(OlaRIdeCancellationGetData body) {
                cancelled[0] = true;
            }
        }, first, "No Reason");
        LocalRun.await(() -> cancelled[0]);
        // The same request is booked again, and its booking id identifies the open ride.
        final String open = book(ola, request).getBookingId();

        FragmentActivity cabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomSheetHistory sheet = new BottomSheetHistory();
        sheet.show(cabs.getSupportFragmentManager(), "history");
        LocalRun.await(() -> sheet.getDialog() != null);
        final RecyclerView rows = (RecyclerView) sheet.getDialog().findViewById(R.id.recycler_view);
        // Exactly two rows are expected, since this test's account has made only these two
        // bookings.
        LocalRun.await(() -> rows.getChildCount() == 2);
        // Rows are found by booking id rather than by position, so the order of the list does not
        // matter.
        View openRow = rowOf(rows, open);
        View cancelledRow = rowOf(rows, first);
        assertEquals("Call driver", ((TextView) openRow.findViewById(R.id.txt_ride_status)).getText().toString());
        assertEquals("Cancelled", ((TextView) cancelledRow.findViewById(R.id.txt_ride_status)).getText().toString());
        assertEquals(View.GONE, cancelledRow.findViewById(R.id.button_cancel_ride).getVisibility());

        final View cancel = openRow.findViewById(R.id.button_cancel_ride);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        // Clicking the open row's cancel must hide that button and show the cancel toast.
        cancel.performClick();
        LocalRun.await(() -> cancel.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast(cabs.getString(R.string.ride_cancelled_flying_instead)));
    }

    /**
     * Ola not linked yet: "Ride now" opens Ola's sign-in, whose redirect has no page behind it, so it both fails to
     * load and finishes; its code goes to the backend once, and the ride is booked with no failure shown.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void signInOnRideNowSendsTheRedirectsCodeOnceAndBooks() throws Exception {
        // Starting unlinked makes Ride now lead to sign-in rather than a direct booking.
        PreferenceUtils.setPrefKeyAuthOla(false);
        ActivityDiscover screen = CabScreenTest.openCabs("IN", 12.9716, 77.5946);
        RecyclerView cards = CabScreenTest.page(screen, 0);
        LocalRun.await(() -> cards.getChildCount() > 0);
        CabScreenTest.pickDrop(screen, "MG Road");
        Jobs.tap(cards.getChildAt(0).findViewById(R.id.wrapper));
        Jobs.tap(screen.findViewById(R.id.btn_ride_now));
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // The sign-in page is the WebView set as the latest alert dialog's view.
        WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The last loaded URL is requested without following redirects, so a 302 response yields
        // the target in its Location header; any other code leaves redirect null.
        HttpURLConnection login = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        login.setInstanceFollowRedirects(false);
        final String redirect = login.getResponseCode() == 302 ? login.getHeaderField("Location") : null;
        login.disconnect();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The anonymous request describes a main-frame GET to the redirect URL, with no headers,
        // no gesture and no redirect flag; the error argument is null.
        client.onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(redirect);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        }, null);
        // onPageFinished follows for the same URL, so the client sees both events for one
        // redirect.
        client.onPageFinished(web, redirect);

        LocalRun.await(() -> screen.findViewById(R.id.txt_driver_name) != null);
        // The sleep and the main looper idle give any late failure callback time to run before the
        // failure toast is checked as never shown.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast(screen.getString(R.string.teleportation_needs_more_trying)));
    }

    /**
     * Returns the first card's eta text; the list must have a child at index 0, or findViewById is
     * called on null.
     */
    private static String eta(RecyclerView cards) {
        return ((TextView) cards.getChildAt(0).findViewById(R.id.cab_eta)).getText().toString();
    }

    /**
     * Scans the current children and returns the first whose txt_ride_details text equals the
     * booking id; if none matches, the test fails with that id.
     */
    private static View rowOf(RecyclerView rows, String bookingId) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_ride_details)).getText().toString().equals(bookingId)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + bookingId);
    }

    /**
     * Posts the request with the user's token, then waits until onCabRideBookingDone stores the
     * data and returns it. If only onOlaAuthError fires, booked stays null and the wait never
     * succeeds.
     */
    private static OlaCabRideBookingData book(OlaRequestsPresenter ola, OlaCabRideBookingRequest request) {
        final OlaCabRideBookingData[] booked = new OlaCabRideBookingData[1];
        ola.postOlaCabRideBookingDataFromApi(new OlaRequestsPresenter.OlaPresenterToCabBookedView() {
            public void onCabRideBookingDone(OlaCabRideBookingData data) {
                booked[0] = data;
            }

            public void onOlaAuthError() {
            }

            public void onCabRideCancellingDone(OlaRIdeCancellationGetData body) {
            }
        }, PreferenceUtils.getCurrentUserToken(""), request);
        LocalRun.await(() -> booked[0] != null);
        return booked[0];
    }
}
