/*
 * Exercises the config2 message rules, partly on their own parsers and partly through a running
 * SDK: Condition2 with CollectionParser counting events bounded by a trigger, message conditions
 * joined by AND or OR served from the config server, FrequencyConfig against display counts stored
 * per message, ValidityConfig date ranges, and UserGroupingHandler attribute matching. Events
 * reach the parser through the SDK's real-time tracking, so the tests start the SDK first. The
 * persisted counts and the parsers share the message id m1.
 */
package com.ixtelin.androidsdk.config2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.IxtelinSDK;
import com.ixtelin.androidsdk.Messages;
import com.ixtelin.androidsdk.SdkTestSupport;
import com.ixtelin.androidsdk.events.ScreenInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * When a message's conditions, frequency, validity and audience let it show.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTargetingRulesTest extends SdkTestSupport {

    /**
     * Tracks one real-time app_event on screen Main with the given time, name and an item entry,
     * the shape the condition's details and activity are matched against.
     */
    private static void appEvent(ApxController sdk, double time, String name, String item) {
        HashMap<String, String> data = new HashMap<>();
        data.put("item", item);
        ScreenInfo screen = new ScreenInfo();
        screen.setScreenName("Main");
        sdk.trackRealTimeEvent("app_event", time, name, screen, data, null);
    }

    @Test
    public void aConditionCountsMatchingEventsInsideItsTriggersWindow() throws Exception {
        ApxController sdk = startSdk();
        sdk.setRealTimeEnabled(true);
        Condition2 condition = new Condition2();
        // The trigger is any open event; the counted event is add with item pizza on Main, needing
        // at least 2 (GTE) between 0 and 5 time units after the trigger, with sequence 2.
        assertTrue(condition.parse(new JSONObject("{\"trigger\": {\"event_type\": \"app_event\", \"activity\": \"\","
                + " \"details\": {\"name\": \"open\", \"additional_info\": {}}, \"time_bounds\": {\"lower\": 0, \"upper\": 0}},"
                + " \"details\": {\"name\": \"add\", \"additional_info\": {\"item\": \"pizza\"}},"
                + " \"count_config\": {\"count\": 2, \"operator\": \"GTE\"}, \"time_bounds\": {\"lower\": 0, \"upper\": 5},"
                + " \"event_type\": \"app_event\", \"activity\": \"Main\", \"sequence\": 2}")));
        CollectionParser parser = new CollectionParser();
        parser.init(condition, "m1");

        // Trace: pizza at 1 precedes the trigger at 2 and is ignored, pizza at 3 counts once,
        // burger at 4 has the wrong item, and pizza at 10 lies 8 after the trigger, past the upper
        // bound of 5; the count is 1, so GTE 2 fails.
        appEvent(sdk, 1, "add", "pizza");   // before the trigger
        appEvent(sdk, 2, "open", "");
        appEvent(sdk, 3, "add", "pizza");
        appEvent(sdk, 4, "add", "burger");  // other info
        appEvent(sdk, 10, "add", "pizza");  // after the window
        assertFalse(parser.isSatisfied());
        // Pizza at 6 is 4 after the trigger and gives the second match; getThreshold then reports
        // 6, the time of that matching event.
        appEvent(sdk, 6, "add", "pizza");
        assertTrue(parser.isSatisfied());
        assertEquals(6, parser.getThreshold(), 0);
        assertEquals(2, parser.getSequence());

        // Pins down that a cleared parser stays unsatisfied even when a fresh trigger at 7 and
        // pizzas at 8 and 9 arrive.
        parser.clear();
        appEvent(sdk, 7, "open", "");
        appEvent(sdk, 8, "add", "pizza");
        appEvent(sdk, 9, "add", "pizza");
        assertFalse(parser.isSatisfied());
    }

    @Test
    public void conditionsCombineWithTheirOperators() {
        // shown when "a" happened and (or) "b" did
        for (String operator : new String[] {"AND", "OR"}) {
            // Both messages are registered on the config server under this test's key before the
            // SDK starts, so its first campaign load sees them.
            servers.config.putMessage(appKey, Messages.inApp(operator.toLowerCase(), "simple_alert",
                    Messages.condition("a", "a", 1, "GTE", operator), Messages.condition("b", "b", 1, "GTE")));
        }
        final ApxController sdk = startSdk();
        await("campaigns loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both messages must be loaded before any event is logged, or the event could
                // arrive before a message exists to match it.
                return sdk.getInAppMessage("and") != null && sdk.getInAppMessage("or") != null;
            }
        });
        showScreen();
        IxtelinSDK.logAppEvent("b");
        // Only b is logged, so exactly one dialog titled Hello or shows that the OR message fired
        // and the AND message stayed hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        Dialog shown = ShadowAlertDialog.getLatestDialog();
        assertEquals("Hello or", shadowOf((android.app.AlertDialog) shown).getTitle().toString());
    }

    @Test
    public void displaysAlreadyMadeCountAgainstTheFrequencyUnlessPerSession() throws Exception {
        ApxController sdk = startSdk();
        // With 2 displays stored for m1, a lifetime limit of 3 leaves 1, while SESSION validity
        // ignores the stored count and keeps 3.
        sdk.storePersistedInt("m1", 2);
        FrequencyConfig lifetime = new FrequencyConfig();
        lifetime.parse(new JSONObject("{\"count\": 3, \"time_interval\": 0, \"validity\": \"LIFETIME\"}"), "m1");
        assertEquals(1, lifetime.getCount());
        FrequencyConfig session = new FrequencyConfig();
        session.parse(new JSONObject("{\"count\": 3, \"time_interval\": 0, \"validity\": \"SESSION\"}"), "m1");
        assertEquals(3, session.getCount());
        // With 5 stored the remaining lifetime count is 0, not the negative 3 minus 5.
        sdk.storePersistedInt("m1", 5);
        lifetime.parse(new JSONObject("{\"count\": 3, \"time_interval\": 0, \"validity\": \"LIFETIME\"}"), "m1");
        assertEquals(0, lifetime.getCount());

        // The day marker lives in a preferences file named after the SDK's private processName;
        // with the one-per-day flag and a past marker the count stays at 3, even though the 5
        // stored displays leave a plain lifetime limit at 0.
        app.getSharedPreferences("apx_message_pref_" + get(sdk, "processName"), Context.MODE_PRIVATE).edit()
                .putString("m1___day", "2000-01-01").commit();
        FrequencyConfig perDay = new FrequencyConfig();
        perDay.parse(new JSONObject("{\"count\": 3, \"time_interval\": 0, \"validity\": \"LIFETIME\","
                + " \"is_only_one_message_per_day\": true}"), "m1");
        assertEquals(3, perDay.getCount());
    }

    @Test
    public void validityDatesAndUserAttributesDecideTheAudience() throws Exception {
        startSdk();
        ValidityConfig expired = new ValidityConfig();
        // An empty date leaves that side of the range open: a past end makes the config inactive,
        // so does a far-future start, and a past start with no end is active.
        expired.parse(new JSONObject("{\"start_date\": \"\", \"end_date\": \"2001-01-01T00:00:00.000Z\"}"));
        assertFalse(expired.isActive());
        ValidityConfig future = new ValidityConfig();
        future.parse(new JSONObject("{\"start_date\": \"2999-01-01T00:00:00.000Z\", \"end_date\": \"\"}"));
        assertFalse(future.isActive());
        ValidityConfig open = new ValidityConfig();
        open.parse(new JSONObject("{\"start_date\": \"2001-01-01T00:00:00.000Z\", \"end_date\": \"\"}"));
        assertTrue(open.isActive());

        UserGroupingHandler audience = new UserGroupingHandler();
        // Entries under one attribute act as alternatives (city Pune or Goa), while separate
        // attributes must all hold (plan not free).
        audience.configure(new JSONObject("{\"audience_type\": \"ALL\", \"attributes\": {\"session\": {},"
                + " \"user\": {\"city\": [{\"operator\": \"EQ\", \"value\": \"Pune\"}, {\"operator\": \"EQ\", \"value\": \"Goa\"}],"
                + " \"plan\": [{\"operator\": \"NEQ\", \"value\": \"free\"}]}}}"), "m1");
        // Goa with gold passes both; Goa with free fails the NEQ, Delhi fails the city list, and a
        // user with no plan fails too.
        assertTrue(audience.matchesAttributes(new JSONObject("{\"city\": \"Goa\", \"plan\": \"gold\"}")));
        assertFalse(audience.matchesAttributes(new JSONObject("{\"city\": \"Goa\", \"plan\": \"free\"}")));
        assertFalse(audience.matchesAttributes(new JSONObject("{\"city\": \"Delhi\", \"plan\": \"gold\"}")));
        assertFalse(audience.matchesAttributes(new JSONObject("{\"city\": \"Goa\"}")));
    }
}
