/*
 * Declares one Retrofit interface for movies: listings near the user, upcoming titles, keyword
 * search, details for one movie and show timings near the user. Each method puts the caller's
 * token in the Authorization header and returns an RxJava Observable for its response model. Calls
 * that depend on location pass latitude and longitude as strings plus an integer distance.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.bookmyshow.movietiming.ShowTimings;
import com.obrivia.app.models.movie.Synopsis;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

public class BookMyShowRequests {

    public interface BookMyShowApiEndpoints {

        /**
         * Paging uses pageno and pagesize, and range carries radius. All three are primitive ints,
         * so they are always sent, while a null lat or lng is left out of the query.
         */
        @GET("nowshowingui")
        Observable<NowShowingBmsData> nowShowingMoviesApi(@Header("Authorization") String token,
                                                          @Query("lat") String latOfUserLatLng,
                                                          @Query("lng") String lngOfUserLatLng,
                                                          @Query("pageno") int currentpageno,
                                                          @Query("pagesize") int pageSize,
                                                          @Query("range") int radius);

        /**
         * Takes no coordinates, so the paged list does not depend on the user's position.
         */
        @GET("getupcomingmovies")
        Observable<NowShowingBmsData> upcomingMoviesApi(@Header("Authorization") String token,
                                                        @Query("pageno") int currentpageno,
                                                        @Query("pagesize") int pageSize);

        @GET("search?")
        Observable<NowShowingBmsData> searchMoviesApi(@Header("Authorization") String token,
                                                      @Query("pageno") int currentpageno,
                                                      @Query("pagesize") int pageSize,
                                                      @Query("keyword") String keyword);

        /**
         * Returns a list of Synopsis for a single movieId rather than one object, so callers must
         * handle an empty or multi-element list.
         */
        @GET("moviedata?")
        Observable<List<Synopsis>> getMovieById(@Header("Authorization") String token,
                                                @Query("movieId") String movieId);

        /**
         * The range value plays the same part here as radius in nowShowingMoviesApi, and both map
         * to the range query key.
         */
        @GET("showtimingui?")
        Observable<ShowTimings> showTimingsApi(@Header("Authorization") String token,
                                               @Query("movieId") String movieId,
                                               @Query("lat") String latOfUserLatLng,
                                               @Query("lng") String lngOfUserLatLng,
                                               @Query("range") int range);
    }
}
