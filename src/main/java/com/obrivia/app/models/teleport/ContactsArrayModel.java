/*
 * Write-only request body for Gson. An unset pageNo is sent as 0, and an unset contacts array is
 * left out unless nulls are serialized.
 */
package com.obrivia.app.models.teleport;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the teleport user list: the contacts' ids and the page.
 */
public class ContactsArrayModel {

    @SerializedName("contacts")
    @Expose
    private String[] contacts;

    @SerializedName("pageNo")
    @Expose
    private int pageNo;

    public void setContacts(String[] contacts) {
        this.contacts = contacts;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }
}
