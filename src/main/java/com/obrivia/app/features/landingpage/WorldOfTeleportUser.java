/*
 * Gson model whose single list is read from the JSON key worldOfTeleportFriends; the list is null
 * when that key is absent.
 */
package com.obrivia.app.features.landingpage;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WorldOfTeleportUser {

    @SerializedName("worldOfTeleportFriends")
    private List<TeleportUser> worldOfTeleportUserList;

    public List<TeleportUser> getWorldOfTeleportUserList() {
        return worldOfTeleportUserList;
    }
}
