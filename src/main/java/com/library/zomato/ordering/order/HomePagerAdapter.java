/*
 * Supplies a single page: every getItem call builds a new restaurant list fragment and stores a
 * soft reference to it in the home screen's fragmentRefs under its position.
 */
package com.library.zomato.ordering.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.lang.ref.SoftReference;

/**
 * The pages of the home screen: page 0 is the restaurant list.
 */
class HomePagerAdapter extends FragmentStatePagerAdapter {

    final ZomatoOrderingHome home;

    HomePagerAdapter(ZomatoOrderingHome home, FragmentManager manager) {
        super(manager);
        this.home = home;
    }

    @Override
    public Fragment getItem(int position) {
        SearchRestaurantFragment fragment = new SearchRestaurantFragment();
        // A soft reference lets the home screen reach the page without keeping it alive; each time
        // the pager builds the page again, the entry for that position is replaced.
        home.fragmentRefs.put(position, new SoftReference<Fragment>(fragment));
        return fragment;
    }

    @Override
    public int getCount() {
        return 1;
    }
}
