/*
 * Hosts two restaurant-list tabs, "Top rated" and "Nearby", in a ViewPager whose pages are
 * RecyclerRestaurantsChat fragments created by an inner state adapter. onCreateView wires the
 * pager to a TabLayout and gives each tab a custom title view. Whenever the selected page changes,
 * it restyles those titles and creates a SingletonCleverTap with that tab's name. The search
 * button and onResume reach into the hosting activity, so the fragment depends on which activity
 * type hosts it.
 */
package com.obrivia.app.features.food.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.widget.TextViewVegur;

public class FragmentFoodTabChat extends Fragment
{

    private static final String TAG = "FragmentFoodTab";
    /**
     * The order fixes the tab indexes: getCount and getPageTitle read this array, and getItem
     * treats index 0 as the type-1 list and any other index as type 2.
     */
    String[] tabTitles = {"Top rated", "Nearby"};
    private Context mContext;
    private TabLayout tabLayout;

    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_food_tab_chat, container, false);
        ViewPager viewPager = rootView.findViewById(R.id.viewPager);
        // Pages are managed by the fragment's child FragmentManager.
        FragmentStatePagerAdapter adapter = new FragmentStatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout = rootView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        // getTabAt(i) returns a tab here because setupWithViewPager made one tab per adapter page,
        // and getCount also returns tabTitles.length.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title_discover);
            TextViewVegur tabTitle = (TextViewVegur) tabLayout.getTabAt(i).getCustomView();
            tabTitle.setText(tabTitles[i]);
            // Tab 0 starts highlighted because the pager opens on page 0; onPageSelected reapplies
            // the same blue/bold and grey/medium pairs.
            if (i == 0) {
                tabTitle.setTextColor(Color.parseColor("#FF15C1F3"));
                tabTitle.setCustomFont(getActivity(), getActivity().getString(R.string.bold));
            } else {
                tabTitle.setTextColor(Color.parseColor("#FF808080"));
                tabTitle.setCustomFont(getActivity(), getActivity().getString(R.string.medium));
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 create a SingletonCleverTap, matching the two titles.
                if (position == 0)
                    new SingletonCleverTap("Keyboard domain food", "Top rated");
                else if (position == 1)
                    new SingletonCleverTap("Keyboard domain food", "Nearby");

                // Restyles every tab, not just the old and new ones, so exactly the selected
                // page's title is blue and bold.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (position == i) {
                        ((TextViewVegur) tabLayout.getTabAt(i).getCustomView()).setTextColor(Color.parseColor("#FF15C1F3"));
                        ((TextViewVegur) tabLayout.getTabAt(i).getCustomView()).setCustomFont(getActivity(), getActivity().getString(R.string.bold));
                    } else {
                        ((TextViewVegur) tabLayout.getTabAt(i).getCustomView()).setTextColor(Color.parseColor("#FF808080"));
                        ((TextViewVegur) tabLayout.getTabAt(i).getCustomView()).setCustomFont(getActivity(), getActivity().getString(R.string.medium));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The cast requires the host to be an ActivityConversation; any other host throws
        // ClassCastException when the button is tapped.
        rootView.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityConversation) getActivity()).startVerticalSearch(1);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();

        // This branch runs only under ActivityDiscover, whose layout must contain nav_wrapper, or
        // findViewById returns null.
        if (activity instanceof ActivityDiscover)
        {

            ActivityDiscover discover = (ActivityDiscover) activity;

            // Show navigation
            if(discover.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE)
                discover.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);

        }

    }

    /**
     * Shares the support library adapter's simple name, hence the fully qualified superclass; it
     * also remembers the fragment of the primary page.
     */
    class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        private Fragment mCurrentFragment;


        public FragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle;
            RecyclerRestaurantsChat recyclerRestaurants;
            // Every call builds a fresh fragment. Only index 0 gets a city ID, read from
            // PreferenceUtils with 3 as the argument, and any other index gets type 2.
            if (i == 0) {
                bundle = new Bundle();
                bundle.putInt("RESTAURANTS_TYPE", 1);
                bundle.putInt("ZOMATO_CITY_ID", PreferenceUtils.getZomatoCityID(3));
                recyclerRestaurants = new RecyclerRestaurantsChat();
                recyclerRestaurants.setArguments(bundle);
                return recyclerRestaurants;
            } else {
                bundle = new Bundle();
                bundle.putInt("RESTAURANTS_TYPE", 2);
                recyclerRestaurants = new RecyclerRestaurantsChat();
                recyclerRestaurants.setArguments(bundle);
                return recyclerRestaurants;
            }
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }

    class AnimatePageTransformer implements  ViewPager.PageTransformer
    {

        /**
         * Scales each page by |(|p| - 1)| / 2 + 0.5. The centred page (p = 0) gets 1.0, a page one
         * width away gets 0.5, p = 0.5 gives 0.75, and p = 2 is back at 1.0.
         */
        @Override
        public void transformPage(View view, float position)
        {
            float abspos = Math.abs(position);
            float absmos = Math.abs(abspos - 1);
            view.setScaleX(absmos / 2 + 0.5f);
            view.setScaleY(absmos / 2 + 0.5f);
        }
    }

}
