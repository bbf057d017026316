/*
 * Switches the owning fragment to the mode shown on the right toggle button, mirroring the
 * left-button listener with the sides swapped. It acts only on a click while the right side is not
 * selected. It flips the side flags, picks delivery or pickup from the right label's text, and
 * restyles the right button as filled and the left as outlined. Finally it reloads restaurants.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;

class PickupModeClickListener implements View.OnClickListener {

    final SearchRestaurantFragment owner;

    PickupModeClickListener(SearchRestaurantFragment aSearchRestaurantFragment) {
        owner = aSearchRestaurantFragment;
    }

    /* Button Click Listeners */
    @Override
    public void onClick(View v) {
        // A repeat click on the already selected side is ignored, so no reload runs.
        if (!owner.rightModeSelected) {
            owner.leftModeSelected = false;
            owner.rightModeSelected = true;

            // The mode follows the label, not the class name: a right label reading "delivery" in
            // any case selects delivery, and anything else selects pickup.
            if ("delivery".equalsIgnoreCase(
                    ((TextView) owner.modeToggleView.findViewById(R.id.mode_right))
                            .getText()
                            .toString())) {
                owner.preferredMode = "delivery";
                owner.deliveryMode = true;
                owner.pickupMode =false;
            } else {
                owner.preferredMode = "pickup";
                owner.deliveryMode = false;
                owner.pickupMode =true;
            }
            ((TextView) owner.modeToggleView.findViewById(R.id.mode_right))
                    .setTextColor(owner.getResources().getColor(R.color.color_white));
            ((TextView) owner.modeToggleView.findViewById(R.id.mode_left))
                    .setTextColor(owner.getResources()
                            .getColorStateList(R.color.ordersdk_z_red_feedback));
            owner.modeToggleView.findViewById(R.id.mode_right).setBackgroundDrawable(owner.getResources()
                    .getDrawable(R.drawable.ordersdk_red_fill_round_cornered_right));
            owner.modeToggleView.findViewById(R.id.mode_left).setBackgroundDrawable(owner.getResources()
                    .getDrawable(R.drawable.ordersdk_red_border_round_cornered_left));

            // The reload runs after the flags above are set, so it sees the new mode.
            owner.loadRestaurants(null, true, false);
        }
    }
}
