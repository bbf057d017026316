/*
 * Radio-style click handler for a vertical filter list: the tapped FilterParam becomes selected
 * and every other entry is deselected. The fragment then redraws the list and updates its footer.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.LinearLayout;

import com.library.zomato.ordering.data.FilterParam;

import java.util.ArrayList;

class SingleFilterClickListener implements View.OnClickListener {
	
	final SearchFilterFragment fragment;
	final ArrayList filters;
	final LinearLayout container;

	SingleFilterClickListener(SearchFilterFragment fragment, ArrayList filters, LinearLayout container) {
		this.fragment = fragment;
		this.filters = filters;
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		for (int i = 0; i < filters.size(); i++) {
			if (index == i) {
				// Tapping an entry that is already selected leaves it selected, and only a newly
				// selected entry writes its key and value into filterMap.
				if (!((FilterParam) filters.get(i)).isSelected()) {
					((FilterParam) filters.get(i)).setSelected(true);
					fragment.filterMap.put(((FilterParam) filters.get(i)).getKey(),
							((FilterParam) filters.get(i)).getValue());
				}
			} else {
				((FilterParam) filters.get(i)).setSelected(false);
			}
		}
		fragment.populateVerticalItems(container, filters);
		fragment.updateFooterVisibility();
	}
}
