/*
 * Declares one interface per step of a ride flow: finding drivers, estimating fares, listing
 * fares, booking, checking status and cancelling. All six are POSTs with a fixed JSON Content-Type
 * header. Only booking, status and cancel send the Authorization header. Driver search, fare
 * estimate and fare listing carry no token.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.jugnoo.JugnooLocationModel;
import com.obrivia.app.models.jugnoo.cancelride.CancelRide;
import com.obrivia.app.models.jugnoo.fareestimation.FareEstimation;
import com.obrivia.app.models.jugnoo.fareestimation.FareEstimationModel;
import com.obrivia.app.models.jugnoo.farelisting.FareListing;
import com.obrivia.app.models.jugnoo.finddriver.FindDriver;
import com.obrivia.app.models.jugnoo.ridebooking.RideBooking;
import com.obrivia.app.models.jugnoo.ridestatus.RideStatus;
import com.obrivia.app.models.jugnoo.ridestatus.RideStatusModel;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public class JugnooRequests {

    public interface JugnooFindDriverService {
        /**
         * Posts the same location model class that booking and fare listing use, so one location
         * object can serve all three calls.
         */
        @Headers({"Content-Type: application/json"})
        @POST("find/driver")
        Observable<FindDriver> postFindDriver(@Body JugnooLocationModel jugnooLocationModel);
    }

    public interface JugnooFareEstimateService {
        @Headers({"Content-Type: application/json"})
        @POST("fare/estimate")
        Observable<FareEstimation> postJugnooRideEstimate(@Body FareEstimationModel fareEstimationModel);
    }

    public interface JugnooRequestRideBookingService {
        /**
         * Booking is the first call in this file to add the token, sent alongside the same
         * location model body.
         */
        @Headers({"Content-Type: application/json"})
        @POST("ride/booking")
        Observable<RideBooking> postJugnooRequestRideBooking(@Header("Authorization") String token,
                                                             @Body JugnooLocationModel jugnooLocationModel
        );
    }

    public interface JugnooRequestRideCancelService {
        /**
         * The request carries no body and no ride id, only the token and the fixed Content-Type
         * header.
         */
        @Headers({"Content-Type: application/json"})
        @POST("ride/cancel")
        Observable<CancelRide> postJugnooRequestRideCancel(@Header("Authorization") String token);
    }

    /**
     * Status is checked by POST with a RideStatusModel body rather than by a GET query.
     */
    public interface JugnooRequestRideStatusService {
        @Headers({"Content-Type: application/json"})
        @POST("ride/status")
        Observable<RideStatus> postJugnooRequestRideStatus(@Header("Authorization") String token,
                                                           @Body RideStatusModel rideStatusModel
        );
    }

    public interface JugnooRequestFarelistingService {
        @Headers({"Content-Type: application/json"})
        @POST("fare/listing")
        Observable<FareListing> postJugnooRequestFareListing(@Body JugnooLocationModel jugnooLocationModel);
    }

}
