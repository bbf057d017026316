/*
 * Applies the cuisine picked from the cuisine list. It stores the position and marks only that
 * entry selected. It records the entry's value as the selected cuisine id and puts it in the
 * filter map under its key. Then it refreshes the list, hides the keyboard, shows the cuisine name
 * in the fragment's label, toggles the cuisine page and updates the footer.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.library.zomato.ordering.data.FilterParam;

import java.util.ArrayList;

class CuisineItemClickListener implements AdapterView.OnItemClickListener {

    final SearchFilterFragment fragment;
    final ArrayList items;

    CuisineItemClickListener(SearchFilterFragment aFilterFragment, ArrayList source) {
        fragment = aFilterFragment;
        items = source;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
        fragment.selectedCuisinePosition = position;
        // Every other entry is unselected, so at most one stays selected; a position past the end
        // selects nothing here but makes the name lookup below throw.
        for (int i = 0; i < items.size(); i++) {
            if (i == fragment.selectedCuisinePosition) {
                ((FilterParam) (items.get(i))).setSelected(true);
                fragment.selectedCuisineId = ((FilterParam) (items.get(i))).getValue();
                // The filter map holds one value per key, so a new pick under the same key
                // replaces the earlier one.
                fragment.filterMap.put(((FilterParam) (items.get(i))).getKey(),
                        ((FilterParam) (items.get(i))).getValue());

            } else {
                ((FilterParam) (items.get(i))).setSelected(false);

            }
        }
        fragment.cuisineText.setVisibility(View.VISIBLE);

        if (fragment.cuisineAdapter != null && !fragment.cuisineAdapter.isEmpty()) {
            fragment.cuisineAdapter.notifyDataSetChanged();
        }

        InputMethodManager imm =
                (InputMethodManager) fragment.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fragment.rootView.getWindowToken(), 0);
        fragment.cuisineText.setText(((FilterParam) (items.get(fragment.selectedCuisinePosition))).getName());
        fragment.toggleCuisinePage();

        fragment.updateFooterVisibility();
    }

}
