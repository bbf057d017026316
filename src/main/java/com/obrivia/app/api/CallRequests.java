/*
 * Declares three single-method Retrofit interfaces for one-to-one calls: connect and disconnect
 * each POST a request object, and the status check is a GET keyed by roomId. All three send the
 * Authorization header and return RxJava Observables.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.calls.CallConnectRequest;
import com.obrivia.app.models.calls.CallConnectResponseObject;
import com.obrivia.app.models.calls.CallStatusResponseObject;
import com.obrivia.app.models.calls.DisconnectRequest;
import com.obrivia.app.models.calls.DisconnectResponseObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public class CallRequests {

    public interface ConnectCallService {
        @POST("call/connect")
        Observable<CallConnectResponseObject> connect(@Header("Authorization") String authorization, @Body CallConnectRequest body);
    }

    public interface CheckCallService {
        /**
         * roomId is URL-encoded into the query string, and a null roomId drops the parameter
         * entirely.
         */
        @GET("call/checkCallStatus")
        Observable<CallStatusResponseObject> checkCall(@Header("Authorization") String authorization, @Query("roomId")
            String roomId);
    }

    public interface CallDisconnectService {
        @POST("call/disconnect")
        Observable<DisconnectResponseObject> disconnect(@Header("Authorization") String authorization, @Body
            DisconnectRequest body);
    }
}
