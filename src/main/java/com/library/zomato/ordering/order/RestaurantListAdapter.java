/*
 * Feeds restaurant search results to a sticky-header expandable list. Each group is a
 * RestaurantGroup and each child a restaurant row inflated from ordering_restaurant_snippet. Group
 * views are blank, so only the rows carry content. A row's content depends on the restaurant, the
 * fragment's prefs flag and its delivery or pickup text. A tap on a row goes through
 * RestaurantClickListener back to the search fragment. getChildView answers out-of-range positions
 * and binding errors with a hidden empty view.
 */
package com.library.zomato.ordering.order;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantGroup;
import com.library.zomato.ordering.data.RestaurantOffer;
import com.library.zomato.ordering.ui.ZRatingBar;
import com.library.zomato.ordering.ui.ZRatingView;
import com.library.zomato.ordering.ui.ZSeparator;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

import java.util.ArrayList;

class RestaurantListAdapter extends BaseExpandableListAdapter {

    /**
     * The constructor stores the caller's list itself, not a copy, so later changes the caller
     * makes to it show through the adapter.
     */
    ArrayList<RestaurantGroup> groups = new ArrayList();

    /**
     * A flat list of every group's restaurants in group order, built once in the constructor from
     * the groups as they were then.
     */
    public ArrayList<Restaurant> allRestaurants = new ArrayList<>();
    /**
     * Starts as a shallow clone of allRestaurants: a separate list holding the same Restaurant
     * objects, so adding to or removing from one leaves the other unchanged.
     */
    public ArrayList<Restaurant> displayedRestaurants = new ArrayList<>();

    StickyHeaderExpandableListView stickyListView;

    int darkGreyColor;
    int midGreyColor;

    final SearchRestaurantFragment listFragment;

    /**
     * groups and each group's restaurant list must be non-null here, or the loop throws
     * NullPointerException. getChildrenCount, by contrast, tolerates nulls.
     */
    public RestaurantListAdapter(SearchRestaurantFragment fragment, ArrayList groups, StickyHeaderExpandableListView stickyListView) {
        super();

        this.listFragment = fragment;
        this.groups = groups;
        this.stickyListView = stickyListView;

        for(RestaurantGroup group : this.groups) {
            this.allRestaurants.addAll(group.getRestaurants());
        }

        displayedRestaurants = (ArrayList<Restaurant>)allRestaurants.clone();

        darkGreyColor = fragment.getResources().getColor(R.color.color_dark_grey);
        midGreyColor = fragment.getResources().getColor(R.color.color_mid_grey);
    }

