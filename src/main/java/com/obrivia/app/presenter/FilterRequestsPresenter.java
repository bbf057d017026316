/*
 * Fetches the filter list from the user API with the stored user token. A non-empty list is cached
 * in preferences as JSON, and the list is handed to a ToFragmentFilter listener on the main
 * thread. Failures reach only onFilterDataError, with no detail about the cause.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.google.gson.Gson;
import com.obrivia.app.api.FilterRequests;
import com.obrivia.app.models.teleport.version2.FiltersArray;
import com.obrivia.app.models.teleport.version2.TeleportData;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FilterRequestsPresenter {
    private static final String TAG = "FilterRequestsPresenter";

    /**
     *   Get Filters Data
     */
    public void getFiltersArray(ToFragmentFilter presenterToView){

        // A fresh Retrofit service against the user base URL is built on every call, with the
        // RxJava adapter and Gson converter.
        FilterRequests.FilterService filterService = new Retrofit
                .Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build()
                .create(FilterRequests.FilterService.class);

        Observable<TeleportData> filtersArrayData =
                filterService.getFiltersArrayData("Bearer "+ PreferenceUtils.getCurrentUserToken(""));

        Observer<TeleportData> dataObserver = new Observer<TeleportData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // An exception thrown by onFilterDataError is printed and swallowed here rather
                // than rethrown.
                try {
                    Log.e(TAG, "onError: Teleport");
                    presenterToView.onFilterDataError();
                }catch (Exception e2){
                    e2.printStackTrace();
                }


            }

            @Override
            public void onNext(TeleportData filters) {
                // An empty list leaves the previously cached filters untouched, yet the empty list
                // is still delivered to the view below. A response with two filters is saved as a
                // two-element JSON array before delivery.
                if(filters.getFiltersArray().size()!=0)
                    PreferenceUtils.setFilters(new Gson().toJson(filters.getFiltersArray()));
                presenterToView.onFilterDataSuccess(filters.getFiltersArray());
            }
        };
        filtersArrayData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataObserver);
    }

    /**
     * Presenter To Fragment Filters
     */
    public interface ToFragmentFilter{
        void onFilterDataSuccess(List<FiltersArray> filters);
        void onFilterDataError();
    }

}
