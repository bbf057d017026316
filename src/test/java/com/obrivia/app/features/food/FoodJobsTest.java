/*
 * Exercises the food presenters and the Dineout booking screen against backends reached with the
 * token set in setUp. The presenter tests pass an anonymous Views whose callbacks each start the
 * next request, so a whole chain of requests runs before the awaited condition turns true. The
 * booking tests shift the default time zone so that it is early afternoon locally, and they
 * restore the saved zone after each test. The last test records an order and then polls the
 * transactions list until it shows up.
 */
package com.obrivia.app.features.food;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.transaction.BottomSheetTransaction;
import com.obrivia.app.models.dineout.OutputParam;
import com.obrivia.app.models.dineout.restaurantdetail.RestaurantDetail;
import com.obrivia.app.models.zomato.citycollections.Collection;
import com.obrivia.app.models.zomato.reviewmodel.UserReview;
import com.obrivia.app.models.zomato.zomatorestaurants.Restaurant;
import com.obrivia.app.models.transaction.Transaction;
import com.obrivia.app.presenter.DineoutRequestsPresenter;
import com.obrivia.app.presenter.TransactionRequestPresenter;
import com.obrivia.app.presenter.ZomatoRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class FoodJobsTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /**
     * JUnit builds a new instance for each test, so this field holds the default zone from before
     * that test, and tearDown puts it back after the booking tests replace it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Before
    public void setUp() {
        PreferenceUtils.setCurrentUserToken("j11-food");
    }

    /** The "Collection" tab finds the city at the place, its collections, then a collection's restaurants. */
    @Test
    public void collectionsOfTheCityAtThePlaceThenTheirRestaurants() {
        final ZomatoRequestsPresenter zomato = new ZomatoRequestsPresenter();
        final List<Collection> collections = new ArrayList<>();
        final List<Restaurant> inCollection = new ArrayList<>();
        final int[] city = new int[1];
        // Each callback passes this same object to the next request, so the responses chain: city,
        // then its collections, then the first collection's restaurants. The array holds the city
        // id because the anonymous class can only use effectively final locals.
        zomato.getCityDetails("19.0728", "72.8826", new Views() {
            @Override
            public void sendCityId(int id) {
                city[0] = id;
                zomato.getCityCollections(String.valueOf(id), this);
            }

            @Override
            public void sendCityCollections(List<Collection> list) {
                collections.addAll(list);
                // This step relies on the collections list having at least one entry, since it
                // reads list.get(0).
                zomato.getCollectionRestaurants(String.valueOf(city[0]),
                        String.valueOf(list.get(0).getCollection().getCollectionId()), this);
            }

            @Override
            public void sendCollectionRestaurants(List<Restaurant> list) {
                inCollection.addAll(list);
            }
        });
        // Only the last step of the chain fills inCollection, so this wait covers all three
        // requests.
        LocalRun.await(() -> !inCollection.isEmpty());
        assertEquals(3, city[0]);
        for (Restaurant r : inCollection) {
            assertEquals("Mumbai", r.getRestaurant().getLocation().getCity());
        }
    }

    /** A restaurant's page looks the place up on Dineout by city and name, then shows its photos and booking. */
    @Test
    public void restaurantPageFindsThePlaceOnDineoutWithItsPhotos() {
        final List<OutputParam> found = new ArrayList<>();
        final RestaurantDetail[] detail = new RestaurantDetail[1];
        final DineoutRequestsPresenter dineout = new DineoutRequestsPresenter();
        Views page = new Views() {
            @Override
            public void sendDineoutSearchRestaurants(List<OutputParam> list) {
                found.addAll(list);
                // The detail request uses the first search result's id, with true as its boolean
                // argument; detail[0] is set only when that second response arrives.
                dineout.getRestaurantDetail("Bearer j11-food", list.get(0).getRId(), true, this);
            }

            @Override
            public void sendDineoutRestaurantDetail(RestaurantDetail d, boolean fromSearch) {
                detail[0] = d;
            }
        };
        dineout.getSearchRestaurants("Bearer j11-food", "Bangalore", "Bamboo Bowl", page);
        LocalRun.await(() -> detail[0] != null);
        assertEquals("Indiranagar", found.get(0).getLocalityName());
        assertEquals(2, detail[0].getOutputParams().getPhoto().size());
        assertEquals(1, detail[0].getOutputParams().getBookingEnable());
    }

    /** Book a table for a party, then cancel it from the transactions sheet. */
    @Test
    public void bookATableThenCancelItFromTheTransactions() {
        // a zone where it is now early afternoon, so today still has free table slots
        long dayMillis = System.currentTimeMillis() % 86400000L;
        // Sets the offset so the local time of day is 14:00 at this moment: at 09:30 UTC,
        // dayMillis is 34,200,000, and 50,400,000 minus 34,200,000 gives +4.5 h. The offset always
        // falls between -10 h and +14 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (14 * 3600000L - dayMillis), "afternoon"));
        DineoutBookingActivity booking = Robolectric.buildActivity(DineoutBookingActivity.class,
                new Intent().putExtra("rest_id", "4104")).setup().get();
        final TextView reserve = (TextView) booking.findViewById(R.id.dineout_reserve_now_btn);
        final RecyclerView times = (RecyclerView) booking.findViewById(R.id.dineout_select_time_recycler);
        // Time slots come from the backend, so the reserve button is checked only after at least
        // one slot is listed.
        LocalRun.await(() -> times.getAdapter().getItemCount() > 0);
        assertTrue(reserve.isClickable());

        // These clicks pick the party counts, which the screen requires before anything else (see
        // the next test).
        booking.findViewById(R.id.male_2).performClick();
        booking.findViewById(R.id.female_1).performClick();
        ((EditText) booking.findViewById(R.id.dineout_guest_name)).setText("Asha");
        ((EditText) booking.findViewById(R.id.dineout_guest_mobile_number)).setText("9876543210");
        ((EditText) booking.findViewById(R.id.dineout_guest_email)).setText("asha@example.com");
        reserve.performClick();
        LocalRun.await(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(booking.getString(R.string.sweeeet_you_are_dining_out), message.getText().toString());

        // The transactions sheet is shown inside a plain FragmentActivity, so the sheet loads the
        // booking list by itself, with nothing from the booking screen.
        FragmentActivity profile = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BottomSheetTransaction sheet = new BottomSheetTransaction();
        sheet.show(profile.getSupportFragmentManager(), "transactions");
        LocalRun.await(() -> sheet.getDialog() != null);
        final RecyclerView rows = (RecyclerView) sheet.getDialog().findViewById(R.id.recycler_view);
        LocalRun.await(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        View row = rows.getChildAt(0);
        assertEquals("Monsoon Bistro", ((TextView) row.findViewById(R.id.textview_header)).getText().toString());
        // Cancelling succeeds once the row's cancel flipper is hidden and a toast ending in "is
        // cancelled" has appeared.
        row.findViewById(R.id.button_cancel).performClick();
        final View flipper = row.findViewById(R.id.viewflipper_cancel);
        LocalRun.await(() -> flipper.getVisibility() == View.GONE);
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("is cancelled"));
    }

    /** Booking rule: the reserve button asks, in order, for a party, a name, a 10-digit mobile and an email. */
    @Test
    public void reserveAsksForPartyThenNameThenMobileThenEmail() {
        long dayMillis = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (14 * 3600000L - dayMillis), "afternoon"));
        DineoutBookingActivity booking = Robolectric.buildActivity(DineoutBookingActivity.class,
                new Intent().putExtra("rest_id", "4101")).setup().get();
        final RecyclerView times = (RecyclerView) booking.findViewById(R.id.dineout_select_time_recycler);
        LocalRun.await(() -> times.getAdapter().getItemCount() > 0);
        View reserve = booking.findViewById(R.id.dineout_reserve_now_btn);

        // Each click with something still missing shows a toast for the first missing item only,
        // so the fields are filled one at a time to walk through the order: party, name, mobile,
        // email.
        reserve.performClick();
        assertEquals(booking.getString(R.string.table_for_no_one_please_enter_details), ShadowToast.getTextOfLatestToast());
        booking.findViewById(R.id.female_2).performClick();
        reserve.performClick();
        assertEquals(booking.getString(R.string.name_please_), ShadowToast.getTextOfLatestToast());
        ((EditText) booking.findViewById(R.id.dineout_guest_name)).setText("Meera");
        ((EditText) booking.findViewById(R.id.dineout_guest_mobile_number)).setText("98765");
        reserve.performClick();
        // "98765" has five digits, so a mobile number that is not 10 digits is refused at this
        // step.
        assertEquals(booking.getString(R.string.number_please_), ShadowToast.getTextOfLatestToast());
        ((EditText) booking.findViewById(R.id.dineout_guest_mobile_number)).setText("9876543210");
        ((EditText) booking.findViewById(R.id.dineout_guest_email)).setText("meera@");
        reserve.performClick();
        // "meera@" is refused as an email, and no confirmation dialog has appeared at any point in
        // the test.
        assertEquals(booking.getString(R.string.email_please), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** An order placed through the ordering library is recorded with the own backend and listed as a transaction. */
    @Test
    public void foodOrderIdIsRecordedAndListedInTheTransactions() {
        PreferenceUtils.setCurrentUserToken("j11-order");
        TransactionRequestPresenter transactions = new TransactionRequestPresenter();
        // Records the order id first; the listing below may not show it right away, hence the
        // polling.
        transactions.sendOrderIdZomato(null, "ZO-7001");
        final List<Transaction> listed = new ArrayList<>();
        // Each poll clears the list, asks for a fresh page, and waits for either callback, so an
        // error counts as an answer and the outer wait asks again; it ends once a response holds
        // at least one transaction.
        LocalRun.await(() -> {
            listed.clear();
            final boolean[] answered = new boolean[1];
            transactions.getTransactionData(new TransactionRequestPresenter.TransactionDataInterface() {
                public void onErrorTransactionData(String errorMessage) {
                    answered[0] = true;
                }

                public void onSuccessTransactionData(ArrayList<Transaction> data, boolean isPaging) {
                    listed.addAll(data);
                    answered[0] = true;
                }
            }, "j11-order", 7, 0, false);
            LocalRun.await(() -> answered[0]);
            return !listed.isEmpty();
        });
        assertEquals(1, listed.size());
        // Exactly one transaction is listed, the recorded order, with category 0.
        assertEquals(0, listed.get(0).gettCategory());
    }

    /** Every callback of the two presenters' views, empty; each test overrides the ones it waits for. */
    static class Views implements ZomatoRequestsPresenter.ZomatoPresenterToView,
            DineoutRequestsPresenter.DineoutPresenterToView {
        public void retryZomatoRequest() { }
        public void sendSearchQuery(List<Restaurant> restaurants) { }
        public void sendCityId(int id) { }
        public void sendCityCollections(List<Collection> collectionList) { }
        public void sendCollectionRestaurants(List<Restaurant> restaurantList) { }
        public void sendTopRatedNearbyRestaurants(List<Restaurant> restaurantList) { }
        public void sendNearbyRestaurants(List<Restaurant> restaurantList) { }
        public void sendReviews(List<UserReview> reviewList) { }
        public void sendDineoutNearbyRestaurants(List<OutputParam> outputParams) { }
        public void sendDineoutSearchRestaurants(List<OutputParam> outputParams) { }
        public void sendDineoutRestaurantDetail(RestaurantDetail restaurantDetail, boolean isOfferCheck) { }
        public void onErrorDineOutDataReceived() { }
        public void retryDineoutRequest() { }
    }
}
