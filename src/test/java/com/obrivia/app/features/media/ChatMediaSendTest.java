/*
 * Opens the conversation screen with a broker peer and sends media from its input panel. The cases
 * are stickers, audio stickers, trending GIFs, GIFs by reaction or tag, an emoji in a reply, and a
 * received GIF opened full screen. Each test taps through the panel, then reads the peer's next
 * payload for its category and data and the chat's message holder for its view type. cell(),
 * shown() and size() measure and lay out views by hand so their rows and holders exist before they
 * are read.
 */
package com.obrivia.app.features.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.conversation.FragmentConversationAdapter;
import com.obrivia.app.features.conversation.FullScreenGifActivity;
import com.obrivia.app.features.conversation.emojis.FragmentEmoGif;
import com.obrivia.app.features.conversation.emojis.FragmentEmojiTab;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryAudioSticker;
import com.obrivia.app.models.mqtt.category.CategoryGif;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.PreferenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.Predicate;

import io.github.rockerhieu.emojicon.emoji.Emojicon;
import local.LocalServers;
import local.user.UserBackend;

/**
 * Media sent from the conversation screen's input panel: what reaches the other person on the
 * broker, and what the chat shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ChatMediaSendTest {

    /**
     * The signed-in user, the peer the chat is opened with, and the chat activity; setUp() makes
     * all three anew for every test.
     */
    private UserBackend.User me;
    private Broker.Peer asha;
    private ActivityConversation chat;

    @Before
    public void setUp() throws Exception {
        me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        asha = new Broker.Peer("Asha");
        // SENDER_ID and TITLE name the peer, so whatever the chat sends goes to it and its next()
        // receives it.
        chat = Robolectric.buildActivity(ActivityConversation.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityConversation.class).putExtra("SENDER_ID", asha.id).putExtra("TITLE", asha.username)).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        // Closes this test's peer; setUp() makes a fresh one for the next test.
        asha.close();
    }

    @Test
    public void aStickerGoesOutAndShows() throws Exception {
        Jobs.tap(chat.findViewById(R.id.cartoon));
        // the sticker sets load, then one page of stickers a set
        Jobs.tap(cell(R.id.recycler_view_stickers, 0).findViewById(R.id.sticker));
        // next() returns the next payload the peer received; the category number is the one the
        // test expects for a sticker.
        Payload sent = asha.next();
        assertEquals(33, sent.category);
        // The sent data is turned into a string, which must name the sticker image path.
        assertTrue(Payload.dataToString(sent.data).contains("\"Smileys/happy.png\""));
        assertTrue(shown() instanceof FragmentConversationAdapter.StickerViewHolder);
    }

    @Test
    public void anAudioStickerIsFetchedThenGoesOut() throws Exception {
        Jobs.tap(chat.findViewById(R.id.audio_sticker));
        // the download button shows at once (nothing is on the phone yet); the list is kept when it comes
        Broker.await("the list of audio stickers", () -> !PreferenceUtils.getAudioStickerData("").isEmpty());
        Jobs.tap(chat.findViewById(R.id.imageview_download));
        // image and sound of each sticker of the first set are fetched, then it shows
        Jobs.tap(cell(R.id.recycler_view_stickers, 0).findViewById(R.id.sticker));
        Payload sent = asha.next();
        assertEquals(36, sent.category);
        // The payload data is cast to CategoryAudioSticker, so a payload of another type fails
        // here.
        assertEquals("hello.mp3", ((CategoryAudioSticker) sent.data).getAudioName());
        assertTrue(shown() instanceof FragmentConversationAdapter.AudioStickerViewHolder);
    }

    @Test
    public void aTrendingGifGoesOut() throws Exception {
        Jobs.tap(chat.findViewById(R.id.emoji));
        // Taps the GIF at position 0 of the first recycler_view found on screen in the emoji
        // panel.
        Jobs.tap(cell(R.id.recycler_view, 0).findViewById(R.id.gif));
        Payload sent = asha.next();
        assertEquals(15, sent.category);
        assertTrue(((CategoryGif) sent.data).getGifFullScreenUrl().endsWith("/gifs/g1001.gif"));
        assertTrue(shown() instanceof FragmentConversationAdapter.GifViewHolder);
    }

    @Test
    public void aGifFoundByReactionGoesOut() throws Exception {
        Jobs.tap(chat.findViewById(R.id.gif));
        // Position 1 is the second reaction. The tap replaces the content_holder fragment, and the
        // idle below lets that transaction run before the fragment is looked up.
        Jobs.tap(cell(R.id.recycler_view, 1).findViewById(R.id.wrapper));
        ShadowLooper.idleMainLooper();
        Fragment found = chat.getSupportFragmentManager().findFragmentById(R.id.content_holder);
        RecyclerView gifs = found.getView().findViewById(R.id.recycler_view);
        View first = cell(gifs, 0);
        // the second reaction is "dance": one GIF has that tag, and it shows once
        assertEquals(1, gifs.getAdapter().getItemCount());
        Jobs.tap(first.findViewById(R.id.gif));
        Payload sent = asha.next();
        assertEquals(15, sent.category);
        assertTrue(((CategoryGif) sent.data).getGifFullScreenUrl().endsWith("/gifs/g1001.gif"));
    }

    @Test
    public void anEmoGifTagOpensItsGifs() throws Exception {
        Jobs.tap(chat.findViewById(R.id.emoji));
        // The decor view is laid out 2400 tall first, so the tab layout and its pages exist to
        // select from.
        size(chat.getWindow().getDecorView(), 2400);
        ((TabLayout) chat.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // the tags are kept on the phone; the next load asks only for newer ones
        Fragment emojiTab = chat.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentEmojiTab).findFirst().get();
        // The tags list sits inside FragmentEmoGif, a child fragment of FragmentEmojiTab, so both
        // fragment managers are searched in turn.
        RecyclerView tags = ((FragmentEmoGif) emojiTab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentEmoGif).findFirst().get()).getView().findViewById(R.id.recycler_view);
        Jobs.tap(cell(tags, 0).findViewById(R.id.wrapper));
        assertFalse(PreferenceUtils.getHustleRiffsy("0").equals("0"));
        ShadowLooper.idleMainLooper();
        // the first tag is "happy": two GIFs have it
        Fragment found = chat.getSupportFragmentManager().findFragmentById(R.id.content_holder);
        assertEquals("happy", found.getArguments().getString("tag"));
        RecyclerView gifs = found.getView().findViewById(R.id.recycler_view);
        // cell() is called only to wait until the GIFs have loaded and row 0 is bound, before the
        // count is read.
        cell(gifs, 0);
        assertEquals(2, gifs.getAdapter().getItemCount());
    }

    @Test
    public void aReceivedGifOpensFullScreen() throws Exception {
        String full = LocalServers.ensureStarted().url + "/media/gifs/g1002.gif";
        // The peer sends the signed-in user a payload holding a tiny and a full GIF URL, both on
        // the local servers.
        asha.send(me.id, new Payload(15, asha.id, asha.username,
                new CategoryGif(LocalServers.ensureStarted().url + "/media/gifs/g1002_tiny.gif", full), System.currentTimeMillis()));
        Jobs.tap(shown().itemView.findViewById(R.id.image));
        // The next start is taken from the application's queue, and its data must be the full URL,
        // not the tiny one.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullScreenGifActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(full, opened.getDataString());
        FullScreenGifActivity screen = Robolectric.buildActivity(FullScreenGifActivity.class, opened).setup().get();
        // After setup the full-screen activity must still be open and have a controller set on its
        // GIF view.
        assertFalse(screen.isFinishing());
        assertTrue(((SimpleDraweeView) screen.findViewById(R.id.gif)).getController() != null);
    }

    @Test
    public void anEmojiGoesIntoAReply() throws Exception {
        asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("movie tonight?"), System.currentTimeMillis()));
        // find stops at the first long-clickable view whose performLongClick returns true. Views
        // are therefore long-clicked in depth-first order until one handles it.
        find(shown().itemView, v -> v.isLongClickable() && v.performLongClick());
        ShadowLooper.idleMainLooper();
        // The message menu is found by its fragment tag after the idle lets it be added.
        View details = chat.getSupportFragmentManager().findFragmentByTag("FRAGMENT_EMO_GIF_2").getView();
        Jobs.tap(details.findViewById(R.id.reply));
        Jobs.tap(details.findViewById(R.id.attach_smiley_reply));
        // the emoji pages (recents first, then people) show in the sheet
        GridView[] people = new GridView[1];
        // Each poll lays out the sheet 1600 tall and searches it for a GridView with items; the
        // first such grid is the page read below.
        Broker.await("emoji page", () -> {
            size(details, 1600);
            people[0] = (GridView) find(details, v -> v instanceof GridView && ((GridView) v).getCount() > 0);
            return people[0] != null;
        });
        Emojicon first = (Emojicon) people[0].getItemAtPosition(0);
        // performItemClick is given the adapter's view for item 0, so the listener sees the same
        // item read above. Its emoji must become the whole reply text.
        people[0].performItemClick(people[0].getAdapter().getView(0, null, people[0]), 0, 0);
        assertEquals(first.getEmoji(), ((EditText) details.findViewById(R.id.editText_reply)).getText().toString());

        Jobs.tap(details.findViewById(R.id.send_reply));
        Payload reply = asha.next();
        // Payloads of category 1 or 2 are skipped in arrival order, so the loop ends at the first
        // payload of any other category.
        while (reply.category == 1 || reply.category == 2) {
            // the receipts of her message come first
            reply = asha.next();
        }
        assertEquals(29, reply.category);
        assertTrue(Payload.dataToString(reply.data).contains(first.getEmoji()));
    }

    /** The first view, depth first, for which the check holds. */
    private static View find(View view, Predicate<View> check) {
        // Search is pre-order: the view itself is checked before its children, and the loop runs
        // only while the view is a ViewGroup. Returns null when nothing in the tree matches.
        if (check.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), check);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The view of an item of the first list with that id on screen, once it has loaded. */
    private View cell(int listId, int position) throws Exception {
        // Each poll lays out the whole screen 2400 tall so the list exists and has an adapter. The
        // list is then looked up again by id.
        Broker.await("list", () -> {
            size(chat.getWindow().getDecorView(), 2400);
            return chat.findViewById(listId) != null && ((RecyclerView) chat.findViewById(listId)).getAdapter() != null;
        });
        return cell((RecyclerView) chat.findViewById(listId), position);
    }

    private static View cell(RecyclerView list, int position) throws Exception {
        View[] item = new View[1];
        // The holder stays null until the list has laid out that position, so each poll resizes
        // the list and looks again.
        Broker.await("item " + position, () -> {
            // the keyboard area is small on a phone; the list is given a screen of its own
            size(list, 1600);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            item[0] = holder == null ? null : holder.itemView;
            return item[0] != null;
        });
        return item[0];
    }

    /** The holder of the chat's only message, once it shows. */
    private RecyclerView.ViewHolder shown() throws Exception {
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // Exactly one item must show; the decor is then laid out so the holder at position 0
        // exists.
        Broker.await("message shown", () -> messages.getAdapter().getItemCount() == 1);
        size(chat.getWindow().getDecorView(), 2400);
        return messages.findViewHolderForAdapterPosition(0);
    }

    private static void size(View view, int height) {
        // EXACTLY specs pin the view to 480 wide and the given height, and the layout at the
        // origin places it, so its children are measured and positioned without a window layout
        // pass.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }
}
