/*
 * Fetches DialerData from the address below and reports its country code to a DialerRequestData
 * listener. A fresh Retrofit client is built for the call and the request runs on a new thread.
 * Then onSuccessDialerRequest or onFailureDialerRequest is invoked on the Android main thread.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.DialerCountryCodeRequest;
import com.obrivia.app.models.countrywiselocation.DialerData;
import com.obrivia.app.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DialerRequestPresenter {
    public void getDialerCountryCode(final DialerRequestData presenterToView) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl("http://ip-api.com"))
                .build();

        DialerCountryCodeRequest.DialerCountryCodeRequestApi service = retrofit.create(DialerCountryCodeRequest.DialerCountryCodeRequestApi.class);
        Observable<DialerData> call = service.getDialerCountryCode();

        Observer<DialerData> observer = new Observer<DialerData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    // The listener is notified before the stack trace is printed. If the callback
                    // throws, its exception is caught and printed, and the trace of e is skipped.
                    presenterToView.onFailureDialerRequest();
                    e.printStackTrace();
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            @Override
            public void onNext(DialerData dialerData) {

                // Only the country code string is passed on; the rest of DialerData is not used.
                presenterToView.onSuccessDialerRequest(dialerData.getCountryCode());
            }
        };

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public interface DialerRequestData {
        void onSuccessDialerRequest(String countryCode);

        void onFailureDialerRequest();
    }
}
