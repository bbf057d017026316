/*
 * Single-choice click handler for a horizontal filter row: the tapped FilterParam flips its
 * selection, while every other entry is deselected and its key dropped from the fragment's
 * filterMap. The row is then redrawn and the footer updated.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.LinearLayout;

import com.library.zomato.ordering.data.FilterParam;

import java.util.ArrayList;

class FilterToggleClickListener implements View.OnClickListener {

    final SearchFilterFragment fragment;
    final ArrayList filters;
    final LinearLayout container;

    FilterToggleClickListener(SearchFilterFragment fragment, ArrayList filters, LinearLayout container) {
        this.fragment = fragment;
        this.filters = filters;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        for (int i = 0; i < filters.size(); i++) {
            // With three filters and tag 1, entry 1 flips and entries 0 and 2 are cleared; the
            // tapped entry's own key in filterMap is not touched here.
            if (index == i) {
                ((FilterParam) filters.get(i)).setSelected(!((FilterParam) filters.get(index)).isSelected());
            } else {
                ((FilterParam) filters.get(i)).setSelected(false);
                if (fragment.filterMap.containsKey(((FilterParam) filters.get(i)).getKey()))
                    fragment.filterMap.remove(((FilterParam) filters.get(i)).getKey());
            }
        }
        fragment.populateHorizontalItems(container, filters);
        fragment.updateFooterVisibility();
    }
}
