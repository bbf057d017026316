package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.FilterParam;
import com.library.zomato.ordering.ui.IconFont;

import java.util.ArrayList;

/**
 * Class to present the Autocomplete List of Cuisines for Searching
 */
public class CuisineListAdapter extends ArrayAdapter<FilterParam>    {

    public ArrayList<FilterParam> items; // copy of all items, used to restore the list after filtering
    final SearchFilterFragment fragment;
    private Filter filter = new CuisineListFilter(this) ;

    /**
     * The holder is overwritten on every getView call, so this field only reflects the last row
     * bound.
     */
    private CuisineViewHolder viewHolder; // The Class to optimise list rendering

    /**
     * @param aFilterFragment owning fragment
     * @param context Context
     * @param textViewResourceId layout ResourceId
     * @param objects passing ArrayList object
     */
    public CuisineListAdapter(SearchFilterFragment aFilterFragment, Context context, int textViewResourceId, ArrayList objects) {
        super(context, textViewResourceId, objects);
        fragment = aFilterFragment;
        // This is a separate list from the one the adapter displays, so clear() during filtering
        // leaves it intact. The filter reads matches from here.
        items = new ArrayList<FilterParam>(objects.size());
        items.addAll(objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) { // overriding View for List Population
        View v = convertView;

        if (v == null) {
            // A holder is built only for newly inflated rows. Recycled rows reuse the holder
            // stored in their tag.
            viewHolder = new CuisineViewHolder(this);
            v = LayoutInflater.from(fragment.activity).inflate(R.layout.ordering_cuisines_locality_list, null); // inflating the layout for View
            viewHolder.nameText = (TextView) v.findViewById(R.id.list_name);
            viewHolder.selectedIcon = (IconFont) v.findViewById(R.id.list_icon);
            viewHolder.itemLayout = (RelativeLayout) v.findViewById(R.id.cusine_item);
            viewHolder.divider = v.findViewById(R.id.divider);
            v.setTag(viewHolder);
        } else {
            viewHolder = (CuisineViewHolder) v.getTag();
        }


        FilterParam list = getItem(position);
        viewHolder.nameText.setText(list.getName());
        // The tick shows only on the row whose value equals selectedCuisineId. A null
        // selectedCuisineId hides every tick.
        viewHolder.selectedIcon.setVisibility(
                list.getValue().equals(fragment.selectedCuisineId) ? View.VISIBLE : View.GONE);

        return v;
    }

    @Override
    public Filter getFilter() {
        // The same filter instance is returned on every call.
        return filter;
    }
}
