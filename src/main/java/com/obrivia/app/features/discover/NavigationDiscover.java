/*
 * Builds the Discover navigation bar and swaps the activity's content area to the chosen feature
 * screen. onCreateView inflates the layout and wires three kinds of controls. The "more" button
 * asks the activity to expand or collapse the nav. The menu button animates the background panels
 * and slides the items. Each item click runs through onClick, which replaces the fragment in
 * content_holder in one transaction. The static currentScreen is shared by every instance and
 * stops a screen from being reloaded when it already shows. A stored country code of "AE" hides
 * the regular items and shows the ae_ variants.
 */
package com.obrivia.app.features.discover;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.obrivia.app.R;
import com.obrivia.app.features.bingsearch.FragmentBingSearch;
import com.obrivia.app.features.cabs.FragmentCabs;
import com.obrivia.app.features.deals.FragmentCouponDuniya;
import com.obrivia.app.features.food.FragmentFoodTab;
import com.obrivia.app.features.groupon.chat.FragmentGrouponChat;
import com.obrivia.app.features.home.FragmentHome;
import com.obrivia.app.features.movies.FragmentMoviesTab;
import com.obrivia.app.features.videos.FragmentVideosTab;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationDiscover extends Fragment implements View.OnClickListener {

	/**
	 * Screen codes used in onClick are 0 home, 1 food, 2 movies, 3 deals, 4 videos, 5 cabs and 7
	 * bing. Starting at 1 means a first tap on food changes nothing.
	 */
	public static int currentScreen = 1;
	/**
	 * Static, so all instances share one expanded state, and it starts collapsed.
	 */
	static boolean isNavExpanded;
	/**
	 * Time of the last accepted click, used by onClick to drop rapid repeats.
	 */
	long lastClickTime = 0;
	View rootView;
	TextView expandButton;
	View dummyView;
	View parentPanel;
	View topPanel;
	View foodView;
	View moviesView;
	View cabsView;
	View dealsView;
	View bingView;
	View videosView;
	int screenWidth;
	int screenHeight;
	int expandButtonX;
	int expandButtonY;
	Fragment currentFragment;
	ActivityDiscover activity;
	/**
	 * Whether the menu-button animation is in its open (X icon) state.
	 */
	boolean isMenuOpen = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onClick calls setHeaderTitle through this field, so the fragment must be attached before
		// any item is clicked. Hosting it in another activity throws ClassCastException.
		this.activity = (ActivityDiscover) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.navigation_discover,
				container, false);

		rootView.findViewById(R.id.more)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The choice rests only on the local flag, not on the activity's own
						// state, and the flag flips after the call.
						if (isNavExpanded) {
							((ActivityDiscover) getActivity()).collapseNav();
						} else {
							((ActivityDiscover) getActivity())
									.expandNav();
						}
						isNavExpanded = !isNavExpanded;
					}
				});

		expandButton = ((TextView)
				rootView.findViewById(R.id.expand_button));
		dummyView = rootView.findViewById(R.id.dummy);
		parentPanel = rootView.findViewById(R.id.parent_panel);
		topPanel = rootView.findViewById(R.id.top_panel);
		foodView = rootView.findViewById(R.id.food);
		moviesView = rootView.findViewById(R.id.movies);
		cabsView = rootView.findViewById(R.id.cabs);
		dealsView = rootView.findViewById(R.id.deals);
		bingView = rootView.findViewById(R.id.bing);
		videosView = rootView.findViewById(R.id.videos);

		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;

		final MaterialMenuView menuButton = (MaterialMenuView)
				rootView.findViewById(R.id.material_menu_button);
		// Country code falls back to "IN" when none is stored. For "AE" the menu button is hidden
		// and gets no click listener.
		if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("AE")){
			menuButton.setVisibility(View.INVISIBLE);
			menuButton.setClickable(false);
		} else{
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setClickable(true);
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read at click time, after layout, so it reflects where the
					// expand button sits now.
					expandButtonX = (int) expandButton.getX() ;
					expandButtonY = (int) expandButton.getY() ;
					if (isMenuOpen) {
						isMenuOpen = false;
						menuButton.animateIconState(
								MaterialMenuDrawable.IconState.BURGER);
						// Closing restores scale 1 and slides every item back to a translation of
						// 0, with staggered delays.
						dummyView.animate().scaleX(1).scaleY(1).setDuration(400).setStartDelay(1)
								.start();
						parentPanel.animate().scaleY(1).setDuration(400).start();

						foodView.animate().translationY(0).setDuration(250).setStartDelay(70).start();
						moviesView.animate().translationY(0).setDuration(250).setStartDelay(110).start();
						cabsView.animate().translationY(0).setDuration(250).setStartDelay(140).start();
						dealsView.animate().translationY(0).setDuration(250).setStartDelay(90).start();
						bingView.animate().translationY(0).setDuration(250).setStartDelay(120).start();
						videosView.animate().translationY(0).setDuration(250).setStartDelay(140).start();
					} else {
						isMenuOpen = true;
						menuButton.animateIconState(
								MaterialMenuDrawable.IconState.X);
						// The int 2 * expandButtonX is divided by a float, so this is float
						// division. For example, x = 300 and width 200 give a scaleX of 1 + 600 /
						// 200 = 4.
						dummyView.animate().scaleX(1 + (2 * expandButtonX) / (float)
								dummyView.getWidth()).scaleY(3.5f).setDuration(300).setStartDelay(1)
								.start();
						parentPanel.animate().scaleY(3.5f).setDuration(250).start();
						parentPanel.animate().scaleY(3.5f).setDuration(250).start();

						// Items move up by 56dp. At density 2, dpToPx gives 112.5, and the cast of
						// -112.5 truncates to -112 px.
						int offset = (int) -dpToPx(56);
						foodView.animate().translationY(offset).setDuration(170).setStartDelay(140).start();
						moviesView.animate().translationY(offset).setDuration(170).setStartDelay(115).start();
						cabsView.animate().translationY(offset).setDuration(170).setStartDelay(75).start();
						dealsView.animate().translationY(offset).setDuration(170).setStartDelay(140).start();
						bingView.animate().translationY(offset).setDuration(170).setStartDelay(115).start();
						videosView.animate().translationY(offset).setDuration(170).setStartDelay(75).start();
					}
				}
			});
		}

		// Every item, including the ae_ variants, routes to this fragment's onClick.
		rootView.findViewById(R.id.food).setOnClickListener(this);
		rootView.findViewById(R.id.movies).setOnClickListener(this);
		rootView.findViewById(R.id.deals).setOnClickListener(this);
		rootView.findViewById(R.id.videos).setOnClickListener(this);
		rootView.findViewById(R.id.cabs).setOnClickListener(this);
		rootView.findViewById(R.id.nightlife).setOnClickListener(this);
		rootView.findViewById(R.id.bing).setOnClickListener(this);
		rootView.findViewById(R.id.bot).setOnClickListener(this);
		rootView.findViewById(R.id.ae_bing).setOnClickListener(this);
		rootView.findViewById(R.id.ae_deals).setOnClickListener(this);
		rootView.findViewById(R.id.ae_videos).setOnClickListener(this);

		// Only for "AE" are the regular items, the menu wrapper and the parent panel set to GONE
		// and the three ae_ items made visible. Other codes keep the layout's own visibility.
		if(PreferenceUtils.getCountryCode("IN").equalsIgnoreCase("AE")){
			rootView.findViewById(R.id.food).setVisibility(View.GONE);
			rootView.findViewById(R.id.movies).setVisibility(View.GONE);
			rootView.findViewById(R.id.deals).setVisibility(View.GONE);
			rootView.findViewById(R.id.videos).setVisibility(View.GONE);
			rootView.findViewById(R.id.cabs).setVisibility(View.GONE);
			rootView.findViewById(R.id.nightlife).setVisibility(View.GONE);
			rootView.findViewById(R.id.bing).setVisibility(View.GONE);
			rootView.findViewById(R.id.bot).setVisibility(View.GONE);
			rootView.findViewById(R.id.menu_wrapper).setVisibility(View.GONE);
			rootView.findViewById(R.id.parent_panel).setVisibility(View.GONE);
			rootView.findViewById(R.id.ae_bing).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ae_deals).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.ae_videos).setVisibility(View.VISIBLE);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// The debounce window is 400 ms. With a last click at 1000, a click at 1300 is ignored and
		// one at 1400 is accepted. lastClickTime updates only for accepted clicks.
		long now = System.currentTimeMillis();
		// ignore clicks that follow the previous one too quickly
		if (now - lastClickTime < 400) {
			return;
		}
		((ActivityDiscover) getActivity()).actionBarTheme(true);
		lastClickTime = now;

		// Flushes earlier commits so that findFragmentByTag in the bing branch sees fragments
		// already added.
		getActivity().getSupportFragmentManager().executePendingTransactions();
		int id = v.getId();
		FragmentTransaction ft = getActivity().getSupportFragmentManager()
				.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_in_content,
				R.anim.slide_out_content);

		// Each branch guarded by currentScreen adds nothing when that screen is current. The empty
		// transaction is still committed at the end.
		if (id == R.id.home) {
			if (currentScreen != 0) {
				currentScreen = 0;
				activity.setHeaderTitle("HOME", "");
				currentFragment = new FragmentHome();
				ft.replace(R.id.content_holder, currentFragment);
			}
		} else if (id == R.id.food) {
			if (currentScreen != 1) {
				new SingletonCleverTap("Discover domain", "Main Discover Food");
				currentScreen = 1;
				String location = PreferenceUtils.getLastSelected("Tap to change location");

				// Shows the third- and second-to-last comma parts.
				// "Koramangala,Bangalore,Karnataka,India" gives "Bangalore, Karnataka", and spaces
				// after commas are kept. With fewer than three parts, such as the default "Tap to
				// change location", the whole string is used.
				List<String> myList = new ArrayList<String>(Arrays.asList(location.split(",")));
				String txt_location = "";
				if (myList.size() > 2)
					txt_location = myList.get(myList.size() - 3) + ", " +myList.get(myList.size() -2);
				else {
					txt_location = location;
				}
				activity.setHeaderTitle("FOOD", txt_location);
				ft.replace(R.id.content_holder, new FragmentFoodTab(),
						"FRAGMENT_FOOD");
			}
		} else if (id == R.id.movies) {
			if (currentScreen != 2) {
				new SingletonCleverTap("Discover domain", "Main Discover Movie");
				currentScreen = 2;
				String mLocation = PreferenceUtils.getLastSelected("Tap to change location");
				// Same location trimming as in the food branch.
				List<String> myList = new ArrayList<String>(Arrays.asList(mLocation.split(",")));
				String txt_location = "";
				if (myList.size() > 2)
					txt_location = myList.get(myList.size() - 3) + ", " +myList.get(myList.size() -2);
				else {
					txt_location = mLocation;
				}
				activity.setHeaderTitle("MOVIES", txt_location);
				ft.replace(R.id.content_holder, new FragmentMoviesTab(),
						"FRAGMENT_MOVIES");
			}
		} else if (id == R.id.deals) {
			if (currentScreen != 3) {
				new SingletonCleverTap("Discover domain", "Main Discover Deal");
				currentScreen = 3;
				activity.setHeaderTitle("DEALS", "");
				ft.replace(R.id.content_holder, new FragmentCouponDuniya(),
						"FRAGMENT_DEALS");
			}
		} else if (id == R.id.videos || id == R.id.ae_videos) {
			if (currentScreen != 4) {
				new SingletonCleverTap("Discover domain", "Main Discover Video");
				currentScreen = 4;
				activity.setHeaderTitle("VIDEOS", "");
				currentFragment = new FragmentVideosTab();
				ft.replace(R.id.content_holder, currentFragment, "FRAGMENT_VIDEOS");
			}
		} else if (id == R.id.cabs ) {
			if (currentScreen != 5) {
				new SingletonCleverTap("Discover domain", "Main Discover Cab");
				currentScreen = 5;
				activity.setHeaderTitle("CABS", "");
				FragmentCabs fragobj = new FragmentCabs();
				Bundle bundle = new Bundle();
				// The cabs screen receives CHANGE_THEME = true as an argument.
				bundle.putBoolean("CHANGE_THEME", true);
				fragobj.setArguments(bundle);
				ft.replace(R.id.content_holder, fragobj);
			}
		} else if (id == R.id.nightlife) {
			// nothing to show for nightlife
		} else if (id == R.id.bing || id == R.id.ae_bing) {
			new SingletonCleverTap("Discover domain", "Main Discover Food");
			// There is no currentScreen guard here. currentScreen becomes 7 even when the tag
			// lookup finds an existing bing fragment and returns, and that return skips the
			// commit, leaving the transaction unused.
			currentScreen = 7;
			FragmentBingSearch f = (FragmentBingSearch) (getActivity()).getSupportFragmentManager().findFragmentByTag("FRAGMENT_BING_SEARCH");
			if (f != null) {
				return;
			}
			activity.setHeaderTitle("BING", "");
			ft.replace(R.id.content_holder, new FragmentBingSearch(), "FRAGMENT_BING_SEARCH");
		} else if (id == R.id.bot) {
			// nothing to show for the bot
		}else if(id == R.id.ae_deals){
			new SingletonCleverTap("Discover domain", "Main Discover Deal");
			// With no currentScreen guard, every tap on ae_deals replaces the content again. It
			// uses the same "FRAGMENT_DEALS" tag as the regular deals screen.
			currentScreen = 3;
			activity.setHeaderTitle("DEALS", "");
			ft.replace(R.id.content_holder, new FragmentGrouponChat(),
					"FRAGMENT_DEALS");
		}
		// Commits even after the activity's state is saved, in which case the change can be lost
		// if the activity is later restored.
		ft.commitAllowingStateLoss();
	}

	public float dpToPx(float dp) {
		// Adding 0.5 makes later int truncation round to the nearest pixel for positive values.
		// For example, 56dp at density 3 gives 168.5.
		return (dp * (getResources().getDisplayMetrics().density)) + 0.5f;
	}
}
