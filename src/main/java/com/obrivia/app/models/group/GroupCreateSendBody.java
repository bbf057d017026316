/*
 * Group-create body whose eight values are all fixed by one constructor and written by Gson under
 * the same key names; with no setters or getters, it is built once and handed to the serializer.
 */
package com.obrivia.app.models.group;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a group create.
 */
public class GroupCreateSendBody {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("users")
    @Expose
    private String users;

    @SerializedName("category")
    @Expose
    private String category;

    @SerializedName("location")
    @Expose
    private String location;

    @SerializedName("startTime")
    @Expose
    private String startTime;

    @SerializedName("endTime")
    @Expose
    private String endTime;

    /**
     * Argument order must match the parameter list exactly, since all eight are Strings and
     * swapping two, such as startTime and endTime, compiles without error.
     */
    public GroupCreateSendBody(String name, String description, String image, String users, String category, String location, String startTime, String endTime) {
        this.name = name;
        this.description = description;
        this.image = image;
        this.users = users;
        this.category = category;
        this.location = location;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
