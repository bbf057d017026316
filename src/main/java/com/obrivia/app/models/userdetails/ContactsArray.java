/*
 * Gson wrapper around the "contacts" array of Contacts; it is null, not empty, when the key is
 * missing.
 */
package com.obrivia.app.models.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The contacts who use the app.
 */
public class ContactsArray {

    @SerializedName("contacts")
    @Expose
    private List<Contacts> contacts;

    public List<Contacts> getContacts() {
        return contacts;
    }
}
