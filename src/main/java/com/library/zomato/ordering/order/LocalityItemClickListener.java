/*
 * Responds to a locality picked in the address form by copying its id and name into the fragment
 * and into the locality field, and clears any sub-locality chosen before. If the fragment's
 * selectedSubzone maps the locality id to a non-empty list, that list becomes the fragment's
 * subzones and feeds a new picker, which is shown and focused. Otherwise the sub-locality field is
 * hidden and focus moves to the flat number field.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.widget.AdapterView;

import com.library.zomato.ordering.R;

class LocalityItemClickListener implements AdapterView.OnItemClickListener {
    final DominosAddUserAddressFragment fragment;

    LocalityItemClickListener(DominosAddUserAddressFragment dominosAddUserAddressFragment) {
        fragment = dominosAddUserAddressFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens without a selected subzone that has localities; the position indexes
        // that localities list, so the list shown must match it.
        if (fragment.selectedSubzone != null && fragment.selectedSubzone.getLocalities() != null && fragment.selectedSubzone.getLocalities().size() > 0) {
            int localityId = fragment.selectedSubzone.getLocalities().get(position).getId();
            fragment.localityName = fragment.selectedSubzone.getLocalities().get(position).getName();

            // Clearing the error first removes any earlier validation message from the field.
            fragment.subzoneInput.setError(null);
            fragment.subzoneInput.setText(fragment.localityName);
            // An empty name and id 0 mark that no sub-locality is chosen.
            fragment.subLocalityInput.setText("");
            fragment.localityId = localityId;
            fragment.subLocalityName = "";
            fragment.subLocalityId = 0;

            if (fragment.selectedSubzone.localityMap != null && fragment.selectedSubzone.localityMap.containsKey(localityId) && fragment.selectedSubzone.localityMap.get(localityId).size() > 0) {
                // The fragment keeps this list as subzones, and the new adapter displays it.
                fragment.subzones = fragment.selectedSubzone.localityMap.get(localityId);

                LocalityListAdapter localityAdapter =
                        new LocalityListAdapter(fragment, fragment.activity.getApplicationContext(),
                                R.layout.ordering_cuisines_locality_list, fragment.subzones);
                fragment.subLocalityInput.setAdapter(localityAdapter);

                fragment.subLocalityInput.setVisibility(View.VISIBLE);
                fragment.subLocalityLabel.setVisibility(View.VISIBLE);
                fragment.subLocalityInput.requestFocus();
            } else {
                fragment.flatNoInput.requestFocus();
                fragment.subLocalityInput.setVisibility(View.GONE);
                fragment.subLocalityLabel.setVisibility(View.GONE);
            }
        }
    }
}
