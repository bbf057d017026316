package com.obrivia.app.api;

import com.obrivia.app.models.countrywiselocation.DialerData;

import retrofit2.http.GET;

import rx.Observable;

public class DialerCountryCodeRequest {

    public interface DialerCountryCodeRequestApi {
        /**
         * Relative to the base URL, so the host's path prefix on the local server is kept. No auth
         * header is sent.
         */
        @GET("json")
        Observable<DialerData> getDialerCountryCode();
    }
}
