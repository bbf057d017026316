/*
 * Checks that the deals presenter's search for "flights" returns offers and that every offer
 * mentions the word somewhere. The callback stores the result in a one-element array, and the test
 * polls that array through LocalRun.await until it is set.
 */
package com.obrivia.app.features.deals;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.models.couponduniyasearchnew.CouponDuniyaOffer;
import com.obrivia.app.models.couponduniyasearchnew.Offer;
import com.obrivia.app.presenter.CouponDuniyaRequestPresenterNew;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DealsJobsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** A search finds the offers whose store or title holds the words. */
    @Test
    public void searchFindsOffersByTheWords() {
        // A one-element array lets the anonymous callback write a result back, since it can
        // capture only effectively final locals.
        final CouponDuniyaOffer[] found = new CouponDuniyaOffer[1];
        new CouponDuniyaRequestPresenterNew().getNewSearchDataFromApi(new CouponDuniyaRequestPresenterNew.ToFragmentForSearchNew() {
            public void onSearchResultsReceived(CouponDuniyaOffer data) {
                found[0] = data;
            }

            // On failure found[0] stays null, so the await condition never holds.
            public void onSearchFailed() { }
        }, "flights", "Bearer j11");
        LocalRun.await(() -> found[0] != null);
        assertFalse(found[0].getOffers().isEmpty());
        for (Offer offer : found[0].getOffers()) {
            // A null store adds nothing, but a null title, name or description becomes the text
            // "null"; lower-casing makes the match ignore case on the offer side.
            String text = (offer.getTitle() + " " + offer.getName() + " " + offer.getDescription()
                    + " " + (offer.getStore() == null ? "" : offer.getStore().getName())).toLowerCase();
            // The joined text is the failure message, naming the offer that lacks the word.
            assertTrue(text, text.contains("flights"));
        }
    }
}
