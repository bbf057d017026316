/*
 * Runs when the group selection dialog has been shown and its window exists, and widens that
 * window to ninety percent of the screen width held by the dialog fragment.
 */
package com.library.zomato.ordering.order;

import android.content.DialogInterface;
import android.view.WindowManager;

import com.library.zomato.ordering.data.MenuItemGroup;

/**
 * When an option group dialog shows: it takes nine tenths of the screen width.
 */
class DialogShowListener implements DialogInterface.OnShowListener {

    final GroupSelectionDialogFragment dialog;
    final MenuItemGroup group;

    DialogShowListener(GroupSelectionDialogFragment dialog, MenuItemGroup group) {
        this.dialog = dialog;
        this.group = group;
    }

    @Override
    public void onShow(DialogInterface shown) {
        // Both checks guard against a dialog that was never created or has no window; then nothing
        // is resized.
        if (dialog.dialog != null && dialog.dialog.getWindow() != null) {
            WindowManager.LayoutParams params = dialog.dialog.getWindow().getAttributes();
            // The multiplication happens before the integer division, so a 1080 pixel screen gives
            // 9720 / 10 = 972; dividing 9 by 10 first would give 0.
            params.width = dialog.screenWidth * 9 / 10;
            dialog.dialog.getWindow().setAttributes(params);
        }
    }
}
