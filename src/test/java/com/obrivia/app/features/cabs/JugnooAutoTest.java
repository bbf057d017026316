/*
 * Walks one auto ride through the cab screen's third tab. It checks the distances and fares on the
 * cards before and after a drop is picked, then a booking shown on the ride card and its
 * cancellation. It ends with the history view, which must show no current ride. The private eta
 * helper scrolls the list to a card and joins its distance and unit texts so that the regex checks
 * can read them as one string.
 */
package com.obrivia.app.features.cabs;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class JugnooAutoTest {

    @Rule
    public final LocalRun local = new LocalRun();

    @Before
    public void signedIn() {
        // Runs before the test, so the screen opens for a signed-in user.
        PreferenceUtils.setCurrentUserToken("j11-jugnoo");
    }

    /**
     * An Indian user on Jugnoo: the auto's fare to the picked drop, a
     * booking with its ride card, the cancel there, and the ride's status from the tab's history.
     */
    @Test
    @Config(qualifiers = "h2000dp")
    public void fareThenBookCancelAndTrackThroughTheCabScreen() throws Exception {
        ActivityDiscover screen = CabScreenTest.openCabs("IN", 28.6139, 77.2090);
        // Page 2 is the tab holding the auto cards.
        RecyclerView cards = CabScreenTest.page(screen, 2);
        // the autos' distances in metres, above 999 m in km
        LocalRun.await(() -> cards.getChildCount() > 0);
        // Card 1 must read like "1.25 kms", while card 0 must read like "450 meters", a metre
        // count from 100 to 999.
        assertTrue(eta(cards, 1).matches("\\d+\\.\\d+ kms"));
        assertTrue(eta(cards, 0).matches("[1-9]\\d{2} meters"));
        // before a drop, the fare of a ride from the pickup alone
        LocalRun.await(() -> CabScreenTest.rate(cards).matches("\u20B9\\d{2,3}-\\d{2,3}"));
        CabScreenTest.pickDrop(screen, "Connaught Place");
        LocalRun.await(() -> CabScreenTest.rate(cards).matches("\u20B9\\d+-\\d+"));
        Jobs.tap(cards.getChildAt(0).findViewById(R.id.wrapper));
        Jobs.tap(screen.findViewById(R.id.btn_ride_now));
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        LocalRun.await(() -> screen.findViewById(R.id.txt_driver_name) != null);
        String ride = ((TextView) screen.findViewById(R.id.txt_cab_type)).getText().toString();
        // On the ride card, the type field carries the ride id, as "Ride ID - " followed by
        // digits.
        assertTrue(ride.matches("Ride ID - \\d+"));

        Jobs.tap(screen.findViewById(R.id.txt_action_cancel_ride));
        LocalRun.await(() -> ShadowToast.showedToast(screen.getString(R.string.Cancelled)));
        // Waiting for the ride card to leave keeps the history tap from landing while the
        // cancelled ride is still shown.
        LocalRun.await(() -> screen.findViewById(R.id.txt_driver_name) == null);
        Jobs.tap(screen.findViewById(R.id.ride_history));
        // the cancelled ride is no current ride: no driver, no cancel, no call
        LocalRun.await(() -> screen.findViewById(R.id.txt_cab_type) != null);
        // All four views exist but are GONE, so history shows no current ride after the cancel.
        assertEquals(View.GONE, screen.findViewById(R.id.txt_cab_type).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_driver_name).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_action_cancel_ride).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.txt_action_call_driver).getVisibility());
    }

    /** The distance on a card, the list scrolled to it. */
    private static String eta(RecyclerView cards, int i) {
        // Scrolling does not bind the card at once, so findViewHolderForAdapterPosition is awaited
        // until it is no longer null.
        cards.scrollToPosition(i);
        LocalRun.await(() -> cards.findViewHolderForAdapterPosition(i) != null);
        View card = cards.findViewHolderForAdapterPosition(i).itemView;
        // Distance and unit are joined by one space, so "450" and "meters" give "450 meters".
        return ((TextView) card.findViewById(R.id.cab_eta)).getText() + " "
                + ((TextView) card.findViewById(R.id.cab_eta_unit)).getText();
    }
}
