/*
 * Matches the menu's dishes against a search text on the Filter's worker thread, then swaps the
 * adapter's filtered list on the UI thread. An empty or null text matches every dish.
 */
package com.library.zomato.ordering.order;

import android.widget.Filter;

import com.library.zomato.ordering.data.MenuItem2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The item search of the menu: the dishes whose name or description contains the text.
 */
class SearchFilter extends Filter {

    final DeliveryMenuItemSearchAdapter adapter;

    SearchFilter(DeliveryMenuItemSearchAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Both the text and the dish fields are lower-cased in the default locale, so matching
        // ignores case; for example, "pan" finds "Paneer Tikka".
        String text = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
        ArrayList<MenuItem2> matches = new ArrayList<MenuItem2>();
        // The loop runs over a copy of the activity's list, not the list itself, because
        // performFiltering runs off the UI thread.
        for (MenuItem2 item : new ArrayList<MenuItem2>(adapter.activity.allMenuItems)) {
            String name = item.getName() == null ? "" : item.getName().toLowerCase(Locale.getDefault());
            String description = item.getDescription() == null ? "" : item.getDescription().toLowerCase(Locale.getDefault());
            // A null name or description counts as empty and can still match through the other
            // field.
            if (text.length() == 0 || name.contains(text) || description.contains(text)) {
                matches.add(item);
            }
        }
        FilterResults results = new FilterResults();
        results.values = matches;
        results.count = matches.size();
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // publishResults runs on the UI thread, so the list is replaced and the adapter notified
        // there.
        adapter.filteredItems = (ArrayList<MenuItem2>) results.values;
        adapter.notifyDataSetChanged();
    }
}
