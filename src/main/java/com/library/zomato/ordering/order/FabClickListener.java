/*
 * Takes the order list from the home screen's locality data when it is loaded, otherwise from the
 * SDK's active tabs, and starts the container activity in its tab details mode for the first
 * entry.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.view.View;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.ZTab;

import java.util.ArrayList;

/**
 * The active-orders button of the home screen: opens the tracking page of the latest active
 * order.
 */
class FabClickListener implements View.OnClickListener {

    final ZomatoOrderingHome home;

    FabClickListener(ZomatoOrderingHome home) {
        this.home = home;
    }

    @Override
    public void onClick(View v) {
        // Locality data wins even when its tab list is empty; the SDK copy is read only when
        // localityData is null.
        ArrayList<ZTab> tabs = home.localityData != null ? home.localityData.getTabs() : OrderSDK.getInstance().getActiveTabs().getTabs();
        // With no tabs there is nothing to open, so the tap is ignored.
        if (tabs == null || tabs.isEmpty()) {
            return;
        }
        // Only the first tab is opened; further active orders cannot be reached from this button.
        ZTab tab = tabs.get(0);
        Intent intent = new Intent(home, ZFragmentContainerActivity.class);
        intent.putExtra("TabDetailsFragment", true);
        intent.putExtra("tabId", tab.getId());
        // The source extra records that the page was opened from the home screen.
        intent.putExtra("source", "home");
        home.startActivity(intent);
    }
}
