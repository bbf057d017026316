/*
 * Tests the transaction history bottom sheet against the local servers. Each test signs a user in
 * and either seeds that user's ledger or books a ride through the Jugnoo presenter. It then opens
 * the sheet in a bare host activity and reads the sheet's RecyclerView or its empty-message view.
 * Results arrive asynchronously, so every check first waits with Jobs.await, and rows only become
 * views once the list is measured and laid out.
 */
package com.obrivia.app.features.transactions;

import static org.junit.Assert.assertEquals;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.transaction.BottomSheetTransaction;
import com.obrivia.app.models.jugnoo.ridebooking.RideBooking;
import com.obrivia.app.presenter.JugnooRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import host.PhoneGeocoder;
import local.LocalServers;
import local.user.UserBackend;

/** My profile's transaction row opens the history sheet, filled from the backend's ledger. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneGeocoder.class)
public class TransactionHistoryTest {

    private LocalServers servers;
    /**
     * me.token is the key under which the tests add ledger rows and the bearer token the Jugnoo
     * booking is made with.
     */
    private UserBackend.User me;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        me = Jobs.signIn(servers, "Tara", "tara");
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values, e.g. row("booking_id",
     * "D1", "showCancel", false) gives {booking_id=D1, showCancel=false}; a non-String key throws
     * ClassCastException, an odd count throws ArrayIndexOutOfBoundsException, and a repeated key
     * keeps its last value.
     */
    private static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Shows a new sheet through the host's support fragment manager and taps the host's decor view
     * before returning it; callers then look views up through sheet.getDialog().
     */
    private BottomSheetTransaction open() {
        // as MyProfileActivity.transactionWrapper shows it
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BottomSheetTransaction sheet = new BottomSheetTransaction();
        sheet.show(host.getSupportFragmentManager(), sheet.getTag());
        Jobs.tap(host.getWindow().getDecorView());
        return sheet;
    }

    @Test
    public void bookingsAndRidesAreListed() {
        servers.ledger.add(me.token, 1, row("booking_id", "D1", "restaurant_name", "Spice Hut",
                "restaurant_address", "MG Road", "bookingDate", "14 Dec 2026", "bookigTime", "20:00",
                "bookingStatus", "Confirmed", "showCancel", false));
        servers.ledger.add(me.token, 2, row("booking_id", "C7", "bookingStatus", "Completed",
                "bookingAmount", "120", "bookingDate", "13 Dec 2026", "bookigTime", "09:30", "showCancel", false,
                "pickupLat", "19.0596", "pickupLng", "72.8295", "dropLat", "18.922", "dropLng", "72.8347"));

        BottomSheetTransaction sheet = open();
        RecyclerView list = sheet.getDialog().findViewById(R.id.recycler_view);
        Jobs.await(() -> list.getAdapter().getItemCount() >= 2);
        // Without measure and layout the RecyclerView creates no child views, so texts would find
        // nothing; the 4000-pixel height leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        String shown = texts(list);
        assertEquals(true, shown.contains("Spice Hut"));
        assertEquals(true, shown.contains("Ola"));
        assertEquals(true, shown.contains("BOOKING ID: C7"));
        // The trailing newline is the separator texts appends after each TextView, so this matches
        // one view's whole text rather than a prefix.
        assertEquals(true, shown.contains("PICKUP: Bandra West, Mumbai, Maharashtra, India\n"));
        assertEquals(true, shown.contains("DROP: Gateway of India, Apollo Bandar, Colaba, Mumbai, Maharashtra, India\n"));
    }

    @Test
    public void nearingTheEndLoadsTheNextPagesUntilOneIsEmpty() {
        // Nine rows at seven a page give a full first page, a second page of two and an empty
        // third page that ends the loading.
        for (int i = 1; i <= 9; i++) {
            servers.ledger.add(me.token, 4, row("booking_id", "R" + i, "bookingStatus", "Completed",
                    "bookingAmount", "" + (100 + i), "showCancel", false));
        }
        BottomSheetTransaction sheet = open();
        RecyclerView list = sheet.getDialog().findViewById(R.id.recycler_view);
        // seven a page; binding the last rows asks for the next ones
        Jobs.await(() -> list.getAdapter().getItemCount() == 7);
        // Each pass lays the list out again so its last rows are bound and can ask for the next
        // page.
        for (int i = 0; i < 3; i++) {
            list.measure(0, 0);
            list.layout(0, 0, 1000, 40000);
            Jobs.await(() -> true);
        }
        Jobs.await(() -> list.getAdapter().getItemCount() == 9);
        // One more layout after the count reaches nine binds the last rows again, so the assertion
        // shows that the empty page added nothing.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 40000);
        Jobs.await(() -> true);
        assertEquals(9, list.getAdapter().getItemCount());
    }

    @Test
    public void noTransactionsShowsTheEmptyMessage() {
        BottomSheetTransaction sheet = open();
        TextView empty = sheet.getDialog().findViewById(R.id.textview_empty_list_msg);
        Jobs.await(() -> empty.getText().length() > 0);
        assertEquals(sheet.getString(R.string.no_data_available), empty.getText().toString());
    }

    @Test
    public void cancellingAJugnooRideForgetsItAndKeepsTheUberRide() {
        // A one-element array lets the callback store the booking, since a lambda can only capture
        // effectively final locals.
        final RideBooking[] booked = new RideBooking[1];
        new JugnooRequestsPresenter().getJugnooAutoRequestBookingDataFromApi("Bearer " + me.token,
                body -> booked[0] = body, "28.6139", "77.2090");
        Jobs.await(() -> booked[0] != null);
        // as the Jugnoo and Uber tabs keep their booked rides
        PreferenceUtils.setJugnooEstimateId(String.valueOf(booked[0].getRide().getEngagementId()));
        PreferenceUtils.setUberCabDetails("{\"request_id\":\"u1\",\"status\":\"accepted\"}");

        BottomSheetTransaction sheet = open();
        RecyclerView list = sheet.getDialog().findViewById(R.id.recycler_view);
        Jobs.await(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        Jobs.tap(list.getChildAt(0).findViewById(R.id.button_cancel));
        Jobs.await(() -> ShadowToast.showedToast(sheet.getString(R.string.Cancelled)));
        // With "" as the default, this passes whether the id was removed or set to empty.
        assertEquals("", PreferenceUtils.getJugnooEstimateId(""));
        assertEquals("{\"request_id\":\"u1\",\"status\":\"accepted\"}", PreferenceUtils.getUberCabDetails(""));
    }

    /**
     * Walks the view tree depth-first and joins every TextView's text, Buttons included, each
     * followed by a newline; other leaf views add nothing.
     */
    private static String texts(android.view.View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                out.append(texts(g.getChildAt(i)));
            }
        }
        return out.toString();
    }
}
