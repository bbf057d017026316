/*
 * Two Retrofit interfaces returning RxJava Observables; every call sends the caller's token in the
 * Authorization header.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.audiosticker.AudioStickerObject;
import com.obrivia.app.models.sticker.StickerDatum;
import com.obrivia.app.models.sticker.StickerSearchResult;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Sticker and audio-sticker lists of the app's backend.
 */
public class StickerRequests {

    public interface StickerRequest {
        @GET("get/stickers")
        Observable<StickerDatum> getStickers(@Header("Authorization") String token);

        @GET("get/stickers/search")
        Observable<StickerSearchResult> getStickerSearchResult(@Header("Authorization") String token, @Query("search") String search);
    }

    public interface AudioStickerRequest {
        @GET("get/audioStickers")
        Observable<AudioStickerObject> getAudioSticker(@Header("Authorization") String token);
    }
}
