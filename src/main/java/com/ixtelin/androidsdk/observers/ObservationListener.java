/*
 * Declares a single callback that receives an observation together with its timestamp and tag.
 */
package com.ixtelin.androidsdk.observers;

import com.ixtelin.androidsdk.db.Observation;

public interface ObservationListener {
    void onObservation(long timestamp, String tag, Observation observation);
}
