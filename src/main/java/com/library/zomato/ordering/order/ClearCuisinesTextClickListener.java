/*
 * Empties the cuisine search box inside the view given at construction whenever the attached view
 * is clicked, leaving the cuisine selection and filter map as they are.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.EditText;

import com.library.zomato.ordering.R;

class ClearCuisinesTextClickListener implements View.OnClickListener {

    final SearchFilterFragment fragment;
    final View view;

    ClearCuisinesTextClickListener(SearchFilterFragment aFilterFragment, View aView) {
        fragment = aFilterFragment;
        view = aView;
    }

    @Override
    public void onClick(View v) {
        ((EditText) view.findViewById(R.id.filter_cuisines_text)).setText("");
    }
}
