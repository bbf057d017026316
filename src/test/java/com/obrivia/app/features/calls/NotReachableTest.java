package com.obrivia.app.features.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.db.CallLog;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.ChatService;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.audiocalling.AudioConferenceCallingActivity;
import com.obrivia.app.features.videocalling.BottomSheetUserNotReachable;
import com.obrivia.app.utils.PreferenceUtils;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;

import io.agora.rtc.RtcEngine;
import local.LocalServers;
import local.user.UserBackend;

/** A callee who is not reached within 15 s is offered for redial or dropped. */
@RunWith(RobolectricTestRunner.class)
// the call screen's deadlines are on the wall clock: it runs on the host's clock too
@Config(instrumentedPackages = "com.obrivia.app.features.audiocalling")
public class NotReachableTest {

    private LocalServers servers;
    private FloMember dev;
    private AudioConferenceCallingActivity screen;

    @Before
    public void setUp() {
        servers = Jobs.servers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ChatService.bindable();
        Jobs.signIn(servers, "Ira", "ira");
        UserBackend.User u = servers.user.addUser("+919855500021", "Dev", "dev" + System.nanoTime());
        dev = new FloMember();
        dev.id = u.id;
        dev.name = "Dev";
        dev.username = u.username;
        dev.save();
        // as the call log starts it; Dev's phone never says it got the call
        Intent call = new Intent(RuntimeEnvironment.getApplication(), AudioConferenceCallingActivity.class)
                .putExtra("TO_ID", dev.id).putExtra("NAME", "Dev").putExtra("USER", dev);
        screen = Robolectric.buildActivity(AudioConferenceCallingActivity.class, call).setup().get();
        shown();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle() != null);
    }

    /** The window manager shows the screen's window, as on a phone (the host's leaves windows hidden, so its timers stay still). */
    private void shown() {
        try {
            Object root = screen.getWindow().getDecorView().getParent();
            java.lang.reflect.Method appVisible = root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class);
            appVisible.setAccessible(true);
            appVisible.invoke(root, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() {
        RtcEngine.destroy();
        Jobs.close();
    }

    /** The sheet, once the call's timer ticks past the connecting deadline (15 s on the screen's clock). */
    private Dialog notReachableSheet() {
        for (int second = 0; second < 60; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof BottomSheetUserNotReachable && ((BottomSheetUserNotReachable) f).getDialog() != null) {
                    return ((BottomSheetUserNotReachable) f).getDialog();
                }
            }
        }
        fail("no not-reachable sheet");
        return null;
    }

    @Test
    public void theUnreachedCalleeIsListedAndRedialedInTheSameRoom() {
        Dialog sheet = notReachableSheet();
        RecyclerView list = sheet.findViewById(R.id.rv_not_reachable_users);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getChildCount());
        assertEquals("Dev", ((TextView) list.getChildAt(0).findViewById(R.id.tv_user_name)).getText().toString());

        Jobs.tap(sheet.findViewById(R.id.tv_redial));
        // the new invitation is answered for the same room, whose log now names Dev twice
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle().getCallee().equals(dev.id + "," + dev.id));
        assertFalse(sheet.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aContactAddedBeforeARedialIsTheOneHerRemoveButtonRemoves() {
        // Zoe is added from the contacts 5 s into the call, so only Dev is unreached when the sheet shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        FloMember zoe = addFromContacts("Zoe", "+919855500022");
        Jobs.tap(notReachableSheet().findViewById(R.id.tv_redial));
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle().getCallee().equals(dev.id + "," + zoe.id + "," + dev.id));

        // Remove user on Zoe's face removes Zoe from the call, not the redialed Dev
        removeFromTheCall("Zoe");
        assertFalse(PreferenceUtils.getMapOfIds("").contains(zoe.id));
        assertTrue(PreferenceUtils.getMapOfIds("").contains(dev.id));
    }

    @Test
    public void aContactAddedBeforeTheListIsOpenedAgainIsTheOneHerRemoveButtonRemoves() {
        FloMember zoe = addFromContacts("Zoe", "+919855500023");
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle().getCallee().equals(dev.id + "," + zoe.id));
        FloMember yan = addFromContacts("Yan", "+919855500024");
        Jobs.await(() -> SQLite.select().from(CallLog.class).querySingle().getCallee().equals(dev.id + "," + zoe.id + "," + yan.id));

        // Remove user on Zoe's face removes Zoe from the call, not Yan added after her
        removeFromTheCall("Zoe");
        assertFalse(PreferenceUtils.getMapOfIds("").contains(zoe.id));
        assertTrue(PreferenceUtils.getMapOfIds("").contains(yan.id));
    }

    /** Taps Remove user on the face named so and waits until the call's members change. */
    private void removeFromTheCall(String name) {
        ArrayList<View> named = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(named, name, View.FIND_VIEWS_WITH_TEXT);
        String inCall = PreferenceUtils.getMapOfIds("");
        Jobs.tap(((View) named.get(0).getParent()).findViewById(R.id.remove_user));
        Jobs.await(() -> !PreferenceUtils.getMapOfIds("").equals(inCall));
    }

    /** A new contact, added to the call as the only one the screen's contact list offers. */
    private FloMember addFromContacts(String name, String phone) {
        UserBackend.User u = servers.user.addUser(phone, name, name.toLowerCase() + System.nanoTime());
        FloMember member = new FloMember();
        member.id = u.id;
        member.name = name;
        member.username = u.username;
        member.phone = u.phone;
        member.presence = "2:13";
        member.save();
        Jobs.tap(screen.findViewById(R.id.imagebutton_add_user));
        RecyclerView contacts = screen.findViewById(R.id.recycler_video_call_contact_list);
        contacts.measure(0, 0);
        contacts.layout(0, 0, 1000, 3000);
        ((CheckBox) contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_list_check)).setChecked(true);
        Jobs.tap(screen.findViewById(R.id.user_list_add_button));
        return member;
    }

    @Test
    public void droppingTheOnlyCalleeEndsTheCall() {
        Dialog sheet = notReachableSheet();
        Jobs.tap(sheet.findViewById(R.id.tv_cancel));
        assertTrue(screen.isFinishing());
    }
}
