/*
 * Runs a typed search for SearchRestaurantFragment and shows the matches. doInBackground builds a
 * suggestions URL from the query and the fragment's subzone, location, mode, filters and res_ids.
 * It fetches that URL through RequestWrapper.getOrFetch and, on success, stores the response as
 * searchPaging and copies its groups into searchGroups. showSuggestions acts only while the
 * fragment is not showing its default list: it updates the footer and searchOffset and then shows
 * either the matches or the empty state.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.OrderingSuggestions;
import com.library.zomato.ordering.data.RestaurantGroup;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

class SearchSuggestionsTask extends AsyncTask<String,String,Boolean>{

	ArrayList<RestaurantGroup> suggestions;
	String query = "";
	final SearchRestaurantFragment fragment;
	
	SearchSuggestionsTask(SearchRestaurantFragment frag){
		this.fragment=frag;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		fragment.rootView.findViewById(R.id.searchProgressBar).setVisibility(View.VISIBLE);
	}
	@Override
	protected Boolean doInBackground(String... params) {
		// searchInProgress is raised here on the worker thread and lowered in showSuggestions, so
		// it stays true if showSuggestions returns early because the default list is showing.
		fragment.searchInProgress=true;
		String uuid = "";
		String url = "";
		// A positive stored uid adds user_id to the uuid parameter; with uid 0, only the app_id is
		// sent.
		if(fragment.prefs.getInt("uid", 0)>0){
			uuid="&user_id="+fragment.prefs.getInt("uid", 0);
		}


		try {
			// The query is UTF-8 URL-encoded; an empty query leaves url empty, and res_ids and the
			// suffix are still appended after it.
			if(!params[0].equals("")){
				this.query = params[0];
				// delivery_subzone_id is sent only once a subzone has resolved to a positive id.
				if(fragment.subzoneId>0)
				{
					url=OrderSDK.getInstance().getApi_server() + "order/suggestions.xml?delivery_subzone_id="+fragment.subzoneId+"&q=" +
							URLEncoder.encode(params[0], "UTF-8") +
							"&lat=" +fragment.location.lat+"&lon="+fragment.location.lon+ "&uuid="+
							fragment.prefs.getString("app_id", "")+uuid;
				}
				else{
					url=OrderSDK.getInstance().getApi_server() + "order/suggestions.xml?q=" +
							URLEncoder.encode(params[0], "UTF-8") +
							"&lat=" +fragment.location.lat+"&lon="+fragment.location.lon+ "&uuid="+
							fragment.prefs.getString("app_id", "")+uuid;
				}

				if(fragment.modeType==1){

					url +="&mode="+((fragment.deliveryMode)?"delivery":"pickup");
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
			}else
				url ="";
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(fragment.resIds != null && fragment.resIds.trim().length()>0)
			url += "&res_ids="+fragment.resIds;

		// pageUrl keeps the URL without the suffix, which is added only to the request below.
		fragment.pageUrl=url;
	    url +=  OrderUtils.getUrlSuffix(fragment.activity.getApplicationContext());

    		OrderUtils.log("url",url);
    	// Unlike the main search, this uses getOrFetch; a null result leaves suggestions null, and
    	// the task then reports failure.
    	OrderingSuggestions suggestionResponse =  (OrderingSuggestions) RequestWrapper.getOrFetch(url,"ORDERING_SUGGESTIONS", 24*60*60);
		suggestions=null;


if(suggestionResponse!=null ){
	fragment.searchPaging = suggestionResponse;
	suggestions = suggestionResponse.getRestaurantGroups();
	fragment.searchId = fragment.searchPaging.getSearchId();
}

		Boolean suggestionsObtained=false;

		// Results count only when a network is reachable; otherwise the method returns false and
		// searchGroups keeps its old entries.
		if(suggestions!=null && OrderUtils.isNetworkAvailable(fragment.activity.getApplicationContext())){

			
			fragment.searchGroups.clear();
		  for (int i = 0; i < suggestions.size(); i++) {
			  fragment.searchGroups.add(suggestions.get(i));
		   }
			suggestionsObtained=true;
		}else
			suggestionsObtained = false;

		return suggestionsObtained;
	}

	@Override
	protected void onPostExecute(Boolean result) {
       showSuggestions(result);
		
	}

	protected void showSuggestions(Boolean result) {
		// showingDefaultList is false only while a typed search is active; once SearchResultsTask
		// sets it to true, late suggestions are dropped.
		if (fragment.showingDefaultList == false && fragment.isAdded()) {
			try {
				HashMap<String, Object> paramsMap = new HashMap<String, Object>();
				paramsMap.put("searchQuery", query);
				Analytics.trackEvent("search", "clickStream", paramsMap);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}

			fragment.searchInProgress=false;

			if(result && fragment.isAdded()){


				fragment.addHeader();
				fragment.updateFilterButton();
				if(fragment.searchGroups!=null && (!fragment.searchGroups.isEmpty())){
					// skip stale results if the search text changed meanwhile
					if(query.equalsIgnoreCase(fragment.searchEdit.getText().toString())){
						if(fragment.searchPaging.hasMore()){
							fragment.footerView.setVisibility(View.VISIBLE);
						}else{
							fragment.footerView.setVisibility(View.GONE);

						}

						// searchOffset becomes the size of the first group, so 8 restaurants gives
						// 8 and the next search page starts after them.
						if(fragment.searchGroups.size()>0 && fragment.searchGroups.get(0).getRestaurants()!=null)
						fragment.searchOffset = fragment.searchGroups.get(0).getRestaurants().size();

						fragment.showRestaurants(suggestions);
						fragment.rootView.findViewById(R.id.restaurant_list_layout).setVisibility(View.VISIBLE);
						fragment.rootView.findViewById(R.id.no_results_container).setVisibility(View.GONE);
					}
				}else{

					// An empty result resets searchOffset to 0 and shows the empty container.
					fragment.searchOffset = 0;
					fragment.rootView.findViewById(R.id.restaurant_list_layout).setVisibility(View.GONE);
					fragment.rootView.findViewById(R.id.no_results_container).setVisibility(View.VISIBLE);

				}
			}else{
				fragment.rootView.findViewById(R.id.no_results_container).setVisibility(View.VISIBLE);
				fragment.rootView.findViewById(R.id.restaurant_list_layout).setVisibility(View.GONE);
				final View retryContainer = fragment.rootView.findViewById(R.id.retry_container);

				// On failure, the text says there is no internet when offline; when online, the
				// retry button is hidden and only the icon changes.
				if(!OrderUtils.isNetworkAvailable(fragment.activity.getApplicationContext())){
					((TextView)fragment.rootView.findViewById(R.id.empty_text)).setText(fragment.getResources().getString(R.string.no_internet_message));
					((TextView)fragment.rootView.findViewById(R.id.empty_icon)).setText("?");
					
				}else{
					retryContainer.setVisibility(View.GONE);
							((TextView)fragment.rootView.findViewById(R.id.empty_icon)).setText("7");
					
				}
			}
			if(fragment.refreshLayout!=null)
				fragment.refreshLayout.setRefreshing(false);
			fragment.rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
			fragment.rootView.findViewById(R.id.searchProgressBar).setVisibility(View.GONE);


		}

	}
}
