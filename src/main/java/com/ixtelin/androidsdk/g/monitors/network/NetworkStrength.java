/*
 * Strength categories from the tracker thresholds; UNKNOWN when no filtered bandwidth exists.
 */
package com.ixtelin.androidsdk.g.monitors.network;

public enum NetworkStrength {
    POOR,
    MODERATE,
    GOOD,
    EXCELLENT,
    UNKNOWN
}