    @Override
    public int getGroupCount() {
        return this.groups.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groups.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, not restaurant ids. hasStableIds returns false to match, since a
        // position can refer to a different item after the data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group headers are a new blank View on every call, never recycled and with no content.
        return new View(this.listFragment.getContext());
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns 0 for a null list, an out-of-range group, a null group or a null restaurant
        // list. For example, groupPosition 3 with 3 groups gives 0.
        if(this.groups != null && this.groups.size() > groupPosition && this.groups.get(groupPosition) != null && this.groups.get(groupPosition).getRestaurants() != null) {
            return this.groups.get(groupPosition).getRestaurants().size();
        }
        return 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this has no guards, so an out-of-range position throws
        // IndexOutOfBoundsException.
        return this.groups.get(groupPosition).getRestaurants().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // The same checks as getChildrenCount plus a child-range check. A position that fails them
        // gets a GONE placeholder instead of an exception.
        if(!(this.groups != null && this.groups.size() > groupPosition && this.groups.get(groupPosition) != null && this.groups.get(groupPosition).getRestaurants() != null && this.groups.get(groupPosition).getRestaurants().size() > childPosition)) {
            View view = new View(this.listFragment.activity);
            view.setVisibility(View.GONE);
            return view;
        }



        try {
            // Recycled rows are reused. Most visibilities below are therefore set in both
            // branches, because a recycled view still holds the previous restaurant's values.
            if (convertView == null) {
                convertView = this.listFragment.inflater.inflate(R.layout.ordering_restaurant_snippet, parent, false);
            }

            // Makes the row visible again in case the recycled view had been hidden.
            if(convertView.getVisibility() != View.VISIBLE) {
                convertView.setVisibility(View.VISIBLE);
            }

            Restaurant restaurant = this.groups.get(groupPosition).getRestaurants().get(childPosition);

            // The same rule as RestaurantClickListener: a positive id or a Dominos flag of 1.
            // Restaurants that fail it, including null, get the view back without any binding or
            // click listener being set here.
            if(!(restaurant != null && restaurant.getId() > 0 || (restaurant != null && restaurant.getIsDominos() == 1))) {
                return convertView;
            }

            ZSeparator separator = (ZSeparator) convertView.findViewById(R.id.separator);
            // These params are changed in place by the BELOW rules and the top margin further
            // down, and are only applied to the separator near the end.
            RelativeLayout.LayoutParams separatorLayoutParams = (RelativeLayout.LayoutParams) separator.getLayoutParams();
            separator.reset();

            RelativeLayout resImageLayout = (RelativeLayout) convertView.findViewById(R.id.layout_res_image);
            ImageView resImage = (ImageView) convertView.findViewById(R.id.iv_res_image);

            ZTextView resName = (ZTextView) convertView.findViewById(R.id.tv_res_name);
            resName.setText(restaurant.getName());

            ZTextView resCuisine = (ZTextView) convertView.findViewById(R.id.tv_res_cuisines);
            // Null or empty cuisines hide the label; a whitespace-only string is still shown.
            if (restaurant.getCuisines() != null && !restaurant.getCuisines().equals("")) {
                resCuisine.setText(restaurant.getCuisines());
                resCuisine.setVisibility(View.VISIBLE);
            } else {
                resCuisine.setVisibility(View.GONE);
            }

            ZRatingView restRatingView = (ZRatingView) convertView.findViewById(R.id.restaurant_rating);
            // The Zomato rating shows only when the restaurant allows it and the
            // "should_show_zomato_rating" pref is set (default false).
            if(restaurant.isShowRating() && this.listFragment.prefs.getBoolean("should_show_zomato_rating", false)) {
                restRatingView.setVisibility(View.VISIBLE);
                restRatingView.setRating(restaurant.getRating());
                restRatingView.setBackgroundColor(restaurant.getRatingColor());
            } else {
                restRatingView.setVisibility(View.GONE);
            }

            ZTextView tvServes = (ZTextView) convertView.findViewById(R.id.tv_serves);
            // Blank or whitespace-only dishes hide the label. The text goes through Html.fromHtml,
            // so markup in the dishes string is rendered.
            if (restaurant != null && restaurant.getHighlightDishes() != null && restaurant.getHighlightDishes().trim().length() > 0) {
                tvServes.setVisibility(View.VISIBLE);
                tvServes.setText(Html.fromHtml(this.listFragment.getString(R.string.serves) + " - " + restaurant.getHighlightDishes()));
            } else {
                tvServes.setVisibility(View.GONE);
            }

            //cost per person container
            if(restaurant.getCostForOne() > 0) {
                // The cost block appears only for a positive cost per person, formatted with the
                // restaurant's currency and suffix flag.
                TextView cpp_amount = (TextView) convertView.findViewById(R.id.cost_per_person_amount);
                cpp_amount.setText(OrderUtils.formatCurrency(restaurant.getCurrency(), restaurant.getCostForOne(), restaurant.isCurrencySuffix()));
                convertView.findViewById(R.id.cpp_info_container).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.cpp_info_container).setVisibility(View.GONE);
            }

            ZRatingBar ratingBar = (ZRatingBar)convertView.findViewById(R.id.delivery_rating);
            // The delivery rating bar and its label are hidden for Dominos or when the Zomato
            // rating pref is on. For example, a non-Dominos restaurant with the pref off shows the
            // delivery rating and no Zomato rating.
            if(restaurant.getIsDominos() == 1 || this.listFragment.prefs.getBoolean("should_show_zomato_rating", false)) {
                convertView.findViewById(R.id.tv_rating_text).setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.tv_rating_text).setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
                ratingBar.setDeliveryRating(restaurant.getDeliveryRating(), restaurant.isDeliveringNow());
            }

