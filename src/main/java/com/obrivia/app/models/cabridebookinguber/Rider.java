package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Rider {

    /**
     * Typed Object so any JSON form is accepted. Gson yields a String, a Double for numbers, or
     * null.
     */
    @SerializedName("rider_id")
    @Expose
    private Object riderId;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    /**
     * Boxed, so it is null when the key is absent.
     */
    @SerializedName("me")
    @Expose
    private Boolean me;

    public Object getRiderId() {
        return riderId;
    }

    public void setRiderId(Object riderId) {
        this.riderId = riderId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public Boolean getMe() {
        return me;
    }

    public void setMe(Boolean me) {
        this.me = me;
    }
}
