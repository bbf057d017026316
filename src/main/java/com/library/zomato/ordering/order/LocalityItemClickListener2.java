/*
 * Click handler for rows of nearby delivery areas in the locality picker. It resolves the tapped
 * row to a subzone through the index stored as the view's tag.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.DeliverySubzone;

import java.util.ArrayList;

/**
 * A nearby delivery area in the locality picker; the row's tag is its index.
 */
class LocalityItemClickListener2 implements View.OnClickListener {

    final LocationSelectionFragment fragment;
    final ArrayList<DeliverySubzone> localities;

    LocalityItemClickListener2(LocationSelectionFragment fragment, ArrayList<DeliverySubzone> localities) {
        this.fragment = fragment;
        this.localities = localities;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer. The bounds check ignores stale indexes, such as index 5 when
        // the list holds 3.
        int index = (Integer) v.getTag();
        if (index >= 0 && index < localities.size()) {
            fragment.selectLocality(localities.get(index));
        }
    }
}
