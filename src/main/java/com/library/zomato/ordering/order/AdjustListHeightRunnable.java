/*
 * A runnable that asks the home screen's locality list, when it exists, to lay itself out again so
 * its new height takes effect.
 */
package com.library.zomato.ordering.order;

/**
 * Applies the locality list's new height.
 */
class AdjustListHeightRunnable implements Runnable {

    final ZomatoOrderingHome home;

    AdjustListHeightRunnable(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void run() {
        if (home.localityList != null) {
            home.localityList.requestLayout();
        }
    }
}
