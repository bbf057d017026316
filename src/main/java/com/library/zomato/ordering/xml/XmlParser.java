/*
 * Buffers a whole response stream into a UTF-8 string at construction. That string is then served
 * as text, as a fresh byte stream, or through one lazily created XmlPullParser over it. All the
 * reading methods share that parser, so the position moved by advance, getText and next carries
 * over between calls. Parse errors are swallowed and come back as false, empty, null, 0 or
 * END_DOCUMENT. A typical read advances to a start tag, takes getName, then takes getText, which
 * leaves the parser on the end tag ready for the next advance.
 */
package com.library.zomato.ordering.xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

/**
 * A pull reader over a response body, element by element. The body is read whole first, so
 * {@link #getContent()} also gives it as text (for the answers that are JSON).
 * <p>
 * The event numbers are those of XmlPullParser: {@code advance(START_TAG = 2)} moves to the next
 * element, {@code advance(TEXT = 4)} moves on past the text just read to the next element, and
 * {@code advance(END_DOCUMENT = 1)} skips to the end. A loop reads name/value pairs like this:
 * <pre>
 * if (p.advance(2)) do { name = p.getString(p.getName()); value = p.getString(p.getText()); } while (p.advance(4));
 * </pre>
 */
public class XmlParser {

    public static final int END_DOCUMENT = XmlPullParser.END_DOCUMENT;
    public static final int START_TAG = XmlPullParser.START_TAG;
    public static final int TEXT = XmlPullParser.TEXT;

    private final String content;
    private XmlPullParser parser;

    public XmlParser(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null stream gives empty content rather than an error.
        if (in != null) {
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
        }
        // The bytes are always decoded as UTF-8.
        content = out.toString("UTF-8");
    }

    /** The whole body as text. */
    public String getContent() {
        return content;
    }

    public InputStream getContentStream() {
        try {
            // Each call builds a new stream over a re-encoding of the text, so each caller reads
            // from the start independently.
            return new ByteArrayInputStream(content.getBytes("UTF-8"));
        } catch (IOException e) {
            return new ByteArrayInputStream(new byte[0]);
        }
    }

    private XmlPullParser parser() throws XmlPullParserException {
        if (parser == null) {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            // Created on first use, so a body only read through getContent never builds a parser.
            parser.setInput(new StringReader(content));
        }
        return parser;
    }

    /**
     * Moves to the next element start (event START_TAG or TEXT) or to the end (END_DOCUMENT).
     * Returns false when the document ends first or cannot be read.
     */
    public boolean advance(int event) {
        try {
            XmlPullParser p = parser();
            int type = p.getEventType();
            // END_DOCUMENT skips every remaining event and always reports true, even when already
            // at the end.
            if (event == END_DOCUMENT) {
                while (type != XmlPullParser.END_DOCUMENT) {
                    type = p.next();
                }
                return true;
            }
            // The do-while always steps at least once, so calling this while on a start tag moves
            // to the next one, a child first. START_TAG and TEXT behave the same here; only
            // END_DOCUMENT changes the path.
            do {
                type = p.next();
            } while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
            // Returns false at the end of the document. A parse error also gives false through the
            // catch.
            return type == XmlPullParser.START_TAG;
        } catch (Exception e) {
            return false;
        }
    }

    /** The name of the current element. */
    public String getName() {
        try {
            return parser().getName();
        } catch (XmlPullParserException e) {
            return null;
        }
    }

    /** The text of the current element; the reader then stands on its end. */
    public String getText() {
        try {
            // nextText needs the parser on a start tag and leaves it on the matching end tag. An
            // element with child elements makes it throw, which is returned as "".
            return parser().nextText();
        } catch (Exception e) {
            return "";
        }
    }

    /** A token read by getName or getText as a string ("" for none). */
    public String getString(String token) {
        // Null becomes "" and whitespace is trimmed, so " 12\n" reads as "12".
        return token == null ? "" : token.trim();
    }

    /** The depth of the current element (1 = the root). */
    public int getDepth() {
        try {
            return parser().getDepth();
        } catch (XmlPullParserException e) {
            return 0;
        }
    }

    /** The current event (END_TAG = 3 after an element's text was read). */
    public int getEventType() {
        try {
            return parser().getEventType();
        } catch (XmlPullParserException e) {
            return END_DOCUMENT;
        }
    }

    /** Moves to the next event of any kind. */
    public int next() {
        try {
            return parser().next();
        } catch (Exception e) {
            // An error reads as the end, so loops that run until END_DOCUMENT still stop.
            return END_DOCUMENT;
        }
    }

    /**
     * currentToken, nextToken and tokenText call getName, getText and getString and behave exactly
     * the same.
     */
    public String currentToken() {
        return getName();
    }

    public String nextToken() {
        return getText();
    }

    public String tokenText(String token) {
        return getString(token);
    }
}
