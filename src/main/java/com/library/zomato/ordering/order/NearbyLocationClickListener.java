/*
 * Click handler for the home screen's nearby delivery areas. It maps the row's tag to a subzone
 * and sets that locality by id and name.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.DeliverySubzone;

import java.util.ArrayList;

/**
 * A nearby delivery area on the home screen; the row's tag is its index in the list.
 */
class NearbyLocationClickListener implements View.OnClickListener {

    final ZomatoOrderingHome home;
    final ArrayList<DeliverySubzone> locations;

    NearbyLocationClickListener(ZomatoOrderingHome home, ArrayList<DeliverySubzone> locations) {
        this.home = home;
        this.locations = locations;
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer index. Out-of-range values, such as -1 or the list size, are
        // ignored.
        int index = (Integer) v.getTag();
        if (index >= 0 && index < locations.size()) {
            DeliverySubzone subzone = locations.get(index);
            home.setLocality(subzone.getId(), subzone.getName());
        }
    }
}
