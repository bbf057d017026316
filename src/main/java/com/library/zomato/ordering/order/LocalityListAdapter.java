/*
 * Adapter for the locality suggestion field of DominosAddUserAddressFragment. It keeps two lists:
 * allItems, the full set passed to the constructor, and the adapter's own displayed list, which
 * LocalityListFilter clears and refills with matches. getView inflates a snippet row, caches the
 * row's views in a LocalityViewHolder stored as the row's tag, and sets padding from the
 * fragment's screenWidth.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.LocalityData;

import java.util.ArrayList;

public class LocalityListAdapter extends ArrayAdapter<LocalityData>
{
  public ArrayList<LocalityData> allItems;
  final DominosAddUserAddressFragment fragment;
  private LocalityViewHolder holder;
  String filterText = "";
  private Filter filter = new LocalityListFilter(this);

  public LocalityListAdapter(DominosAddUserAddressFragment fragment, Context context, int resource, ArrayList<LocalityData> localities)
  {
    // Both lists are built as copies of the passed list, so filtering the displayed list never
    // shrinks allItems or the caller's list.
    super(context, resource, new ArrayList<LocalityData>(localities));
    this.fragment = fragment;
    this.allItems = new ArrayList<LocalityData>(localities.size());
    this.allItems.addAll(localities);
  }

  @Override
  public Filter getFilter()
  {
    return this.filter;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    if (convertView == null)
    {
      this.holder = new LocalityViewHolder(this);
      convertView = LayoutInflater.from(fragment.activity).inflate(R.layout.ordering_dominos_address_location_list_snippet, null);
      this.holder.locationName = ((TextView)convertView.findViewById(R.id.location_name));
      this.holder.locationRoot = ((LinearLayout)convertView.findViewById(R.id.location_root));
      convertView.setTag(this.holder);
    }
    else
    {
      // A recycled row reuses the holder in its tag instead of looking its views up again.
      this.holder = ((LocalityViewHolder)convertView.getTag());
    }
    LocalityData locality = getItem(position);
    this.holder.locationName.setText(locality.getName());
    this.holder.locationRoot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
    // Padding scales with screen width. On a 1080 px screen a row gets 54 px of side padding, and
    // the name gets 27 px above and below.
    this.holder.locationRoot.setPadding(fragment.screenWidth / 20, 0, fragment.screenWidth / 20, 0);
    this.holder.locationName.setPadding(0, fragment.screenWidth / 40, 0, fragment.screenWidth / 40);
    return convertView;
  }
}
