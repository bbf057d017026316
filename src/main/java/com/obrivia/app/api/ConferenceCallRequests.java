/*
 * Declares Retrofit interfaces for multi-party calls that follow the same pattern as the
 * one-to-one call interfaces. Connect and disconnect POST request bodies, and the status check is
 * keyed by a roomId query. A further POST returns user details. Every method sends the
 * Authorization header and returns an RxJava Observable of its response object.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.calls.ConferenceCallConnectRequest;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.calls.ConferenceCallStatusResponseObject;
import com.obrivia.app.models.calls.ConferenceDisconnectRequest;
import com.obrivia.app.models.calls.ConferenceDisconnectResponseObject;
import com.obrivia.app.models.calls.GetUserRequest;
import com.obrivia.app.models.calls.GetUserResponseObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public class ConferenceCallRequests {

    public interface ConnectCallService {
        @POST("call/conferenceConnect")
        Observable<ConferenceCallConnectResponseObject> connect(@Header("Authorization") String authorization, @Body ConferenceCallConnectRequest body);
    }

    public interface CheckCallService {
        @GET("call/checkConferenceCallStatus")
        Observable<ConferenceCallStatusResponseObject> checkCall(@Header("Authorization") String authorization, @Query("roomId") String roomId);
    }

    public interface GetUserDetailService {
        /**
         * Uses POST with a GetUserRequest body even though it only reads user details, so the
         * lookup criteria travel in the body rather than the URL.
         */
        @POST("call/getUserDetail")
        Observable<GetUserResponseObject> getUserDetail(@Header("Authorization") String authorization, @Body GetUserRequest body);
    }

    public interface CallDisconnectService {
        @POST("call/conferenceDisconnect")
        Observable<ConferenceDisconnectResponseObject> disconnect(@Header("Authorization") String authorization, @Body ConferenceDisconnectRequest body);
    }
}
