/*
 * Attached to the placeholder's fade-out animation; only the end of the animation is handled,
 * where the view is removed from layout and its alpha restored.
 */
package com.library.zomato.ordering.order;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;

/**
 * Hides the image placeholder once it has faded out.
 */
class FadeOutListener implements Animator.AnimatorListener {

    final ImageLoadTask task;
    final ImageView placeholder;

    FadeOutListener(ImageLoadTask task, ImageView placeholder) {
        this.task = task;
        this.placeholder = placeholder;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        placeholder.setVisibility(View.GONE);
        // Alpha returns to fully opaque, so the placeholder is not left transparent when it is
        // made visible again.
        placeholder.setAlpha(1f);
    }

    /**
     * Left empty because Animator also calls onAnimationEnd after a cancel, so the placeholder is
     * hidden in both cases.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
