/*
 * Keeps no state. One call builds its own client and Retrofit, encodes the bitmap and posts a
 * multipart request with the bearer token, subscribing on a new thread.
 */
package com.obrivia.app.presenter;

import android.graphics.Bitmap;

import com.obrivia.app.api.PrismaRequests;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends a bitmap to the image segmentation service and hands the returned image bytes, with the
 * bitmap that was sent, back to the view on the main thread.
 */
public class PrismaRequestPresenter {

    public interface PrismaImageSegmentationInterface {
        void onSuccessPrismaImageSegmentation(ResponseBody responseBody, Bitmap bitmap);
        void onErrorPrismaImageSegmentation();
    }

    /**
     * The bitmap goes up as PNG. style names the style to apply and may be null; foreground asks
     * for the foreground cut-out.
     */
    public void getPrismaImageSegmentation(final PrismaImageSegmentationInterface presenterToView,
                                           String style, final Bitmap bitmap, boolean foreground) {

        // Connecting may take 20 s and each read may wait 30 s, which gives the server time to
        // return the processed image.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 is ignored; the whole encoded image is held in
        // memory before upload.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // Sent as form part "image" with file name "image.png" and content type image/png.
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", "image.png",
                RequestBody.create(MediaType.parse("image/png"), stream.toByteArray()));
        // Retrofit leaves a null part out of the request, so with no style the server gets only
        // the image and the foreground flag.
        RequestBody styleBody = style != null
                ? RequestBody.create(MediaType.parse("text/plain"), style) : null;
        // The flag travels as the text "true" or "false".
        RequestBody foregroundBody = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(foreground));

        Observable<ResponseBody> observable = retrofit.create(PrismaRequests.ImageSegmentationService.class)
                .getImageSegmentation("Bearer " + PreferenceUtils.getCurrentUserToken(""), image, styleBody, foregroundBody);

        Observer<ResponseBody> observer = new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                presenterToView.onErrorPrismaImageSegmentation();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // The same bitmap object that was uploaded goes back with the result, so the view
                // can pair the two; the view owns the ResponseBody and has to read or close it.
                presenterToView.onSuccessPrismaImageSegmentation(responseBody, bitmap);
            }
        };

        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
