/*
 * Two Retrofit interfaces, each one GET that sends the token in the Authorization header and
 * returns an RxJava Observable of the parsed response.
 */
package com.obrivia.app.api;

import com.obrivia.app.features.stitch.StitchFilterResponseObject;
import com.obrivia.app.models.stitch.StitchStickerResponseObject;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Stitch stickers and stitch filters of the app's backend.
 */
public class StitchStickerRequest {

    public interface StitchStickerService {
        @GET("get/stitchStickers")
        Observable<StitchStickerResponseObject> getStitchSticker(@Header("Authorization") String token);
    }

    public interface StitchFilterService {
        /**
         * filterId is a primitive int, so it is always sent, for example as filterId=0 when the
         * caller passes zero.
         */
        @GET("get/stitchFilter")
        Observable<StitchFilterResponseObject> getStitchFilter(@Header("Authorization") String token, @Query("filterId") int filterId);
    }
}
