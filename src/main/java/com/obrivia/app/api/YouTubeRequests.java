/*
 * Declares the video endpoints as one Retrofit interface whose paths already hold fixed query
 * parameters. Retrofit appends the @Query arguments after them, and it leaves out a null argument,
 * which is how a null page token asks for the first page. Pages hold at most 20 items.
 */
package com.obrivia.app.api;

import com.obrivia.app.models.youtube.channeldetails.ChannelDetails;
import com.obrivia.app.models.youtube.videos.YouTubeVideos;
import com.obrivia.app.models.youtubesearchresults.YoutubeSearchData;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Video data endpoints: popular videos (all or by category) for a region, channel details and
 * video search. A null page token asks for the first page.
 */
public class YouTubeRequests {

    public interface YouTubeApiEndpoints {
        /**
         * The fixed part, chart and maxResults stay in the path; only the page token and region
         * vary.
         */
        @GET("videos?part=snippet,statistics,contentDetails&chart=mostPopular&maxResults=20")
        Observable<YouTubeVideos> trendingVideosApi(@Query("pageToken") String pageToken, @Query("regionCode") String regionCode);

        /**
         * Same fixed query as trendingVideosApi, plus videoCategoryId to narrow the popular chart.
         */
        @GET("videos?part=snippet,statistics,contentDetails&chart=mostPopular&maxResults=20")
        Observable<YouTubeVideos> getVideos(@Query("pageToken") String pageToken,
                                            @Query("videoCategoryId") String videoCategoryId,
                                            @Query("regionCode") String regionCode);

        /**
         * Looks up channel details by channelId; only the snippet part is asked.
         */
        @GET("channels?part=snippet")
        Observable<ChannelDetails> channelDetailsApi(@Query("id") String channelId);

        /**
         * Search takes no page token, so it only ever returns the first 20 results.
         */
        @GET("search?part=snippet&type=video&maxResults=20")
        Observable<YoutubeSearchData> searchApi(@Query("q") String query);
    }
}
