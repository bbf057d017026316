/*
 * Builds the request body through the nested Builder; the private constructor leaves the Builder
 * as the only way to create one in code. Every field is a boxed type or a String, so any value
 * never set stays null.
 */
package com.obrivia.app.models.cabridebookinguber;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of an Uber estimate or ride request, built with {@link Builder}. Values not set stay out of
 * the JSON.
 */
public class RideRequestParameters {

    @SerializedName("product_id")
    @Expose
    private String productId;

    @SerializedName("fare_id")
    @Expose
    private String fareId;

    @SerializedName("seat_count")
    @Expose
    private Integer seatCount;

    @SerializedName("start_latitude")
    @Expose
    private Float pickupLatitude;

    @SerializedName("start_longitude")
    @Expose
    private Float pickupLongitude;

    @SerializedName("end_latitude")
    @Expose
    private Float dropoffLatitude;

    @SerializedName("end_longitude")
    @Expose
    private Float dropoffLongitude;

    @SerializedName("payment_method_id")
    @Expose
    private String paymentMethodId;

    private RideRequestParameters() {
    }

    public static class Builder {

        /**
         * The builder creates one instance up front and every setter writes into it. build
         * therefore returns the same object on every call, and a setter called after build changes
         * parameters that were already returned.
         */
        private final RideRequestParameters parameters = new RideRequestParameters();

        public Builder setProductId(String productId) {
            parameters.productId = productId;
            return this;
        }

        public Builder setFareId(String fareId) {
            parameters.fareId = fareId;
            return this;
        }

        /**
         * The int is boxed into Integer, so once it is set the value is never null.
         */
        public Builder setSeatCount(int seatCount) {
            parameters.seatCount = seatCount;
            return this;
        }

        /**
         * Latitude and longitude are set as a pair, so the pickup can't hold only one coordinate.
         * The values are floats, not the doubles that CareemPriceRequestObject uses.
         */
        public Builder setPickupCoordinates(float latitude, float longitude) {
            parameters.pickupLatitude = latitude;
            parameters.pickupLongitude = longitude;
            return this;
        }

        public Builder setDropoffCoordinates(float latitude, float longitude) {
            parameters.dropoffLatitude = latitude;
            parameters.dropoffLongitude = longitude;
            return this;
        }

        public Builder setPaymentMethodId(String paymentMethodId) {
            parameters.paymentMethodId = paymentMethodId;
            return this;
        }

        public RideRequestParameters build() {
            return parameters;
        }
    }
}
