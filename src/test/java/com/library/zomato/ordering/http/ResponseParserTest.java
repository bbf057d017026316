/*
 * Feeds literal XML documents to ResponseParser's static parse methods and checks what they
 * return. It covers a payment answer with its nested tab, a refused cart returned as a positional
 * array, and an error document that parseTabInfo rejects by throwing.
 */
package com.library.zomato.ordering.http;

import com.library.zomato.ordering.data.PaymentResponse;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class ResponseParserTest {

    /**
     * Prepends the XML declaration and encodes the text as UTF-8, matching the declared encoding,
     * so each test passes only the body.
     */
    static InputStream xml(String s) {
        return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s).getBytes(StandardCharsets.UTF_8));
    }

    /** A pending payment carries the gateway pages and the order's tab; flags read "1" or "true". */
    @Test
    public void pendingPaymentKeepsGatewayAndTab() throws Exception {
        PaymentResponse pending = ResponseParser.parsePaymentResponse(xml("<response><status>pending</status><code>1</code>"
                + "<track_id>trk7</track_id><checkout_url>http://127.0.0.1/c</checkout_url><response_url>http://127.0.0.1/r</response_url>"
                + "<should_dismiss>true</should_dismiss><time_to_dismiss>30</time_to_dismiss><tab><id>7</id><status>1</status></tab></response>"));
        assertEquals("pending", pending.getStatus());
        assertEquals("http://127.0.0.1/c", pending.getCheckoutUrl());
        assertEquals("7", pending.getTab().getId());
        assertTrue(pending.shouldAppDismiss());
        assertEquals(30, pending.getTimeToDismiss());
    }

    /** A refused cart has no order but its failure code and reason; an error answer is not parsed at all. */
    @Test
    public void refusedCartAndErrorAnswers() throws Exception {
        // parseCart returns an Object array read by position: status, order (null when refused),
        // failure code, then message. assertEquals(3, cart[2]) boxes 3 to an Integer, so the code
        // must come back as an Integer, not a Long or a String.
        Object[] cart = ResponseParser.parseCart(xml("<cart><status>failed</status><failure_code>3</failure_code>"
                + "<message>Old special is no longer on the menu.</message></cart>"));
        assertEquals("failed", cart[0]);
        assertNull(cart[1]);
        assertEquals(3, cart[2]);
        assertEquals("Old special is no longer on the menu.", cart[3]);
        try {
            // The error's message text becomes the IllegalStateException's message, which the
            // catch below compares.
            ResponseParser.parseTabInfo(xml("<error><message>No such order</message></error>"));
            fail("an error answer must not give a tab");
        } catch (IllegalStateException expected) {
            assertEquals("No such order", expected.getMessage());
        }
    }
}
