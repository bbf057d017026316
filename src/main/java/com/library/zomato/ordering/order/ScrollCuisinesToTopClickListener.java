/*
 * On click, refreshes a non-empty cuisine adapter, toggles the filter fragment's cuisine page and
 * jumps the cuisine list back to its first row.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.ListView;

import com.library.zomato.ordering.R;

class ScrollCuisinesToTopClickListener implements View.OnClickListener {

    final SearchFilterFragment fragment;

    ScrollCuisinesToTopClickListener(SearchFilterFragment aFilterFragment) {
        fragment = aFilterFragment;
    }

    @Override
    public void onClick(View v) {
        // A missing or empty adapter is skipped.
        if (fragment.cuisineAdapter != null && !fragment.cuisineAdapter.isEmpty()) {
            fragment.cuisineAdapter.notifyDataSetChanged();
        }
        fragment.toggleCuisinePage();
        ((ListView) fragment.cuisinePage.findViewById(R.id.cuisines_list)).setSelection(0);
    }
}
