/*
 * A mutable holder pairing one metric type with its sampled value and a timestamp; the value is
 * stored as Object, so readers cast it themselves.
 */
package com.ixtelin.androidsdk.support;

import com.ixtelin.androidsdk.CapabilityConfig;

public class MetricSample {
    public CapabilityConfig.MetricType metricType;
    public Object value;
    public long timestamp;

    public MetricSample(CapabilityConfig.MetricType metricType, Object value, long timestamp) {
        this.metricType = metricType;
        this.value = value;
        this.timestamp = timestamp;
    }
}
