/*
 * Holds chat metadata as public fields with matching getters and setters: a sender id, a member
 * id, a message count and an update time. It extends DBFlow's BaseModel. The four-argument
 * constructor sets every field in one step.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

public class ChatMeta extends BaseModel {

    public String senderId;


    public String memberId;


    public int messageCount;

    public long updateTime;


    /**
     * Leaves both ids null and both numbers 0, so the fields must be set afterwards through the
     * setters or directly.
     */
    public ChatMeta() {
    }

    public ChatMeta(String senderId, String memberId, int messageCount, long updateTime) {
        this.senderId = senderId;
        this.memberId = memberId;
        this.messageCount = messageCount;
        this.updateTime = updateTime;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
