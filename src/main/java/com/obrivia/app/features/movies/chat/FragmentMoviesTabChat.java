/*
 * Hosts two tabs, now-showing and upcoming movies, each a FragmentMoviesChat page in a ViewPager
 * backed by this fragment's child fragment manager. onCreateView builds the pager, links the
 * TabLayout to it, swaps each tab label for a custom text view, and restyles the labels whenever
 * the selected page changes. The search button hands off to the host activity, and onResume makes
 * the host's navigation bar visible again when shown inside ActivityDiscover.
 */
package com.obrivia.app.features.movies.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.widget.TextViewVegur;

public class FragmentMoviesTabChat extends Fragment {

    private static final String TAG = "FragmentMoviesTab";

    View rootView;
    private ViewPager viewPager;
    /**
     * The order of this array sets the labels and the page count; getItem maps index 0 to list
     * type 0 and every other index to type 1.
     */
    String tabTitles[] = new String[]{"Now Showing", "Upcoming"};
    private TabLayout tabLayout;
    private int searchBarHeight;
    private boolean isToolBarVisible = true;
    @BindView(R.id.button_search)
    View buttonSearch;

    int tabIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_movies_tab_chat, container, false);
        ButterKnife.bind(this, rootView);
        viewPager = rootView.findViewById(R.id.viewPager);

        // Built on this fragment's child manager.
        FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        tabLayout = rootView.findViewById(R.id.tabLayout);

        tabLayout.setupWithViewPager(viewPager);

        // 54 dp converted to pixels, e.g. 108 pixels at a screen density of 2.
        searchBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,54, getResources().getDisplayMetrics());

        // Tab 0 starts selected, so it gets the accent colour and bold font while the others get
        // grey and medium; onPageSelected applies the same styling on later changes.
        for(int i=0;i<tabTitles.length;i++){
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title_discover);
            TextViewVegur tabTxt = (TextViewVegur)tabLayout.getTabAt(i).getCustomView();
            tabTxt.setText(tabTitles[i]);

            if(i ==0){
                tabTxt.setTextColor(Color.parseColor("#FF15C1F3"));
                tabTxt.setCustomFont(getActivity(),getActivity().getString(R.string.bold));
            } else {
                tabTxt.setTextColor(Color.parseColor("#FF808080"));
                tabTxt.setCustomFont(getActivity(),getActivity().getString(R.string.medium));
            }

        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The object is built only for what its constructor does and is not kept; page 0
                // is labelled now showing and any other page upcoming.
                if (position==0) {
                    SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Keyboard domain movie","Now showing");
                } else {
                    SingletonCleverTap singletonCleverTap = new SingletonCleverTap("Keyboard domain movie","Upcoming");
                }

                // Restyles every tab, not just the old and new ones, so exactly one label looks
                // selected.
                for(int i=0;i<tabLayout.getTabCount();i++) {
                    if(position == i){
                        ((TextViewVegur)tabLayout.getTabAt(i).getCustomView()).setTextColor(Color.parseColor("#FF15C1F3"));
                        ((TextViewVegur)tabLayout.getTabAt(i).getCustomView()).setCustomFont(getActivity(),getActivity().getString(R.string.bold));
                    } else {
                        ((TextViewVegur)tabLayout.getTabAt(i).getCustomView()).setTextColor(Color.parseColor("#FF808080"));
                        ((TextViewVegur)tabLayout.getTabAt(i).getCustomView()).setCustomFont(getActivity(),getActivity().getString(R.string.medium));
                    }

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Requires the host to be ActivityConversation; the cast fails for any other host.
        rootView.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityConversation)getActivity()).startVerticalSearch(2);
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Only restores the navigation bar; when hosted elsewhere, or when the bar is already
        // visible, nothing changes.
        if(activity instanceof ActivityDiscover && activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE){
            activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Scales a page by its distance from the centre: position 0 gives offset 1 and full size, ±1
     * gives offset 0 and half size, and ±0.5 gives 0.75.
     */
    class AnimatePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {

            float myOffset = Math.abs(Math.abs(position) - 1.0f);
            page.setScaleX(0.5f + myOffset / 2.0f);
            page.setScaleY(0.5f + myOffset / 2.0f);

        }
    }

    class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public FragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returning null means no page fragment state is written into the pager's saved state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Each call builds a new FragmentMoviesChat whose arguments pick the list, so a recreated
         * page starts its own request from page 1.
         */
        @Override
        public Fragment getItem(int position) {

            if(position==0){
                Bundle dataBundle = new Bundle();
                dataBundle.putInt("MOVIES_TYPE", 0);
                FragmentMoviesChat fragmentMoviesChat = new FragmentMoviesChat();
                fragmentMoviesChat.setArguments(dataBundle);
                return fragmentMoviesChat;
            }else{
                Bundle dataBundle = new Bundle();
                dataBundle.putInt("MOVIES_TYPE", 1);
                FragmentMoviesChat fragmentMoviesChat = new FragmentMoviesChat();
                fragmentMoviesChat.setArguments(dataBundle);
                return fragmentMoviesChat;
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


    }

}
