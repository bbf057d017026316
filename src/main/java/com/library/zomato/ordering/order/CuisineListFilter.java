/*
 * Filters the cuisine adapter by name prefix for autocomplete. performFiltering scans the
 * adapter's full copy in items off the UI thread and returns the matches. publishResults rebuilds
 * the shown list from them, and convertResultToString supplies the name put into the box for a
 * chosen entry.
 */
package com.library.zomato.ordering.order;

import android.widget.Filter;

import com.library.zomato.ordering.data.FilterParam;

import java.util.ArrayList;

class CuisineListFilter extends Filter   {

    final CuisineListAdapter adapter;

    CuisineListFilter(CuisineListAdapter aCuisineListAdapter) {
        adapter = aCuisineListAdapter;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return toDisplayString(resultValue) ;
    }

    public String toDisplayString(Object resultValue) {
        return (((FilterParam) resultValue).getName()) ;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults() ;
        // A null constraint leaves the results empty, so publishResults shows every item.
        if (constraint != null) {
            if (constraint.length() == 0) {
                filterResults.values = adapter.items ;
                filterResults.count = adapter.items.size() ;
            } else {
                ArrayList sortedlist = new ArrayList() ;
                for (FilterParam item : adapter.items) {
                    // Matching ignores case and checks only the start, so "ch" matches "Chinese"
                    // but not "Nachos".
                    if (((item.getName().toLowerCase()).startsWith(constraint.toString().toLowerCase()))) {
                        sortedlist.add(item) ;
                    }
                }
                filterResults.values = sortedlist ;
                filterResults.count = sortedlist.size() ;
            }
        }
        return filterResults ;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // clear empties only the shown list; items is a separate copy and survives for the refill.
        adapter.clear();
        // Zero matches fall back to the full list rather than an empty one.
        if (results != null && results.count > 0) {
            adapter.addAll((ArrayList<FilterParam>) results.values) ;
        } else {
            adapter.addAll(adapter.items);
        }
        adapter.notifyDataSetChanged();
    }
}
