/*
 * Hosts a two-page ViewPager of video lists under a TabLayout: page 0 is a RecyclerVideosChat
 * built with VIDEOS_TYPE 0, and page 1 is a RecyclerVideosCategoryChat. onCreateView binds the
 * views, installs the adapter, links the tabs to the pager, then styles each tab's custom view.
 * The page-change listener restyles every tab on each selection, so only the selected tab is blue
 * and bold. The tabTitles array drives both the tab count and the tab titles.
 */
package com.obrivia.app.features.videos.chat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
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

public class FragmentVideosTabChat extends Fragment {

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    /**
     * Its length is the adapter's page count, and its order must match the pages that getItem
     * builds, so adding a title here also adds a page.
     */
    String[] tabTitles = {"Trending", "Categories"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_videos_tab_chat, container, false);
        // Fills viewPager and tabLayout from the inflated view through the generated binding, so
        // both ids must exist in fragment_videos_tab_chat.
        ButterKnife.bind(this, view);

        // The click handler casts the host to ActivityConversation, so this button only works
        // while that activity hosts the fragment.
        view.findViewById(R.id.button_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityConversation) getActivity()).startVerticalSearch(4);
            }
        });
        // populate viewPager adapter
        VideosPagerAdapter adapter = new VideosPagerAdapter(getChildFragmentManager());
        // The child fragment manager is used because the pages are nested fragments owned by this
        // fragment, not by the activity.
        viewPager.setAdapter(adapter);

        // populate the tabLayout with tab titles coming from the adapter itself
        tabLayout.setupWithViewPager(viewPager);

        //set custom views and theme for tab
        for (int i = 0; i < tabTitles.length; i++) {
            // This runs after setupWithViewPager, which creates one tab per adapter page, so
            // getTabAt(i) exists for every i below tabTitles.length (2 here).
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title_discover);
            // The cast requires the root view of tab_title_discover to be a TextViewVegur.
            TextViewVegur textView = (TextViewVegur) tabLayout.getTabAt(i).getCustomView();
            textView.setText(tabTitles[i]);
            // ViewPager does not call onPageSelected for the page shown at start, so tab 0 is
            // given the selected style here, and the other tabs get the grey colour and medium
            // font.
            if (i == 0) {
                textView.setTextColor(Color.parseColor("#FF15C1F3"));
                textView.setCustomFont(getActivity(), getActivity().getString(R.string.bold));
            } else {
                textView.setTextColor(Color.parseColor("#FF808080"));
                textView.setCustomFont(getActivity(), getActivity().getString(R.string.medium));
            }

        }

        // listen to page events
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Constructs a SingletonCleverTap with a fixed label and the tab name, and keeps
                // no reference to it; position 0 sends "Trending" and every other position sends
                // "Category".
                if (position == 0) {
                    new SingletonCleverTap("Keyboard  video","Trending");
                } else {
                    new SingletonCleverTap("Keyboard  video","Category");
                }
                // loop through all tabs: highlight the selected one, reset the others
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    // For example, selecting position 1 sets tab 1 to #FF15C1F3 and bold and
                    // resets tab 0 to #FF808080 and medium, the same two styles the initial loop
                    // uses.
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

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        // Only when ActivityDiscover is the host, its nav_wrapper is shown again if something set
        // it to GONE; other hosts are left untouched.
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE)
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales each page by 0.5 + |(|position| - 1)| / 2. The centred page (position 0) gets 1.0, a
     * page one width away (±1) gets 0.5, and a page half way (±0.5) gets 0.75. Beyond ±1 the scale
     * grows again, so ±2 gives 1.0.
     */
    class AnimatePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            float absPos = Math.abs(position);
            float actualOffset = Math.abs(absPos) - 1;
            float scaleFactor = Math.abs(actualOffset);

            view.setScaleX(0.5f + (scaleFactor / 2));
            view.setScaleY(0.5f + (scaleFactor / 2));
        }
    }

    // viewPager adapter
    class VideosPagerAdapter extends FragmentStatePagerAdapter {
        public VideosPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Every call builds a new fragment whose VIDEOS_TYPE argument sets the list type.
            // While getCount is 2, only positions 0 and 1 are requested; a higher position would
            // get a RecyclerVideosChat with type 2.
            Fragment fragment = null;
            Bundle bundle;
            // FragmentStatePagerAdapter may destroy pages and recreate them later, so the type
            // goes into the arguments Bundle, which the framework restores along with the
            // fragment.
            if (i == 0) {
                bundle = new Bundle();
                bundle.putInt("VIDEOS_TYPE", 0);
                fragment = new RecyclerVideosChat();
                fragment.setArguments(bundle);
            } else if (i == 1) {
                bundle = new Bundle();
                bundle.putInt("VIDEOS_TYPE", 1);
                fragment = new RecyclerVideosCategoryChat();
                fragment.setArguments(bundle);
            } else {
                bundle = new Bundle();
                bundle.putInt("VIDEOS_TYPE", 2);
                fragment = new RecyclerVideosChat();
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Tied to tabTitles, so this count and the tab-styling loop in onCreateView always
            // agree.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

}
