/*
 * List adapter for delivery areas that serves two hosts, the home screen and the locality picker
 * fragment. Exactly one of home and fragment is set, depending on the constructor used, and a tap
 * on a row routes the chosen area to whichever host is set. A null item list is replaced with an
 * empty one, so the adapter never holds null.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.DeliverySubzone;

import java.util.ArrayList;

/**
 * Delivery areas found by a locality search (home screen or locality picker); a tap picks one.
 */
class LocalityAdapter extends ArrayAdapter<DeliverySubzone> {

    final ZomatoOrderingHome home;
    final LocationSelectionFragment fragment;
    /**
     * Row layout resource; it must contain the location_name and location_root views that getView
     * looks up.
     */
    final int layout;

    LocalityAdapter(ZomatoOrderingHome home, Context context, int layout, ArrayList<DeliverySubzone> items) {
        super(context, layout, items == null ? new ArrayList<DeliverySubzone>() : items);
        this.home = home;
        this.fragment = null;
        this.layout = layout;
    }

    LocalityAdapter(LocationSelectionFragment fragment, Context context, int layout, ArrayList<DeliverySubzone> items) {
        super(context, layout, items == null ? new ArrayList<DeliverySubzone>() : items);
        this.home = null;
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Recycled rows are reused, and only a fresh row is inflated. Passing parent with
            // false gives it the parent's layout params without adding it.
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
        }
        final DeliverySubzone subzone = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.location_name);
        name.setText(subzone.getName());
        LinearLayout root = (LinearLayout) convertView.findViewById(R.id.location_root);
        // A new listener is set on every bind because a recycled row may now show a different
        // subzone.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home screen receives only the id and name; the fragment receives the whole
                // subzone.
                if (home != null) {
                    home.setLocality(subzone.getId(), subzone.getName());
                } else {
                    fragment.selectLocality(subzone);
                }
            }
        });
        return convertView;
    }
}
