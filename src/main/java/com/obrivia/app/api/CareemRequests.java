/*
 * Declares seven Retrofit interfaces for a cab booking flow: listing products and pickup time
 * estimates for a pickup point, pricing a trip, booking it, then reading, tracking or cancelling
 * the booking. Each method sends the token as the Authorization header and returns an RxJava
 * Observable. Lookups are GETs with query parameters, while pricing, booking and cancelling POST a
 * request object as the body.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.cabridebookingcareem.CareemPriceEstimateAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemPriceRequestObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingDetailResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideBookingResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelObject;
import com.obrivia.app.models.cabridebookingcareem.CareemRideCancelResponse;
import com.obrivia.app.models.cabridebookingcareem.CareemTimeEstimateAvailabilityData;
import com.obrivia.app.models.cabridebookingcareem.CareemTrackRideDetails;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public class CareemRequests {

    public interface CareemProductListService {
        /**
         * Pickup coordinates are strings under the latitude and longitude keys, whereas the time
         * estimate below names the same values start_latitude and start_longitude.
         */
        @GET("careem/products?")
        Observable<CareemRideAvailabilityData> getCareemProdRides(
                @Header("Authorization") String token,
                @Query("latitude") String pickupLatitude,
                @Query("longitude") String pickupLongitude);
    }

    public interface CareemEstimatedTimeService {
        @GET("careem/estimatedTime?")
        Observable<CareemTimeEstimateAvailabilityData> getCareemTimeEstimate(
                @Header("Authorization") String token,
                @Query("start_latitude") String pickupLatitude,
                @Query("start_longitude") String pickupLongitude);
    }

    public interface CareemEstimatedPriceService {
        /**
         * Price is requested by POST with a request object rather than query parameters, so the
         * trip details travel in the body.
         */
        @POST("careem/priceDetails")
        Observable<CareemPriceEstimateAvailabilityData> getCareemPriceEstimate(
                @Header("Authorization") String token,
                @Body CareemPriceRequestObject careemPriceRequestObject);
    }

    public interface CareemRideBookingService {
        @POST("careem/cab/booking")
        Observable<CareemRideBookingResponse> getCareemRideBooking(
                @Header("Authorization") String token,
                @Body CareemRideBookingObject careemRideBookingObject);
    }

    public interface CareemRideBookingDetailsService {
        /**
         * Uses the same booking_id query key as the track call below, and a null bookingId is left
         * out of the query.
         */
        @GET("careem/booking/details")
        Observable<CareemRideBookingDetailResponse> getCareemRideBookingDetails(
                @Header("Authorization") String token,
                @Query("booking_id") String bookingId);
    }

    public interface CareemRideCancelService {
        /**
         * Cancellation identifies the booking through the body object, not through a booking_id
         * query parameter as the details and track calls do.
         */
        @POST("careem/cab/cancel/booking")
        Observable<CareemRideCancelResponse> getCareemRideCancel(
                @Header("Authorization") String token,
                @Body CareemRideCancelObject careemRideCancelObject);
    }

    public interface CareemTrackRideService {
        @GET("careem/booking/track")
        Observable<CareemTrackRideDetails> getCareemTrackRide(
                @Header("Authorization") String token,
                @Query("booking_id") String bookingId
        );
    }
}
