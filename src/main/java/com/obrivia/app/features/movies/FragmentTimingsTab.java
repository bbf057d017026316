/*
 * Shows a movie's show timings as one tab per date, each tab a FragmentTimings page listing that
 * date's venues. onCreate reads the movie id from the arguments and starts the timings request,
 * with this fragment as the callback receiver. sendShowTimings then fills tabTitles with each
 * theatre list's date and hands the lists to showTheatres, which swaps them into the pager adapter
 * and styles the tabs. tabTitles is shared state: the adapter takes its page count and titles from
 * it, so it must be filled before the adapter is told its data changed. Text typed in the search
 * field goes to whichever page is currently primary.
 */
package com.obrivia.app.features.movies;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.models.bookmyshow.NowShowingBmsData;
import com.obrivia.app.models.bookmyshow.movietiming.ShowTimings;
import com.obrivia.app.models.bookmyshow.movietiming.TheatreList;
import com.obrivia.app.models.movie.Synopsis;
import com.obrivia.app.presenter.BookMyShowRequestsPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.Utility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FragmentTimingsTab extends Fragment implements BookMyShowRequestsPresenter.BookMyShowPresenterToView {
    private static final String TAG = "FragmentTimingsTab";
    private Context mContext;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentStatePagerAdapter adapter;
    /**
     * Dates of the loaded theatre lists, in response order; index i names the tab whose page shows
     * theatres.get(i).
     */
    private ArrayList<String> tabTitles;
    private ImageButton movieBackButton;
    private ProgressBar progressBar;
    private BookMyShowRequestsPresenter bookMyShowRequestsPresenter;
    private String movieId;
    private Gson gson;
    private Bundle dataBundle;
    View rootView;
    /**
     * Type handed to Gson when getItem serializes a page's venues into that page's arguments.
     */
    Type showTimingsType = new TypeToken<List<ShowTimings>>() {
    }.getType();
    /**
     * Set by getItem to each page fragment it builds, so it holds the most recently created page,
     * not necessarily the visible one.
     */
    FragmentTimings timingsFragment;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        tabTitles = new ArrayList<>();
        bookMyShowRequestsPresenter = new BookMyShowRequestsPresenter();
        dataBundle = getArguments();
        movieId = dataBundle.getString("BOOKMYSHOW_MOVIE_ID");
        // The request starts here rather than in onCreateView, so it runs once per fragment
        // instance and a rebuilt view reuses the adapter's theatres instead of fetching again.
        fetchTimings(dataBundle);

        Log.e(TAG, "onCreate: " + Utility.getCurrentDate());

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tab_movie_timings, container, false);

        movieBackButton = (ImageButton) rootView.findViewById(R.id.movie_back_button);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tabLayout);
        EditText editText = (EditText) rootView.findViewById(R.id.edit_text_search);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);

        // Stays visible until sendShowTimings arrives, or, just below, until theatres that are
        // already loaded are shown again.
        progressBar.setVisibility(View.VISIBLE);

        // The adapter starts empty on first creation, and getCount reads tabTitles, so no pages
        // appear until showTheatres calls setTheatres. A recreated view reuses loaded theatres.
        List<TheatreList> theatreLists = adapter != null ? adapter.theatres : new ArrayList<TheatreList>();
        adapter = new FragmentStatePagerAdapter(getChildFragmentManager(), theatreLists);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        if (!theatreLists.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            showTheatres(theatreLists);
        }


        movieBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-blank text is forwarded: typing "  " trims to length 0 and is ignored,
                // and clearing the field sends nothing, so the page keeps its last filter.
                if (adapter != null && s.toString().trim().length() > 0) {
                    // The search acts only on the page the adapter last marked primary; that page
                    // must implement TimingsTabsToTimings or the cast throws ClassCastException.
                    TimingsTabsToTimings timingsTabsToTimings = (TimingsTabsToTimings) adapter.getCurrentFragment();
                    if (timingsTabsToTimings != null) {
                        timingsTabsToTimings.toFilterString(s.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    public void fetchTimings(Bundle dataBundle) {
        // Sends the location read through PreferenceUtils together with the movie id from the
        // given bundle; results come back through this fragment's presenter callbacks.
        bookMyShowRequestsPresenter.getShowTimings(
                PreferenceUtils.getDummyLat("0.0")
                , PreferenceUtils.getDummyLon("0.0"),
                dataBundle.getString("BOOKMYSHOW_MOVIE_ID"),
                this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so sendShowTimings can build its toast from the attached context.
        mContext = context;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Callers must fill tabTitles first: setTheatres calls notifyDataSetChanged, the pager asks
     * getCount for tabTitles.size(), and the TabLayout linked in onCreateView rebuilds its tabs
     * from the pager, so getTabAt(i) exists for each title.
     */
    void showTheatres(List<TheatreList> theatreLists) {


        adapter.setTheatres(theatreLists);

        // Each tab gets the tab_title layout so its text and alpha can be set directly; the first
        // tab starts fully opaque and the rest at half opacity, matching the pager's initial page
        // 0.
        for (int i = 0; i < tabTitles.size(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.tab_title);
            TextView tab = (TextView) tabLayout.getTabAt(i).getCustomView();
            tab.setText(tabTitles.get(i));

            // init select states
            if (i != 0) tab.setAlpha(0.5f);
        }


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Reapplies the selection look on every page change: selecting page 2 of 4 gives
                // alphas 0.5, 0.5, 1.0, 0.5.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    tabLayout.getTabAt(i).getCustomView().setAlpha(i == position ? 1.0f : 0.5f);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onErrorBookMyShowDataReceived() {
    }

    @Override
    public void sendBookMyShowMovies(NowShowingBmsData data) {
    }

    @Override
    public void sendShowTimings(ShowTimings showTimings) {
        progressBar.setVisibility(View.GONE);
        // With no theatres there is nothing to show in tabs, so the user is told and this fragment
        // is popped off the host activity's back stack at once.
        if (showTimings.getTheatreList().size() == 0) {
            Toast.makeText(mContext, getString(R.string.bad_timing_no_showtimes_available), Toast.LENGTH_LONG).show();
            getActivity().getSupportFragmentManager().popBackStackImmediate();
        } else {
            // Titles are appended in list order so tab i lines up with getTheatreList().get(i) in
            // the adapter.
            for (int i = 0; i < showTimings.getTheatreList().size(); i++) {
                tabTitles.add(showTimings.getTheatreList().get(i).getDate());
            }
            showTheatres(showTimings.getTheatreList());
        }


    }

    @Override
    public void retryBookMyShowRequest() {
        // Re-issues the same request after a five-second pause, using the arguments saved in
        // onCreate; the sleep runs on a new thread, so the caller's thread is not held for those
        // five seconds.
        if (bookMyShowRequestsPresenter != null) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(5000);

                        fetchTimings(dataBundle);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });

            t.start(); // spawn thread
        }
    }

    @Override
    public void sendSynopsis(List<Synopsis> list) {

    }

    /**
     * Pager adapter over the theatre lists; its page count and titles come from the outer
     * tabTitles, while each page's content comes from theatres at the same index.
     */
    class FragmentStatePagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {
        List<TheatreList> theatres;
        Fragment currentFragment;

        FragmentStatePagerAdapter(FragmentManager fm, List<TheatreList> theatres) {
            super(fm);
            this.theatres = theatres;
        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets the movie id and its date's venues as a JSON string, so the page
            // fragment can rebuild its data from its arguments alone.
            timingsFragment = new FragmentTimings();
            Bundle bundle = new Bundle();
            bundle.putString("BOOKMYSHOW_MOVIE_ID", movieId);
            bundle.putString("BOOKMYSHOW_MOVIE_TIMINGS", gson.toJson(theatres.get(position).getVenues(), showTimingsType));
            timingsFragment.setArguments(bundle);
            return timingsFragment;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Remembers the fragment the pager marks as primary, which is the page the search
            // field filters.
            if (getCurrentFragment() != object) {
                currentFragment = ((Fragment) object);
            }
            super.setPrimaryItem(container, position, object);

        }

        @Override
        public int getCount() {
            return tabTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        void setTheatres(List<TheatreList> theatreList) {
            // Replaces the list reference rather than copying it; notifyDataSetChanged makes the
            // pager recount from tabTitles and rebuild its pages.
            this.theatres = theatreList;
            notifyDataSetChanged();
        }
    }

    class AnimatePageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            final float absPosition = Math.abs(Math.abs(position) - 1);
            view.setScaleX(absPosition * 0.5f + 0.5f);
            view.setScaleY(absPosition * 0.5f + 0.5f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();

        // The navigation wrapper is hidden only when the host is ActivityDiscover; other hosts are
        // left as they are.
        if (activity instanceof ActivityDiscover) {
            if (activity.findViewById(R.id.nav_wrapper).getVisibility() == View.VISIBLE) {
                activity.findViewById(R.id.nav_wrapper).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Implemented by a timings page to receive the search text; toFilterString gets the text as
     * typed, untrimmed.
     */
    public interface TimingsTabsToTimings {
        void toFilterString(String letters);
    }
}
