/*
 * Drives RegistrationActivity by setting its fields and calling its click handlers directly, while
 * the local user backend answers the requests. The ViewFlipper pages are 0 for the number, 1 for
 * the code, 2 for the username and 3 for gender. Answers arrive on other threads, so each step
 * waits with Broker.await on a visible condition before the next one. After sign-in, the test
 * reads back what PreferenceUtils stored and checks it against the backend's record for the saved
 * token. An unreachable server URL must show the no-network message.
 */
package com.obrivia.app.ui.onboarding;

import android.content.Intent;
import android.view.View;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import local.LocalServers;
import local.user.UserBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-up against the stand-in user server: number, code (a wrong one first), username and
 * gender, then the account is stored and the contact/invite screen opens; a number that has an
 * account signs in again with its code alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RegistrationActivityTest {

    @Test
    public void aNewNumberSignsUpAndGoesOnToInvite() throws Exception {
        UserBackend server = LocalServers.ensureStarted().user;
        final RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        // The number is typed as a person would type it, with a space and no country code; the
        // preference checked below is +919876543210, so the activity strips the space and adds
        // +91.
        activity.editTextPhoneNumber.setText("98765 43210");
        activity.phoneNext(activity.phoneNext);
        // The code page appears only after the server answers the send request, so the test polls
        // for it instead of asserting at once.
        Broker.await("the code page", () -> activity.viewFlipper.getDisplayedChild() == 1);
        // sentCode reads the code the backend issued for the full number, in place of an SMS; a
        // null here would mean no code was sent.
        String code = server.sentCode("+919876543210");
        assertNotNull(code);

        // This always differs from the real code: if the server sent 0000 the wrong guess is 1111,
        // otherwise it is 0000.
        String wrong = code.equals("0000") ? "1111" : "0000";
        // No button is pressed: setting the text alone starts verification, so the activity acts
        // on text changes in this field.
        activity.dummyOtp.setText(wrong);
        Broker.await("the refusal", () -> activity.otpErrorDescription.getVisibility() == View.VISIBLE);
        assertEquals("That code didn't match", activity.otpErrorDescription.getText().toString());
        // A refused code leaves the flipper on page 1, so the user can type again.
        assertEquals(1, activity.viewFlipper.getDisplayedChild());

        activity.dummyOtp.setText(code);
        Broker.await("the username page", () -> activity.viewFlipper.getDisplayedChild() == 2);

        activity.editTextUsername.setText("Asha_K");
        activity.usernameNext(activity.usernameNext);
        // This is asserted without a wait, so the move from username to gender happens inside
        // usernameNext with no server round trip.
        assertEquals(3, activity.viewFlipper.getDisplayedChild());
        activity.maleClick(activity.genderMale);
        // The test passes null as the View, so getStarted must not dereference its argument.
        activity.getStarted(null);
        Broker.await("the invite screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), next.getComponent().getClassName());
        // The username typed as Asha_K is stored lowercased as asha_k.
        assertEquals("asha_k", PreferenceUtils.getCurrentUserUsername(""));
        assertEquals("+919876543210", PreferenceUtils.getCurrentUserPhone(""));
        // The stored id must be the id the backend maps the stored token to, which ties the stored
        // values to one account.
        assertEquals(server.userByToken(PreferenceUtils.getCurrentUserToken("")).id, PreferenceUtils.getCurrentUserId(null));
        assertTrue(PreferenceUtils.getIsActive(false));
        assertFalse(PreferenceUtils.getCurrentUserToken("").isEmpty());
    }

    @Test
    public void aNumberWithAnAccountSignsInAgainWithoutTheUsernamePage() throws Exception {
        UserBackend server = LocalServers.ensureStarted().user;
        // The account exists before the activity opens, so the code alone signs this number in.
        UserBackend.User asha = server.addUser("+919876500001", "Asha", "asha_r");
        final RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        activity.editTextPhoneNumber.setText("98765 00001");
        activity.phoneNext(activity.phoneNext);
        Broker.await("the code page", () -> activity.viewFlipper.getDisplayedChild() == 1);
        activity.dummyOtp.setText(server.sentCode(asha.phone));
        Broker.await("the invite screen", () -> shadowOf(activity).peekNextStartedActivity() != null);

        // The flipper is still on page 1: an existing account goes from the code straight to
        // InviteActivity and never shows the username or gender pages.
        assertEquals(1, activity.viewFlipper.getDisplayedChild());
        assertEquals(InviteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(asha.id, PreferenceUtils.getCurrentUserId(null));
        assertEquals("asha_r", PreferenceUtils.getCurrentUserUsername(""));
        // The new token resolves to the existing user, not to a freshly created one.
        assertEquals(asha.id, server.userByToken(PreferenceUtils.getCurrentUserToken("")).id);
    }

    @Test
    public void anUnreachableServerShowsNoNetworkConnection() throws Exception {
        // The working URL is saved first, so the finally block can restore it for later tests in
        // the same JVM.
        String url = LocalServers.ensureStarted().url;
        System.setProperty("local.server.url", "http://127.0.0.1:1");
        try {
            final RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
            activity.editTextPhoneNumber.setText("98765 43299");
            activity.phoneNext(activity.phoneNext);
            Broker.await("the error", () -> activity.errorDescription.getVisibility() == View.VISIBLE);
            assertEquals("No network connection", activity.errorDescription.getText().toString());
        } finally {
            System.setProperty("local.server.url", url);
        }
    }
}
