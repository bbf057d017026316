/*
 * Loads the sticker list and runs sticker searches against the user service, passing results to a
 * StickerPresenterView. Both methods build a Retrofit on Constants.UserUrl.getUserBaseUrl(), send
 * the stored user token as a bearer header, run the request on a new thread and call back on the
 * main thread. Success goes to separate callbacks for the list and for search, but both failures
 * reach the same onStickerDataError with an empty message.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.StickerRequests;
import com.obrivia.app.models.sticker.StickerDatum;
import com.obrivia.app.models.sticker.StickerSearchResult;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StickerRequestPresenter {
    private static final String TAG = "StickerRequestPresenter";

    /**
     * Sticker Base Url.
     */
    private static final String STICKER_BASE_URL = "https://api-stag.service.example:91/v1/get/";

    /**
     * Fetches the sticker list and passes it to the view
     */
    public void getStickerDataFromApi(final StickerRequestPresenter.StickerPresenterView presentToView){
        Retrofit retrofit;
        Observable<StickerDatum> getStickers;

        // A new Retrofit is built per call, with the base URL taken from Constants.UserUrl.
        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        StickerRequests.StickerRequest stickerRequest = retrofit.create(StickerRequests.StickerRequest.class);
        // The header is "Bearer " plus the saved token, and nothing is sent until the subscribe
        // below.
        getStickers = stickerRequest.getStickers("Bearer "+ PreferenceUtils.getCurrentUserToken(""));

        Observer o = new Observer<StickerDatum>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The view callback is inside the try and receives an empty string instead of the
                // exception's message, so the cause is visible only in the log.
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: sticker Error Tags");
                    presentToView.onStickerDataError("");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(StickerDatum stickerDatum) {
                presentToView.onStickerDataReceived(stickerDatum);
            }
        };

        // The network call runs on a new thread and the result is delivered on the main thread.
        getStickers.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    /**
     * Searches stickers for the given query
     * @param search
     * @param presentToView
     */
    public void getStickerSearchResult(String search, final StickerPresenterView presentToView) {
        Retrofit retrofit;
        Observable<StickerSearchResult> getStickers;

        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        StickerRequests.StickerRequest stickerRequest = retrofit.create(StickerRequests.StickerRequest.class);
        // The query string goes to the endpoint as given; nothing here trims it or rejects an
        // empty one.
        getStickers = stickerRequest.getStickerSearchResult("Bearer "+ PreferenceUtils.getCurrentUserToken(""), search);

        Observer o = new Observer<StickerSearchResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: sticker Error Tags");
                    // This uses the same error callback and log text as the list request, so
                    // neither the view nor the log can tell a search failure from a list failure.
                    presentToView.onStickerDataError("");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(StickerSearchResult stickerDatum) {
                // Search results use their own callback and their own type, StickerSearchResult.
                presentToView.onStickerSearchDataReceived(stickerDatum);
            }
        };

        getStickers.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    /**
     * One view serves both methods, with two success callbacks and one shared error callback.
     */
    public interface StickerPresenterView{
        void onStickerDataReceived(StickerDatum stickerDatum);
        void onStickerDataError(String error);
        void onStickerSearchDataReceived(StickerSearchResult stickerSearchResult);
    }
}
