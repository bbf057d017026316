/*
 * Groups four Retrofit interfaces, each returning an RxJava Observable of the parsed model. Their
 * relative paths resolve against the base URL of the Retrofit instance that creates them, so the
 * gif-service interfaces and the tag-service interface need instances with different base URLs.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.rifsy.RiffsyData;
import com.obrivia.app.models.rifsy.tags.RiffsyFloModel;
import com.obrivia.app.models.rifsy.tags.RiffsyTagsData;

import java.util.ArrayList;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Gif endpoints: trending gifs, gifs by tag and reaction tags from the gif service, and the app's
 * own gif tags from its tag service. A null query value is left out of the request.
 */
public class RiffsyRequests {

    public interface RiffsyTrendingRequest {
        /**
         * limit is sent as a string query value, and a null limit leaves it out.
         */
        @GET("trending")
        Observable<RiffsyData> getRiffsyTrending(@Query("limit") String limit);
    }

    public interface RiffsySearchTagsRequest {
        /**
         * pos is the "next" value of the previous page; null asks for the first page.
         */
        @GET("search")
        Observable<RiffsyData> getRiffsySearchTags(@Query("tag") String tag, @Query("pos") String pos);
    }

    public interface RiffsyTagsRequest {
        /**
         * Takes no parameters; the reply is the service's reaction tag list.
         */
        @GET("tags")
        Observable<RiffsyTagsData> getRiffsyTags();
    }

    public interface RiffsyFloTagsRequest {
        /**
         * The only request here that carries an Authorization header; time is passed through as a
         * query string.
         */
        @GET("gif/tags")
        Observable<ArrayList<RiffsyFloModel>> getRiffsyFloTags(@Header("Authorization") String authorization, @Query("time") String time);
    }
}
