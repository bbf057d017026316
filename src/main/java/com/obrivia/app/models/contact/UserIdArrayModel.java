package com.obrivia.app.models.contact;

import java.util.List;

/**
 * Holds a list of user id strings in userids, which getContacts and setContacts read and write.
 */
public class UserIdArrayModel {
    private List<String> userids;

    public List<String> getContacts() {
        return userids;
    }

    public void setContacts(List<String> userids) {
        this.userids = userids;
    }
}
