/*
 * Exercises Utility's static helpers. makePayload parses a JSON message into a Payload whose data
 * field is typed by the numeric category. getNewBlockList adds or removes one id in a
 * comma-separated list. getFileName and getInternalFileName pick a folder and a name for a chat
 * file from its extension and a millisecond time. Robolectric is needed because the internal path
 * comes from the application context's files directory.
 */
package com.obrivia.app.utils;

import com.obrivia.app.application.MainApplication;
import com.obrivia.app.models.mqtt.Payload;
import com.obrivia.app.models.mqtt.category.CategoryFile;
import com.obrivia.app.models.mqtt.category.Multiple;
import com.obrivia.app.models.mqtt.category.Read;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the MQTT service and the chat screens rest on: a message body becomes the data class
 * of its category, block lists toggle whole ids, and chat files are named and filed by type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class UtilityTest {

    @Test
    public void messageBodiesAreReadIntoTheirCategorysDataClass() {
        // Category 2 selects Read, and the JSON number 5 comes back as the Long time 5.
        Payload read = Utility.makePayload("{\"category\":2,\"senderId\":\"u2\",\"time\":5,\"data\":{\"times\":\"1,2\"}}");
        assertTrue(read.data instanceof Read);
        assertEquals("1,2", ((Read) read.data).times);
        assertEquals("u2", read.senderId);
        assertEquals(Long.valueOf(5), read.time);

        // Category 19 gives CategoryFile, and category 18 gives Multiple.MultipleRestaurant even
        // when the data object is empty.
        Payload file = Utility.makePayload("{\"category\":19,\"senderId\":\"u2\",\"data\":{\"url\":\"k\",\"type\":\"jpg\"}}");
        assertEquals("jpg", ((CategoryFile) file.data).getType());
        Payload cards = Utility.makePayload("{\"category\":18,\"senderId\":\"bot\",\"data\":{}}");
        assertTrue(cards.data instanceof Multiple.MultipleRestaurant);

        // Not a payload: the control word, broken JSON, no category.
        assertNull(Utility.makePayload("deactivate"));
        // Each of these returns null and throws nothing, so callers have to check for null before
        // reading data.
        assertNull(Utility.makePayload("{\"category\":"));
        // A message without a category is rejected even when it has a sender.
        assertNull(Utility.makePayload("{\"senderId\":\"u2\"}"));
    }

    @Test
    public void blockListsToggleWholeIds() {
        // An absent id is appended (to an empty list it becomes the whole list) and a present one
        // is removed. Matching is by whole id: u1 is added beside u12 rather than found inside it,
        // and removing u1 from u1,u12 leaves u12 with no stray comma.
        assertEquals("u1", Utility.getNewBlockList("", "u1"));
        assertEquals("u12,u1", Utility.getNewBlockList("u12", "u1"));
        assertEquals("u12", Utility.getNewBlockList("u1,u12", "u1"));
    }

    @Test
    public void chatFilesAreNamedAndFiledByType() {
        // A fixed time makes the name checkable: the millisecond value appears verbatim after an
        // eight-digit field, with the extension kept.
        long time = 1520856000000L;
        File picture = Utility.getFileName("jpg", time);
        assertEquals("Flochat Images", picture.getParentFile().getName());
        assertTrue(picture.getName().matches("IMG-\\d{8}-FLOCHAT-1520856000000\\.jpg"));
        // A pdf goes to a separate documents folder, and an unknown extension such as xyz gets an
        // OTHERS- prefix instead of IMG-.
        assertEquals("Flochat Documents", Utility.getFileName("pdf", time).getParentFile().getName());
        assertTrue(Utility.getFileName("xyz", time).getName().startsWith("OTHERS-"));
        // Secret chats keep theirs in private storage.
        assertTrue(Utility.getInternalFileName("jpg", time).getAbsolutePath()
                .startsWith(MainApplication.mContext.getFilesDir().getAbsolutePath()));
    }
}
