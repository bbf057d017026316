/*
 * Wraps a GPUImage sepia filter as a transformation and sets the chosen intensity on it at
 * construction; the no-argument form uses 1.0.
 */
package com.obrivia.app.features.stitch.transformation;

import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;

public class SepiaFilterTransformation extends GPUFilterTransformationApp {

    private float intensity;

    public SepiaFilterTransformation() {
        this(1.0f);
    }

    public SepiaFilterTransformation(float intensity) {
        super(new GPUImageSepiaFilter());
        this.intensity = intensity;
        ((GPUImageSepiaFilter)getFilter()).setIntensity(this.intensity);
    }

    @Override
    public String key() {
        // The intensity is embedded, so instances with different intensities give distinct keys.
        return "SepiaFilterTransformation(intensity=" + intensity + ")";
    }
}
