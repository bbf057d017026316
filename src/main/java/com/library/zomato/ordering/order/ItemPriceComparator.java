/*
 * Sorts menu items by ascending price; equal prices compare as 0, so a stable sort keeps their
 * original order.
 */
package com.library.zomato.ordering.order;

import com.library.zomato.ordering.data.MenuItem2;

import java.util.Comparator;

/**
 * Orders options by price, cheapest first.
 */
class ItemPriceComparator implements Comparator<MenuItem2> {

    final ItemSelectionDialogFragment dialog;

    ItemPriceComparator(ItemSelectionDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public int compare(MenuItem2 a, MenuItem2 b) {
        // Double.compare gives a correct sign for any two prices, which casting a subtraction to
        // int would not.
        return Double.compare(a.getPrice(), b.getPrice());
    }
}
