/*
 * On each global layout, measures the visible part of the window and passes its height, with 200,
 * to the home screen to size the locality list.
 */
package com.library.zomato.ordering.order;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final View rootView;
    final ZomatoOrderingHome home;

    KeyboardLayoutListener(ZomatoOrderingHome home, View rootView) {
        this.home = home;
        this.rootView = rootView;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        // For example, a visible frame with top 50 and bottom 1200 passes a height of 1150.
        this.home.adjustLocalityListHeight(r.bottom - r.top, 200);
    }
}
