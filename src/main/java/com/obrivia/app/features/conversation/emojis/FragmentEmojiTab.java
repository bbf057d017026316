/*
 * Hosts three GIF tabs, Trending, Reaction and EmoGIF, in a ViewPager linked to a TabLayout, plus
 * a search button that hands control to the conversation activity. The tabTitles array sets the
 * page count, the tab labels and, by index, which fragment getItem builds. Each tab gets a custom
 * title view: the selected one is blue and bold, the rest grey and medium. Selecting a page builds
 * a SingletonCleverTap with that tab's label and then restyles every tab title.
 */
package com.obrivia.app.features.conversation.emojis;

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
import android.widget.ImageView;

import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.widget.TextViewVegur;

public class FragmentEmojiTab extends Fragment {

    View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index order here must match getItem: 0 Trending, 1 Reaction, 2 EmoGIF.
     */
    String tabTitles[] = new String[]{"Trending", "Reaction", "EmoGIF"};
    ImageView searchButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_emoji_tab, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The pager's pages are held by this fragment's child fragment manager.
        FragmentStatePagerAdapter fragmentStatePagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(fragmentStatePagerAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        // Linking to the pager creates one tab per adapter page, so getTabAt(i) in the loop below
        // is non-null for each of the three titles.
        tabLayout.setupWithViewPager(viewPager);

        searchButton = (ImageView) rootView.findViewById(R.id.button_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityConversation) getActivity()).startVerticalSearch(5);

            }
        });


        for (int i = 0; i < tabTitles.length; i++) {

            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title_discover);

            TextViewVegur textViewVegur;
            textViewVegur = (TextViewVegur) tabLayout.getTabAt(i).getCustomView();
            textViewVegur.setText(tabTitles[i]);

            // Tab 0 starts highlighted because the pager opens on page 0 before any page-change
            // callback has run.
            if (i == 0) {
                textViewVegur.setTextColor(Color.parseColor("#FF15C1F3"));
                textViewVegur.setCustomFont(getActivity(), getActivity().getString(R.string.bold));


            } else {
                textViewVegur.setTextColor(Color.parseColor("#FF808080"));
                textViewVegur.setCustomFont(getActivity(), getActivity().getString(R.string.medium));

            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (i == 0) {
                    // Each selection builds a SingletonCleverTap with the event name and the tab
                    // label; any index past 1 is labelled EmoGif.
                    new SingletonCleverTap("Keyboard domain gif", "Trending");
                } else if (i == 1) {
                    new SingletonCleverTap("Keyboard domain gif", "Reaction");
                } else {
                    new SingletonCleverTap("Keyboard domain gif", "EmoGif");
                }

                // Every tab is restyled on each change, so exactly the selected index ends up blue
                // and bold.
                for (int j = 0; j < tabLayout.getTabCount(); j++) {
                    if (i == j) {
                        ((TextViewVegur) tabLayout.getTabAt(j).getCustomView()).setTextColor(Color.parseColor("#FF15C1F3"));
                        ((TextViewVegur) tabLayout.getTabAt(j).getCustomView()).setCustomFont(getActivity(), getActivity().getString(R.string.bold));

                    } else {
                        ((TextViewVegur) tabLayout.getTabAt(j).getCustomView()).setTextColor(Color.parseColor("#FF808080"));
                        ((TextViewVegur) tabLayout.getTabAt(j).getCustomView()).setCustomFont(getActivity(), getActivity().getString(R.string.medium));

                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        return rootView;
    }


    class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public FragmentStatePagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            // Each call builds a new page fragment; the pager adapter keeps them in the child
            // fragment manager.
            if (i == 0) {
                return new RecyclerTrending();
            } else if (i == 1) {
                return new RecyclerReactions();
            } else {
                return new FragmentEmoGif();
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

        /**
         * No pager state is saved; returns null.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    class AnimatePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {

            // Page scale is half of |(|position| - 1)| plus 0.5: at position 0 it is 1.0, at ±0.5
            // it is 0.75, at ±1 it is 0.5, and at ±2 it rises back to 1.0.
            float normalizedPosition = Math.abs(Math.abs(position) - 1);
            page.setScaleX(normalizedPosition / 2 + 0.5f);
            page.setScaleY(normalizedPosition / 2 + 0.5f);
        }
    }
}
