/*
 * Clears the chosen cuisine filter on click. It hides the soft keyboard, empties the cuisine
 * search box and the fragment's cuisine label, and forgets the selected cuisine id. It then drops
 * that cuisine's key from the filter map, refreshes the list and footer, and toggles the cuisine
 * page. Clearing runs only when the fragment's filter groups hold a "cuisines" entry; the page
 * toggle at the end always runs.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.FilterParam;

import java.util.ArrayList;

class ClearCuisineFilterClickListener implements View.OnClickListener {

    final SearchFilterFragment fragment;
    final View view;

    ClearCuisineFilterClickListener(SearchFilterFragment aFilterFragment, View aView) {
        fragment = aFilterFragment;
        view = aView;
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm =
                (InputMethodManager) fragment.activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Without loaded cuisine groups there is nothing to clear, so only the final page toggle
        // happens.
        if (fragment.filterGroups != null && fragment.filterGroups.containsKey("cuisines")) {
            ArrayList<FilterParam> cuisineList =
                    fragment.filterGroups.get("cuisines").getFilterParams();
            ((EditText) view.findViewById(R.id.filter_cuisines_text)).setText("");
            fragment.cuisineText.setText("");
            fragment.selectedCuisineId = null;
            // The key comes from the entry at selectedCuisinePosition, so that index must be within
            // cuisineList.
            if (fragment.filterMap.containsKey(cuisineList.get(fragment.selectedCuisinePosition).getKey())) {
                fragment.filterMap.remove(cuisineList.get(fragment.selectedCuisinePosition).getKey());
            }
            // The refresh redraws rows so no row still shows the selected icon, since that icon
            // follows selectedCuisineId.
            if (fragment.cuisineAdapter != null && !fragment.cuisineAdapter.isEmpty()) {
                fragment.cuisineAdapter.notifyDataSetChanged();
            }
            fragment.updateFooterVisibility();
        }
        fragment.toggleCuisinePage();
    }
}
