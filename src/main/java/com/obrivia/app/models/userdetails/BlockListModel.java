/*
 * Mutable holder for three block-list values: a block-list string, a blocked id and a blocked
 * flag. They can be set together in one call or one at a time, and each getter returns the last
 * value set.
 */
package com.obrivia.app.models.userdetails;

/**
 * This model class is used for updating the BlockList
 *
 */

public class BlockListModel {

    private String blockList;
    private String blockedId;
    private boolean isBlocked;


    /**
     * Overwrites all three fields in one call.
     */
    public void setBlockList(String blockList, String blockedId, boolean isBlocked) {
        this.blockList = blockList;
        this.blockedId = blockedId;
        this.isBlocked = isBlocked;
    }

    public String getBlockList() {
        return blockList;
    }

    public void setBlockList(String blockList) {
        this.blockList = blockList;
    }

    public String getBlockedId() {
        return blockedId;
    }

    public void setBlockedId(String blockedId) {
        this.blockedId = blockedId;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }
}
