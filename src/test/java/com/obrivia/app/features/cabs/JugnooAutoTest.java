package com.obrivia.app.features.cabs;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.jugnoo.cancelride.CancelRide;
import com.obrivia.app.models.jugnoo.fareestimation.FareEstimation;
import com.obrivia.app.models.jugnoo.finddriver.FindDriver;
import com.obrivia.app.models.jugnoo.ridebooking.RideBooking;
import com.obrivia.app.models.jugnoo.ridestatus.RideStatus;
import com.obrivia.app.presenter.JugnooRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class JugnooAutoTest {

    @Rule
    public final LocalRun local = new LocalRun();

    @Before
    public void signedIn() {
        PreferenceUtils.setCurrentUserToken("j11-jugnoo");
    }

    /** BOT-13, BOT-15, BOT-16 (Jugnoo): autos near the pickup with the fare, a booking, its status, and its cancel. */
    @Test
    public void autosAndFareThenBookTrackAndCancel() {
        JugnooRequestsPresenter jugnoo = new JugnooRequestsPresenter();
        final FindDriver[] drivers = new FindDriver[1];
        final FareEstimation[] fare = new FareEstimation[1];
        jugnoo.getJugnooAutoDriverAvailabilityDataFromApi(new JugnooRequestsPresenter.JugnooPresenterToRecyclerCabsView() {
            public void onJugnooRideAvailabilityDataReceived(FindDriver found) {
                drivers[0] = found;
            }

            public void onJugnooRideEstimateReceived(FareEstimation estimate) {
                fare[0] = estimate;
            }
        }, "28.6139", "77.2090", "28.5921", "77.2270");
        LocalRun.await(() -> drivers[0] != null && fare[0] != null);
        assertFalse(drivers[0].getDrivers().isEmpty());
        assertTrue(fare[0].getFare().getMinFare() <= fare[0].getFare().getMaxFare());

        String token = "Bearer " + PreferenceUtils.getCurrentUserToken("");
        final RideBooking[] booked = new RideBooking[1];
        jugnoo.getJugnooAutoRequestBookingDataFromApi(token, body -> booked[0] = body, "28.6139", "77.2090");
        LocalRun.await(() -> booked[0] != null);
        int engagement = booked[0].getRide().getEngagementId();

        final RideStatus[] status = new RideStatus[1];
        jugnoo.getJugnooRideStatusDataFromApi(token, body -> status[0] = body, String.valueOf(engagement));
        LocalRun.await(() -> status[0] != null);
        assertEquals(engagement, (int) status[0].getRide().getEngagementId());

        final CancelRide[] cancelled = new CancelRide[1];
        jugnoo.cancelJugnooRideEstimateDataFromApi(token, new JugnooRequestsPresenter.JugnooPresenterForCancel() {
            public void onCancelled(CancelRide ride) {
                cancelled[0] = ride;
            }

            public void onError() {
            }
        });
        LocalRun.await(() -> cancelled[0] != null);
        assertEquals("CANCELLED", cancelled[0].getRide().getStatus());
    }
}
