/*
 * Acts on the proceed button once a bank is chosen. In mode 1 the selected bank id goes back to
 * the caller as a RESULT_OK extra named bankId. Otherwise the fragment's arguments are copied,
 * given the bank id as payment_method_id, and used to place the order.
 */
package com.library.zomato.ordering.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.library.zomato.ordering.http.OrderRequests;

class NetBankingProceedListener implements View.OnClickListener {

    final NetBankingFragment fragment;

    NetBankingProceedListener(NetBankingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mode == 1) {
            Bundle bundle = new Bundle();
            bundle.putInt("bankId", fragment.selectedBankId);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            fragment.activity.setResult(Activity.RESULT_OK, intent);
            fragment.activity.finish();
        } else {
            // A copy keeps the fragment's own arguments unchanged, so choosing another bank later
            // starts from the original values.
            Bundle bundle = (Bundle)fragment.getArguments().clone();
            bundle.putString("payment_method_id",fragment.selectedBankId+"");
            OrderRequests.placeOrder(fragment.activity, (Bundle)bundle.clone());
        }
    }
}
