/*
 * Loads the audio sticker data from the user API, authorised with the stored user token. The
 * request runs on a new thread, and the result or an error is handed to an
 * AudioStickerPresenterView on the main thread.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.StickerRequests;
import com.obrivia.app.models.audiosticker.AudioStickerObject;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AudioStickerPresenter {

    public void getAudioSticker(AudioStickerPresenterView presentToView) {

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();
        StickerRequests.AudioStickerRequest audioStickerRequest = retrofit.create(StickerRequests.AudioStickerRequest.class);
        String token = PreferenceUtils.getCurrentUserToken("");
        Observable<AudioStickerObject> audioStickerObjectObservable = audioStickerRequest.getAudioSticker("Bearer " + token);
        Observer<AudioStickerObject> AudioStickerObjectObserver = new Observer<AudioStickerObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The view receives only the fixed text "Error", and the exception itself is only
                // printed. An exception thrown by the view callback is also caught.
                try {
                    e.printStackTrace();
                    presentToView.onAudioStickerOnError("Error");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(AudioStickerObject response) {
                // The parsed response goes to the view unchanged.
                presentToView.onAudioStickerDataReceived(response);
            }
        };

        audioStickerObjectObservable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(AudioStickerObjectObserver);
    }

    /**
     * Both methods are called on the main thread, so implementations can update views directly.
     */
    public interface AudioStickerPresenterView {
        void onAudioStickerOnError(String error);

        void onAudioStickerDataReceived(AudioStickerObject audioStickerObject);
    }
}
