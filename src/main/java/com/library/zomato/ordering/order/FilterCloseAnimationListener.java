/*
 * Finishes closing the filter page once its close animation ends. It clears the animating flag and
 * resets the page state to zero. If the fragment is still attached and visible, it hides the
 * footer and filter page and removes the fragment in a transaction.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.view.animation.Animation;

class FilterCloseAnimationListener implements Animation.AnimationListener {

    final SearchFilterFragment fragment;

    FilterCloseAnimationListener(SearchFilterFragment aFilterFragment) {
        fragment = aFilterFragment;
    }

    @Override
    public void onAnimationEnd(Animation arg0) {
        fragment.filterPageAnimating = false;
        fragment.filterPageState = 0;
        if (fragment.isAdded() && fragment.isVisible()) {
            // A failing transaction is printed and ignored, leaving the fragment in place.
            try {
                fragment.filterFooter.setVisibility(View.GONE);
                fragment.homeFiltersPage.setVisibility(View.GONE);
                fragment
                        .getActivity()
                        .getFragmentManager()
                        .beginTransaction()
                        .remove(fragment)
                        .commit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation arg0) {

    }

    @Override
    public void onAnimationStart(Animation arg0) {

    }
}
