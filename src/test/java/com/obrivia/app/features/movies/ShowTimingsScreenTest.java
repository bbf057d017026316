/*
 * Opens TimingActivity for the first movie now showing. It checks that tapping the first show at
 * the last date's first theatre starts a VIEW intent whose link carries the movie's code. The
 * ViewPager holds one page per date, and theatres reaches a page's list through the adapter.
 * nowShowingInMumbai is also used by MoviesScreenTest and returns the data in a one-slot array.
 */
package com.obrivia.app.features.movies;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.presenter.BookMyShowRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class ShowTimingsScreenTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** "Book" on a movie opens its timings by date and theatre; a coming show opens the booking page for it. */
    @Test
    public void comingShowOpensTheBookingPageOfThatShow() {
        NowShowingBmsData[] movies = nowShowingInMumbai();
        String movieId = movies[0].getMovieList().get(0).getEventStrCode();

        TimingActivity timings = Robolectric.buildActivity(TimingActivity.class,
                new Intent().putExtra("BOOKMYSHOW_MOVIE_ID", movieId)).setup().get();
        final ViewPager days = (ViewPager) timings.findViewById(R.id.viewPager);
        // More than one date page is needed, so the last page is not the first.
        LocalRun.await(() -> days.getAdapter() != null && days.getAdapter().getCount() > 1);
        // the last date: every show on it is still to come
        final int last = days.getAdapter().getCount() - 1;
        days.setCurrentItem(last);
        // Moving to the page lets its fragment build its view and load theatres; the wait covers
        // both.
        LocalRun.await(() -> theatres(days, last) != null && theatres(days, last).getChildCount() > 0);
        View theatre = theatres(days, last).getChildAt(0);
        // A theatre's shows are the children of its flow_layout, each a TextView; the first must
        // be visible before it is tapped.
        ViewGroup shows = (ViewGroup) theatre.findViewById(R.id.flow_layout);
        TextView show = (TextView) shows.getChildAt(0);
        assertEquals(View.VISIBLE, show.getVisibility());

        show.performClick();
        Intent booking = shadowOf(timings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, booking.getAction());
        // The data string is the failure message, so a link without the eid shows in the report.
        assertTrue(booking.getDataString(), booking.getDataString().contains("eid=" + movieId));
    }

    private static RecyclerView theatres(ViewPager days, int position) {
        Fragment page = (Fragment) days.getAdapter().instantiateItem(days, position);
        // page.getView() is null until the fragment has built its view, and null means not ready
        // to the waits above.
        return page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }

    /** The movies now showing at the phone's place, Mumbai. */
    static NowShowingBmsData[] nowShowingInMumbai() {
        // The dummy place is saved as well as passed, so screens opened later read the same place.
        PreferenceUtils.setDummyLat("19.0760");
        PreferenceUtils.setDummyLon("72.8777");
        final NowShowingBmsData[] movies = new NowShowingBmsData[1];
        // Only the movies callback is overridden; the other callbacks, such as the error one, do
        // nothing and never set movies[0].
        new BookMyShowRequestsPresenter().getNowShowingMovies("19.0760", "72.8777", 1, 20, new MoviesJobsTest.Views() {
            @Override
            public void sendBookMyShowMovies(NowShowingBmsData data) {
                movies[0] = data;
            }
        });
        LocalRun.await(() -> movies[0] != null);
        return movies;
    }
}
