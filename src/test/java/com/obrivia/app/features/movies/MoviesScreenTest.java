/*
 * Two movie screen tests use the tall h2000dp qualifier so the lists lay out many rows. The first
 * opens the discover screen as a movie deep link at a set place and waits for the list. It then
 * checks that sharing a card stores a movie payload in MainApplication and starts the landing
 * screen, and that Book starts TimingActivity with a movie id. The second has a peer send a card
 * built from the first movie now showing, opens the chat and checks that both the trailer image
 * and the play button start PlayVideoActivity with the trailer's video id.
 */
package com.obrivia.app.features.movies;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.videos.PlayVideoActivity;
import com.obrivia.app.models.bookmyshow.MovieList;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import local.user.UserBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class MoviesScreenTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** The movies link lists what is showing near the place; a movie is shared to the chats, "Book" opens its timings. */
    @Test
    public void nowShowingListSharesAMovieAndOpensItsTimings() {
        // The dummy latitude and longitude set the place that the discover screen queries.
        PreferenceUtils.setDummyLat("19.0760");
        PreferenceUtils.setDummyLon("72.8777");
        // The "From deep link" and TYPE extras make the discover screen open its movie list.
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class,
                new Intent().putExtra("From deep link", true).putExtra("TYPE", "movie")).setup().get();
        // movies returns null until recycler_view is a RecyclerView, so the wait covers both the
        // layout and the first rows.
        LocalRun.await(() -> movies(discover) != null && movies(discover).getChildCount() > 0);
        View card = movies(discover).getChildAt(0);
        String title = ((TextView) card.findViewById(R.id.movie_name)).getText().toString();

        card.findViewById(R.id.text_view_add_to_chat).performClick();
        // Sharing leaves the payload on the static MainApplication.payload with category 11, the
        // same number the chat test below sends a movie card with.
        assertEquals(11, MainApplication.payload.getCategory());
        assertEquals(ActivityLanding.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(((CategoryMovie) MainApplication.payload.getData()));

        card.findViewById(R.id.movie_book).performClick();
        Intent timings = shadowOf(discover).getNextStartedActivity();
        assertEquals(TimingActivity.class.getName(), timings.getComponent().getClassName());
        // The title is only the failure message here.
        assertNotNull(title, timings.getStringExtra("BOOKMYSHOW_MOVIE_ID"));
    }


    /** A movie card received in a chat opens its details; its trailer and play button both play that trailer. */
    @Test
    public void aMovieCardInAChatPlaysItsTrailer() throws Exception {
        UserBackend.User me = Broker.signIn();
        NowShowingBmsData[] movies = ShowTimingsScreenTest.nowShowingInMumbai();
        MovieList movie = movies[0].getMovieList().get(0);
        String trailer = movie.getEventStrTrailerURL();
        // The id is everything after "v=" in the trailer link, so a link ending "watch?v=abc123"
        // gives "abc123"; with no "v=", indexOf gives -1 and the substring starts at index 1.
        String videoId = trailer.substring(trailer.indexOf("v=") + 2);

        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        // The card is built from the first movie's fields, with a fixed "Rating" text and the raw
        // trailer link.
        asha.send(me.id, new Payload(11, asha.id, asha.username, new CategoryMovie(movie.getEventStrCode(),
                movie.getMoviePoster(), movie.getEventStrTitle(), movie.getEventDtmReleaseDate(), movie.getEventStrGenre(),
                movie.getEventStrStarring(), "Rating", trailer), System.currentTimeMillis()));
        asha.next();
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", asha.id).putExtra("TITLE", asha.username)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // Waits until the adapter holds exactly one row, the received card.
        Broker.await("movie card", () -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 1);
        // The list is sized by hand so the row is laid out and can take the click.
        messages.measure(0, 0);
        messages.layout(0, 0, 480, 1600);
        messages.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();

        // Each view is found inside content_holder, the details that the row click opened;
        // getNextStartedActivity removes the intent it returns, so each turn checks its own start.
        for (int id : new int[]{R.id.image_movie_trailer, R.id.play_button}) {
            chat.findViewById(R.id.content_holder).findViewById(id).performClick();
            Intent play = shadowOf(chat).getNextStartedActivity();
            assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(videoId, play.getStringExtra("YOUTUBE_VIDEO_ID"));
        }
        asha.close();
    }

    /**
     * Returns null while the view is missing or not a RecyclerView, which the wait above treats as
     * not ready.
     */
    private static RecyclerView movies(ActivityDiscover discover) {
        View list = discover.findViewById(R.id.recycler_view);
        return list instanceof RecyclerView ? (RecyclerView) list : null;
    }
}
