/*
 * Declares one interface with three deal methods and a category call. All three deal methods hit
 * the same deals path with latitude, longitude and offset. Two of them also add either a keyword
 * or a category filter. The fourth method fetches the category list.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.groupon.Groupon;
import com.obrivia.app.models.groupon.GrouponCategory;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public class GrouponRequests {
    public interface GrouponService {

        /**
         * Latitude and longitude are boxed Doubles, so a null value omits them from the query,
         * while offset is a primitive int and is always sent.
         */
        @GET("deals")
        Observable<Groupon> getGrouponData(@Header("Authorization") String token, @Query("lat") Double latitude,
                                           @Query("lng") Double longitude, @Query("offset") int offset);

        @GET("deals")
        Observable<Groupon> getGrouponSearchData(@Header("Authorization") String token, @Query("lat") Double latitude,
                                                 @Query("lng") Double longitude, @Query("offset") int offset,
                                                 @Query("keyword") String setSearchKeyword);

        /**
         * Same path and base parameters as the keyword search, with category in place of keyword.
         */
        @GET("deals")
        Observable<Groupon> getGrouponCategorySearchData(@Header("Authorization") String token, @Query("lat") Double latitude,
                                                         @Query("lng") Double longitude, @Query("offset") int offset,
                                                         @Query("category") String setCategory);

        @GET("categories")
        Observable<GrouponCategory> getGrouponCategoryData(@Header("Authorization") String token);
    }
}
