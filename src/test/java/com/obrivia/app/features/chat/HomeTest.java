/*
 * Tests the two home activities with a signed-in broker session. It covers their tabs and menus,
 * the forced-update dialog, the deactivate message on the control topic, and how discover opens
 * from the phone's location. That location comes either from a last known fix or from fixes
 * delivered after Play services' settings check. Each test signs in and serves the broker's binds
 * before building an activity, setting stored preferences such as the country code in between.
 * Tests that need them add the PlayServicesLocation and PhoneGeocoder shadows through their own
 * Config.
 */
package com.obrivia.app.features.chat;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.onBoarding.SplashActivity;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.ui.onboarding.RegistrationActivity;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.PhoneGeocoder;
import host.PlayServicesLocation;
import host.ProgramStart;
import local.chat.BrokerRelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two home screens (chat home for "AE", landing for other countries): their tabs, the
 * forced-update stop, and the stop when the backend switches this install off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class HomeTest {

    /**
     * Joins each tab's custom view text with single spaces and trims the trailing one, so three
     * tabs give "CONTACTS CHATS CALLS". Every tab's custom view must be a TextView.
     */
    private static String tabs(TabLayout tabLayout) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            titles.append(((TextView) tabLayout.getTabAt(i).getCustomView()).getText()).append(' ');
        }
        return titles.toString().trim();
    }

    @Test
    public void theChatHomeOpensOnItsChatsTab() throws Exception {
        Broker.signIn();
        Broker.serveBinds(Broker.connect());
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();
        TabLayout tabLayout = home.findViewById(R.id.tab_layout);
        assertEquals("CONTACTS CHATS CALLS", tabs(tabLayout));
        // Index 1 is the middle tab, so the chat home opens on chats rather than contacts.
        assertEquals(1, tabLayout.getSelectedTabPosition());
    }

    @Test
    public void theLandingHomeHasWorldChallengesAndChats() throws Exception {
        Broker.signIn();
        // The country code is stored before the broker connects and the landing home is built.
        PreferenceUtils.setCountryCode("IN");
        Broker.serveBinds(Broker.connect());
        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        // Upper-casing lets the comparison ignore the case the landing's tab titles are written
        // in.
        assertEquals("WORLD CHALLENGES CHATS", tabs(home.findViewById(R.id.tabLayout)).toUpperCase());
        // as a person sees it: the menu button, and the camera menu closed with its "Close"
        ShadowLooper.idleMainLooper();
        Jobs.assertSeen(home.findViewById(R.id.menu));
        // The camera menu's close control is hidden until the menu opens.
        assertFalse(home.findViewById(R.id.camera_menu_close).isShown());
    }

    /** The landing home on a phone's screen: the camera menu and the chats page's menu show a word on each item. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theLandingMenusShowAWordOnEachItem() throws Exception {
        Broker.signIn();
        PreferenceUtils.setCountryCode("IN");
        Broker.serveBinds(Broker.connect());
        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        Jobs.tap(home.findViewById(R.id.menu));
        // The menu button opens the camera menu, whose two items each show their word.
        assertEquals(Arrays.asList("Stitch", "Teleport"), words(home.getWindow().getDecorView(), R.id.stitch_wrapper, R.id.teleport_wrapper));
        Jobs.tap(home.findViewById(R.id.camera_menu_close));
        // One second covers the menu's closing before its visibility is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(home.findViewById(R.id.camera_menu).isShown());

        TabLayout tabLayout = home.findViewById(R.id.tabLayout);
        // Tab 2 is the chats tab; the tap goes to the custom view's parent, the tab view, which is
        // what selects the tab.
        Jobs.tap((View) tabLayout.getTabAt(2).getCustomView().getParent());
        Jobs.tap(home.findViewById(R.id.menu));
        // On the chats page the same menu button opens a dialog, so its items are looked up in the
        // dialog's window.
        assertEquals(Arrays.asList("Discover", "Username", "Chat", "Secret", "Tribe", "Invite", "Logs"),
                words(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.discover, R.id.username, R.id.chat,
                        R.id.secret, R.id.group, R.id.invite, R.id.logs));
    }

    /** The word shown on each item of a menu, each item and its word seen. */
    private static List<String> words(View menu, int... items) {
        // Fails at the first item that is not seen, has no child, or whose first child is not
        // seen; otherwise it collects that child's text in the order the ids are given.
        List<String> words = new ArrayList<>();
        for (int id : items) {
            ViewGroup item = menu.findViewById(id);
            Jobs.assertSeen(item);
            assertTrue(item + " has a word", item.getChildCount() > 0);
            Jobs.assertSeen(item.getChildAt(0));
            words.add(((TextView) item.getChildAt(0)).getText().toString());
        }
        return words;
    }

    @Test
    public void anUnsupportedVersionIsStoppedByTheUpdateDialog() throws Exception {
        Broker.signIn();
        // The update status and message are stored before the home starts, so the home reads them
        // during its first setup.
        PreferenceUtils.setUpdateStatus(2);
        PreferenceUtils.setUpdateStatusMssg("This version is no longer supported. Please update the app.");
        Broker.serveBinds(Broker.connect());
        Robolectric.buildActivity(ActivityChat.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the stored message in the platform's standard message view.
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("no longer supported"));
    }

    @Test
    public void theBackendSwitchingThisInstallOffAsksToVerifyAgain() throws Exception {
        Broker.signIn();
        MqttConnectionManagerService service = Broker.connect();
        Broker.serveBinds(service);
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();

        // The app's broker put each client on its control topic ("control/" + client id) by
        // itself; mosquitto doesn't, so the test subscribes it there.
        String clientId = PreferenceUtils.getClientId("");
        service.subscribeToTopics(new String[]{"control/" + clientId}, new int[]{1});
        // The relay publishes deactivate on that topic, and the broker's await below waits for the
        // dialog it causes.
        BrokerRelay.ensureStarted().send("control/" + clientId, "deactivate");
        Broker.await("verify dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogVerifyUser);
        // Reading false against a default of true shows that the flag was actually written, and
        // the client id was reset to "0".
        assertFalse(PreferenceUtils.getIsActive(true));
        assertEquals("0", PreferenceUtils.getClientId(""));

        ((DialogVerifyUser) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The Emirates home's discover button takes the phone's last place from Play services' fused client and opens discover. */
    @Test
    @Config(shadows = {PlayServicesLocation.class, PlayServicesLocation.Settings.class})
    public void theDiscoverButtonOpensDiscoverAtThePhonesLastPlace() throws Exception {
        Broker.signIn();
        PreferenceUtils.setCountryCode("AE");
        Broker.serveBinds(Broker.connect());
        // Granted up front, so discover opens without any permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.1972);
        here.setLongitude(55.2744);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();
        Jobs.tap(home.findViewById(R.id.discover));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityDiscover.class.getName(), next.getComponent().getClassName());
        // Only the latitude string is compared, and it matches the fix exactly.
        assertEquals("25.1972", PreferenceUtils.getDummyLat(""));
    }

    /**
     * The place asked for twice (a discover link, then the bot chat) before Play services'
     * settings check answers: the phone's fix opens one discover, and a later fix nothing more.
     */
    @Test
    @Config(shadows = {PlayServicesLocation.class, PlayServicesLocation.Settings.class})
    public void aPlaceAskedForTwiceOpensDiscoverOnce() throws Exception {
        ProgramStart.givePlayServices();
        Broker.signIn();
        Broker.serveBinds(Broker.connect());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();
        // Drains the activities started during setup, so only those the two requests cause are
        // counted later.
        while (shadowOf(home).getNextStartedActivity() != null) { }
        // Two requests are made before any fix arrives.
        home.getLocations("");
        home.getLocations("");
        // the phone's GPS gets a fix once the settings check has answered, and another 10 s later
        for (int i = 0; i < 2; i++) {
            // Each 10 s idle comes before a fix, so the settings check answers first and the
            // second fix lands 10 s after the first.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(25.1972);
            fix.setLongitude(55.2744);
            fix.setTime(System.currentTimeMillis());
            shadowOf(phone).simulateLocation(fix);
        }
        // A further 30 s gives any delayed start time to happen before the count.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        List<String> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        // Exactly one discover, and nothing else started.
        assertEquals(Arrays.asList(ActivityDiscover.class.getName()), opened);
    }

    /**
     * On a phone with Play services, the landing's menu → Discover waits for the phone's
     * fix (Play services' settings check, then its location updates) and opens discover there:
     * a new user in Mumbai, then one in Delhi, each fix coming after the tap; the GPS and the network
     * provider give theirs together, and one discover opens, its toolbar naming the
     * place the phone's geocoder gives for the fix.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {PlayServicesLocation.class, PlayServicesLocation.Settings.class, PhoneGeocoder.class})
    public void theLandingMenusDiscoverOpensDiscoverAtThePhonesFix() throws Exception {
        ProgramStart.givePlayServices();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Each pair is latitude then longitude; the loop signs in and connects again for each
        // place.
        for (double[] place : new double[][]{{19.0544, 72.8402}, {28.6129, 77.2295}}) {
            Broker.signIn();
            PreferenceUtils.setCountryCode("IN");
            Broker.serveBinds(Broker.connect());
            // the program's start (its splash screen) has the landing fetch a fresh fix once
            Robolectric.buildActivity(SplashActivity.class).create();
            ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
            TabLayout tabLayout = home.findViewById(R.id.tabLayout);
            // Selects the chats tab, opens its menu dialog, then taps discover in that dialog.
            Jobs.tap((View) tabLayout.getTabAt(2).getCustomView().getParent());
            Jobs.tap(home.findViewById(R.id.menu));
            Jobs.tap(ShadowDialog.getLatestDialog().findViewById(R.id.discover));

            // the GPS and the network provider give their fixes together, as a phone's do
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // The provider is enabled before its fix, so the fix is delivered rather than
                // dropped.
                shadowOf(phone).setProviderEnabled(provider, true);
                Location fix = new Location(provider);
                fix.setLatitude(place[0]);
                fix.setLongitude(place[1]);
                fix.setTime(System.currentTimeMillis());
                shadowOf(phone).simulateLocation(fix);
            }
            // Idling after both fixes lets the landing handle them before the started activities
            // are read.
            ShadowLooper.idleMainLooper();
            Intent discover = shadowOf(home).getNextStartedActivity();
            assertEquals(ActivityDiscover.class.getName(), discover.getComponent().getClassName());
            // Anything started after the first discover may be another screen, but never a second
            // discover.
            for (Intent earlier; (earlier = shadowOf(home).getNextStartedActivity()) != null; ) {
                assertNotEquals("one discover", ActivityDiscover.class.getName(), earlier.getComponent().getClassName());
            }
            // String.valueOf writes the latitude as Java prints it, for example 19.0544 gives
            // "19.0544".
            assertEquals(String.valueOf(place[0]), PreferenceUtils.getDummyLat(""));
            // discover's toolbar shows the geocoder's address: "Bandra West, Mumbai, ..."; at India Gate "Rajpath, New Delhi, ..."
            TextView shown = Robolectric.buildActivity(ActivityDiscover.class, discover).setup().get().findViewById(R.id.txt_location_other);
            // place[0] < 20 picks the expected text: 19.0544 is the first place and 28.6129 the
            // second.
            assertTrue(shown.getText().toString(), shown.getText().toString().contains(place[0] < 20 ? "Bandra West" : "New Delhi"));
            // The address has to be visible in the toolbar, not just set as its text.
            Jobs.assertSeen(shown);
        }
    }
}
