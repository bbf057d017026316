/*
 * Declares one Retrofit interface per step of a cab service. It posts an auth model to log in and
 * lists ride categories at a pickup point. It estimates a trip, validates a coupon, and books,
 * tracks and cancels a ride. It also reads past rides or the last booking. Each method returns an
 * RxJava Observable. Every call except the category listing sends an Authorization header.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.cabridebookingola.AuthModel;
import com.obrivia.app.models.cabridebookingola.OlaAuthResponse;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingData;
import com.obrivia.app.models.cabridebookingola.OlaCabRideBookingRequest;
import com.obrivia.app.models.couponola.CouponOla;
import com.obrivia.app.models.rideavailabilityprodola.OlaProdRideAvailability;
import com.obrivia.app.models.rideavailandrideestimateola.OlaRideAvailAndRideEstimate;
import com.obrivia.app.models.ridecancellationola.OlaRIdeCancellationGetData;
import com.obrivia.app.models.ridecancellationola.OlaRideCancellationPostData;
import com.obrivia.app.models.ridehistoryola.MyRideHistoryData;
import com.obrivia.app.models.ridetrackingola.OlaCabTrackRideData;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public class OlaRequests {

    public interface OlaAuthTokenService {
        /**
         * Login POSTs the AuthModel along with the app's own Authorization header and returns an
         * OlaAuthResponse.
         */
        @POST("login/olacab")
        Observable<OlaAuthResponse> sendOlaAuth(@Header("Authorization") String authorization, @Body AuthModel authModel);
    }

    public interface OlaProdRideAvailabilityService {
        /**
         * No Authorization header is declared, so this category listing is sent without a token.
         */
        @GET("get/ola/categories")
        Observable<OlaProdRideAvailability> getOlaProdRides(@Query("pickup_lat") String pickupLatitude, @Query("pickup_lng") String pickupLongitude);
    }

    public interface OlaRideEstimateService {
        /**
         * Every coordinate and the category are strings, and any null value is dropped from the
         * query rather than sent empty.
         */
        @GET("ola/ride/estimate")
        Observable<OlaRideAvailAndRideEstimate> getOlaEstimates(@Header("Authorization") String token,
                                                                @Query("pickup_lat") String pickupLatitude,
                                                                @Query("pickup_lng") String pickupLongitude,
                                                                @Query("drop_lat") String dropLatitude,
                                                                @Query("drop_lng") String dropLongitude,
                                                                @Query("category") String category);
    }

    public interface OlaRideCouponValidationService {
        /**
         * Unlike the other calls, the pickup coordinates here are primitive floats, so they are
         * always sent at float precision of about seven significant digits. For example, 28.613945
         * is stored as roughly 28.61394.
         */
        @GET("ola/coupons/validate")
        Observable<CouponOla> getCouponValidate(@Header("Authorization") String token,
                                                @Query("coupon_code") String couponCode,
                                                @Query("category") String category,
                                                @Query("pickup_lat") float latitude,
                                                @Query("pickup_lng") float longitude);

    }

    public interface OlaCabRideBookingService {
        /**
         * Booking sends its ride details as the request body object and returns
         * OlaCabRideBookingData.
         */
        @POST("ola/cab/ridebooking")
        Observable<OlaCabRideBookingData> postOlaBooking(@Header("Authorization") String token,
                                                         @Body OlaCabRideBookingRequest olaCabRideBookingRequest);
    }

    public interface OlaCabRideTrackingService {
        @GET("ola/ride/tracking")
        Observable<OlaCabTrackRideData> getOlaTracking(@Header("Authorization") String token,
                                                       @Query("booking_id") String bookingId);
    }

    public interface OlaRideCancellationService {
        /**
         * Cancellation sends its details in the POST body instead of in a booking_id query as
         * tracking does.
         */
        @POST("ola/ride/cancellation")
        Observable<OlaRIdeCancellationGetData> postOlaCancelling(@Header("Authorization") String token,
                                                                 @Body OlaRideCancellationPostData olaRideCancellationPostData);
    }

    public interface OlaRideHistoryService {
        /**
         * page is a String rather than an int, so the caller formats the number, and a null page
         * leaves the parameter out.
         */
        @GET("get/ola/myrides")
        Observable<MyRideHistoryData> getOlaRidesHistory(@Header("Authorization") String token, @Query("page") String pageNumber);
    }

    public interface OlaRideDetailService {
        /**
         * Returns the same MyRideHistoryData type as the history call, so one handler can parse
         * both the ride list and the last-booking detail.
         */
        @GET("ola/lastbooking/details")
        Observable<MyRideHistoryData> getOlaRidesDetails(@Header("Authorization") String token);
    }
}
