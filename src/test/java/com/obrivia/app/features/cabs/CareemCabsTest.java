/*
 * Checks the Careem tab against the local servers in two ways. The first test goes through the cab
 * screen: fares in dirhams after a drop is picked, then a booking through the form, an arrival
 * time that changes on refresh, and a cancel. The second test books and tracks through
 * CareemRequestsPresenter directly until the ride ends. It then stores the ended ride in
 * preferences the way the ride card does and opens the history sheet. Both tests use
 * CabScreenTest's helpers for opening the screen, switching pages, picking a drop and reading a
 * card's rate. Callback results go into one-element arrays, because the anonymous classes and
 * lambdas can only capture effectively final locals.
 */
package com.obrivia.app.features.cabs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemTrackRideDetails;
import com.obrivia.app.presenter.CareemRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CareemCabsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    @Before
    public void signedIn() {
        // Runs before each test, so both tests start signed in under the same token.
        PreferenceUtils.setCurrentUserToken("j11-careem");
    }

    /**
     * An Emirates user: once the drop is picked the Careem and Uber cards
     * show the trip's fares in dirhams; a Careem is booked through the form, tracked on its ride
     * card (the arrival time moves) and cancelled there.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void dirhamFaresToTheDropThenACareemBookedTrackedAndCancelled() throws Exception {
        // Page 1 is read as the Careem list and page 0 as the Uber list.
        ActivityDiscover screen = CabScreenTest.openCabs("AE", 25.2048, 55.2708);
        RecyclerView careem = CabScreenTest.page(screen, 1);
        CabScreenTest.pickDrop(screen, "Dubai Marina");
        // The rate must read like "AED 12-15": the currency, a space, then two whole numbers
        // joined by a hyphen.
        LocalRun.await(() -> CabScreenTest.rate(careem).matches("AED \\d+-\\d+"));
        RecyclerView uber = CabScreenTest.page(screen, 0);
        LocalRun.await(() -> CabScreenTest.rate(uber).matches("AED \\d+-\\d+"));

        // Picking the first Careem card, then ride now, then the alert's positive button opens the
        // booking form read on the next line.
        Jobs.tap(CabScreenTest.page(screen, 1).getChildAt(0).findViewById(R.id.wrapper));
        Jobs.tap(screen.findViewById(R.id.btn_ride_now));
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edittext_uuid)).setText("j11-device-00016");
        ((EditText) form.findViewById(R.id.edittext_name)).setText("Omar");
        ((EditText) form.findViewById(R.id.edittext_email)).setText("omar@example.com");
        ((EditText) form.findViewById(R.id.edittext_phone_number)).setText("+971500000011");
        // The form closing is taken as the booking having been sent.
        Jobs.tap(form.findViewById(R.id.button_ok));
        LocalRun.await(() -> !form.isShowing());
        // the ride's details are asked for a while after the booking
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        LocalRun.await(() -> screen.findViewById(R.id.txt_driver_name) != null);
        TextView eta = screen.findViewById(R.id.textview_eta);
        String first = eta.getText().toString();
        Jobs.tap(screen.findViewById(R.id.imagebutton_refresh));
        LocalRun.await(() -> eta.getText().toString().startsWith("Eta:"));
        assertNotEquals(first, eta.getText().toString().replaceAll("\\D", ""));

        Jobs.tap(screen.findViewById(R.id.txt_action_cancel_ride));
        // The toast marks the cancel; afterwards the stored Careem details must be back to the
        // empty default.
        LocalRun.await(() -> ShadowToast.showedToast("Your booking has been cancelled"));
        assertEquals("", PreferenceUtils.getCareemCabDetails(""));
    }

    /** Careem: a ride that has ended leaves the history sheet of the Careem tab. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void anEndedRideLeavesTheHistorySheet() throws Exception {
        CareemRequestsPresenter careem = new CareemRequestsPresenter();
        CareemRideBookingObject form = new CareemRideBookingObject();
        form.setName("Omar");
        form.setPhone_number("+971500000011");
        form.setPickup_latitude(25.2048);
        form.setPickup_longitude(55.2708);
        form.setProduct_id(1);
        // Stays null until onRideBooking runs; onErrorRideBooking leaves it null, so a failed
        // booking fails the await.
        final CareemRideBookingResponse[] booked = new CareemRideBookingResponse[1];
        careem.getCareemRideBookingFromApi(new CareemRequestsPresenter.CareemPresenterRideBooking() {
            public void onRideBooking(CareemRideBookingResponse response) {
                booked[0] = response;
            }

            public void onErrorRideBooking() {
            }
        }, form);
        LocalRun.await(() -> booked[0] != null);
        // The track call below takes no booking id, so the id is stored first.
        PreferenceUtils.setCareemBookingId(booked[0].getBookingId());
        // tracked (each look moves the ride on) until it ends, as the ride card keeps it
        final CareemTrackRideDetails[] tracked = new CareemTrackRideDetails[1];
        // Repeats until the status is "TRIP_ENDED". tracked is set back to null before each call,
        // so the await waits for the new answer and does not return at once on the old one.
        while (tracked[0] == null || !tracked[0].getStatus().equals("TRIP_ENDED")) {
            tracked[0] = null;
            careem.getCareemTrackRideFromApi(new CareemRequestsPresenter.CareemPresenterTrackRide() {
                public void onSuccessTrackRide(CareemTrackRideDetails details) {
                    tracked[0] = details;
                }

                public void onErrorTrackRide() {
                }
            });
            LocalRun.await(() -> tracked[0] != null);
        }
        // Serialised with Gson as a CareemTrackRideDetails, which gives the history sheet an ended
        // ride to show.
        PreferenceUtils.setCareemCabDetails(new Gson().toJson(tracked[0], CareemTrackRideDetails.class));

        ActivityDiscover screen = CabScreenTest.openCabs("AE", 25.2048, 55.2708);
        // Called only to switch to the Careem tab; the returned list is not used.
        CabScreenTest.page(screen, 1);
        Jobs.tap(screen.findViewById(R.id.ride_history));
        LocalRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.textview_driver_name) != null);
        TextView driver = ShadowDialog.getLatestDialog().findViewById(R.id.textview_driver_name);
        // Case-insensitive, so "OMAR" on screen matches "Omar" from the track answer.
        assertTrue(tracked[0].getDriverDetails().getDriverName().equalsIgnoreCase(driver.getText().toString()));
        // The driver view leaving sight and the stored details clearing show that the ended ride
        // was dropped from the sheet.
        LocalRun.await(() -> !driver.isShown());
        assertEquals("", PreferenceUtils.getCareemCabDetails(""));
    }
}
