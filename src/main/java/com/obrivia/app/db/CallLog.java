/*
 * A database row for one entry of the call log, as read by Crud.getCallLogs.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * One call: its room id ("&lt;caller id&gt;_&lt;start time in ms&gt;", the key), category (37 video,
 * 38 audio, 39 teleport), state (1 incoming, 2 outgoing, 3 missed) and the other person's id.
 */
public class CallLog extends BaseModel {

    public String roomId;
    public int category;
    public int state;
    public String callee;

    /**
     * The database library builds rows through this no-argument constructor before it fills the
     * fields.
     */
    public CallLog() {
    }

    public CallLog(String roomId, int category, int state, String callee) {
        this.roomId = roomId;
        this.category = category;
        this.state = state;
        this.callee = callee;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    /**
     * Only changes the field; the row is not written until the caller saves or updates the model.
     */
    public void setState(int state) {
        this.state = state;
    }
}
