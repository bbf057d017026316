/*
 * Opens ActivityDiscover as the trending-videos deep link does, then waits until its recycler view
 * holds rows. On the first row, it checks that the add-to-chat button stores a payload and starts
 * ActivityChat, and that tapping the video's name starts PlayVideoActivity with a video id.
 */
package com.obrivia.app.features.videos;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.chat.ActivityChat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h2000dp qualifier gives a 2000dp-tall screen, which leaves the list room to lay out rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class VideosScreenTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** The trending-videos link lists videos; one is shared to the chats, a tap plays it. */
    @Test
    public void trendingVideosLinkListsVideosToShareAndPlay() {
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class,
                new Intent().putExtra("From deep link", true).putExtra("TYPE", "TRENDING")).setup().get();
        // videos() gives null until the recycler view exists, so the wait checks that first.
        LocalRun.await(() -> videos(discover) != null && videos(discover).getChildCount() > 0);
        View video = videos(discover).getChildAt(0);

        video.findViewById(R.id.text_view_add_to_chat).performClick();
        // Add-to-chat leaves the shared item in the process-wide MainApplication.payload.
        assertEquals(9, MainApplication.payload.getCategory());
        assertEquals(ActivityChat.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());

        video.findViewById(R.id.video_name).performClick();
        Intent play = shadowOf(discover).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertNotNull(play.getStringExtra("YOUTUBE_VIDEO_ID"));
    }

    /**
     * Gives null when the view is missing or is not a RecyclerView, so the polling above can call
     * it safely.
     */
    private static RecyclerView videos(ActivityDiscover discover) {
        View list = discover.findViewById(R.id.recycler_view);
        return list instanceof RecyclerView ? (RecyclerView) list : null;
    }
}