            String mode = "";
            // Delivery text applies unless pickup is the chosen mode and it is non-blank; otherwise
            // pickup text is used if non-blank, else mode stays empty.
            if(!this.listFragment.pickupMode && this.listFragment.deliveryText != null && this.listFragment.deliveryText.trim().length() > 0) {
                mode = this.listFragment.deliveryText;
            } else if(this.listFragment.pickupText != null && this.listFragment.pickupText.trim().length() > 0) {
                mode = this.listFragment.pickupText;
            }

            int del = 0;

            ZTextView resDTime = (ZTextView) convertView.findViewById(R.id.tv_delivery_time);
            // Only a mode of "delivery" or "pickup" (any case) with a positive average time sets
            // del. Otherwise the row reads "0" plus the minutes label. The (int) cast truncates
            // any fractional part, so 25.7 shows as 25.
            if (mode.equalsIgnoreCase("delivery") && restaurant.getAvgDeliveryTime() > 0) {
                del = (int) restaurant.getAvgDeliveryTime();

            } else if (mode.equalsIgnoreCase("pickup") && restaurant != null && restaurant.getAvgPickupTime() > 0) {
                del = (int) restaurant.getAvgPickupTime();
            }

            resDTime.setText(del + " " +this.listFragment.getString(R.string.min));

            ZTextView minOrder = (ZTextView) convertView.findViewById(R.id.tv_min_order);
            // Minimum order is always shown, using the same currency formatting as the cost per
            // person.
            minOrder.setText(this.listFragment.getResources().getString(R.string.min_order_short) + " " + OrderUtils.formatCurrency(restaurant.getCurrency(), restaurant.getMinOrder(), restaurant.isCurrencySuffix()));

