/*
 * Fetches deal lists and categories from the base URL in Constants.GrouponUrl and passes them to
 * fragment listeners on the main thread. Each of the four request methods builds its own OkHttp
 * client, with 20-second connect and read timeouts, and a fresh Retrofit service, so calls share
 * no connection setup. The three deal queries take their coordinates from stored preferences,
 * falling back to 24.467 and 54.365 when the stored text is missing or not a number. The category
 * list needs only the city. The lat and lng fields are the only state kept between calls.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.GrouponRequests;
import com.obrivia.app.models.groupon.Groupon;
import com.obrivia.app.models.groupon.GrouponCategoriesData;
import com.obrivia.app.models.groupon.GrouponCategory;
import com.obrivia.app.models.groupon.GrouponDeal;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GrouponRequestPresenter {

    public static final String TAG = "GrouponRequestPresenter";

    /**
     * Written only by getGrouponCategoriesSearchFromApi, which reads them straight back for its
     * request. They keep the last coordinates used by that method; the other methods use local
     * variables.
     */
    Double lat , lng;

    /**
     * city and page are sent as given. Deals go to onGrouponDataReceived and any failure to
     * onGrouponDataError.
     */
    public void getGrouponDataFromApi(String city, Double latitude, Double longitude
            , int page, final ToFragmentGrouponDeal presenterToView){
        // A connect or read that takes longer than 20 seconds fails the request, which then ends
        // in onError.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20,TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.GrouponUrl.getGrouponBaseUrl())
                .client(client)
                .build();
        Double dummyLat;
        Double dummyLng;
        // If either stored value is null or not a number, both fall back because the catch resets
        // both. For example, a stored latitude "25.1" with an unparsable longitude still gives
        // 24.467 and 54.365. The same numbers are also passed as arguments to the PreferenceUtils
        // getters.
        try {
             dummyLat = Double.parseDouble(PreferenceUtils.getDummyLat("24.467"));
             dummyLng = Double.parseDouble(PreferenceUtils.getDummyLon("54.365"));
        }catch (Exception e){
            dummyLat = 24.467;
            dummyLng = 54.365;
        }

        Observable<Groupon> grouponData = retrofit
                .create(GrouponRequests.GrouponService.class)
                .getGrouponData(city,dummyLat,dummyLng, page);

         Observer<Groupon> dataObserver = new Observer<Groupon>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                // An exception thrown by onGrouponDataError is printed and swallowed here rather
                // than passed back into RxJava.
                try {
                    Log.e(TAG, "onError: Groupon");
                    presenterToView.onGrouponDataError();
                }catch (Exception e2){
                    e2.printStackTrace();
                }

            }

            @Override
            public void onNext(Groupon groupon) {

                // The deal list is passed through without a null or empty check, so an empty list
                // reaches the listener as a successful result.
                presenterToView.onGrouponDataReceived(groupon.getGrouponDeals());
            }
        };

        grouponData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataObserver);

    }

    /**
     * Searches by city and cat and always asks for page 0. Results reuse the ToFragmentGrouponDeal
     * callbacks, so the listener cannot tell them apart from getGrouponDataFromApi results.
     */
    public void getGrouponSearchDataFromApi(String city, String cat, final ToFragmentGrouponDeal presenterToView){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20,TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.GrouponUrl.getGrouponBaseUrl())
                .client(client)
                .build();

        Double dummyLat;
        Double dummyLng;
        try {
            dummyLat = Double.parseDouble(PreferenceUtils.getDummyLat("24.467"));
            dummyLng = Double.parseDouble(PreferenceUtils.getDummyLon("54.365"));
        }catch (Exception e){
            dummyLat = 24.467;
            dummyLng = 54.365;
        }

        Observable<Groupon> grouponSearchData =
        retrofit
                .create(GrouponRequests.GrouponService.class)
                .getGrouponSearchData(city,dummyLat,dummyLng, 0,cat);

        Observer<Groupon> dataObserver = new Observer<Groupon>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                try {
                    Log.e(TAG, "onError: Groupon");
                    presenterToView.onGrouponDataError();
                }catch (Exception e2){
                    e2.printStackTrace();
                }

            }

            @Override
            public void onNext(Groupon groupon) {

                presenterToView.onGrouponDataReceived(groupon.getGrouponDeals());
            }
        };

        grouponSearchData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataObserver);

    }


    /**
     * Only city is sent; no coordinates are read. The categories object, not a deal list, goes to
     * onGrouponCategoryDataReceived.
     */
    public void getGrouponCategoriesFromApi(String city,final ToFragmentGrouponCategory presenterToView){

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20,TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.GrouponUrl.getGrouponBaseUrl())
                .client(client)
                .build();

        Observable<GrouponCategory> grouponCategoryData =
        retrofit
                .create(GrouponRequests.GrouponService.class)
                .getGrouponCategoryData(city);

        Observer<GrouponCategory> dataObserver = new Observer<GrouponCategory>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                try {
                    Log.e(TAG, "onError: Groupon");
                    presenterToView.onGrouponCategoryDataError();
                }catch (Exception e2){
                    e2.printStackTrace();
                }
            }

            @Override
            public void onNext(GrouponCategory grouponCategory) {

                presenterToView.onGrouponCategoryDataReceived(grouponCategory.getGrouponCategoriesData());

            }
        };

        grouponCategoryData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataObserver);


    }

    public void getGrouponCategoriesSearchFromApi(String cat_id,String city,
                                                  final ToFragmentGrouponCategorySearchData presenterToView){
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20,TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit
                .Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.GrouponUrl.getGrouponBaseUrl())
                .client(client)
                .build();

        // Same parsing and fallback as the other deal queries, but the values go into the lat and
        // lng fields instead of locals.
        try {
            lat = Double.parseDouble(PreferenceUtils.getDummyLat("24.467"));
            lng = Double.parseDouble(PreferenceUtils.getDummyLon("54.365"));
        }catch (Exception e){
            lat = 24.467;
            lng = 54.365;
        }

        // The argument order differs from getGrouponSearchData: cat_id comes first and city last,
        // with page fixed at 0.
        Observable<Groupon> grouponCategorySearchData =
        retrofit
                .create(GrouponRequests.GrouponService.class)
                .getGrouponCategorySearchData(cat_id,lat,lng, 0,city);

        Observer<Groupon> dataObserver = new Observer<Groupon>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                try {
                    Log.e(TAG, "onError: Groupon");
                    presenterToView.onGrouponCategorySearchDataError();
                }catch (Exception e2){
                    e2.printStackTrace();
                }

            }

            @Override
            public void onNext(Groupon groupon) {

                presenterToView.onGrouponCategorySearchDataReceived(groupon.getGrouponDeals());

            }
        };

        grouponCategorySearchData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataObserver);


    }


    /**
     * Presenter To Fragment GrouponDeal
     */
    public interface ToFragmentGrouponDeal{
        void onGrouponDataReceived(List<GrouponDeal> list);
        void onGrouponDataError();
    }

    /**
     * Presenter To Fragment GrouponCategory
     */
    public interface ToFragmentGrouponCategory{
        void onGrouponCategoryDataReceived(GrouponCategoriesData categoryDeals);
        void onGrouponCategoryDataError();
    }

    /**
     * Presenter To Fragment onGrouponCategorySearchDataReceived
     */
    public interface ToFragmentGrouponCategorySearchData{
        void onGrouponCategorySearchDataReceived(List<GrouponDeal> list);
        void onGrouponCategorySearchDataError();
    }


}
