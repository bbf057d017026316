/*
 * Supplies a ViewPager with one page per entry in the activity's categories. Each page is an
 * inflated menu layout tagged with its position. A page already carrying that tag is reused, and
 * either way activity.bindMenuPage fills it before it joins the container. Pages adjacent to the
 * current item also get a sticky-top offset computed from the toolbar and status bar heights. No
 * page state is saved or restored.
 */
package com.library.zomato.ordering.order;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

class DeliveryMenuPagerAdapter extends PagerAdapter {

    final DeliveryMenuActivity activity;

    DeliveryMenuPagerAdapter(DeliveryMenuActivity deliveryMenuActivity) {
        activity = deliveryMenuActivity;
    }

    @Override
    public int getCount() {
        // Read live from the activity, whose categories list must not be null.
        return activity.categories.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LinearLayout menuPageView;
        // The tag is a boxed Integer and findViewWithTag compares with equals, so a page still in
        // the container for this position is found and rebound rather than inflated again.
        if (container.findViewWithTag(position) == null) {
            menuPageView = (LinearLayout) activity.layoutInflater.inflate(R.layout.ordering_delivery_menu, null);
            menuPageView.setTag(position);
        } else {
            menuPageView = (LinearLayout) container.findViewWithTag(position);
        }

        // Binding runs for both new and reused pages, so a reused page shows current data.
        activity.bindMenuPage(menuPageView, position);
        if (container.findViewWithTag(position) == null) {
            container.addView(menuPageView);
        }

        // Only the pages on either side of the current one get this offset: toolbar height plus
        // status bar height minus the standard action bar height, e.g. 168 + 63 - 147 = 84 pixels.
        if (position == activity.viewPager.getCurrentItem() + 1 ||
                position == activity.viewPager.getCurrentItem() - 1) {
            ((StickyHeaderExpandableListView) menuPageView.findViewById(R.id.menu_category_list)).setStickyTop(activity.toolbarView.getHeight() + activity.statusBarHeight -
                    (int) activity.getResources().getDimension(R.dimen.actionbar_standard_height));
        }

        return menuPageView;
    }

    @Override
    public void finishUpdate(ViewGroup container) {

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so identity is enough.
        return (view == object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title is empty when the list is empty, the position is past its end, or the category
        // or its name is null.
        return (!activity.categories.isEmpty() &&
                activity.categories.size() > position &&
                activity.categories.get(position) != null &&
                activity.categories.get(position).getName() != null) ?
                activity.categories.get(position).getName() : "";
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves nothing, matching the empty restoreState.
        return null;
    }

}
