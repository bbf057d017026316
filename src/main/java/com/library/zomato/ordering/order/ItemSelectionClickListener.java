/*
 * Click handler for one MenuItem2 row in ItemSelectionDialogFragment. Each tap passes that item
 * and the fragment's current selectedItem to addItemToCart.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.data.MenuItem2;

class ItemSelectionClickListener
  implements View.OnClickListener
{
  final ItemSelectionDialogFragment fragment;
  final MenuItem2 item;

  ItemSelectionClickListener(ItemSelectionDialogFragment fragment, MenuItem2 item)
  {
    this.fragment = fragment;
    this.item = item;
  }

  @Override
  public void onClick(View v)
  {
    fragment.addItemToCart(item, fragment.selectedItem);
  }
}
