/*
 * Checks that ChatOverview equality for list lookup depends on the id alone.
 */
package com.obrivia.app.models.mqtt;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class ChatOverviewTest {

    @Test
    public void chatRowsAreFoundByTheirId() {
        List<ChatOverview> rows = Arrays.asList(
                new ChatOverview(7, "bot", "Bot", 0, 1L, 1, "hi", false, "", false, false, false, 1),
                new ChatOverview(7, "user42", "Ann", 2, 2L, 2, "yo", true, "", false, false, false, 3));

        // The probe differs from the row in every field but the id, yet indexOf finds it, since
        // equals matches on the id only.
        assertEquals(1, rows.indexOf(new ChatOverview("user42")));
        // "user4" is a prefix of "user42" but is not equal to it, so there is no match.
        assertEquals(-1, rows.indexOf(new ChatOverview("user4")));
    }
}
