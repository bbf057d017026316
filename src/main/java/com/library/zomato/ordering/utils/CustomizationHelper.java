/*
 * Holds a final reference to the item customisation dialog it was built with, readable from the
 * same package; it has no behaviour of its own.
 */
package com.library.zomato.ordering.utils;

import com.library.zomato.ordering.order.ItemSelectionDialogFragment;

/**
 * Kept by the item customisation dialog; it holds the dialog only.
 */
public class CustomizationHelper {

    final ItemSelectionDialogFragment dialog;

    public CustomizationHelper(ItemSelectionDialogFragment dialog) {
        this.dialog = dialog;
    }
}
