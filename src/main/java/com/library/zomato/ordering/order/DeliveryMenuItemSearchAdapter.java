/*
 * Lists menu items for a search screen, binding each one from the same item snippet the category
 * menu uses but without the group separator. Rows come from filteredItems, a copy of the list
 * given at construction, while allItems keeps the original; getCount and getView read only the
 * copy. getFilter hands out one SearchFilter built around this adapter. Whether a row without a
 * veg marker reserves icon space depends on the hasVegIcon field, which remembers whether any
 * earlier bound row showed the marker, so layout can differ with the order in which rows are
 * drawn.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

class DeliveryMenuItemSearchAdapter extends ArrayAdapter<MenuItem2> {

    final DeliveryMenuActivity activity;
    public ArrayList<MenuItem2> filteredItems;
    public ArrayList<MenuItem2> allItems;
    private Filter filter;
    /**
     * Set only in getView and never cleared here; rows bound before the first marker appeared keep
     * their GONE slot until they are bound again.
     */
    boolean hasVegIcon = false;

    /**
     * The same list goes to ArrayAdapter and to allItems, while filteredItems is a shallow clone.
     * Changing the clone leaves the original order and contents alone, but both share the
     * MenuItem2 objects, so a cart count changed through one shows in both. A null items list
     * throws at the clone.
     */
    public DeliveryMenuItemSearchAdapter(DeliveryMenuActivity deliveryMenuActivity, Context context, int resource, ArrayList<MenuItem2> items) {
        super(context, resource, items);
        activity = deliveryMenuActivity;
        allItems = items;
        filteredItems = (ArrayList<MenuItem2>) items.clone();
    }

    @Override
    public int getCount() {
        // Overridden so the row count follows filteredItems rather than the list held by
        // ArrayAdapter; a null filteredItems shows no rows.
        return filteredItems != null ? filteredItems.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position indexes filteredItems directly, with no bounds check; a null item is
        // handled below.
        MenuItem2 item = filteredItems.get(position);

        // Same validity rule as the category list: the item needs a non-blank name and a price
        // above zero, or an empty View is returned.
        if (item != null && item.getName() != null && item.getName().trim().length() > 0 && item.getPrice() > 0.0) {
            if (convertView == null || convertView.findViewById(R.id.delivery_menu_item_container)==null) {
                convertView = activity.layoutInflater.inflate(R.layout.ordering_delivery_menu_item_snippet, parent, false);
            }

            // Search results are not grouped, so the separator between categories is hidden.
            convertView.findViewById(R.id.delivery_menu_item_group_seperator).setVisibility(View.GONE);            

            TextView nameView = (TextView) convertView.findViewById(R.id.delivery_menu_item_name);
            TextView priceView = (TextView) convertView.findViewById(R.id.delivery_menu_item_price);
            TextView descriptionView = (TextView) convertView.findViewById(R.id.delivery_menu_item_description);
            TextView addButton = (TextView) convertView.findViewById(R.id.delivery_menu_item_add_new);
            TextView quantityView = (TextView) convertView.findViewById(R.id.delivery_menu_item_quantity);

            ((RelativeLayout.LayoutParams) addButton.getLayoutParams()).topMargin = activity.screenWidth / 30;
            ((RelativeLayout.LayoutParams) addButton.getLayoutParams()).rightMargin = activity.screenWidth / 30;
            // The margins above use screenWidth/30 on both sides, where the category list uses /25
            // on the right; on a 1080-pixel screen that is 36. The name's top and right padding is
            // 1080/40 = 27.
            nameView.setPadding(0, activity.screenWidth / 40, activity.screenWidth / 40, 0);

            SpannableStringBuilder menu_item_text = new SpannableStringBuilder(item.getName());
            // A per-row result, kept apart from the hasVegIcon field, which carries over between
            // rows.
            boolean itemHasVegIcon = false;

            // The first "1" (green) or "2" (red) code in the comma list decides the icon colour;
            // other codes are skipped, and codes are not trimmed.
            if (item.getVegTypes() != null && item.getVegTypes().trim().length() > 0) {
                String[] vegTypes = item.getVegTypes().split(",");
                if (vegTypes != null) {
                    for (String vegType : vegTypes) {
                        if (vegType.equals("1")) {
                            ((TextView) convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon)).setTextColor(activity.getResources().getColor(R.color.color_green_veg));
                            itemHasVegIcon = true;
                            break;
                        } else if (vegType.equals("2")) {
                            ((TextView) convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon)).setTextColor(activity.getResources().getColor(R.color.color_red_non_veg));
                            itemHasVegIcon = true;
                            break;
                        }
                    }
                }
            }

            // once any item has shown a veg icon, items without one keep its space
            if (itemHasVegIcon) {
                convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setPadding(0, activity.screenWidth / 40, activity.screenWidth / 40, 0);
                hasVegIcon = true;
            } else if (hasVegIcon) {
                convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setVisibility(View.INVISIBLE);
                convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setPadding(0, 0, activity.screenWidth / 40, 0);
            } else {
                convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setVisibility(View.GONE);
            }

            // The builder holds the plain name with no spans, so the text equals item.getName().
            nameView.setText(menu_item_text);

            // A price that can rise to a higher maximum is shown as the base price with the
            // price_onwards string, in dark grey.
            if (item.getMaxPrice() > item.getPrice()) {
                priceView.setText(activity.getResources().getString(R.string.price_onwards,
                        OrderUtils.formatPrice(activity.currencyInfo.getCurrency(), item.getPrice(), activity.currencyInfo.isCurrencySuffix())));
                priceView.setTextColor(activity.getResources().getColor(R.color.color_dark_grey));
            } else {
                priceView.setText(OrderUtils.formatPrice(activity.currencyInfo.getCurrency(), item.getPrice(), activity.currencyInfo.isCurrencySuffix()));
            }

            if (item.getDescription() != null && item.getDescription().trim().length() > 0) {
                descriptionView.setText(item.getDescription());
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                descriptionView.setVisibility(View.GONE);
            }

            // Same pulse rule as the category list: only when the view's tag holds this item's id
            // and its count text differs.
            if (item.getQuantityInCart() > 0) {
                if (quantityView.getText().toString().trim().length() > 0 && !quantityView.getText().toString().equals(activity.getResources().getString(R.string.n_in_cart, item.getQuantityInCart()))
                        && quantityView.getTag(R.id.item_id_for_view) != null && (Integer) quantityView.getTag(R.id.item_id_for_view) == item.getId()) {
                    activity.clickAnimator.animateClick(quantityView);
                }
                quantityView.setText(activity.getResources().getString(R.string.n_in_cart, item.getQuantityInCart()));
                quantityView.setVisibility(View.VISIBLE);
            } else {
                quantityView.setVisibility(View.INVISIBLE);
            }
            // Recorded after the comparison so the next bind of this view can match it.
            quantityView.setTag(R.id.item_id_for_view, item.getId());

            // With ordering disabled the button is greyed, taps go to DisabledAddClickListener and
            // the row is not clickable.
            if (!activity.canOrder) {
                addButton.setTextColor(activity.getResources().getColor(R.color.color_dark_grey));
                addButton.setBackgroundResource(R.drawable.ordersdk_additem_round_corner_borders_grey);
                convertView.setClickable(false);
                addButton.setOnClickListener(new DisabledAddClickListener(this));
            } else {
                if (item.getQuantityInCart() > 0) {
                    addButton.setTextColor(activity.getResources().getColor(R.color.color_original_white));
                    addButton.setBackgroundResource(R.drawable.ordersdk_additem_round_corner_fill_green);
                } else {
                    addButton.setTextColor(activity.getResources().getColorStateList(R.color.zcolor_text_add_item));
                    addButton.setBackgroundResource(R.drawable.ordersdk_additem_round_corner_borders_green);
                }

                // Customizable items show the marker with a small top pad of screenWidth/160 (6
                // pixels at 1080). The card becomes clickable through SearchCardClickListener, and
                // the add tap goes to the customization dialog. Other items add one unit through
                // ItemAddClickListener.
                if (item.getCustomizations() != null && !item.getCustomizations().isEmpty()) {
                    convertView.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.delivery_menu_item_customization).setPadding(0, activity.screenWidth / 160, 0, 0);
                    convertView.setClickable(true);
                    addButton.setOnClickListener(new SearchItemCustomizationClickListener(this, item));
                    convertView.setOnClickListener(new SearchCardClickListener(this, addButton));
                } else {
                    convertView.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.GONE);
                    convertView.setClickable(false);
                    addButton.setOnClickListener(new ItemAddClickListener(this, item));
                }
            }
        } else {
            // An empty View stands in for an invalid item and is not reused as a row later.
            convertView = new View(activity);
        }

        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused, so every caller shares one SearchFilter.
        if (filter == null) {
            filter = new SearchFilter(this);
        }

        return filter;
    }

}
