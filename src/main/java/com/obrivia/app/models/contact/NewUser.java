/*
 * Pairs a stored User with a username and a presence string; only the full constructor sets them,
 * and the no-argument constructor leaves all three null for good, since there are no setters.
 */
package com.obrivia.app.models.contact;

import com.obrivia.app.db.User;

/**
 * A phone contact with the chat username and presence of the same person, if known.
 */
public class NewUser {

    private User user;
    private String username;
    private String presence;

    public NewUser() {
    }

    public NewUser(User user, String username, String presence) {
        this.user = user;
        this.username = username;
        this.presence = presence;
    }

    public User getUser() {
        return user;
    }

    public String getUsername() {
        return username;
    }

    public String getPresence() {
        return presence;
    }
}
