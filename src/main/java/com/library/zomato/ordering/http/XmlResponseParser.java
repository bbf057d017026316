/*
 * Rejects a DOM response that is null, has no root element or carries an error element, by
 * throwing IllegalStateException with that element's text.
 */
package com.library.zomato.ordering.http;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Checks a DOM response before its fields are read.
 */
public class XmlResponseParser {

    /**
     * Normalises the document. Throws when it has no root element or when the server answered
     * with an {@code <error>} element.
     */
    public static void validateDocument(Document document) {
        if (document == null || document.getDocumentElement() == null) {
            throw new IllegalStateException("empty response");
        }
        // Normalising merges adjacent text nodes, so getTextContent below returns the message as
        // one string.
        document.getDocumentElement().normalize();
        Element root = document.getDocumentElement();
        NodeList errors = root.getElementsByTagName("error");
        // An error root wins; otherwise the first error element in document order, at any depth,
        // supplies the message.
        if ("error".equals(root.getTagName()) || errors.getLength() > 0) {
            Element error = "error".equals(root.getTagName()) ? root : (Element) errors.item(0);
            throw new IllegalStateException(error.getTextContent());
        }
    }

    public static void handleDocument(Document document) {
        validateDocument(document);
    }
}
