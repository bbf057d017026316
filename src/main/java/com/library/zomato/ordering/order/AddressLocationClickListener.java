/*
 * Handles a tap on a suggested sublocality. It copies the chosen entry's name and id from
 * fragment.subzones into the fragment, clears any error on the sublocality field, fills that field
 * in and moves focus to the flat number field.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.AdapterView;


class AddressLocationClickListener
  implements AdapterView.OnItemClickListener
{
  final DominosAddUserAddressFragment fragment;

  AddressLocationClickListener(DominosAddUserAddressFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The tapped position indexes subzones directly, so a tap is ignored when that list is null or
    // empty.
    if ((fragment.subzones == null) || (fragment.subzones.size() <= 0))
      return;
    fragment.subLocalityName = fragment.subzones.get(position).getName();
    fragment.subLocalityInput.setError(null);
    fragment.subLocalityInput.setText(fragment.subLocalityName);
    fragment.subLocalityId = fragment.subzones.get(position).getId();
    fragment.flatNoInput.requestFocus();
  }
}
