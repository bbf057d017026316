/*
 * Declares one Retrofit interface for restaurant reservations. It finds restaurants near a point
 * or by search text, fetches a restaurant's details and lists its slots for a timestamp. It also
 * books a table and cancels a booking. Each call sends the token as the Authorization header.
 * Reads are GETs with query parameters, and the booking and cancel steps POST request objects.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.dineout.DineoutRestaurants;
import com.obrivia.app.models.dineout.bookingcancel.DineoutBookingCancelObject;
import com.obrivia.app.models.dineout.bookingcancel.DineoutBookingRequest;
import com.obrivia.app.models.dineout.bookingdonemodels.DineoutBookingReceiveData;
import com.obrivia.app.models.dineout.bookingdonemodels.RestaurantTableBookingHash;
import com.obrivia.app.models.dineout.restaurantdetail.RestaurantDetail;
import com.obrivia.app.models.dineout.restaurantslot.DineoutRestaurantSlot;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public class DineoutRequests {

    public interface DineoutApiEndPoints {

        /**
         * Pages with start and limit. These are primitive ints, so they are always sent, while
         * sortby, lat and long are dropped from the query when null.
         */
        @GET("search_restaurants?")
        Observable<DineoutRestaurants> nearbyRestaurantsApi(@Header("Authorization") String authToken,
                                                            @Query("city_name") String currentCityName,
                                                            @Query("sortby") String sortBy,
                                                            @Query("lat") String lat,
                                                            @Query("long") String longitude,
                                                            @Query("start") int start,
                                                            @Query("limit") int limit);

        /**
         * Uses the same path as the nearby call but sends only city_name and search_needle, so
         * this request carries no coordinates and no paging values.
         */
        @GET("search_restaurants?")
        Observable<DineoutRestaurants> searchRestaurantsApi(@Header("Authorization") String authToken,
                                                            @Query("city_name") String currentCityName,
                                                            @Query("search_needle") String searchNeedle);

        /**
         * The restaurant id is an int under rest_id here but a String under restaurant_id in the
         * slot call.
         */
        @GET("restaurant_detail?")
        Observable<RestaurantDetail> restaurantDetailApi(@Header("Authorization") String authToken,
                                                         @Query("rest_id") int restaurantId);

        /**
         * Both parameters are strings, so a null restaurantId or timestamp is dropped from the
         * query rather than sent empty.
         */
        @GET("get_restaurant_slot")
        Observable<DineoutRestaurantSlot> dineoutRestaurantSlot(@Header("Authorization") String authToken,
                                                                @Query("restaurant_id") String restaurantId,
                                                                @Query("timestamp") String timestamp);

        /**
         * Booking POSTs the whole RestaurantTableBookingHash as the body and returns the booking
         * result as DineoutBookingReceiveData.
         */
        @POST("generate_booking")
        Observable<DineoutBookingReceiveData> bookTable(@Header("Authorization") String authToken,
                                                        @Body RestaurantTableBookingHash restaurantTableBookingHash);

        @POST("cancel_booking")
        Observable<DineoutBookingCancelObject> dineoutBookingCancel(@Header("Authorization") String authToken, @Body DineoutBookingRequest dineoutBookingRequest);
    }
}
