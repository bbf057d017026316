/*
 * Hosts deal tabs in a ViewPager with a TabLayout: a "Category" tab showing
 * FragmentDealCategoriesChat, plus, when the stored country code is IN, a second tab showing
 * RecyclerRestaurantsChat. tabTitles is filled before the adapter is built, because the page
 * count, the page titles and the custom tab views all come from it. The adapter picks each page's
 * fragment by reading the text of that tab's custom view, so the tabs must be customised before
 * pages are requested. A page-change listener restyles every tab so that only the selected one
 * uses the highlight colour and bold font.
 */
package com.obrivia.app.features.deals.chat;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.conversation.ActivityConversation;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.food.BlankFoodZomato;
import com.obrivia.app.features.food.chat.RecyclerRestaurantsChat;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;
import com.obrivia.app.widget.TextViewVegur;

public class FragmentCouponDuniyaChat extends Fragment {
    @BindView(R.id.viewPager)ViewPager mViewPager;
    @BindView(R.id.tabLayout)TabLayout tabLayout;
    @BindView(R.id.button_search)
    View buttonSearch;


    private int lastPosition = -1;

    private boolean hasAnimatedOnce = false;
    View rootView;
    private String tabTitles[] = null;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_duniya_chat, container, false);
        // The default "IN" means a device with no stored country code gets two tabs; any other
        // code gives only Category.
        if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("IN")){
            tabTitles = new String[2];
            tabTitles[0] = "Category";
            tabTitles[1] = "Dineout";
        }else{
            tabTitles = new String[1];
            tabTitles[0] = "Category";
        }

        ButterKnife.bind(this, rootView);
        FragmentDealsPagerAdapter adapter = new FragmentDealsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per page from getPageTitle, and the loop below then
        // replaces each tab's view.
        tabLayout.setupWithViewPager(mViewPager);

        // The cast requires the host to be ActivityConversation; 3 is passed to
        // startVerticalSearch as it stands.
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityConversation)getActivity()).startVerticalSearch(3);
            }
        });

        // Index 0 gets the selected styling because the pager starts on its first page.
        for(int i=0;i<tabTitles.length;i++){
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title_discover);
            TextViewVegur textViewVegur =(TextViewVegur)tabLayout.getTabAt(i).getCustomView();
            textViewVegur.setText(tabTitles[i]);

            if(i==0){
                textViewVegur.setTextColor(Color.parseColor("#FF15C1F3"));
                textViewVegur.setCustomFont(getActivity(),getActivity().getString(R.string.bold));
            }else{
                textViewVegur.setTextColor(Color.parseColor("#FF808080"));
                textViewVegur.setCustomFont(getActivity(),getActivity().getString(R.string.medium));
            }

        }

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Titles are matched case-insensitively against the fixed names to choose which
                // strings SingletonCleverTap is constructed with.
                if(((TextView)tabLayout.getTabAt(position).getCustomView()).getText().toString().equalsIgnoreCase("Category")){
                    new SingletonCleverTap("Keyboard  deal", "Category");
                }
                if(((TextView)tabLayout.getTabAt(position).getCustomView()).getText().toString().equalsIgnoreCase("Dineout")){
                    new SingletonCleverTap("Keyboard  deal", "Dineout");
                }
                // Every tab is restyled on each selection; for example, selecting 1 of 2 makes tab
                // 1 bold and highlighted and sets tab 0 to medium with the grey colour.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    if (position == i) {
                        ((TextViewVegur) tabLayout.getTabAt(i).getCustomView()).setTextColor(Color.parseColor("#FF15C1F3"));
                        ((TextViewVegur)tabLayout.getTabAt(i).getCustomView()).setCustomFont(getActivity(),getActivity().getString(R.string.bold));
                    }else {
                        ((TextViewVegur)tabLayout.getTabAt(i).getCustomView()).setTextColor(Color.parseColor("#FF808080"));
                        ((TextViewVegur)tabLayout.getTabAt(i).getCustomView()).setCustomFont(getActivity(), getActivity().getString(R.string.medium));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        // Shows the nav wrapper again in ActivityDiscover if it is hidden, as
        // FragmentCouponDetailsChat leaves it while it is in front.
        if(activity instanceof ActivityDiscover && activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
            activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the pages from the tab texts and tracks the page currently shown.
     */
    class FragmentDealsPagerAdapter extends FragmentStatePagerAdapter {
        private Fragment mCurrentFragment;


        FragmentDealsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Fragments are chosen by tab text rather than by position; any title other than the
            // two known names falls back to BlankFoodZomato.
            if(((TextView)tabLayout.getTabAt(position).getCustomView()).getText().toString().equalsIgnoreCase("Category")){
                fragment = new FragmentDealCategoriesChat();
            }
            else if(((TextView)tabLayout.getTabAt(position).getCustomView()).getText().toString().equalsIgnoreCase("Dineout")){
                Bundle bundle=new Bundle();
                bundle.putInt("RESTAURANTS_TYPE",3);
                fragment=new RecyclerRestaurantsChat();
                fragment.setArguments(bundle);

            }else {
                fragment = new BlankFoodZomato();
            }

            return fragment;
        }


        Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        /**
         * Records the page the pager reports as primary so that getCurrentFragment returns it; the
         * field changes only when a different object arrives.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }



        @Override
        public int getCount() {
            // The count follows tabTitles: 2 pages for IN, 1 otherwise.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Parcelable saveState() {
            // Returning null hands back no saved fragment states for the pager to restore.
            return null;
        }

    }

    class AnimatePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            float abSpace = Math.abs(Math.abs(position) - 1);
            float scale = 0.5f + abSpace / 2;
            
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

}
