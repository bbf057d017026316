/*
 * Loads the user's transaction history and sends an order id to the user service, using the
 * current user's bearer token for both. getTransactionData enqueues a plain Retrofit Call, turns
 * the raw body into Transaction objects with Utility.makeTransaction and reports through
 * TransactionDataInterface. The order-id method uses an RxJava Observable whose request runs on a
 * new thread and whose results are observed on the main thread. No state is kept between calls.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.TransactionDataRequests;
import com.obrivia.app.models.transaction.Transaction;
import com.obrivia.app.models.zomato.OrderIdModel;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TransactionRequestPresenter {

    /**
     * skip and limit select the slice of history requested; isPaging is not sent to the server but
     * handed back on success, so the caller can tell whether to append or replace.
     */
    public void getTransactionData(final TransactionDataInterface transactionDataInterface,
                                   String accessToken, int skip, int limit,
                                   final boolean isPaging) {
        TransactionDataRequests.TransactionRequest transactionRequest = getRetrofitInstance().create
                (TransactionDataRequests.TransactionRequest.class);
        Call<ResponseBody> call = transactionRequest.getTransactionData
                ("Bearer " + PreferenceUtils.getCurrentUserToken(""), skip, limit);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // For a non-2xx reply body() is null, so this line throws, and the catch below
                    // reports the error; string() reads the whole body into memory.
                    String responseString = response.body().string();
                    ArrayList<Transaction> transactionArrayList = Utility.makeTransaction(responseString);
                    // When the parser returns null, neither callback is invoked for this request.
                    if (transactionArrayList != null) {
                        transactionDataInterface.onSuccessTransactionData(transactionArrayList, isPaging);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Both error paths pass an empty string, so the message carries no detail
                    // about the cause.
                    transactionDataInterface.onErrorTransactionData("");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                transactionDataInterface.onErrorTransactionData("");
            }
        });
    }

    /**
     * No call adapter is added, so this instance serves only service methods that return Call; it
     * uses Retrofit's default client with no explicit timeouts.
     */
    private static Retrofit getRetrofitInstance() {
        return new Retrofit.Builder()
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Builds its own Retrofit with the RxJava adapter because this service method returns an
     * Observable, which the shared instance above cannot serve.
     */
    public void sendOrderIdZomato(final ZomatoOrderIdInterface zomatoOrderIdInterface, String orderId) {
        Retrofit retrofitInstance = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();
        TransactionDataRequests.TransactionRequest service = retrofitInstance.create(TransactionDataRequests.TransactionRequest.class);
        Observable<OrderIdModel> orderIdModelObservable = service.getOrderIdData
                ("Bearer " + PreferenceUtils.getCurrentUserToken(""), orderId);
        Observer<OrderIdModel> orderIdModelObserver = new Observer<OrderIdModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(OrderIdModel orderIdModel) {

            }
        };
        orderIdModelObservable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderIdModelObserver);
    }

    /**
     * Callback contract for getTransactionData; onSuccessTransactionData receives the parsed list
     * and the caller's isPaging flag unchanged.
     */
    public interface TransactionDataInterface {
        void onErrorTransactionData(String errorMessage);

        void onSuccessTransactionData(ArrayList<Transaction> transactions, boolean isPaging);
    }

    public interface ZomatoOrderIdInterface {
        void onSuccesSendorderId(OrderIdModel orderIdModel);

        void onErrorSendorderId();
    }
}
