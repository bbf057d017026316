/*
 * Immutable settings for the platform providers. The Builder starts each value from Defaults,
 * rejects negative values with IllegalArgumentException, and build copies them into final fields
 * that the getters return.
 */
package com.obrivia.app.utils.locationmanager.configuration;

import com.obrivia.app.utils.locationmanager.constants.ProviderType;

/**
 * How to get a fix from the platform's GPS and network providers.
 */
public class DefaultProviderConfiguration {

    /**
     * Final and copied once, so changing the Builder after build does not affect a built
     * configuration.
     */
    private final long requiredTimeInterval;
    private final long requiredDistanceInterval;
    private final float acceptableAccuracy;
    private final long acceptableTimePeriod;
    private final long gpsWaitPeriod;
    private final long networkWaitPeriod;

    private DefaultProviderConfiguration(Builder builder) {
        this.requiredTimeInterval = builder.requiredTimeInterval;
        this.requiredDistanceInterval = builder.requiredDistanceInterval;
        this.acceptableAccuracy = builder.acceptableAccuracy;
        this.acceptableTimePeriod = builder.acceptableTimePeriod;
        this.gpsWaitPeriod = builder.gpsWaitPeriod;
        this.networkWaitPeriod = builder.networkWaitPeriod;
    }

    /** Minimum time between updates, in milliseconds. */
    public long requiredTimeInterval() {
        return requiredTimeInterval;
    }

    /** Minimum distance between updates, in metres. */
    public long requiredDistanceInterval() {
        return requiredDistanceInterval;
    }

    /** A last known fix at least this accurate (metres) ... */
    public float acceptableAccuracy() {
        return acceptableAccuracy;
    }

    /** ... and at most this old (milliseconds) is used without asking for a new one. */
    public long acceptableTimePeriod() {
        return acceptableTimePeriod;
    }

    /**
     * Set through Builder.setWaitPeriod with GPS or DEFAULT_PROVIDERS.
     */
    public long gpsWaitPeriod() {
        return gpsWaitPeriod;
    }

    /**
     * Set through Builder.setWaitPeriod with NETWORK or DEFAULT_PROVIDERS.
     */
    public long networkWaitPeriod() {
        return networkWaitPeriod;
    }

    /**
     * A Builder can be reused: each build call copies its current values into a new, independent
     * configuration.
     */
    public static class Builder {

        /**
         * Every field starts from a Defaults value, so any setter not called leaves that default
         * in place.
         */
        private long requiredTimeInterval = Defaults.LOCATION_INTERVAL;
        private long requiredDistanceInterval = Defaults.LOCATION_DISTANCE_INTERVAL;
        private float acceptableAccuracy = Defaults.MIN_ACCURACY;
        private long acceptableTimePeriod = Defaults.TIME_PERIOD;
        private long gpsWaitPeriod = Defaults.WAIT_PERIOD;
        private long networkWaitPeriod = Defaults.WAIT_PERIOD;

        public Builder requiredTimeInterval(long requiredTimeInterval) {
            // Zero is accepted; only negative values are rejected, and the field stays unchanged
            // when one is.
            if (requiredTimeInterval < 0) {
                throw new IllegalArgumentException("requiredTimeInterval cannot be set to negative value.");
            }
            this.requiredTimeInterval = requiredTimeInterval;
            return this;
        }

        public Builder requiredDistanceInterval(long requiredDistanceInterval) {
            if (requiredDistanceInterval < 0) {
                throw new IllegalArgumentException("requiredDistanceInterval cannot be set to negative value.");
            }
            this.requiredDistanceInterval = requiredDistanceInterval;
            return this;
        }

        public Builder acceptableAccuracy(float acceptableAccuracy) {
            // The same non-negative rule as the other setters, applied to metres.
            if (acceptableAccuracy < 0) {
                throw new IllegalArgumentException("acceptableAccuracy cannot be set to negative value.");
            }
            this.acceptableAccuracy = acceptableAccuracy;
            return this;
        }

        public Builder acceptableTimePeriod(long acceptableTimePeriod) {
            if (acceptableTimePeriod < 0) {
                throw new IllegalArgumentException("acceptableTimePeriod cannot be set to negative value.");
            }
            this.acceptableTimePeriod = acceptableTimePeriod;
            return this;
        }

        /**
         * Milliseconds to wait on one provider: ProviderType.GPS, ProviderType.NETWORK, or
         * ProviderType.DEFAULT_PROVIDERS for both.
         */
        public Builder setWaitPeriod(int providerType, long milliseconds) {
            // Checked before the switch, so a negative value is rejected even when providerType is
            // unknown.
            if (milliseconds < 0) {
                throw new IllegalArgumentException("waitPeriod cannot be set to negative value.");
            }
            // The case labels need ProviderType's values to be compile-time int constants. For
            // example, setWaitPeriod(ProviderType.DEFAULT_PROVIDERS, 20000) sets both periods to
            // 20000.
            switch (providerType) {
                case ProviderType.GPS:
                    this.gpsWaitPeriod = milliseconds;
                    break;
                case ProviderType.NETWORK:
                    this.networkWaitPeriod = milliseconds;
                    break;
                case ProviderType.DEFAULT_PROVIDERS:
                    this.gpsWaitPeriod = milliseconds;
                    this.networkWaitPeriod = milliseconds;
                    break;
                default:
                    // Any other type throws and leaves both wait periods as they were.
                    throw new IllegalArgumentException("waitPeriod can only be set to GPS, NETWORK or DEFAULT_PROVIDERS");
            }
            return this;
        }

        public DefaultProviderConfiguration build() {
            // Hands the Builder itself to the private constructor, which copies all six values.
            return new DefaultProviderConfiguration(this);
        }
    }
}
