/*
 * Tests how the chat home finds the user's place. Opened as for a discover deep link, the home
 * asks for fine location; the test grants it, replays the result, and feeds a GPS fix through the
 * location shadow. The PhoneGeocoder shadow turns the fix into an address, and the test reads the
 * stored country codes, latitude and address back from PreferenceUtils. One test instead takes the
 * rationale path, where the permission library's activity shows the app's explanation dialog
 * before it asks.
 */
package com.obrivia.app.features.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.DialogRationaleLocation;
import com.obrivia.app.utils.PreferenceUtils;

import host.PhoneGeocoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home asks for the location (permission first), takes the phone's fix, and stores the
 * place's country: the code the home's verticals go by and the code as the geocoder gave it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, shadows = PhoneGeocoder.class)
public class HomeLocationTest {

    /** A fix in Dubai makes an Indian user's home an Emirates one: the link's Careem cabs come. */
    @Test
    public void theDiscoverLinkStoresTheCountryOfThePhonesPlace() throws Exception {
        // the phone's GPS gets a fix at the Dubai Mall
        ActivityChat home = openByTheLinkWithAFixAt("IN", 25.1972, 55.2796);

        // Both country codes take the geocoder's country, although the helper stored "IN" for both
        // before the home opened.
        assertEquals("AE", PreferenceUtils.getCountryCode(""));
        assertEquals("AE", PreferenceUtils.getCountryActualCode(""));
        // The latitude is stored as the double's string form, so 25.1972 reads back unchanged.
        assertEquals("25.1972", PreferenceUtils.getDummyLat(""));
        assertEquals("Dubai Mall, Downtown Dubai, Dubai, United Arab Emirates", PreferenceUtils.getLastSelected(""));
        // the link goes on to discover once the place is known
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDiscover.class.getName(), next.getComponent().getClassName());
        // The TYPE extra from the link is passed on to discover unchanged.
        assertEquals("careem", next.getStringExtra("TYPE"));
        ActivityDiscover discover = Robolectric.buildActivity(ActivityDiscover.class, next).setup().get();
        TabLayout cabs = discover.findViewById(R.id.tabLayout);
        // Tab 1 has to be on screen, not merely in the tab layout.
        Jobs.assertSeen(cabs.getTabAt(1).getCustomView());
        assertEquals("Careem", ((TextView) cabs.getTabAt(1).getCustomView()).getText().toString());
    }

    @Test
    public void discoverExplainsWhyBeforeAskingForTheLocationAgain() throws Exception {
        Broker.signIn();
        Broker.serveBinds(Broker.connect());
        // contacts were allowed; the location was refused once, so Android tells the app to explain first
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();
        Jobs.tap(home.findViewById(R.id.discover));
        Intent asking = shadowOf(home).getNextStartedActivity();
        // Skips the activities the home started earlier until the permission library's activity
        // turns up.
        while (!asking.getComponent().getClassName().equals(DexterActivity.class.getName())) {
            asking = shadowOf(home).getNextStartedActivity();
        }
        DexterActivity permissions = Robolectric.buildActivity(DexterActivity.class, asking).setup().get();
        // Idling lets the library run its flow, which shows the app's rationale dialog instead of
        // requesting the permission straight away.
        ShadowLooper.idleMainLooper();
        Dialog why = ShadowDialog.getLatestDialog();
        assertTrue(why instanceof DialogRationaleLocation);
        // No permission has been requested yet; the request waits on the dialog.
        assertNull(shadowOf(permissions).getLastRequestedPermission());

        // Tapping the dialog's button closes it and only then triggers the request, which includes
        // fine location.
        Jobs.tap(why.findViewById(R.id.got_it));
        assertFalse(why.isShowing());
        assertTrue(Arrays.asList(shadowOf(permissions).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    /** A fix far from every place (at sea) names no place: the address stays empty and the country as it was. */
    @Test
    public void aFixAtSeaLeavesThePlaceEmptyAndTheCountryAsItWas() throws Exception {
        openByTheLinkWithAFixAt("AE", 0, 0);

        // 0.0 is how the double zero prints, so the latitude is stored even though no place was
        // named.
        assertEquals("0.0", PreferenceUtils.getDummyLat(""));
        // With "none" as the default, reading back "" shows that an empty address was actually
        // written.
        assertEquals("", PreferenceUtils.getLastSelected("none"));
        // The codes stay at the "AE" the helper stored before the fix came in.
        assertEquals("AE", PreferenceUtils.getCountryCode(""));
        assertEquals("AE", PreferenceUtils.getCountryActualCode(""));
    }

    /**
     * The home of a user of the stored country, opened as the splash screen opens it for a discover link to Careem; the
     * location asked for is allowed, and the phone's GPS gets a fix at the point.
     */
    private static ActivityChat openByTheLinkWithAFixAt(String country, double lat, double lng) throws Exception {
        Broker.signIn();
        // Both country codes are stored before the home opens, so the tests can tell whether the
        // fix changed them.
        PreferenceUtils.setCountryCode(country);
        PreferenceUtils.setCountryActualCode(country);
        Broker.serveBinds(Broker.connect());
        // These extras mark the start as a discover deep link of the given type.
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityChat.class).putExtra("From deep link", true).putExtra("Discover domain", true)
                .putExtra("TYPE", "careem")).setup().get();
        // The home must have asked for fine location on its own during setup.
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // Granting in the shadow does not call the activity back, so the test also calls
        // onRequestPermissionsResult with the same request code and an all-granted array; for two
        // requested permissions that is {GRANTED, GRANTED}.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(5);
        // A current wall time and elapsed-realtime stamp give the fix the age fields that a real
        // fix carries.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager gps = (LocationManager) home.getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the listeners registered on the manager, and idling
        // runs the work that stores the place and starts discover.
        shadowOf(gps).simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        return home;
    }
}
