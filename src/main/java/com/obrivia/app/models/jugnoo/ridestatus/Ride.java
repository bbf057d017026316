/*
 * Gson binding for the ride-status response: ride status, engagement and session ids, the driver's
 * name, phone, image and car details, the driver's current position and an eta. Keys map through
 * @SerializedName and @Expose. Every field is boxed or a String, so any key the server omits stays
 * null. The class holds no logic, and its accessors store and return values unchanged.
 */
package com.obrivia.app.models.jugnoo.ridestatus;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ride {

    @SerializedName("status")
    @Expose
    private String status;
    /**
     * This is an Integer, while RideStatusModel carries the engagement id as a String. Converting
     * between them with String.valueOf would turn a null id into the text "null".
     */
    @SerializedName("engagement_id")
    @Expose
    private Integer engagementId;
    @SerializedName("session_id")
    @Expose
    private Integer sessionId;
    @SerializedName("driver_name")
    @Expose
    private String driverName;
    @SerializedName("driver_phone")
    @Expose
    private String driverPhone;
    @SerializedName("driver_image")
    @Expose
    private String driverImage;
    @SerializedName("driver_car_image")
    @Expose
    private String driverCarImage;
    @SerializedName("driver_car_no")
    @Expose
    private String driverCarNo;
    /**
     * Coordinates are Floats, with about seven significant digits. Near 30 degrees, adjacent float
     * values are about 1.9e-6 degrees apart, so any finer precision sent by the server is rounded
     * away.
     */
    @SerializedName("driver_current_latitude")
    @Expose
    private Float driverCurrentLatitude;
    @SerializedName("driver_current_longitude")
    @Expose
    private Float driverCurrentLongitude;
    /**
     * Unlike the fare models, no unit key comes with this eta.
     */
    @SerializedName("eta")
    @Expose
    private Integer eta;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getEngagementId() {
        return engagementId;
    }

    public void setEngagementId(Integer engagementId) {
        this.engagementId = engagementId;
    }

    public Integer getSessionId() {
        return sessionId;
    }

    public void setSessionId(Integer sessionId) {
        this.sessionId = sessionId;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getDriverImage() {
        return driverImage;
    }

    public void setDriverImage(String driverImage) {
        this.driverImage = driverImage;
    }

    public String getDriverCarImage() {
        return driverCarImage;
    }

    public void setDriverCarImage(String driverCarImage) {
        this.driverCarImage = driverCarImage;
    }

    public String getDriverCarNo() {
        return driverCarNo;
    }

    public void setDriverCarNo(String driverCarNo) {
        this.driverCarNo = driverCarNo;
    }

    public Float getDriverCurrentLatitude() {
        return driverCurrentLatitude;
    }

    public void setDriverCurrentLatitude(Float driverCurrentLatitude) {
        this.driverCurrentLatitude = driverCurrentLatitude;
    }

    public Float getDriverCurrentLongitude() {
        return driverCurrentLongitude;
    }

    public void setDriverCurrentLongitude(Float driverCurrentLongitude) {
        this.driverCurrentLongitude = driverCurrentLongitude;
    }

    public Integer getEta() {
        return eta;
    }

    public void setEta(Integer eta) {
        this.eta = eta;
    }

}
