/*
 * Holds one call-log entry that cannot change after construction; each getter returns its
 * constructor argument as given.
 */
package com.obrivia.app.models;

/**
 * One row of the call log: the other person's id, name and thumbnail, the call's start time, its
 * type (37 video, 38 audio, else teleport) and state (1 incoming, 2 outgoing, 3 missed).
 */
public class Calls {

    private String id;
    private String name;
    private String thumb;
    private long time;
    private int callType;
    private int callState;

    /**
     * No value is checked or copied: a null id or name, or a type or state code outside the listed
     * ones, is stored as passed.
     */
    public Calls(String id, String name, String thumb, long time, int callType, int callState) {
        this.id = id;
        this.name = name;
        this.thumb = thumb;
        this.time = time;
        this.callType = callType;
        this.callState = callState;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public long getTime() {
        return time;
    }

    public int getCallType() {
        return callType;
    }

    public int getCallState() {
        return callState;
    }
}
