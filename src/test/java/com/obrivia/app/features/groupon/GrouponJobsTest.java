package com.obrivia.app.features.groupon;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.groupon.GrouponCategoriesData;
import com.obrivia.app.models.groupon.GrouponDeal;
import com.obrivia.app.presenter.GrouponRequestPresenter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class GrouponJobsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** BOT-22: the category spinner's lists, the deals of one category, each with the page it opens. */
    @Test
    public void categoriesThenTheDealsOfOneWithTheirPages() {
        final GrouponRequestPresenter groupon = new GrouponRequestPresenter();
        final GrouponCategoriesData[] categories = new GrouponCategoriesData[1];
        groupon.getGrouponCategoriesFromApi("Bearer j11", new GrouponRequestPresenter.ToFragmentGrouponCategory() {
            public void onGrouponCategoryDataReceived(GrouponCategoriesData data) {
                categories[0] = data;
            }

            public void onGrouponCategoryDataError() {
            }
        });
        LocalRun.await(() -> categories[0] != null);
        assertFalse(categories[0].getGoods().isEmpty());

        final List<GrouponDeal> deals = new ArrayList<>();
        final boolean[] answered = new boolean[1];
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
            assertFalse(deal.getDealUrl().isEmpty());
        }
    }
}
