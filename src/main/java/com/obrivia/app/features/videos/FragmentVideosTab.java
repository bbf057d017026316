/*
 * Hosts a two-page ViewPager, a trending video list and a category picker, under a TabLayout with
 * custom title views. Title colors, the tab background and the search icon tint all follow the
 * static flag ActivityDiscover.isToolBarVisible. onCreateView builds the pager, styles the tabs,
 * and wires page changes to analytics events and to changeColor. changeColor can be called again
 * when the flag changes, and it can also animate the background between its two colors. Only the
 * search click needs the host to be an ActivityDiscover.
 */
package com.obrivia.app.features.videos;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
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
import com.obrivia.app.utils.SingletonCleverTap;

public class FragmentVideosTab extends Fragment {


    @BindView(R.id.viewPager) ViewPager viewPager;
    @BindView(R.id.tabLayout) TabLayout tabLayout;

    /**
     * This array sets both the pager's page count and the tab styling loop, so any added title
     * also needs a matching case in getItem.
     */
    String[] tabTitles = {"Trending", "Categories"};
    ImageButton searchButton;
    /**
     * Holds a color resource id, not a color value; each use resolves it through
     * ContextCompat.getColor.
     */
    int tabBackgroundColor;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_videos_tab, container, false);
        ButterKnife.bind(this, view);
        if(getArguments() != null){
            getArguments().getString("message");
        }
        // Pages are nested in this fragment, so they go to its child fragment manager.
        VideosPagerAdapter videosPagerAdapter = new VideosPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(videosPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        searchButton = view.findViewById(R.id.search_video);

        tabBackgroundColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.color.colorPrimaryDark : R.color.black;
        for (int c = 0; c < tabTitles.length; c++) {
            // getTabAt(c) returns a tab here because setupWithViewPager has already made one tab
            // per page, and getCount equals tabTitles.length.
            tabLayout.getTabAt(c).setCustomView(R.layout.tab_title);
            TextView title = (TextView) tabLayout.getTabAt(c).getCustomView();
            title.setText(tabTitles[c]);

            // First-time coloring assumes tab 0 is selected: theme or white for it, grey or
            // translucent white for the rest.
            if (c == 0) {
                if (ActivityDiscover.isToolBarVisible) {
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                } else {
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                }
            } else {
                if (ActivityDiscover.isToolBarVisible) {
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                } else {
                    title.setTextColor(ContextCompat.getColor(getContext(), R.color.white_translucent));
                }
            }
        }

        // A visible toolbar gives a white tab bar; otherwise it uses colorPrimaryDark on Lollipop
        // and later, and black before that.
        int tabColor = ActivityDiscover.isToolBarVisible ? R.color.white : tabBackgroundColor;
        tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(), tabColor));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    new SingletonCleverTap("Discover domain video", "Trending");
                } else {
                    new SingletonCleverTap("Discover domain video", "Category");
                }
                // Passing false recolors the titles and icon for the new selection without
                // animating the background.
                changeColor(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Any non-null arguments bundle opens the Categories page at index 1.
        if(getArguments() != null){
            viewPager.setCurrentItem(1, true);
        }
        if (ActivityDiscover.isToolBarVisible) {
            searchButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey), PorterDuff.Mode.MULTIPLY);
        } else {
            searchButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        // The click casts getActivity() to ActivityDiscover, so this fragment must be hosted by
        // that activity for search to work.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityDiscover)getActivity()).startVerticalSearch(4);
            }
        });



        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows nav_wrapper again whenever this fragment resumes inside ActivityDiscover, in case
        // it was hidden.
        Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * FragmentStatePagerAdapter calls getItem whenever a page must be created or rebuilt, so each
     * call returns a new fragment. Position 0 is the trending RecyclerVideos with VIDEOS_TYPE 0,
     * and every other position is FragmentVideoCategories.
     */
    private class VideosPagerAdapter extends FragmentStatePagerAdapter{

        VideosPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            if(position == 0){
                RecyclerVideos recyclerVideos = new RecyclerVideos();
                Bundle videosArgs = new Bundle();
                videosArgs.putInt("VIDEOS_TYPE", 0);
                recyclerVideos.setArguments(videosArgs);
                return recyclerVideos;
            }
            else{
                FragmentVideoCategories fragmentVideoCategories = new FragmentVideoCategories();
                return fragmentVideoCategories;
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

    /**
     * Colors the selected tab theme when the toolbar is visible and white when it is not; the
     * other tabs get grey or translucent white. The search icon tint follows the same flag.
     */
    public void changeColor(boolean enableBackgroundColor) {
        int selectedTabIndex = tabLayout.getSelectedTabPosition();
        if (enableBackgroundColor)
            animateBackground();
        for (int c = 0; c < tabLayout.getTabCount(); c++) {
            if (ActivityDiscover.isToolBarVisible) {
                if (selectedTabIndex == c) {
                    TextView selectedTabCustomView = (TextView) tabLayout.getTabAt(c).getCustomView();
                    selectedTabCustomView.setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                } else {
                    TextView notSelectedTabCustomView = (TextView) tabLayout.getTabAt(c).getCustomView();
                    notSelectedTabCustomView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                }
                searchButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey), PorterDuff.Mode.MULTIPLY);
            } else {
                if (selectedTabIndex == c) {
                    TextView selectedTabCustomView = (TextView) tabLayout.getTabAt(c).getCustomView();
                    selectedTabCustomView.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                } else {
                    TextView notSelectedTabCustomView = (TextView) tabLayout.getTabAt(c).getCustomView();
                    notSelectedTabCustomView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_translucent));
                }
                searchButton.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

    /**
     * Fades the tab bar to the color that matches the current flag. For example, with the toolbar
     * visible on Lollipop it goes from colorPrimaryDark to white, which is the same color
     * onCreateView would choose, so callers should flip the flag before calling this.
     */
    private void animateBackground() {
        int startColor = ContextCompat.getColor(getActivity(), ActivityDiscover.isToolBarVisible ? tabBackgroundColor : R.color.white);
        int endColor = ContextCompat.getColor(getActivity(), !ActivityDiscover.isToolBarVisible ? tabBackgroundColor : R.color.white);
        // ArgbEvaluator blends each color channel separately over the 260 ms run.
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
        animator.setDuration(260);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tabLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        animator.start();
    }

    class AnimatePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Scales a page by how close it is to the center. At position 0 the value is 1 and the
            // scale is 1.0. At ±0.5 it is 0.5 and the scale is 0.75. At ±1 it is 0 and the scale
            // is 0.5.
            float normalizedPosition = Math.abs(Math.abs(position) - 1);
            page.setScaleX(normalizedPosition / 2 + 0.5f);
            page.setScaleY(normalizedPosition / 2 + 0.5f);
        }
    }
}
