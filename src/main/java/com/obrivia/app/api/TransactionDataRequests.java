/*
 * One Retrofit interface in two styles: the transaction list is a Call that the caller executes or
 * enqueues itself, while the order lookup is an RxJava Observable of a parsed OrderIdModel.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.zomato.OrderIdModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The user's transactions on the app's backend. The transaction list comes back as a raw body,
 * which the caller parses.
 */
public class TransactionDataRequests {

    public interface TransactionRequest {
        /**
         * skip and limit are primitive ints, so both are always sent as query values.
         */
        @GET("get/transactions")
        Call<ResponseBody> getTransactionData(@Header("Authorization") String token, @Query("skip") int skip, @Query("limit") int limit);

        @GET("zomato/order")
        Observable<OrderIdModel> getOrderIdData(@Header("Authorization") String token, @Query("orderId") String orderId);
    }
}
