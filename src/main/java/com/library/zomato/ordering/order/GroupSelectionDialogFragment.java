/*
 * Shows a dialog that lets the user choose items inside one menu item group, using radio icons
 * when exactly one choice is required and checkboxes otherwise. newInstance packs the group,
 * currency and suffix flag into the arguments and keeps the item selection dialog in a static
 * field. onCreateDialog copies the group, builds one row per named item and wires up the row,
 * confirm, cancel and show listeners. updateSelection changes item selection and the row icons in
 * response to taps. validateSelection checks the selected count against the group's minimum and
 * maximum.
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
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.data.MenuItemGroup;
import com.library.zomato.ordering.utils.OrderUtils;

public class GroupSelectionDialogFragment extends DialogFragment {

    Activity activity;
    LayoutInflater inflater;
    int screenWidth, screenHeight;
    /**
     * Static, so the dialog from the latest newInstance call is shared by every instance of this
     * class.
     */
    static ItemSelectionDialogFragment itemSelectionDialog;
    /**
     * Stays null until onCreateDialog builds the dialog.
     */
    AlertDialog dialog = null;
    boolean currencySuffix;

    MenuItemGroup group;
    String currency = "";

    /**
     * Group, currency and suffix go into the arguments so onCreateDialog can read them back; only
     * the item dialog is kept in the static field.
     */
    public static GroupSelectionDialogFragment newInstance(MenuItemGroup group, String currency,
                                                           boolean currencySuffix,
                                                           ItemSelectionDialogFragment dialog) {
        itemSelectionDialog = dialog;
        GroupSelectionDialogFragment mc = new GroupSelectionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedGroup", group);
        bundle.putString("currency", currency);
        bundle.putBoolean("isCurrencySuffix", currencySuffix);
        mc.setArguments(bundle);
        return mc;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        inflater = activity.getLayoutInflater();
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        MenuItemGroup mGroup = (MenuItemGroup) getArguments().getSerializable("selectedGroup");
        currency = getArguments().getString("currency", "");
        currencySuffix = getArguments().getBoolean("isCurrencySuffix");
        // The rows below use this copy's items, while the confirm and show listeners receive
        // mGroup itself.
        if (mGroup != null)
            group = new MenuItemGroup(mGroup);
        // With no group or no items, the dialog field is returned unchanged, which is null on a
        // first build.
        if (group == null || group.getItems() == null || group.getItems().isEmpty())
            return dialog;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Dialog);
        // Exactly one required choice (min 1, max 1) switches the rows to radio icons; any other
        // limits use checkbox icons.
        boolean isSingleChoice = (group.getMaxSelection() == 1 && group.getMinSelection() == 1);
        View view = inflater.inflate(R.layout.ordering_delivery_menu_group, null);
        ScrollView scroller = (ScrollView) view.findViewById(R.id.delivery_variant_scrollview);
        scroller.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.action_buttons_container).setVisibility(View.VISIBLE);
        view.findViewById(R.id.delivery_menu_group_name_container).setVisibility(View.GONE);
        view.findViewById(R.id.delivery_menu_group_name_separator).setVisibility(View.GONE);
        LinearLayout addonGroupContainer = (LinearLayout) view.findViewById(R.id.delivery_menu_group_container);
        // Padding is derived from screen width: on a 1080 px screen this gives 18 px at the top
        // and 36 px at the bottom.
        addonGroupContainer.setPadding(0, screenWidth / 60, 0, screenWidth / 30);

        for (MenuItem2 item : group.getItems()) {
            // Items with a blank name get no row.
            if (item.getName() == null || item.getName().trim().length() <= 0)
                continue;
            item.setSingleChoice(isSingleChoice);
            View menuView = inflater.inflate(R.layout.ordering_delivery_menu_variant, null);
            menuView.setTag(item);
            menuView.setPadding(screenWidth / 20, screenWidth / 60, screenWidth / 20, screenWidth / 60);
            ((TextView) menuView.findViewById(R.id.delivery_menu_variant_name)).setText(item.getName());
            // Prices of 0 or less leave the price text empty.
            if (item.getPrice() > 0) {
                ((TextView) menuView.findViewById(R.id.delivery_menu_variant_price)).setText(OrderUtils.formatPrice(currency, item.getPrice(),
                        currencySuffix));
            }
            TextView selectorView = ((TextView) menuView.findViewById(R.id.delivery_menu_variant_selector));
            if (item.isSelected())
                selectorView.setTextColor(activity.getResources().getColor(R.color.color_green));
            else
                selectorView.setTextColor(activity.getResources().getColor(R.color.color_textview_bodytext));
            if (isSingleChoice) {
                if (item.isSelected())
                    selectorView.setText(this.activity.getResources()
                            .getString(R.string.ziconfont_selected_radio_button));
                else
                    selectorView.setText(this.activity.getResources().getString(R.string.ziconfont_unselected_radio_button));
            } else {
                if (item.isSelected())
                    selectorView.setText(this.activity.getResources().getString(R.string.ziconfont_selected_checkbox));
                else
                    selectorView.setText(this.activity.getResources().getString(R.string.ziconfont_unselected_checkbox));
            }
            // This second tag lets row code reach the container the row belongs to.
            menuView.setTag(R.id.variant_parent_group_layout, addonGroupContainer);
            // Index 1 keeps the container's first child in place, so the layout must already hold
            // at least one child, and each new row lands above the earlier ones: items A, B, C end
            // up as [first child, C, B, A].
            addonGroupContainer.addView(menuView, 1);

            menuView.setClickable(true);
            menuView.setOnClickListener(new GroupSelectionClickListener(this, item, addonGroupContainer));
        }

        builder.setCancelable(true);
        View action_buttons_container = view.findViewById(R.id.action_buttons_container);
        View confirmButton = action_buttons_container.findViewById(R.id.confirm_group_selection);
        View cancelButton = action_buttons_container.findViewById(R.id.cancel_group_selection);
        // Button height is 3/20 of screen width, which is 162 px on a 1080 px wide screen.
        confirmButton.getLayoutParams().height = screenWidth * 3 / 20;
        cancelButton.getLayoutParams().height = screenWidth * 3 / 20;
        confirmButton.setOnClickListener(new ConfirmClickListener(this, mGroup));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        View customTitle = inflater.inflate(R.layout.ordering_delivery_menu_selection_header, null);
        customTitle.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        customTitle.setPadding(screenWidth / 20, screenWidth / 40, screenWidth / 20, screenWidth / 40);
        ((TextView) customTitle.findViewById(R.id.delivery_menu_group_dialog_title)).setText(group.getName());
        String titleInfo;
        // min 0, max 3 shows the max-3 text; min 1, max 1 shows the single mandatory text; min 2,
        // max 4 shows the min/max text; min 0, max 0 leaves it empty.
        if (group.getMinSelection() < 1 && group.getMaxSelection() > 0)
            titleInfo = this.activity.getResources().getString(R.string.max_n_choices, group.getMaxSelection());
        else if (group.getMinSelection() == 1 && group.getMaxSelection() == 1)
            titleInfo = this.activity.getResources().getString(R.string.single_mandatory_choice);
        else if (group.getMinSelection() > 0 && group.getMaxSelection() > 0)
            titleInfo = this.activity.getResources().getString(R.string.min_n_max_n_choices, group.getMinSelection(),
                    group.getMaxSelection());
        else
            titleInfo = "";
        ((TextView) customTitle.findViewById(R.id.delivery_menu_group_dialog_title_info)).setText(titleInfo);
        ((TextView) customTitle.findViewById(R.id.delivery_menu_group_dialog_title_info)).setPadding(0, screenWidth / 100, 0, 0);
        builder.setCustomTitle(customTitle);
        // The raw ints passed as measure specs carry no mode bits, which is UNSPECIFIED, so the
        // scroller reports its full content height.
        scroller.measure(0, screenHeight * 2 / 5);
        // Content taller than two fifths of the screen is capped at that height (800 px on a 2000
        // px screen), and the scroller scrolls the rest.
        if (scroller.getMeasuredHeight() > screenHeight * 2 / 5) {
            scroller.getLayoutParams().height = screenHeight * 2 / 5;
            addonGroupContainer.getLayoutParams().height = screenHeight * 2 / 5;
        }
        builder.setView(view);
        dialog = builder.create();
        // The overshoot animation is applied only when the window and its attributes are
        // available.
        if (dialog.getWindow() != null && dialog.getWindow().getAttributes() != null)
            dialog.getWindow().getAttributes().windowAnimations = R.style.animation_dialog_overshoot;
        dialog.setOnShowListener(new DialogShowListener(this, mGroup));

        return dialog;
    }

    /**
     * Rows are matched by item id rather than by reference, so an item from another MenuItemGroup
     * instance with the same id still finds its row; child 0 is skipped, to match the insertion at
     * index 1.
     */
    void updateSelection(MenuItemGroup mGroup, MenuItem2 itemSelected, LinearLayout container,
                                 boolean itemSelect) {
        // With only the first child present there are no rows to update.
        if (container.getChildCount() <= 1)
            return;

        // Single choice is decided from the passed group's own limits.
        boolean singleChoice = (mGroup.getMinSelection() == 1 && mGroup.getMaxSelection() == 1);
        if (singleChoice) {
            for (int i = 1; i < container.getChildCount(); i++) {
                View item = container.getChildAt(i);
                if (item == null || item.getTag() == null || !(item.getTag() instanceof MenuItem2))
                    continue;
                MenuItem2 menuItem = (MenuItem2) item.getTag();
                if (menuItem.getId() == itemSelected.getId()) {
                    // A matching row is only ever selected here; with itemSelect false it keeps
                    // its current state.
                    if (itemSelect) {
                        menuItem.setSelected(true);
                        ((TextView) item.findViewById(R.id.delivery_menu_variant_selector)).setText(this.activity.getResources().getString(R.string.ziconfont_selected_radio_button));
                        ((TextView) item.findViewById(R.id.delivery_menu_variant_selector)).setTextColor(this.getResources().getColor(R.color.color_green));
                    }
                } else {
                    menuItem.setSelected(false);
                    ((TextView) item.findViewById(R.id.delivery_menu_variant_selector)).setText(this.activity.getResources().getString(R.string.ziconfont_unselected_radio_button));
                    ((TextView) item.findViewById(R.id.delivery_menu_variant_selector)).setTextColor(this.getResources().getColor(R.color.color_textview_bodytext));
                    // Deselecting a radio row also clears every item in its nested groups, so
                    // sub-choices under the old option are not kept.
                    for (MenuItemGroup childGroup : menuItem.getGroups()) {
                        for (MenuItem2 child : childGroup.getItems()) {
                            child.setSelected(false);
                        }
                    }
                }
            }
            return;
        }

        // Multi-choice: find the one row whose item id matches.
        View selectedView = null;
        for (int i = 1; i < container.getChildCount(); i++) {
            View item = container.getChildAt(i);
            if (item == null || item.getTag() == null || !(item.getTag() instanceof MenuItem2))
                continue;
            MenuItem2 menuItem = (MenuItem2) item.getTag();
            if (menuItem.getId() == itemSelected.getId()) {
                selectedView = item;
                break;
            }
        }
        if (selectedView == null)
            return;
        MenuItem2 menuItem = (MenuItem2) selectedView.getTag();
        // Multi-choice ignores itemSelect and toggles the row; the maximum is not enforced here,
        // only in validateSelection.
        if (!menuItem.isSelected()) {
            menuItem.setSelected(true);
            ((TextView) selectedView.findViewById(R.id.delivery_menu_variant_selector)).setText(this.activity.getResources().getString(R.string.ziconfont_selected_checkbox));
            ((TextView) selectedView.findViewById(R.id.delivery_menu_variant_selector)).setTextColor(this.getResources().getColor(R.color.color_green));
        } else if (menuItem.isSelected()) {
            menuItem.setSelected(false);
            // Unticking a checkbox row clears the items of its nested groups too.
            for (MenuItemGroup childGroup : menuItem.getGroups()) {
                for (MenuItem2 child : childGroup.getItems()) {
                    child.setSelected(false);
                }
            }
            ((TextView) selectedView.findViewById(R.id.delivery_menu_variant_selector)).setText(this.activity.getResources().getString(R.string.ziconfont_unselected_checkbox));
            ((TextView) selectedView.findViewById(R.id.delivery_menu_variant_selector)).setTextColor(this.getResources().getColor(R.color.color_textview_bodytext));
        }
    }

    /**
     * Returns true only when the selected count lies within the group's min..max; with min 1 and
     * max 2, three selected gives the max toast and false, zero gives the min toast, and one or
     * two passes.
     */
    final boolean validateSelection(MenuItemGroup group) {
        int childSelected = 0;
        for (MenuItem2 item : group.getItems())
            if (item.isSelected())
                childSelected++;
        if (childSelected > group.getMaxSelection())
            Toast.makeText(activity, activity.getResources().getString(R.string.max_n_choices,
                    this.group.getMaxSelection()), Toast.LENGTH_SHORT).show();
        else if (childSelected < group.getMinSelection())
            Toast.makeText(activity, activity.getResources().getString(R.string.min_n_choices,
                    this.group.getMinSelection()), Toast.LENGTH_SHORT).show();
        return !(childSelected > group.getMaxSelection() || childSelected < group.getMinSelection());
    }
}
