/*
 * Switches the owning fragment to the mode shown on the left toggle button. It acts only on a
 * click while the left side is not yet selected. It flips both side flags, sets the preferred mode
 * and the delivery and pickup flags from the left label's text, and restyles the left button as
 * filled and the right as outlined. Finally it reloads restaurants.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;

class DeliveryModeClickListener implements View.OnClickListener {


    final SearchRestaurantFragment owner;

    DeliveryModeClickListener(SearchRestaurantFragment aSearchRestaurantFragment) {
        owner = aSearchRestaurantFragment;
    }

    @Override
    public void onClick(View v) {

        // A repeat click on the selected side does nothing, so no extra reload runs.
        if (!owner.leftModeSelected) {
            owner.leftModeSelected = true;
            owner.rightModeSelected = false;

            // The mode follows the label text, not the side: a left label reading "delivery" in
            // any case selects delivery, and any other text selects pickup.
            if ("delivery".equalsIgnoreCase(
                    ((TextView) owner.modeToggleView.findViewById(R.id.mode_left))
                            .getText()
                            .toString())) {
                owner.preferredMode = "delivery";
                owner.deliveryMode = true;
                owner.pickupMode =false;
            } else {
                owner.preferredMode = "pickup";
                owner.deliveryMode =false;
                owner.pickupMode =true;
            }
            ((TextView) owner.modeToggleView.findViewById(R.id.mode_left))
                    .setTextColor(owner.getResources().getColor(R.color.color_white));
            ((TextView) owner.modeToggleView.findViewById(R.id.mode_right))
                    .setTextColor(owner.getResources()
                            .getColorStateList(R.color.ordersdk_z_red_feedback));

            owner.modeToggleView.findViewById(R.id.mode_left).setBackgroundDrawable(owner.getResources()
                    .getDrawable(R.drawable.ordersdk_red_fill_round_cornered_left));
            owner.modeToggleView.findViewById(R.id.mode_right).setBackgroundDrawable(owner.getResources()
                    .getDrawable(R.drawable.ordersdk_red_border_round_cornered_right));

            // The reload runs after the mode flags above are set, so it sees the new mode.
            owner.loadRestaurants(null, true, false);
        }
    }
}
