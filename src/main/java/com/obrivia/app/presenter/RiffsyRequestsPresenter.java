/*
 * Fetches GIF data from the Riffsy API (trending items, results for a search tag and the reaction
 * tag list) and a list of Flo tags from a second host, then delivers each result to a view
 * interface. Each method builds its own Retrofit with the RxJava adapter and Gson, creates the
 * matching RiffsyRequests endpoint, and subscribes so that the request runs on a new thread while
 * results reach the main thread. Trending and search share RiffsyPresenterToTrendingView,
 * reactions use RiffsyPresenterToReactionsView, and Flo tags use RiffsyPresenterToFloTags. The
 * only fields are constants, so calls do not depend on each other and may run in any order.
 */
package com.obrivia.app.presenter;

import android.util.Log;

import com.obrivia.app.R;
import com.obrivia.app.api.RiffsyRequests;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.rifsy.RiffsyData;
import com.obrivia.app.models.rifsy.tags.RiffsyFloModel;
import com.obrivia.app.models.rifsy.tags.RiffsyTagsData;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.Utility;

import java.util.ArrayList;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RiffsyRequestsPresenter {

    private static final String TAG = "RiffsyRequestsPresenter";

    /**
     * Riffsy Base Url.
     */
    private static final String RIFFSY_BASE_URL = "https://api.riffsy.com/v1/";

    /**
     * Riffsy Flo tags Base Url.
     */
    private static final String RIFFSY_FLO_BASE_URL = "https://api.service.example:91/v1/";



    /**
     * Requests trending GIFs. The limit string goes to the endpoint exactly as given, and the
     * result or the error reaches presenterToView on the main thread.
     */
    public void getRiffsyTrendingDataFromApi(final RiffsyPresenterToTrendingView presenterToView, String limit) {

        Retrofit retrofit;
        Observable<RiffsyData> getRiffsyData;

        // The base URL is Constants.getLocalUrl applied to RIFFSY_BASE_URL rather than the
        // constant itself, and a new Retrofit is created on each call.
        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl(RIFFSY_BASE_URL))
                .build();

        RiffsyRequests.RiffsyTrendingRequest riffsyTrendingRequest = retrofit.create(RiffsyRequests.RiffsyTrendingRequest.class);
        // Creating the Observable sends nothing yet; the request starts at the subscribe below.
        getRiffsyData = riffsyTrendingRequest.getRiffsyTrending(limit);

        Observer o = new Observer<RiffsyData>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The view callback is inside the try, after the logging, so if anything earlier
                // in the block throws, the view is not told.
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Riffsy Trending");
                    presenterToView.onErrorRiffsyDataReceived();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(RiffsyData riffsyGifs) {
                // Trending results go to onTrendingDataReceived, and search results go to
                // onSearchTagDataReceived on the same view.
                presenterToView.onTrendingDataReceived(riffsyGifs);
            }
        };

        // The call runs on a new thread and callbacks are delivered on the main thread, so the
        // view may update its UI directly.
        getRiffsyData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }


    public void getRiffsySearchTagDataFromApi(final RiffsyPresenterToTrendingView presenterToView, String tag) {
        Retrofit retrofit;
        Observable<RiffsyData> getRiffsyData;

        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl(RIFFSY_BASE_URL))
                .build();

        RiffsyRequests.RiffsySearchTagsRequest riffsySearchTagsRequest = retrofit.create(RiffsyRequests.RiffsySearchTagsRequest.class);
        // The tag is forwarded as given, and the second argument is always null here.
        getRiffsyData = riffsySearchTagsRequest.getRiffsySearchTags(tag, null);

        Observer o = new Observer<RiffsyData>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // This shows the error_msg_uber string as a toast before telling the view. Because
                // the view callback follows the toast inside the same try, a toast that throws
                // skips it.
                try {
                    e.printStackTrace();
                    Utility.showToast(MainApplication.mContext, MainApplication.mContext.getResources().getString(R.string.error_msg_uber));
                    presenterToView.onErrorRiffsyDataReceived();
                    Log.e(TAG, "onError: Riffsy Trending");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNext(RiffsyData riffsyGifs) {
                // Errors from this request share onErrorRiffsyDataReceived with trending, so the
                // view cannot tell from the callback which request failed.
                presenterToView.onSearchTagDataReceived(riffsyGifs);
            }
        };

        getRiffsyData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }


    /**
     * Fetches riffsy tags data from the riffsy api
     * and passes it to the view
     */
    public void getRiffsyTagsDataFromApi(final RiffsyPresenterToReactionsView presenterToView) {

        Retrofit retrofit;
        Observable<RiffsyTagsData> getRiffsyReactionData;

        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl(RIFFSY_BASE_URL))
                .build();

        RiffsyRequests.RiffsyTagsRequest riffsyTagsRequest = retrofit.create(RiffsyRequests.RiffsyTagsRequest.class);
        // The call takes no arguments, and the whole tag list comes back as one RiffsyTagsData.
        getRiffsyReactionData = riffsyTagsRequest.getRiffsyTags();

        Observer o = new Observer<RiffsyTagsData>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Riffsy Error Tags");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // This is outside the try, so the reactions view is told about the failure even if
                // logging throws.
                presenterToView.onErrorRiffsyReactionDataReceived();
            }

            @Override
            public void onNext(RiffsyTagsData riffsyTagsData) {
                presenterToView.onReactionsDataReceived(riffsyTagsData);
            }
        };

        getRiffsyReactionData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }



    /**
     * Requests Flo tags from the second host, with start and tagsLimit forwarded unchanged as
     * strings.
     */
    public void getRiffsyFloTagsDataFromApi(final RiffsyPresenterToFloTags presenterToView, String start, String tagsLimit) {

        Retrofit retrofit;
        Observable<ArrayList<RiffsyFloModel>> getRiffsyFloTagsData;

        // This uses RIFFSY_FLO_BASE_URL, also passed through Constants.getLocalUrl, so this call
        // goes to a different base URL from the other three.
        retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl(RIFFSY_FLO_BASE_URL))
                .build();

        RiffsyRequests.RiffsyFloTagsRequest riffsyFloTagsRequest = retrofit.create(RiffsyRequests.RiffsyFloTagsRequest.class);
        // The response body is a JSON array, which Gson parses straight into an ArrayList of
        // RiffsyFloModel.
        getRiffsyFloTagsData = riffsyFloTagsRequest.getRiffsyFloTags(start, tagsLimit);

        Observer o = new Observer<ArrayList<RiffsyFloModel>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try {
                    e.printStackTrace();
                    Log.e(TAG, "onError: Riffsy Flo Error Tags");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // This is outside the try, so the Flo view always gets the error callback, with no
                // detail about the cause.
                presenterToView.onErrorRiffsyToFloTags();
            }

            @Override
            public void onNext(ArrayList<RiffsyFloModel> riffsyFloModel) {
                presenterToView.onFloTags(riffsyFloModel);
            }
        };

        getRiffsyFloTagsData.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o);
    }


    /**
     * A single implementation receives both trending and search results, and one error callback
     * serves both requests.
     */
    public interface RiffsyPresenterToTrendingView {
        void onTrendingDataReceived(RiffsyData riffsyData);

        void onSearchTagDataReceived(RiffsyData riffsyData);

        void onErrorRiffsyDataReceived();

    }



    /**
     * These are the callbacks for the reaction tag list from getRiffsyTagsDataFromApi.
     */
    public interface RiffsyPresenterToReactionsView{
        void onReactionsDataReceived(RiffsyTagsData riffsyTagsData);

        void onErrorRiffsyReactionDataReceived();
    }



    /**
     * These are the callbacks for getRiffsyFloTagsDataFromApi. The list arrives as parsed, so an
     * empty JSON array arrives as an empty list.
     */
    public interface RiffsyPresenterToFloTags{
        void onFloTags(ArrayList<RiffsyFloModel> riffsyFloModel);

        void onErrorRiffsyToFloTags();
    }

}
