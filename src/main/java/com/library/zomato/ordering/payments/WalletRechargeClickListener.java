/*
 * Handles a tap on a wallet recharge payment option. The view's tag indexes the saved cards, and
 * any larger index means a new card. Each path copies the fragment's arguments and marks the
 * recharge method as card, then shows CVV entry, places the order directly, or opens card entry.
 */
package com.library.zomato.ordering.payments;

import android.os.Bundle;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.SavedCard;
import com.library.zomato.ordering.http.OrderRequests;

class WalletRechargeClickListener implements View.OnClickListener{

	final WalletRechargeFragment fragment;

	WalletRechargeClickListener(WalletRechargeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		int tag = (Integer)v.getTag();
		Bundle bundle = (Bundle)fragment.getArguments().clone();

		bundle.putString("recharge_method_type", "card");

		// For example, with 2 saved cards, tags 0 and 1 pick a card and tag 2 opens
		// CardProcessFragment.
		if (tag < fragment.paymentMethods.getCards().size()) {
			SavedCard card = fragment.paymentMethods.getCards().get(tag);
			bundle.putString("payment_method_id", "" + card.getId());
			// Tokenised cards need a CVV first, so CardCVVFragment replaces the current fragment
			// and is added to the back stack, letting back return here.
			if (card.hasCardToken()) {
				bundle.putString("card_token", card.getCardToken());
				bundle.putInt("card_id", card.getId());
				CardCVVFragment cardCvv = new CardCVVFragment();
				cardCvv.setArguments(bundle);
				fragment.getFragmentManager().beginTransaction().replace(R.id.fragment, cardCvv).addToBackStack(null).commit();
			} else {
				// Drops any card_token copied from the arguments, so the order relies only on
				// payment_method_id.
				bundle.remove("card_token");
				OrderRequests.placeOrder(fragment.activity, bundle);
			}
		} else {
			CardProcessFragment cardProcess = new CardProcessFragment();
			cardProcess.setArguments(bundle);
			fragment.getFragmentManager().beginTransaction().replace(R.id.fragment, cardProcess, "CardProcessFragment")
			.addToBackStack(null).commit();
		}
	}
}
