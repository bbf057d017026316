/*
 * Listens to the filter page's slide-in animation; when it ends, it clears the animating flag,
 * records the shown state and starts loading the filters.
 */
package com.library.zomato.ordering.order;

import android.view.animation.Animation;

/**
 * When the filter page has slid in: marks it shown and loads the filters.
 */
class FilterPageOpenAnimationListener implements Animation.AnimationListener {

    final SearchFilterFragment fragment;

    FilterPageOpenAnimationListener(SearchFilterFragment fragment) {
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
        // The flag is cleared before the attachment check, so the page can be toggled again even
        // if the fragment has been detached.
        fragment.filterPageAnimating = false;
        fragment.filterPageState = fragment.shownState;
        // Loading needs an attached fragment; when it is detached, the state still changes but no
        // data is fetched.
        if (fragment.isAdded()) {
            fragment.loadFilterData();
        }
    }
}
