package com.obrivia.app.models.transaction;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This class defines the blocks which can be any type of transaction.
 * Each block consists of the transaction category defined by tCategory,
 * the tData type and the timestamp.
 */
public class Transaction {

    @SerializedName("tCategory")
    @Expose
    private int tCategory;

    @SerializedName("tData")
    @Expose
    private TData tData;

    /**
     * The wire key is lowercase "timestamp". The annotation, not the field name, decides which key
     * is read.
     */
    @SerializedName("timestamp")
    @Expose
    private long timeStamp;


    /**
     * Gson can build this class without calling the constructor, so fields it does not find keep
     * Java defaults: 0, null and 0L.
     */
    public Transaction(int tCategory, TData tData, long timeStamp) {
        this.tCategory = tCategory;
        this.tData = tData;
        this.timeStamp = timeStamp;
    }

    public int gettCategory() {
        return tCategory;
    }

    public void settCategory(int tCategory) {
        this.tCategory = tCategory;
    }

    public TData gettData() {
        return tData;
    }

    public void settData(TData tData) {
        this.tData = tData;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

}
