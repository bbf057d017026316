/*
 * Turns the booking state strings of cab rides into the short words the ride history shows, using
 * an enum whose constant names are the values received and a static lookup that falls back to the
 * text it was given.
 */
package com.obrivia.app.utils;

/**
 * Booking states as the cab server sends them (e.g. "CALL_DRIVER") and the words shown for them
 * in the ride history (the history sheet offers a cancel on "Call driver" and "In progress").
 */
public class OlaStatusEnumClass {

    public enum OlaStatus {
        CALL_DRIVER("Call driver"),
        CLIENT_LOCATED("Driver arrived"),
        IN_PROGRESS("In progress"),
        COMPLETED("Completed"),
        BOOKING_CANCELLED("Cancelled"),
        CANCELLED_BY_DRIVER("Cancelled by driver"),
        ALLOTMENT_PENDING("Finding a driver"),
        ALLOTMENT_FAILED("No driver found"),
        NO_CABS_AVAILABLE("No cabs available");

        private final String displayableStatus;

        OlaStatus(String displayableStatus) {
            this.displayableStatus = displayableStatus;
        }

        public String getDisplayableStatus() {
            return displayableStatus;
        }
    }

    /**
     * A known state gives its words; anything else (null included, as "") comes back unchanged,
     * so a value that is not a state, like a booking id, is shown as it is.
     */
    public static String getDisplayableStatus(String status) {
        if (status == null) {
            return "";
        }
        // Linear scan over the nine constants with a case-insensitive match, so "in_progress"
        // gives "In progress" just as "IN_PROGRESS" does, while "BOOKED" matches nothing and is
        // returned as "BOOKED".
        for (OlaStatus olaStatus : OlaStatus.values()) {
            if (olaStatus.name().equalsIgnoreCase(status)) {
                return olaStatus.getDisplayableStatus();
            }
        }
        return status;
    }
}
