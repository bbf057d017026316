/*
 * Records which member left a group, along with an admin id and username, all as strings from the
 * constructor; there are getters for the member and admin pairs but not for the group id.
 */
package com.obrivia.app.models.mqtt.category;

import com.obrivia.app.models.mqtt.Data;

/**
 * A member left (or was removed from) a group.
 */
public class GroupLeave extends Data {

    private String groupId;
    private String member;
    private String memberUsername;
    private String admin;
    private String adminUsername;

    /**
     * All five parameters are Strings, so the id and username pairs must be passed in this order;
     * swapping member and admin compiles but records the wrong user as leaving.
     */
    public GroupLeave(String groupId, String member, String memberUsername, String admin, String adminUsername) {
        this.groupId = groupId;
        this.member = member;
        this.memberUsername = memberUsername;
        this.admin = admin;
        this.adminUsername = adminUsername;
    }

    public String getMember() {
        return member;
    }

    public String getMemberUsername() {
        return memberUsername;
    }

    public String getAdmin() {
        return admin;
    }

    public String getAdminUsername() {
        return adminUsername;
    }
}
