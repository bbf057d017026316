/*
 * Runs the deals presenter's network calls under the LocalRun rule and checks what their callbacks
 * deliver. The first test fetches categories, then the deals of the first local category, then
 * opens one deal's page in GrouponWebViewActivity. The second test fetches the deals near a fixed
 * point, then searches on a word taken from the first result. Each answer arrives through a
 * callback, so the test stores it in a captured holder and waits on LocalRun.await before
 * asserting.
 */
package com.obrivia.app.features.groupon;

import android.content.Intent;
import android.webkit.WebView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.groupon.GrouponCategoriesData;
import com.obrivia.app.models.groupon.GrouponDeal;
import com.obrivia.app.presenter.GrouponRequestPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GrouponJobsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** The category spinner's lists, the deals of one category; a deal opens its page in the web view. */
    @Test
    public void categoriesThenTheDealsOfOneWithTheirPages() {
        final GrouponRequestPresenter groupon = new GrouponRequestPresenter();
        // A one-element array is a mutable holder: the anonymous callback can only capture
        // effectively final locals, so it writes into slot 0 and the wait polls that slot.
        final GrouponCategoriesData[] categories = new GrouponCategoriesData[1];
        groupon.getGrouponCategoriesFromApi("Bearer j11", new GrouponRequestPresenter.ToFragmentGrouponCategory() {
            public void onGrouponCategoryDataReceived(GrouponCategoriesData data) {
                categories[0] = data;
            }

            public void onGrouponCategoryDataError() {
            }
        });
        // The condition turns true only on a successful reply, since the error callback records
        // nothing.
        LocalRun.await(() -> categories[0] != null);
        assertFalse(categories[0].getGoods().isEmpty());

        final List<GrouponDeal> deals = new ArrayList<>();
        // Both callbacks set this flag, so an error also ends the wait and then fails on the
        // empty-list check below.
        final boolean[] answered = new boolean[1];
        // Searches by the first entry of getLocal() from the category reply.
        groupon.getGrouponCategoriesSearchFromApi("Bearer j11", categories[0].getLocal().get(0),
                new GrouponRequestPresenter.ToFragmentGrouponCategorySearchData() {
                    public void onGrouponCategorySearchDataReceived(List<GrouponDeal> list) {
                        deals.addAll(list);
                        answered[0] = true;
                    }

                    public void onGrouponCategorySearchDataError() {
                        answered[0] = true;
                    }
                });
        LocalRun.await(() -> answered[0]);
        assertFalse(deals.isEmpty());
        for (GrouponDeal deal : deals) {
            // Every deal must carry a page URL, because the first one is handed to the web view
            // below.
            assertFalse(deal.getDealUrl().isEmpty());
        }

        // setup() takes the activity through create, start and resume with the deal URL under the
        // GrouponURL extra, so the page is loaded during setup.
        GrouponWebViewActivity page = Robolectric.buildActivity(GrouponWebViewActivity.class,
                new Intent().putExtra("GrouponURL", deals.get(0).getDealUrl())).setup().get();
        WebView web = (WebView) page.findViewById(R.id.web_view_groupon);
        // Robolectric's web view shadow records the last URL given to loadUrl, so equality shows
        // the activity loaded the extra unchanged.
        assertEquals(deals.get(0).getDealUrl(), shadowOf(web).getLastLoadedUrl());
    }

    /** The deals list near the fixed place, and a keyword search among them. */
    @Test
    public void dealsListAndKeywordSearch() {
        final GrouponRequestPresenter groupon = new GrouponRequestPresenter();
        final List<List<GrouponDeal>> answers = new ArrayList<>();
        // Both calls share one answers list through separate Deals instances. The first reply
        // lands at index 0 and the search reply at index 1, and the size waits keep that order.
        groupon.getGrouponDataFromApi("Bearer j11", 24.4670, 54.3650, 0, new Deals(answers));
        LocalRun.await(() -> answers.size() == 1);
        // The keyword is the first space-separated word of the first deal's title; for example,
        // the title "Spa day for two" gives "Spa".
        String word = answers.get(0).get(0).getTitle().split(" ")[0];
        groupon.getGrouponSearchDataFromApi("Bearer j11", word, new Deals(answers));
        LocalRun.await(() -> answers.size() == 2);
        assertFalse(answers.get(1).isEmpty());
        for (GrouponDeal deal : answers.get(1)) {
            // Both sides are lower-cased, so "spa" matches a title containing "SPA" or "Spa".
            assertTrue(deal.getTitle().toLowerCase().contains(word.toLowerCase()));
        }
    }

    /**
     * Appends each reply to the shared list, or an empty list on error, so the list's size counts
     * answered calls whichever callback fires.
     */
    static class Deals implements GrouponRequestPresenter.ToFragmentGrouponDeal {
        final List<List<GrouponDeal>> answers;

        Deals(List<List<GrouponDeal>> answers) {
            this.answers = answers;
        }

        public void onGrouponDataReceived(List<GrouponDeal> list) {
            answers.add(list);
        }

        public void onGrouponDataError() {
            answers.add(new ArrayList<GrouponDeal>());
        }
    }
}
