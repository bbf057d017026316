package com.library.zomato.ordering.order;

import android.view.View;
import android.view.ViewGroup;

import com.library.zomato.ordering.data.OrderItem;

class DecrementClickListener implements View.OnClickListener {
	final MenuExpandableAdapter adapter;
	final OrderItem item;

	DecrementClickListener(MenuExpandableAdapter adapter, OrderItem item){
		this.adapter = adapter;
		this.item = item;
	}
	@Override
	public void onClick(View v) {
		adapter.activity.cartListView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		adapter.activity.cartListView.requestFocus();
		// Above 1 the quantity just drops by one. At 1 or less it is clamped to 0, never negative,
		// and the item is removed from the cart.
		if(item.getQuantity() > 1) {
			item.setQuantity(item.getQuantity() - 1);
			adapter.notifyDataSetChanged();
		}else if(item.getQuantity() <=1){
			item.setQuantity((item.getQuantity() - 1) > 0 ? (item.getQuantity() - 1): 0);
			adapter.activity.cart.getDishes().remove(item);
			adapter.notifyDataSetChanged();
		}

		// Both branches report action 0. Whether the cart is now empty then decides between
		// "emptied" and "changed".
		adapter.activity.updateCartItem(item, 0);
		if(adapter.activity.cart.getDishes().isEmpty()){
			adapter.activity.onCartEmptied();
		}else{
			adapter.activity.onCartChanged();
		}
	}
}
