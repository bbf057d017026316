/*
 * Declares a single authorized GET to isPartner that takes no query parameters and returns a
 * LocationModel.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.countrywiselocation.LocationModel;

import retrofit2.http.GET;
import retrofit2.http.Header;

import rx.Observable;

public class CountryWiseLocationRequest {

    public interface CountryWiseLocationService {
        @GET("isPartner")
        Observable<LocationModel> getCountryLocation(@Header("Authorization") String authorization);
    }
}
