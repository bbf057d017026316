/*
 * Hosts the food section as a swipeable tab strip: onCreateView picks four or five tab titles from
 * the stored country code, builds a pager over the child fragment manager and links the TabLayout
 * to it, then gives each tab a TextView whose colour depends on ActivityDiscover.isToolBarVisible.
 * The adapter chooses each page's fragment by reading that tab's title text, so titles must be set
 * before any page is created. Each page selection constructs a SingletonCleverTap for that title.
 * Selecting Order Online starts the ordering SDK and moves the pager back one page. changeColor
 * and animateBackground recolour titles, the search icon and the strip background to follow the
 * toolbar state.
 */
package com.obrivia.app.features.food;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKConfig;
import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

import timber.log.Timber;

/**
 * Implementing CollectionsToFoodTab lets the collections list report vertical scrolls here; that
 * callback does nothing in this class.
 */
public class FragmentFoodTab extends Fragment implements RecyclerCollections.CollectionsToFoodTab{


    private final static String TAG = "FragmentFoodTab";


    View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageButton searchFood;
    private FragmentStatePagerAdapter mAdapter;
    private Context mContext;
    /**
     * Titles in tab order. Their count is the page count the adapter reports, and the strings are
     * the keys that getItem and onPageSelected match on, so renaming one changes which fragment
     * and event it maps to.
     */
    String[] tabTitles = null;
    int selectedPosition = 0;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public FragmentFoodTab(){

    }

