/*
 * Opens the item selection dialog when the add button of a customizable item in the category menu
 * is tapped, then restyles the platform alert dialog around it. The dialog comes from
 * ItemSelectionDialogFragment.newInstance with the item and the activity's currency settings, and
 * is shown under a fixed fragment tag. Once the show is forced through, the title divider, title
 * panel, custom panel and parent panel are looked up by their android resource names. Each one
 * found is adjusted, and a part the dialog lacks is skipped.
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

class ItemCustomizationClickListener implements View.OnClickListener {
    final DeliveryMenuExpandableAdapter adapter;
    final MenuItem2 item;

    ItemCustomizationClickListener(DeliveryMenuExpandableAdapter onDeliveryMenuExpandableAdapter, MenuItem2 onMenuItem) {
        adapter = onDeliveryMenuExpandableAdapter;
        item = onMenuItem;
    }

    @Override
    public void onClick(View v) {
        adapter.activity.clickAnimator.animateClick(v);
        // The tag lookup keeps a repeated tap from opening a second dialog while one is already
        // attached.
        if (adapter.activity.getFragmentManager().findFragmentByTag("ItemSelectionDialog") == null) {
            DialogFragment fragment = ItemSelectionDialogFragment.newInstance(item, adapter.activity.currencyInfo.getCurrency(), adapter.activity.currencyInfo.isCurrencySuffix());
            fragment.show(adapter.activity.getFragmentManager(), "ItemSelectionDialog");
            try {
                // Runs the pending show transaction at once so the dialog exists and can be
                // fetched and styled within this same click.
                adapter.activity.getFragmentManager().executePendingTransactions();

                Dialog alertDialog = fragment.getDialog();

                // divider
                int dividerId = alertDialog.getContext().getResources().getIdentifier("android:id/titleDivider", "id", "android");
                // The id is resolved by name at run time; if no such view is found, the null check
                // skips this step.
                View dividerView = alertDialog.findViewById(dividerId);
                if (dividerView != null) {
                    // we need to change the appearance of divider, hence
                    // changing
                    // color here
                    ViewGroup.LayoutParams params = dividerView.getLayoutParams();
                    // The divider is thinned to the ordersdk_height0_5 dimension and recoloured
                    // with the light separator colour.
                    params.height = (int) adapter.activity.getResources().getDimension(
                            R.dimen.ordersdk_height0_5);
                    dividerView.setBackgroundColor(adapter.activity.getResources().getColor(
                            R.color.color_separator_background_light));
                }

                // title view
                int topPanelId = alertDialog.getContext().getResources()
                        .getIdentifier("android:id/topPanel", "id", "android");
                View topPanelView = alertDialog.findViewById(topPanelId);
                if (topPanelView != null) {
                    // Title panel padding derives from screen width: on a 1080-pixel screen it is
                    // 27 at the sides and 1080*5/40 = 135 on top, with none at the bottom.
                    topPanelView.setPadding(adapter.activity.screenWidth / 40,
                            adapter.activity.screenWidth * 5 / 40, adapter.activity.screenWidth / 40, 0);
                    topPanelView.setBackgroundResource(R.color.color_transparent);
                }

                // custom view
                int customPanelId = alertDialog.getContext().getResources()
                        .getIdentifier("android:id/customPanel", "id", "android");
                View customPanelView = alertDialog.findViewById(customPanelId);
                if (customPanelView != null) {
                    // The custom panel mirrors the title panel: 27 at the sides, 135 at the bottom
                    // and none on top.
                    customPanelView.setPadding(adapter.activity.screenWidth / 40, 0,
                            adapter.activity.screenWidth / 40, adapter.activity.screenWidth * 5 / 40);
                    customPanelView.setBackgroundResource(R.color.color_transparent);
                }
                int parentPanelId = alertDialog.getContext().getResources()
                        .getIdentifier("android:id/parentPanel", "id", "android");
                View parentPanelView = alertDialog.findViewById(parentPanelId);
                if (parentPanelView != null) {
                    FrameLayout.LayoutParams parentParams = (FrameLayout.LayoutParams) parentPanelView
                            .getLayoutParams();
                    // The cast assumes the parent panel sits in a FrameLayout; if not, the
                    // ClassCastException is caught below and centring is skipped.
                    parentParams.gravity = Gravity.CENTER;
                }


            } catch (Exception e) {
                // Any failure during styling is only logged; the dialog already requested by show
                // is not dismissed here.
                e.printStackTrace();
            }
        }
    }
}
