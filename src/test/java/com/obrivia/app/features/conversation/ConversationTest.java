/*
 * Robolectric tests of ActivityConversation against the in-process broker and local servers. Each
 * test signs in, connects, creates one or two peers and opens a chat built by chatWith, then
 * drives the views and checks the payloads the peer reads with next(), each cast to the data class
 * its category carries. Uploads and downloads are awaited in loops that run started services and
 * drain the main looper until the result appears or 30 seconds pass. sendAndEdit, messageDetails
 * and longPress open a message's details sheet by a long press, which the edit, delete and tab
 * tests share.
 */
package com.obrivia.app.features.conversation;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.constants.AmazonConst;
import com.obrivia.app.db.User;
import com.obrivia.app.features.Jobs;
import com.obrivia.app.features.conversationoverview.FragmentChats;
import com.obrivia.app.features.landingpage.ActivityLanding;
import com.obrivia.app.models.contactshare.CategoryContactShare;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.CategoryMovie;
import com.obrivia.app.models.mqtt.category.Edit;
import com.obrivia.app.models.mqtt.category.Presence;
import com.obrivia.app.models.mqtt.category.Read;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.models.mqtt.category.Typing;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import local.LocalServers;
import local.user.UserBackend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The conversation screen: what is typed goes out and the answer shows; a file goes up to the
 * store (S3) first and then out as a message carrying its key; a received one is fetched from
 * the store when tapped; a contact card goes out to the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ConversationTest {

    /**
     * SENDER_ID and TITLE choose the peer whose chat opens.
     */
    private static Intent chatWith(Broker.Peer peer) {
        return new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                .putExtra("SENDER_ID", peer.id).putExtra("TITLE", peer.username);
    }

    /**
     * A fixed screen size and density make the width check on the Back label below depend on one
     * layout.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void whatIsTypedGoesOutAndTheAnswerShows() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup().get();
        // one Back, in the top row, its word clear of the name beside it
        TextView back = chat.findViewById(R.id.back_button);
        Jobs.assertSeen(back);
        assertFalse(chat.findViewById(R.id.back).isShown());
        // The left padding plus the width of the label's first line must be less than the view's
        // width, so the word fits without running into the name beside it.
        assertTrue(back.getTotalPaddingLeft() + back.getLayout().getLineWidth(0) < back.getWidth());

        ((EditText) chat.findViewById(R.id.editText)).setText("dinner at 8?");
        chat.findViewById(R.id.send).performClick();
        // A category 7 payload carries the typed text.
        Payload sent = asha.next();
        assertEquals(7, sent.category);
        assertTrue(Payload.dataToString(sent.data).contains("dinner at 8?"));

        asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("sure"), System.currentTimeMillis()));
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // Two items: the message sent and Asha's reply.
        Broker.await("answer shown", () -> messages.getAdapter().getItemCount() == 2);

        // as a person sees it: both rows, and the keyboard row that "+" opens
        Jobs.tap(chat.findViewById(R.id.dummy_button));
        // Waits until both rows are laid out after "+" opens the keyboard row.
        Broker.await("both rows laid out", () -> messages.getChildCount() == 2);
        Jobs.assertSeen(messages.getChildAt(0));
        Jobs.assertSeen(messages.getChildAt(1));
        // Each button of the row that "+" opens must be seen.
        for (int id : new int[]{R.id.cartoon, R.id.emoji, R.id.image, R.id.gif, R.id.search, R.id.audio_sticker, R.id.contact_share}) {
            Jobs.assertSeen(chat.findViewById(id));
        }
        asha.close();
    }

    @Test
    public void anOpenChatTellsTheSenderItsMessagesWereRead() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        // The send time is kept because the read receipt names it.
        long time = System.currentTimeMillis();
        asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("did you see this?"), time));
        // Asha's queue gets a category 1 payload for her message before any chat opens; it is
        // taken off so the next one read is the receipt.
        assertEquals(1, asha.next().category);

        // Only opening the chat, with no tap, sends the receipt.
        Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup();
        Payload read = asha.next();
        assertEquals(2, read.category);
        // The receipt's times field holds the message time as a decimal string.
        assertEquals(String.valueOf(time), ((Read) read.data).times);
        asha.close();
    }

    @Test
    public void theOtherPersonsTypingAndPresenceShowInTheOpenChat() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        long time = System.currentTimeMillis();
        // Both are sent retained, so the chat opened afterwards still gets them when it
        // subscribes. The topics join the two ids with no separator, so the typing topic is Asha's
        // id followed by mine.
        asha.sendRetained("presence/" + asha.id, new Payload(0, asha.id, asha.username, new Presence("online"), time));
        // Typing is given a time one millisecond after presence.
        asha.sendRetained("typing/" + asha.id + me.id, new Payload(17, asha.id, asha.username, new Typing(true), time + 1));

        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup().get();
        TextView presence = chat.findViewById(R.id.time);
        // Both must show together: the typing view visible and the presence text "online".
        Broker.await("typing and presence", () -> chat.findViewById(R.id.typing).getVisibility() == View.VISIBLE
                && "online".equals(presence.getText().toString()));
        asha.close();
    }

    @Test
    public void myTypingStartsAndStopsAroundEachMessageAndIShowOnline() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        // her open chat with me watches my presence and my typing to her
        asha.subscribe("presence/" + me.id);
        asha.subscribe("typing/" + me.id + asha.id);
        // My "online" presence reaches her as soon as she subscribes, before the chat even opens.
        Payload presence = asha.next();
        assertEquals(0, presence.category);
        assertTrue(Payload.dataToString(presence.data).contains("online"));

        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup().get();
        for (String message : new String[]{"dinner at 8?", "or 9?"}) {
            ((EditText) chat.findViewById(R.id.editText)).setText(message);
            // For each message, setting the text sends typing true, and the send then sends typing
            // false and the message itself, in that order.
            assertEquals(Boolean.TRUE, typing(asha.next()));
            Jobs.tap(chat.findViewById(R.id.send));
            assertEquals(Boolean.FALSE, typing(asha.next()));
            assertTrue(Payload.dataToString(asha.next().data).contains(message));
        }
        asha.close();
    }

    /**
     * Checks the payload is category 17 and returns its typing flag.
     */
    private static Boolean typing(Payload payload) {
        assertEquals(17, payload.category);
        return ((Typing) payload.data).isTyping();
    }

    @Test
    public void aFileIsStoredFirstThenSentWithItsKey() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        // The file is written to the app's cache directory and its path given as FILE_PATH, so the
        // chat sends it as soon as it opens.
        File document = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        byte[] content = "%PDF-1.4 trip notes".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(document)) {
            out.write(content);
        }
        Robolectric.buildActivity(ActivityConversation.class,
                chatWith(asha).putExtra("FILE_PATH", document.getAbsolutePath())).setup();

        Payload sent = null;
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds, running the services the chat started and draining the main
        // looper; if nothing arrives, sent stays null and the next line fails with a
        // NullPointerException.
        while (sent == null && System.currentTimeMillis() < end) {
            Broker.runStartedServices();
            if (!asha.received.isEmpty()) {
                sent = asha.next();
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(19, sent.category);
        // The category 19 payload carries a CategoryFile whose URL is the object's key in the
        // store.
        String key = ((CategoryFile) sent.data).getUrl();
        // The key begins with the sender's username.
        assertTrue(key.startsWith(me.username));
        // The bytes stored under the bucket and key must be the file's own, so the upload finished
        // before the message went out.
        assertArrayEquals(content, LocalServers.ensureStarted().s3.object(AmazonConst.FLOCHAT_BUCKET + "/" + key));
        asha.close();
    }

    @Test
    public void aReceivedFileIsFetchedFromTheStoreWhenTapped() throws Exception {
        UserBackend.User me = Broker.signIn();
        // Write permission is granted first, as the download saves to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        byte[] content = "%PDF-1.4 tickets".getBytes("UTF-8");
        // The file is put in the store first under the key the message will name.
        LocalServers.ensureStarted().s3.put(AmazonConst.FLOCHAT_BUCKET + "/asha-tickets", content);
        long time = System.currentTimeMillis();
        asha.send(me.id, new Payload(19, asha.id, asha.username,
                new CategoryFile("asha-tickets", "pdf", "tickets", false, "", 0), time));
        // Takes off the payload Asha gets for her own message.
        asha.next();

        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        messages.measure(0, 0);
        // Laid out so the file row exists; findViewById on the list finds the download button in
        // its row.
        messages.layout(0, 0, 480, 1600);
        messages.findViewById(R.id.image_button_download).performClick();
        // The saved file's path comes from the file type and the message time, so the same time
        // must be used as in the payload.
        File saved = Utility.getFileName("pdf", time);
        long end = System.currentTimeMillis() + 30000;
        // Polls for up to 30 seconds until the file exists with the full length, then compares its
        // bytes.
        while (!(saved.exists() && saved.length() == content.length) && System.currentTimeMillis() < end) {
            Broker.runStartedServices();
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        asha.close();
    }

    @Test
    public void ownMessagesCanBeEditedOrTakenBackFromEveryone() throws Exception {
        Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup().get();
        long time = sendAndEdit(chat, asha);
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // The edit is a category 16 payload naming the original message's time and carrying the
        // new text.
        Payload edit = asha.next();
        assertEquals(16, edit.category);
        assertEquals(time, (long) ((Edit) edit.data).time);
        assertTrue(Payload.dataToString(edit.data).contains("see you at 6"));

        // a second one is taken back from everyone
        ((EditText) chat.findViewById(R.id.editText)).setText("oops, wrong chat");
        chat.findViewById(R.id.send).performClick();
        long second = asha.next().time;
        // Row 1 is the second message; delete_all takes it back from everyone.
        messageDetails(chat, messages, 1).findViewById(R.id.delete_all).performClick();
        Payload delete = asha.next();
        // The deletion is a category 30 payload naming the second message's time.
        assertEquals(30, delete.category);
        assertEquals(second, (long) ((CategoryDelete) delete.data).time);
        asha.close();
    }

    @Test
    public void anEditedMessageCanStillBeTakenBackFromEveryone() throws Exception {
        Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup().get();
        long time = sendAndEdit(chat, asha);
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // Takes off the edit payload so the next one read is the deletion.
        assertEquals(16, asha.next().category);

        // the edited message, pressed again, goes to her chat too
        ShadowLooper.idleMainLooper();
        messageDetails(chat, messages, 0).findViewById(R.id.delete_all).performClick();
        Payload delete = asha.next();
        assertEquals(30, delete.category);
        // The deletion names the original send time, not the time of the edit.
        assertEquals(time, (long) ((CategoryDelete) delete.data).time);
        asha.close();
    }

    @Test
    public void theActiveTabOfAMessagesDetailsStaysOpenWhenTappedAgain() throws Exception {
        Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup().get();
        ((EditText) chat.findViewById(R.id.editText)).setText("see you at 5");
        chat.findViewById(R.id.send).performClick();
        asha.next();
        View details = messageDetails(chat, chat.findViewById(R.id.recyclerView), 0);
        // Each pair is a tab button and the panel it opens; tapping the same tab twice must leave
        // its panel open rather than close it.
        for (int[] tab : new int[][]{{R.id.reply, R.id.reply_wrapper}, {R.id.copy, R.id.copy_wrapper},
                {R.id.edit, R.id.edit_wrapper}, {R.id.delete, R.id.delete_wrapper}}) {
            details.findViewById(tab[0]).performClick();
            details.findViewById(tab[0]).performClick();
            assertEquals(View.VISIBLE, details.findViewById(tab[1]).getVisibility());
        }
        asha.close();
    }

    @Test
    public void aContactCardIsSharedIntoTheChat() throws Exception {
        Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        // A saved contact, so the contact list offers it as a card; its userId is left empty.
        User ravi = new User();
        ravi.phone = "+919800000001";
        ravi.name = "Ravi";
        ravi.userId = "";
        ravi.save();
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup().get();

        chat.findViewById(R.id.contact_share).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView cards = chat.findViewById(R.id.recycler_contact_share);
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 1600);
        cards.getChildAt(0).findViewById(R.id.contact_send).performClick();
        Payload card = asha.next();
        // The shared card is a category 40 payload with the contact's name and phone number.
        assertEquals(40, card.category);
        assertEquals("Ravi", ((CategoryContactShare) card.data).getName());
        assertEquals("+919800000001", ((CategoryContactShare) card.data).getPhonenumber());
        asha.close();
    }

    /** Asha's movie card, added from her chat to Ravi's, opens his chat over hers; back in hers, what is typed goes to her. */
    @Test
    public void backFromAChatOpenedOverItTheFirstChatSendsToItsOwnPerson() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        Broker.Peer ravi = new Broker.Peer("Ravi");
        // Asha's category 11 movie card comes first, and Ravi's text one millisecond later, so his
        // chat is the latest.
        asha.send(me.id, new Payload(11, asha.id, asha.username, new CategoryMovie("ET00002", "", "Night Shift",
                "2024-01-01", "Thriller", "Sam Carter", "Rating", ""), System.currentTimeMillis()));
        // Each peer's next() takes off the payload it gets for its own message.
        asha.next();
        ravi.send(me.id, new Payload(7, ravi.id, ravi.username, new Text("hi"), System.currentTimeMillis() + 1));
        ravi.next();
        ActivityController<ActivityConversation> first = Robolectric.buildActivity(ActivityConversation.class, chatWith(asha)).setup();
        RecyclerView messages = first.get().findViewById(R.id.recyclerView);
        Broker.await("movie card", () -> messages.getAdapter().getItemCount() == 1);
        messages.measure(0, 0);
        messages.layout(0, 0, 480, 1600);
        // Tapping the card opens its details, whose "add to chat" starts the landing screen.
        messages.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        first.get().findViewById(R.id.text_view_add_to_chat).performClick();
        Intent landing = shadowOf(first.get()).getNextStartedActivity();
        // The first chat is paused and stopped, as it would be under the screen it opened.
        first.pause().stop();

        // the chats of the screen it opens: Ravi's, the latest, is picked and the card shared there
        ActivityLanding home = Robolectric.buildActivity(ActivityLanding.class, landing).setup().get();
        FragmentChats chats = (FragmentChats) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FragmentChats).findFirst().get();
        RecyclerView list = chats.getView().findViewById(R.id.recyclerView);
        // Waits for both chats, Asha's and Ravi's, to be listed.
        Broker.await("chat rows", () -> list.getAdapter().getItemCount() == 2);
        // Row 0 is Ravi's, the latest; the dialog's positive button confirms sharing there.
        chats.chatItemClicked(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the landing screen has started an activity.
        Broker.await("Ravi's chat opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent second = shadowOf(home).getNextStartedActivity();
        assertEquals(ravi.id, second.getStringExtra("SENDER_ID"));
        // Ravi's chat runs through its whole lifecycle, and the card reaches him as a category 11
        // payload.
        Robolectric.buildActivity(ActivityConversation.class, second).setup().pause().stop().destroy();
        assertEquals(11, ravi.next().category);

        // The first chat is brought back to the front before typing.
        first.restart().start().resume();
        ((EditText) first.get().findViewById(R.id.editText)).setText("back to you");
        first.get().findViewById(R.id.send).performClick();
        Payload sent = asha.next();
        // Other payloads may come first, such as typing updates, so it skips to the first category
        // 7 one.
        while (sent.category != 7) {
            sent = asha.next();
        }
        assertTrue(Payload.dataToString(sent.data).contains("back to you"));
        asha.close();
        ravi.close();
    }

    /** Sends "see you at 5" to Asha and edits it to "see you at 6" in its details; returns the sent message's time. */
    private static long sendAndEdit(ActivityConversation chat, Broker.Peer asha) throws Exception {
        ((EditText) chat.findViewById(R.id.editText)).setText("see you at 5");
        // Returns the time from the payload Asha received, which the edit and the deletion name.
        chat.findViewById(R.id.send).performClick();
        long time = asha.next().time;
        // Row 0 is the message just sent, so the chat must have been empty before it.
        View details = messageDetails(chat, chat.findViewById(R.id.recyclerView), 0);
        ((EditText) details.findViewById(R.id.editText_edit)).setText("see you at 6");
        details.findViewById(R.id.send_edit).performClick();
        return time;
    }

    /** Long-presses a message and returns the details sheet it opens. */
    private static View messageDetails(ActivityConversation chat, RecyclerView messages, int index) throws Exception {
        // Lays the list out on every poll, since rows appear only when laid out; the wait ends
        // when exactly index + 1 rows show, so the target row is the last one.
        Broker.await("message shown", () -> {
            messages.measure(0, 0);
            messages.layout(0, 0, 480, 1600);
            return messages.getChildCount() == index + 1;
        });
        // a receipt handled after the wait may have refreshed the list: lay it out again
        messages.measure(0, 0);
        messages.layout(0, 0, 480, 1600);
        // The long press opens the details sheet as a fragment tagged FRAGMENT_EMO_GIF_2, which
        // the drained looper has attached; if it is missing, getView throws a
        // NullPointerException.
        longPress(messages.getChildAt(index));
        ShadowLooper.idleMainLooper();
        Fragment details = chat.getSupportFragmentManager().findFragmentByTag("FRAGMENT_EMO_GIF_2");
        return details.getView();
    }

    /**
     * Depth first: the view takes the long press if it is long-clickable and handles it, otherwise
     * its children are tried in order. Returns false when nothing handled it.
     */
    private static boolean longPress(View view) {
        if (view.isLongClickable() && view.performLongClick()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (longPress(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
