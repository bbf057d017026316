/*
 * Chains three presenter requests through callbacks: movies now showing near a place, then a
 * search by the first word of the first title, then the synopsis of the first search result by its
 * code. Each request starts from inside the callback of the one before, so the test waits only on
 * the last step's list and then checks the earlier result too. Views gives empty callbacks so each
 * anonymous subclass overrides just the one it needs.
 */
package com.obrivia.app.features.movies;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.bookmyshow.movietiming.ShowTimings;
import com.obrivia.app.models.movie.Synopsis;
import com.obrivia.app.presenter.BookMyShowRequestsPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MoviesJobsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** A movie found by search, then its synopsis by its code. */
    @Test
    public void searchAMovieThenItsDetails() {
        final BookMyShowRequestsPresenter bms = new BookMyShowRequestsPresenter();
        // A one-element array lets the anonymous callback store its result, since it cannot assign
        // a local variable of the test.
        final NowShowingBmsData[] found = new NowShowingBmsData[1];
        final List<Synopsis> details = new java.util.ArrayList<>();
        bms.getNowShowingMovies("19.0760", "72.8777", 1, 20, new Views() {
            @Override
            public void sendBookMyShowMovies(NowShowingBmsData data) {
                // The first word of the first title is the search word: a title with spaces gives
                // its text before the first space, and one without spaces is used whole.
                String word = data.getMovieList().get(0).getEventStrTitle().split(" ")[0];
                bms.getSearchMovies(word, new BookMyShowRequestsPresenter.BookMyShowSearchToView() {
                    public void sendBookMyShowMovies(NowShowingBmsData result) {
                        found[0] = result;
                        bms.getMovieById(result.getMovieList().get(0).getEventStrCode(), new Views() {
                            @Override
                            public void sendSynopsis(List<Synopsis> synopsis) {
                                details.addAll(synopsis);
                            }
                        });
                    }

                    // Nothing happens on a failed search, so a failure shows up as the await below
                    // never finding details.
                    public void onSearchFailed() { }
                });
            }
        });
        // Details are filled only after the search callback has set found[0], so the check on
        // found below cannot see a null.
        LocalRun.await(() -> !details.isEmpty());
        assertFalse(found[0].getMovieList().isEmpty());
        assertFalse(details.get(0).getEvent_strSynopsis().isEmpty());
    }

    /** The views' callbacks, empty; each test overrides the ones it waits for. */
    static class Views implements BookMyShowRequestsPresenter.BookMyShowPresenterToView {
        public void sendBookMyShowMovies(NowShowingBmsData nowShowingBmsData) { }
        public void sendShowTimings(ShowTimings showTimings) { }
        public void sendSynopsis(List<Synopsis> synopsis) { }
        public void retryBookMyShowRequest() { }
        public void onErrorBookMyShowDataReceived() { }
    }
}
