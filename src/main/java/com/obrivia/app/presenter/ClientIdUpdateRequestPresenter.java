/*
 * Sends a client id to the server under the current user's bearer token and reports success or
 * failure to a callback. getUpdate builds a Retrofit instance without a custom OkHttp client, so
 * the library's default timeouts apply, then runs the call on a new thread and delivers results on
 * the main thread.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.ClientIdRequest;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ClientIdUpdateRequestPresenter {
    public interface UpdateInterface {
        void onUpdateSuccess(String clientId);
        void onUpdateError();
    }

    public void getUpdate(final UpdateInterface presenter, final String clientId) {

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();

        ClientIdRequest.UpdateClientId service = retrofit.create(ClientIdRequest.UpdateClientId.class);
        Observable<Void> observable = service.getResult("Bearer "+PreferenceUtils.getCurrentUserToken(""), clientId);

        // The response has no body to parse; success is signalled through onNext, which hands back
        // the clientId the caller passed in.
        rx.Observer o = new rx.Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Any exception thrown by the callback's error handler is swallowed here, while
                // the success path has no such guard.
                try {
                    presenter.onUpdateError();
                } catch (Exception t) {
                }
            }

            @Override
            public void onNext(Void v) {
                presenter.onUpdateSuccess(clientId);
            }
        };

        observable
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }

}
