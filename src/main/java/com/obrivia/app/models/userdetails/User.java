/*
 * Gson-mapped user record: each field is read from the JSON key of the same name, and plain
 * getters and setters expose it. Fields marked @Nullable may be missing from a response. The
 * product id is held as a nullable Integer but read back as an int.
 */
package com.obrivia.app.models.userdetails;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class User {

    @SerializedName("defaultImage")
    @Expose
    private String defaultImage;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("thumb")
    @Expose
    @Nullable
    private String thumb;
    @SerializedName("blockList")
    @Expose
    @Nullable
    private String blockList;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("inviteCode")
    @Expose
    private String inviteCode;
    /**
     * Primitive int, so it stays 0 when the key is absent instead of becoming null.
     */
    @SerializedName("placeHolderId")
    @Expose
    private int placeHolderId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("groupData")
    @Expose
    @Nullable
    private List<GroupData> groupData;
    /**
     * Boxed Integer so that a missing product id can be stored as null; the int getter below
     * unboxes it.
     */
    @SerializedName("productId")
    @Expose
    @Nullable
    private Integer productId;

    public int getPlaceHolderId() {
        return placeHolderId;
    }

    public void setPlaceHolderId(int placeHolderId) {
        this.placeHolderId = placeHolderId;
    }

    public String getDefaultImage() {
        return defaultImage;
    }

    public void setDefaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBlockList() {
        return blockList;
    }

    public void setBlockList(String blockList) {
        this.blockList = blockList;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public List<GroupData> getGroupData() {
        return groupData;
    }

    public void setGroupData(List<GroupData> groupData) {
        this.groupData = groupData;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Unboxes the stored Integer, so it needs a product id to have been set or parsed; a null
     * field cannot be returned as an int.
     */
    public int getProductId() {
        return productId;
    }

    /**
     * An int argument resolves to this overload, which boxes it; passing an Integer or null
     * resolves to the Integer overload further down.
     */
    public void setProductId(@Nullable int productId) {
        this.productId = productId;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    /**
     * Accepts null, which clears the product id.
     */
    public void setProductId(@Nullable Integer productId) {
        this.productId = productId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
