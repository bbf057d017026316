/*
 * Declares the restaurant endpoints as one Retrofit interface. A typical path goes from a point to
 * its city id (cities), then to that city's collections, then to the restaurants of one
 * collection; the nearby and text searches take a point directly. Searches page with count and
 * start, and ints and doubles are sent as decimal query values.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.food.ZomatoRestroById;
import com.obrivia.app.models.zomato.citycollections.CityCollections;
import com.obrivia.app.models.zomato.citydetails.CityDetails;
import com.obrivia.app.models.zomato.reviewmodel.ReviewModel;
import com.obrivia.app.models.zomato.zomatorestaurants.ZomatoRestaurants;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Restaurant data endpoints: the city at a point, its collections, restaurant searches (by
 * collection, top rated near a point, nearest first, by text), reviews and one restaurant by id.
 */
public class ZomatoRequests {

    public interface ZomatoApiEndPoints {
        /**
         * The coordinates are passed as strings, and the reply carries the city id that the next
         * two calls need.
         */
        @GET("cities")
        Observable<CityDetails> cityDetailsApi(@Query("lat") String lat, @Query("lon") String lon);

        /**
         * The city_id comes from cityDetailsApi.
         */
        @GET("collections")
        Observable<CityCollections> cityCollectionsApi(@Query("city_id") String cityId);

        /**
         * entity_type is fixed to city, so entity_id must be a city id rather than any other
         * entity.
         */
        @GET("search?entity_type=city")
        Observable<ZomatoRestaurants> collectionRestaurantsApi(@Query("entity_id") String cityId, @Query("collection_id") String collectionId);

        /**
         * Sort and order are fixed in the path. The paging is count items starting at offset
         * start, so count 20 with start 40 asks for the third page of 20.
         */
        @GET("search?sort=rating&order=desc")
        Observable<ZomatoRestaurants> topRatedNearbyRestaurantsApi(@Query("count") int count,
                                                                   @Query("start") int start,
                                                                   @Query("radius") int radius,
                                                                   @Query("lat") String lat,
                                                                   @Query("lon") String lon);

        @GET("search")
        Observable<ZomatoRestaurants> nearbyRestaurantsApi(@Query("count") int count,
                                                           @Query("start") int start,
                                                           @Query("radius") int radius,
                                                           @Query("lat") String lat,
                                                           @Query("lon") String lon,
                                                           @Query("sort") String sort,
                                                           @Query("order") String order);

        @GET("search")
        Observable<ZomatoRestaurants> searchQueryApi(@Query("count") int count,
                                                     @Query("start") int start,
                                                     @Query("lat") double lat,
                                                     @Query("lon") double lon,
                                                     @Query("radius") int radius,
                                                     @Query("q") String query,
                                                     @Query("order") String order);

        @GET("reviews")
        Observable<ReviewModel> reviewsApi(@Query("res_id") int restaurantId, @Query("start") int start, @Query("count") int count);

        @GET("restaurant")
        Observable<ZomatoRestroById> getZomatoRestroById(@Query("res_id") int restaurantId);
    }
}
