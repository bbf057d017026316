/*
 * Holds the texts of one popup: a string id, a header, the body text and the label of its button.
 * Each is a plain String read and written through its own getter and setter, and all four stay
 * null until set; nothing here decides when the popup shows.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;

/**
 * A one-time popup on the restaurant list.
 */
public class PopupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String header;
    private String text;
    private String buttonText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }


}
