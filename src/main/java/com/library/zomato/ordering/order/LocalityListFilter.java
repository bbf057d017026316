package com.library.zomato.ordering.order;

import android.widget.Filter;

import com.library.zomato.ordering.data.LocalityData;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Case-insensitive prefix filter over adapter.allItems.
 */
class LocalityListFilter extends Filter
{
  final LocalityListAdapter adapter;

  LocalityListFilter(LocalityListAdapter paramLocalityListAdapter)
  {
    this.adapter = paramLocalityListAdapter;
  }

  @Override
  public CharSequence convertResultToString(Object paramObject)
  {
    // Picking a suggestion puts the locality name into the text field.
    return localityName(paramObject);
  }

  public String localityName(Object paramObject)
  {
    return ((LocalityData)paramObject).getName();
  }

  @Override
  protected Filter.FilterResults performFiltering(CharSequence paramCharSequence)
  {
    Filter.FilterResults localFilterResults = new Filter.FilterResults();
    // A null query produces empty results and resets filterText to "", so publishResults restores
    // every item.
    if (paramCharSequence != null)
    {
      adapter.filterText = paramCharSequence.toString();
      ArrayList localArrayList = new ArrayList();
      Iterator<LocalityData> localIterator = adapter.allItems.iterator();
      while (localIterator.hasNext())
      {
        LocalityData localLocalityData = localIterator.next();
        // Matching is by prefix only. "ko" matches "Koramangala" but not "Sector Koti". An empty
        // query matches everything.
        if (localLocalityData.getName().toLowerCase().startsWith(paramCharSequence.toString().toLowerCase()))
          localArrayList.add(localLocalityData);
      }
      localFilterResults.values = localArrayList;
      localFilterResults.count = localArrayList.size();
    }
    else
    {
      adapter.filterText = "";
    }
    return localFilterResults;
  }

  @Override
  protected void publishResults(CharSequence paramCharSequence, Filter.FilterResults paramFilterResults)
  {
    // A non-empty query with no matches leaves the list empty.
    adapter.clear();
    if ((paramFilterResults != null) && (paramFilterResults.count > 0))
      adapter.addAll((ArrayList)paramFilterResults.values);
    // An empty query shows every locality again
    else if ((adapter.filterText != null) && (adapter.filterText.length() == 0))
      adapter.addAll(adapter.allItems);
    // This runs on the UI thread after performFiltering.
    adapter.notifyDataSetChanged();
  }
}
