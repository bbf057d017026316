/*
 * Hosts a two-page movie pager with tabs, "Now Showing" and "Upcoming". Each page is a
 * FragmentMovies built with a MOVIES_TYPE argument of 0 or 1, and with this fragment as its
 * listener. Tab text, tab background and the search icon are colored from the static
 * ActivityDiscover.isToolBarVisible flag: theme and grey on white when it is true, white and
 * translucent white on the primary color when it is false. Selecting a page builds a
 * SingletonCleverTap with the tab label and recolors the tabs, while changeColor(true) also
 * animates the background. Child pages push scroll deltas through yChanged, which shifts this view
 * within the search bar's height.
 */
package com.obrivia.app.features.movies;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.utils.SingletonCleverTap;

public class FragmentMoviesTab extends Fragment implements FragmentMovies.ToTabsMovies{

    View rootView;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageButton searchMovie;

    private static final String TAG = "FragmentMoviesTab";

    /**
     * The array order fixes the page order, with index 0 built as MOVIES_TYPE 0 and index 1 as
     * MOVIES_TYPE 1. Its length also sets the adapter's page count and the range of the
     * tab-styling loop.
     */
    String[] tabTitles = {"Now Showing", "Upcoming"};

    int primaryColorRes;
    /**
     * This is 54dp converted to pixels in onCreateView, e.g. 108 px at density 2, and it is the
     * exclusive upper bound that yChanged checks scrollOffset against.
     */
    private int searchBarHeight;

    public FragmentMoviesTab() {
    }

    /**
     * Running sum of every delta passed to yChanged; nothing in this class resets it.
     */
    int scrollOffset = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_movies_tab, container, false);
        ButterKnife.bind(this, rootView);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        FragmentStatePagerAdapter mPagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mPagerAdapter);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        // Creates one tab per adapter page, that is one per tabTitles entry, so getTabAt in the
        // loop below returns a tab for every index it visits.
        tabLayout.setupWithViewPager(viewPager);

        searchBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54f, getResources().getDisplayMetrics());

        searchMovie = (ImageButton) rootView.findViewById(R.id.search_movie);

        // Background used when the toolbar is hidden: the dark primary color on API 21 and later,
        // black on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            primaryColorRes = R.color.colorPrimaryDark;
        } else {
            primaryColorRes = R.color.black;
        }

        // Initial colors match what changeColor would set with tab 0 selected, since a newly
        // set-up pager starts on page 0.
        for (int i = 0; i < tabTitles.length; i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title);
            TextView title = (TextView) tabLayout.getTabAt(i).getCustomView();
            title.setText(tabTitles[i]);
            if(i != 0){
                if (ActivityDiscover.isToolBarVisible) {
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                } else {
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.white_translucent));
                }
            }else {
                if (ActivityDiscover.isToolBarVisible) {
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                } else {
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            }
        }
        tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), ActivityDiscover.isToolBarVisible ? R.color.white : primaryColorRes));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    // Builds a SingletonCleverTap with the category and the selected tab's label;
                    // the instance is not kept.
                    new SingletonCleverTap("Discover domain movie","Now showing");
                }else {
                    new SingletonCleverTap("Discover domain movie","Upcoming");
                }
                // Recolors without the background animation, because only the selected index
                // changed here, not the toolbar flag.
                changeColor(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (ActivityDiscover.isToolBarVisible) {
            searchMovie.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey), PorterDuff.Mode.MULTIPLY);
        } else {
            searchMovie.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        }

        // The handler casts the host to ActivityDiscover, so a click fails under any other host; 2
        // is passed unchanged to startVerticalSearch.
        searchMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityDiscover) getActivity()).startVerticalSearch(2);
            }
        });

        return rootView;
    }

    /**
     * Colors each tab's custom TextView from the selected index and the current toolbar flag, so
     * the flag must already hold the new state before this is called. animateBackground reads the
     * flag the same way. The search icon filter is set again on every pass of the loop, always
     * with the same color.
     */
    public void changeColor(boolean animate) {
        int index = tabLayout.getSelectedTabPosition();
        if (animate) {
            animateBackground();
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (ActivityDiscover.isToolBarVisible) {
                if (index == i) {
                    ((TextView) tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                } else {
                    ((TextView) tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                }
                searchMovie.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey), PorterDuff.Mode.MULTIPLY);
            } else {
                if (index == i) {
                    ((TextView) tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    ((TextView) tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.white_translucent));
                }
                searchMovie.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Child pages call this with a scroll delta, which is first added to scrollOffset. Only while
     * the total lies strictly between 0 and searchBarHeight is the root view translated, and by
     * the latest delta rather than the total. With a height of 108, deltas of 50 and then 40 give
     * totals of 50 and 90, both applied; a further 30 gives 120 and is ignored.
     */
    @Override
    public void yChanged(int y) {
        Log.e(TAG, "yChanged: "+scrollOffset +" "+searchBarHeight);
        scrollOffset += y;
        if(scrollOffset > 0 && scrollOffset < searchBarHeight){
            rootView.setTranslationY(y);
            rootView.invalidate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity act=getActivity();
        // Only under ActivityDiscover, the host's nav_wrapper is made visible again if it is GONE.
        if(act instanceof ActivityDiscover) {
            if (act.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE)
                act.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
        }

    }
    /**
     * Makes the fragment tagged FRAGMENT_MOVIES in the activity's manager rebuild its view by
     * detaching and reattaching it; nothing happens when no fragment has that tag.
     */
    public void refreshFragmentData(){
        Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_MOVIES");
        if(frg != null){
            // The detach commits at once, so the attach queued next runs after it. Both allow
            // state loss, so they do not throw once the activity has saved its state.
            getActivity().getSupportFragmentManager().beginTransaction().detach(frg).commitNowAllowingStateLoss();
            getActivity().getSupportFragmentManager().beginTransaction().attach(frg).commitAllowingStateLoss();
        }
    }

    private void animateBackground() {
        // Treats the flag as the target state: with the toolbar visible the background fades from
        // the primary color to white, otherwise from white to the primary color.
        int colorFrom = ContextCompat.getColor(getActivity(), ActivityDiscover.isToolBarVisible ? primaryColorRes : R.color.white);
        int colorTo = ContextCompat.getColor(getActivity(), !ActivityDiscover.isToolBarVisible ? primaryColorRes : R.color.white);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(260); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // ofObject yields Object values, so each ARGB-interpolated frame is cast back to
                // an Integer color.
                tabLayout.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        public FragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentMovies fragment;
            if(position == 0){
                Bundle args = new Bundle();
                args.putInt("MOVIES_TYPE", 0);
                fragment = new FragmentMovies();
                fragment.setmListener(FragmentMoviesTab.this);
                fragment.setArguments(args);
            } else {
                Bundle args = new Bundle();
                args.putInt("MOVIES_TYPE", 1);
                fragment = new FragmentMovies();
                fragment.setmListener(FragmentMoviesTab.this);
                fragment.setArguments(args);
            }
            return fragment;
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
    }

    class AnimatePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Scale falls from 1 at position 0 to 0.5 at position ±1; for example, position 0.5
            // gives |0.5 − 1| = 0.5 and a scale of 0.75.
            float normalizedposition = Math.abs(Math.abs(position) - 1);
            view.setScaleX(normalizedposition / 2 + 0.5f);
            view.setScaleY(normalizedposition / 2 + 0.5f);
        }
    }
}
