/*
 * A database row holding one chat message; Crud reads and writes its public fields directly.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/**
 * One chat message row. senderId is "&lt;peer or group id&gt;:&lt;running count&gt;" (the key);
 * time is the message's time and identifies it within a chat. In a group, readTimes/readMembers and
 * deliveredTimes/deliveredMembers are comma-joined lists kept in step by position.
 */
public class Chat extends BaseModel implements Serializable {

    public String senderId;
    public String memberId;
    /**
     * Can be null, and Crud treats null as a message that is not mine, so it counts as unread.
     */
    public Boolean isMine;
    public int category;
    public String data;
    /**
     * Crud treats 3 as read, and updateRead only ever raises the status to 3.
     */
    public int status;
    /**
     * Can be null; Crud sorts a null time as 0, which puts it first.
     */
    public Long time;
    /**
     * Crud.updateRead stores a single read time here, not a list.
     */
    public String readTimes;
    public String deliveredTimes;
    public String readMembers;
    public String deliveredMembers;

    public Boolean getMine() {
        return isMine;
    }

    public int getCategory() {
        return category;
    }

    public String getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public Long getTime() {
        return time;
    }

    public String getMemberId() {
        return memberId;
    }
}
