/*
 * Animation listener that hides the cuisine page when its closing animation ends and clears the
 * fragment's animating flag; the start and repeat callbacks do nothing.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the cuisine page has slid out: hides it.
 */
class CuisinePageCloseAnimationListener implements Animation.AnimationListener {

    final SearchFilterFragment fragment;

    CuisinePageCloseAnimationListener(SearchFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.cuisinePage.setVisibility(View.GONE);
        // The flag is cleared only after the page is hidden, at the very end of the slide.
        fragment.cuisinePageAnimating = false;
    }
}
