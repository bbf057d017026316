/*
 * Checks that a Ride parsed from lowercase JSON matches a status name in any case, and that null
 * matches nothing.
 */
package com.obrivia.app.models.cabridebookinguber;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

public class RideTest {

    @Test
    public void uberRideStatusMatchesItsNameInAnyCase() {
        // The status arrives as lowercase "completed".
        Ride ride = new Gson().fromJson("{\"request_id\":\"r1\",\"status\":\"completed\"}", Ride.class);

        assertTrue(ride.getStatus().equalsName("COMPLETED"));
        assertFalse(ride.getStatus().equalsName("RIDER_CANCELED"));
        assertFalse(ride.getStatus().equalsName(null));
    }
}
