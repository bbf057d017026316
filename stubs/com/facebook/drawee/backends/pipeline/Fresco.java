// Stand-in for Fresco 1.x (com.facebook.fresco): its image pipeline decodes through native code that can't run on the JVM.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {
    /**
     * Does nothing here; real Fresco builds its image pipeline at this point.
     */
    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
