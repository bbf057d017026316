/*
 * Opens the item selection dialog from the add button of a customizable search result, using the
 * search adapter's activity and the item. It then restyles the platform alert dialog parts it can
 * find by android resource name. The flow matches ItemCustomizationClickListener, except that the
 * divider takes the mid-grey colour and the whole body, including the fragment tag lookup, sits
 * inside the try block. A dialog opens only when none with that tag is attached.
 */
package com.library.zomato.ordering.order;

import android.app.Dialog;
import android.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.MenuItem2;

class SearchItemCustomizationClickListener implements View.OnClickListener {
    final DeliveryMenuItemSearchAdapter adapter;
    final MenuItem2 item;

    SearchItemCustomizationClickListener(DeliveryMenuItemSearchAdapter onDeliveryMenuItemSearchAdapter, MenuItem2 onMenuItem) {
        adapter = onDeliveryMenuItemSearchAdapter;
        item = onMenuItem;
    }

    @Override
    public void onClick(final View v) {
        adapter.activity.clickAnimator.animateClick(v);
        try {
            // Skips opening when a dialog with this tag is already attached, so repeated taps
            // yield one dialog.
            if (adapter.activity.getFragmentManager().findFragmentByTag("ItemSelectionDialog") == null) {
                DialogFragment fragment = ItemSelectionDialogFragment.newInstance(item, adapter.activity.currencyInfo.getCurrency(), adapter.activity.currencyInfo.isCurrencySuffix());
                fragment.show(adapter.activity.getFragmentManager(), "ItemSelectionDialog");

                // Forces the show to complete now, because getDialog is read right after and used
                // for all the styling below.
                adapter.activity.getFragmentManager().executePendingTransactions();
                Dialog alertDialog = fragment.getDialog();

                // divider
                int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", "id", "android");
                // A name-based id may match no view; each lookup is null-checked and skipped if
                // absent.
                View dividerView = alertDialog.findViewById(dividerId);
                if (dividerView != null) {
                    // we need to change the appearance of divider, hence
                    // changing
                    // color here
                    ViewGroup.LayoutParams params = dividerView.getLayoutParams();
                    // The divider height is set to ordersdk_height0_5 and its colour to mid grey.
                    params.height = (int) adapter.activity.getResources().getDimension(
                            R.dimen.ordersdk_height0_5);
                    dividerView.setBackgroundColor(adapter.activity.getResources().getColor(
                            R.color.color_mid_grey));
                }

                // title view
                int topPanelId = alertDialog.getContext().getResources()
                        .getIdentifier("android:id/topPanel", "id", "android");
                View topPanelView = alertDialog.findViewById(topPanelId);
                if (topPanelView != null) {
                    // On a 1080-pixel screen this gives 27 at the sides and 1080*5/40 = 135 on
                    // top.
                    topPanelView.setPadding(adapter.activity.screenWidth / 40,
                            adapter.activity.screenWidth * 5 / 40, adapter.activity.screenWidth / 40, 0);
                    topPanelView.setBackgroundResource(R.color.color_transparent);
                }

                // custom view
                int customPanelId = alertDialog.getContext().getResources()
                        .getIdentifier("android:id/customPanel", "id", "android");
                View customPanelView = alertDialog.findViewById(customPanelId);
                if (customPanelView != null) {
                    // On a 1080-pixel screen the sides get 27 and the bottom 135, with no top
                    // padding.
                    customPanelView.setPadding(adapter.activity.screenWidth / 40,
                            0, adapter.activity.screenWidth / 40, adapter.activity.screenWidth * 5 / 40);
                    customPanelView.setBackgroundResource(R.color.color_transparent);
                }
                int parentPanelId = alertDialog.getContext().getResources()
                        .getIdentifier("android:id/parentPanel", "id", "android");
                View parentPanelView = alertDialog.findViewById(parentPanelId);
                if (parentPanelView != null) {
                    FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) parentPanelView
                            .getLayoutParams();
                    // The cast assumes FrameLayout params; a cast failure is caught below and
                    // centring is skipped.
                    parentParams.gravity = Gravity.CENTER;
                }
            }
        } catch (Exception e) {
            // Any failure, from the tag lookup through the styling, is only logged and is not
            // reported to the user.
            e.printStackTrace();
        }
    }
}
