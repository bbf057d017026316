/*
 * Empties the restaurant search box in the owning fragment's root view whenever the attached view
 * is clicked, so that root view must already be inflated by then.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.EditText;

import com.library.zomato.ordering.R;

class ClearRestaurantSearchClickListener implements View.OnClickListener {

    final SearchRestaurantFragment owner;

    ClearRestaurantSearchClickListener(SearchRestaurantFragment aSearchRestaurantFragment) {
        owner = aSearchRestaurantFragment;
    }

    @Override
    public void onClick(View v) {
        ((EditText) owner.rootView.findViewById(R.id.restaurant_selection_edit_text)).setText("");
    }
}
