/*
 * Fetches YouTube video lists, trending videos, channel details and search results through
 * Retrofit with RxJava and Gson, and hands each parsed response to a listener on the Android main
 * thread. Every public method gets a fresh endpoint proxy from initializeRetrofit, issues one call
 * on a new thread and keeps no state between calls. The video requests add the region code that
 * PreferenceUtils.getCountryActualCode returns for "IN". In the video and channel methods, a
 * failure whose message contains "Unable to resolve host" asks the listener to retry. Search
 * failures always go to onSearchFailed.
 */
package com.obrivia.app.presenter;

import com.obrivia.app.api.YouTubeRequests;
import com.obrivia.app.models.youtube.channeldetails.ChannelDetails;
import com.obrivia.app.models.youtube.videos.YouTubeVideos;
import com.obrivia.app.models.youtubesearchresults.YoutubeSearchData;
import com.obrivia.app.utils.Constants;
import com.obrivia.app.utils.PreferenceUtils;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class YouTubeRequestsPresenter {
    /**
     * Not used as is: it passes through Constants.getLocalUrl, so the effective base URL is
     * whatever that method returns for it.
     */
    private static final String YOUTUBE_BASE_URL = "https://www.googleapis.com/youtube/v3/";


    /**
     * Listener for the video and channel methods; retryYouTubeRequest signals a host-resolution
     * failure, onErrorYoutubeDataReceived any other failure from the two video methods.
     */
    public interface YouTubePresenterToView{
        void sendYouTubeVideos(YouTubeVideos videos, boolean clear_previous);
        void sendYouTubeChannelDetails(ChannelDetails channelDetails);
        void onErrorYoutubeDataReceived();
        void retryYouTubeRequest();
    }
    public interface YoutubePresenterForSearch{
        void onResult(YoutubeSearchData result);
        void onSearchFailed();
    }

    /**
     * Builds a new Retrofit client on each call instead of caching one; the returned proxy is used
     * once by the caller.
     */
    private YouTubeRequests.YouTubeApiEndpoints initializeRetrofit(){

        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(Constants.getLocalUrl(YOUTUBE_BASE_URL))
                .build();
        return retrofit.create(YouTubeRequests.YouTubeApiEndpoints.class);

    }

    /**
     * Always passes false as clear_previous, so the listener is never asked to clear earlier
     * results by this method.
     */
    public void getYouTubeTrendingVideos(String channelName, final YouTubePresenterToView youTubePresenterToView){
        YouTubeRequests.YouTubeApiEndpoints apiService =
                initializeRetrofit();

        Observable<YouTubeVideos> call = apiService.trendingVideosApi(channelName, PreferenceUtils.getCountryActualCode("IN"));
        Observer<YouTubeVideos> observer = new Observer<YouTubeVideos>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try{
                    // If the message is null, contains throws a NullPointerException; the catch
                    // prints it and still reports onErrorYoutubeDataReceived. So each failure
                    // yields exactly one callback, for example retry for a failure whose message
                    // reads "Unable to resolve host ..." and the plain error for a timeout without
                    // that phrase.
                    if(e.getMessage().contains("Unable to resolve host"))
                        youTubePresenterToView.retryYouTubeRequest();
                    else
                    youTubePresenterToView.onErrorYoutubeDataReceived();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    youTubePresenterToView.onErrorYoutubeDataReceived();
                }
            }

            @Override
            public void onNext(YouTubeVideos videos) {
                youTubePresenterToView.sendYouTubeVideos(videos, false);
            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Loads one page of a playlist; nextPageToken selects the page, and the final clearPrevious
     * flag is captured so onNext can pass it back unchanged to the listener.
     */
    public void getYouTubeVideos(String playlistId, String nextPageToken,  final boolean clearPrevious, final YouTubePresenterToView youTubePresenterToView){

        YouTubeRequests.YouTubeApiEndpoints apiService =
                initializeRetrofit();

        Observable<YouTubeVideos> call = apiService.getVideos(playlistId, nextPageToken, PreferenceUtils.getCountryActualCode("IN"));
        Observer<YouTubeVideos> observer = new Observer<YouTubeVideos>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try{
                    if(e.getMessage().contains("Unable to resolve host"))
                        youTubePresenterToView.retryYouTubeRequest();
                    else
                        youTubePresenterToView.onErrorYoutubeDataReceived();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    youTubePresenterToView.onErrorYoutubeDataReceived();
                }
            }

            @Override
            public void onNext(YouTubeVideos videos) {
                youTubePresenterToView.sendYouTubeVideos(videos,clearPrevious);
            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Only a host-resolution failure triggers retryYouTubeRequest here; any other failure, or one
     * with a null message, prints at most a stack trace and sends the listener no callback.
     */
    public void getYouTubeChannelDetails(String channelName, final YouTubePresenterToView youTubePresenterToView){

        YouTubeRequests.YouTubeApiEndpoints apiService =
                initializeRetrofit();

        Observable<ChannelDetails> call = apiService.channelDetailsApi(channelName);
        Observer<ChannelDetails> observer = new Observer<ChannelDetails>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                try{
                    if(e.getMessage().contains("Unable to resolve host"))
                        youTubePresenterToView.retryYouTubeRequest();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNext(ChannelDetails channelDetails) {
                youTubePresenterToView.sendYouTubeChannelDetails(channelDetails);
            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
    /**
     * Runs a search for the query; unlike the video methods it sends no region code and never asks
     * for a retry.
     */
    public void getSearchVideos(String query, final YoutubePresenterForSearch youTubePresenterToView){

        YouTubeRequests.YouTubeApiEndpoints apiService =
                initializeRetrofit();

        Observable<YoutubeSearchData> call = apiService.searchApi(query);
        Observer<YoutubeSearchData> observer = new Observer<YoutubeSearchData>() {
            @Override
            public void onCompleted() {

            }

            // On failure the stack trace is printed and the listener hears of it through
            // onSearchFailed instead of onResult.
            @Override
            public void onError(Throwable e) {
                try{
                    e.printStackTrace();
                    youTubePresenterToView.onSearchFailed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNext(YoutubeSearchData videos) {
                youTubePresenterToView.onResult(videos);
            }
        };
        call.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }
}
