package com.obrivia.app.ui.onboarding;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import local.LocalServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Sign-up: phone number, the texted code (a wrong one is refused), username, gender; the account
 * is stored and the contact screen follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class RegistrationTest {

    @Test
    public void phoneThenCodeThenUsernameAndGenderSignsUp() throws Exception {
        LocalServers servers = LocalServers.ensureStarted();
        PreferenceUtils.setDialerCountryCode("IN");
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ViewFlipper pages = registration.findViewById(R.id.viewFlipper);
        String phone = "+91987" + String.format("%07d", System.nanoTime() % 10000000);

        ((EditText) registration.findViewById(R.id.phone_number)).setText(phone.substring(3));
        registration.findViewById(R.id.phone_next).performClick();
        Broker.await("code page", () -> pages.getDisplayedChild() == 1);
        String code = servers.user.sentCode(phone);

        EditText digits = registration.findViewById(R.id.dummy_otp);
        String wrong = code.equals("0000") ? "1111" : "0000";
        digits.setText(wrong);
        TextView otpError = registration.findViewById(R.id.otp_error_description);
        Broker.await("refusal", () -> otpError.getVisibility() == View.VISIBLE);
        assertEquals(1, pages.getDisplayedChild());

        digits.setText(code);
        Broker.await("username page", () -> pages.getDisplayedChild() == 2);
        ((EditText) registration.findViewById(R.id.editText_username)).setText("newbie" + System.nanoTime() % 100000);
        // taps one after another (each button ignores taps until the previous one is handled)
        for (int button : new int[]{R.id.username_next, R.id.male, R.id.get_started}) {
            registration.findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        Broker.await("account", () -> !PreferenceUtils.getCurrentUserId("").isEmpty());

        Intent next = org.robolectric.Shadows.shadowOf(registration).getNextStartedActivity();
        assertEquals(InviteActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, PreferenceUtils.getCurrentUserPhone(""));
        assertNotEquals("", PreferenceUtils.getCurrentUserToken(""));
    }
}
