/*
 * Fetches location data for one country name and passes only its list of Vertical entries to a
 * ToFragmentCountryWiseLocation listener. A new Retrofit client is built for each call. The
 * request runs on a new thread and the result is delivered on the Android main thread.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.CountryWiseLocationRequest;
import com.obrivia.app.models.countrywiselocation.LocationModel;
import com.obrivia.app.models.countrywiselocation.Vertical;
import com.obrivia.app.utils.Constants;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CountryLocationRequestPresenter {

    private static final String TAG = "CountryLocationRequestPresenter";

    public void getCountryLocationDataFromApi(String countryName, final ToFragmentCountryWiseLocation presenterToView) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.CountryWiseLocationUrl.getCountryWiseLocationBaseUrl())
                .build();

        CountryWiseLocationRequest.CountryWiseLocationService service = retrofit.create(CountryWiseLocationRequest.CountryWiseLocationService.class);
        // countryName is forwarded unchanged to getCountryLocation; nothing is sent until the
        // subscribe at the end of the method.
        Observable<LocationModel> call = service.getCountryLocation(countryName);

        Observer<LocationModel> observer = new Observer<LocationModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged, so the listener receives no callback when the request
                // fails.
                try {
                    Log.e("CountryLocation", "onError: Groupon");
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            @Override
            public void onNext(LocationModel locationModel) {

                // Only the verticals reach the listener; the other parts of LocationModel are
                // dropped here.
                presenterToView.onCountryWiseLocationDataReceived(locationModel.getVerticals());
            }
        };

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public interface ToFragmentCountryWiseLocation {
        void onCountryWiseLocationDataReceived(List<Vertical> verticals);
    }
}
