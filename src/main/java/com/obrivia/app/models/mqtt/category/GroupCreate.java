/*
 * Holds the details of a newly created group: its name, member values, member usernames, a picture
 * link and a thumbnail, all as single strings. Members and their usernames are each one String
 * rather than a list. Any separation of several members therefore lies in the text itself and is
 * not parsed here. The constructor fills all five fields, and the accessors read or replace them
 * one by one without checks.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

@SuppressWarnings("serial")
public class GroupCreate extends Data {
    String groupName;
    String members;
    String membersUsernames;
    String pictureUrl;
    String thumb;

    public GroupCreate(String groupName, String members, String membersUsernames, String pictureUrl, String thumb) {
        this.groupName = groupName;
        this.members = members;
        this.membersUsernames = membersUsernames;
        this.pictureUrl = pictureUrl;
        this.thumb = thumb;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public String getMembersUsernames() {
        return membersUsernames;
    }

    public void setMembersUsernames(String membersUsernames) {
        this.membersUsernames = membersUsernames;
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
