/*
 * Builds a grid of feature tiles ("verticals") and, on a tap, swaps the matching feature fragment
 * into the host activity's content holder. onCreateView first converts the vertical list stored as
 * JSON in preferences and falls back to a bundled raw resource if that yields no tiles. Each
 * vertical is checked against the current country code, and every matching availability entry
 * becomes a CustomVertical that is added to the adapter. The number of tiles decides the layout:
 * up to four share one row with the menu hidden, otherwise three columns and a toggle that slides
 * the grid. The static currentScreen, shared by all instances, lets a tap skip replacing the
 * feature already shown.
 */
package com.obrivia.app.features.discover;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.balysv.materialmenu.MaterialMenuView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obrivia.app.R;
import com.obrivia.app.features.bingsearch.FragmentBingSearch;
import com.obrivia.app.features.cabs.FragmentCabs;
import com.obrivia.app.features.deals.FragmentCouponDuniya;
import com.obrivia.app.features.food.FragmentFoodTab;
import com.obrivia.app.features.groupon.FragmentGroupon;
import com.obrivia.app.features.movies.FragmentMoviesTab;
import com.obrivia.app.features.videos.FragmentVideosTab;
import com.obrivia.app.models.countrywiselocation.CustomVertical;
import com.obrivia.app.models.countrywiselocation.Vertical;
import com.obrivia.app.presenter.CountryLocationRequestPresenter;
import com.obrivia.app.utils.PreferenceUtils;
import com.obrivia.app.utils.SingletonCleverTap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationDiscoverNew extends Fragment implements CountryLocationRequestPresenter.ToFragmentCountryWiseLocation
{
	/**
	 * Screen codes: 1 food, 2 movies, 3 deals, 4 videos, 5 cabs, 7 search. Because it starts at 1,
	 * a food tap is ignored until another feature has been opened.
	 */
	public static int currentScreen=1;
	View rootView;
	ImageView menuButton;
	RecyclerViewAdapter adapter;
	ActivityDiscover activity;

	int columnCount;
	ArrayList<Vertical> verticals;

	Fragment videosTab;

	CountryLocationRequestPresenter locationPresenter;

	/**
	 * Pixel offsets used as translationY targets for the grid wrapper when the menu is closed
	 * (headerHeight) and open (gridHeight).
	 */
	int gridHeight = 0, headerHeight = 0;
	boolean menuOpen = false;

	/**
	 * Counts matching availability entries rather than verticals, so a vertical listed twice for
	 * the same country adds two tiles. onCreateView reads it to choose the fallback and the
	 * layout.
	 */
	public  int numberOfVerticals=0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is an ActivityDiscover. The stored
		// reference is what the tile click handlers use for setHeaderTitle.
		this.activity = (ActivityDiscover)activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.rootView = inflater.inflate(R.layout.navigation_discover_new, container, false);
		this.menuButton = (ImageView) rootView.findViewById(R.id.menu_button);
		final View recyclerWrapper = rootView.findViewById(R.id.recycler_wrapper);

		final View background = this.rootView.findViewById(R.id.background);

		locationPresenter = new CountryLocationRequestPresenter();
		verticals = new ArrayList<>();
		final MaterialMenuView menu = (MaterialMenuView) rootView.findViewById(R.id.dummy_menu_button);

		//screen Dimensions
		final Display display =  getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		final int screenWidth = size.x;
		final int screenHeight = size.y;
		
		RecyclerView recyclerView =  (RecyclerView) this.rootView.findViewById(R.id.recycler);
		// The adapter must exist before the loaders run, because they add tiles to it directly.
		adapter = new RecyclerViewAdapter(getContext());

		recyclerView.setAdapter(adapter);
		getFloVerticalJson();
		// The fallback runs only when the stored data produced no tile, which includes stored JSON
		// that has no entry for this country.
		if(numberOfVerticals==0) {
			getFloVerticalJsonLocal();
		}

		// Math.max keeps the span count at least 1, so a grid with zero tiles is still a valid
		// one-column grid. The toggle is hidden because one row fits in the header height.
		if(numberOfVerticals<=4) {
			gridHeight = (int) dpToPx(56);
			columnCount = Math.max(1, numberOfVerticals);
			menuButton.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);

		} else {
			// Uses the raw vertical list size, not the tile count. For example, 7 verticals give
			// ceil(7/3.0) = 3 rows, so 168dp.
			gridHeight = (int) dpToPx((float) (56.0 * Math.ceil(verticals.size() / 3.0)));
			columnCount = 3;
			menuButton.setVisibility(View.VISIBLE);
			menu.setVisibility(View.VISIBLE);

		}
		CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getContext(), columnCount);
		recyclerView.setLayoutManager(layoutManager);
		// With scrolling off, rows are revealed only by translating the wrapper.
		layoutManager.setScrollEnabled(false);

		
		headerHeight = (int) dpToPx(56);
		// The wrapper starts shifted up by one 56dp row, which is the closed-menu position.
		ObjectAnimator.ofFloat(recyclerWrapper, "translationY", -headerHeight).setDuration(500).start();
		
		menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing restores the burger icon, returns the background to 0 and moves the
				// wrapper back to -headerHeight. Opening does the reverse with -gridHeight.
				// menuOpen flips only after the animations are started.
				if(menuOpen) {
					menu.animateIconState(MaterialMenuDrawable.IconState.BURGER);
					ObjectAnimator.ofFloat(background, "translationX", 0f).setDuration(500).start();
					ObjectAnimator anim = ObjectAnimator.ofFloat(recyclerWrapper, "translationY", -headerHeight).setDuration(500);
					anim.setInterpolator(new OvershootInterpolator());
					anim.start();
				} else {
					menu.animateIconState(MaterialMenuDrawable.IconState.X);
					
					// Moves the background fully off the left edge. For example, at 1080px wide
					// and density 3 the target is -(1080 + 168.5) = -1248.5px.
					ObjectAnimator.ofFloat(background, "translationX", -(screenWidth + dpToPx(56))).setDuration(500).start();
					ObjectAnimator anim = ObjectAnimator.ofFloat(recyclerWrapper, "translationY", -(gridHeight)).setDuration(500);
					anim.setInterpolator(new OvershootInterpolator());
					anim.start();
				}
				recyclerWrapper.requestLayout();
				menuOpen = !menuOpen;
			}
		});

		return rootView;
	}


	//reads the bundled vertical list from raw resources, used when no verticals were stored in preferences
	private void getFloVerticalJsonLocal() {
		// Copies the stream in 1024-char chunks as UTF-8. On a read error the activity is finished
		// and json stays "", so parsing is skipped and verticals keeps its previous value.
		InputStream stream = getResources().openRawResource(R.raw.flo_vertical);
		String json = "";
		try {
			Writer writer = new StringWriter();
			char[] buffer = new char[1024];
			Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
			try {
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
				json = writer.toString();
			} catch (IOException e) {
				e.printStackTrace();
				getActivity().finish();
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			getActivity().finish();
		} finally {
			try {
				// Runs in finally so the stream is closed whether reading succeeded or failed.
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
				getActivity().finish();
			}
		}
		if (!json.equals("")) {

			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<Vertical>>() {
			}.getType();
			verticals = gson.fromJson(json, listType);

		}

		// A null list finishes the host activity instead of showing an empty grid.
		if(verticals!=null)
		{
			for(Vertical v : verticals)
			{
				for(int i=0;i< v.getVAvailability().size();i++)
				{
					// The country match is case-insensitive. Names outside the six switch cases
					// get no image id set.
					if(v.getVAvailability().get(i).getVCountry().equalsIgnoreCase(PreferenceUtils.getCountryCode("IN")))
					{
						CustomVertical customVertical = new CustomVertical();
						customVertical.setvCountry(v.getVAvailability().get(i).getVCountry());
						customVertical.setvName(v.getVName());
						customVertical.setvPriority(v.getVAvailability().get(i).getVPriority());

						switch (v.getVName())
						{
							case "food":
								customVertical.setImageId(R.drawable.food);
								break;
							case "search":
								customVertical.setImageId(R.drawable.bing);
								break;
							case "movie":
								customVertical.setImageId(R.drawable.movie);
								break;
							case "deals":
								customVertical.setImageId(R.drawable.deals);
								break;
							case "cab":
								customVertical.setImageId(R.drawable.cab);
								break;
							case "video":
								customVertical.setImageId(R.drawable.video);
								break;
						}
						// Each tile increments the count that onCreateView uses to pick the
						// fallback and the layout.
						numberOfVerticals++;
						adapter.addVertical(customVertical);
					}
				}
			}
		}else
		{
			getActivity().finish();
		}
	}


	/**
	 * If preferences hold an empty string, verticals stays the empty list from onCreateView.
	 * Nothing is added, the count stays 0, and the bundled fallback runs. Unlike the local loader,
	 * a null list does not finish the activity.
	 */
	public void getFloVerticalJson() {
		String json = PreferenceUtils.getFloVerticalJsonObject("");
		if(!json.equals("")) {
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<Vertical>>(){}.getType();
			verticals = gson.fromJson(json , listType);
		}

		if(verticals!=null)
		{
		for(Vertical v : verticals)
		{
			for(int i=0;i< v.getVAvailability().size();i++)
			{
				if(v.getVAvailability().get(i).getVCountry().equalsIgnoreCase(PreferenceUtils.getCountryCode("IN")))
				{
					CustomVertical customVertical = new CustomVertical();
					customVertical.setvCountry(v.getVAvailability().get(i).getVCountry());
					customVertical.setvName(v.getVName());
					customVertical.setvPriority(v.getVAvailability().get(i).getVPriority());

					switch (v.getVName())
					{
						case "food":
							customVertical.setImageId(R.drawable.food);
							break;
						case "search":
							customVertical.setImageId(R.drawable.bing);
							break;
						case "movie":
							customVertical.setImageId(R.drawable.movie);
							break;
						case "deals":
							customVertical.setImageId(R.drawable.deals);
							break;
						case "cab":
							customVertical.setImageId(R.drawable.cab);
							break;
						case "video":
							customVertical.setImageId(R.drawable.video);
							break;
					}
					numberOfVerticals++;
					adapter.addVertical(customVertical);
				}
			}
			}
		}}

	@Override
	public void onCountryWiseLocationDataReceived(List<Vertical> verticals) {
		for(Vertical v : verticals)
		{
			for(int i=0;i< v.getVAvailability().size();i++)
			{
				if(v.getVAvailability().get(i).getVCountry().equalsIgnoreCase(PreferenceUtils.getCountryCode("IN")))
				{
					CustomVertical customVertical = new CustomVertical();
					customVertical.setvCountry(v.getVAvailability().get(i).getVCountry());
					customVertical.setvName(v.getVName());
					customVertical.setvPriority(v.getVAvailability().get(i).getVPriority());

					switch (v.getVName())
					{
						case "food":
							customVertical.setImageId(R.drawable.food);
							break;
						case "search":
							customVertical.setImageId(R.drawable.bing);
							break;
						case "movie":
							customVertical.setImageId(R.drawable.movie);
							break;
						case "deals":
							customVertical.setImageId(R.drawable.deals);
							break;
						case "cab":
							customVertical.setImageId(R.drawable.cab);
							break;
						case "video":
							customVertical.setImageId(R.drawable.video);
							break;
					}
					adapter.addVertical(customVertical);
					numberOfVerticals++;
				}
			}
		}

	}


	/**
	 * Holds tiles in insertion order. Display order comes from priorities, not from this list.
	 */
	public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>
	{
 		
		private LayoutInflater mInflater;
		
		List<CustomVertical> verticals = new ArrayList<>();

		public RecyclerViewAdapter(Context context) {
		    this.mInflater = LayoutInflater.from(context);
		}
		
		void addVertical(CustomVertical customVertical) {
			verticals.add(customVertical);
			// Each addition triggers a full rebind, so a load of n tiles rebinds n times.
			notifyDataSetChanged();
		}
		
		@Override
		public int getItemCount() {
			return verticals.size();
		}


		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = mInflater.inflate(R.layout.single_navigation_item, parent, false);
			ViewHolder viewHolder = new ViewHolder(view);
			return viewHolder;
		}

		//sort order using priority
		@Override
		public void onBindViewHolder(ViewHolder holder, int pos) {
			// Position p shows the tile whose priority is p+1. For example, with [movie priority
			// 2, food priority 1], position 0 shows food. If several tiles match, the last one
			// wins. If none matches, the food icon is used and the name keeps whatever a recycled
			// holder showed.
			int iconResource = R.drawable.food;

			for(int i=0;i<this.verticals.size();i++)
			{
				if(pos+1==verticals.get(i).getvPriority())
				{
					iconResource = verticals.get(i).getImageId();
					holder.nameView.setText(verticals.get(i).getvName());
				}

			}

			holder.iconView.setImageResource(iconResource);

			holder.bindItem(pos);

		}
		

		public class ViewHolder extends RecyclerView.ViewHolder {
			ImageView iconView;
			TextView nameView;
			private static final long CLICK_TIME_INTERVAL = 400; //gap between successive clicks to avoid double click
			/**
			 * Initialised to creation time, so taps within 400ms of this holder being created are
			 * also ignored. The interval is tracked per holder, not across the grid.
			 */
			private long mLastClickTime = System.currentTimeMillis();

			public ViewHolder(View itemView) {
				super(itemView);
				this.iconView = (ImageView) itemView.findViewById(R.id.icon);
				this.nameView = (TextView) itemView.findViewById(R.id.vertical_name);
				
			}
			
			public void bindItem(final int pos) {
				
				// Each bind replaces the previous listener, so the handler always uses the latest
				// bound position.
				this.iconView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						long now = System.currentTimeMillis();
						if ((now - mLastClickTime) < CLICK_TIME_INTERVAL) {
							return;
						}
						mLastClickTime = now;
						
						

						((ActivityDiscover)getActivity()).actionBarTheme(true);
						// Runs pending transactions first, so the tag lookup for the search
						// fragment sees fragments already committed.
						getActivity().getSupportFragmentManager().executePendingTransactions();
						int clickedId = v.getId();

						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
						transaction.setCustomAnimations(R.anim.slide_in_content, R.anim.slide_out_content);

						//falls back to the first item when no priority matches
						int position = 0;
						// Repeats onBindViewHolder's priority lookup, so the tap opens the same
						// tile the holder displays.
						for(int i=0;i<verticals.size();i++)
						{
							if(pos+1==verticals.get(i).getvPriority())
							{
								position=i;
							}
						}
						String vertical = verticals.get(position).getvName();
						String country =  verticals.get(position).getvCountry();


						if(vertical.equals("food"))
						{
							if(currentScreen != 1) {
								new SingletonCleverTap("Discover domain", "Main Discover Food");
								currentScreen = 1;
								// Splits on commas. With more than two parts, it takes the
								// third-last and second-last parts, so "a,b,c,d" gives "b, c".
								// Otherwise the whole string is the locality. Spaces after commas
								// stay in the parts.
								String lastSelected = PreferenceUtils.getLastSelected("Tap to change location");
								List<String> myItems = new ArrayList<>(Arrays.asList(lastSelected.split(",")));
								String locality = null;
								if(myItems.size() > 2) {
									String city = myItems.get(myItems.size()-3);
									String state = myItems.get(myItems.size()-2);
									locality = city +", "+state;
								}
								else
									locality = lastSelected;
								activity.setHeaderTitle("FOOD",locality);
								FragmentFoodTab fragment = new FragmentFoodTab();
								transaction.replace(R.id.content_holder, fragment, "FRAGMENT_FOOD");
							}

						} else if(vertical.equals("movie")) {
							if(currentScreen != 2) {
								new SingletonCleverTap("Discover domain", "Main Discover Movie");
								currentScreen = 2;
								String lastSelected = PreferenceUtils.getLastSelected("Tap to change location");
								List<String> myItems = new ArrayList<>(Arrays.asList(lastSelected.split(",")));
								String locality = null;
								if(myItems.size() > 2) {
									String city = myItems.get(myItems.size()-3);
									String state = myItems.get(myItems.size()-2);
									locality = city +", "+state;
								}
								else
									locality = lastSelected;
								activity.setHeaderTitle("MOVIES",locality);
								FragmentMoviesTab fragment = new FragmentMoviesTab();
								transaction.replace(R.id.content_holder, fragment, "FRAGMENT_MOVIES");
							}
						}


						else if(vertical.equals("cab")) {
							if(currentScreen != 5) {
								new SingletonCleverTap("Discover domain",  "Discover domain cab");
								currentScreen = 5;
								
								activity.setHeaderTitle("CABS","");
								FragmentCabs fragment = new FragmentCabs();
								Bundle bundle = new Bundle();
								bundle.putBoolean("CHANGE_THEME", true);
								fragment.setArguments(bundle);
								// Unlike the other branches, no tag is given. The bundle asks the
								// cab fragment to change theme.
								transaction.replace(R.id.content_holder, fragment);
							}
						} else if(vertical.equals("deals")) {
							
							if(currentScreen != 3) {
								new SingletonCleverTap("Discover domain", "Main Discover Deal");
								currentScreen = 3;
								
								activity.setHeaderTitle("DEALS","");
								// Here the match is exact and case-sensitive, unlike the
								// case-insensitive country filter. Any other value opens the
								// Groupon fragment.
								if(country.equals("IN")) {
									FragmentCouponDuniya fragment = new FragmentCouponDuniya();
									transaction.replace(R.id.content_holder, fragment,"FRAGMENT_DEALS");
								}
								else {
									FragmentGroupon fragment = new FragmentGroupon();
									transaction.replace(R.id.content_holder, fragment,"FRAGMENT_DEALS");
								}
							}
						}else if(vertical.equals("search")) {
							// Search is not guarded by currentScreen. If a fragment tagged
							// FRAGMENT_BING_SEARCH already exists, the handler returns before
							// committing and drops the transaction, but currentScreen has already
							// been set to 7.
							new SingletonCleverTap("Discover domain", "Main Discover Search");
							currentScreen = 7;
							FragmentBingSearch bingFragment = (FragmentBingSearch) getActivity().getSupportFragmentManager().findFragmentByTag("FRAGMENT_BING_SEARCH");
							if(bingFragment!=null)
							{
								return;
							}
							activity.setHeaderTitle("BING","");
							FragmentBingSearch fragment = new FragmentBingSearch();
							transaction.replace(R.id.content_holder, fragment, "FRAGMENT_BING_SEARCH");
						}

						
						else if(vertical.equals("video")) {
							if(currentScreen != 4) {
								new SingletonCleverTap("Discover domain", "Main Discover Video");
								currentScreen = 4;
								
								activity.setHeaderTitle("VIDEOS","");
								// Kept in a field, unlike the other features, which use only local
								// references.
								videosTab = new FragmentVideosTab(); 
								transaction.replace(R.id.content_holder, videosTab, "FRAGMENT_VIDEOS");
							}
						}

						// Reached even when no branch replaced anything, in which case the
						// transaction holds only animations. Allowing state loss lets the commit
						// run after the activity has saved its state.
						transaction.commitAllowingStateLoss();
					}});
			}
		}
	}
	/**
	 * Adds 0.5 so that an int cast rounds to the nearest pixel. For example, 3dp at density 2.625
	 * is 7.875, plus 0.5 is 8.375, which casts to 8. Callers that use the float directly get the
	 * unrounded value plus 0.5.
	 */
	public float dpToPx(float dp) {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float px = dp * (displayMetrics.density);
	    return  px + 0.5f;
	}

}
