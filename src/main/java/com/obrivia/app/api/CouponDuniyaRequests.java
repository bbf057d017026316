/*
 * Declares two parallel sets of coupon endpoints, with the second set marked as new. Each set
 * covers listing categories, paging deals for one category and searching by keyword. The sets
 * differ in paths, query key names and response model packages, so each interface must be paired
 * with its own models. Every call sends the token as the Authorization header and returns an
 * RxJava Observable.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.couponcatagoryduniyanew.CouponAllCategory;
import com.obrivia.app.models.couponcategorydunia.CouponDuniyaCategoryData;
import com.obrivia.app.models.couponduniyasearch.CouponSearchData;
import com.obrivia.app.models.couponduniyasearchnew.CouponDuniyaOffer;
import com.obrivia.app.models.couponsbyiddunia.CouponsByIdData;
import com.obrivia.app.models.couponsbyiddunianew.CouponsById;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;

import rx.Observable;

public class CouponDuniyaRequests {
    public interface DuniaAllCategoriesService {
        @GET("all_categories")
        Observable<CouponDuniyaCategoryData> getAllCategories(@Header("Authorization") String token);
    }

    public interface DuniaDealsByIdService {
        /**
         * page is a primitive int and is therefore always sent, while a null category drops
         * category_id from the query.
         */
        @GET("coupons_by_category")
        @Headers("Content-Type: application/json")
        Observable<CouponsByIdData> getAllDealsById(@Header("Authorization") String token,
                                                    @Query("category_id") String category,
                                                    @Query("page") int page);
    }

    public interface DuniaSearchService {
        @GET("search")
        Observable<CouponSearchData> getSearchResults(@Header("Authorization") String token,
                                                      @Query("q") String searchKeyword);
    }

    /*New Api's*/

    public interface DuniaAllCategoriesServiceNew {
        @GET("categories")
        Observable<CouponAllCategory> getAllCategories(@Header("Authorization") String token);
    }

    public interface DuniaDealsByIdServiceNew {
        /**
         * Same shape as the first deals-by-category call, but the category goes under categoryId
         * instead of category_id.
         */
        @GET("offersByCategoryId")
        @Headers("Content-Type: application/json")
        Observable<CouponsById> getAllDealsById(@Header("Authorization") String token,
                                                @Query("categoryId") String category,
                                                @Query("page") int page);
    }

    public interface DuniaSearchServiceNew {
        /**
         * Uses the same search path and q key as the first search interface, and only the parsed
         * response type differs, so a handler written for one cannot take the other's result
         * unchanged.
         */
        @GET("search")
        Observable<CouponDuniyaOffer> getNewSearchResult(@Header("Authorization") String token,
                                                         @Query("q") String searchKeyword);
    }

}
