package com.obrivia.app.features.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.ui.onboarding.RegistrationActivity;
import com.obrivia.app.utils.DialogVerifyUser;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import local.chat.BrokerRelay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two home screens (chat home for "AE", landing for other countries): their tabs, the
 * forced-update stop, and the stop when the backend switches this install off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class HomeTest {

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
        assertEquals(1, tabLayout.getSelectedTabPosition());
    }

    @Test
    public void theLandingHomeHasWorldChallengesAndChats() throws Exception {
        Broker.signIn();
        PreferenceUtils.setCountryCode("IN");
        Broker.serveBinds(Broker.connect());
        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class).setup().get();
        assertEquals("WORLD CHALLENGES CHATS", tabs(home.findViewById(R.id.tabLayout)).toUpperCase());
        // as a person sees it: the menu button, and the camera menu closed with its "Close"
        ShadowLooper.idleMainLooper();
        Jobs.assertSeen(home.findViewById(R.id.menu));
        assertFalse(home.findViewById(R.id.camera_menu_close).isShown());
    }

    @Test
    public void anUnsupportedVersionIsStoppedByTheUpdateDialog() throws Exception {
        Broker.signIn();
        PreferenceUtils.setUpdateStatus(2);
        PreferenceUtils.setUpdateStatusMssg("This version is no longer supported. Please update the app.");
        Broker.serveBinds(Broker.connect());
        Robolectric.buildActivity(ActivityChat.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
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
        BrokerRelay.ensureStarted().send("control/" + clientId, "deactivate");
        Broker.await("verify dialog", () -> ShadowDialog.getLatestDialog() instanceof DialogVerifyUser);
        assertFalse(PreferenceUtils.getIsActive(true));
        assertEquals("0", PreferenceUtils.getClientId(""));

        ((DialogVerifyUser) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RegistrationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