    /**
     * Only calls super; the Context overload below is the one that keeps the context.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_food_tab, container, false);
        // Country code IN adds a Dineout tab at index 3, which moves Order Online from index 3 to
        // 4; the index checks in onPageSelected and in the argument handling below follow this
        // layout.
        if (PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("IN")) {
            tabTitles = new String[5];
            tabTitles[0] = "Collection";
            tabTitles[1] = "Top rated";
            tabTitles[2] = "Nearby";
            tabTitles[3] = "Dineout";
            tabTitles[4] = "Order Online";

        }else{
            tabTitles = new String[4];
            tabTitles[0] = "Collection";
            tabTitles[1] = "Top rated";
            tabTitles[2] = "Nearby";
            tabTitles[3] = "Order Online";
        }


        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        mAdapter = new FragmentStatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(mAdapter);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        searchFood = (ImageButton)rootView.findViewById(R.id.search_food);
        // Holds a colour resource id, not a resolved colour: colorPrimaryDark on API 21 and up,
        // black below. It is the strip background while the toolbar is hidden, and one end of
        // animateBackground.
        defaultTabColor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP? R.color.colorPrimaryDark:R.color.black;

        // setupWithViewPager made one tab per adapter page, so each getTabAt(i) exists. The
        // tab_title layout is cast straight to TextView, so its root must be one. Tab 0 starts
        // highlighted: theme colour on a visible toolbar, white otherwise. The other tabs start
        // grey or translucent white.
        for(int i=0;i<tabTitles.length;i++){
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title);
            TextView tab_title = (TextView)tabLayout.getTabAt(i).getCustomView();
            tab_title.setText(tabTitles[i]);
            if(i != 0){
                if(ActivityDiscover.isToolBarVisible)
                    tab_title.setTextColor(ContextCompat.getColor(getContext(),R.color.grey));
                else
                    tab_title.setTextColor(ContextCompat.getColor(getContext(),R.color.white_translucent));
            }else{
                if(ActivityDiscover.isToolBarVisible)
                    tab_title.setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                else
                    tab_title.setTextColor(ContextCompat.getColor(getContext(), R.color.white));


            }
        }
        // White behind a visible toolbar, otherwise defaultTabColor; animateBackground ends on the
        // same colour for the same state.
        tabLayout.setBackgroundColor(ContextCompat.getColor(getContext(),ActivityDiscover.isToolBarVisible?R.color.white:defaultTabColor));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int arg2) {
                Timber.d(">>>>>>> Position " + position + " PositionOFFset " + positionOffset);
            }


            @Override
            public void onPageSelected(int pos) {
                // Dispatches on the selected tab's displayed text rather than its index, so one
                // chain serves both the four-tab and five-tab layouts.
                if(((TextView)tabLayout.getTabAt(pos).getCustomView()).getText().toString().equalsIgnoreCase("Collection")){


                    new SingletonCleverTap("Discover domain food","Collection");

                }else if(((TextView)tabLayout.getTabAt(pos).getCustomView()).getText().toString().equalsIgnoreCase("Top rated")){


                    new SingletonCleverTap("Discover domain food","Top rated");

                }else if(((TextView)tabLayout.getTabAt(pos).getCustomView()).getText().toString().equalsIgnoreCase("Nearby")){

                    new SingletonCleverTap("Discover domain food","Nearby");

                }else if(((TextView)tabLayout.getTabAt(pos).getCustomView()).getText().toString().equalsIgnoreCase("Dineout")){

                    new SingletonCleverTap("Discover domain food","Dineout");

                } else if(((TextView)tabLayout.getTabAt(pos).getCustomView()).getText().toString().equalsIgnoreCase("Order Online")){

                    new SingletonCleverTap("Discover domain food","Order online");
                    // Opens ordering, then selects the page before Order Online: 3 of 5 tabs or 2
                    // of 4. That setCurrentItem fires onPageSelected again for the earlier page,
                    // which recolours the titles once more.
                    fetchData();

                    if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("IN"))
                        viewPager.setCurrentItem(3);
                    else
                        viewPager.setCurrentItem(2);

                }
                // Recolours titles for the new selection without animating the background.
                changeColor(false);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // MULTIPLY tints the icon to match the title colours: grey on a visible toolbar, white
        // otherwise.
        if(ActivityDiscover.isToolBarVisible)
        searchFood.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);
        else
            searchFood.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);

        // The host must be ActivityDiscover, or the cast throws ClassCastException on tap.
        searchFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((ActivityDiscover)getActivity()).startVerticalSearch(1);
            }
        });

        // The optional "food" argument preselects a page: top rated gives 1, nearby gives 2, order
        // online gives 4. The string must be non-null when arguments exist. On the four-tab
        // layout, ViewPager clamps 4 to the last page. The listener added above is already
        // attached, so the same per-title handling runs.
        if(getArguments()!=null) {
            String cat = getArguments().getString("food");
            if (cat.equalsIgnoreCase("food top rated"))
                viewPager.setCurrentItem(1, true);
            else if (cat.equalsIgnoreCase("food nearby"))
                viewPager.setCurrentItem(2, true);
            if (cat.equalsIgnoreCase("food order online"))
                viewPager.setCurrentItem(4, true);
        }


        return rootView;
    }

    /**
     * Compares each tab index with the selected tab to choose highlight or dimmed colours, and
     * tints the search icon for the current isToolBarVisible. Passing true first fades the strip
     * background with animateBackground; onPageSelected passes false.
     */
    public void changeColor(boolean doAnimate){
        int selectedTab = tabLayout.getSelectedTabPosition();
        if(doAnimate)
            animateBackground();
        for(int i=0; i<tabLayout.getTabCount(); i++) {
            if (ActivityDiscover.isToolBarVisible) {
                if (selectedTab == i)
                    ((TextView) tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                else if (selectedTab == 4) {
                    ((TextView) tabLayout.getTabAt(3).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.theme));
                    ((TextView) tabLayout.getTabAt(4).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                } else
                    ((TextView) tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.grey));
                searchFood.setColorFilter(ContextCompat.getColor(getActivity(), R.color.grey), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                if (selectedTab == i)
                    ((TextView) tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                else if (selectedTab == 4) {
                    ((TextView) tabLayout.getTabAt(3).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    ((TextView) tabLayout.getTabAt(4).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.white_translucent));
                } else
                    ((TextView) tabLayout.getTabAt(i).getCustomView()).setTextColor(ContextCompat.getColor(getContext(), R.color.white_translucent));
                searchFood.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
        }

    }


    class AnimatePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View page, float position) {
            // Scales pages down as they move off centre: position 0 gives 0.5 + 1/2 = 1.0,
            // position ±0.5 gives 0.75, and position ±1 gives 0.5.
            float value = 0.5f + Math.abs(Math.abs(position) - 1.0f) / 2.0f;

            page.setScaleX(value);
            page.setScaleY(value);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // fetchData later hands this context to the ordering SDK.
        mContext = context;
    }

    @Override
    public void onVerticalScroll(int scrollX, int scrollY) {

    }

    /**
     * Redisplays the host's nav_wrapper if it was hidden. The instanceof guard leaves other hosts
     * untouched.
     */
    @Override
    public void onResume() {
        super.onResume();
        final Activity activity = getActivity();
        if (activity instanceof ActivityDiscover) {

            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.GONE) {

                activity.findViewById(R.id.nav_wrapper).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Page adapter built on this fragment's child fragment manager. getItem is reached only after the tab
     * custom views exist, because it reads their titles.
     */
    class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        private Fragment mCurrentFragment;
        private RecyclerRestaurants mfragment;
        private FragmentManager mFragmentManager;

        public Fragment getCurrentFragment() {
            return mCurrentFragment;
        }

        public FragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }


        /**
         * ViewPager calls this with the page now on screen, so getCurrentFragment returns the
         * visible page's fragment.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (getCurrentFragment() != object) {
                mCurrentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            // Top rated becomes RecyclerRestaurants with RESTAURANTS_TYPE 1 plus a city id. Nearby
            // uses type 2 with no city id. Dineout gets RecyclerDineoutRestaurants. Order Online,
            // and any title that matches nothing, gets a BlankFoodZomato.
            if(((TextView)tabLayout.getTabAt(position).getCustomView()).getText().toString().equalsIgnoreCase("Collection")){
                fragment = new RecyclerCollections();

            }else if(((TextView)tabLayout.getTabAt(position).getCustomView()).getText().toString().equalsIgnoreCase("Top rated")){

                Bundle bundle = new Bundle();
                bundle.putInt("RESTAURANTS_TYPE", 1);
                bundle.putInt("ZOMATO_CITY_ID", PreferenceUtils.getZomatoCityID(3));
                fragment = new RecyclerRestaurants();
                fragment.setArguments(bundle);


            }else if(((TextView)tabLayout.getTabAt(position).getCustomView()).getText().toString().equalsIgnoreCase("Nearby")){
                Bundle bundle = new Bundle();
                bundle.putInt("RESTAURANTS_TYPE", 2);
                fragment = new RecyclerRestaurants();
                fragment.setArguments(bundle);

            }else if(((TextView)tabLayout.getTabAt(position).getCustomView()).getText().toString().equalsIgnoreCase("Dineout")){
                fragment = new RecyclerDineoutRestaurants();


            }else if(((TextView)tabLayout.getTabAt(position).getCustomView()).getText().toString().equalsIgnoreCase("Order Online")){
                fragment = new BlankFoodZomato();


            }  else {

                fragment = new BlankFoodZomato();
            }


            return fragment;
        }



        @Override
        public int getCount() {
            // Deriving the count from tabTitles keeps the page count and the tab strip equal.
            return tabTitles.length;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }


        /**
         * Returning null saves no pager state, so after re-creation getItem builds each child page
         * afresh rather than restoring it.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        /**
         * Delegates to the default, which reports POSITION_UNCHANGED, so notifyDataSetChanged
         * keeps existing pages in place.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }
    }
    /**
     * Detaching and re-attaching the fragment tagged FRAGMENT_FOOD in the activity's manager tears
     * down and rebuilds its view. onCreateView then rereads the country code and toolbar state.
     * commitAllowingStateLoss lets this run after state is saved, but the change is then not kept
     * across a restore.
     */
    public void refreshData(){
        Fragment fragment= getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_FOOD");
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.detach(fragment);
        ft.attach(fragment);
        ft.commitAllowingStateLoss();

    }
    /**
     * Parses the stored coordinates, passes them to the ordering SDK, enables location search,
     * then starts ordering with the context from onAttach. A non-numeric stored value throws
     * NumberFormatException before any SDK call, so ordering does not start and only the stack
     * trace is printed.
     */
    public void fetchData() {
        try {
            double latitude = Double.parseDouble(PreferenceUtils.getDummyLat("0.0"));
            double longitude;
            longitude = Double.parseDouble(PreferenceUtils.getDummyLon("0.0"));


            OrderSDK.setCoordinates(latitude, longitude);
            OrderSDKConfig.allowLocationSearch(true);
            OrderSDK.startOnlineOrdering(mContext);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }

    /**
     * Set in onCreateView and read by animateBackground, so changeColor(true) works only after the
     * view exists.
     */
    int defaultTabColor;

    /**
     * Fades the strip over 260 ms toward the colour that matches the current toolbar state. With
     * the toolbar visible, it goes from defaultTabColor to white; with it hidden, from white to
     * defaultTabColor.
     */
    private void animateBackground(){
        int colorFrom = ContextCompat.getColor(getActivity(),ActivityDiscover.isToolBarVisible?defaultTabColor:R.color.white);
        int colorTo = ContextCompat.getColor(getActivity(),!ActivityDiscover.isToolBarVisible?defaultTabColor:R.color.white);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(260L); // milliseconds
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // ArgbEvaluator yields the blended colour as an Integer, unboxed here for
                // setBackgroundColor.
                tabLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }
}