            // The pay-online label and its dot are shown together, only when the restaurant has
            // online payment and also allows the text.
            if (restaurant.isHasOnlinePayment() && restaurant.isShowOnlinePaymentText()) {
                convertView.findViewById(R.id.tv_pay_online).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.icon_dot_2).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.tv_pay_online).setVisibility(View.GONE);
                convertView.findViewById(R.id.icon_dot_2).setVisibility(View.GONE);
            }

            //Toggle Delivering Now View
            if (restaurant.isDeliveringNow()) {
                // Clearing the filter removes any grey left on a recycled image from a closed
                // restaurant.
                convertView.findViewById(R.id.tv_closed).setVisibility(View.GONE);
                resImage.clearColorFilter();

            } else {
                // A closed restaurant with a timing string shows that string and anchors the
                // separator below it. Without one the label is hidden; either way the image is
                // greyed out.
                if(restaurant.getOpenTimingString() != null && restaurant.getOpenTimingString().length() > 0) {
                    convertView.findViewById(R.id.tv_closed).setVisibility(View.VISIBLE);
                    TextView closedTv = (TextView) convertView.findViewById(R.id.tv_closed);
                    closedTv.setText(restaurant.getOpenTimingString());
                    // addRule keeps one anchor per verb, so the BELOW rule for the fulfilled label
                    // further down replaces this one when both apply. The separator then sits
                    // under the fulfilled label.
                    separatorLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_closed);
                } else {
                    convertView.findViewById(R.id.tv_closed).setVisibility(View.GONE);
                }
                resImage.setColorFilter(this.listFragment.greyFilter);
            }

            //Toggle Fulfilled By Zomato View
            if(restaurant.getDeliveryInfo() != null && restaurant.getDeliveryInfo().isFulfilledByZomato()) {
                convertView.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.VISIBLE);
                separatorLayoutParams.addRule(RelativeLayout.BELOW, R.id.tv_fulfilled_zomato);
            } else {
                convertView.findViewById(R.id.tv_fulfilled_zomato).setVisibility(View.GONE);
            }

            ZTextView offerView = (ZTextView) convertView.findViewById(R.id.tv_offer);
            RestaurantOffer offer = restaurant.getOffer();
            // An offer shows only with non-empty text. Its background is green while delivering
            // now and dark grey otherwise.
            if(offer!= null && offer.getText() != null && !offer.getText().isEmpty()) {
                offerView.setVisibility(View.VISIBLE);
                offerView.setText(offer.getText());


                if(restaurant.isDeliveringNow()) {
                    offerView.setBackgroundColor(this.listFragment.getResources().getColor(R.color.color_green));
                } else {
                    offerView.setBackgroundColor(this.listFragment.getResources().getColor(R.color.color_dark_grey));
                }
            }  else {
                offerView.setVisibility(View.GONE);
            }

            ((LinearLayout)convertView.findViewById(R.id.layout_event_promo)).setVisibility(View.GONE);

            // The top margin is set on every bind, and setLayoutParams applies it together with
            // any BELOW rule added above.
            separatorLayoutParams.topMargin = this.listFragment.getResources().getDimensionPixelOffset(R.dimen.padding_medium);
            separator.setLayoutParams(separatorLayoutParams);

            // The row is measured before the image box is sized, because the box height is taken
            // from the row's measured height.
            convertView.measure(this.listFragment.screenWidth, 0);

            int width = OrderUtils.dpToPx(80, this.listFragment.activity);
            // For example, a measured row height of 300 px with padding_small at 8 px gives an
            // image box 80 dp wide and 284 px tall.
            int height = convertView.getMeasuredHeight() - this.listFragment.getResources().getDimensionPixelOffset(R.dimen.padding_small) * 2;

            // The image source is chosen in order: the O2 featured image, then the featured image,
            // then the thumbnail. The thumbnail may itself be null or empty, in which case no
            // image is loaded.
            String imageUrl = null;
            if(restaurant.getO2FeaturedImage() != null && restaurant.getO2FeaturedImage().length() > 0) {
                imageUrl = restaurant.getO2FeaturedImage();
            } else {
                if(restaurant.getFeaturedImage() != null && restaurant.getFeaturedImage().length() > 0) {
                    imageUrl = restaurant.getFeaturedImage();
                } else {
                    imageUrl = restaurant.getThumbimage();
                }
            }

            // The old bitmap and tag are cleared first so a recycled row does not keep the
            // previous restaurant's image. The tag is then set to the URL being loaded.
            resImage.setImageBitmap(null);
            resImage.setTag("");

            if(imageUrl != null && imageUrl.length() > 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
                layoutParams.leftMargin = this.listFragment.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                layoutParams.rightMargin = this.listFragment.getResources().getDimensionPixelOffset(R.dimen.padding_small);

                resImageLayout.setLayoutParams(layoutParams);
                int padding = this.listFragment.getResources().getDimensionPixelOffset(R.dimen.padding_small);
                // Padding is small at top and bottom, tiny on the right and 0 on the left. The
                // layout also gets small left and right margins.
                resImageLayout.setPadding(0, padding, this.listFragment.getResources().getDimensionPixelOffset(R.dimen.padding_tiny), padding);

                resImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                if(imageUrl != null && imageUrl.trim().length() > 0) {
                    resImage.setTag(imageUrl);
                    this.listFragment.loadImage(imageUrl, null, resImage, "photos", resImage.getWidth(), resImage.getHeight(), false);
                }
            }

            // A new listener is created on each bind, carrying the restaurant and its child
            // position within the group.
            convertView.setOnClickListener(new RestaurantClickListener(this, restaurant, childPosition));

            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
        }

        View view = new View(this.listFragment.activity);
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable through the list; taps reach the click listener set on each row
        // view instead.
        return false;
    }

}
