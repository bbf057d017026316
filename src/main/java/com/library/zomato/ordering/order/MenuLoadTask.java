/*
 * Loads a restaurant's delivery menu and puts it on DeliveryMenuActivity. onPreExecute shows the
 * loader. fetchMenu builds the menu URL on a background thread and, if the activity has no menus
 * yet, reads DeliveryInfo from the request cache into the activity. applyMenu then runs on the UI
 * thread and either fills the screen or shows the empty view. Results pass through activity
 * fields, not the task's return value. A retry builds a new task, because each AsyncTask runs
 * once.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Charge;
import com.library.zomato.ordering.data.DeliveryInfo;
import com.library.zomato.ordering.data.DeliveryMenu;
import com.library.zomato.ordering.data.MenuCategory;
import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.Tax;
import com.library.zomato.ordering.data.ZNotification;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

class MenuLoadTask extends AsyncTask<String,Void,Void>{
	final DeliveryMenuActivity activity;

	MenuLoadTask(DeliveryMenuActivity activity){
		this.activity = activity;
	}
	@Override
	protected Void doInBackground(String... params) {
		return fetchMenu(params);
	}

	@Override
	protected void onPostExecute(Void result) {
		applyMenu(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.findViewById(R.id.delivery_menu_loader).setVisibility(View.VISIBLE);
	}

	/**
	 * The URL is the API server path plus the restaurant id and the shared request parameters,
	 * with mode and phone appended when present. The passed params are not used.
	 */
	protected Void fetchMenu(String... params){
		String delivery_menu_url = OrderSDK.getInstance().getApi_server() +
			"order/menu.xml/" + (activity.restaurantId) + "?include_payment_methods=1&" +
			OrderUtils.getRequestParams(activity.getApplicationContext());

		if(activity.mode !=null && activity.mode.length()>0){
			delivery_menu_url+="&mode="+ activity.mode;
		}

		// When no is_phone_verified flag has been stored yet, it counts as true, so any stored
		// non-blank phone is sent.
		if(activity.prefs.getBoolean("is_phone_verified", true)
			&& activity.prefs.getString("phone", "").trim().length()>0){
			delivery_menu_url = delivery_menu_url + "&phone="+activity.prefs.getString("phone","");
		}
		OrderUtils.log("url", delivery_menu_url);
		// DeliveryInfo that already has menus is kept. Otherwise the cached entry stored under
		// "DELIVERY_INFO" for this exact URL replaces it, and that entry may be null.
		if(activity.deliveryInfo==null || activity.deliveryInfo.getMenus()==null || activity.deliveryInfo.getMenus().isEmpty()){
			activity.deliveryInfo = (DeliveryInfo)RequestWrapper.peekCached(delivery_menu_url, "DELIVERY_INFO", 86400);

		}

		return null;
	}

	protected void applyMenu(Void result) {

		// A destroyed activity gets no UI updates. The loader is left as it was.
		if(!activity.destroyed) {
			activity.findViewById(R.id.delivery_menu_loader).setVisibility(View.GONE);

			if(activity.deliveryInfo != null && activity.deliveryInfo.getMenus() != null && !activity.deliveryInfo.getMenus().isEmpty()){
				activity.findViewById(R.id.delivery_menu_empty_view).setVisibility(View.GONE);
				activity.findViewById(R.id.delivery_menu_page_content_parent).setVisibility(View.VISIBLE);
				// The server's user phone, country id and verified flag are saved so the next menu
				// URL can carry the phone. The editor is committed even when there is no user.
				SharedPreferences.Editor editor = activity.prefs.edit();
				if(activity.deliveryInfo.getUser()!=null){
					if(activity.deliveryInfo.getUser().get_phone() != null && activity.deliveryInfo.getUser().get_phone().trim().length() > 0
						&& activity.prefs != null){
						editor.putString("phone", activity.deliveryInfo.getUser().get_phone());
						editor.putInt("phone_country_id", activity.deliveryInfo.getUser().getPhoneCountryId());
					}
					editor.putBoolean("is_phone_verified", activity.deliveryInfo.getUser().isPhoneVerified());
				}
				editor.commit();
				// A restaurant that is not delivering now clears deliveringNow and sends a local
				// DELIVERY_UNAVAILABLE broadcast for this restaurant. Receivers are not shown
				// here.
				if(activity.deliveryInfo.getRestaurant()!=null && activity.deliveryInfo.getRestaurant().getId()>0 && !activity.deliveryInfo.getRestaurant().isDeliveringNow()) {

					if(activity.deliveringNow)activity.deliveringNow = false;

					ZNotification notification = new ZNotification();
					notification.setTabType("delivery");
					notification.setAction("DELIVERY_UNAVAILABLE");
					notification.setEntityId("" + activity.restaurantId);

					if (notification != null && notification.getTabType() != null && notification.getTabType().trim().length() > 0) {
						Intent intent = new Intent("ZomatoOrder-Tab-Broadcast");
						intent.putExtra("tabNotification", notification);
						LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
					}
				}
				// The city falls back in order: delivery info, then the app's city, then 1. For
				// example, 0 and 0 give 1.
				activity.cityId = activity.deliveryInfo.getCityId();
				if(activity.cityId < 1){
					activity.cityId = activity.app.city_id;
				}

				if(activity.cityId < 1){
					activity.cityId = 1;
				}

				// Payment methods and offers replace earlier values only when the new ones are not
				// empty.
				if(activity.deliveryInfo.getPaymentMethods() != null && !activity.deliveryInfo.getPaymentMethods().isEmpty()){
					activity.paymentMethods = activity.deliveryInfo.getPaymentMethods();
				}

				if(activity.deliveryInfo.getOffers() != null && activity.deliveryInfo.getOffers().getItems() != null && activity.deliveryInfo.getOffers().getItems().size() > 0){
					activity.offers = activity.deliveryInfo.getOffers();
				}

				if(activity.deliveryInfo.getMenus() != null && !activity.deliveryInfo.getMenus().isEmpty()){
					activity.menus = activity.deliveryInfo.getMenus();

					// The pager keeps one page on each side of the current one. The tab strip is
					// bound after the adapter, so it sees the pages.
					activity.menuPager.setOffscreenPageLimit(1);
					activity.menuPager.setAdapter(activity.menuPagerAdapter);
					activity.tabStrip.setViewPager(activity.menuPager);

					activity.setupMenuTabs();
				}


				if(activity.deliveryInfo != null) activity.showRestaurantInfo();
				// initCart runs before taxes and charges are copied. Each Tax and Charge becomes
				// an OrderItem carrying the same name, id, amount, rate and type.
				activity.initCart();
				for(Tax tax_item : activity.deliveryInfo.getTaxes()) {

					OrderItem item = new OrderItem();

					item.name = tax_item.getName();
					item.id = tax_item.getId();
					item.amount = tax_item.getAmount();
					item.rate = tax_item.getRate();
					item.type = tax_item.getType();
					activity.cart.getTaxes().add(item);
				}

				for(Charge tax_item : activity.deliveryInfo.getCharges()) {

					OrderItem item = new OrderItem();
					item.name = tax_item.getName();
					item.id = tax_item.getId();
					item.amount = tax_item.getAmount();
					item.rate = tax_item.getRate();
					item.type = tax_item.getType();
					activity.cart.getCharges().add(item);
				}

				// Saved dishes are restored only when the cart adapter exists. Each one is
				// reported with action 2 before the list and summary refresh.
				if(activity.savedCart != null && activity.cartAdapter != null){
						ArrayList<OrderItem> dishes = activity.savedCart.getDishes();

						if(dishes != null && dishes.size() > 0){
							for(OrderItem item : dishes){
								activity.cart.getDishes().add(item);
								activity.updateCartItem(item,2);
							}
							activity.cartAdapter.notifyDataSetChanged();
							activity.updateCartSummary();
						}
				}
				activity.menuContentView.setVisibility(View.VISIBLE);
				activity.menuProgressView.setVisibility(View.GONE);
				activity.menuErrorView.setVisibility(View.GONE);
				activity.checkoutBar.setVisibility(View.VISIBLE);

				// Items from every subzone and category with a positive id are appended to
				// allMenuItems for search. The list is not cleared first.
				for(DeliveryMenu subzone:activity.menus){
					if(subzone.getId()>0){
						for(MenuCategory menuCategory:subzone.getCategories()){
							if(menuCategory.getId()>0){
								for(MenuItem2 item:menuCategory.getItems()) {
									activity.allMenuItems.add(item);
								}
							}
						}
					}
				}

				if(activity.searchAdapter!=null) activity.searchAdapter.notifyDataSetChanged();
			}else{
				// With no menus, the action bar becomes fully opaque and the empty view replaces
				// the page content. RetryClickListener offers a new attempt from there.
				activity.actionBarBackground.setAlpha(1.0F);
				activity.findViewById(R.id.delivery_menu_empty_view).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.delivery_menu_page_content_parent).setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
}
