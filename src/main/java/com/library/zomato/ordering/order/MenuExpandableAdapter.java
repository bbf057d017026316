/*
 * Backs the cart's expandable list. Group 0 holds one row per dish in activity.cart, with a
 * subtotal footer on the last row. Group 1 holds a single special-instructions text box. Any other
 * group has no children. Rows read cart, currency and sizing data straight from
 * DeliveryMenuActivity. Each dish row attaches IncrementClickListener and DecrementClickListener,
 * which change the quantity and call notifyDataSetChanged, and that redraws these rows.
 */
package com.library.zomato.ordering.order;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.ui.TextViewType;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

import java.util.ArrayList;

class MenuExpandableAdapter extends BaseExpandableListAdapter{

		ArrayList<MenuSection> sections;
		StickyHeaderExpandableListView listView;
		final DeliveryMenuActivity activity;

		public MenuExpandableAdapter(DeliveryMenuActivity activity,ArrayList sections, StickyHeaderExpandableListView listView) {
			this.activity = activity;
			this.sections = sections;
			this.listView = listView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		@Override
		public int getGroupCount() {
			return sections != null ? sections.size() : 0;
		}

		/**
		 * Group 0 counts the cart's dishes (0 when the cart or its list is null). Group 1 always
		 * has one child, and every other position has none.
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			int numChildren = 0;
			if(groupPosition == 0 && activity.cart != null && activity.cart.getDishes() != null){
				numChildren = activity.cart.getDishes().size();
			}else if(groupPosition == 1){
				numChildren =  1;
			}
			return numChildren;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return sections.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			// Group 1's child is the whole cart object, and positions past 1 get a placeholder
			// Object.
			return groupPosition == 0 ? activity.cart.getDishes().get(childPosition) : groupPosition == 1 ? activity.cart : new Object();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * convertView is ignored, so a new header view is built on every call. Group 0 inflates
		 * the cart header layout, and every other group uses a ZTextView styled as a section
		 * header.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View v = null;
			if(sections != null){
				if(groupPosition == 0){
					v = activity.inflater.inflate(R.layout.ordering_cart_list_header, parent,false);
				}else{
					v= new ZTextView(activity);
					((ZTextView)v).setTextViewType(TextViewType.SECTION_HEADER);
					v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				}
				MenuSection section = sections.get(groupPosition);
				if(section != null){
					// The switch is keyed on the section's type, not its position. Case 0 looks up
					// views that only the inflated cart header provides, and case 1 treats the
					// whole view as a TextView.
					switch(section.getType()){
						case 0:
							TextView cart_item_summary_header = (TextView)v.findViewById(R.id.section_header);
							cart_item_summary_header.setText(activity.getResources().getString(R.string.item_summary));
							TextView min_order_restriction = (TextView)v.findViewById(R.id.min_order_text);
							// The first subtotal entry is compared with the minimum order. For
							// example, with a minimum of 200: a subtotal of 150 shows the
							// activity's minimum-order text (if that text is not blank), and 250
							// hides it.
							if(activity.deliveryInfo.getMinimumOrder()>0){
								if(activity.cart.getSubtotal2().get(0).getTotal_cost()>=activity.deliveryInfo.getMinimumOrder()){
									min_order_restriction.setVisibility(View.GONE);
								}else{
									if(activity.minOrderTextView.getText().toString().trim().length()>0){
										min_order_restriction.setText(activity.minOrderTextView.getText());
										min_order_restriction.setVisibility(View.VISIBLE);
									}else {
										min_order_restriction.setVisibility(View.GONE);
									}

								}
							}else{
								if(min_order_restriction.getVisibility()!=View.GONE){
									min_order_restriction.setVisibility(View.GONE);
								}
							}
							break;
						case 1:
							TextView cooking_instruction_header = (TextView)v;
							cooking_instruction_header.setText(activity.getResources().getString(R.string.special_cooking_instructions));
							break;
					}
				}
			}else{
				v= new View(activity);
				v.setVisibility(View.GONE);
			}
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			View view = null;
			if(groupPosition == 0){

				// A recycled view is reused only if it holds the dish container. A blank
				// LinearLayout left from a skipped row fails this check, so the dish layout is
				// inflated again.
				if(convertView == null || convertView.findViewById(R.id.delivery_menu_item_container) == null){
					convertView = activity.inflater.inflate(R.layout.ordering_item_summary_layout,null);
					convertView.setClickable(false);
				}
				view = convertView;



				ArrayList<OrderItem>items = activity.cart.getDishes();
				if(items.size() > childPosition) {
					final OrderItem item = items.get(childPosition);
					// Dishes with an id or quantity of 0 or less are drawn as a blank LinearLayout
					// instead of a row.
					if(item != null && item.getItem_id() > 0 && item.getQuantity()>0) {
						view.findViewById(R.id.delivery_menu_item_group_seperator).setVisibility(View.VISIBLE);
						TextView item_name = (TextView) view.findViewById(R.id.delivery_menu_item_name);
						TextView item_price = (TextView) view.findViewById(R.id.delivery_menu_item_price);
						TextView item_unit_cost = (TextView) view.findViewById(R.id.delivery_menu_item_unit_cost);

						item_name.setText(item.getItem_name());
						item_price.setText(OrderUtils.formatPrice(activity.deliveryInfo.getCurrency(), item.getTotal_cost(), activity.deliveryInfo.isCurrencySuffix()));
						item_unit_cost.setText(OrderUtils.formatPrice(activity.deliveryInfo.getCurrency(), item.getUnit_cost(), activity.deliveryInfo.isCurrencySuffix()));

						TextView delivery_menu_item_add = (TextView) view.findViewById(R.id.delivery_menu_item_add);
						TextView delivery_menu_item_remove = (TextView) view.findViewById(R.id.delivery_menu_item_remove);
						TextView delivery_menu_item_quantity = (TextView) view.findViewById(R.id.delivery_menu_item_quantity);
						// 32 dp is converted to pixels for the remove, quantity and add cells. On
						// a screen with density 2.0 that is 64 px each.
						int max_minmax_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32f, activity.getResources().getDisplayMetrics());
						delivery_menu_item_remove.getLayoutParams().width = max_minmax_width;
						delivery_menu_item_add.getLayoutParams().width = max_minmax_width;
						delivery_menu_item_quantity.getLayoutParams().width = max_minmax_width;

						delivery_menu_item_quantity.setText(String.valueOf(item.getQuantity()));

						// Listeners are attached anew on each bind, so a recycled row always acts
						// on the dish it currently shows.
						delivery_menu_item_add.setOnClickListener(new IncrementClickListener(this, item));

						delivery_menu_item_remove.setOnClickListener(new DecrementClickListener(this, item));
						boolean is_veg = false;

						// tag_ids is a comma-separated list, and the first "1" or "2" found sets
						// the icon green or red. With neither, the icon stays invisible.
						if(item.getTag_ids() != null && item.getTag_ids().trim().length() > 0){
							String[] tag_ids = item.getTag_ids().split(",");

							if(tag_ids != null){
								for(String tag_id : tag_ids){
									if(tag_id.equals("1")){
										((TextView)view.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon)).setTextColor(activity.getResources().getColor(R.color.color_green_veg));
										is_veg = true;
										break;
									}else if(tag_id.equals("2")){
										((TextView)view.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon)).setTextColor(activity.getResources().getColor(R.color.color_red_non_veg));
										is_veg = true;
										break;
									}
								}
							}
						}

						final int left=0;
						final int top=0;
						// The icon's right padding scales with screen width. A 1080 px wide screen
						// gives 27 px.
						final int right=activity.screenWidth/40;
						final int bottom=0;
						view.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setPadding(left,top,right,bottom);

						if(is_veg){
							view.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setVisibility(View.VISIBLE);
						}else{
							// INVISIBLE rather than GONE keeps the icon's space, so names stay
							// aligned between rows with and without it.
							view.findViewById(R.id.delivery_menu_item_name_veg_or_non_veg_icon).setVisibility(View.INVISIBLE);
						}

						String choice_text = item.getChoice_text();
						if(choice_text!=null && choice_text.trim().length()>0){
							view.findViewById(R.id.delivery_menu_item_description).setVisibility(View.VISIBLE);
							((TextView)view.findViewById(R.id.delivery_menu_item_description)).setText(choice_text);
						}else{
							view.findViewById(R.id.delivery_menu_item_description).setVisibility(View.GONE);
						}

					}else{
						LinearLayout emtpy_view = new LinearLayout(activity.getApplicationContext());
						view = emtpy_view;
					}
					// Only the last dish row carries the subtotal footer; an empty row has none.
					if (view.findViewById(R.id.subtotal_container) == null) {
						// Empty row: nothing to show or hide.
					} else if (childPosition == items.size() - 1) {

						// The footer shows the first subtotal entry, in the delivery info's
						// currency and suffix style.
						view.findViewById(R.id.subtotal_container).setVisibility(View.VISIBLE);
						TextView subtotal1 = (TextView) view.findViewById(R.id.subtotal_cost);
						subtotal1.setText(OrderUtils.formatPrice(activity.deliveryInfo.getCurrency(), activity.cart.getSubtotal2().get(0).getTotal_cost(), activity.deliveryInfo.isCurrencySuffix()));
					}else{
						view.findViewById(R.id.subtotal_container).setVisibility(View.GONE);
					}

				}else{
					LinearLayout emtpy_view = new LinearLayout(activity.getApplicationContext());
					view = emtpy_view;
				}
			}else if( groupPosition == 1){

				// The instructions footer is inflated afresh each time and handed to the activity
				// as specialInstructionsInput, so the activity always refers to the newest field.
				view = activity.inflater.inflate(R.layout.ordering_special_instuctions_footer, null);

				activity.specialInstructionsInput = (EditText)view.findViewById(R.id.special_instructions);
				// The box is a third of the screen width tall, for example 360 px on a 1080 px
				// wide screen.
				activity.specialInstructionsInput.getLayoutParams().height = activity.screenWidth/3;
				if(activity.specialInstructions!=null){
					activity.specialInstructionsInput.setText(activity.specialInstructions);
				}
				// This lets the list's children, including the text box, take focus. The increment
				// and decrement listeners switch back to FOCUS_BEFORE_DESCENDANTS.
				activity.cartListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

				// The watcher is added after the saved text is restored, so restoring the text
				// does not fire it. Each new view gets exactly one watcher.
				activity.specialInstructionsInput.addTextChangedListener(new SpecialInstructionsWatcher(this));
			}else{
				view = new View(activity);
			}


			return view;
		}
	}
