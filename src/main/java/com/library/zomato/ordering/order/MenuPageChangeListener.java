/*
 * Keeps the activity in step with the menu pager. When a page is selected, the matching tab is
 * marked and that page's sticky-header list is told where the collapsing header now ends. Any
 * exception in that work is printed and swallowed, so a failed tab update cannot crash a swipe.
 */
package com.library.zomato.ordering.order;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

class MenuPageChangeListener implements ViewPager.OnPageChangeListener {
	final DeliveryMenuActivity activity;

	MenuPageChangeListener(DeliveryMenuActivity activity){
		this.activity = activity;
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int position) {

		try{
			activity.selectMenuTab(position);

			// Pages are found by a tag equal to their position. A page not yet created returns
			// null and is skipped.
			View view = activity.menuPager.findViewWithTag(position);

			if(view != null){
				StickyHeaderExpandableListView listView = (StickyHeaderExpandableListView) view.findViewById(R.id.menu_category_list);
				// The offset is the header height plus its (usually negative) translation, minus
				// the action bar height. For example, 400 + (−150) − 56 gives 194 px.
				listView.setHeaderOffset(activity.headerView.getHeight() + (int) activity.headerView.getTranslationY() -
					(int) activity.getResources().getDimension(R.dimen.actionbar_standard_height));
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
}
