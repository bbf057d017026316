/*
 * Smooths positive samples with an exponentially weighted geometric mean, averaging in log space.
 */
package com.ixtelin.androidsdk.g.monitors.network;

class EwmaFilter {
    private double value = -1;
    private int count;
    private final int window;
    private final double alpha;

    public EwmaFilter(double alpha) {
        this.alpha = alpha;
        // This is the number of samples needed before full weighting; alpha 0.05 gives 20, and
        // alpha 0 never leaves the converging stage.
        window = (alpha == 0) ? Integer.MAX_VALUE : (int) Math.ceil(1 / alpha);
    }

    public void addSample(double newValue) {
        double beta = 1 - alpha;

        if (count > window) { // Normal stage
            // Zero or negative inputs make the log infinite or NaN.
            value = Math.exp(beta * Math.log(value) + alpha * Math.log(newValue));
        } else if (count > 0) { // Converging
            // Early samples get extra weight: with alpha 0.05 and count 1, the old weight is
            // 0.475.
            double oldWeight = (beta * count) / (count + 1.0);
            double newWeight = 1.0 - oldWeight;
            value = Math.exp(oldWeight * Math.log(value) + newWeight * Math.log(newValue));
        } else { // Initialize
            value = newValue;
        }

        count++;
    }

    /**
     * @return exponentially weighted geometric mean of the samples seen so far, or -1 before
     * any sample.
     */
    public double getValue() {
        return value;
    }
}
