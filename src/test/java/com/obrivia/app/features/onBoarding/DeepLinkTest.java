/*
 * Starts SplashActivity with a launch intent whose branch_data extra is JSON holding one navigate
 * value, then reads the activity it starts next. When the user is signed in, "floda" goes to
 * ActivityBot, and "new chat" goes to ActivityLanding with the value as TYPE. When signed out,
 * "world" first goes to OnboardingActivity; after sign-in, skipping InviteActivity must still
 * reach ActivityLanding with TYPE "world".
 */
package com.obrivia.app.features.onBoarding;

import android.Manifest;
import android.content.Intent;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.conversation.ActivityBot;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.ui.onboarding.InviteActivity;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links into the app (Branch's "branch_data" with a "navigate" type): opened at once for a
 * signed-in user, kept through intro and sign-up for a new one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class DeepLinkTest {

    private static Intent link(String navigate) {
        // The value goes into the JSON as it is, without escaping, so it must not contain a quote.
        return new Intent(Intent.ACTION_MAIN).putExtra("branch_data", "{\"navigate\":\"" + navigate + "\"}");
    }

    private static Intent opened(android.app.Activity from) {
        // Takes and removes the next started-activity intent of that activity.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void aSignedInUserIsTakenStraightToTheLinkedScreen() throws Exception {
        Broker.signIn();
        Intent bot = opened(Robolectric.buildActivity(SplashActivity.class, link("floda")).setup().get());
        assertEquals(ActivityBot.class.getName(), bot.getComponent().getClassName());

        // A country code is set before the chat link; the bot link above ran without one.
        PreferenceUtils.setCountryCode("IN");
        Intent chat = opened(Robolectric.buildActivity(SplashActivity.class, link("new chat")).setup().get());
        assertEquals(ActivityLanding.class.getName(), chat.getComponent().getClassName());
        assertEquals("new chat", chat.getStringExtra("TYPE"));
    }

    @Test
    public void aNewUsersLinkWaitsUntilSignUpIsDone() throws Exception {
        // No one is signed in yet, so the link leads to the intro first.
        Intent intro = opened(Robolectric.buildActivity(SplashActivity.class, link("world")).setup().get());
        assertEquals(OnboardingActivity.class.getName(), intro.getComponent().getClassName());

        // ... intro and sign-up ...
        Broker.signIn();
        PreferenceUtils.setCountryCode("IN");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Broker.serveBinds(Broker.connect());
        // The invite screen gets no link extra, so the "world" link from the first splash must
        // have been kept until this point.
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        invite.findViewById(com.obrivia.app.R.id.skip).performClick();
        Intent world = opened(invite);
        assertEquals(ActivityLanding.class.getName(), world.getComponent().getClassName());
        assertEquals("world", world.getStringExtra("TYPE"));
    }
}
