/*
 * Drives the Uber cab flow from start to finish through the cab screen, against local servers held
 * by the LocalRun rule. Before each test, a user is created on the local user backend, and its
 * token and id are stored in preferences. The test uses that stored id to link an Uber login, and
 * only then opens the cab screen. It then walks the screen in the order the UI needs: fares, card
 * selection, booking confirm, payment, fare confirm, the tracking card with a refresh, cancel, and
 * the history sheet.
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
import com.obrivia.app.models.cabs.UberTokenReceivedBody;
import com.obrivia.app.presenter.UberRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import host.PhoneGeocoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import local.user.UserBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UberCabsTest {

    /**
     * The rule wraps each test; its servers field is the local backend that every request in this
     * class reaches, so both the user and the Uber login are issued by it.
     */
    @Rule
    public final LocalRun local = new LocalRun();

    @Before
    public void signedUp() {
        // The user must exist on the backend before its token and id are stored; the stored id is
        // what sendUberToken sends below.
        UserBackend.User me = local.servers.user.addUser("+919800000011", "Ravi", "ravi_j11");
        PreferenceUtils.setCurrentUserToken(me.token);
        PreferenceUtils.setCurrentUserId(me.id);
    }

    /**
     * An Indian user signed in to Uber: fares to the picked drop, the cash
     * payment and the fare confirmed, the booked ride's card with its arrival time moving on a
     * refresh, the cancel, and the ride with its fare in the history sheet.
     */
    @Test
    @Config(qualifiers = "h2000dp", shadows = PhoneGeocoder.class)
    public void bookTrackCancelAndListThroughTheCabScreen() throws Exception {
        // A one-element array lets the anonymous callback set a flag that the awaiting lambda
        // reads; the error callback leaves it false, so a failed link makes the await time out
        // instead of passing.
        final boolean[] linked = new boolean[1];
        new UberRequestsPresenter().sendUberToken(new UberRequestsPresenter.UberPresenterAuthSendSuccess() {
            public void onSuccess(UberTokenReceivedBody body) {
                linked[0] = true;
            }

            public void onUberAuthTokenError() {
            }
        }, local.servers.cabLogin.issue("uber"), PreferenceUtils.getCurrentUserId(""));
        // The link is awaited before the preference is set, so the cab screen opens with Uber
        // already authorised.
        LocalRun.await(() -> linked[0]);
        PreferenceUtils.setPrefKeyAuthUber(true);

        ActivityDiscover screen = CabScreenTest.openCabs("IN", 12.9716, 77.5946);
        // The card list is taken before the drop is picked; the fare wait below polls it until the
        // first card shows a rupee range, e.g. "₹120-150" matches while "₹120" does not.
        RecyclerView cards = CabScreenTest.page(screen, 1);
        CabScreenTest.pickDrop(screen, "MG Road");
        LocalRun.await(() -> CabScreenTest.rate(cards).matches("\u20B9\\d+-\\d+"));
        // Tapping the first card's wrapper selects that ride, which btn_ride_now then books; the
        // alert's positive button confirms the booking.
        Jobs.tap(cards.getChildAt(0).findViewById(R.id.wrapper));
        Jobs.tap(screen.findViewById(R.id.btn_ride_now));
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The payment dialog opens asynchronously, so its type is awaited before accept is tapped.
        LocalRun.await(() -> ShadowDialog.getLatestDialog() instanceof DialogUberPayment);
        Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_accept));
        // Both conditions are needed before the tap: the latest alert must be showing and already
        // hold its positive button.
        LocalRun.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE) != null);
        Jobs.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // the booked ride is looked at again after two seconds until a driver has accepted
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The driver name view is present only while the booked ride's card shows; the cancel step
        // later waits for it to disappear.
        LocalRun.await(() -> screen.findViewById(R.id.txt_driver_name) != null);
        TextView eta = screen.findViewById(R.id.textview_eta);
        // The ETA text before the refresh; the refresh must change it, so an unchanged ETA makes
        // the await fail.
        String first = eta.getText().toString();
        Jobs.tap(screen.findViewById(R.id.imagebutton_refresh));
        LocalRun.await(() -> !eta.getText().toString().equals(first));

        Jobs.tap(screen.findViewById(R.id.txt_action_cancel_ride));
        LocalRun.await(() -> screen.findViewById(R.id.txt_driver_name) == null);
        Jobs.tap(screen.findViewById(R.id.ride_history));
        // The history sheet is a dialog, and waiting for its recycler_view ensures its content
        // exists before rows are read.
        LocalRun.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view) != null);
        final RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Exactly one row is expected, the cancelled ride, and its fare must be digits only, e.g.
        // "145".
        LocalRun.await(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("CANCELLED", ((TextView) row.findViewById(R.id.txt_ride_details)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.txt_money)).getText().toString().matches("\\d+"));
        // the ride's start named by the phone's geocoder: the phone's place
        assertEquals("MG Road, Bengaluru, Karnataka, India", ((TextView) row.findViewById(R.id.txt_starting_point)).getText().toString());
    }
}
