/*
 * Fluent wrapper around one float ValueAnimator that runs from 0 to 1. Each setter configures that
 * shared animator and returns the builder for chaining, and getAnimator hands it out to be
 * started. Update listeners receive the current animated value as a plain float.
 */
package com.ixtelin.androidsdk.coachmark;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

class AnimatorBuilder {

    interface AnimationUpdateListener {
        void onUpdate(float value);
    }

    private ValueAnimator animator = ValueAnimator.ofFloat(0,1f);

    AnimatorBuilder addUpdateListener(final AnimationUpdateListener listener) {
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animator was created with ofFloat, so the animated value is a Float and
                    // this cast holds.
                    listener.onUpdate((Float) animation.getAnimatedValue());
                }
            });
        return this;
    }

    AnimatorBuilder setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    AnimatorBuilder setInterpolator(TimeInterpolator timeInterpolator) {
        animator.setInterpolator(timeInterpolator);
        return this;
    }

    AnimatorBuilder setRepeatCount(int repeatCount) {
        animator.setRepeatCount(repeatCount);
        return this;
    }

    AnimatorBuilder setStartDelay(long startDelay) {
        animator.setStartDelay(startDelay);
        return this;
    }

    ValueAnimator getAnimator() {
        return animator;
    }

}
