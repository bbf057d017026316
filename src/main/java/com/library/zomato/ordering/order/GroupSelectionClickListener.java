/*
 * Click handler bound to one item's layout in GroupSelectionDialogFragment. Each tap calls
 * updateSelection with the fragment's current group, the stored item, the stored layout and true.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.LinearLayout;

import com.library.zomato.ordering.data.MenuItem2;

class GroupSelectionClickListener
  implements View.OnClickListener
{
  final GroupSelectionDialogFragment fragment;
  final MenuItem2 item;
  final LinearLayout layout;

  GroupSelectionClickListener(GroupSelectionDialogFragment fragment, MenuItem2 item, LinearLayout layout)
  {
    this.fragment = fragment;
    this.item = item;
    this.layout = layout;
  }

  @Override
  public void onClick(View v)
  {
    fragment.updateSelection(fragment.group, item, layout, true);
  }
}
