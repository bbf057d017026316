/*
 * Adds one to a cart item's quantity, with no upper limit, and redraws the cart list. It then
 * reports the change to the activity and calls updateCartItem with action 1.
 */
package com.library.zomato.ordering.order;

import android.view.View;
import android.view.ViewGroup;

import com.library.zomato.ordering.data.OrderItem;

class IncrementClickListener implements View.OnClickListener {
	final MenuExpandableAdapter adapter;
	final OrderItem item;

	IncrementClickListener(MenuExpandableAdapter adapter, OrderItem item){
		this.adapter = adapter;
		this.item = item;
	}
	@Override
	public void onClick(View v) {

		// The list claims focus ahead of its children, which pulls focus out of any child such as
		// the instructions field.
		adapter.activity.cartListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		adapter.activity.cartListView.requestFocus();
		item.setQuantity(item.getQuantity() + 1);
		adapter.notifyDataSetChanged();
		adapter.activity.onCartChanged();
		adapter.activity.updateCartItem(item, 1);
	}
}
