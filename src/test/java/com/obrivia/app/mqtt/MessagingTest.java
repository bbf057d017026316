/*
 * End-to-end chat tests against the broker. Each test signs in, opens Broker.Peer clients that act
 * as other users, and gets a connected MqttConnectionManagerService from Broker.connect. It then
 * calls the service directly or has a peer publish to the user's topic. The peer's next() yields
 * the next payload it received, and await polls the DBFlow Chat and Queue tables until the
 * service's threads have written the expected state. Row status runs 0 not sent, 1 sent, 2
 * delivered, 3 read.
 */
package com.obrivia.app.mqtt;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Chat_Table;
import com.obrivia.app.db.Crud;
import com.obrivia.app.db.Queue;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryDeal;
import com.obrivia.app.models.mqtt.category.CategoryDelete;
import com.obrivia.app.models.mqtt.category.Delivered;
import com.obrivia.app.models.mqtt.category.Edit;
import com.obrivia.app.models.mqtt.category.GroupCreate;
import com.obrivia.app.models.mqtt.category.Read;
import com.obrivia.app.models.mqtt.category.Text;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.LocalBroadcastManager;

import com.obrivia.app.models.mqtt.category.Presence;
import com.obrivia.app.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import local.Media;
import local.user.UserBackend;

import static com.obrivia.app.mqtt.Broker.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat through the broker (mosquitto on loopback, no TLS): what the conversation screens hand to
 * the MQTT service goes out on the peer's topic, and what arrives on the user's own topic is
 * stored and acknowledged.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class MessagingTest {

    /**
     * A stored message is found by its chat and its time: senderId must start with chatId and time
     * must match exactly. querySingle gives null when no row matches, which the delete and typing
     * checks rely on.
     */
    private static Chat row(String chatId, long time) {
        return SQLite.select().from(Chat.class).where(Chat_Table.senderId.like(chatId + "%"))
                .and(Chat_Table.time.eq(time)).querySingle();
    }

    /**
     * Turns the payload's data into text so tests can check for a substring instead of casting to
     * each data class.
     */
    private static String text(Payload payload) {
        return Payload.dataToString(payload.data);
    }

    @Test
    public void textsGoBothWaysWithDeliveryAndReadReceipts() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        MqttConnectionManagerService service = Broker.connect();

        // sent: stored as not sent (0), on the broker it becomes sent (1)
        long sent = System.currentTimeMillis();
        Payload hello = new Payload(7, me.id, me.username, new Text("hello"), sent);
        // The row is saved as not sent before publishing, so the sent mark has a row to update
        // when the publish completes.
        service.saveVerticalToDb(hello, true, asha.id);
        service.publishMessage(asha.id, hello);
        Payload got = asha.next();
        assertEquals(7, got.category);
        assertEquals(me.id, got.senderId);
        assertTrue(text(got).contains("hello"));
        // The status changes on the client's callback thread, so it is polled.
        await("sent mark", () -> row(asha.id, sent).status == 1);

        // her phone acknowledges it (2), then she reads it (3)
        asha.send(me.id, new Payload(1, asha.id, asha.username, new Delivered(sent), sent + 1));
        await("delivered mark", () -> row(asha.id, sent).status == 2);
        // Read carries the message times as a string, here the single time sent.
        asha.send(me.id, new Payload(2, asha.id, asha.username, new Read(String.valueOf(sent)), sent + 2));
        await("read mark", () -> row(asha.id, sent).status == 3);

        // received: stored under her id and acknowledged to her with the message's time
        long answered = sent + 3;
        asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("hi back"), answered));
        // The receipt is the next thing the peer sees: category 1, with Delivered holding the
        // incoming message's own time (sent + 3).
        Payload receipt = asha.next();
        assertEquals(1, receipt.category);
        assertEquals(answered, ((Delivered) receipt.data).time);
        Chat incoming = row(asha.id, answered);
        assertFalse(incoming.getMine());
        assertTrue(incoming.getData().contains("hi back"));
        asha.close();
    }

    @Test
    public void groupMessagesReachTheOtherMembersThroughTheBackend() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        Broker.Peer omar = new Broker.Peer("Omar");
        MqttConnectionManagerService service = Broker.connect();

        // nanoTime keeps group ids distinct between tests that share the broker and the database.
        String group = "group" + System.nanoTime();
        // Member ids and usernames are comma-joined in the same order, and the list includes the
        // signed-in user.
        Payload create = new Payload(3, group, me.id, me.username, new GroupCreate("Trip",
                asha.id + "," + omar.id + "," + me.id, asha.username + "," + omar.username + "," + me.username, "", ""),
                System.currentTimeMillis());
        // The group row is stored locally first, then the create is published, and the call
        // reports 1 here; both other members get category 3.
        Crud.createGroupInDb(create);
        assertEquals(1, service.publishCreateGroup(create));
        assertEquals(3, asha.next().category);
        assertEquals(3, omar.next().category);

        long time = System.currentTimeMillis();
        Payload hello = new Payload(7, group, me.id, me.username, new Text("hello all"), time);
        service.saveVerticalToDb(hello, true, group);
        service.publishMessage(group, hello);
        // Each other member sees the group as senderId and the author as memberId.
        for (Broker.Peer member : new Broker.Peer[]{asha, omar}) {
            Payload got = member.next();
            assertEquals(group, got.senderId);
            assertEquals(me.id, got.memberId);
        }

        // Omar writes to the group: stored under the group with him as member, receipt to him alone
        long reply = time + 1;
        // Omar publishes to the topic named "broker"; Asha gets it through the backend, and Omar
        // gets the receipt from the signed-in user as member of the group.
        omar.send("broker", new Payload(7, group, omar.id, omar.username, new Text("count me in"), reply));
        assertEquals(7, asha.next().category);
        Payload receipt = omar.next();
        assertEquals(1, receipt.category);
        assertEquals(group, receipt.senderId);
        assertEquals(me.id, receipt.memberId);
        await("group message", () -> row(group, reply) != null);
        assertEquals(omar.id, row(group, reply).getMemberId());
        asha.close();
        omar.close();
    }

    @Test
    public void outboxKeepsMessagesWhileOfflineAndSendsThemInOrder() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        // The service is created but never connected, so each publish goes into the Queue table:
        // three rows, nothing at the peer.
        ServiceController<MqttConnectionManagerService> created =
                Robolectric.buildService(MqttConnectionManagerService.class).create();
        long time = System.currentTimeMillis();
        for (int i = 1; i <= 3; i++) {
            created.get().publishMessage(asha.id, new Payload(7, me.id, me.username, new Text("m" + i), time + i));
        }
        assertEquals(3, SQLite.select().from(Queue.class).queryList().size());
        assertTrue(asha.received.isEmpty());

        // Connecting that same instance sends the queue out; the peer reads m1, m2, m3 in that
        // order, and the table is then emptied.
        Broker.connect(created);
        for (int i = 1; i <= 3; i++) {
            assertTrue(text(asha.next()).contains("m" + i));
        }
        await("outbox drained", () -> SQLite.select().from(Queue.class).queryList().isEmpty());
        asha.close();
    }

    @Test
    public void editsAndDeletesChangeTheStoredMessage() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        Broker.connect();

        long time = System.currentTimeMillis();
        asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("see you at 5"), time));
        // Consumes the delivery receipt for the text before the edit arrives.
        asha.next();
        // Edit names its target by the original time, with the new text before the old.
        asha.send(me.id, new Payload(16, asha.id, asha.username, new Edit(time, "see you at 6", "see you at 5"), time + 1));
        await("edit", () -> row(asha.id, time).getData().contains("see you at 6"));
        // The delete also targets by time, after which row() finds nothing.
        asha.send(me.id, new Payload(30, asha.id, asha.username, new CategoryDelete(time), time + 2));
        await("delete", () -> row(asha.id, time) == null);
        assertNull(row(asha.id, time));
        asha.close();
    }

    @Test
    public void presenceAndTypingAreKeptOnTheirOwnTopics() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        MqttConnectionManagerService service = Broker.connect();

        // Both are published retained, so the peer's later subscriptions still receive the current
        // values.
        service.publishPresence("online");
        service.publishTyping(asha.id, true);
        // retained: whoever looks later still sees the latest state
        asha.subscribe("presence/" + me.id);
        // The typing topic joins the user's id and then the peer's id with no separator.
        asha.subscribe("typing/" + me.id + asha.id);
        Map<String, Payload> states = new HashMap<>();
        // Raw messages are kept by topic until both topics have been seen; messages whose topic
        // lacks the user's id are skipped, and a repeat on the same topic replaces the earlier
        // one.
        while (states.size() < 2) {
            String[] message = asha.nextRaw();
            if (message[0].contains(me.id)) {
                states.put(message[0], Utility.makePayload(message[1]));
            }
        }
        assertTrue(Payload.dataToString(states.get("presence/" + me.id).data).contains("online"));
        assertEquals(17, states.get("typing/" + me.id + asha.id).category);

        // hers reaches the open screens
        List<String> seen = new ArrayList<>();
        // A local receiver for PRESENCE_UPDATE records action and senderId, standing in for an
        // open screen.
        LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction() + ":" + ((Payload) intent.getSerializableExtra("payload")).senderId);
            }
        }, new IntentFilter("PRESENCE_UPDATE"));
        asha.send(me.id, new Payload(0, asha.id, asha.username, new Presence("online"), System.currentTimeMillis()));
        await("presence update", () -> seen.contains("PRESENCE_UPDATE:" + asha.id));
        asha.close();
    }

    @Test
    public void aMessageWithNoOpenChatIsNotifiedAndAnsweredFromTheNotification() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        MqttConnectionManagerService service = Broker.connect();

        long time = System.currentTimeMillis();
        asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("are you coming?"), time));
        // Consumes the delivery receipt, which keeps it out of the reads further down.
        asha.next();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        await("notification", () -> replyAction(notifications, asha.id) != null);

        // The saved intent of the reply action is filled with a RemoteInput result under
        // KEY_TEXT_REPLY and handed straight to onStartCommand, as a tap on the notification's
        // reply would.
        Intent reply = shadowOf(replyAction(notifications, asha.id).actionIntent).getSavedIntent();
        Bundle answer = new Bundle();
        answer.putCharSequence(NotificationHandler.KEY_TEXT_REPLY, "on my way");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(NotificationHandler.KEY_TEXT_REPLY).build()}, reply, answer);
        service.onStartCommand(reply, 0, 2);

        // the answer, then the read receipt for what it answers (a repeat is dropped by time on her side)
        Payload text = asha.next();
        assertTrue(Payload.dataToString(text.data).contains("on my way"));
        Payload read = asha.next();
        // Any extra text payloads are skipped until the read receipt appears.
        while (read.category == 7) {
            read = asha.next();
        }
        assertEquals(2, read.category);
        // The receipt names the answered message by its original time, as a string.
        assertEquals(String.valueOf(time), ((Read) read.data).times);
        asha.close();
    }

    @Test
    public void aDealWithAPictureIsNotifiedWithThePicture() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        MqttConnectionManagerService service = Broker.connect();

        asha.send(me.id, new Payload(14, asha.id, asha.username,
                new CategoryDeal(Media.url("deals/501.png"), "Half off", "", "", "", "", ""), System.currentTimeMillis()));
        asha.next();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
        await("notification", () -> replyAction(notifications, asha.id) != null);
        // The reply action has to be the first action of a notification that also carries
        // EXTRA_PICTURE, so the picture belongs to this chat's notification.
        assertTrue(notifications.getAllNotifications().stream().anyMatch(shown -> shown.actions != null
                && shown.actions[0] == replyAction(notifications, asha.id) && shown.extras.get(Notification.EXTRA_PICTURE) != null));
        asha.close();
    }

    /** The reply action of the chat's notification (an earlier test's service may still post its own late). */
    private static Notification.Action replyAction(ShadowNotificationManager notifications, String chatId) {
        // Matches on the TO_ID extra of the first action's saved intent and returns the first
        // match, or null when none is posted yet.
        for (Notification notification : notifications.getAllNotifications()) {
            if (notification.actions != null && notification.actions.length > 0
                    && chatId.equals(shadowOf(notification.actions[0].actionIntent).getSavedIntent().getStringExtra("TO_ID"))) {
                return notification.actions[0];
            }
        }
        return null;
    }

    @Test
    public void stickersFilesLocationsAndContactsAreStoredAndAcknowledgedTypingIsOnlyShown() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        Broker.connect();

        long time = System.currentTimeMillis();
        // Each body stops before the closing brace; the loop adds senderId, name, time + i and the
        // brace. The typing one is last, with time + 4.
        String[] bodies = {
                "{\"category\":33,\"data\":{\"stickerUrl\":\"pack/smile.png\"}",
                "{\"category\":19,\"data\":{\"url\":\"asha123\",\"type\":\"jpg\",\"caption\":\"beach\"}",
                "{\"category\":41,\"data\":{\"name\":\"Cafe\",\"latitude\":\"19.07\",\"longitude\":\"72.87\"}",
                "{\"category\":40,\"data\":{\"name\":\"Ravi\",\"phonenumber\":\"+919800000009\",\"image\":\"\"}",
                "{\"category\":17,\"data\":{\"isTyping\":true}"};
        for (int i = 0; i < bodies.length; i++) {
            asha.sendRaw(me.id, bodies[i] + ",\"senderId\":\"" + asha.id + "\",\"name\":\"" + asha.username
                    + "\",\"time\":" + (time + i) + "}");
        }
        // each stored one is acknowledged (receipts go out from their own threads, in any order)
        Set<Long> acknowledged = new HashSet<>();
        // Four receipts are collected into a set because their order varies; a category other than
        // 1 fails at once.
        while (acknowledged.size() < 4) {
            Payload receipt = asha.next();
            assertEquals(1, receipt.category);
            acknowledged.add(((Delivered) receipt.data).time);
        }
        // Same order as the bodies, so index i pairs with time + i.
        int[] stored = {33, 19, 41, 40};
        for (int i = 0; i < stored.length; i++) {
            assertTrue(acknowledged.contains(time + i));
            assertEquals(stored[i], row(asha.id, time + i).getCategory());
        }
        assertTrue(row(asha.id, time + 1).getData().contains("beach"));
        // Allows any late typing receipt to arrive before checking that none came and that no row
        // was stored.
        Thread.sleep(300);
        for (String[] more : asha.received) {
            assertFalse(more[1].contains(String.valueOf(time + 4)));
        }
        assertNull(row(asha.id, time + 4));
        asha.close();
    }

    @Test
    public void secretChatsTravelOnThePlainTopicMarkedSecret() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.Peer asha = new Broker.Peer("Asha");
        MqttConnectionManagerService service = Broker.connect();

        long time = System.currentTimeMillis();
        // Sent to the secret chat, it reaches the peer with "secret" plus the user's id as
        // senderId.
        service.publishMessage("secret" + asha.id, new Payload(7, me.id, me.username, new Text("psst"), time));
        assertEquals("secret" + me.id, asha.next().senderId);

        // hers is filed under the secret chat, and acknowledged as secret
        asha.send(me.id, new Payload(7, "secret" + asha.id, asha.username, new Text("shh"), time + 1));
        Payload receipt = asha.next();
        assertEquals(1, receipt.category);
        assertEquals("secret" + me.id, receipt.senderId);
        // Her message is filed under "secret" plus her id, and the receipt goes back with "secret"
        // plus the user's id.
        assertTrue(row("secret" + asha.id, time + 1).getData().contains("shh"));
        asha.close();
    }
}
