/*
 * Checks the call history list in two places, the chat home's Calls page and the landing menu's
 * logs sheet, against CallLog rows saved in setUp. Each test reads the shown rows as "name state;"
 * text through rows(). It then taps a row's call-type icon and finds the started call intent with
 * started(). The later missed video call is expected above the earlier audio call. A conference
 * row whose callee field holds two ids shows, and calls back, the first of them.
 */
package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.features.landingpage.BottomSheetMenuWrapper;
import com.obrivia.app.features.landingpage.FragmentMenuCallLogs;
import com.obrivia.app.features.videocalling.VideoConferenceCallingActivity;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.ui.onboarding.InviteTest;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/** The call history, latest call on top, on the chat home's Calls tab and the landing menu's "logs"; a row calls back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CallLogTest {

    /**
     * Contacts saved per test with unique ids; the call log rows refer to them, and so do the
     * expected intent extras.
     */
    private FloMember dev;
    private FloMember zoe;

    @Before
    public void setUp() throws Exception {
        // The current user id this sign-in leaves in preferences prefixes the outgoing calls' room
        // ids below.
        Broker.signIn();
        // a fresh start: nothing shared into the app is waiting to be sent (an earlier test may have left it)
        MainApplication.payload = null;
        // the contacts the home screens sync on opening have been allowed (one permission prompt at a time)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The contacts provider is replaced so that the contact sync the home screens run on
        // opening reads the test address book.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new InviteTest.AddressBook());
        Broker.serveBinds(Broker.connect());
        dev = member("Dev");
        zoe = member("Zoe");
        // The audio call's room carries a time a minute older than the video call's, and the
        // expected order lists it second.
        long now = System.currentTimeMillis();
        // an audio call to Dev, then a video call from Zoe that was missed
        new CallLog(PreferenceUtils.getCurrentUserId("") + "_" + (now - 60_000), 38, 2, dev.id).save();
        new CallLog(zoe.id + "_" + now, 37, 3, zoe.id).save();
    }

    private static FloMember member(String name) {
        FloMember m = new FloMember();
        // The nanoTime suffix keeps each run's member ids distinct.
        m.id = "u" + name + System.nanoTime();
        m.name = name;
        m.username = name.toLowerCase();
        m.save();
        return m;
    }

    /** The rows as shown, "name state" each, top first. */
    private static String rows(RecyclerView list) {
        // Measured and laid out at 480x2000 by hand so the adapter binds rows as children; only
        // laid-out children are read, so rows beyond that area would be left out.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.contact_name)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.callstate)).getText()).append(';');
        }
        return rows.toString();
    }

    /**
     * Drains the activity's queue of started intents until one targets type; intents for other
     * screens are consumed along the way, and null means none matched.
     */
    private static Intent started(Activity screen, Class<?> type) {
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void theCallsTabCallsDevBackByAudio() {
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView list = null;
        // The Calls fragment is looked up among the manager's fragments after the pager moves to
        // page 2; its recycler_view is the list under test.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentMenuCallLogs) {
                list = f.getView().findViewById(R.id.recycler_view);
            }
        }
        assertEquals("Zoe Missed Video;Dev Outgoing Audio;", rows(list));

        // Child 1 is the second row, the audio call to dev, so the audio screen must start with
        // dev's id and name.
        Jobs.tap(list.getChildAt(1).findViewById(R.id.imageView_call_type));
        Intent call = started(home, AudioConferenceCallingActivity.class);
        assertNotNull("no call screen", call);
        assertEquals(dev.id, call.getStringExtra("TO_ID"));
        assertEquals("Dev", call.getStringExtra("NAME"));
    }

    /** The landing's menu, opened from its chats tab, on its "logs" page. */
    private static BottomSheetMenuWrapper openLogs(ActivityLanding home) {
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(2);
        // The menu opens as a bottom sheet fragment; the last BottomSheetMenuWrapper found is
        // used, and tapping its logs entry shows the call list in the sheet's dialog.
        Jobs.tap(home.findViewById(R.id.menu));
        BottomSheetMenuWrapper menu = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetMenuWrapper) {
                menu = (BottomSheetMenuWrapper) f;
            }
        }
        Jobs.tap(menu.getDialog().findViewById(R.id.logs));
        return menu;
    }

    @Test
    public void theLandingMenusLogsCallZoeBackByVideo() {
        PreferenceUtils.setCountryCode("IN");
        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        BottomSheetMenuWrapper menu = openLogs(home);
        RecyclerView list = menu.getDialog().findViewById(R.id.recycler_view);
        assertEquals("Zoe Missed Video;Dev Outgoing Audio;", rows(list));

        Jobs.tap(list.getChildAt(0).findViewById(R.id.imageView_call_type));
        Intent call = started(home, VideoConferenceCallingActivity.class);
        assertNotNull("no call screen", call);
        assertEquals(zoe.id, call.getStringExtra("TO_ID"));
        // Starting a call from the sheet must also close it: either no dialog remains or it is no
        // longer showing.
        assertFalse(menu.getDialog() != null && menu.getDialog().isShowing());
    }

    @Test
    public void aConferenceCallShowsAndCallsBackItsFirstCallee() {
        // an audio call to Zoe to which Dev was added: the call screen keeps its callees as "zoe,dev"
        new CallLog(PreferenceUtils.getCurrentUserId("") + "_" + (System.currentTimeMillis() + 1000), 38, 2,
                zoe.id + "," + dev.id).save();
        PreferenceUtils.setCountryCode("IN");
        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        BottomSheetMenuWrapper menu = openLogs(home);
        RecyclerView list = menu.getDialog().findViewById(R.id.recycler_view);
        // The new row is listed first and shows only the first callee's name, even though its
        // callee field holds both ids.
        assertEquals("Zoe Outgoing Audio;Zoe Missed Video;Dev Outgoing Audio;", rows(list));

        Jobs.tap(list.getChildAt(0).findViewById(R.id.imageView_call_type));
        Intent call = started(home, AudioConferenceCallingActivity.class);
        assertNotNull("no call screen", call);
        // The call back goes to the first id in the comma-separated callee list.
        assertEquals(zoe.id, call.getStringExtra("TO_ID"));
        assertEquals("Zoe", call.getStringExtra("NAME"));
    }
}
