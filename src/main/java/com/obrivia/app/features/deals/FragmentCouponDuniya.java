/*
 * Hosts a ViewPager with its tabs. The "Category" tab is always shown, and "Dineout" is added only
 * when the stored country code is IN, so the tab count is one or two. Each tab gets a custom
 * TextView that holds its title. The adapter and the page listener both read that text back to
 * decide which fragment to build and which event to send. Tab text colours, the search icon tint
 * and the tab background all depend on the static ActivityDiscover.isToolBarVisible flag: grey and
 * theme colours on white when it is true, white shades on the default dark colour when it is
 * false. changeColor redraws these colours when the page changes.
 */
package com.obrivia.app.features.deals;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.food.BlankFoodZomato;
import com.obrivia.app.features.food.RecyclerRestaurants;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

public class FragmentCouponDuniya extends Fragment {
    View rootView;


    /**
     * Holds a colour resource id, not a colour value; ContextCompat.getColor turns it into a
     * colour wherever it is used.
     */
    int defaultBackgroundColor;

    private static final String TAG = "FragmentCouponDuniya";

    @BindView(R.id.viewPager) ViewPager mViewPager;
    @BindView(R.id.tabLayout) TabLayout tabLayout;
    /**
     * Replaced in onCreateView. Every title comparison uses equalsIgnoreCase, so "DineOut" and
     * "Dineout" count as the same title.
     */
    private String[] tabTitles = new String[]{"Category","DineOut"};
    private ImageButton searchDeal;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon_duniya, container, false);

        // Falls back to "IN" when no code is stored, so the Dineout tab is then shown.
        String countryCode = PreferenceUtils.getCountryCode("IN");
        if (countryCode.equalsIgnoreCase("IN")) {
            tabTitles = new String[]{"Category","Dineout"};

        }
        else {
            tabTitles = new String[]{"Category"};
        }
        // Must come before the adapter and tab setup, because those use the bound mViewPager and
        // tabLayout.
        ButterKnife.bind(this, rootView);
        FragmentDealsPagerAdapter fragmentDealsPagerAdapter = new
                FragmentDealsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(fragmentDealsPagerAdapter);
        // Creates one tab per adapter page, using getPageTitle. That makes the tab count equal
        // tabTitles.length, which the loop below relies on when it calls getTabAt(i).
        tabLayout.setupWithViewPager(mViewPager);

        searchDeal = (ImageButton) rootView.findViewById(R.id.search_deal);
        // API 21 and above uses colorPrimaryDark as the dark background; older versions use black.
        if (Build.VERSION.SDK_INT >= 21) {
            defaultBackgroundColor = R.color.colorPrimaryDark;
        }
        else {
            defaultBackgroundColor = R.color.black;
        }
        // Tab 0 is shown as selected, in theme or white; the other tabs are drawn in grey or
        // translucent white.
        for (int i = 0; i<tabTitles.length; i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title);
            TextView textView = (TextView) tabLayout.getTabAt(i).getCustomView();
            textView.setText(tabTitles[i]);
            if (i != 0) {
                if (ActivityDiscover.isToolBarVisible) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                }
                else {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_translucent));
                }
            }
            else {
                if (ActivityDiscover.isToolBarVisible) {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                }
                else {
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            }
        }
        // Example: when isToolBarVisible is false, the background is the default dark colour
        // behind white tab text.
        tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), ActivityDiscover.isToolBarVisible ? R.color.white : defaultBackgroundColor));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }

            @Override
            public void onPageSelected(int position) {

                // Identifies the page by its tab text rather than its position, so the result
                // holds for both the one-tab and the two-tab layout.
                if (((TextView) tabLayout.getTabAt(position)
                        .getCustomView())
                        .getText().toString().equalsIgnoreCase("Category")) {
                    new SingletonCleverTap("Landed on Coupondunia","Main Discover ");
                }
                else if (((TextView) tabLayout.getTabAt(position)
                        .getCustomView())
                        .getText().toString().equalsIgnoreCase("Dineout")) {
                    new SingletonCleverTap("Discover domain deal", "Dineout");
                }

                // Passing false recolours the text and icon but does not animate the background.
                changeColor(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        if (ActivityDiscover.isToolBarVisible)
            searchDeal.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey), PorterDuff.Mode.MULTIPLY);
        else
            searchDeal.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        // The cast assumes the host is ActivityDiscover; any other host throws ClassCastException
        // on click.
        searchDeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityDiscover)getActivity()).startVerticalSearch(3);
            }
        });
        return rootView;
    }

    /**
     * Shows nav_wrapper again, which FragmentCouponDetails hides while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    class FragmentDealsPagerAdapter extends FragmentStatePagerAdapter {

        private Fragment mCurrentFragment;

        public FragmentDealsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Chooses the fragment by tab text rather than index. Example: with the tabs Category
            // and Dineout, position 1 reads "Dineout" and gets a RecyclerRestaurants with
            // RESTAURANTS_TYPE set to 3. Any text that matches neither title gets a
            // BlankFoodZomato.
            String tabTitle = ((TextView) tabLayout.getTabAt(position).getCustomView()).getText().toString();
            if (tabTitle.equalsIgnoreCase("Category")) {
                fragment = new FragmentDealCategories();
            }
            else if (tabTitle.equalsIgnoreCase("Dineout")) {
                Bundle bundle = new Bundle();
                bundle.putInt("RESTAURANTS_TYPE",3);
                fragment = new RecyclerRestaurants();
                fragment.setArguments(bundle);
            }
            else {
                fragment = new BlankFoodZomato();
            }
            return fragment;
        }
        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        /**
         * Records which fragment the pager shows as current before the base class runs;
         * getCurrentFragment returns it.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment)object);
            }
            super.setPrimaryItem(container, position, object);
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
         * Returning null means the adapter saves no state for its pages.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }


    /**
     * Scale is |(|position|-1)|/2 + 0.5. A centred page (0) is drawn at 1.0, pages at ±1 at 0.5,
     * and ±0.5 at 0.75.
     */
    class AnimatePageTransformer implements ViewPager.PageTransformer  {
        @Override
        public void transformPage(View page, float position) {
            float absolutePosition = Math.abs(position);
            float diff =  Math.abs(absolutePosition - 1);
            page.setScaleX(diff / 2 + 0.5f);
            page.setScaleY(diff / 2 + 0.5f);
        }
    }


    /**
     * Colours the selected tab theme or white and the other tabs grey or translucent white,
     * depending on isToolBarVisible. It also tints the search icon; the tint is the same on every
     * pass of the loop.
     */
    public void changeColor(boolean needAnimation)  {
        int tabPostion = tabLayout.getSelectedTabPosition();
        if (needAnimation)
        animateBackground();
        for (int i = 0; i<tabLayout.getTabCount(); i++) {
            if (ActivityDiscover.isToolBarVisible) {
                if (tabPostion == i) {
                    ((TextView)tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                } else {
                    ((TextView)tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                }
                searchDeal.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey), PorterDuff.Mode.MULTIPLY);
            } else {
                if (tabPostion == i) {
                    ((TextView)tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    ((TextView)tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.white_translucent));
                }
                searchDeal.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white_translucent), PorterDuff.Mode.MULTIPLY);
            }
        }
    }
    private void animateBackground() {
        // The start and end colours swap with the flag. Example: when isToolBarVisible is true,
        // the background fades from the default dark colour to white over 260 ms.
        int colorFrom = ContextCompat.getColor(getActivity(), ActivityDiscover.isToolBarVisible ? defaultBackgroundColor : R.color.white);
        int colorTo = ContextCompat.getColor(getActivity(), ActivityDiscover.isToolBarVisible ? R.color.white : defaultBackgroundColor);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(260); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // Each frame applies the ARGB colour that ArgbEvaluator interpolates between the
                // start and end colours.
                tabLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }
}
