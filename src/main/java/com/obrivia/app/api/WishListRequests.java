/*
 * Declares the wish-list endpoints as Retrofit interfaces that all carry the Authorization header
 * and return RxJava Observables. A caller browses categories and then their subcategories by
 * categoryId, or searches, before creating a wish list. Redemption takes two steps: a GET that
 * lists what can be redeemed, then a POST confirmation with the chosen request.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.wishlist.CategoryObject;
import com.obrivia.app.models.wishlist.CheckWishListModel;
import com.obrivia.app.models.wishlist.RedeemProductListObject;
import com.obrivia.app.models.wishlist.RedeemWishlistResquest;
import com.obrivia.app.models.wishlist.Subcategory;
import com.obrivia.app.models.wishlist.WishListDetails;
import com.obrivia.app.models.wishlist.WishListRedeemConfirmationModel;
import com.obrivia.app.models.wishlist.WishListRequestModel;
import com.obrivia.app.models.wishlist.WishListWallet;

import java.util.ArrayList;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Wish-list endpoints of the app's backend.
 */
public class WishListRequests {

    public interface Category {
        /**
         * Fetches every category; a categoryId from here feeds SubCategory.
         */
        @GET("wishlist/categories")
        Observable<ArrayList<CategoryObject>> getAllCategory(@Header("Authorization") String token);
    }

    public interface SubCategory {
        /**
         * The categoryId is sent as a query value, and the reply has the same element type that
         * search returns.
         */
        @GET("wishlist/subcategories")
        Observable<ArrayList<Subcategory>> getAllSubcategory(@Header("Authorization") String token, @Query("categoryId") String categoryId);
    }

    public interface CreateWishList {
        /**
         * Creates the wish list from the request model and returns its details.
         */
        @POST("wishlist/create")
        Observable<WishListDetails> postWishListRequest(@Header("Authorization") String token, @Body WishListRequestModel requestModel);
    }

    public interface SearchWishListProduct {
        /**
         * Search results come back as Subcategory elements, the same type SubCategory returns, so
         * both can fill one list view.
         */
        @GET("wishlist/search")
        Observable<ArrayList<Subcategory>> searchPorductList(@Header("Authorization") String token, @Query("query") String query);
    }

    public interface RedeemWishList {
        /**
         * The first redemption step: it reads what can be redeemed and changes nothing.
         */
        @GET("wishlist/redeem")
        Observable<RedeemProductListObject> redeemWishList(@Header("Authorization") String token);
    }

    public interface RedeemWishListConfirmation {
        /**
         * The second redemption step: it posts the chosen items and returns the confirmation.
         */
        @POST("wishlist/redeem/confirm")
        Observable<WishListRedeemConfirmationModel> redeemWishListConfirmation(@Header("Authorization") String token, @Body RedeemWishlistResquest request);
    }

    public interface CheckWishListEnable {
        /**
         * Tells the caller whether the wish-list feature is available for this user.
         */
        @GET("wishlist/enabled")
        Observable<CheckWishListModel> checkWishListEnable(@Header("Authorization") String token);
    }

    public interface GetWallet {
        /**
         * Reads the wish-list wallet; it needs only the token.
         */
        @GET("wishlist/wallet")
        Observable<WishListWallet> checkWishListWallet(@Header("Authorization") String token);
    }
}
