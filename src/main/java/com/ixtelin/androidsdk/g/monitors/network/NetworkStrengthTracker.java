package com.ixtelin.androidsdk.g.monitors.network;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Turns byte counts into kbps and smooths them. A new strength is reported only after it holds
 * steady.
 */
public class NetworkStrengthTracker {
    /**
     * Thresholds for classifying networking strengths into POOR, MODERATE, GOOD and EXCELLENT
     * based on their max. bandwidths in kbps
     */
    protected static final double THRESHOLD_POOR_KBPS = 150;
    protected static final double THRESHOLD_MODERATE_KBPS = 550;
    protected static final double THRESHOLD_GOOD_KBPS = 2000;

    /** Fraction of the current range's lower bound below which the bandwidth counts as having left the range. */
    protected static final double THRESHOLD_STABLE_FRACTION_OFF_BW = 0.8;
    /** Fraction of the current range's upper bound above which the bandwidth counts as having left the range. */
    protected static final double THRESHOLD_STABLE_FRACTION_ON_BW = 1.25;
    /** Number of samples after the initial transition to use for stabilizing */
    protected static final int STABLE_COUNT = 5;

    /**
     * Holds the largest raw sample, not the smoothed value.
     */
    private double maxBandwidth = 0;
    private EwmaFilter ewma;
    private int streak;
    private AtomicReference<NetworkStrength> pendingStrength;
    private volatile boolean transitioning = false;

    private AtomicReference<NetworkStrength> currentStrength
            = new AtomicReference<NetworkStrength >(NetworkStrength.UNKNOWN);

    private ArrayList<StrengthListener> listeners = new ArrayList<>();

    public interface StrengthListener {
        public void onStrengthChanged(NetworkStrength strength);
    }

    private NetworkStrengthTracker() {
        // An alpha of 0.05 gives the filter a 20-sample window.
        this.ewma = new EwmaFilter(0.05);
    }

    private static class InstanceHolder {
        public static final NetworkStrengthTracker INSTANCE = new NetworkStrengthTracker();
    }

    public static NetworkStrengthTracker getInstance() {
        return NetworkStrengthTracker.InstanceHolder.INSTANCE;
    }


    /**
     * Adds a sample of @bytes taken over @milliseconds. Fuzzily calculates network strength.
     * @param bytes: Bytes downloaded for the given timeMs
     * @param timeMs: Time in milliseconds for the sample.
     */
    public synchronized void addSample(long bytes, long timeMs) {
        // A zero-length interval carries no rate, and skipping it avoids dividing by zero.
        if (timeMs == 0) {
            return;
        }

        // Bytes per millisecond times 8 gives kbps: 125,000 bytes over 1,000 ms is 1,000 kbps,
        // which is GOOD.
        double bps = (double) bytes / timeMs * 8.0f;
        // This also keeps the filter's logarithms on positive input.
        if (bps < 10) {
            return; // too small to be a meaningful sample; ignore.
        }

        if (bps > maxBandwidth) {
            maxBandwidth = bps;
        }

        ewma.addSample(bps);

        if (transitioning) {

            // streak counts samples since the pending strength was chosen.
            streak++;

            if(this.getStrength() != pendingStrength.get()) { // Value is fluctuating a lot around the threshold, lets not emit states for now.
                transitioning = false;
                streak = 1;
            }

            // Listeners hear of a change only after five samples and a filtered value clearly
            // outside the current range.
            if (streak >= STABLE_COUNT && isStable()) {
                transitioning = false;
                streak = 1;
                currentStrength.set(pendingStrength.get());
                notifyListeners();
            }
        } else if (currentStrength.get() != getStrength()) {
            // strength differs from the current one: watch it before reporting the change
            transitioning = true;
            pendingStrength = new AtomicReference<NetworkStrength>(getStrength());
        }
    }

    /**
     * Returns true if the filtered bandwidth has moved clearly outside the range of the current
     * strength, or if there is no current strength to compare with.
     */
    private boolean isStable() {
        if (ewma == null) {
            return false;
        }

        // For GOOD (550 to 2000), the value counts as stable above 2500 or below 440.
        double offFraction = 1.0f * THRESHOLD_STABLE_FRACTION_OFF_BW;
        double onFraction = 1.0f * THRESHOLD_STABLE_FRACTION_ON_BW;

        double low = -1, high = -1;

        NetworkStrength s = currentStrength.get();
        switch (s) {
            case POOR: // low----high
                // With a low bound of 0, POOR can only be left upward.
                low = 0;
                high = THRESHOLD_POOR_KBPS;
                break;

            case MODERATE: // poor------high
                low = THRESHOLD_POOR_KBPS;
                high = THRESHOLD_MODERATE_KBPS;
                break;

            case GOOD: // moderate------high
                low = THRESHOLD_MODERATE_KBPS;
                high = THRESHOLD_GOOD_KBPS;
                break;

            case EXCELLENT: // good----------
                low = THRESHOLD_GOOD_KBPS;
                // With Float.MAX_VALUE as the upper bound, EXCELLENT can only be left downward.
                high = Float.MAX_VALUE;
                break;

            default:
                // return true as there is none to compare with.
                return true;
        }

        double filtered = ewma.getValue();
        if (filtered > high) {
            // well above the current range
            if (filtered > onFraction * high) {
                return true;
            }
        } else if (filtered < offFraction * low) {
            // well below the current range
            return true;
        }

        return false;
    }

    /**
     * Broadcasts new network strength to all the registered listeners.
     */
    private void notifyListeners() {
        for (int i = 0, count = listeners.size();
             i < count; i++) {
            listeners.get(i).onStrengthChanged(currentStrength.get());
        }
    }

    /**
     * Returns the {@link NetworkStrength} classification corresponding to the range in which
     * the supplied {@code bandwidth} lies.
     *
     * @param bandwidth the bandwidth in Kbps
     * @return the classification, one of POOR, MODERATE, GOOD, EXCELLENT, UNKNOWN.
     */
    private NetworkStrength classify(double bandwidth) {
        // The filter reports -1 before its first sample, which lands here.
        if (bandwidth < 0) {
            return NetworkStrength.UNKNOWN;
        }

        // A value equal to a threshold goes to the higher class: exactly 150 is MODERATE.
        if (bandwidth < THRESHOLD_POOR_KBPS) {
            return NetworkStrength.POOR;
        }
        if (bandwidth < THRESHOLD_MODERATE_KBPS) {
            return NetworkStrength.MODERATE;
        }
        if (bandwidth < THRESHOLD_GOOD_KBPS) {
            return NetworkStrength.GOOD;
        }
        return NetworkStrength.EXCELLENT;
    }

    /**
     * Returns the strength classification of the filtered bandwidth.
     */
    public synchronized NetworkStrength getStrength() {
        return ewma == null ? NetworkStrength.UNKNOWN : classify(ewma.getValue());
    }

    public synchronized double getMaxBandwidth() {
        return maxBandwidth;
    }
}
