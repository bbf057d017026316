/*
 * Animation listener for a SearchFilterFragment's cuisine page: the page is made visible as the
 * animation starts, and the fragment's cuisinePageAnimating flag is cleared once it ends.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.view.animation.Animation;

class FilterAnimationListener implements Animation.AnimationListener {

    final SearchFilterFragment fragment;

    FilterAnimationListener(SearchFilterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.cuisinePage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.cuisinePageAnimating = false;
    }
}
