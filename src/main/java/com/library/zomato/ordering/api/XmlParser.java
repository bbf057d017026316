/*
 * Thin entry point that forwards cart parsing to ResponseParser.parseCart, returning its result
 * array and exceptions unchanged.
 */
package com.library.zomato.ordering.api;

import com.library.zomato.ordering.http.ResponseParser;

import java.io.InputStream;

/**
 * Parses the priced cart; the work is done by ResponseParser.parseCart.
 */
public class XmlParser {

    public static Object[] parseCart(InputStream in) throws Exception {
        return ResponseParser.parseCart(in);
    }
}
