/*
 * Declares one authorized GET that sends a clientId, and its Void result type means subscribers
 * learn only success or failure.
 */
package com.obrivia.app.api;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public class ClientIdRequest {

    public interface UpdateClientId {
        @GET("removeMqttOldConnection")
        Observable<Void> getResult(@Header("Authorization") String authorization, @Query("clientId")
                String clientId);
    }

}
