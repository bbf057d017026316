/*
 * Holds one record as public string fields and two flags, Serializable and extending DBFlow's
 * BaseModel, with identity resting on id alone.
 */
package com.obrivia.app.db;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/**
 * for ppl
 */
public class FloMember extends BaseModel implements Serializable{

    public String id;

    public String members;
    public String membersUsernames;
    public String admin;
    public String adminUsername;
    public String status;
    public int placeholder;
    public String name;
    public String thumb;
    public String pictureUrl;
    public boolean isBlocked;
    public boolean isMuted;
    public String phone;
    public String username;
    public String presence;
    public FloMember(){}
    public FloMember(String id){
        this.id = id;
    }

    /**
     * Equality compares only id strings, so two objects with id "a" but different names are equal.
     */
    @Override
    public boolean equals(Object obj) {
        FloMember other = (FloMember) obj;
        return this.id.equals(other.id);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getUsername() {
        return username;
    }
}
