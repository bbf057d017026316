/*
 * Wraps each restaurant-data call in a Retrofit endpoint proxy and an RxJava Observable, then
 * hands the parsed result to a callback interface supplied by the caller. Every public get method
 * builds a fresh proxy through initializeRetrofit, issues one request on a new background thread,
 * and delivers the result on the Android main thread, so callbacks may update views directly. List
 * results go to ZomatoPresenterToView, while the single-restaurant lookup uses
 * ZomatoPresenterForRestroById. The class keeps no mutable state, so its calls are independent and
 * may run in any order. Six of the methods also forward a host-resolution failure to
 * retryZomatoRequest.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.ZomatoRequests;
import com.obrivia.app.models.food.ZomatoRestroById;
import com.obrivia.app.models.zomato.citycollections.CityCollections;
import com.obrivia.app.models.zomato.citycollections.Collection;
import com.obrivia.app.models.zomato.citydetails.CityDetails;
import com.obrivia.app.models.zomato.reviewmodel.ReviewModel;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant;
import com.obrivia.app.models.zomato.zomatorestaurants.ZomatoRestaurants;
import com.obrivia.app.utils.Constants;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Has no instance fields, so one instance can serve many overlapping requests, each with its own
 * proxy, subscription and callback.
 */
public class ZomatoRequestsPresenter {

    private static final String TAG = ZomatoRequestsPresenter.class.getSimpleName();

    private static final String ZOMATO_BASE_URL = "https://developers.zomato.com/api/v2.1/";

