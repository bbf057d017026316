/*
 * Acts on the wallet selection screen's button bar: a selected wallet with an id above zero goes
 * back to the calling activity as its result, together with the payment methods, while any other
 * selected wallet opens CreateWalletFragment so it can be linked.
 */
package com.library.zomato.ordering.payments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.order.PaymentDetailsFragment;

class WalletActionClickListener implements View.OnClickListener {
final WalletSelectionFragment fragment;

WalletActionClickListener(WalletSelectionFragment walletSelectionFragment) {
	fragment = walletSelectionFragment;
}

@Override
public void onClick(View v) {
	// With no wallet selected the tap does nothing; updateButtons hides the bar in that case.
	if (fragment.selectedWallet != null) {
		if (fragment.selectedWallet.getWalletId() > 0) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("wallet", fragment.selectedWallet);
			bundle.putSerializable("paymentMethodsCollection", fragment.paymentMethods);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			fragment.activity.setResult(PaymentDetailsFragment.WALLET_RECHARGED_RESULT, intent);
			fragment.activity.finish();
		} else {
			CreateWalletFragment walletFragment = new CreateWalletFragment();
			// Unlike the net banking path, these keys are written into the selection fragment's
			// own arguments, which the new fragment then shares.
			fragment.arguments.putString("type", fragment.selectedWallet.getType());
			fragment.arguments.putString("display_text", fragment.selectedWallet.getDisplayText());
			walletFragment.setArguments(fragment.arguments);
			fragment.getFragmentManager().beginTransaction().replace(R.id.fragment, walletFragment)
					.addToBackStack(null).commit();
		}
	}
}

}
