/*
 * Pairs each coupon request with an older and a newer form: getAllDealsByIdDuniaDataFromApi,
 * getAllCategoriesDuniaDataFromApi and getSearchDataFromApi, each with a getNew counterpart. The
 * two forms in each pair differ in service interface, decoded model and listener type. Every
 * method builds its own Retrofit client and subscribes at once, so the request runs on a new
 * thread and the listener is invoked on the Android main thread. The listener interfaces declared
 * at the end are distinct types from the same-named ones in CouponDuniyaRequestPresenter. A view
 * must therefore implement the ones from this class to be accepted here.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.api.CouponDuniyaRequests;
import com.obrivia.app.models.couponcatagoryduniyanew.CouponAllCategory;
import com.obrivia.app.models.couponcategorydunia.CouponDuniyaCategoryData;
import com.obrivia.app.models.couponduniyasearch.CouponSearchData;
import com.obrivia.app.models.couponduniyasearchnew.CouponDuniyaOffer;
import com.obrivia.app.models.couponduniyasearchnew.Offer;
import com.obrivia.app.models.couponsbyiddunia.CouponsByIdData;
import com.obrivia.app.models.couponsbyiddunianew.CouponsById;
import com.obrivia.app.utils.Constants;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Same requests as CouponDuniyaRequestPresenter, but the base URL is read from
 * Constants.CouponDuniyaUrl. The ...New methods parse the newer response models. Only
 * getNewAllDealsByIdDuniaDataFromApi and getNewSearchDataFromApi report failures to the view.
 */
public class CouponDuniyaRequestPresenterNew {

    /**
     * Same tag string as CouponDuniyaRequestPresenter, so log lines from both classes look alike.
     */
    private static final String TAG = "CouponDuniyaRequestPres";