    /**
     * Builds a new Retrofit instance on every call. The RxJava adapter makes the endpoint methods
     * return Observables, and the Gson converter parses response bodies into the model classes
     * named in each Observer. The base URL is passed through Constants.getLocalUrl before use.
     */
    private ZomatoRequests.ZomatoApiEndPoints initializeRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl(ZOMATO_BASE_URL))
                .build();
        return retrofit.create(ZomatoRequests.ZomatoApiEndPoints.class);
    }

    /**
     * Resolves a latitude/longitude string to a city id, sent with the given key, and reports it
     * through sendCityId.
     */
    public void getCityDetails(String key, String latLng, final ZomatoPresenterToView zomatoPresenterToView) {
        ZomatoRequests.ZomatoApiEndPoints zomatoApiEndPoints = initializeRetrofit();
        // subscribeOn starts a new thread for the network call each time; observeOn moves onNext
        // and onError onto the main thread, so every callback below runs there.
        zomatoApiEndPoints.cityDetailsApi(key, latLng)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CityDetails>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // If the message contains "Unable to resolve host", the view is asked to
                        // retry, and any other error is dropped. If getMessage() returns null, the
                        // NullPointerException is caught here and only printed, so no retry
                        // happens. The same handling is repeated in the five request methods that
                        // follow.
                        try {
                            if (e.getMessage().contains("Unable to resolve host")) {
                                zomatoPresenterToView.retryZomatoRequest();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(CityDetails cityDetails) {
                        // Only the first location suggestion is used: with suggestions [A, B], A's
                        // id is sent to sendCityId as an int.
                        int cityId = cityDetails.getLocationSuggestions()
                                .get(0)
                                .getId();
                        zomatoPresenterToView.sendCityId(cityId);
                    }
                });
    }

    /**
     * Takes the city id as a String, whereas sendCityId delivers an int. The collections list is
     * passed unchanged to sendCityCollections.
     */
    public void getCityCollections(String cityId, final ZomatoPresenterToView zomatoPresenterToView) {
        ZomatoRequests.ZomatoApiEndPoints zomatoApiEndPoints = initializeRetrofit();
        zomatoApiEndPoints.cityCollectionsApi(cityId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CityCollections>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        try {
                            if (e.getMessage().contains("Unable to resolve host")) {
                                zomatoPresenterToView.retryZomatoRequest();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(CityCollections cityCollections) {
                        zomatoPresenterToView.sendCityCollections(cityCollections.getCollections());
                    }
                });
    }

    /**
     * Fetches the restaurants of one collection in one city, with both ids as Strings. The list is
     * forwarded even when empty, unlike the two nearby searches below.
     */
    public void getCollectionRestaurants(
            String collectionId,
            String cityId,
            final ZomatoPresenterToView zomatoPresenterToView
    ) {
        ZomatoRequests.ZomatoApiEndPoints zomatoApiEndPoints = initializeRetrofit();
        zomatoApiEndPoints.collectionRestaurantsApi(collectionId, cityId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZomatoRestaurants>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        try {
                            if (e.getMessage().contains("Unable to resolve host")) {
                                zomatoPresenterToView.retryZomatoRequest();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ZomatoRestaurants zomatoRestaurants) {
                        zomatoPresenterToView.sendCollectionRestaurants(zomatoRestaurants.getRestaurants());
                    }
                });
    }

    /**
     * Argument order matters: here cityId comes before establishmentType, while
     * getNearbyRestaurants takes establishmentType first. Each method passes its arguments on in
     * its own order, which is the order its endpoint method expects.
     */
    public void getTopRatedNearbyRestaurants(
            int cityId,
            int establishmentType,
            int sortCriteria,
            String latitude,
            String longitude,
            final ZomatoPresenterToView zomatoPresenterToView
    ) {
        final ZomatoRequests.ZomatoApiEndPoints zomatoApiEndPoints = initializeRetrofit();
        zomatoApiEndPoints.topRatedNearbyRestaurantsApi(cityId, establishmentType, sortCriteria, latitude, longitude)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZomatoRestaurants>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        try {
                            if (e.getMessage().contains("Unable to resolve host")) {
                                zomatoPresenterToView.retryZomatoRequest();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ZomatoRestaurants zomatoRestaurants) {
                        // An empty result is not forwarded. With zero restaurants,
                        // sendTopRatedNearbyRestaurants is never called; with three, it receives
                        // one list of three.
                        if (zomatoRestaurants.getRestaurants().size() > 0) {
                            zomatoPresenterToView.sendTopRatedNearbyRestaurants(zomatoRestaurants.getRestaurants());
                        }
                    }
                });
    }

    /**
     * Works like getTopRatedNearbyRestaurants but also sends sortOrder and a count. Both are
     * Strings here, while getSearchQuery takes count as an int.
     */
    public void getNearbyRestaurants(
            int establishmentType,
            int cityId,
            int sortCriteria,
            String latitude,
            String longitude,
            String sortOrder,
            String count,
            final ZomatoPresenterToView zomatoPresenterToView
    ) {
        final ZomatoRequests.ZomatoApiEndPoints zomatoApiEndPoints = initializeRetrofit();
        zomatoApiEndPoints.nearbyRestaurantsApi(establishmentType, cityId, sortCriteria, latitude, longitude, sortOrder, count)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZomatoRestaurants>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        try {
                            if (e.getMessage().contains("Unable to resolve host")) {
                                zomatoPresenterToView.retryZomatoRequest();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ZomatoRestaurants zomatoRestaurants) {
                        // Skips the callback on an empty list, so the view receives no call for
                        // zero results.
                        if (zomatoRestaurants.getRestaurants().size() > 0) {
                            zomatoPresenterToView.sendNearbyRestaurants(zomatoRestaurants.getRestaurants());
                        }
                    }
                });
    }

    /**
     * Latitude and longitude are doubles here, not Strings as in the nearby searches. The result
     * list is forwarded as it is, even when empty.
     */
    public void getSearchQuery(
            int count,
            int establishmentType,
            String sortOrder,
            double latitude,
            double longitude,
            String sort,
            String query,
            final ZomatoPresenterToView zomatoPresenterToView
    ) {
        final ZomatoRequests.ZomatoApiEndPoints zomatoApiEndPoints = initializeRetrofit();
        // The search radius is fixed; the "sort" argument is not sent.
        zomatoApiEndPoints.searchQueryApi(count, establishmentType, latitude, longitude, 25000, sortOrder, query)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZomatoRestaurants>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        try {
                            if (e.getMessage().contains("Unable to resolve host")) {
                                zomatoPresenterToView.retryZomatoRequest();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onNext(ZomatoRestaurants zomatoRestaurants) {
                        zomatoPresenterToView.sendSearchQuery(zomatoRestaurants.getRestaurants());
                    }
                });
    }

    /**
     * Passes restaurantId, count and start straight to reviewsApi and forwards the parsed user
     * reviews to sendReviews.
     */
    public void getReviews(int restaurantId, int count, int start, final ZomatoPresenterToView zomatoPresenterToView) {
        final ZomatoRequests.ZomatoApiEndPoints zomatoApiEndPoints = initializeRetrofit();
        zomatoApiEndPoints.reviewsApi(restaurantId, count, start)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReviewModel>() {
                    @Override
                    public void onCompleted() {}

                    // No callback is made on failure here, unlike the six methods above, so a
                    // failed review request leaves the view without a reply.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ReviewModel reviewModels) {
                        zomatoPresenterToView.sendReviews(reviewModels.getUserReviews());
                    }
                });
    }

    /**
     * Looks up one restaurant by its numeric id and delivers the parsed object through the
     * separate one-method listener.
     */
    public void getRestaurantById(int id, final ZomatoPresenterForRestroById presenterToView) {
        final ZomatoRequests.ZomatoApiEndPoints zomatoApiEndPoints = initializeRetrofit();
        zomatoApiEndPoints.getZomatoRestroById(id)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ZomatoRestroById>() {
                    @Override
                    public void onCompleted() {}

                    // The listener has no error or retry method, so failures reach no callback.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(ZomatoRestroById restro) {
                        presenterToView.onReceive(restro);
                    }
                });
    }


    /**
     * Callback set for the list-returning requests. Each method runs on the main thread, at most
     * once per response, and retryZomatoRequest runs only for host-resolution failures.
     */
    public interface ZomatoPresenterToView {
        void retryZomatoRequest();
        void sendSearchQuery(List<Restaurant> restaurants);
        void sendCityId(int id);
        void sendCityCollections(List<Collection> collectionList);
        void sendCollectionRestaurants(List<Restaurant> restaurantList);
        /**
         * Called only with a non-empty list, as is sendNearbyRestaurants.
         */
        void sendTopRatedNearbyRestaurants(List<Restaurant> restaurantList);
        void sendNearbyRestaurants(List<Restaurant> restaurantList);
        void sendReviews(List<UserReview> reviewList);
    }

    /**
     * Separate listener used only by getRestaurantById, so a screen that shows one restaurant need
     * not implement the list callbacks.
     */
    public interface ZomatoPresenterForRestroById {
        void onReceive(ZomatoRestroById restro);
    }
}
