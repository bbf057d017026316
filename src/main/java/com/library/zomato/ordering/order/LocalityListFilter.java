/*
 * Prefix filter for LocalityListAdapter. performFiltering collects the adapter's allItems whose
 * names match, and publishResults swaps those matches into the displayed list.
 */
package com.library.zomato.ordering.order;

import android.widget.Filter;

import com.library.zomato.ordering.data.LocalityData;

import java.util.ArrayList;
import java.util.Iterator;

class LocalityListFilter extends Filter
{
  final LocalityListAdapter adapter;

  LocalityListFilter(LocalityListAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public CharSequence convertResultToString(Object resultValue)
  {
    // When a suggestion is picked, the field shows the locality's name instead of the object's
    // toString.
    return localityName(resultValue);
  }

  public String localityName(Object resultValue)
  {
    return ((LocalityData)resultValue).getName();
  }

  @Override
  protected Filter.FilterResults performFiltering(CharSequence constraint)
  {
    Filter.FilterResults results = new Filter.FilterResults();
    if (constraint != null)
    {
      adapter.filterText = constraint.toString();
      ArrayList matches = new ArrayList();
      Iterator<LocalityData> iterator = adapter.allItems.iterator();
      while (iterator.hasNext())
      {
        LocalityData locality = iterator.next();
        // Matching is a case-insensitive prefix test: "pa" matches "Park Road" but not "Old Park
        // Road".
        if (locality.getName().toLowerCase().startsWith(constraint.toString().toLowerCase()))
          matches.add(locality);
      }
      results.values = matches;
      results.count = matches.size();
    }
    else
    {
      // A null constraint leaves count at 0 and records an empty query, which publishResults
      // treats as show-all.
      adapter.filterText = "";
    }
    return results;
  }

  @Override
  protected void publishResults(CharSequence constraint, Filter.FilterResults results)
  {
    adapter.clear();
    // A non-empty query that matches nothing leaves the list empty after the clear.
    if ((results != null) && (results.count > 0))
      adapter.addAll((ArrayList)results.values);
    // An empty query shows every locality again
    else if ((adapter.filterText != null) && (adapter.filterText.length() == 0))
      adapter.addAll(adapter.allItems);
    adapter.notifyDataSetChanged();
  }
}
