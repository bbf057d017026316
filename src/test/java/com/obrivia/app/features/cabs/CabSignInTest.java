/*
 * Drives the ride-history button of the cab screen for two providers whose sign-in flags are
 * cleared. Each tap must open a dialog whose web view loads that provider's authorize page on the
 * local servers. The test method prepares the state (a signed-in user, both flags false, location
 * allowed, and the activity started with a drop), then calls signIn once per tab. signIn fetches
 * the page itself, reads its 302 and reports the redirect to the web view's client, after which
 * the test waits for the provider's flag and its history sheet.
 */
package com.obrivia.app.features.cabs;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.LocalRun;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ride history on a provider not signed in asks for its sign-in page in a dialog; the page
 * (on the local server) redirects with a one-time code, which the app hands to the backend, and
 * the history opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class, qualifiers = "h2000dp")
public class CabSignInTest {

    /**
     * The rule's servers field gives both the account signed in to below and the base URL that the
     * dialog's page must start with.
     */
    @Rule
    public final LocalRun local = new LocalRun();

    @Test
    public void olaAndUberSignInPagesHandTheirCodeToTheBackend() throws Exception {
        Jobs.signIn(local.servers, "Ravi", "ravi");
        // Clearing both flags makes the history button take the sign-in path on each tab; the
        // awaits at the end wait for these same flags to turn true.
        PreferenceUtils.setPrefKeyAuthOla(false);
        PreferenceUtils.setPrefKeyAuthUber(false);
        // Granted before the activity is built, so the screen starts with location already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        CabActivity cabs = Robolectric.buildActivity(CabActivity.class,
                new Intent().putExtra("dropLat", 12.9337).putExtra("dropLng", 77.6147)).setup().get();
        // The history button exists only once the screen has laid out, so the first tap waits for
        // it.
        LocalRun.await(() -> cabs.findViewById(R.id.ride_history) != null);

        // the Ola tab comes first in India
        signIn(cabs, "/devapi.olacabs.com/oauth2/authorize?");
        LocalRun.await(() -> PreferenceUtils.getPrefKeyAuthOla(false) && shown(cabs, BottomSheetHistory.class));

        ((ViewPager) cabs.findViewById(R.id.viewPager)).setCurrentItem(1);
        signIn(cabs, "/login.uber.com/oauth/v2/authorize?");
        LocalRun.await(() -> PreferenceUtils.getPrefKeyAuthUber(false) && shown(cabs, BottomSheetUberHistory.class));
    }

    /** Taps ride history, checks the page the dialog loads and lets it finish on the redirect it answers. */
    private void signIn(CabActivity cabs, String page) throws Exception {
        Jobs.tap(cabs.findViewById(R.id.ride_history));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView web = (WebView) shadowOf(dialog).getView();
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(local.servers.url + page));

        // The page is requested outside the web view with redirects off, so the 302 and its
        // Location header can be read; any other status leaves redirect null and fails the
        // assertion below.
        HttpURLConnection login = (HttpURLConnection) new URL(url).openConnection();
        login.setInstanceFollowRedirects(false);
        String redirect = login.getResponseCode() == 302 ? login.getHeaderField("Location") : null;
        login.disconnect();
        assertTrue(String.valueOf(redirect), redirect != null && redirect.startsWith("http://localhost"));
        // Reporting the redirect URL as a finished page to the dialog's WebViewClient is what
        // closes the dialog, as the next line checks.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        assertFalse(dialog.isShowing());
    }

    /**
     * Returns true at the first attached fragment that is an instance of sheet (subclasses count);
     * an empty fragment list gives false.
     */
    private static boolean shown(CabActivity cabs, Class<? extends Fragment> sheet) {
        for (Fragment f : cabs.getSupportFragmentManager().getFragments()) {
            if (sheet.isInstance(f)) {
                return true;
            }
        }
        return false;
    }
}
