/*
 * Wraps a GPUImage sketch filter, which takes no parameters here, so its key is a fixed string.
 */
package com.obrivia.app.features.stitch.transformation;

import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;

public class SketchFilterTransformation extends GPUFilterTransformationApp {

    public SketchFilterTransformation() {
        super(new GPUImageSketchFilter());
    }

    @Override
    public String key() {
        return "SketchFilterTransformation()";
    }
}
