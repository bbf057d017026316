/*
 * Animation listener that keeps the fragment's formHiding and formShown flags in step with the
 * slide-out. formHiding is true while the animation runs. At its end the form is marked hidden,
 * subroot is made invisible and, when pop was requested, the back stack is popped.
 */
package com.library.zomato.ordering.payments;

import android.view.View;
import android.view.animation.Animation;

/**
 * When the new card form has slid out: it counts as hidden, and the page is left when asked to.
 */
class HideCardFormAnimationListener implements Animation.AnimationListener {

    final CardProcessFragment fragment;
    final boolean pop;

    HideCardFormAnimationListener(CardProcessFragment fragment, boolean pop) {
        this.fragment = fragment;
        this.pop = pop;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.formHiding = true;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        fragment.formHiding = false;
        fragment.formShown = false;
        if (fragment.subroot != null) {
            fragment.subroot.setVisibility(View.INVISIBLE);
        }
        // The stack is popped only while the fragment is added, since a detached fragment has no
        // fragment manager to pop.
        if (pop && fragment.isAdded()) {
            fragment.getFragmentManager().popBackStack();
        }
    }
}
