/*
 * Declares a Retrofit service that sends one multipart POST with an image file part, an optional
 * style part and a foreground part, and returns the raw response body as an RxJava Observable for
 * the caller to read.
 */
package com.obrivia.app.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

/**
 * Image segmentation of the app's backend: an image goes up, the cut-out comes back as PNG bytes.
 */
public class PrismaRequests {

    public interface ImageSegmentationService {
        /**
         * style may be null (left out); foreground asks for the foreground cut-out.
         */
        @Multipart
        @POST("prisma/segmentation")
        Observable<ResponseBody> getImageSegmentation(@Header("Authorization") String token,
                                                      @Part MultipartBody.Part image,
                                                      @Part("style") RequestBody style,
                                                      @Part("foreground") RequestBody foreground);
    }
}
