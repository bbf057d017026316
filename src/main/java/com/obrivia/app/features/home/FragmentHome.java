/*
 * Shows the home screen as six animated tiles and swaps the host's content area to a feature
 * screen when one is tapped. The host must be an ActivityDiscover: onAttach casts it and keeps it
 * so onResume and onClick can set the header title. The tile animations start when the view is
 * created and start again on every resume. A tap sets NavigationDiscover.currentScreen and the
 * header, then replaces R.id.content_holder with the chosen fragment in one animated transaction.
 */
package com.obrivia.app.features.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obrivia.app.R;
import com.obrivia.app.features.bingsearch.FragmentBingSearch;
import com.obrivia.app.features.cabs.FragmentCabs;
import com.obrivia.app.features.deals.FragmentCouponDuniya;
import com.obrivia.app.features.discover.ActivityDiscover;
import com.obrivia.app.features.discover.NavigationDiscover;
import com.obrivia.app.features.food.FragmentFoodTab;
import com.obrivia.app.features.movies.FragmentMoviesTab;
import com.obrivia.app.features.videos.FragmentVideosTab;
import com.obrivia.app.utils.PreferenceUtils;

public class FragmentHome extends android.support.v4.app.Fragment implements View.OnClickListener{
    @BindView(R.id.center_dummy) View centerDummy;

    @BindView(R.id.mv1) View mv1;
    @BindView(R.id.mv2) View mv2;
    @BindView(R.id.mv3) View mv3;
    @BindView(R.id.mv4) View mv4;
    @BindView(R.id.mv5) View mv5;
    @BindView(R.id.mv6) View mv6;
    @BindView(R.id.wrapper) View wrapper;

    ActivityDiscover discoverActivity;

    String[] colors = {"#d2527f","#913d88","#2574a9","#1bbc9b","#f5d76e"};
    View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host type throws ClassCastException here, at attach time and not at first use.
        discoverActivity = (ActivityDiscover) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_landing_page, container, false);
        // Binding has to come before startChainAnimation and the listener calls, since the view
        // fields stay null until this fills them.
        ButterKnife.bind(this, rootView);
        // On first display onResume runs right after this and starts the same animations again,
        // because rootView is already set by then.
        startChainAnimation();


        // All six tiles share this fragment as their listener, and onClick tells them apart by
        // view id.
        mv1.setOnClickListener(this);
        mv2.setOnClickListener(this);
        mv3.setOnClickListener(this);
        mv4.setOnClickListener(this);
        mv5.setOnClickListener(this);
        mv6.setOnClickListener(this);

        return rootView;
    }

    /**
     * Each tile gets its own Animation instance loaded from the same rotate resource, so no tile
     * shares animation state with another.
     */
    public void startChainAnimation(){


        Animation scale = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_up);
        centerDummy.startAnimation(scale);

        Animation rbs = AnimationUtils.loadAnimation(getActivity(), R.anim.mix_view_scale);
        wrapper.startAnimation(rbs);


        Animation rb1 = AnimationUtils.loadAnimation(getActivity(), R.anim.mix_view_rotate);
        mv1.startAnimation(rb1);
        Animation rb2 = AnimationUtils.loadAnimation(getActivity(), R.anim.mix_view_rotate);
        mv2.startAnimation(rb2);
        Animation rb3 = AnimationUtils.loadAnimation(getActivity(), R.anim.mix_view_rotate);
        mv3.startAnimation(rb3);
        Animation rb4 = AnimationUtils.loadAnimation(getActivity(), R.anim.mix_view_rotate);
        mv4.startAnimation(rb4);
        Animation rb5 = AnimationUtils.loadAnimation(getActivity(), R.anim.mix_view_rotate);
        mv5.startAnimation(rb5);
        Animation rb6 = AnimationUtils.loadAnimation(getActivity(), R.anim.mix_view_rotate);
        mv6.startAnimation(rb6);


    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the home header back on each resume, because onClick replaces the title before
        // switching screens.
        discoverActivity.setHeaderTitle("DISCOVER", "");
        // rootView is only set once onCreateView has run, so the bound tiles exist before any
        // animation starts.
        if(rootView != null){

            startChainAnimation();
        }

        // The lookup goes through the host activity, so its layout must contain nav_wrapper or
        // this call throws NullPointerException.
        getActivity().findViewById(R.id.nav_wrapper).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        // The transaction and its slide animations are set up once before the branch, and each
        // branch only adds its replace.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);
        ((ActivityDiscover)getActivity()).actionBarTheme(true);

        // Screen codes do not follow tile order: mv1 sets 1, mv2 sets 2, mv3 sets 4, mv4 sets 3,
        // mv5 sets 7 and mv6 sets 5.
        if(v.getId() == mv1.getId()) {
            NavigationDiscover.currentScreen = 1;
            // Only the food and movies screens get a subtitle from PreferenceUtils. The other
            // branches pass an empty string.
            discoverActivity.setHeaderTitle("FOOD", PreferenceUtils.getLastSelected("Tap to change location"));
            fragmentTransaction.replace(R.id.content_holder, new FragmentFoodTab(), "FRAGMENT_FOOD");
        }
        else if(v.getId() == mv2.getId()) {
            NavigationDiscover.currentScreen = 2;
            discoverActivity.setHeaderTitle("MOVIES",PreferenceUtils.getLastSelected("Tap to change location"));
            fragmentTransaction.replace(R.id.content_holder, new FragmentMoviesTab(), "FRAGMENT_MOVIES");
        }
        else if(v.getId() == mv3.getId()) {
            NavigationDiscover.currentScreen = 4;
            discoverActivity.setHeaderTitle("VIDEOS", "");
            fragmentTransaction.replace(R.id.content_holder, new FragmentVideosTab(), "FRAGMENT_VIDEOS");
        }
        else if(v.getId() == mv4.getId()) {
            NavigationDiscover.currentScreen = 3;
            discoverActivity.setHeaderTitle("DEALS", "");
            fragmentTransaction.replace(R.id.content_holder, new FragmentCouponDuniya(), "FRAGMENT_DEALS");
        }
        else if(v.getId() == mv5.getId()) {
            NavigationDiscover.currentScreen = 7;
            discoverActivity.setHeaderTitle("BING", "");

            // Added without a tag, unlike the first four screens, so findFragmentByTag cannot find
            // this fragment later.
            fragmentTransaction.replace(R.id.content_holder, new FragmentBingSearch());

        }
        else if(v.getId() == mv6.getId()) {
            NavigationDiscover.currentScreen = 5;
            discoverActivity.setHeaderTitle("CABS", "");
            FragmentCabs fragmentCabs = new FragmentCabs();
            Bundle b = new Bundle();
            // Cabs is the only screen that gets arguments. It receives CHANGE_THEME set to true.
            b.putBoolean("CHANGE_THEME", true);
            fragmentCabs.setArguments(b);
            fragmentTransaction.replace(R.id.content_holder, fragmentCabs);
        }

        // If the tap comes after the activity has saved its state, this commits without throwing,
        // but the change can be lost when the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();

    }

}
