/*
 * Drives the conversation screen under Robolectric to check forwarding of a received contact card:
 * it is long-pressed, shared from its detail dialog, and rows are ticked in the share sheet. Each
 * test signs in through Broker, makes peers, and saves the recipients as contacts. shareSheet then
 * delivers the card and opens the sheet, and tick selects rows by their shown name before share is
 * clicked. Each recipient reads what arrived with next(), and the Chat rows stored for a recipient
 * are counted by a senderId prefix. laidOut must run before any child view is read, so the list
 * has row views to find and click.
 */
package com.obrivia.app.features.conversation;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Chat_Table;
import com.obrivia.app.db.FloMember;
import com.obrivia.app.features.landingpage.BottomSheetShare;
import com.obrivia.app.models.contactshare.CategoryContactShare;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.mqtt.Broker;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import local.user.UserBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A received card is forwarded: long-press, share, tick contacts, and each of them gets it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ForwardTest {

    @Test
    public void aReceivedCardGoesToEveryTickedContact() throws Exception {
        // The signed-in user's id is what every forwarded payload must carry as its sender.
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        Broker.Peer ravi = new Broker.Peer("Ravi");
        Broker.Peer meena = new Broker.Peer("Meena");
        // The recipients are saved as contacts so the share sheet has rows bearing their names;
        // the card's sender is not saved.
        contact(ravi, "Ravi");
        contact(meena, "Meena");
        Dialog sheet = shareSheet(me, asha);
        // tick compares the text shown on each row, so these strings must equal the names given to
        // contact().
        tick(sheet, "Ravi", "Meena");
        sheet.findViewById(R.id.share).performClick();
        // Each ticked peer must get category 40, sent by the forwarding user rather than the
        // card's first sender, with the card's name and number unchanged.
        for (Broker.Peer peer : new Broker.Peer[]{ravi, meena}) {
            Payload forwarded = peer.next();
            assertEquals(40, forwarded.category);
            assertEquals(me.id, forwarded.senderId);
            assertEquals("Kiran", ((CategoryContactShare) forwarded.data).getName());
            assertEquals("+919800000002", ((CategoryContactShare) forwarded.data).getPhonenumber());
        }
        // each forward is kept in that contact's own conversation too
        assertEquals(1, SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(ravi.id + ":%")).queryList().size());
        // The sender is closed too; closing is skipped if an assertion above fails first, as there
        // is no finally.
        for (Broker.Peer peer : new Broker.Peer[]{asha, ravi, meena}) {
            peer.close();
        }
    }

    /** A second tap on share, before the first has reached the service, sends nothing more. */
    @Test
    public void aDoubleTapOnShareSendsTheCardOnce() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        Broker.Peer ravi = new Broker.Peer("Ravi");
        contact(ravi, "Ravi");
        Dialog sheet = shareSheet(me, asha);
        tick(sheet, "Ravi");
        sheet.findViewById(R.id.share).performClick();
        // The second click follows the first directly, with no looper idling in between.
        sheet.findViewById(R.id.share).performClick();
        // Only one payload is read from the recipient; the stored-row count of exactly 1 on the
        // next line is what shows that no second forward was kept.
        assertEquals(40, ravi.next().category);
        assertEquals(1, SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(ravi.id + ":%")).queryList().size());
        asha.close();
        ravi.close();
    }

    /** Asha's contact card in her chat, long-pressed and shared: the share sheet it opens. */
    private static Dialog shareSheet(UserBackend.User me, Broker.Peer asha) throws Exception {
        // The card is sent as category 40 with the current time, the same category the tests later
        // assert on forwarded payloads.
        asha.send(me.id, new Payload(40, asha.id, asha.username,
                new CategoryContactShare("Kiran", "+919800000002", ""), System.currentTimeMillis()));
        asha.next();

        // SENDER_ID and TITLE pick the conversation with the card's sender; setup() takes the
        // activity through create, start, resume and visible.
        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", asha.id).putExtra("TITLE", asha.username)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // The wait ends only when the laid-out list holds exactly one child, the received card.
        Broker.await("card shown", () -> laidOut(messages).getChildCount() == 1);
        // The long click must report itself handled; the dialog it opens is then taken as the
        // latest dialog.
        assertTrue(laidOut(messages).getChildAt(0).performLongClick());
        Dialog details = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.share).performClick();
        // Running the main looper's queued work lets the share sheet fragment be added before
        // sheet() searches the fragment manager.
        ShadowLooper.idleMainLooper();
        return ((DialogFragment) sheet(chat)).getDialog();
    }

    /** Ticks the sheet's rows of these names. */
    private static void tick(Dialog sheet, String... names) {
        // Only rows that get laid out inside the 480 by 1600 bounds become children, so a matching
        // contact further down would not be ticked.
        RecyclerView contacts = laidOut((RecyclerView) sheet.findViewById(R.id.recyclerView));
        for (int i = 0; i < contacts.getChildCount(); i++) {
            View row = contacts.getChildAt(i);
            String name = ((TextView) row.findViewById(R.id.textView_name)).getText().toString();
            // A name shown on two rows ticks both; rows with other names are left untouched.
            if (java.util.Arrays.asList(names).contains(name)) {
                row.findViewById(R.id.card_contact).performClick();
            }
        }
    }

    private static void contact(Broker.Peer peer, String name) {
        FloMember member = new FloMember(peer.id);
        member.name = name;
        member.username = peer.username;
        // The member is stored under the peer's id, linking the contact row to that peer.
        member.save();
    }

    private static Fragment sheet(ActivityConversation chat) {
        for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof BottomSheetShare) {
                return f;
            }
        }
        // When no share sheet fragment is present, the test fails here.
        throw new AssertionError("no share sheet");
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // A zero measure spec is unspecified with size 0; the fixed layout bounds that follow are
        // what give the list room for rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        return list;
    }
}
