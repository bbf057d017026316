/*
 * Each public method builds a new Retrofit client against the user base URL and sends one
 * authenticated request. The request runs on a newly created thread, and its result or failure is
 * handed to a view callback. Listings, show timings and movie details report through
 * BookMyShowPresenterToView and share onFailure, which chooses between asking for a retry and
 * reporting an error. Search reports through the smaller BookMyShowSearchToView and sends every
 * failure straight to onSearchFailed. Apart from the RANGE constant, the class keeps no state
 * between calls.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.BookMyShowRequests;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.bookmyshow.movietiming.ShowTimings;
import com.obrivia.app.models.movie.Synopsis;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import java.util.List;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Movie listings, show timings, movie details and movie search through the app's backend. Results
 * arrive on the main thread. A request whose host cannot be resolved asks the view to retry; any
 * other failure is reported as an error.
 */
public class BookMyShowRequestsPresenter {

    /**
     * Radius around the user, in km, for movies and show timings.
     */
    private static final int RANGE = 50;

    /**
     * No client is cached, so every request re-reads Constants.UserUrl.getUserBaseUrl() and a
     * changed base URL applies to the next call. The RxJava adapter lets endpoint methods return
     * Observables, and the Gson converter maps JSON bodies onto the model classes.
     */
    private BookMyShowRequests.BookMyShowApiEndpoints initializeRetrofit() {
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.UserUrl.getUserBaseUrl())
                .build();
        return retrofit.create(BookMyShowRequests.BookMyShowApiEndpoints.class);
    }

    /**
     * The token is read again for every request, so after a login or token change the next call
     * carries the new token behind the "Bearer " scheme word.
     */
    private static String getToken() {
        return "Bearer " + PreferenceUtils.getCurrentUserToken("");
    }

    private static void onFailure(Throwable e, BookMyShowPresenterToView presenterToView) {
        e.printStackTrace();
        // The test is on the message text only. A null message, or a lookup failure worded any
        // other way, falls through to the error branch. For example, "Unable to resolve host
        // api..." leads to retry, while a timeout leads to error.
        if (e.getMessage() != null && e.getMessage().contains("Unable to resolve host")) {
            presenterToView.retryBookMyShowRequest();
        } else {
            presenterToView.onErrorBookMyShowDataReceived();
        }
    }

    /**
     * Now-showing and upcoming both use this observer, so both lists arrive through the same
     * sendBookMyShowMovies callback. The view cannot tell from the callback alone which list it
     * received.
     */
    private Observer<NowShowingBmsData> moviesObserver(final BookMyShowPresenterToView presenterToView) {
        return new Observer<NowShowingBmsData>() {
            @Override
            public void onCompleted() {}

            @Override
            public void onError(Throwable e) {
                onFailure(e, presenterToView);
            }

            @Override
            public void onNext(NowShowingBmsData nowShowingBmsData) {
                presenterToView.sendBookMyShowMovies(nowShowingBmsData);
            }
        };
    }

    public void getNowShowingMovies(String latitude, String longitude, int pageNo, int pageSize,
                                    final BookMyShowPresenterToView presenterToView) {
        // The page arguments pass straight through to the endpoint, and RANGE limits results to 50
        // km around the given coordinates.
        initializeRetrofit().nowShowingMoviesApi(getToken(), latitude, longitude, pageNo, pageSize, RANGE)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(moviesObserver(presenterToView));
    }

    public void getUpcomingMovies(int pageNo, int pageSize, final BookMyShowPresenterToView presenterToView) {
        initializeRetrofit().upcomingMoviesApi(getToken(), pageNo, pageSize)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(moviesObserver(presenterToView));
    }

    /**
     * The endpoint takes movieId before the coordinates, which is not the order this method's
     * parameters use.
     */
    public void getShowTimings(String latitude, String longitude, String movieId,
                               final BookMyShowPresenterToView presenterToView) {
        // Timings use the same 50 km RANGE as the now-showing list, so the cinemas shown match the
        // area the movies were listed for.
        initializeRetrofit().showTimingsApi(getToken(), movieId, latitude, longitude, RANGE)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ShowTimings>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        onFailure(e, presenterToView);
                    }

                    @Override
                    public void onNext(ShowTimings showTimings) {
                        presenterToView.sendShowTimings(showTimings);
                    }
                });
    }

    /**
     * The event code is sent as given, and the response list reaches sendSynopsis as a whole,
     * without being unwrapped to a single element.
     */
    public void getMovieById(String eventCode, final BookMyShowPresenterToView presenterToView) {
        initializeRetrofit().getMovieById(getToken(), eventCode)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<Synopsis>>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        onFailure(e, presenterToView);
                    }

                    @Override
                    public void onNext(List<Synopsis> synopsis) {
                        presenterToView.sendSynopsis(synopsis);
                    }
                });
    }

    /**
     * First page of 20 movies matching the query. A failure is logged and reported through
     * onSearchFailed.
     */
    public void getSearchMovies(String query, final BookMyShowSearchToView presenterToView) {
        // Always requests page 1 with 20 results, so later pages of a search are never fetched
        // here.
        initializeRetrofit().searchMoviesApi(getToken(), 1, 20, query)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NowShowingBmsData>() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        // This path does not go through onFailure, so an unresolved host during
                        // search never triggers a retry.
                        e.printStackTrace();
                        presenterToView.onSearchFailed();
                    }

                    @Override
                    public void onNext(NowShowingBmsData nowShowingBmsData) {
                        presenterToView.sendBookMyShowMovies(nowShowingBmsData);
                    }
                });
    }

    /**
     * Callbacks run on the main thread. A successful response leads to a data callback, and a
     * failed one leads to retryBookMyShowRequest or onErrorBookMyShowDataReceived.
     */
    public interface BookMyShowPresenterToView {
        void sendBookMyShowMovies(NowShowingBmsData nowShowingBmsData);
        void sendShowTimings(ShowTimings showTimings);
        void sendSynopsis(List<Synopsis> synopsis);
        void retryBookMyShowRequest();
        void onErrorBookMyShowDataReceived();
    }

    public interface BookMyShowSearchToView {
        void sendBookMyShowMovies(NowShowingBmsData nowShowingBmsData);
        void onSearchFailed();
    }
}
