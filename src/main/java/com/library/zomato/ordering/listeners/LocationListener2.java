/*
 * A callback pair. One method receives the new delivery subzone and the other the new user
 * address, so implementers can react to each change on its own.
 */
package com.library.zomato.ordering.listeners;

import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.UserAddress;

/**
 * Hears when the delivery area or the delivery address of the session changes (OrderSDK).
 */
public interface LocationListener2 {

    void onLocationChanged(DeliverySubzone subzone);

    void onAddressChanged(UserAddress address);
}
