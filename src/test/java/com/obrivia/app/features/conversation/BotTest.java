/*
 * Runs one assistant-bot session in a single test. It signs in with country AE and fixed
 * coordinates, connects, starts AssistantBot and builds ActivityBot. A typed message, a tapped
 * option and a help-dialog sample are each checked by waiting until the messages list contains an
 * expected text. The helpers share one pattern: layOut forces a RecyclerView into a 6000x6000 box
 * so its rows exist as children, then holds searches that view tree for text.
 */
package com.obrivia.app.features.conversation;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import local.chat.AssistantBot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The assistant bot's chat. What is typed goes to the topic "bot" with the phone's place and
 * country; the bot's answer, its quick options and its weather card show; the help dialog's sample
 * questions are sent as typed ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class BotTest {

    @Test
    public void typedQuestionOptionAndHelpAreAnswered() throws Exception {
        Broker.signIn();
        // Country and coordinates are set before connecting and before the screen is built. The
        // missing Movies option and the 22°C card both depend on these values.
        PreferenceUtils.setCountryCode("AE");
        PreferenceUtils.setDummyLat("25.2048");
        PreferenceUtils.setDummyLon("55.2708");
        Broker.serveBinds(Broker.connect());
        // The bot is started before the screen exists, so it is running by the time "hi" is sent.
        AssistantBot.ensureStarted();
        ActivityBot bot = Robolectric.buildActivity(ActivityBot.class).setup().get();
        RecyclerView messages = bot.findViewById(R.id.recyclerView);

        ((EditText) bot.findViewById(R.id.editText)).setText("hi");
        Jobs.tap(bot.findViewById(R.id.send));
        Broker.await("the bot's greeting", () -> shows(messages, "Here is what I can find for you"));
        // the options follow the country the message carried: no movies in AE
        RecyclerView options = bot.findViewById(R.id.recycler_options);
        Broker.await("the options", () -> options.getVisibility() == View.VISIBLE);
        // Five options are expected for AE.
        assertEquals(5, options.getAdapter().getItemCount());
        assertFalse(shows(options, "Movies"));

        // an option is sent as a message; the weather card's temperature follows the place sent (25.2 N)
        Jobs.tap(option(options, "Weather"));
        // Checked straight after the tap with no wait, so the options list must hide as soon as an
        // option is picked.
        assertEquals(View.GONE, options.getVisibility());
        Broker.await("the weather card", () -> shows(messages, "22°C"));

        Jobs.tap(bot.findViewById(R.id.help));
        Dialog help = ShadowDialog.getLatestDialog();
        // getLatestDialog returns the last dialog Robolectric saw shown. It must be the help
        // dialog and still visible.
        assertTrue(help instanceof DialogFlodaHelp && help.isShowing());
        Jobs.tap(help.findViewById(R.id.send_cab));
        // Tapping the sample closes the dialog before any answer arrives.
        assertFalse(help.isShowing());
        Broker.await("the answer to the sample", () -> shows(messages, "I can't help with \"Book a cab\" yet"));
    }

    /**
     * Returns the option's TextView itself, which is the view that gets tapped. The match is exact
     * (equals), and an AssertionError is thrown if no laid-out row has that text.
     */
    private static View option(RecyclerView options, String name) {
        layOut(options);
        for (int i = 0; i < options.getChildCount(); i++) {
            TextView text = options.getChildAt(i).findViewById(R.id.textView_option);
            if (text.getText().toString().equals(name)) {
                return text;
            }
        }
        throw new AssertionError("no option " + name);
    }

    /**
     * Lays the list out again on every call, because the await loops call it repeatedly and rows
     * added since the last call only become children after a new layout.
     */
    private static boolean shows(RecyclerView list, String text) {
        layOut(list);
        return holds(list, text);
    }

    private static void layOut(RecyclerView list) {
        // Both specs are EXACTLY 6000, so the list is tall and wide enough to bind every row, not
        // just the few that fit a small box.
        list.measure(View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 6000, 6000);
    }

    /**
     * Depth-first search with a substring match (contains), so "22°C" is found inside a longer
     * card text.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
