/*
 * Handles a tap on the cuisine at a fixed position in the owning fragment's cuisine list. It first
 * records an analytics event with the cuisine name and, when known, the locality name. It then
 * opens the restaurant list screen for that cuisine and the fragment's subzone, expecting a result
 * under the fragment's request code.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.view.View;

import com.library.zomato.ordering.data.Cuisine;
import com.library.zomato.ordering.utils.Analytics;

import java.util.HashMap;

class CuisineClickListener implements View.OnClickListener {

    final SearchRestaurantFragment owner;
    final int position;

    CuisineClickListener(SearchRestaurantFragment aSearchRestaurantFragment, int pos) {
        owner = aSearchRestaurantFragment;
        position = pos;
    }

    @Override
    public void onClick(View v) {
        // Any failure while logging is printed and ignored, so it never stops the navigation
        // below.
        try {
            HashMap<String, Object> props = new HashMap<String, Object>();
            if (owner.location != null && owner.location.getLocality() != null) {
                props.put("location", owner.location.getLocality().getName());
            }
            props.put("cuisine", ((Cuisine) owner.cuisines.get(position)).getName());
            Analytics.trackEvent("ZomatoClickCuisine", "clickStream", props);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // A position outside the cuisine list makes get throw; that case is swallowed and nothing
        // opens.
        try {
            Intent search =
                    new Intent(owner.activity,
                            RestaurantListActivity.class);
            search.putExtra("BUNDLE_KEY_LOCALITY_ID", owner.subzoneId);
            // The cuisine id travels as a string, so id 5 becomes "5".
            search.putExtra("cuisine", String.valueOf(((Cuisine) owner.cuisines.get(position)).getId()));
            owner.startActivityForResult(search, owner.reslistRequestCode);
        } catch (IndexOutOfBoundsException ex) {
        }
    }
}
