/*
 * Chat-list row built by the full constructor and then updated in place through setters, while its
 * identity rests on id alone: equals and hashCode read only id, so a key from the one-argument
 * constructor matches a full row in lists, sets and map keys.
 */
package com.obrivia.app.models.mqtt;

import java.io.Serializable;

/**
 * One row of the chat list: the peer or group id with its last message. Rows are the same row
 * when their ids are equal, so a list can be searched with {@code indexOf(new ChatOverview(id))}.
 */
public class ChatOverview implements Serializable {

    private int category;
    /**
     * id must not change while the row sits in a HashSet or serves as a HashMap key, since
     * hashCode derives from it; no setter exists, so it is fixed after construction.
     */
    private String id;
    private String name;
    private int unreadCount;
    private long time;
    private int status;
    private String lastMessage;
    private boolean isMine;
    private String thumb;
    private boolean isMuted;
    private boolean hasLeft;
    private boolean blocked;
    private int placeHolder;

    /**
     * A key for list searches: only the id is set.
     */
    public ChatOverview(String id) {
        // Every other field keeps its default of 0, null or false, so this object is only fit for
        // equality lookups, not for display.
        this.id = id;
    }

    public ChatOverview(int category, String id, String name, int unreadCount, long time, int status,
                        String lastMessage, boolean isMine, String thumb, boolean isMuted,
                        boolean hasLeft, boolean blocked, int placeHolder) {
        this.category = category;
        this.id = id;
        this.name = name;
        this.unreadCount = unreadCount;
        this.time = time;
        this.status = status;
        this.lastMessage = lastMessage;
        this.isMine = isMine;
        this.thumb = thumb;
        this.isMuted = isMuted;
        this.hasLeft = hasLeft;
        this.blocked = blocked;
        this.placeHolder = placeHolder;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean getIsMine() {
        return isMine;
    }

    public void setIsMine(boolean isMine) {
        this.isMine = isMine;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public boolean isHasLeft() {
        return hasLeft;
    }

    public void setHasLeft(boolean hasLeft) {
        this.hasLeft = hasLeft;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getPlaceHolder() {
        return placeHolder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses and is false for null, so equals(null) returns false
        // without a separate check.
        if (!(o instanceof ChatOverview)) {
            return false;
        }
        String otherId = ((ChatOverview) o).id;
        // Two rows with null ids are equal; for example, two rows with id "a" match even if their
        // name and unreadCount differ, while "a" and null do not.
        return id != null ? id.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, in step with equals treating two null ids as equal, so equal rows
        // always share a hash.
        return id != null ? id.hashCode() : 0;
    }
}
