/*
 * Two Robolectric tests write a half-done transfer into the progress tables, then call
 * MqttConnectionManagerService.startCommand to see how the service handles it on its next start.
 * Each test signs in through Broker, binds the created service to the local broker and opens a
 * peer. The download test puts an object in the local S3 store and has the peer send a file
 * message for it. The upload test lets ActivityConversation begin a real upload. After the
 * restart, the download test checks the chat row and the conversation screen, and the upload test
 * waits for the file message at the peer and compares the stored object.
 */
package com.obrivia.app.features.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.google.gson.Gson;
import com.obrivia.app.R;
import com.obrivia.app.application.MainApplication;
import com.obrivia.app.constants.AmazonConst;
import com.obrivia.app.db.Chat;
import com.obrivia.app.db.Chat_Table;
import com.obrivia.app.db.FileDownloadProgressDBModel;
import com.obrivia.app.db.FileUploadProgressDBModel;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.mqtt.Broker;
import com.obrivia.app.mqtt.MqttConnectionManagerService;
import com.obrivia.app.utils.Utility;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import local.LocalServers;
import local.user.UserBackend;

/**
 * A download cut off when the app stopped is shown as failed when the chat service starts
 * again, offered for download anew and fetched from the store; an upload cut off goes up then
 * and out to the other person.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UnfinishedTransfersTest {

    @Test
    public void aCutOffDownloadIsMarkedFailedOnStartAndFetchedAgain() throws Exception {
        UserBackend.User me = Broker.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ServiceController<MqttConnectionManagerService> service = Robolectric.buildService(MqttConnectionManagerService.class).create();
        // The service is only created here, not started; its start is replayed later with
        // startCommand, after the progress row is in place.
        Broker.serveBinds(Broker.connect(service));
        Broker.Peer asha = new Broker.Peer("Asha");
        // nanoTime makes the key unique, so the object fetched later can only come from this run,
        // even against a store kept between runs.
        String key = "asha-plan-" + System.nanoTime();
        byte[] content = "%PDF-1.4 plan".getBytes("UTF-8");
        // The object is stored under "bucket/key", the same path form the upload test reads back
        // with object().
        LocalServers.ensureStarted().s3.put(AmazonConst.FLOCHAT_BUCKET + "/" + key, content);
        long time = System.currentTimeMillis();
        // The message time links the chat row, the progress row and the saved file name checked
        // below.
        asha.send(me.id, new Payload(19, asha.id, asha.username, new CategoryFile(key, "pdf", "plan", false, "", 0), time));
        asha.next();

        // its download had begun (a few bytes in) when the app was stopped
        FileDownloadProgressDBModel cut = new FileDownloadProgressDBModel();
        // The progress row is tied to the message by its store key, chat time and peer id.
        cut.setUrl(key);
        cut.setChatTime(time);
        cut.setToId(asha.id);
        cut.setFileType("pdf");
        cut.setThumb("");
        // 4 bytes out of content.length makes the row read as begun but not finished.
        cut.setCurrentByteUploaded(4);
        cut.setTotolByteToBeUploaded(content.length);
        cut.setStatus(0);
        cut.save();
        // the service's next start (a restart or its keep-alive alarm)
        service.startCommand(0, 2);
        // The chat row is found by the message time set above, and its data column holds the
        // CategoryFile as JSON.
        Chat row = SQLite.select().from(Chat.class).where(Chat_Table.time.eq(time)).querySingle();
        CategoryFile marked = new Gson().fromJson(row.getData(), CategoryFile.class);
        // Both values are read back from the stored JSON, so the restart must have saved the
        // changed message, not only changed it in memory.
        assertEquals(2, marked.getUploadStatus());
        assertFalse(marked.isDownloaded());

        ActivityConversation chat = Robolectric.buildActivity(ActivityConversation.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityConversation.class)
                        .putExtra("SENDER_ID", asha.id).putExtra("TITLE", asha.username)).setup().get();
        RecyclerView messages = chat.findViewById(R.id.recyclerView);
        // Measuring and laying out by hand gives the list a 480 by 1600 size so the RecyclerView
        // binds its rows; without it no row view can be found.
        messages.measure(0, 0);
        messages.layout(0, 0, 480, 1600);
        // Runs work posted to the main thread, such as the adapter's first bind.
        ShadowLooper.idleMainLooper();
        // it is offered for download again, as if never begun
        View download = messages.findViewById(R.id.image_button_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        // The click starts the download, which runs through started services, so the wait below
        // keeps running them.
        download.performClick();
        // The expected path comes from Utility.getFileName with the same type and chat time, so
        // the fetched file must be saved under that name.
        File saved = Utility.getFileName("pdf", time);
        // The wait ends only when the file exists and its length equals the stored content; a
        // partly written file keeps it polling.
        Broker.await("file fetched", () -> {
            Broker.runStartedServices();
            return saved.exists() && saved.length() == content.length;
        });
        // Comparing the bytes catches a file that has the right length but the wrong content.
        assertArrayEquals(content, Files.readAllBytes(saved.toPath()));
        asha.close();
    }

    @Test
    public void aCutOffUploadGoesUpOnStartAndReachesThePeer() throws Exception {
        UserBackend.User me = Broker.signIn();
        ServiceController<MqttConnectionManagerService> service = Robolectric.buildService(MqttConnectionManagerService.class).create();
        Broker.serveBinds(Broker.connect(service));
        Broker.Peer asha = new Broker.Peer("Asha");
        // The file sits in the app's cache dir, and its content carries nanoTime so the object
        // compared at the end can only come from this run.
        File document = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        byte[] content = ("%PDF-1.4 plan " + System.nanoTime()).getBytes("UTF-8");
        Files.write(document.toPath(), content);
        // FILE_PATH makes the conversation send this file on setup, which begins the upload and
        // writes the FileUploadProgressDBModel row read below.
        Robolectric.buildActivity(ActivityConversation.class, new Intent(RuntimeEnvironment.getApplication(),
                ActivityConversation.class).putExtra("SENDER_ID", asha.id).putExtra("TITLE", asha.username)
                .putExtra("FILE_PATH", document.getAbsolutePath())).setup();
        ShadowLooper.idleMainLooper();

        // the app was stopped with the upload a few bytes in: its transfer went no further, nothing
        // listens to it any more, and its row is as the first progress left it (with the transfer's id)
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // LISTENERS is a static map in the AWS transfer library, read with get(null); clearing it
        // by reflection removes the listeners of the first attempt, so no progress reaches them.
        Field listeners = Class.forName("com.amazonaws.mobileconnectors.s3.transferutility.TransferStatusUpdater")
                .getDeclaredField("LISTENERS");
        listeners.setAccessible(true);
        ((Map<?, ?>) listeners.get(null)).clear();
        FileUploadProgressDBModel cut = SQLite.select().from(FileUploadProgressDBModel.class).querySingle();
        // The transfer id is taken from the TransferUtility's first UPLOAD record, so the row
        // points at the transfer the restarted service will find.
        cut.setTransferId(Utility.getTransferUtility().getTransfersWithType(TransferType.UPLOAD).get(0).getId());
        cut.setCurrentByteUploaded(4);
        cut.setStatus(0);
        cut.save();
        // the service's next start
        service.startCommand(0, 2);
        // The wait ends at the first payload the peer gets; the lines below then require it to be
        // the file message.
        Broker.await("the file sent", () -> {
            Broker.runStartedServices();
            return !asha.received.isEmpty();
        });
        Payload sent = asha.next();
        assertEquals(19, sent.category);
        String key = ((CategoryFile) sent.data).getUrl();
        // Uploaded keys begin with the sender's username.
        assertTrue(key.startsWith(me.username));
        // The store must hold exactly the bytes written to the file before the cut.
        assertArrayEquals(content, LocalServers.ensureStarted().s3.object(AmazonConst.FLOCHAT_BUCKET + "/" + key));
        asha.close();
    }
}
