// Stand-in for Fresco 1.x (com.facebook.fresco): a plain ImageView that keeps its controller; it draws no image.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;

public class SimpleDraweeView extends ImageView {
    private AbstractDraweeController controller;

    public SimpleDraweeView(Context context) {
        this(context, null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The controller is only stored; Fresco's view would start loading and showing the image.
     */
    public void setController(AbstractDraweeController controller) {
        this.controller = controller;
    }

    public AbstractDraweeController getController() {
        return controller;
    }
}
