/*
 * Describes one linked account as Gson reads it from the keys account_url, account_name and
 * connection_status, with a getter and setter over each field. Because it is Serializable, the
 * whole object can also pass through Java serialization.
 */
package com.obrivia.app.models.profile;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConnectAccounts implements Serializable {

    /**
     * Kept as the raw string from JSON; no URL parsing happens here.
     */
    @Expose
    @SerializedName("account_url")
    private String accountUrl;
    @Expose
    @SerializedName("account_name")
    private String accountName;
    /**
     * This field is a primitive, so a missing or null connection_status leaves it false rather
     * than null.
     */
    @Expose
    @SerializedName("connection_status")
    private boolean connectionStatus;



    /**
     * @return The accountUrl
     */
    public String getAccountUrl() {
        return accountUrl;
    }

    /**
     * @param accountUrl The account_url
     */


    public void setAccountUrl(String accountUrl) {
        this.accountUrl = accountUrl;
    }

    /**
     * @return The accountName
     */
    public String getAccountName() {
        return accountName;
    }

    /**
     * @param accountName The account_name
     */


    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * @return The connectionStatus
     */
    public boolean getConnectionStatus() {
        return connectionStatus;
    }

    /**
     * @param connectionStatus The connection_status
     */


    public void setConnectionStatus(boolean connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
}
