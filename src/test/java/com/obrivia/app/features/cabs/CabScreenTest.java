package com.obrivia.app.features.cabs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.karumi.dexter.DexterActivity;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.features.address.ShowSearchActivity;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.utils.DialogRationaleLocation;
import com.obrivia.app.utils.PreferenceUtils;

import host.PhoneGeocoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class CabScreenTest {

    @Rule
    public final LocalRun local = new LocalRun();

    /** "Get a cab" to a restaurant opens the cab screen at the phone's place; the Ola tab lists its cars with times. */
    @Test
    public void cabScreenToARestaurantListsOlaCarsAtThePhonesPlace() {
        CabActivity cabs = openToARestaurant();
        View car = olaList(cabs).getChildAt(0);
        assertFalse(((TextView) car.findViewById(R.id.cab_category)).getText().toString().isEmpty());
        assertTrue(((TextView) car.findViewById(R.id.cab_eta)).getText().toString().matches(".*\\d.*"));
        assertTrue(PreferenceUtils.getDummyLat("0.0").startsWith("12.97"));
    }

    /**
     * On a phone's screen: the way home, the two address fields and the provider tabs show with their words, the
     * first Ola car shows in full, and a car picked brings "Ride now" onto the screen, which asks to confirm the ride.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void cabScreenOnAPhoneShowsTheCarsAndRideNow() {
        CabActivity cabs = openToARestaurant();
        assertEquals("Home", ((TextView) cabs.findViewById(R.id.swap)).getText().toString());
        for (int id : new int[]{R.id.swap, R.id.source_wrapper, R.id.destination_wrapper, R.id.tabLayout}) {
            Jobs.assertSeen(cabs.findViewById(id));
        }
        assertEquals("From", ((TextView) ((ViewGroup) cabs.findViewById(R.id.source_wrapper)).getChildAt(0)).getText().toString());
        assertEquals("To", ((TextView) ((ViewGroup) cabs.findViewById(R.id.destination_wrapper)).getChildAt(0)).getText().toString());
        View car = olaList(cabs).getChildAt(0);
        Jobs.assertSeen(car);
        // the car shows in full: its picture lies inside the list
        assertTrue(car.getTop() + car.findViewById(R.id.cab_brand).getBottom() <= olaList(cabs).getHeight());

        Jobs.tap(car.findViewById(R.id.wrapper));
        Button rideNow = cabs.findViewById(R.id.btn_ride_now);
        LocalRun.await(() -> rideNow.getGlobalVisibleRect(new Rect()));
        Jobs.tap(rideNow);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** "Ride now" on a picked car with no coupon typed asks to confirm the ride, not about an invalid coupon. */
    @Test
    public void rideNowAsksToConfirmTheRide() {
        CabActivity cabs = openToARestaurant();
        Jobs.tap(olaList(cabs).getChildAt(0).findViewById(R.id.wrapper));
        Jobs.tap(cabs.findViewById(R.id.btn_ride_now));
        assertEquals(cabs.getString(R.string.alertdialog_msg_ride_confirmation),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * From discover's cab tile on a phone: "From" names the phone's place, and a pickup picked in its place search
     * is still named once the map has settled on it (the camera's idle asks the phone's geocoder again); the
     * first car's fare row shows, and the car picked brings "Ride now".
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = PhoneGeocoder.class)
    public void cabTileOnAPhoneShowsTheFirstFareAndRideNow() throws InterruptedException {
        ActivityDiscover discover = openCabs("IN", 19.0596, 72.8295);
        TextView from = discover.findViewById(R.id.from_address);
        LocalRun.await(() -> from.getText().toString().equals("Bandra West, Mumbai, Maharashtra, India"));
        pick(discover, R.id.source_wrapper, "Gateway of India");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Gateway of India, Apollo Bandar, Colaba, Mumbai, Maharashtra, India", from.getText().toString());
        Jobs.assertSeen(from);
        RecyclerView cars = page(discover, 0);
        LocalRun.await(() -> cars.getChildCount() > 0);
        View car = cars.getChildAt(0);
        for (int id : new int[]{R.id.cab_category, R.id.cab_rate, R.id.cab_eta}) {
            Jobs.assertSeen(car.findViewById(id));
            assertTrue(car.findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        assertTrue(((TextView) car.findViewById(R.id.cab_rate)).getText().toString().matches("\\d+ - \\d+"));
        Jobs.tap(car.findViewById(R.id.wrapper));
        Button rideNow = discover.findViewById(R.id.btn_ride_now);
        LocalRun.await(() -> rideNow.getGlobalVisibleRect(new Rect()) && car.findViewById(R.id.cab_rate).getGlobalVisibleRect(new Rect()));
        Jobs.tap(rideNow);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * The location refused once, so Android has the app explain first: the cab screen's explanation closed with
     * Back, not "got it", ends the location request as refused and the cab screen is in front again.
     */
    @Test
    public void theCabScreensLocationExplanationClosedWithBackEndsTheRequest() {
        PreferenceUtils.setCurrentUserToken("j11-cabscreen");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        CabActivity cabs = Robolectric.buildActivity(CabActivity.class,
                new Intent().putExtra("dropLat", 12.9337).putExtra("dropLng", 77.6147)).setup().get();
        assertExplanationClosedWithBackEndsTheRequest(cabs);
    }

    /**
     * The same from discover after its place was changed (the cab screen's map then asks for the location): the
     * map's explanation closed with Back ends the request as refused.
     */
    @Test
    public void theMapsLocationExplanationClosedWithBackEndsTheRequest() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        PreferenceUtils.setCountryCode("IN");
        PreferenceUtils.setCountryActualCode("IN");
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
        Jobs.tap(discover.findViewById(R.id.txt_location_other));
        Intent where = shadowOf(discover).getNextStartedActivityForResult().intent;
        ShowSearchActivity search = Robolectric.buildActivity(ShowSearchActivity.class, where).setup().get();
        ((EditText) search.findViewById(R.id.enter_address_edit_text)).setText("Gateway");
        RecyclerView places = search.findViewById(R.id.show_search_recycler);
        LocalRun.await(() -> places.getChildCount() > 0);
        Jobs.tap(places.getChildAt(0).findViewById(R.id.autoCompleteItem_wrapper));
        shadowOf(discover).receiveResult(where, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        try {
            // a tile takes taps 400 ms after it is shown
            Thread.sleep(450);
            RecyclerView grid = discover.findViewById(R.id.recycler);
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView icon = grid.getChildAt(i).findViewById(R.id.icon);
                if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.cab) {
                    Jobs.tap(icon);
                }
            }
            assertExplanationClosedWithBackEndsTheRequest(discover);
        } finally {
            // the changed place holds for the rest of the app's process; the other cases start as a new one
            ActivityDiscover.isChangeLocationClick = false;
        }
    }

    /** The permission screen Dexter opened from screen shows the explanation; Back on it closes that screen. */
    private static void assertExplanationClosedWithBackEndsTheRequest(Activity screen) {
        Intent asking = shadowOf(screen).getNextStartedActivity();
        while (!asking.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            asking = shadowOf(screen).getNextStartedActivity();
        }
        DexterActivity permissions = Robolectric.buildActivity(DexterActivity.class, asking).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog why = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(why), why instanceof DialogRationaleLocation && why.isShowing());
        why.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(why.isShowing());
        assertTrue(permissions.isFinishing());
    }

    /** The cab screen "get a cab" opens to a restaurant's point, at the phone's place, once the Ola tab lists its cars. */
    private static CabActivity openToARestaurant() {
        PreferenceUtils.setCurrentUserToken("j11-cabscreen");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        CabActivity cabs = Robolectric.buildActivity(CabActivity.class,
                new Intent().putExtra("dropLat", 12.9337).putExtra("dropLng", 77.6147)).setup().get();
        LocalRun.await(() -> olaList(cabs) != null && olaList(cabs).getChildCount() > 0);
        return cabs;
    }

    /** Discover as the home opens it at the phone's place, and the cab tile of its grid tapped. */
    static ActivityDiscover openCabs(String country, double lat, double lng) throws InterruptedException {
        PreferenceUtils.setCountryCode(country);
        PreferenceUtils.setCountryActualCode(country);
        PreferenceUtils.setDummyLat(String.valueOf(lat));
        PreferenceUtils.setDummyLon(String.valueOf(lng));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, new Intent()).setup().get();
        RecyclerView grid = discover.findViewById(R.id.recycler);
        // a tile takes taps 400 ms after it is shown
        Thread.sleep(450);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView icon = grid.getChildAt(i).findViewById(R.id.icon);
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.cab) {
                Jobs.tap(icon);
            }
        }
        return discover;
    }

    /** The cards of a provider's tab, the tab selected. */
    static RecyclerView page(Activity screen, int tab) {
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(tab);
        LocalRun.await(() -> true);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView().findViewById(R.id.recycler_view);
    }

    /** The drop picked as the user picks it: the "to" field's place search, a typed name, the first place. */
    static void pickDrop(Activity screen, String typed) throws InterruptedException {
        pick(screen, R.id.destination_wrapper, typed);
    }

    /** A place picked as the user picks it: an address field's place search, a typed name, the first place. */
    static void pick(Activity screen, int field, String typed) throws InterruptedException {
        // the address fields take taps 400 ms after the cab page is made
        Thread.sleep(450);
        Jobs.tap(screen.findViewById(field));
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        Activity places = Robolectric.buildActivity(PlaceAutocompleteActivity.class, search).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) root.getChildAt(0)).setText(typed);
        ((ListView) root.getChildAt(1)).performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(search, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
    }

    /** The fare on a tab's first card ("" before the cards come). */
    static String rate(RecyclerView cards) {
        return cards.getChildCount() == 0 ? "" : ((TextView) cards.getChildAt(0).findViewById(R.id.cab_rate)).getText().toString();
    }

    private static RecyclerView olaList(CabActivity cabs) {
        View pager = cabs.findViewById(R.id.viewPager);
        if (!(pager instanceof ViewPager) || ((ViewPager) pager).getAdapter() == null) {
            return null;
        }
        ViewPager tabs = (ViewPager) pager;
        Fragment page = (Fragment) tabs.getAdapter().instantiateItem(tabs, 0);
        return page.getView() == null ? null : (RecyclerView) page.getView().findViewById(R.id.recycler_view);
    }
}
