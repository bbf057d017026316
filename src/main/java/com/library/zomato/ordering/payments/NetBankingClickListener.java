/*
 * Opens NetBankingFragment in place of the wallet recharge screen and adds the change to the back
 * stack, so Back returns to the recharge options.
 */
package com.library.zomato.ordering.payments;

import android.os.Bundle;
import android.view.View;

import com.library.zomato.ordering.R;

class NetBankingClickListener implements View.OnClickListener {
final WalletRechargeFragment fragment;

NetBankingClickListener(WalletRechargeFragment walletRechargeFragment) {
	fragment = walletRechargeFragment;
}

@Override
public void onClick(View v) {
	// Cloning keeps the added method type out of the recharge fragment's own arguments.
	Bundle bundle = (Bundle) fragment.arguments.clone();
	bundle.putString("recharge_method_type", "netbanking");
	NetBankingFragment netBankingFragment = new NetBankingFragment();
	netBankingFragment.setArguments(bundle);
	fragment.getFragmentManager().beginTransaction().replace(R.id.fragment,
			netBankingFragment).addToBackStack(null).commit();
}

}
