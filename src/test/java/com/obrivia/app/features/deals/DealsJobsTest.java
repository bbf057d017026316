package com.obrivia.app.features.deals;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.couponcatagoryduniyanew.CouponAllCategory;
import com.obrivia.app.models.couponduniyasearchnew.Category;
import com.obrivia.app.models.couponduniyasearchnew.CouponDuniyaOffer;
import com.obrivia.app.models.couponduniyasearchnew.Offer;
import com.obrivia.app.presenter.CouponDuniyaRequestPresenterNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DealsJobsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** BOT-21: the category grid, then the coupons of one category (as many as its count says). */
    @Test
    public void categoriesThenTheCouponsOfOne() {
        final CouponDuniyaRequestPresenterNew deals = new CouponDuniyaRequestPresenterNew();
        final CouponAllCategory[] grid = new CouponAllCategory[1];
        deals.getNewAllCategoriesDuniaDataFromApi(data -> grid[0] = data, "Bearer j11");
        LocalRun.await(() -> grid[0] != null);
        Category category = grid[0].getCategories().get(0);

        final List<Offer> offers = new ArrayList<>();
        final boolean[] answered = new boolean[1];
        deals.getNewAllDealsByIdDuniaDataFromApi("Bearer j11", String.valueOf(category.getId()), 1,
                new CouponDuniyaRequestPresenterNew.ToFragmentCouponsByIdNew() {
                    public void onCouponsByIdReceived(List<Offer> data) {
                        offers.addAll(data);
                        answered[0] = true;
                    }

                    public void onErrorCouponsByIdDataReceived() {
                    }
                });
        LocalRun.await(() -> answered[0]);
        assertFalse(offers.isEmpty());
        assertTrue(offers.size() <= category.getNumOffers());
        assertFalse(offers.get(0).getShareUrl().isEmpty());
    }

    /** BOT-4 (deals): a search finds the offers whose store or title holds the words. */
    @Test
    public void searchFindsOffersByTheWords() {
        final CouponDuniyaOffer[] found = new CouponDuniyaOffer[1];
        new CouponDuniyaRequestPresenterNew().getNewSearchDataFromApi(data -> found[0] = data, "flights", "Bearer j11");
        LocalRun.await(() -> found[0] != null);
        assertFalse(found[0].getOffers().isEmpty());
        for (Offer offer : found[0].getOffers()) {
            String text = (offer.getTitle() + " " + offer.getName() + " " + offer.getDescription()
                    + " " + (offer.getStore() == null ? "" : offer.getStore().getName())).toLowerCase();
            assertTrue(text, text.contains("flights"));
        }
    }
}
