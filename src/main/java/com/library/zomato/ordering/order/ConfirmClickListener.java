/*
 * Confirms an option group dialog. It validates the working copy of the group held by the dialog,
 * writes its selections onto the dish's original group by id, redraws the open item dialog and
 * closes. copySelection walks both groups recursively, so selections in nested option groups are
 * carried over too.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.data.MenuItemGroup;

/**
 * "Done" of an option group dialog: when the number of choices is within the group's bounds,
 * the choices go back to the dish being customised and its dialog is redrawn.
 */
class ConfirmClickListener implements View.OnClickListener {

    final GroupSelectionDialogFragment dialog;
    /**
     * The group that receives the selections; when it is null, nothing is copied.
     */
    final MenuItemGroup originalGroup;

    ConfirmClickListener(GroupSelectionDialogFragment dialog, MenuItemGroup originalGroup) {
        this.dialog = dialog;
        this.originalGroup = originalGroup;
    }

    static void copySelection(MenuItemGroup from, MenuItemGroup to) {
        for (MenuItem2 target : to.getItems()) {
            for (MenuItem2 source : from.getItems()) {
                // Options are matched by id, not by position, and a target option with no match in
                // the source keeps its current state.
                if (source.getId() == target.getId()) {
                    target.setSelected(source.isSelected());
                    // Nested groups are paired by index, up to the length of the shorter list.
                    for (int i = 0; i < target.getGroups().size() && i < source.getGroups().size(); i++) {
                        copySelection(source.getGroups().get(i), target.getGroups().get(i));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // An invalid number of choices leaves the dialog open and copies nothing.
        if (!dialog.validateSelection(dialog.group)) {
            return;
        }
        if (originalGroup != null) {
            copySelection(dialog.group, originalGroup);
        }
        // The item dialog is a static field of GroupSelectionDialogFragment and is refreshed only
        // while it is added.
        if (GroupSelectionDialogFragment.itemSelectionDialog != null && GroupSelectionDialogFragment.itemSelectionDialog.isAdded()) {
            GroupSelectionDialogFragment.itemSelectionDialog.refresh();
        }
        dialog.dismiss();
    }
}
