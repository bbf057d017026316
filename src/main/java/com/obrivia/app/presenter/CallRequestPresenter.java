/*
 * Keeps no state and does not order connect, status and disconnect or pass one response into the
 * next. The caller supplies the request objects and the room id, and matches each answer to the
 * callback it passed in.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.CallRequests;
import com.obrivia.app.models.calls.CallConnectRequest;
import com.obrivia.app.models.calls.CallConnectResponseObject;
import com.obrivia.app.models.calls.CallStatusResponseObject;
import com.obrivia.app.models.calls.DisconnectRequest;
import com.obrivia.app.models.calls.DisconnectResponseObject;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One-to-one calls: connect, status and disconnect. Each call builds its own 20 s timeout client
 * and Retrofit instance, then delivers exactly one success or error callback on the Android main
 * thread.
 */
public class CallRequestPresenter {

    /**
     * One success and one error method per request; the error methods carry no detail, since the
     * exception is only printed.
     */
    public interface CallConnectInterface {
        void onCallConnectSuccess(CallConnectResponseObject responseObject);
        void onCallConnectError();
    }

    public interface CallStatusInterface {
        void onCallStatusSuccess(CallStatusResponseObject responseObject);
        void onCallStatusError();
    }

    public interface CallDisconnectInterface {
        void onCallDisconnectSuccess(DisconnectResponseObject responseObject);
        void onCallDisconnectError();
    }

    /**
     * Twenty seconds bound both the connection set-up and each wait between reads, so a stalled
     * server ends in onError rather than leaving the call hanging.
     */
    private Retrofit getRetrofit() {
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .client(client)
                .build();
    }

    public void connect(final CallConnectInterface presenterToView, CallConnectRequest callConnectRequest) {

        CallRequests.ConnectCallService service = getRetrofit().create(CallRequests.ConnectCallService.class);

        // The token is read from preferences when the method runs; with none stored the header is
        // "Bearer " alone.
        rx.Observable<CallConnectResponseObject> observable = service.
                connect("Bearer " + PreferenceUtils.getCurrentUserToken(""), callConnectRequest);

        // onCompleted is left empty because the single onNext or onError has already told the view
        // everything.
        rx.Observer o = new rx.Observer<CallConnectResponseObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                presenterToView.onCallConnectError();
            }

            @Override
            public void onNext(CallConnectResponseObject object) {
                presenterToView.onCallConnectSuccess(object);
            }
        };

        // Subscribing starts the request; the network work runs on a new thread and the callback
        // is switched to the Android main thread, so the view can touch its widgets there.
        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    public void checkStatus(final CallStatusInterface presenterToView, String roomId) {

        CallRequests.CheckCallService service = getRetrofit().create(CallRequests.CheckCallService.class);

        // roomId is passed through unchanged, and any refusal by the server, a non-2xx status
        // included, arrives as onCallStatusError.
        rx.Observable<CallStatusResponseObject> observable = service.
                checkCall("Bearer " + PreferenceUtils.getCurrentUserToken(""), roomId);

        rx.Observer o = new rx.Observer<CallStatusResponseObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                presenterToView.onCallStatusError();
            }

            @Override
            public void onNext(CallStatusResponseObject object) {
                presenterToView.onCallStatusSuccess(object);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

    public void disconnect(final CallDisconnectInterface presenterToView, DisconnectRequest disconnectRequest) {

        CallRequests.CallDisconnectService service = getRetrofit().create(CallRequests.CallDisconnectService.class);

        // Same shape as connect: a non-2xx reply becomes an HttpException in onError, and only a
        // parsed DisconnectResponseObject reaches the success callback.
        rx.Observable<DisconnectResponseObject> observable = service.
                disconnect("Bearer " + PreferenceUtils.getCurrentUserToken(""), disconnectRequest);

        rx.Observer o = new rx.Observer<DisconnectResponseObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                presenterToView.onCallDisconnectError();
            }

            @Override
            public void onNext(DisconnectResponseObject object) {
                presenterToView.onCallDisconnectSuccess(object);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }
}
