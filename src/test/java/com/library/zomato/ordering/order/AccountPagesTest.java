/*
 * Drives account pages under Robolectric against a local OrderingServer. It covers a tracking page
 * reloaded by a tab broadcast, phone verification by a code taken from an SMS broadcast, and the
 * age check on either side of the limit. setUp starts the server before logging in. Each test
 * builds its host activity from an intent whose boolean extra names the fragment to show, then
 * polls OrderingServerRule.await until the page has caught up.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.library.zomato.ordering.OrderingFixtures;
import com.library.zomato.ordering.OrderingServerRule;
import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.AgeLimitData;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.data.ZNotification;

import local.ordering.OrderingServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    Application app;
    OrderingServer server;

    @Before
    public void setUp() throws Exception {
        server = OrderingServerRule.start();
        app = RuntimeEnvironment.getApplication();
        OrderingFixtures.login(app);
    }

    /** A tab broadcast for the shown order reloads its tracking page. */
    @Test
    public void trackingPageReloadsOnTabBroadcast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A real order is placed first, so the tracking page gets a tab id the server knows.
        PaymentResponse placed = OrderingFixtures.placeOrder(activity, OrderingFixtures.orderParams(2, OrderingFixtures.dish(2002, "Veggie burger", 1, 32)));
        String tabId = placed.getTab().getId();
        final ZFragmentContainerActivity host = Robolectric.buildActivity(ZFragmentContainerActivity.class,
                new Intent(app, ZFragmentContainerActivity.class).putExtra("TabDetailsFragment", true).putExtra("tabId", tabId)).setup().get();
        final TabDetailsFragment page = (TabDetailsFragment) host.getFragmentManager().findFragmentByTag("TabDetails");
        // The tab loads asynchronously; page.tab stays null until the server answers, and a fresh
        // order's tab reads status 1.
        OrderingServerRule.await(() -> page.tab != null);
        assertEquals(1, page.tab.getStatus());

        // Moves the server's clock two minutes ahead (2 x 60 x 1000 = 120000 ms) before the
        // broadcast, so the reload it causes fetches the tab as it stands after that time.
        server.advanceClock(2 * 60 * 1000);
        ZNotification notification = new ZNotification();
        notification.setTabType("delivery");
        // The deep link carries this order's tab id alongside the delivery tab type.
        notification.setDeepLinkUri("zomato://delivery/" + tabId);
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(OrderSDK.getOrderTabBroadcastIntentFilter()).putExtra("tabNotification", notification));
        // The test passes only if the broadcast reaches the shown page and makes it fetch the tab
        // again; without a reload the status would stay 1.
        OrderingServerRule.await(() -> page.tab.getStatus() == 2);
    }

    /** A wrong code is refused; the code read from the SMS fills in and verifies the number. */
    @Test
    public void phoneIsVerifiedWithTheCodeFromTheSms() {
        final PhoneVerificationActivity host = Robolectric.buildActivity(PhoneVerificationActivity.class, new Intent(app, PhoneVerificationActivity.class)
                .putExtra("PhoneVerificationFragment", true).putExtra("res_id", 2).putExtra("country_id", 1).putExtra("country_isd_code", 971)).setup().get();
        ((EditText) host.findViewById(R.id.phone_number)).setText("501234567");
        host.findViewById(R.id.action_button).performClick();
        // Pressing the action button sends the number; once the server answers, the fragment slot
        // holds CheckPhoneVerificationFragment.
        OrderingServerRule.await(() -> host.getFragmentManager().findFragmentById(R.id.fragment) instanceof CheckPhoneVerificationFragment);

        final String code = server.lastVerificationCode("501234567");
        ((EditText) host.findViewById(R.id.verification_code)).setText(code.equals("0000") ? "1111" : "0000");
        OrderingServerRule.await(() -> "Incorrect verification code".equals(ShadowToast.getTextOfLatestToast()));

        // Acts as the SMS arriving: the page must pull the code out of the message text, fill the
        // field and verify without further input.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("sms-phone-verification-message")
                .putExtra("verification_message", "Your ordering code is " + code));
        OrderingServerRule.await(host::isFinishing);
        assertEquals(code, ((EditText) host.findViewById(R.id.verification_code)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertTrue(AppPreferences.getPreferences().getBoolean("is_phone_verified", false));
        assertEquals("501234567", AppPreferences.getPreferences().getString("phone", ""));
    }

    /** The age limit is reached on the birthday itself; a day later the buyer is too young. */
    @Test
    public void ageIsCheckedAgainstTheLimit() {
        AgeLimitData limit = new AgeLimitData();
        limit.setAgeLimit(18);
        Calendar birthday = Calendar.getInstance();
        // Today minus 18 years, so the limit of 18 is reached exactly today.
        birthday.add(Calendar.YEAR, -18);

        final ZFragmentContainerActivity adult = checkAge(limit, birthday, R.string.verify_age_valid);
        OrderingServerRule.await(adult::isFinishing);
        // The dob extra is a yyyy-MM-dd string; formatting with Locale.US keeps ASCII digits
        // whatever the default locale is.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(birthday.getTime()),
                shadowOf(adult).getResultIntent().getStringExtra("dob"));

        // One day later the 18th birthday is tomorrow, so the buyer is 17 for one more day, is
        // refused and the host ends with RESULT_CANCELED.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        final ZFragmentContainerActivity minor = checkAge(limit, birthday, R.string.verify_age_invalid);
        OrderingServerRule.await(minor::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(minor).getResultCode());
    }

    /** Checks the date of birth on the age page, expects the message and confirms it. */
    ZFragmentContainerActivity checkAge(AgeLimitData limit, Calendar birthday, int message) {
        // Returns right after confirming the dialog, before the host finishes, so callers await
        // isFinishing themselves.
        ZFragmentContainerActivity host = Robolectric.buildActivity(ZFragmentContainerActivity.class, new Intent(app, ZFragmentContainerActivity.class)
                .putExtra("AgeVerificationFragment", true).putExtra("ageLimitData", limit)).setup().get();
        ((DatePicker) host.findViewById(R.id.date_picker)).updateDate(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH));
        host.findViewById(R.id.action_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return host;
    }
}
