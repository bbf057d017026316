/*
 * Calls the YouTube presenter and checks what comes back: trending videos and one category's
 * videos requested together, then a search whose first video id is handed to the player activity.
 * Each callback stores its result in an array slot, and LocalRun.await polls until the slots are
 * filled before the assertions inspect the items.
 */
package com.obrivia.app.features.videos;

import android.content.Intent;

import com.google.android.youtube.player.YouTubePlayerView;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.youtube.channeldetails.ChannelDetails;
import com.obrivia.app.models.youtube.videos.YouTubeVideos;
import com.obrivia.app.models.youtubesearchresults.Item;
import com.obrivia.app.models.youtubesearchresults.YoutubeSearchData;
import com.obrivia.app.presenter.YouTubeRequestsPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class VideosJobsTest {

    /**
     * A JUnit rule, so LocalRun wraps each test method.
     */
    @Rule
    public final LocalRun local = new LocalRun();

    /** The trending tab, then a category's videos (each with the id the player is started with). */
    @Test
    public void trendingThenTheVideosOfACategory() {
        final YouTubeRequestsPresenter youTube = new YouTubeRequestsPresenter();
        // Slot 0 takes the trending list and slot 1 the category list; both requests are in flight
        // at once, so the wait needs both slots filled.
        final YouTubeVideos[] lists = new YouTubeVideos[2];
        youTube.getYouTubeTrendingVideos(null, new Views() {
            public void sendYouTubeVideos(YouTubeVideos videos, boolean clearPrevious) {
                lists[0] = videos;
            }
        });
        youTube.getYouTubeVideos(null, "10", true, new Views() {
            public void sendYouTubeVideos(YouTubeVideos videos, boolean clearPrevious) {
                lists[1] = videos;
            }
        });
        LocalRun.await(() -> lists[0] != null && lists[1] != null);
        assertFalse(lists[0].getItems().isEmpty());
        assertFalse(lists[1].getItems().isEmpty());
        // The category's list must be strictly shorter than the trending one; for example, ten
        // trending items allow at most nine in the category.
        assertTrue(lists[1].getItems().size() < lists[0].getItems().size());
        for (com.obrivia.app.models.youtube.videos.Item video : lists[1].getItems()) {
            assertTrue(video.getId().length() > 0);
        }
    }

    /** A search gives videos; the player started with one's id plays that video. */
    @Test
    public void searchGivesVideoIdsToPlay() {
        final YoutubeSearchData[] found = new YoutubeSearchData[1];
        new YouTubeRequestsPresenter().getSearchVideos("cricket", new YouTubeRequestsPresenter.YoutubePresenterForSearch() {
            public void onResult(YoutubeSearchData result) {
                found[0] = result;
            }

            // A failed search leaves found[0] null, so the wait below never sees a result.
            public void onSearchFailed() { }
        });
        LocalRun.await(() -> found[0] != null);
        assertFalse(found[0].getItems().isEmpty());
        for (Item item : found[0].getItems()) {
            assertTrue(item.getId().getVideoId().length() > 0);
        }

        final String videoId = found[0].getItems().get(0).getId().getVideoId();
        // The id goes in under the extra key the player activity reads, and setup() takes the
        // activity through create, start and resume.
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class,
                new Intent().putExtra("YOUTUBE_VIDEO_ID", videoId)).setup().get();
        final YouTubePlayerView view = (YouTubePlayerView) player.findViewById(R.id.youtube_player_view);
        // The video loads after the activity is up, so the test waits until the view reports the
        // same id.
        LocalRun.await(() -> videoId.equals(view.getLoadedVideoId()));
    }

    /** The view's callbacks, empty; each test overrides the one it waits for. */
    abstract static class Views implements YouTubeRequestsPresenter.YouTubePresenterToView {
        public void sendYouTubeChannelDetails(ChannelDetails channelDetails) { }
        public void onErrorYoutubeDataReceived() { }
        public void retryYouTubeRequest() { }
    }
}
