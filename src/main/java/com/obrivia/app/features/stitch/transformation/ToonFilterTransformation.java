/*
 * Wraps a GPUImage toon filter as a transformation and sets threshold and quantization levels on
 * it once at construction; the defaults are 0.2 and 10.
 */
package com.obrivia.app.features.stitch.transformation;

import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;

public class ToonFilterTransformation extends GPUFilterTransformationApp {

    private float threshold;
    private float quantizationLevels;

    public ToonFilterTransformation() {
        this(0.2f, 10.0f);
    }

    public ToonFilterTransformation(float threshold, float quantizationLevels) {
        super(new GPUImageToonFilter());
        this.threshold = threshold;
        this.quantizationLevels = quantizationLevels;

        final GPUImageToonFilter filter = ((GPUImageToonFilter)getFilter());
        filter.setThreshold(this.threshold);
        filter.setQuantizationLevels(this.quantizationLevels);
    }

    @Override
    public String key() {
        // Both parameters go into the key, so instances differing in either setting give distinct
        // strings, e.g. threshold=0.2,quantizationLevels=10.0.
        return "ToonFilterTransformation(threshold=" + threshold + ",quantizationLevels=" + quantizationLevels + ")";
    }
}
