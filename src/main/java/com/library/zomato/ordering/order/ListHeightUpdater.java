/*
 * Sizes the address form's subzone list to fill the space below the address scroll view. It leaves
 * room for the first address line input, the action bar height, and a margin of one fortieth of
 * the display width.
 */
package com.library.zomato.ordering.order;

import android.view.ViewGroup;

import com.library.zomato.ordering.R;

class ListHeightUpdater implements Runnable {
    final AddUserAddressFragment fragment;

    ListHeightUpdater(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.addressScrollView.measure(0, 0);
        int xy[] = new int[2];
        this.fragment.addressScrollView.getLocationInWindow(xy);

        // For example, display height 1920, scroll view top 300, input 150, action bar 168 and
        // width 1080 (1080/40 = 27) give 1920 − 300 − 150 − 168 − 27 = 1275.
        int h = (int) (this.fragment.displayHeight - xy[1] - this.fragment.addressLine1Input.getMeasuredHeight() - this.fragment.activity.getResources().getDimension(R.dimen.actionbar_standard_height) - (this.fragment.displayWidth/ 40));
        ViewGroup.LayoutParams params = this.fragment.subzoneListView.getLayoutParams();
        // Applied only on a change: this also runs on every global layout, which a new layout
        // would start again.
        if (params.height != h) {
            params.height = h;
            this.fragment.subzoneListView.setLayoutParams(params);
        }
    }
}
