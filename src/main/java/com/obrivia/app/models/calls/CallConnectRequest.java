/*
 * Builds a call connect body from caller and callee ids, an integer category, the caller's
 * username and a long time. All values are fixed in the constructor.
 */
package com.obrivia.app.models.calls;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a call connect: caller, callee, call category, caller's username and the time.
 */
public class CallConnectRequest {

    @SerializedName("from")
    @Expose
    private String from;

    @SerializedName("to")
    @Expose
    private String to;

    @SerializedName("category")
    @Expose
    private int category;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("time")
    @Expose
    private long time;

    /**
     * from and to are both strings side by side, so swapping them compiles and reverses the
     * direction of the call.
     */
    public CallConnectRequest(String from, String to, int category, String username, long time) {
        this.from = from;
        this.to = to;
        this.category = category;
        this.username = username;
        this.time = time;
    }
}
