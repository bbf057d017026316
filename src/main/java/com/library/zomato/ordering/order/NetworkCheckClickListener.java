/*
 * Click handler for a PhoneVerificationFragment that checks network availability through
 * OrderUtils with the fragment's activity on each click.
 */
package com.library.zomato.ordering.order;

import android.view.View;

import com.library.zomato.ordering.utils.OrderUtils;

class NetworkCheckClickListener implements View.OnClickListener {

    final PhoneVerificationFragment fragment;

    NetworkCheckClickListener(PhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!OrderUtils.isNetworkAvailable(fragment.activity)) {
        }
    }
}
