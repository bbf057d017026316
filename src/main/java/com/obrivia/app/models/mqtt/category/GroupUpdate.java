/*
 * Carries a change to an existing group: groupId picks the group, and the name, picture link and
 * thumbnail give its values. The constructor sets all four fields and each setter replaces one.
 * Nothing here marks which values differ from before, and null is stored as given.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

@SuppressWarnings("serial")
public class GroupUpdate extends Data {
    String groupId;
    String groupName;
    String pictureUrl;
    String thumb;

    public GroupUpdate(String groupId, String groupName, String pictureUrl, String thumb) {
        this.groupId = groupId;
        this.groupName = groupName;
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
