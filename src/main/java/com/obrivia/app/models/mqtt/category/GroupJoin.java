/*
 * Describes members joining an existing group, identified by groupId, together with the group's
 * name, picture link and thumbnail. Membership is split into old and new sets. Each set is given
 * as two strings, the member values and their usernames, and neither is parsed into a list. The
 * eight-argument constructor fills every field in declaration order, and each getter and setter
 * handles one field without validation.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

@SuppressWarnings("serial")
public class GroupJoin extends Data {
    String groupId;
    String groupName;
    /**
     * Old and new member fields are separate strings. Nothing here merges them or checks that a
     * member appears in only one of them.
     */
    String oldMembers;
    String oldMembersUsernames;
    String newMembers;
    String newMembersUsernames;
    String pictureUrl;
    String thumb;

    /**
     * All eight parameters are String, so a swap such as oldMembers with newMembers compiles and
     * stores the values in the wrong fields.
     */
    public GroupJoin(String groupId, String groupName, String oldMembers, String oldMembersUsernames, String newMembers, String newMembersUsernames, String pictureUrl, String thumb) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.oldMembers = oldMembers;
        this.oldMembersUsernames = oldMembersUsernames;
        this.newMembers = newMembers;
        this.newMembersUsernames = newMembersUsernames;
        this.pictureUrl = pictureUrl;
        this.thumb = thumb;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOldMembers() {
        return oldMembers;
    }

    public void setOldMembers(String oldMembers) {
        this.oldMembers = oldMembers;
    }

    public String getOldMembersUsernames() {
        return oldMembersUsernames;
    }

    public void setOldMembersUsernames(String oldMembersUsernames) {
        this.oldMembersUsernames = oldMembersUsernames;
    }

    public String getNewMembers() {
        return newMembers;
    }

    public void setNewMembers(String newMembers) {
        this.newMembers = newMembers;
    }

    public String getNewMembersUsernames() {
        return newMembersUsernames;
    }

    public void setNewMembersUsernames(String newMembersUsernames) {
        this.newMembersUsernames = newMembersUsernames;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
