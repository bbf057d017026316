package com.obrivia.app.api;

import com.obrivia.app.models.countrywiselocation.DialerData;

import retrofit2.http.GET;

import rx.Observable;

public class DialerCountryCodeRequest {

    public interface DialerCountryCodeRequestApi {
        /**
         * The leading slash resolves against the host root and drops any path in the Retrofit base
         * URL. No auth header is sent.
         */
        @GET("/json")
        Observable<DialerData> getDialerCountryCode();
    }
}
