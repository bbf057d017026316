package com.obrivia.app.features.cabs;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.cabridebookingola.OlaAuthResponse;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingData;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingRequest;
import com.obrivia.app.models.rideavailabilityprodola.OlaProdRideAvailability;
import com.obrivia.app.models.rideavailandrideestimateola.OlaRideAvailAndRideEstimate;
import com.obrivia.app.models.rideavailandrideestimateola.OlaRideEstimate;
import com.obrivia.app.models.ridecancellationola.OlaRIdeCancellationGetData;
import com.obrivia.app.models.ridetrackingola.OlaCabTrackRideData;
import com.obrivia.app.presenter.OlaRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class OlaCabsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    @Rule
    public final TestName name = new TestName();

    @Before
    public void signedIn() {
        // one account a test: the servers keep each account's ride for the whole run
        PreferenceUtils.setCurrentUserToken("j11-" + name.getMethodName());
    }

    /** BOT-13 (Ola): categories near the pickup, fares to the drop, sign-in, then a booking. */
    @Test
    public void olaCategoriesFaresSignInAndBooking() {
        final OlaRequestsPresenter ola = new OlaRequestsPresenter();
        final OlaProdRideAvailability[] near = new OlaProdRideAvailability[1];
        ola.getOlaProdRideAvailabilityDataFromApi(new OlaRequestsPresenter.OlaPresenterToView() {
            public void onRideAvailabilityProdReceived(OlaProdRideAvailability rides) {
                near[0] = rides;
            }

            public void onErrorRideAvailabilityProdReceived() {
            }
        }, "12.9716", "77.5946");
        OlaCabRideBookingRequest request = new OlaCabRideBookingRequest();
        request.setPickupLat(12.9716);
        request.setPickupLng(77.5946);
        request.setDropLat(12.9352);
        request.setDropLng(77.6245);
        final OlaRideAvailAndRideEstimate[] fares = new OlaRideAvailAndRideEstimate[1];
        ola.getOlaRideEstimateFromApi(estimate -> fares[0] = estimate, request);
        LocalRun.await(() -> near[0] != null && fares[0] != null);
        assertTrue(near[0].getCategories().size() > 1);
        for (OlaRideEstimate fare : fares[0].getRideEstimate()) {
            assertTrue(fare.getAmountMin() > 0 && fare.getAmountMin() <= fare.getAmountMax());
        }

        // the sign-in page hands the app a one-time code, which the backend links to this account
        final OlaAuthResponse[] signIn = new OlaAuthResponse[1];
        ola.sendOlaAuthToken(new OlaRequestsPresenter.OlaPresenterAuthSendSuccess() {
            public void onSuccess(OlaAuthResponse response) {
                signIn[0] = response;
            }

            public void onOlaAuthTokenError() {
            }
        }, local.servers.cabLogin.issue("ola"));
        LocalRun.await(() -> signIn[0] != null);
        assertEquals("Successfully created Ola User", signIn[0].getMessage());

        request.setCategory(near[0].getCategories().get(0).getId());
        final OlaCabRideBookingData booked = book(ola, request);
        assertNotNull(booked.getBookingId());
        assertNotNull(booked.getOtp().getStartTripOla().getValue());
    }

    /** BOT-15, BOT-16, BOT-17 (Ola): the history sheet tracks the booked ride and cancels it. */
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
        OlaCabRideBookingRequest request = new OlaCabRideBookingRequest();
        request.setPickupLat(19.0760);
        request.setPickupLng(72.8777);
        request.setDropLat(19.0176);
        request.setDropLng(72.8562);
        request.setCategory("mini");
        OlaCabRideBookingData booked = book(ola, request);
        // as the Ola tab keeps a booking for the ride card and the history sheet
        PreferenceUtils.setOlaCabDetails(new Gson().toJson(booked, OlaCabRideBookingData.class));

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

        FragmentActivity cabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomSheetHistory sheet = new BottomSheetHistory();
        sheet.show(cabs.getSupportFragmentManager(), "history");
        LocalRun.await(() -> sheet.getDialog() != null);
        View content = sheet.getDialog().findViewById(R.id.current_ride_wrapper);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(booked.getCabNumber(),
                ((TextView) sheet.getDialog().findViewById(R.id.textview_cabnumber)).getText().toString());

        sheet.getDialog().findViewById(R.id.button_cancelride).performClick();
        LocalRun.await(() -> content.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast(cabs.getString(R.string.ride_cancelled_flying_instead)));
        assertEquals("", PreferenceUtils.getOlaCabDetails(""));
    }

    /** BOT-17 (Ola): past rides are listed with their state's words; only an open ride offers a cancel. */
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
        final String first = book(ola, request).getBookingId();
        final boolean[] cancelled = new boolean[1];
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
        final String open = book(ola, request).getBookingId();

        FragmentActivity cabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomSheetHistory sheet = new BottomSheetHistory();
        sheet.show(cabs.getSupportFragmentManager(), "history");
        LocalRun.await(() -> sheet.getDialog() != null);
        final RecyclerView rows = (RecyclerView) sheet.getDialog().findViewById(R.id.recycler_view);
        LocalRun.await(() -> rows.getChildCount() == 2);
        View openRow = rowOf(rows, open);
        View cancelledRow = rowOf(rows, first);
        assertEquals("Call driver", ((TextView) openRow.findViewById(R.id.txt_ride_status)).getText().toString());
        assertEquals("Cancelled", ((TextView) cancelledRow.findViewById(R.id.txt_ride_status)).getText().toString());
        assertEquals(View.GONE, cancelledRow.findViewById(R.id.button_cancel_ride).getVisibility());

        final View cancel = openRow.findViewById(R.id.button_cancel_ride);
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        LocalRun.await(() -> cancel.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast(cabs.getString(R.string.ride_cancelled_flying_instead)));
    }

    private static View rowOf(RecyclerView rows, String bookingId) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_ride_details)).getText().toString().equals(bookingId)) {
                return row;
            }
        }
        throw new AssertionError("no row for " + bookingId);
    }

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
