package com.obrivia.app.features.cabs;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.cabridebookingcareem.CareemPriceEstimateAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemProduct;
import com.obrivia.app.models.cabridebookingcareem.CareemRideAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemTimeEstimateAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemTrackRideDetails;
import com.obrivia.app.presenter.CareemRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CareemCabsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    @Before
    public void signedIn() {
        PreferenceUtils.setCurrentUserToken("j11-careem");
    }

    /** BOT-13, BOT-15, BOT-16 (Careem): car types with times and prices, the booking form's booking, tracking, cancel from the history sheet. */
    @Test
    public void carTypesTimesPricesThenBookTrackAndCancel() {
        final CareemRequestsPresenter careem = new CareemRequestsPresenter();
        final CareemRideAvailabilityData[] products = new CareemRideAvailabilityData[1];
        final CareemTimeEstimateAvailabilityData[] times = new CareemTimeEstimateAvailabilityData[1];
        final CareemPriceEstimateAvailabilityData[] prices = new CareemPriceEstimateAvailabilityData[1];
        CareemRequestsPresenter.CareemPresenterToCareemCabsView view = new CareemRequestsPresenter.CareemPresenterToCareemCabsView() {
            public void onRideAvailabilityDataReceived(CareemRideAvailabilityData data) {
                products[0] = data;
            }

            public void onErrorRideDataReceived() {
            }

            public void onTimeAvailabilityDataReceived(CareemTimeEstimateAvailabilityData data) {
                times[0] = data;
            }

            public void onErrorTimeDataReceived() {
            }

            public void onPriceAvailabilityDataReceived(CareemPriceEstimateAvailabilityData data) {
                prices[0] = data;
            }

            public void onErrorPriceDataReceived() {
            }
        };
        careem.getCareemRideAvailabilityDataFromApi(view, "25.2048", "55.2708", "25.1972", "55.2744");
        careem.getCareemTimeEstimateDataFromApi(view, "25.2048", "55.2708");
        LocalRun.await(() -> products[0] != null && times[0] != null);
        ArrayList<Integer> ids = new ArrayList<>();
        for (CareemProduct product : products[0].getCareemProductList()) {
            ids.add(product.getProductId());
        }
        careem.getCareemPriceEstimateDataFromApi(view, "25.2048", "55.2708", "25.1972", "55.2744", ids);
        LocalRun.await(() -> prices[0] != null);
        assertEquals(ids.size(), prices[0].getPriceEstimateList().size());
        assertFalse(times[0].getCareemProductList().isEmpty());

        CareemRideBookingObject form = new CareemRideBookingObject();
        form.setName("Omar");
        form.setEmail("omar@example.com");
        form.setPhone_number("+971500000011");
        form.setUuid("j11-device");
        form.setPickup_latitude(25.2048);
        form.setPickup_longitude(55.2708);
        form.setDropoff_latitude(25.1972);
        form.setDropoff_longitude(55.2744);
        form.setProduct_id(ids.get(0));
        final CareemRideBookingResponse[] booked = new CareemRideBookingResponse[1];
        careem.getCareemRideBookingFromApi(new CareemRequestsPresenter.CareemPresenterRideBooking() {
            public void onRideBooking(CareemRideBookingResponse response) {
                booked[0] = response;
            }

            public void onErrorRideBooking() {
            }
        }, form);
        LocalRun.await(() -> booked[0] != null);
        assertNotNull(booked[0].getMessage(), booked[0].getBookingId());
        // as the booking form keeps the id for tracking and cancel
        PreferenceUtils.setCareemBookingId(booked[0].getBookingId());

        final CareemTrackRideDetails[] tracked = new CareemTrackRideDetails[1];
        careem.getCareemTrackRideFromApi(new CareemRequestsPresenter.CareemPresenterTrackRide() {
            public void onSuccessTrackRide(CareemTrackRideDetails details) {
                tracked[0] = details;
            }

            public void onErrorTrackRide() {
            }
        });
        LocalRun.await(() -> tracked[0] != null);
        assertNotNull(tracked[0].getStatus());

        // as the Careem tab keeps the tracked ride for the ride card and the history sheet
        PreferenceUtils.setCareemCabDetails(new Gson().toJson(tracked[0], CareemTrackRideDetails.class));

        FragmentActivity cabs = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomSheetCareemHistory sheet = new BottomSheetCareemHistory();
        sheet.show(cabs.getSupportFragmentManager(), "history");
        LocalRun.await(() -> sheet.getDialog() != null);
        final View current = sheet.getDialog().findViewById(R.id.current_ride_wrapper);
        assertEquals(View.VISIBLE, current.getVisibility());
        sheet.getDialog().findViewById(R.id.button_cancelride).performClick();
        LocalRun.await(() -> current.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast("Your booking has been cancelled"));
        assertEquals("", PreferenceUtils.getCareemCabDetails(""));
    }
}
