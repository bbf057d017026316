package com.obrivia.app.features.cabs;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.cabridebookinguber.BaseFareEstimateModel;
import com.obrivia.app.models.cabridebookinguber.RideBookingModel;
import com.obrivia.app.models.cabridebookinguber.RideEstimate;
import com.obrivia.app.models.cabridebookinguber.RideRequestParameters;
import com.obrivia.app.models.cabs.UberTokenReceivedBody;
import com.obrivia.app.models.rideavailabilityuber.Price;
import com.obrivia.app.models.rideavailabilityuber.UberRideAvailabilityData;
import com.obrivia.app.presenter.UberRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import local.user.UserBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UberCabsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    @Before
    public void signedUp() {
        UserBackend.User me = local.servers.user.addUser("+919800000011", "Ravi", "ravi_j11");
        PreferenceUtils.setCurrentUserToken(me.token);
        PreferenceUtils.setCurrentUserId(me.id);
    }

    /**
     * BOT-13..17 (Uber): products with fares to the drop, sign-in, a fare quote confirmed and booked
     * (the app books with the fare id alone), the current ride, its cancel, and the rides history.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void uberProductsFareBookingCurrentRideCancelAndHistory() {
        final UberRequestsPresenter uber = new UberRequestsPresenter();
        final ArrayList<Price> fares = new ArrayList<>();
        final UberRideAvailabilityData[] products = new UberRideAvailabilityData[1];
        uber.getUberRideAvailabilityDataFromApi(new UberRequestsPresenter.UberPresenterToUberCabsView() {
            public void onRideAvailabilityDataReceived(UberRideAvailabilityData data) {
                products[0] = data;
            }

            public void onRideEstimateDataReceived(UberRideAvailabilityData data) {
            }

            public void onRideFareDataReceived(ArrayList<Price> prices) {
                fares.addAll(prices);
            }

            public void onRideEstimateBaseFareData(BaseFareEstimateModel model) {
            }
        }, "12.9716", "77.5946", "12.9352", "77.6245");
        LocalRun.await(() -> products[0] != null && !fares.isEmpty());
        assertEquals(products[0].getProducts().size(), fares.size());
        assertTrue(fares.get(0).getEstimate().matches(".*\\d+-\\d+"));

        final boolean[] linked = new boolean[1];
        uber.sendUberToken(new UberRequestsPresenter.UberPresenterAuthSendSuccess() {
            public void onSuccess(UberTokenReceivedBody body) {
                linked[0] = true;
            }

            public void onUberAuthTokenError() {
            }
        }, local.servers.cabLogin.issue("uber"), PreferenceUtils.getCurrentUserId(""));
        LocalRun.await(() -> linked[0]);

        final RideEstimate[] quote = new RideEstimate[1];
        uber.requestRideEstimate(new UberRequestsPresenter.UberPresenterRequestEstimate() {
            public void onSuccessRequestEstimate(RideEstimate estimate) {
                quote[0] = estimate;
            }

            public void onErrorRequestEstimate() {
            }
        }, new RideRequestParameters.Builder().setProductId(fares.get(0).getProductId()).setSeatCount(0)
                .setPickupCoordinates(12.9716f, 77.5946f).setDropoffCoordinates(12.9352f, 77.6245f).build());
        LocalRun.await(() -> quote[0] != null);
        assertFalse(quote[0].getFare().getDisplay().isEmpty());

        final RideBookingModel[] booked = new RideBookingModel[2];
        uber.rideBooking(new UberRequestsPresenter.UberPresenterRideBookingResponse() {
            public void onSuccessRideBooking(RideBookingModel model) {
                booked[0] = model;
            }

            public void onErrorRideBooking() {
            }
        }, new RideRequestParameters.Builder().setFareId(quote[0].getFare().getFareId())
                .setPickupCoordinates(12.9716f, 77.5946f).setDropoffCoordinates(12.9352f, 77.6245f)
                .setPaymentMethodId("cash-0001").build());
        LocalRun.await(() -> booked[0] != null);
        assertNotNull(booked[0].getRide().getRideId());

        uber.currentRideStatus(new UberRequestsPresenter.UberPresenterCurrentRideStatus() {
            public void onSuccessCurrentRide(RideBookingModel model) {
                booked[1] = model;
            }

            public void onErrorCurrentRide() {
            }
        });
        LocalRun.await(() -> booked[1] != null);
        assertEquals(booked[0].getRide().getRideId(), booked[1].getRide().getRideId());

        final boolean[] cancelled = new boolean[1];
        uber.cancelCurrentRide(new UberRequestsPresenter.UberPresenterCancelRide() {
            public void onSuccessCancelRide() {
                cancelled[0] = true;
            }

            public void onErrorCancelRide(String msg) {
            }
        });
        LocalRun.await(() -> cancelled[0]);

        // the history sheet of the Uber tab: the cancelled ride with its fare
        PreferenceUtils.setPrefKeyAuthUber(true);
        FragmentActivity cabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomSheetUberHistory sheet = new BottomSheetUberHistory();
        sheet.show(cabs.getSupportFragmentManager(), "history");
        LocalRun.await(() -> sheet.getDialog() != null);
        final RecyclerView rows = (RecyclerView) sheet.getDialog().findViewById(R.id.recycler_view);
        LocalRun.await(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("CANCELLED", ((TextView) row.findViewById(R.id.txt_ride_details)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txt_money)).getText().toString().matches("\\d+"));
        assertEquals(View.GONE, row.findViewById(R.id.button_cancel_ride).getVisibility());
    }
}
