/*
 * Binds menu categories as groups and their MenuItem2 entries as children of a
 * StickyHeaderExpandableListView. Every row reads shared state from the DeliveryMenuActivity: its
 * layout inflater, screenWidth, currencyInfo, canOrder flag and clickAnimator. Item rows reuse one
 * snippet layout. Their click listeners receive this adapter so they can reach the same activity.
 * A header appears only when there are two or more categories, and an item without a non-blank
 * name or a positive price becomes an empty View instead of a row. The categories list is kept as
 * passed in, so later edits to it are read at the next bind.
 */
package com.library.zomato.ordering.order;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.MenuCategory;
import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

import java.util.ArrayList;

public class DeliveryMenuExpandableAdapter extends BaseExpandableListAdapter {

    final DeliveryMenuActivity activity;
    /**
     * When true, rows whose item has no veg marker keep the icon's width as invisible space, so
     * their names line up with rows that show one.
     */
    boolean reserveIconSpace = false;
    ArrayList<MenuCategory> categories;
    StickyHeaderExpandableListView listView;

    /**
     * The categories argument is a raw ArrayList stored in a typed field; its elements must be
     * MenuCategory, or a ClassCastException surfaces when a group or child is read.
     */
    public DeliveryMenuExpandableAdapter(DeliveryMenuActivity activity, ArrayList categories, StickyHeaderExpandableListView expandableListView, boolean reserveIconSpace) {
        this.activity = activity;
        this.reserveIconSpace = reserveIconSpace;

        this.categories = categories;
        this.listView = expandableListView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they shift whenever the list changes and cannot be declared
        // stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are never selected; taps are handled by the listeners that getChildView sets on
        // each row and its add button.
        return false;
    }

