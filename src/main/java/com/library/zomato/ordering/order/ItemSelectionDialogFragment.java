/*
 * Builds a non-cancelable customization dialog for one menu item, whose item, currency and suffix
 * flag arrive as fragment arguments. onCreateDialog lays out the item header, prices and buttons,
 * then addGroupViews walks the item's groups recursively, inserting one header per group and
 * descending into selected options. While it renders, addGroupViews auto-selects options in groups
 * that have a minimum, and it adds each selected option's price into the dialog item's total and
 * appends to a text summary, both held in fields. refresh rebuilds those views and totals from the
 * base price, and addItemToCart checks quantity and each top-level group's min/max before handing
 * the item to the host activity. onCreateDialog must run first, since it sets the inflater, screen
 * width, container and total view that the other methods use.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.data.MenuItemGroup;
import com.library.zomato.ordering.utils.CustomizationHelper;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.CardItemListener;

import java.util.ArrayList;
import java.util.Collections;

public class ItemSelectionDialogFragment extends DialogFragment implements CardItemListener {
    Activity activity;
    LayoutInflater inflater;
    MenuItem2 selectedItem;
    /**
     * Built by addGroupViews as "Group : a, b, Other : c", with one "name : choices" entry per
     * group that has a selection; refresh empties it before rebuilding.
     */
    String selectionSummary = "";
    LinearLayout groupsContainer;
    TextView totalPriceView;
    View itemView;
    /**
     * All padding and button sizes are fractions of the screen width, e.g. width 1080 gives
     * 1080/20 = 54 px horizontal and 1080/40 = 27 px vertical padding.
     */
    int screenWidth,screenHeight;
    boolean isCurrencySuffix;
    /**
     * Stays null until onCreateDialog builds it, and addItemToCart dismisses it only when it is
     * non-null.
     */
    AlertDialog dialog=null;
    String currency="";

    private CustomizationHelper helper;

    /**
     * The values go into the arguments Bundle, which Android restores when it recreates the
     * fragment; putSerializable requires the item to be Serializable.
     */
    public static ItemSelectionDialogFragment newInstance(MenuItem2 item,String currency,boolean isCurrencySuffix){
        ItemSelectionDialogFragment f=new ItemSelectionDialogFragment();
        Bundle args=new Bundle();
        args.putSerializable("selectedItem",item);
        args.putString("currency",currency);
        args.putBoolean("isCurrencySuffix",isCurrencySuffix);
        f.setArguments(args);
        return f;
    }
    /**
     * The CardItemListener callbacks are no-ops here.
     */
    @Override
    public void onItemSelected(View view, int position) {

    }

    @Override
    public void onItemClick(View view, int position) {

    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity=getActivity();
        inflater=activity.getLayoutInflater();
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        helper=new CustomizationHelper(this);

        MenuItem2 item=(MenuItem2) getArguments().getSerializable("selectedItem");
        currency=getArguments().getString("currency", "");
        isCurrencySuffix=getArguments().getBoolean("isCurrencySuffix");

        if(item !=null){
            // Selections and the running total are applied to this new MenuItem2 built with 1 and
            // true, while the original argument item is handed separately to the add-button
            // listener.
            selectedItem = new MenuItem2(item,1,true);
        }

        // Without customization groups there is nothing to show
        if(selectedItem ==null || selectedItem.getGroups()==null || selectedItem.getGroups().size()<=0){
            // dialog is still null at this point, so an item with no groups gets no dialog.
            return dialog;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog);
        itemView = inflater.inflate(R.layout.ordering_delivery_menu_item_customization,null);
        // With width 1080 this pads 54 px left and right and 27 px top and bottom.
        itemView.findViewById(R.id.total_price_container).setPadding(screenWidth/20, screenWidth/40, screenWidth / 20, screenWidth / 40);

        selectedItem.setSelected(true);
        View v = itemView;
        v.findViewById(R.id.delivery_menu_item_container).setPadding(screenWidth / 20, screenWidth / 40, screenWidth / 20, screenWidth / 40);
        v.findViewById(R.id.delivery_menu_item_groups_container_scroll).setPadding(0,0,0,0);
        TextView itemTitle= (TextView) v.findViewById(R.id.delivery_menu_item_name);
        TextView itemDescription= (TextView) v.findViewById(R.id.delivery_menu_item_description);
        itemDescription.setPadding(0, screenWidth / 160, 0, 0);
        itemTitle.setText(selectedItem.getName());
        if(selectedItem.getDescription()!=null && selectedItem.getDescription().trim().length()>0) {
            itemDescription.setText(selectedItem.getDescription());
            itemDescription.setVisibility(View.VISIBLE);
        } else {
            itemDescription.setVisibility(View.GONE);
        }

        groupsContainer = (LinearLayout) v.findViewById(R.id.delivery_menu_item_groups_container);
        groupsContainer.removeAllViews();

        View layoutTitle = v.findViewById(R.id.delivery_menu_variants_details);
        View choiceContainer = v.findViewById(R.id.delivery_menu_variants_choice_container);
        choiceContainer.setPadding(screenWidth / 20, screenWidth / 25, screenWidth / 20, screenWidth / 50);
        // This runs before the total is displayed, because addGroupViews adds every selected
        // option's price into selectedItem's total.
        addGroupViews(selectedItem, groupsContainer, 0,false);
        TextView priceText = (TextView) itemView.findViewById(R.id.delivery_menu_item_price);
        if (selectedItem.getPrice() > 0) {
            priceText.setVisibility(View.VISIBLE);
            v.findViewById(R.id.delivery_menu_item_price_text).setPadding(0, screenWidth / 140, 0, 0);
            itemView.findViewById(R.id.delivery_menu_item_price_text).setVisibility(View.VISIBLE);
            priceText.setText(OrderUtils.formatPrice(currency, selectedItem.getPrice(), isCurrencySuffix));
            priceText.setPadding( 0,  screenWidth / 140,  0, 0);
        } else {
            priceText.setVisibility(View.GONE);
            itemView.findViewById(R.id.delivery_menu_item_price_text).setVisibility(View.GONE);
        }
        totalPriceView = (TextView) itemView.findViewById(R.id.total_price_value);
        // This must come after addGroupViews so the shown total includes the prices of the options
        // it selected.
        totalPriceView.setText(OrderUtils.formatPrice(currency, selectedItem.getTotalPrice(), isCurrencySuffix));
        layoutTitle.setVisibility(View.VISIBLE);

        View v1 = inflater.inflate(R.layout.ordering_delivery_menu_selection_header, null);
        v1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v1.setPadding(screenWidth / 20, screenWidth / 40, screenWidth / 20, screenWidth / 40);
        ((TextView) v1.findViewById(R.id.delivery_menu_group_dialog_title)).setText(activity.getResources().getString(R.string.customize_item));
        ((TextView) v1.findViewById(R.id.delivery_menu_group_dialog_title_info)).setVisibility(View.GONE);
        builder.setCustomTitle(v1);

        View containerView = itemView.findViewById(R.id.add_item_to_cart_container);
        View itemAdded = containerView.findViewById(R.id.add_item_to_cart);
        View itemCancelled = containerView.findViewById(R.id.cancel_item_selection);
        // Both buttons are 3/20 of the screen width tall, e.g. 162 px on a 1080 px screen.
        itemAdded.getLayoutParams().height = screenWidth * 3 / 20;
        itemCancelled.getLayoutParams().height = screenWidth * 3 / 20;
        // The listener receives the original argument item alongside this fragment.
        itemAdded.setOnClickListener(new ItemSelectionClickListener(this, item));
        itemCancelled.setOnClickListener(new CancelClickListener2(this));
        builder.setView(itemView);
        // Back presses and outside touches do not close the dialog, so it closes through the
        // button listeners or the dismiss in addItemToCart.
        builder.setCancelable(false);
        dialog = builder.create();
        if(dialog.getWindow()!=null && dialog.getWindow().getAttributes()!=null){
            WindowManager.LayoutParams param= dialog.getWindow().getAttributes();
            // The overshoot animation is set on the window attributes of the dialog that has just
            // been created.
            param.windowAnimations=R.style.animation_dialog_overshoot;
        }
        return dialog;
    }

    /**
     * Recursive. It only acts on an item with a positive id, non-null groups and isSelected()
     * true, so unselected options add no views. Each group header is inserted at position, which
     * then advances by one. Nested calls get the current position, which then advances past the
     * views they added.
     */
    private void addGroupViews(MenuItem2 selectedItem , ViewGroup groupsContainer,int position,boolean isRefresh){
        if(selectedItem!=null && selectedItem.getId()>0 && selectedItem.getGroups()!=null){
            if(selectedItem.isSelected()){
                // Holds the sum of the selected option prices for the current group only; it is
                // reset for each group before summing.
                double price=0D;
                for(MenuItemGroup group: selectedItem.getGroups()){
                    String groupName=group.getName()+" : ";
                    View v1 = inflater.inflate(R.layout.ordering_delivery_menu_group, null);
                    v1.findViewById(R.id.delivery_menu_group_name_container).setPadding(screenWidth / 20, screenWidth / 40, screenWidth / 20, screenWidth / 40);
                    TextView groupNameView=(TextView)v1.findViewById(R.id.delivery_menu_group_name);
                    // Mandatory groups are marked with an asterisk
                    if(group.getMinSelection()>0){
                        groupNameView.setText(group.getName() + " *");
                    }else{
                        groupNameView.setText(group.getName());
                    }
                    groupsContainer.addView(v1, position);
                    position++;
                    if(group.getItems()!=null && !group.getItems().isEmpty()) {
                        // In optional groups the recursion is called for every option, and the
                        // isSelected check inside the recursion skips the unselected ones.
                        if(group.getMinSelection()==0){
                            for(MenuItem2 option:group.getItems()){
                                // The child-count difference measures how many views the nested
                                // call inserted, so later headers go after them; e.g. position 3
                                // plus 2 nested views gives 5.
                                int before = groupsContainer.getChildCount();
                                addGroupViews(option, groupsContainer, position, isRefresh);
                                position += groupsContainer.getChildCount() - before;
                            }
                        }else{
                            // Counts options already selected, so earlier choices are kept and
                            // only the shortfall is filled in.
                            int count=0;
                            for(MenuItem2 menuItem2: group.getItems()){
                                if(menuItem2.isSelected()){
                                    count++;
                                }
                            }
                            // Fill up the required selections: defaults first, then by sorted order
                            if(count<group.getMinSelection()){
                                for(MenuItem2 menuItem2: group.getItems()){
                                    if(menuItem2.isDefault() && !menuItem2.isSelected()){
                                        menuItem2.setSelected(true);
                                        count++;
                                    }
                                }
                                if(count<group.getMinSelection()){
                                    // The sort works on a cloned list so the group's own order,
                                    // which drives rendering, is left unchanged; the cast requires
                                    // getItems to return an ArrayList.
                                    ArrayList<MenuItem2> itemlist=(ArrayList<MenuItem2>) group.getItems().clone();
                                    Collections.sort(itemlist,new ItemPriceComparator(this));
                                    for(MenuItem2 menuItem2: itemlist){
                                        // Each sorted entry is matched back to the group's own
                                        // object by id, so the selected flag is set on the
                                        // instance the group holds.
                                        for(MenuItem2 menuItem21:group.getItems()){
                                            if(menuItem2.getId()==menuItem21.getId()){
                                                if(!menuItem21.isSelected()){
                                                    menuItem21.setSelected(true);
                                                    count++;
                                                    break;
                                                }
                                            }
                                        }
                                        // Stops once the minimum is reached; e.g. with minimum 2
                                        // and none selected after the defaults pass, the first two
                                        // unselected items in comparator order become selected.
                                        if(group.getMinSelection()==count){
                                            break;
                                        }
                                    }
                                }
                            }

                            // Only selected options are descended into, so their nested groups
                            // appear directly under this group.
                            for(MenuItem2 option:group.getItems()){
                                if(option.isSelected()){
                                   int before = groupsContainer.getChildCount();
                                   addGroupViews(option, groupsContainer, position, isRefresh);
                                   position += groupsContainer.getChildCount() - before;
                                }
                            }
                        }

                        TextView groupValue = (TextView) v1.findViewById(R.id.delivery_menu_group_selection);
                        String choice = "";
                        price=0D;
                        for (MenuItem2 option : group.getItems()) {
                            if (option.isSelected()) {
                                price = price + option.getPrice();
                                // This writes to the field selectedItem, not the parameter, so the
                                // options of nested groups also add to the dialog's total; e.g.
                                // base 200 with options 30 and 20 gives 250.
                                this.selectedItem.setTotalPrice(this.selectedItem.getTotalPrice() + option.getPrice());
                                // The first name is added without a separator and later names
                                // after ", ", giving "Large, Extra".
                                if (choice.trim().length() < 1) {
                                    choice = choice + option.getName();
                                } else {
                                    choice = choice + ", " + option.getName();
                                }
                            }
                        }
                        TextView groupPriceText = (TextView) v1.findViewById(R.id.delivery_menu_group_selection_price);
                        TextView groupCostText = (TextView) v1.findViewById(R.id.delivery_menu_group_cost_text);
                        TextView changeText = (TextView) v1.findViewById(R.id.delivery_menu_group_selection_change);
                        groupValue.setPadding(0, screenWidth / 160, 0, 0);
                        groupPriceText.setPadding(screenWidth / 80, screenWidth / 160, 0, 0);
                        groupCostText.setPadding(0, screenWidth / 160, 0, 0);
                        if (group.isEditable()) {
                            if (isRefresh) {
                            }
                        }
                        // A group with no selection shows the select-your-choice prompt and adds
                        // nothing to selectionSummary.
                        if (choice.trim().length() > 0) {
                            groupValue.setText(choice);
                            if (selectionSummary.trim().length() < 1) {
                                selectionSummary = selectionSummary + groupName + choice;
                            } else {
                                selectionSummary = selectionSummary + ", " + groupName + choice;
                            }
                        } else {
                            groupValue.setText(activity.getResources().getString(R.string.select_your_choice));
                        }
                        // The group cost row is shown only when this group's selected options have
                        // a positive total.
                        if (price > 0) {
                            groupCostText.setVisibility(View.VISIBLE);
                            groupPriceText.setVisibility(View.VISIBLE);
                            groupPriceText.setText(OrderUtils.formatPrice(currency, price,isCurrencySuffix));
                        } else {
                            groupPriceText.setVisibility(View.GONE);
                            groupCostText.setVisibility(View.GONE);
                        }
                        View layout = v1.findViewById(R.id.delivery_menu_group_container);
                        // Tapping a group row passes that group object, whose selections this
                        // dialog reads, to GroupClickListener2.
                        layout.setOnClickListener(new GroupClickListener2(this, group));
                    }
                }

            }

        }
    }

    /**
     * Only the top-level groups of selectedItem are checked here; the nested groups of chosen
     * options are not. getGroups must be non-null once the quantity is at least 1.
     */
    void addItemToCart(MenuItem2 parentItem,MenuItem2 selectedItem){
        boolean isGroupPending=false;
        if(selectedItem.getQuantity()<1){
            isGroupPending=true;
        }else{
            // Groups whose items list is null are skipped rather than treated as unsatisfied.
            for(MenuItemGroup group:selectedItem.getGroups()){
                if(group.getItems()!=null && !isGroupSatisfied(group)){
                    isGroupPending=true;
                    break;
                }
            }
        }
        if(!isGroupPending){
            OrderUtils.log("menu", " itemselection "+selectedItem.getName()+" "+selectedItem.getId()+" "+selectedItem.getDetails());
            // The parent's quantity grows by the selected quantity before the activity is told to
            // update, add to the cart and refresh the cart view.
            parentItem.setQuantity(parentItem.getQuantity() + selectedItem.getQuantity());
            ((DeliveryMenuActivity)activity).updateMenuItem(parentItem);
            ((DeliveryMenuActivity)activity).addToCart(selectedItem, false);
            ((DeliveryMenuActivity)activity).updateCartView();
            // On a failed check nothing happens here, and the dialog stays open.
            if(dialog!=null){
                dialog.dismiss();
            }
        }
    }

    /**
     * Both bounds are inclusive: with min 1 and max 2, one or two selected options pass, while
     * zero or three fail. An empty list passes only when the minimum is at most 0.
     */
    public boolean isGroupSatisfied(MenuItemGroup menuItemGroup) {
        int count = 0;
        for(MenuItem2 option:menuItemGroup.getItems()){
            if (option.isSelected()) {
                count++;
            }
        }
        if (count <= menuItemGroup.getMaxSelection() && count >= menuItemGroup.getMinSelection()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Must run after onCreateDialog has built the views, since groupsContainer and totalPriceView
     * are set there.
     */
    public void refresh() {
        groupsContainer.removeAllViews();
        // The total is reset to the base price before rebuilding because addGroupViews adds the
        // option prices again; skipping this would count them twice.
        selectedItem.setTotalPrice(selectedItem.getPrice());
        // The summary is rebuilt from scratch for the same reason, and entries from the previous
        // pass would otherwise repeat.
        selectionSummary = "";
        addGroupViews(selectedItem, groupsContainer, 0,true);
        totalPriceView.setText(OrderUtils.formatPrice(currency,selectedItem.getTotalPrice(),isCurrencySuffix));
    }
}
