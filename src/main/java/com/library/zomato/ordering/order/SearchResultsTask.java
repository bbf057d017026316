/*
 * Runs the main restaurant search for SearchRestaurantFragment and renders the outcome. The
 * constructor records the chosen address on the fragment, and onPreExecute resets the search box
 * and shows the progress view. doInBackground builds the request URL from the fragment's location,
 * mode, filters and res_ids, loads it, and copies categories, filter and sort options and the
 * first page into fragment fields. displayResults acts only when the mode the request was made for
 * still matches the fragment's current mode, and chooses between the list, a no-results message
 * and an offline retry button.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKConfig;
import com.library.zomato.ordering.data.OrderingSuggestions;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.RestaurantGroup;
import com.library.zomato.ordering.data.SuggestionBanner;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

class SearchResultsTask extends AsyncTask<Object, String,ArrayList<RestaurantGroup>>{
	OrderingSuggestions response = new OrderingSuggestions();
	/**
	 * Holds the restaurant groups from response; it stays null when the request fails or returns
	 * nothing, and then the first-page copy below is skipped.
	 */
	ArrayList<RestaurantGroup> resultGroups;
	ArrayList<RestaurantGroup> pagedResults=new ArrayList<RestaurantGroup>();
	/**
	 * The alias of the chosen address, passed to the activity when the subzone resolves; it is
	 * empty for the constructor without an address.
	 */
	String aliasText="";
	/**
	 * Set from the second execute argument; with no such argument it stays empty, which matches
	 * only when neither delivery nor pickup is selected.
	 */
	String requestMode = "";
	final SearchRestaurantFragment fragment;
	

	public  SearchResultsTask(SearchRestaurantFragment frag){
		
		this.fragment=frag;
		
		// Constructing the task already replaces fragment.selectedAddress, before execute is
		// called.
		this.fragment.selectedAddress =  new UserAddress();
		
		aliasText="";

	}
	
	public SearchResultsTask(SearchRestaurantFragment frag, UserAddress location){
		this.fragment=frag;
		this.fragment.selectedAddress = location;
		aliasText=location.getAlias();
	}
	@Override
	protected void onPreExecute() {
		if(fragment.isAdded()){
			if(!fragment.refreshing){
				fragment.rootView.findViewById(R.id.reslist_layout).setVisibility(View.VISIBLE);
				fragment.rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
				fragment.rootView.findViewById(R.id.restaurant_list_layout).setVisibility(View.GONE);
				// With no mode chosen yet, the search box and mode switch stay hidden until a
				// response says which modes exist.
				if(!fragment.pickupMode && !fragment.deliveryMode){
					fragment.headerView.findViewById(R.id.search_edit_text_container).setVisibility(View.GONE);
					fragment.headerView.findViewById(R.id.modeSelectionLayout).setVisibility(View.GONE);
				}
			}
			
			fragment.rootView.findViewById(R.id.no_results_container).setVisibility(View.GONE);
			fragment.rootView.findViewById(R.id.no_location_container).setVisibility(View.GONE);
			fragment.loading = true;
			fragment.searchQuery="";
			// Setting showingDefaultList to true makes any SearchSuggestionsTask that finishes
			// later skip its results, so the default list takes over.
			fragment.showingDefaultList=true;
				// clear the search box without triggering the text watcher
				fragment.searchEdit.removeTextChangedListener(fragment.searchWatcher);
				((EditText)fragment.rootView.findViewById(R.id.restaurant_selection_edit_text)).setText("");
				fragment.searchEdit.addTextChangedListener(fragment.searchWatcher);				
				fragment.rootView.findViewById(R.id.clear_button).setVisibility(View.GONE);
		}
		super.onPreExecute();
	}
	
	 

		@Override
		protected ArrayList<RestaurantGroup> doInBackground(Object... params) {
			
			try {
				
				// The first execute argument selects the location form of the URL: 1 forces the
				// delivery_subzone_id form, and any other value sends only coordinates when they
				// are non-zero.
				int fetchAddress = 0;
				if(params.length>0){
					if(params[0] instanceof Integer){
						fetchAddress = (Integer) params[0];
					}
				}
				if(params.length>1){
					if(params[1] instanceof String){
						requestMode = (String) params[1];
					}
				}
				
				OrderUtils.log("mode","doInBackground " + requestMode);
				
				String apiServer = OrderSDK.getInstance().getApi_server();
				String url = apiServer + "order/";
				
				

				url = fragment.buildSearchUrl(url);
				// For example, fetchAddress 0 with lat 12.9 and lon 77.6 takes the first branch,
				// while fetchAddress 0 with lat 0 and lon 0 falls back to the subzone form.
				if(fetchAddress!=1 && (!(fragment.location.lat==0 && fragment.location.lon==0))){
					url +="&lat="+ fragment.location.lat+"&lon="+fragment.location.lon+ "&presentlat="+ fragment.location.lat+"&presentlon="+fragment.location.lon+ "&excluded_res_id="+fragment.excludedResId;
				}
				else
					url +=	"&delivery_subzone_id="+fragment.subzoneId+"&lat="+fragment.location.lat+"&lon="+fragment.location.lon+ "&presentlat="+ fragment.location.lat+"&presentlon="+fragment.location.lon+ "&excluded_res_id="+fragment.excludedResId;
				
				// modeType is set from each response's mode option in displayResults, so the mode
				// parameter is sent only after a response has offered both modes.
				if(fragment.modeType==1){
					url += "&mode="+((fragment.deliveryMode)?"delivery":"pickup");
				}
				
				if(fragment.filters!=null){
					Set<Entry<String, String>> subSet = fragment.filters.entrySet();
				    Iterator<Entry<String, String>> it = subSet.iterator();
				    String str="";
					while (it.hasNext()) {
				      Entry<String, String> entry = it.next();
				      str +="&"+entry.getKey()+"="+entry.getValue();
				    }
					url +=str;
				}
				
				if(fragment.resIds != null && fragment.resIds.trim().length()>0)
					url += "&res_ids="+fragment.resIds;
				
				// Both page URLs are stored without the suffix, which is added only for this
				// request; LoadMorePageTask appends the suffix to whatever URL it is given.
				fragment.pageUrl = url;
				fragment.savedPageUrl = url;
				
		    	response = (OrderingSuggestions) RequestWrapper.peekCached(url + OrderUtils.getUrlSuffix(fragment.activity.getApplicationContext()),"ORDERING_SUGGESTIONS", 24*60*60);
		    	if(response !=null){
		    		fragment.listPaging=response;
		    		fragment.categories = response.getCategories();
		    		
		    		// A configured pinned category with a valid name is inserted at index 0, so it
		    		// comes before the server's categories.
		    		if(OrderSDKConfig.pinnedCategory !=null && OrderUtils.isValid(OrderSDKConfig.pinnedCategory.getName())){
		    			
		    			if(fragment.categories == null)
		    				fragment.categories =  new ArrayList<>();
		    			
		    			if(fragment.categories!=null)
		    				fragment.categories.add(0,OrderSDKConfig.pinnedCategory);
		    		}
		    		
		    		  fragment.filterOptions = response.getFilterOptions();

		    		fragment.listPaging=response;
		    		fragment.searchId = response.getSearchId();
		    		resultGroups = response.getRestaurantGroups();
		    		fragment.sortOptions = response.getSortOptions();
		    		fragment.cuisines = response.getCuisines();
		    		fragment.quickFilters = response.getQuickFilters();
		    		fragment.collections = response.getCollections();

		    		
		    	}
                if(resultGroups !=null)
	    			pagedResults.addAll(resultGroups);
			} catch (Exception e) {
				e.printStackTrace();
			}

	    	// Only the first group's restaurants seed restaurantsById and listOffset; a first
	    	// group of 15 restaurants sets listOffset to 15, so the next page starts there. All
	    	// groups replace whatever listGroups held before.
	    	if(resultGroups!=null && pagedResults.size()>0){
				if(pagedResults.get(0).getRestaurants()!=null){
					fragment.listOffset = pagedResults.get(0).getRestaurants().size();
					
					fragment.restaurantsById.clear();
					for(Restaurant res:pagedResults.get(0).getRestaurants()){
						fragment.restaurantsById.put(res.getId(), res);
					}
					
					fragment.listGroups.clear();
					for(RestaurantGroup group:pagedResults){
						fragment.listGroups.add(group);
					}
				}
			}

		
			return pagedResults;
		}

		@Override
		protected void onPostExecute(ArrayList<RestaurantGroup> results) {
			displayResults(results);
			
		}

		protected void displayResults(ArrayList<RestaurantGroup> results) {
			
			if (fragment.isAdded() && !fragment.destroyed) {
				
				// presentMode maps the fragment's flags to the same strings a caller passes as
				// requestMode; with neither flag set it stays empty.
				String presentMode = "";
				
				if(fragment.deliveryMode)
					presentMode = "delivery";
				else if (fragment.pickupMode)
					presentMode = "pickup";
				
				OrderUtils.log("mode"," mMode"+requestMode+" presentMode "+presentMode);
				// results for a mode that is no longer selected are ignored
				if(requestMode.equals(presentMode))
				{
				
					fragment.refreshing = false;
					if(fragment.refreshLayout!=null)
						fragment.refreshLayout.setRefreshing(false);
					fragment.loading = false;
					fragment.rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
					if(response!=null){
						
						// prefs is loaded here if still null because the first-run filter check
						// below reads it.
						if(fragment.prefs==null)
							fragment.prefs = fragment.activity.getSharedPreferences("application_settings", Context.MODE_PRIVATE);

						if(response.hasMore()){
							fragment.footerView.setVisibility(View.VISIBLE);
						}
						else
							fragment.footerView.setVisibility(View.GONE);

						

						// A positive subzone id means the location resolved. The activity type
						// decides which callback receives the locality name, city, id, alias and
						// city id, and only the ZomatoOrderingHome path logs the page-view event.
						if(response.getSubzone().getId()>0){
							if(fragment.activity!=null && fragment.activity instanceof ZomatoOrderingHome)
							{
								HashMap<String, Object> paramsMap = new HashMap<String, Object>();
								if(response.getSubzone()!=null)
									paramsMap.put("location", response.getSubzone().getName());
								Analytics.trackEvent("searchPage", "pageView", paramsMap);
								((ZomatoOrderingHome)fragment.activity).onSubzoneResolved();
								fragment.subzoneId = response.getSubzone().getId();
								fragment.localityName = response.getSubzone().getName();
								((ZomatoOrderingHome)fragment.activity).updateDeliveryLocation(fragment.localityName,response.getSubzone().getCityName(),fragment.subzoneId,aliasText,response.getSubzone().getCityId());
							}
							else if(fragment.activity!=null && fragment.activity instanceof RestaurantListActivity)
							{
								((RestaurantListActivity)fragment.activity).onSubzoneResolved();
								fragment.subzoneId = response.getSubzone().getId();
								fragment.localityName = response.getSubzone().getName();
								((RestaurantListActivity)fragment.activity).updateLocality(fragment.localityName,response.getSubzone().getCityName(),fragment.subzoneId,aliasText,response.getSubzone().getCityId());
							}
						}

						fragment.updateFilterButton();
						// With mode option 1 the mode switch is shown, and if the user has not
						// picked a mode yet, the response's default mode is applied through
						// setMode.
						fragment.modeType = response.getModeOption();
						fragment.fallbackMode=response.getDefaultMode();
						if(response.getModeOption()==1){
							fragment.headerView.findViewById(R.id.modeSelectionLayout).setVisibility(View.VISIBLE);
							if(!fragment.deliveryMode && !fragment.pickupMode ){
								fragment.setMode(fragment.fallbackMode); 
							}

						}
					}

					if ((results != null) && (!results.isEmpty())) {
						
						fragment.showRestaurants(results);
						fragment.rootView.findViewById(R.id.search_edit_text_container).setVisibility(View.VISIBLE);
						fragment.rootView.findViewById(R.id.restaurant_list_layout).setVisibility(View.VISIBLE);
						fragment.rootView.findViewById(R.id.no_results_container).setVisibility(View.GONE);
						
						if(response.getBanner()!=null){
							SuggestionBanner banner = response.getBanner();

							// A banner with a non-blank title goes through SuggestionBannerTask,
							// which shows it after a round trip through the executor; otherwise it
							// is shown at once without an image.
							if(banner!=null && fragment.shouldShowBanner(banner.getId())){
								if(banner.getTitle()!=null && banner.getTitle().trim().length()>0){
									new SuggestionBannerTask(fragment,banner).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
								else{
									fragment.showBanner(banner, null);
								}
							}
						}
						// The filters tip appears while filterFirstRunShown is below 1. Posting to
						// the filters view runs it after the current UI work, and tapping the tip
						// clicks the effects container and stores 1 so the tip does not return.
						if(fragment.prefs.getInt("filterFirstRunShown", 0)<1){
							fragment.rootView.findViewById(R.id.filters).post(new Runnable() {
								public void run() {
									fragment.setFiltersExpanded(false, fragment.filterContainer,false);
									fragment.rootView.findViewById(R.id.effects_nux).setVisibility(View.VISIBLE);
									fragment.rootView.findViewById(R.id.effects_nux).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											fragment.rootView.findViewById(R.id.effects_nux).setVisibility(View.GONE);
											fragment.rootView.findViewById(R.id.effectsContainer).performClick();
											fragment.setFiltersExpanded(false,fragment.filterContainer,true);
											
											Editor edit = fragment.prefs.edit();
											edit.putInt("filterFirstRunShown", 1);
											edit.commit();
										}
									});
								}
							});
						}
					} else {
						// With no results, the footer, search box, mode switch and list are
						// hidden, and the empty-state container explains why.
						fragment.footerView.setVisibility(View.GONE);
					

						fragment.rootView.findViewById(R.id.search_edit_text_container).setVisibility(View.GONE);
						fragment.rootView.findViewById(R.id.modeSelectionLayout).setVisibility(View.GONE);
						fragment.rootView.findViewById(R.id.restaurant_list_layout).setVisibility(View.GONE);
						fragment.rootView.findViewById(R.id.no_results_container).setVisibility(View.VISIBLE);
						View retryContainer = fragment.rootView.findViewById(R.id.retry_container);

						if(!OrderUtils.isNetworkAvailable(fragment.activity.getApplicationContext())){
							((TextView)fragment.rootView.findViewById(R.id.empty_text)).setText(fragment.getResources().getString(R.string.no_internet_message));
							((TextView)fragment.rootView.findViewById(R.id.empty_icon)).setText("?");
							retryContainer.setVisibility(View.VISIBLE);
							// The retry button is a square one seventh of the screen width, using
							// integer division: a 1080-pixel screen gives 154 by 154.
							retryContainer.getLayoutParams().height = fragment.screenWidth / 7;
							retryContainer.getLayoutParams().width = fragment.screenWidth / 7;
							retryContainer.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Retry passes 0 and this request's mode, so its results show
									// under the mode that is still selected.
									new SearchResultsTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,0,requestMode);

								}
							});
						}else{
							retryContainer.setVisibility(View.GONE);
							// When online with a subzone id of 0, the server's message is shown if
							// it has one, and otherwise the no-online-ordering text.
							if(response!=null && response.getSubzone().getId()==0 ){
								((TextView)fragment.rootView.findViewById(R.id.empty_icon)).setText("7");
								if(response!=null && response.getMessage() !=null && response.getMessage().trim().length()>0)
									((TextView)fragment.rootView.findViewById(R.id.empty_text)).setText(response.getMessage());
								else
									((TextView)fragment.rootView.findViewById(R.id.empty_text)).setText(fragment.activity.getString(R.string.no_online_ordering_restaurants));
							}
                            else{
								((TextView)fragment.rootView.findViewById(R.id.empty_icon)).setText("7");
								
								
								// In the other online case, the search box stays usable when the
								// server sent a message or the subzone is known, so the user can
								// change the query.
								if(response!=null && response.getMessage() !=null && response.getMessage().trim().length()>0){
									fragment.rootView.findViewById(R.id.search_edit_text_container).setVisibility(View.VISIBLE);
									if(response.getModeOption()==1){
										fragment.headerView.findViewById(R.id.modeSelectionLayout).setVisibility(View.VISIBLE);
									}
									((TextView)fragment.rootView.findViewById(R.id.empty_text)).setText(response.getMessage());
								}
								else{
									if(response!=null && response.getSubzone().getId() > 0){
										fragment.rootView.findViewById(R.id.search_edit_text_container).setVisibility(View.VISIBLE);
										if(response.getModeOption()==1){
											fragment.headerView.findViewById(R.id.modeSelectionLayout).setVisibility(View.VISIBLE);
										}
									}
									((TextView)fragment.rootView.findViewById(R.id.empty_text)).setText(fragment.getResources().getString(R.string.no_results));
								}
							}
						}
					}
				}
					
				// When res_ids restricts the search, the search box is hidden whatever branch ran
				// above, even when the mode check skipped the display.
				if(fragment.resIds != null && fragment.resIds.trim().length()>0 && fragment.rootView!=null){
					fragment.rootView.findViewById(R.id.search_edit_text_container).setVisibility(View.GONE);
				}
					
				// addHeader and the pending scroll run on every call while the fragment is alive,
				// including results for a mode that is no longer selected.
				fragment.addHeader();
				if(fragment.scrollPending){
					fragment.scrollToTop();
				}
			}
			
		}
		
}
