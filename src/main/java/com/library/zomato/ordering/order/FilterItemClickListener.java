/*
 * Multi-select click handler for a filter list: each click flips only the tapped FilterParam's
 * selection, then the fragment redraws the container and updates its footer.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.LinearLayout;

import com.library.zomato.ordering.data.FilterParam;

import java.util.ArrayList;

class FilterItemClickListener implements View.OnClickListener {

    final SearchFilterFragment fragment;
    final ArrayList filters;
    final LinearLayout container;

    FilterItemClickListener(SearchFilterFragment fragment, ArrayList filters, LinearLayout container) {
        this.fragment = fragment;
        this.filters = filters;
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        // The view's tag must hold its Integer index into filters; a tag of 2 flips the third
        // entry.
        int index = (Integer) v.getTag();
        ((FilterParam) filters.get(index)).setSelected(!((FilterParam) filters.get(index)).isSelected());
        fragment.populateMoreFilterItems(container, filters);
        fragment.updateFooterVisibility();
    }
}
