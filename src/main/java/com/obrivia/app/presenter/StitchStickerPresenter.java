/*
 * Fetches stitch stickers, and a single stitch filter by id, from the user service and reports the
 * outcome to two small callback interfaces. Unlike the other presenters, each method gives
 * Retrofit its own OkHttpClient with 20-second connect and read timeouts. Both methods attach the
 * stored token as a bearer header, run the request on a new thread, and deliver the single result
 * or the error on the main thread.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.StitchStickerRequest;
import com.obrivia.app.features.stitch.StitchFilterResponseObject;
import com.obrivia.app.models.stitch.StitchStickerResponseObject;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StitchStickerPresenter {

    public void getStitchSticker(final StitchStickerInterface presenterToView) {
        // A fresh client is built on each call. A request that takes longer than 20 seconds to
        // connect, or waits longer than that between reads, fails and ends up in onError below.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(okHttpClient)
                .build();

        // Retrofit creates the service and the Observable in one step, and nothing is sent until
        // subscribe.
        Observable<StitchStickerResponseObject> observable = retrofit.create(StitchStickerRequest.StitchStickerService.class).getStitchSticker("Bearer " + PreferenceUtils.getCurrentUserToken(""));
        Observer o = new Observer<StitchStickerResponseObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // This is outside the try, so it runs even if printing the stack trace throws. The
                // view gets no detail about the cause.
                presenterToView.onStitchStickerError();
            }

            @Override
            public void onNext(StitchStickerResponseObject result) {
                presenterToView.onStitchStickerSuccess(result);
            }
        };

        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    /**
     * filterId is forwarded to the endpoint unchanged; nothing here checks its range.
     */
    public void getStitchFilter(final StitchFilterInterface presenterToView, int filterId) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(okHttpClient)
                .build();

        // This uses StitchFilterService rather than StitchStickerService, and adds filterId to the
        // call after the bearer header.
        Observable<StitchFilterResponseObject> observable = retrofit.create(StitchStickerRequest.StitchFilterService.class).getStitchFilter("Bearer " + PreferenceUtils.getCurrentUserToken(""), filterId);
        Observer o = new Observer<StitchFilterResponseObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // As with stickers, the filter view is always told about the failure, but without
                // the exception.
                presenterToView.onStitchFilterError();
            }

            @Override
            public void onNext(StitchFilterResponseObject result) {
                presenterToView.onStitchFilterSuccess(result);
            }
        };

        // The threading is the same as in getStitchSticker: the request runs off the main thread
        // and the callbacks run on it.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    /**
     * Success hands over the parsed response, and failure carries no argument.
     */
    public interface StitchStickerInterface {
        void onStitchStickerSuccess(StitchStickerResponseObject result);
        void onStitchStickerError();
    }

    /**
     * Filter results arrive as StitchFilterResponseObject, and a failure again carries no
     * argument.
     */
    public interface StitchFilterInterface {
        void onStitchFilterSuccess(StitchFilterResponseObject result);
        void onStitchFilterError();
    }
}
