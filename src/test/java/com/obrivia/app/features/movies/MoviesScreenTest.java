package com.obrivia.app.features.movies;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class MoviesScreenTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** BOT-18: the movies link lists what is showing near the place; a movie is shared to the chats, "Book" opens its timings. */
    @Test
    public void nowShowingListSharesAMovieAndOpensItsTimings() {
        PreferenceUtils.setDummyLat("19.0760");
        PreferenceUtils.setDummyLon("72.8777");
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class,
                new Intent().putExtra("From deep link", true).putExtra("TYPE", "movie")).setup().get();
        LocalRun.await(() -> movies(discover) != null && movies(discover).getChildCount() > 0);
        View card = movies(discover).getChildAt(0);
        String title = ((TextView) card.findViewById(R.id.movie_name)).getText().toString();

        card.findViewById(R.id.text_view_add_to_chat).performClick();
        assertEquals(11, MainApplication.payload.getCategory());
        assertEquals(ActivityLanding.class.getName(), shadowOf(discover).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(((CategoryMovie) MainApplication.payload.getData()));

        card.findViewById(R.id.movie_book).performClick();
        Intent timings = shadowOf(discover).getNextStartedActivity();
        assertEquals(TimingActivity.class.getName(), timings.getComponent().getClassName());
        assertNotNull(title, timings.getStringExtra("BOOKMYSHOW_MOVIE_ID"));
    }

    private static RecyclerView movies(ActivityDiscover discover) {
        View list = discover.findViewById(R.id.recycler_view);
        return list instanceof RecyclerView ? (RecyclerView) list : null;
    }
}
