/*
 * For one option group, opens a group selection dialog built from the group, the parent dialog's
 * currency and suffix settings, and the parent dialog itself.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.MenuItemGroup;

/**
 * An option group of the dish customisation dialog: opens the group's choices.
 */
class GroupClickListener2 implements View.OnClickListener {

    final ItemSelectionDialogFragment dialog;
    final MenuItemGroup group;

    GroupClickListener2(ItemSelectionDialogFragment dialog, MenuItemGroup group) {
        this.dialog = dialog;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // The tag lookup stops a quick double tap from stacking two selection dialogs; the same
        // tag is used when showing one.
        if (dialog.getFragmentManager().findFragmentByTag("GroupSelectionDialog") == null) {
            GroupSelectionDialogFragment.newInstance(group, dialog.currency, dialog.isCurrencySuffix, dialog)
                    .show(dialog.getFragmentManager(), "GroupSelectionDialog");
        }
    }
}
