/*
 * Starts SplashActivity with an ACTION_SEND intent, as another app would, and follows the intent
 * it forwards to ActivityChat. In each test a peer first sends a text so the chat list has one
 * row, and picking that row in FragmentChats shows a confirm dialog. For shared text, confirming
 * sends a payload that the peer receives. For a JPEG in the cache dir, the home screen first holds
 * a payload in MainApplication, and confirming opens ActivityConversation for the peer with a
 * FILE_PATH ending in a JPEG extension.
 */
package com.obrivia.app.features.onBoarding;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.features.chat.ActivityChat;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.conversationoverview.FragmentChats;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.Text;
import com.obrivia.app.mqtt.Broker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import local.user.UserBackend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A picture or a text shared from another app: the splash screen hands it to the home screen, which
 * keeps it until the user picks a chat and confirms; the text is sent, the chat opens with the file
 * to send.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class ShareTest {

    @Test
    public void aTextSharedFromAnotherAppIsSentToTheChatPickedInTheList() throws Exception {
        UserBackend.User me = Broker.signIn();
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        // The peer's message creates the one chat row the list shows.
        asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("send me the address"), System.currentTimeMillis()));
        asha.next();

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "12 Hill Road");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        // The splash's forwarded intent, carrying the shared text, builds the home screen.
        ActivityChat home = Robolectric.buildActivity(ActivityChat.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView list = chatList(home).getView().findViewById(R.id.recyclerView);
        // Waits for exactly one row, so index 0 is the peer's chat.
        Broker.await("chat row", () -> list.getAdapter().getItemCount() == 1);
        chatList(home).chatItemClicked(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Payload sent = asha.next();
        // Other payloads may reach the peer first, so it keeps reading until the category 7
        // payload, the number the peer itself sent its text with.
        while (sent.category != 7) {
            sent = asha.next();
        }
        assertTrue(Payload.dataToString(sent.data).contains("12 Hill Road"));
        asha.close();
    }

    /**
     * Returns the first FragmentChats among the home screen's fragments; a home screen without one
     * fails the test.
     */
    private static FragmentChats chatList(ActivityChat home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentChats) {
                return (FragmentChats) fragment;
            }
        }
        throw new AssertionError("no chat list");
    }

    @Test
    public void aPictureSharedFromAnotherAppGoesToTheChatPickedInTheList() throws Exception {
        UserBackend.User me = Broker.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Broker.serveBinds(Broker.connect());
        Broker.Peer asha = new Broker.Peer("Asha");
        asha.send(me.id, new Payload(7, asha.id, asha.username, new Text("send me the photo"), System.currentTimeMillis()));
        asha.next();

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A few bytes are enough, since the file's content is never checked.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // The picture is shared as a file Uri in EXTRA_STREAM with image/jpeg as its type.
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        Intent forwarded = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityChat.class.getName(), forwarded.getComponent().getClassName());

        ActivityChat home = Robolectric.buildActivity(ActivityChat.class, forwarded).setup().get();
        // Before any chat is picked, the home screen holds the shared picture as a payload with
        // category 19, the number the file tests send files with.
        assertEquals(19, MainApplication.payload.category);
        FragmentChats chats = chatList(home);
        RecyclerView list = chats.getView().findViewById(R.id.recyclerView);
        Broker.await("chat row", () -> list.getAdapter().getItemCount() == 1);
        chats.chatItemClicked(0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog text is read through android.R.id.message and must begin with "Share with".
        assertTrue(((android.widget.TextView) confirm.findViewById(android.R.id.message)).getText().toString().startsWith("Share with"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chat opens after the click returns, so the wait uses peekNextStartedActivity, which
        // leaves the intent for the next line to take.
        Broker.await("chat opened", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ActivityConversation.class.getName(), chat.getComponent().getClassName());
        assertEquals(asha.id, chat.getStringExtra("SENDER_ID"));
        // Either JPEG extension is accepted for the path passed on.
        assertTrue(chat.getStringExtra("FILE_PATH").endsWith(".jpeg") || chat.getStringExtra("FILE_PATH").endsWith(".jpg"));
        asha.close();
    }
}
