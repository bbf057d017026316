/*
 * Wraps the conference-call endpoints for connect, status check, disconnect and user lookup as
 * asynchronous Retrofit/RxJava requests, each reporting to its own callback interface. Every
 * method builds a fresh OkHttp client with 20-second timeouts, attaches the current user's bearer
 * token, runs on a new thread and calls back on the Android main thread. Two methods carry caller
 * context through untouched: conferenceConnect returns the user list it was given and
 * getUserDetail returns the request's id, so the caller can match a response to what it sent.
 * Errors reach the view only as a signal, with no exception attached.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.ConferenceCallRequests;
import com.obrivia.app.models.calls.ConferenceCallConnectRequest;
import com.obrivia.app.models.calls.ConferenceCallConnectResponseObject;
import com.obrivia.app.models.calls.ConferenceCallStatusResponseObject;
import com.obrivia.app.models.calls.ConferenceDisconnectRequest;
import com.obrivia.app.models.calls.ConferenceDisconnectResponseObject;
import com.obrivia.app.models.calls.GetUserRequest;
import com.obrivia.app.models.calls.GetUserResponseObject;
import com.obrivia.app.models.videocall.UserDetailModel;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ConferenceCallRequestPresenter {

    /**
     * On success the view gets the server response plus the same list object passed to
     * conferenceConnect, which this class never modifies.
     */
    public interface ConferenceCallConnectInterface {
        void onCallConnectSuccess(ConferenceCallConnectResponseObject responseObject, List<UserDetailModel> list);
        void onCallConnectError();
    }

    public interface ConferenceCallStatusInterface {
        void onCallStatusSuccess(ConferenceCallStatusResponseObject responseObject);
        void onCallStatusError();
    }

    public interface ConferenceCallDisconnectInterface {
        void onCallDisconnectSuccess(ConferenceDisconnectResponseObject responseObject);
        void onCallDisconnectError();
    }

    /**
     * agoraId comes from the request object, read when the response arrives, so if the caller
     * changes that object before then, the new value is the one reported.
     */
    public interface GetUserDetailInterface {
        void onGetUserDetailSuccess(GetUserResponseObject responseObject, int agoraId);
        void onGetUserDetailError();
    }

    /**
     * Posts the connect request. userListToSend is not passed to the service call; the observer
     * only captures it and returns it on success.
     */
    public void conferenceConnect(final ConferenceCallConnectInterface presenterToView, ConferenceCallConnectRequest conferenceCallObject, final List<UserDetailModel> userListToSend){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        ConferenceCallRequests.ConnectCallService service = retrofit.create(ConferenceCallRequests.ConnectCallService.class);

        rx.Observable<ConferenceCallConnectResponseObject> observable = service.
                connect("Bearer "+PreferenceUtils.getCurrentUserToken(""),conferenceCallObject);

        rx.Observer o = new rx.Observer<ConferenceCallConnectResponseObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The stack trace is printed without a log tag; the try block keeps the error
                // callback below reachable even if printing fails.
                try {
                    e.printStackTrace();
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onCallConnectError();
            }

            @Override
            public void onNext(ConferenceCallConnectResponseObject object) {
                presenterToView.onCallConnectSuccess(object, userListToSend);
            }
        };

        // The subscription is discarded, so the call cannot be cancelled, and the observer holds
        // presenterToView until the request ends.
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }

    /**
     * Queries the status of one call by its id. Each invocation is a single request, so any
     * polling must be driven by the caller.
     */
    public void checkStatus(final ConferenceCallStatusInterface presenterToView, String callId){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        ConferenceCallRequests.CheckCallService service = retrofit.create(ConferenceCallRequests.CheckCallService.class);

        rx.Observable<ConferenceCallStatusResponseObject> observable = service.
                checkCall("Bearer "+PreferenceUtils.getCurrentUserToken(""),callId);

        rx.Observer o = new rx.Observer<ConferenceCallStatusResponseObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onCallStatusError();
            }

            @Override
            public void onNext(ConferenceCallStatusResponseObject object) {
                presenterToView.onCallStatusSuccess(object);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }

    /**
     * Sends the disconnect object as given; success and error are reported only to the disconnect
     * callback passed in.
     */
    public void disconnect(final ConferenceCallDisconnectInterface presenterToView, ConferenceDisconnectRequest conferenceDisconnectObject){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        ConferenceCallRequests.CallDisconnectService service = retrofit.create(ConferenceCallRequests.CallDisconnectService.class);

        rx.Observable<ConferenceDisconnectResponseObject> observable = service.
                disconnect("Bearer "+PreferenceUtils.getCurrentUserToken(""),conferenceDisconnectObject);

        rx.Observer o = new rx.Observer<ConferenceDisconnectResponseObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onCallDisconnectError();
            }

            @Override
            public void onNext(ConferenceDisconnectResponseObject object) {
                presenterToView.onCallDisconnectSuccess(object);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }

    /**
     * Looks up a user from the request object. getUserRequest is final because the observer reads
     * its id again after the response arrives.
     */
    public void getUserDetail(final GetUserDetailInterface presenterToView, final GetUserRequest getUserRequest){

        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();

        ConferenceCallRequests.GetUserDetailService service = retrofit.create(ConferenceCallRequests.GetUserDetailService.class);

        rx.Observable<GetUserResponseObject> observable = service.
                getUserDetail("Bearer "+PreferenceUtils.getCurrentUserToken(""),getUserRequest);

        rx.Observer o = new rx.Observer<GetUserResponseObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                } catch (Exception t) {
                    t.printStackTrace();
                }
                presenterToView.onGetUserDetailError();
            }

            @Override
            public void onNext(GetUserResponseObject object) {
                // The id is taken from the request, not from the response object, so it matches
                // what was asked for even if the response lacks it.
                presenterToView.onGetUserDetailSuccess(object, getUserRequest.getAgoraId());
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);

    }
}
