/*
 * Calls each presenter the media pickers use and checks that the local servers' answers come back
 * non-empty. Every listener appends either its success object or an error string to the shared
 * answers list, and next() waits for that list to grow and returns the new element, so an error
 * shows up as a failed cast in the test. Each test starts the servers and signs in before it runs
 * and closes them afterwards, so every presenter call has a backend and a user.
 */
package com.obrivia.app.features.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.stitch.StitchFilterResponseObject;
import com.obrivia.app.models.audiosticker.AudioStickerObject;
import com.obrivia.app.models.rifsy.RiffsyData;
import com.obrivia.app.models.sticker.StickerDatum;
import com.obrivia.app.models.sticker.StickerSearchResult;
import com.obrivia.app.models.stitch.StitchStickerResponseObject;
import com.obrivia.app.presenter.AudioStickerPresenter;
import com.obrivia.app.presenter.RiffsyRequestsPresenter;
import com.obrivia.app.presenter.StickerRequestPresenter;
import com.obrivia.app.presenter.StitchStickerPresenter;
import com.obrivia.app.utils.AsyncStitchSticker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import local.LocalServers;

/**
 * The content the media pickers load, through the presenters their screens call: stitch filters
 * and stickers, chat stickers and sticker search, audio stickers,
 * trending and tagged GIFs.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaContentTest {

    /**
     * Callback results in arrival order; error callbacks add strings rather than response objects.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() {
        // Starts the servers and signs in before every test, so each presenter call has a backend
        // and a signed-in user.
        Jobs.signIn(Jobs.servers(), "Moe", "moe");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    private Object next() {
        // The size is read before waiting, so the element returned is the first one added after
        // this call; with two answers already held, it waits for a third and returns index 2.
        int seen = answers.size();
        Jobs.await(() -> answers.size() > seen);
        return answers.get(seen);
    }

    @Test
    public void stitchFiltersAndStickersLoad() {
        // StitchActivity.onCreate, then BottomSheetStitchSticker
        new StitchStickerPresenter().getStitchFilter(new StitchStickerPresenter.StitchFilterInterface() {
            public void onStitchFilterSuccess(StitchFilterResponseObject result) {
                answers.add(result);
            }

            public void onStitchFilterError() {
                answers.add("error");
            }
        }, 0);
        // The cast fails if the error callback answered instead of the success one.
        StitchFilterResponseObject filters = (StitchFilterResponseObject) next();
        assertFalse(filters.getFiltersArray().isEmpty());

        new StitchStickerPresenter().getStitchSticker(new StitchStickerPresenter.StitchStickerInterface() {
            public void onStitchStickerSuccess(StitchStickerResponseObject result) {
                answers.add(result);
            }

            public void onStitchStickerError() {
                answers.add("error");
            }
        });
        StitchStickerResponseObject stickers = (StitchStickerResponseObject) next();
        assertFalse(stickers.getArrayList().isEmpty());
        // The sticker base URL must begin with the local server's address, which the run supplies
        // as a system property.
        assertTrue(stickers.getUrl().startsWith(System.getProperty("local.server.url")));
    }

    @Test
    public void stitchStickersAfterAMissingOneStillCome() throws Exception {
        // BottomSheetStitchSticker's download of the stickers it lacks; the store has no first.png
        LocalServers servers = LocalServers.ensureStarted();
        // Only second.png is put in the store, so the fetch of first.png fails, and the test
        // checks that second.png is still written after it.
        servers.s3.put("stitch-stickers/second.png", new byte[]{1, 2, 3});
        ArrayList<String> names = new ArrayList<>(Arrays.asList("first.png", "second.png"));
        // get() waits for the task to finish, so the file check below sees its final result.
        new AsyncStitchSticker(servers.url + "/s3/stitch-stickers/").execute(names).get();
        String app = MainApplication.mContext.getString(R.string.app_name);
        // Stickers are written under the files directory, in a folder named after the app's name
        // string.
        assertTrue(new File(MainApplication.mContext.getFilesDir(), app + "/Stitch/Sticker/second.png").exists());
    }

    @Test
    public void chatStickersLoadAndSearch() {
        StickerRequestPresenter.StickerPresenterView view = new StickerRequestPresenter.StickerPresenterView() {
            public void onStickerDataReceived(StickerDatum stickerDatum) {
                answers.add(stickerDatum);
            }

            public void onStickerDataError(String error) {
                answers.add("error " + error);
            }

            public void onStickerSearchDataReceived(StickerSearchResult stickerSearchResult) {
                answers.add(stickerSearchResult);
            }
        };
        new StickerRequestPresenter().getStickerDataFromApi(view);
        StickerDatum all = (StickerDatum) next();
        // The first category's name becomes the search term, so the search is for a category known
        // to exist.
        String category = all.getSticker().get(0).getCategoryName();
        assertFalse(all.getSticker().get(0).getStickers().isEmpty());

        new StickerRequestPresenter().getStickerSearchResult(category, view);
        StickerSearchResult found = (StickerSearchResult) next();
        assertFalse(found.getStickers().isEmpty());
    }

    @Test
    public void audioStickersLoad() {
        new AudioStickerPresenter().getAudioSticker(new AudioStickerPresenter.AudioStickerPresenterView() {
            public void onAudioStickerOnError(String error) {
                answers.add("error " + error);
            }

            public void onAudioStickerDataReceived(AudioStickerObject audioStickerObject) {
                answers.add(audioStickerObject);
            }
        });
        // The cast fails if the error callback answered.
        assertFalse(((AudioStickerObject) next()).getAudioStickerObjects().isEmpty());
    }

    @Test
    public void trendingAndTaggedGifsLoad() {
        RiffsyRequestsPresenter.RiffsyPresenterToTrendingView view = new RiffsyRequestsPresenter.RiffsyPresenterToTrendingView() {
            public void onTrendingDataReceived(RiffsyData riffsyData) {
                answers.add(riffsyData);
            }

            public void onSearchTagDataReceived(RiffsyData riffsyData) {
                answers.add(riffsyData);
            }

            public void onErrorRiffsyDataReceived() {
                answers.add("error");
            }
        };
        // The limit goes in as the string "10", and the answer must hold exactly that many
        // results.
        new RiffsyRequestsPresenter().getRiffsyTrendingDataFromApi(view, "10");
        RiffsyData trending = (RiffsyData) next();
        assertEquals(10, trending.getResults().size());
        assertFalse(trending.getResults().get(0).getMedia().isEmpty());

        // The same view receives the tag search, through onSearchTagDataReceived, and adds its
        // result to the same list.
        new RiffsyRequestsPresenter().getRiffsySearchTagDataFromApi(view, "happy");
        assertFalse(((RiffsyData) next()).getResults().isEmpty());
    }
}
