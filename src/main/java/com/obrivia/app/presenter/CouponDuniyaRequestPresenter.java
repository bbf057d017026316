/*
 * Wraps three coupon endpoints: deals by coupon id with paging, all categories, and a text search.
 * Each uses a fresh Retrofit client whose base URL is Constants.getLocalUrl applied to
 * COUPON_DUNIYA_BASE_URL. Every method subscribes at once, runs the request on a new thread and
 * delivers the decoded model on the Android main thread to its matching one-method listener.
 * Failures in all three are only logged. None of the listeners has an error callback, so a view
 * waiting on a result gets no call when a request fails.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.CouponDuniyaRequests;
import com.obrivia.app.models.couponcategorydunia.CouponDuniyaCategoryData;
import com.obrivia.app.models.couponduniyasearch.CouponSearchData;
import com.obrivia.app.models.couponsbyiddunia.CouponsByIdData;
import com.obrivia.app.utils.Constants;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponDuniyaRequestPresenter {

    private static final String TAG = "CouponDuniyaRequestPres";

    /**
     * Passed through Constants.getLocalUrl before use, so the address actually requested depends
     * on that method.
     */
    private static final String COUPON_DUNIYA_BASE_URL = "https://api.coupons.example:91/v1/cdapi/";

    public void getAllDealsByIdDuniaDataFromApi(String token, String couponId, int pageNo, final ToFragmentCouponsById presenterToView) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl(COUPON_DUNIYA_BASE_URL))
                .build();

        CouponDuniyaRequests.DuniaDealsByIdService service = retrofit.create(CouponDuniyaRequests.DuniaDealsByIdService.class);
        // token, couponId and pageNo are forwarded in the same order; pageNo is sent as given,
        // with no range check here.
        Observable<CouponsByIdData> call = service.getAllDealsById(token, couponId, pageNo);

        Observer<CouponsByIdData> observer = new Observer<CouponsByIdData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Log.e(TAG, "onError: All Deals By Id");
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            @Override
            public void onNext(CouponsByIdData dataById) {

                // The whole CouponsByIdData is handed over unmodified, on the main thread.
                presenterToView.onCouponsByIdReceived(dataById);
            }
        };

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void getAllCategoriesDuniaDataFromApi(final ToFragmentDealCategories presenterToView, String token) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl(COUPON_DUNIYA_BASE_URL))
                .build();

        CouponDuniyaRequests.DuniaAllCategoriesService service = retrofit.create(CouponDuniyaRequests.DuniaAllCategoriesService.class);
        Observable<CouponDuniyaCategoryData> call = service.getAllCategories(token);

        // Logged while the request is being prepared, before subscribe starts it.
        Log.e(TAG, "getAllCategoriesDuniaDataFromApi: ");

        Observer<CouponDuniyaCategoryData> observer = new Observer<CouponDuniyaCategoryData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

                try {
                    Log.e(TAG, "onError: " + e.getMessage());
                    e.printStackTrace();
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            @Override
            public void onNext(CouponDuniyaCategoryData couponDuniyaCategoryData) {

                // The emptiness check keeps get(0) from throwing IndexOutOfBoundsException on an
                // empty category list. The listener is called either way, including with an empty
                // list.
                if (!couponDuniyaCategoryData.getData().isEmpty()) {
                    Log.e(TAG, "onNext: " + couponDuniyaCategoryData.getData().get(0).getName());
                }
                presenterToView.onAllCategoriesReceived(couponDuniyaCategoryData);
            }
        };

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void getSearchDataFromApi(final ToFragmentForSearch presenterToView, String token, String query) {

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl(COUPON_DUNIYA_BASE_URL))
                .build();

        CouponDuniyaRequests.DuniaSearchService service = retrofit.create(CouponDuniyaRequests.DuniaSearchService.class);
        // The service takes query before token, the reverse of this method's parameter order;
        // swapping them would send the token as the search text.
        Observable<CouponSearchData> call = service.getSearchResults(query, token);

        Observer<CouponSearchData> observer = new Observer<CouponSearchData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    // As in the other two requests, the failure is logged with its message and
                    // stack trace but not passed to the listener.
                    Log.e(TAG, "onError: " + e.getMessage());
                    e.printStackTrace();
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            @Override
            public void onNext(CouponSearchData couponSearchData) {

                presenterToView.onSearchResultsReceived(couponSearchData);
            }
        };

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Like the other two listeners below, this one has only a success method, and that method is
     * called on the main thread.
     */
    public interface ToFragmentDealCategories {
        void onAllCategoriesReceived(CouponDuniyaCategoryData data);
    }

    public interface ToFragmentCouponsById {
        void onCouponsByIdReceived(CouponsByIdData dataById);
    }

    public interface ToFragmentForSearch {
        void onSearchResultsReceived(CouponSearchData searchData);
    }
}
