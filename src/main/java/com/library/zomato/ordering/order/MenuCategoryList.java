/*
 * A DeliverySubzone list tied to an AddressSearchWatcher; it starts with one element, the
 * watcher's fragment.streetNoLabel.
 */
package com.library.zomato.ordering.order;

import com.library.zomato.ordering.data.DeliverySubzone;

import java.util.ArrayList;

class MenuCategoryList extends ArrayList<DeliverySubzone> {

    final AddressSearchWatcher owner;

    MenuCategoryList(AddressSearchWatcher searchWatcher) {
        super();
        owner = searchWatcher;
        // The watcher and its fragment must be non-null here, or construction throws.
        add(owner.fragment.streetNoLabel);
    }
}
