/*
 * Gson model of an app status response: status and update codes, a message, placeholder and
 * partner data, whether the wishlist is open with an optional closing message, and whether
 * teleport is locked with an optional lock message. Every field is tied to a JSON key by
 * @SerializedName and @Expose, and callers read the parsed values through the getters. No method
 * here checks or combines the values.
 */
package com.obrivia.app.models.updateappmodel;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateModel {

    /**
     * Status codes are boxed Integer, so a key missing from the JSON reads back as null, and
     * unboxing that to int would throw.
     */
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("updateStatus")
    @Expose
    private Integer updateStatus;
    @SerializedName("placeHolderData")
    @Expose
    private PlaceHolderData placeHolderData;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Read from the key isWishList. As a primitive boolean it is false when that key is absent.
     */
    @SerializedName("isWishList")
    @Expose
    private boolean isWishListAlive;
    @SerializedName("wishlistMsg")
    @Expose
    @Nullable
    private String wishlistClosingMsg;
    @SerializedName("floPartners")
    @Expose
    private FloPartners floPartners;
    @Nullable
    @Expose
    @SerializedName("teleportLockMessage")
    private String teleportLockMessage;
    /**
     * A primitive boolean, so an absent isTeleportLocked key gives false rather than null.
     */
    @Nullable
    @Expose
    @SerializedName("isTeleportLocked")
    private boolean isTeleportLocked;

    @Nullable
    public String getTeleportLockMessage() {
        return teleportLockMessage;
    }

    public void setTeleportLockMessage(@Nullable String teleportLockMessage) {
        this.teleportLockMessage = teleportLockMessage;
    }

    /**
     * This getter and getIsTeleportLocked read the same field, and both setters write it, so
     * either pair can be used.
     */
    @Nullable
    public boolean isTeleportLocked() {
        return isTeleportLocked;
    }

    public void setTeleportLocked(@Nullable boolean teleportLocked) {
        isTeleportLocked = teleportLocked;
    }

    @Nullable
    public boolean getIsTeleportLocked() {
        return isTeleportLocked;
    }

    public void setIsTeleportLocked(@Nullable boolean isTeleportLocked) {
        this.isTeleportLocked = isTeleportLocked;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(Integer updateStatus) {
        this.updateStatus = updateStatus;
    }

    public PlaceHolderData getPlaceHolderData() {
        return placeHolderData;
    }

    public void setPlaceHolderData(PlaceHolderData placeHolderData) {
        this.placeHolderData = placeHolderData;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isWishListAlive() {
        return isWishListAlive;
    }

    public void setWishListAlive(boolean wishListAlive) {
        isWishListAlive = wishListAlive;
    }

    @Nullable
    public String getWishlistClosingMsg() {
        return wishlistClosingMsg;
    }

    public void setWishlistClosingMsg(@Nullable String wishlistClosingMsg) {
        this.wishlistClosingMsg = wishlistClosingMsg;
    }

    public FloPartners getFloPartners() {
        return floPartners;
    }

    public void setFloPartners(FloPartners floPartners) {
        this.floPartners = floPartners;
    }
}
