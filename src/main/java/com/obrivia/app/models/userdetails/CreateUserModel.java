/*
 * Write-only sign-up body: callers fill it through setters and Gson serializes each field under
 * its key. Nothing is checked or required here. Any string setter left uncalled leaves its key out
 * of the JSON, and any of the three ints left unset is sent as 0, which cannot be told apart from
 * a real 0.
 */
package com.obrivia.app.models.userdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of a sign-up.
 */
public class CreateUserModel {

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("username")
    @Expose
    private String username;

    @SerializedName("mobile")
    @Expose
    private String mobile;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("countryName")
    @Expose
    private String countryName;

    @SerializedName("gender")
    @Expose
    private String gender;

    /**
     * Age is an int, so text input must be parsed first; Integer.parseInt("25") gives 25, and a
     * blank string throws.
     */
    @SerializedName("age")
    @Expose
    private int age;

    @SerializedName("osType")
    @Expose
    private int osType;

    @SerializedName("buildVersion")
    @Expose
    private int buildVersion;

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public void setBuildVersion(int buildVersion) {
        this.buildVersion = buildVersion;
    }
}
