/*
 * Returns the home screen to locality search. It marks the SDK as loaded, empties the locality
 * header and the SDK's stored location, clears the search-requested flag, toggles the search view,
 * and finally hides the header.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;

class LocalityResetClickListener implements View.OnClickListener {

    final ZomatoOrderingHome home;

    LocalityResetClickListener(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View view) {
        this.home.sdkLoaded = true;
        TextView headerView = (TextView) this.home.findViewById(R.id.locality_header);
        headerView.setText("");

        this.home.orderSdk.resetLocation();
        this.home.searchRequested = false;
        this.home.toggleLocalitySearch();

        this.home.hideLocalityHeader();
    }
}
