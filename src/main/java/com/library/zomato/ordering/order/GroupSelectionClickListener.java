package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.LinearLayout;

import com.library.zomato.ordering.data.MenuItem2;

/**
 * Item click in the group selection dialog. The item and its row layout are bound when the
 * listener is created.
 */
class GroupSelectionClickListener
  implements View.OnClickListener
{
  final GroupSelectionDialogFragment fragment;
  final MenuItem2 item;
  final LinearLayout layout;

  GroupSelectionClickListener(GroupSelectionDialogFragment paramGroupSelectionDialogFragment, MenuItem2 paramMenuItem2, LinearLayout paramLinearLayout)
  {
    this.fragment = paramGroupSelectionDialogFragment;
    this.item = paramMenuItem2;
    this.layout = paramLinearLayout;
  }

  @Override
  public void onClick(View paramView)
  {
    // This passes the dialog's current group and true for the last argument.
    fragment.updateSelection(fragment.group, item, layout, true);
  }
}