    @Override
    public int getGroupCount() {
        // A null category list shows as an empty list rather than failing.
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // No bounds or null check; callers must pass a position below getGroupCount.
        return categories.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // With a single category the header is replaced by a GONE placeholder, so the lone
        // category reads as a flat list of items.
        if (categories != null && categories.size() > 1) {
            // A recycled view is reused only if it is a category header; a placeholder from the
            // single-category branch lacks the name view and forces a fresh inflate.
            if (convertView == null || convertView.findViewById(R.id.delivery_menu_category_name) == null) {
                convertView = activity.layoutInflater.inflate(R.layout.ordering_delivery_menu_category, parent, false);
            }

            ((TextView) convertView.findViewById(R.id.delivery_menu_category_name)).setText(categories.get(groupPosition).getName());

        } else {
            // A new placeholder is created on every call; it is never turned back into a header.
            convertView = new View(activity);
            convertView.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each link is checked, so an out-of-range group, a null category or a null item list
        // counts as zero children.
        return (categories != null && categories.size() > groupPosition && categories.get(groupPosition) != null && categories.get(groupPosition).getItems() != null) ? categories.get(groupPosition).getItems().size() : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unchecked, unlike getChildrenCount; a null item list or a bad index throws.
        return categories.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group: the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same chain of checks as getChildrenCount plus the child index; any failure returns an
        // empty View.
        if (categories != null && categories.size() > groupPosition && categories.get(groupPosition) != null && categories.get(groupPosition).getItems() != null && categories.get(groupPosition).getItems().size() > childPosition) {
            MenuItem2 item = categories.get(groupPosition).getItems().get(childPosition);

            // A row is drawn only for an item with a non-blank name and a price above zero; an
            // item priced 0.0, for example, gets an empty View.
            if (item != null && item.getName() != null && item.getName().trim().length() > 0 && item.getPrice() > 0.0) {

                // Only an item snippet is reused; a recycled placeholder has no container id and
                // is replaced by a fresh inflate.
                if (convertView == null || convertView.findViewById(R.id.delivery_menu_item_container) == null) {
                    convertView = activity.layoutInflater.inflate(R.layout.ordering_delivery_menu_item_snippet, parent, false);
                }

                TextView nameView = (TextView) convertView.findViewById(R.id.delivery_menu_item_name);
                TextView priceView = (TextView) convertView.findViewById(R.id.delivery_menu_item_price);
                TextView descriptionView = (TextView) convertView.findViewById(R.id.delivery_menu_item_description);
                TextView addButton = (TextView) convertView.findViewById(R.id.delivery_menu_item_add_new);
                TextView quantityView = (TextView) convertView.findViewById(R.id.delivery_menu_item_quantity);

                ((RelativeLayout.LayoutParams) addButton.getLayoutParams()).topMargin = activity.screenWidth / 30;
                ((RelativeLayout.LayoutParams) addButton.getLayoutParams()).rightMargin = activity.screenWidth / 25;

                // The add button margins just set scale with screen width: on a 1080-pixel screen
                // the top is 1080/30 = 36 and the right is 1080/25 = 43 after integer division.
                boolean hasVegIcon = false;

                SpannableStringBuilder menu_item_text = new SpannableStringBuilder(item.getName());

                // The comma-separated codes are read in order and the first "1" or "2" wins: "1"
                // gives the icon the green veg colour, "2" the red non-veg colour, and other codes
                // are skipped. For "3,2,1" the icon is red. Codes are not trimmed, so " 1" does
                // not match.
                if (item.getVegTypes() != null && item.getVegTypes().trim().length() > 0) {
                    String[] vegTypes = item.getVegTypes().split(",");
                    if (vegTypes != null) {
                        for (String vegType : vegTypes) {
                            if (vegType.equals("1")) {
                                ((TextView) convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon)).setTextColor(activity.getResources().getColor(R.color.color_green_veg));
                                hasVegIcon = true;
                                break;
                            } else if (vegType.equals("2")) {
                                ((TextView) convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon)).setTextColor(activity.getResources().getColor(R.color.color_red_non_veg));
                                hasVegIcon = true;
                                break;
                            }
                        }
                    }
                }

                // A shown icon gets top and right padding. With reserveIconSpace it stays
                // INVISIBLE, still taking space, with right padding only. Otherwise GONE removes
                // its space entirely.
                if (hasVegIcon) {
                    convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setPadding(0, activity.getResources().getDimensionPixelSize(R.dimen.padding_medium), activity.getResources().getDimensionPixelSize(R.dimen.padding_medium), 0);
                } else if (reserveIconSpace) {
                    convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setVisibility(View.INVISIBLE);
                    convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setPadding(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.padding_medium), 0);
                } else {
                    convertView.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setVisibility(View.GONE);
                }

                nameView.setText(item.getName());

                // A maximum price above the base price means the price varies, so the base price
                // is shown through the price_onwards string in dark grey; otherwise the formatted
                // price alone is shown.
                if (item.getMaxPrice() > item.getPrice()) {
                    priceView.setText(activity.getResources().getString(R.string.price_onwards,
                            OrderUtils.formatPrice(activity.currencyInfo.getCurrency(), item.getPrice(), activity.currencyInfo.isCurrencySuffix())));
                    priceView.setTextColor(activity.getResources().getColor(R.color.color_dark_grey));
                } else {
                    priceView.setText(OrderUtils.formatPrice(activity.currencyInfo.getCurrency(), item.getPrice(), activity.currencyInfo.isCurrencySuffix()));
                }

                // A blank or null description hides the view so the row closes up.
                if (item.getDescription() != null && item.getDescription().trim().length() > 0) {
                    descriptionView.setText(item.getDescription());
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    descriptionView.setVisibility(View.GONE);
                }

                // The count pulses only when this recycled view last showed the same item (its tag
                // equals the item id) with a different non-empty count text. For example, a view
                // tagged with item 7 and showing the text for 1 pulses when item 7 is rebound at
                // 2. A view bound for the first time, or rebound for another item, does not pulse.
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
                // Tagged after the comparison above so the next bind of this view can tell whether
                // it still shows the same item; set even when the count is zero.
                quantityView.setTag(R.id.item_id_for_view, item.getId());
                // When ordering is off, the add button is greyed, its listener handles only a
                // disabled tap, and the row itself takes no clicks.
                if (!activity.canOrder) {
                    addButton.setTextColor(activity.getResources().getColor(R.color.color_dark_grey));
                    addButton.setBackgroundResource(R.drawable.ordersdk_additem_round_corner_borders_grey);
                    convertView.setClickable(false);
                    addButton.setOnClickListener(new ExpandableDisabledAddClickListener(this));
                } else {
                    // In-cart items get a filled green button with white text; others get a green
                    // outline with a colour state list for the text.
                    if (item.getQuantityInCart() > 0) {
                        addButton.setTextColor(activity.getResources().getColor(R.color.color_original_white));
                        addButton.setBackgroundResource(R.drawable.ordersdk_additem_round_corner_fill_green);
                    } else {
                        addButton.setTextColor(activity.getResources().getColorStateList(R.color.zcolor_text_add_item));
                        addButton.setBackgroundResource(R.drawable.ordersdk_additem_round_corner_borders_green);
                    }

                    // Items with customizations show the customization marker and open the
                    // selection dialog from the add button. The whole row becomes clickable
                    // through ExpandableCardClickListener, which is given the add button. Items
                    // without customizations add one unit straight from the add button.
                    if (item.getCustomizations() != null && !item.getCustomizations().isEmpty()) {
                        convertView.setClickable(true);
                        convertView.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.VISIBLE);
                        addButton.setOnClickListener(new ItemCustomizationClickListener(this, item));
                        convertView.setOnClickListener(new ExpandableCardClickListener(this, addButton));
                    } else {
                        convertView.findViewById(R.id.delivery_menu_item_customization).setVisibility(View.GONE);
                        convertView.setClickable(false);
                        addButton.setOnClickListener(new ExpandableItemAddClickListener(this, item));
                    }
                }
            } else {
                // This empty View is not reused as a row on a later bind, because it lacks the
                // container id.
                convertView = new View(activity);
            }
        } else {
            // Out-of-range positions or missing data also yield an empty View instead of an
            // exception.
            convertView = new View(activity);
        }

        return convertView;
    }


}
