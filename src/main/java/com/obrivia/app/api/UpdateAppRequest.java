/*
 * Declares the update check as two Retrofit interfaces that hit the same path and differ only by
 * the optional country code parameter. Callers pick the interface by whether a country code is
 * known.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.updateappmodel.UpdateModel;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

/**
 * The app-update check of the app's backend: update status, partner verticals and placeholders.
 */
public class UpdateAppRequest {

    public interface Update {
        /**
         * The four version numbers go out as decimal query values, so the backend sees exactly the
         * ints the caller passes.
         */
        @GET("get/update")
        Observable<UpdateModel> getUpdate(@Header("Authorization") String token,
                                          @Query("androidVersion") int androidVersion,
                                          @Query("androidVersionCode") int androidVersionCode,
                                          @Query("versionCode") int versionCode,
                                          @Query("dataVersion") int dataVersion);
    }

    public interface UpdateWithCountry {
        /**
         * Identical to Update apart from countryCode, which is added as one more query value after
         * the version numbers.
         */
        @GET("get/update")
        Observable<UpdateModel> getUpdate(@Header("Authorization") String token,
                                          @Query("androidVersion") int androidVersion,
                                          @Query("androidVersionCode") int androidVersionCode,
                                          @Query("versionCode") int versionCode,
                                          @Query("dataVersion") int dataVersion,
                                          @Query("countryCode") String countryCode);
    }
}
