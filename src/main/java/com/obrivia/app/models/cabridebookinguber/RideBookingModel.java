/*
 * Serializable wrapper for a ride booking reply: Gson fills ride from the "bookingResponse" key,
 * and the nested Status enum lists ride states as lowercase wire strings. Java serialization of a
 * non-null ride also requires Ride itself to be serializable at runtime.
 */
package com.obrivia.app.models.cabridebookinguber;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RideBookingModel implements Serializable {
    @Expose
    @SerializedName("bookingResponse")
    @Nullable private Ride ride;

    @Nullable
    public Ride getRide() {
        return ride;
    }

    public void setRide(@Nullable final Ride ride) {
        this.ride = ride;
    }

    public enum Status {
        @Expose
        @SerializedName("processing")
        PROCESSING("processing"),
        @Expose
        @SerializedName("no_drivers_available")
        NO_DRIVERS_AVAILABLE("no_drivers_available"),
        @Expose
        @SerializedName("accepted")
        ACCEPTED("accepted"),
        @Expose
        @SerializedName("arriving")
        ARRIVING("arriving"),
        @Expose
        @SerializedName("in_progress")
        IN_PROGRESS("in_progress"),
        @Expose
        @SerializedName("driver_canceled")
        DRIVER_CANCELED("driver_canceled"),
        @Expose
        @SerializedName("rider_canceled")
        RIDER_CANCELED("rider_canceled"),
        @Expose
        @SerializedName("completed")
        COMPLETED("completed");

        private String value;

        Status(final String value) {
            this.value = value;
        }

        /**
         * Compares with the wire string, ignoring case, so "COMPLETED" matches completed.
         */
        public boolean equalsName(String otherName) {
            return otherName != null && value.equalsIgnoreCase(otherName);
        }
    }
}
