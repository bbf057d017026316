/*
 * Shows the profile's "more" bottom sheet on a bare AppCompatActivity host and taps its entries.
 * Each tap is expected to start an activity, which is read from the host's shadow. The policy
 * entries must open the in-app browser with a page chosen by the stored country code. The
 * write-to-us entry must open a chooser that wraps a mail intent.
 */
package com.obrivia.app.features.profiles;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.obrivia.app.R;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.profile_2.myprofile.BottomSheetProfileMore;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.webview.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My profile's "more" sheet opens the policy pages of the user's country and the mail form. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMoreTest {

    private AppCompatActivity host;

    @Before
    public void setUp() {
        Jobs.servers();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Jobs.close();
    }

    /**
     * A new sheet is shown on each call, so each tap reads a fresh dialog.
     */
    private BottomSheetProfileMore open() {
        // as MyProfileActivity's iv_more shows it
        BottomSheetProfileMore sheet = new BottomSheetProfileMore();
        sheet.show(host.getSupportFragmentManager(), sheet.getTag());
        Jobs.tap(host.getWindow().getDecorView());
        return sheet;
    }

    /**
     * The sheet starts activities through its host, so the started intent is read from the host's
     * shadow.
     */
    private Intent tapAndGetStarted(BottomSheetProfileMore sheet, int id) {
        Jobs.tap(sheet.getDialog().findViewById(id));
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void policiesOpenInTheAppForTheUsersCountry() {
        // A lower-case code such as "ae" selects a country-specific page host.
        PreferenceUtils.setCountryCode("ae");
        Intent privacy = tapAndGetStarted(open(), R.id.privacy_policy);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("https://ae.app.example/privacy-policy.html", privacy.getStringExtra("WEB_VIEW_URL"));

        // Code IN selects the default host, and terms uses its own page name.
        PreferenceUtils.setCountryCode("IN");
        Intent terms = tapAndGetStarted(open(), R.id.terms_and_conditions);
        assertEquals("https://www.app.example/TermOfService.html", terms.getStringExtra("WEB_VIEW_URL"));
    }

    @Test
    public void writeToUsOpensAMailChooserToTheTeam() {
        Intent chooser = tapAndGetStarted(open(), R.id.tv_write_us);
        // The chooser carries the real mail intent under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The scheme-specific part of the mail URI is the recipient.
        assertEquals("contact@app.example", mail.getData().getSchemeSpecificPart());
        assertEquals("FEEDBACK", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
