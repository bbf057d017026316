/*
 * Builds area suggestions from the fragment's saved-address adapter. Each UserAddress gives its
 * area id and name, with the address text as subtitle. Every entry is marked with type
 * "saved_address".
 */
package com.library.zomato.ordering.order;

import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.UserAddress;

import java.util.ArrayList;

/**
 * The areas of the user's saved addresses, as suggestions of the address form.
 */
class SavedAddressList extends ArrayList<DeliverySubzone> {

    final AddressSearchWatcher owner;

    SavedAddressList(AddressSearchWatcher owner) {
        this.owner = owner;
        // With no saved-address adapter the list stays empty.
        if (owner.fragment.savedAddresses == null) {
            return;
        }
        for (int i = 0; i < owner.fragment.savedAddresses.getCount(); i++) {
            Object item = owner.fragment.savedAddresses.getItem(i);
            // Only UserAddress items are copied; any other object in the adapter adds nothing.
            if (item instanceof UserAddress) {
                UserAddress address = (UserAddress) item;
                DeliverySubzone subzone = new DeliverySubzone();
                subzone.setId(address.getDeliverySubzoneId());
                subzone.setName(address.getDeliverySubzoneName());
                subzone.setSubtitle(address.getAddressText());
                subzone.setType("saved_address");
                add(subzone);
            }
        }
    }
}
