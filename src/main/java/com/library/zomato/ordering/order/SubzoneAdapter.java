/*
 * Backs a sticky-header expandable list of area sections for the address form; each group is a
 * SuggestionList and each child a DeliverySubzone. A child tap goes to select, which stores the
 * choice in the fragment, fills the area field without re-running the area search, and closes the
 * list. Sections of type 1 hold the delivery areas: addSubzone appends to them, and the search
 * filter replaces their items with matches from the fragment's full subzones list.
 */
package com.library.zomato.ordering.order;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The area list of the address form: sections (SuggestionList) of areas. A tap on an area
 * chooses it for the address.
 */
class SubzoneAdapter extends BaseExpandableListAdapter {

    final AddUserAddressFragment fragment;
    /**
     * The filter and addSubzone change these sections in place, so the caller's list reflects
     * every change.
     */
    final ArrayList<SuggestionList> sections;
    final StickyHeaderExpandableListView listView;
    /**
     * Created on first use by getSearchFilter and reused afterwards.
     */
    private Filter searchFilter;

    SubzoneAdapter(final AddUserAddressFragment fragment, ArrayList<SuggestionList> sections, StickyHeaderExpandableListView listView) {
        this.fragment = fragment;
        this.sections = sections;
        this.listView = listView;
        // Child clicks are wired here, so constructing the adapter is enough to make taps select;
        // returning true marks each click as handled.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                select((DeliverySubzone) getChild(groupPosition, childPosition));
                return true;
            }
        });
    }

    /** Chooses the area for the address and closes the list. */
    void select(DeliverySubzone subzone) {
        fragment.subzoneId = subzone.getId();
        fragment.subzoneSelected = true;
        fragment.subzoneText = subzone.getName();
        // An entry with isCurrent() true and a subtitle shows the subtitle in the field, and any
        // other entry shows its name.
        fragment.localityText = subzone.isCurrent() && subzone.getSubtitle() != null ? subzone.getSubtitle() : subzone.getName();
        // The watcher is detached while the text is set; otherwise SubzoneTextWatcher would reset
        // subzoneId to 0 and subzoneSelected to false, and start a new area search.
        fragment.subzoneInput.removeTextChangedListener(fragment.addressWatcher);
        fragment.subzoneInput.setText(fragment.localityText);
        fragment.subzoneInput.addTextChangedListener(fragment.addressWatcher);
        fragment.subzoneError.setVisibility(View.GONE);
        fragment.onBackPressed();
        fragment.showPreview();
    }

    /** Adds an area found by search to the restaurant's delivery areas (section type 1). */
    void addSubzone(DeliverySubzone subzone) {
        // Only the first type-1 section receives the area; when there is none, nothing is added
        // and no refresh happens.
        for (SuggestionList section : sections) {
            if (section.getType() == 1) {
                section.getItems().add(subzone);
                notifyDataSetChanged();
                return;
            }
        }
    }

    /** Narrows the delivery areas to those whose name contains the text. */
    Filter getSearchFilter() {
        if (searchFilter == null) {
            searchFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    ArrayList<DeliverySubzone> matches = new ArrayList<DeliverySubzone>();
                    // The text is not trimmed, and an empty text matches every named area, since
                    // contains("") is always true.
                    String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
                    // Matching uses the full fragment.subzones, not the section's current items,
                    // so shortening the text brings dropped areas back. Areas without a name never
                    // match.
                    if (fragment.subzones != null) {
                        for (DeliverySubzone subzone : fragment.subzones) {
                            if (subzone.getName() != null && subzone.getName().toLowerCase(Locale.getDefault()).contains(text)) {
                                matches.add(subzone);
                            }
                        }
                    }
                    results.values = matches;
                    results.count = matches.size();
                    return results;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // publishResults runs on the UI thread, and every type-1 section gets the same
                    // result list object.
                    for (SuggestionList section : sections) {
                        if (section.getType() == 1) {
                            section.setItems((ArrayList<DeliverySubzone>) results.values);
                        }
                    }
                    notifyDataSetChanged();
                }
            };
        }
        return searchFilter;
    }

    @Override
    public int getGroupCount() {
        return sections.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return sections.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return sections.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return sections.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, because filtering moves items between
        // positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * A convertView that is a TextView is reused. Padding is reapplied on every call, with
     * vertical padding half the horizontal; for example, 16px gives 16 on the sides and 8 above
     * and below.
     */
    private TextView row(View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int padding = (int) fragment.getResources().getDimension(R.dimen.padding_regular);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        return view;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView view = row(convertView, parent);
        SuggestionList section = sections.get(groupPosition);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fragment.getResources().getDimension(R.dimen.ordersdk_size12));
        view.setTextColor(fragment.getResources().getColor(R.color.color_textview_subtext));
        view.setBackgroundColor(fragment.getResources().getColor(R.color.color_white_shade_2));
        // A non-delivery header's title is passed through fragment.buildNonDeliveryText, and other
        // headers show their title as is.
        view.setText(section.isNonDeliveryHeader() ? fragment.buildNonDeliveryText(section.getTitle()) : section.getTitle());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView view = row(convertView, parent);
        DeliverySubzone subzone = (DeliverySubzone) getChild(groupPosition, childPosition);
        String text = subzone.getName();
        if (!TextUtils.isEmpty(subzone.getSubtitle())) {
            text += "\n" + subzone.getSubtitle();
        }
        view.setText(text);
        // Areas in type-1 sections always use the primary text colour; elsewhere, only deliverable
        // areas do, and the rest use the dimmer subtext colour.
        view.setTextColor(fragment.getResources().getColor(sections.get(groupPosition).getType() == 1 || subzone.isDeliverable()
                ? R.color.color_textview_primarytext : R.color.color_textview_subtext));
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, including undeliverable ones, so select may receive any
        // listed area.
        return true;
    }
}
