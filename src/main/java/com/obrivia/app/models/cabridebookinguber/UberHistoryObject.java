/*
 * Gson model for a ride history reply: a count together with the list of UberHistory entries read
 * from "history".
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UberHistoryObject {

    @Expose
    @SerializedName("count")
    private int count;
    @Expose
    @SerializedName("history")
    private ArrayList<UberHistory> uberHistoryList = null;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<UberHistory> getUberHistoryList() {
        return uberHistoryList;
    }

    public void setUberHistoryList(ArrayList<UberHistory> uberHistoryList) {
        this.uberHistoryList = uberHistoryList;
    }
}
