/*
 * Declares one Retrofit interface per ride endpoint, each method returning an RxJava Observable
 * whose request is built from the annotated path, headers, query values and body. Every path is
 * relative, so it resolves against the base URL of whichever Retrofit instance creates the
 * service. The token-scoped methods take the Authorization value as one raw string, and the caller
 * supplies it exactly as the backend expects it. The estimate and the booking take the same
 * RideRequestParameters type, so a caller can price a ride with the very body it later books with.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.cabridebookinguber.BaseFareEstimateModel;
import com.obrivia.app.models.cabridebookinguber.PaymentMethodResponse;
import com.obrivia.app.models.cabridebookinguber.ProductIdList;
import com.obrivia.app.models.cabridebookinguber.Ride;
import com.obrivia.app.models.cabridebookinguber.RideBookingModel;
import com.obrivia.app.models.cabridebookinguber.RideEstimate;
import com.obrivia.app.models.cabridebookinguber.RideRequestParameters;
import com.obrivia.app.models.cabridebookinguber.UberAuthModel;
import com.obrivia.app.models.cabridebookinguber.UberHistoryObject;
import com.obrivia.app.models.cabridebookinguber.UberReceiptModel;
import com.obrivia.app.models.cabridebookinguber.UserActivityPage;
import com.obrivia.app.models.cabs.UberTokenReceivedBody;
import com.obrivia.app.models.rideavailabilityuber.UberRideAvailabilityData;
import com.obrivia.app.models.rideavailabilityuber.UberRideFareData;
import com.obrivia.app.models.timeestimateuber.UberTimeEstimateAvailabilityData;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Uber endpoints, reached through the app's backend. Products, prices and times are asked without
 * a token; everything about the rider's own rides needs the Authorization header.
 */
public class UberRequests {

    public interface UberRideAvailabilityService {
        /**
         * Coordinates travel as strings and are copied into the query as given, so the caller
         * controls their format and precision.
         */
        @GET("uber/products")
        Observable<UberRideAvailabilityData> getUberRides(@Query("latitude") String latitude, @Query("longitude") String longitude);
    }

    public interface UberFareService {
        /**
         * Start and end points are four separate strings; all four are needed for a price, unlike
         * the time estimate, which takes only the start.
         */
        @GET("uber/estimates/price")
        Observable<UberRideFareData> getUberFareEstimate(@Query("start_latitude") String startLatitude,
                                                         @Query("start_longitude") String startLongitude,
                                                         @Query("end_latitude") String endLatitude,
                                                         @Query("end_longitude") String endLongitude);
    }

    public interface UberTimeEstimateService {
        @GET("uber/estimates/time")
        Observable<UberTimeEstimateAvailabilityData> getUberTimeEstimate(@Query("start_latitude") String startLatitude,
                                                                        @Query("start_longitude") String startLongitude);
    }

    public interface SendAuthToken {
        /**
         * No Authorization header here: the auth model in the body is the only input, serialised
         * by the Retrofit converter.
         */
        @POST("login/uber")
        Observable<UberTokenReceivedBody> sendAuthToken(@Body UberAuthModel uberAuthModel);
    }

    public interface RequestEstimate {
        /**
         * Prices a ride for the rider; pairs with RideBooking, which posts the same parameter type
         * to the parent path.
         */
        @POST("uber/requests/estimate")
        Observable<RideEstimate> requestEstimate(@Header("Authorization") String token, @Body RideRequestParameters parameters);
    }

    public interface RideBooking {
        /**
         * Books the ride described by the parameters; the response type is the same one the
         * current-ride query returns.
         */
        @POST("uber/requests")
        Observable<RideBookingModel> rideBooking(@Header("Authorization") String token, @Body RideRequestParameters parameters);
    }

    public interface CurrentRideStatus {
        /**
         * Reads the rider's ride in progress; CancelRide uses this same path with DELETE.
         */
        @GET("uber/requests/current")
        Observable<RideBookingModel> currentRide(@Header("Authorization") String token);
    }

    public interface CancelRide {
        /**
         * No body on success; 403 and 404 come back as HttpException.
         */
        @DELETE("uber/requests/current")
        Observable<Void> cancelRide(@Header("Authorization") String token);
    }

    public interface RideHistory {
        /**
         * A separate history endpoint from UberRideHistory, with its own path and model, so the
         * two cannot be swapped.
         */
        @GET("uber/history")
        Observable<UserActivityPage> rideHistory(@Header("Authorization") String token);
    }

    public interface UberRideHistory {
        @GET("uber/rides")
        Observable<UberHistoryObject> uberRideHistory(@Header("Authorization") String token);
    }

    public interface BaseFareEstimate {
        /**
         * POST is used so the list of product ids can travel in the body instead of the query.
         */
        @POST("uber/products/fare")
        Observable<BaseFareEstimateModel> baseFareEstimate(@Header("Authorization") String token, @Body ProductIdList productIdList);
    }

    public interface RequestRideData {
        /**
         * The rideId fills the {request_id} segment; Retrofit URL-encodes path values unless told
         * otherwise.
         */
        @GET("uber/requests/{request_id}")
        Observable<Ride> requestRideData(@Header("Authorization") String token, @Path("request_id") String rideId);
    }

    public interface PaymentRequestMethod {
        /**
         * Lists the rider's payment methods; it takes only the token.
         */
        @GET("uber/payment-methods")
        Observable<PaymentMethodResponse> paymentMethodRequest(@Header("Authorization") String token);
    }

    public interface UberReceiptApi {
        /**
         * Same path parameter as RequestRideData, with "/receipt" added, so both take the id of a
         * ride that was already requested.
         */
        @GET("uber/requests/{request_id}/receipt")
        Observable<UberReceiptModel> uberReceiptApi(@Header("Authorization") String token, @Path("request_id") String rideId);
    }
}