    public void getNewAllDealsByIdDuniaDataFromApi(String token, String couponId, int pageNo, final ToFragmentCouponsByIdNew presenterToView) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.CouponDuniyaUrl.getCouponDuniyaUrl())
                .build();

        CouponDuniyaRequests.DuniaDealsByIdServiceNew service = retrofit.create(CouponDuniyaRequests.DuniaDealsByIdServiceNew.class);
        // Arguments go to the New service in token, couponId, pageNo order, the same as in the
        // older getAllDealsByIdDuniaDataFromApi.
        Observable<CouponsById> call = service.getAllDealsById(token, couponId, pageNo);

        Observer<CouponsById> observer = new Observer<CouponsById>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    // Logged through Timber, unlike the rest of the class, so whether this line
                    // appears depends on the Timber trees the app plants.
                    Timber.e("onError: All Deals By Id");
                } catch (Exception er) {
                    er.printStackTrace();
                }

                // Outside the try, so an exception thrown by the listener's error callback is not
                // caught here, unlike in getNewSearchDataFromApi.
                presenterToView.onErrorCouponsByIdDataReceived();
            }

            @Override
            public void onNext(CouponsById dataById) {

                // Only the offers list from CouponsById reaches the listener; the rest of the
                // response is not passed on.
                presenterToView.onCouponsByIdReceived(dataById.getOffers());
            }
        };

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }


    public void getAllDealsByIdDuniaDataFromApi(String token, String couponId, int pageNo, final ToFragmentCouponsById presenterToView) {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.CouponDuniyaUrl.getCouponDuniyaUrl())
                .build();

        CouponDuniyaRequests.DuniaDealsByIdService service = retrofit.create(CouponDuniyaRequests.DuniaDealsByIdService.class);
        // Older form with the same arguments, but decoded into CouponsByIdData and reported
        // through ToFragmentCouponsById, which has no error callback.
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

                // The whole CouponsByIdData is passed on, with no unwrapping, unlike the New
                // variant above.
                presenterToView.onCouponsByIdReceived(dataById);
            }
        };

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    public void getNewAllCategoriesDuniaDataFromApi(final ToFragmentDealCategoriesNew presenterToView, String token) {

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.CouponDuniyaUrl.getCouponDuniyaUrl())
                .build();

        CouponDuniyaRequests.DuniaAllCategoriesServiceNew service = retrofit.create(CouponDuniyaRequests.DuniaAllCategoriesServiceNew.class);
        // Takes only the token; the New service decodes the response into CouponAllCategory.
        Observable<CouponAllCategory> call = service.getAllCategories(token);


        Observer<CouponAllCategory> observer = new Observer<CouponAllCategory>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    // Only logged; ToFragmentDealCategoriesNew has no error method, so the
                    // listener gets nothing on failure.
                    Log.e(TAG, "onError: All Deals By Id");
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            @Override
            public void onNext(CouponAllCategory couponAllCategory) {

                // Passes the whole CouponAllCategory, unlike the deals-by-id New method, which
                // unwraps its offers.
                presenterToView.onAllCategoriesReceivedNew(couponAllCategory);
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
                .baseUrl(Constants.CouponDuniyaUrl.getCouponDuniyaUrl())
                .build();

        CouponDuniyaRequests.DuniaAllCategoriesService service = retrofit.create(CouponDuniyaRequests.DuniaAllCategoriesService.class);
        // Same older categories request as in CouponDuniyaRequestPresenter, differing only in
        // where the base URL comes from.
        Observable<CouponDuniyaCategoryData> call = service.getAllCategories(token);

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

                // Guards get(0) against an empty list; the listener is still called with the empty
                // result.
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

    public void getNewSearchDataFromApi(final ToFragmentForSearchNew presenterToView, String token, String query) {

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.CouponDuniyaUrl.getCouponDuniyaUrl())
                .build();

        CouponDuniyaRequests.DuniaSearchServiceNew service = retrofit.create(CouponDuniyaRequests.DuniaSearchServiceNew.class);
        // Query comes before token in the service call, the reverse of this method's parameter
        // order.
        Observable<CouponDuniyaOffer> call = service.getNewSearchResult(query, token);

        Observer<CouponDuniyaOffer> observer = new Observer<CouponDuniyaOffer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    Log.e(TAG, "onError: " + e.getMessage());
                    e.printStackTrace();
                    // Inside the try, so an exception thrown by onSearchFailed is caught and its
                    // stack trace printed instead of propagating out of onError.
                    presenterToView.onSearchFailed();
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }

            @Override
            public void onNext(CouponDuniyaOffer couponDuniyaOffer) {

                // The whole decoded CouponDuniyaOffer is passed on, on the main thread.
                presenterToView.onSearchResultsReceived(couponDuniyaOffer);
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
                .baseUrl(Constants.CouponDuniyaUrl.getCouponDuniyaUrl())
                .build();

        CouponDuniyaRequests.DuniaSearchService service = retrofit.create(CouponDuniyaRequests.DuniaSearchService.class);
        // Older search with the same query-before-token order, decoded into CouponSearchData. On
        // failure it is only logged.
        Observable<CouponSearchData> call = service.getSearchResults(query, token);

        Observer<CouponSearchData> observer = new Observer<CouponSearchData>() {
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
            public void onNext(CouponSearchData couponSearchData) {

                presenterToView.onSearchResultsReceived(couponSearchData);
            }
        };

        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * A separate type from CouponDuniyaRequestPresenter.ToFragmentDealCategories even though its
     * method is the same; the two are not interchangeable.
     */
    public interface ToFragmentDealCategories {
        void onAllCategoriesReceived(CouponDuniyaCategoryData data);
    }

    /**
     * The New suffix on the method name keeps it distinct from onAllCategoriesReceived, so one
     * view can implement both category listeners without a clash.
     */
    public interface ToFragmentDealCategoriesNew {
        void onAllCategoriesReceivedNew(CouponAllCategory data);
    }

    public interface ToFragmentCouponsById {
        void onCouponsByIdReceived(CouponsByIdData dataById);
    }

    /**
     * Its success method shares the name onCouponsByIdReceived with ToFragmentCouponsById but
     * takes List<Offer>, so a class implementing both ends up with two overloads. It and
     * ToFragmentForSearchNew are the only listeners here with an error callback.
     */
    public interface ToFragmentCouponsByIdNew {
        /**
         * Receives dataById.getOffers() from getNewAllDealsByIdDuniaDataFromApi, already unwrapped
         * from CouponsById.
         */
        void onCouponsByIdReceived(List<Offer> dataById);
        /**
         * Called after the failure is logged, on the main thread, and carries no details about the
         * error.
         */
        void onErrorCouponsByIdDataReceived();
    }

    public interface ToFragmentForSearch {
        void onSearchResultsReceived(CouponSearchData searchData);
    }

    /**
     * Its onSearchResultsReceived takes CouponDuniyaOffer, so a view implementing both search
     * listeners has two overloads of that name.
     */
    public interface ToFragmentForSearchNew {
        void onSearchResultsReceived(CouponDuniyaOffer searchData);
        /**
         * Receives no Throwable; the cause is only written to the log before this runs.
         */
        void onSearchFailed();
    }
}
