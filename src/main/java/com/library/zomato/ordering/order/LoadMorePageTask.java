/*
 * Fetches the next page of restaurant results for SearchRestaurantFragment and appends it to the
 * fragment's list. onPreExecute sets the fragment's pagingBlocked flag and shows the footer
 * spinner, doInBackground loads the page into response, and onPostExecute merges that page into
 * the fragment's listPaging and listGroups. appendPage then advances the matching offset, clears
 * pagingBlocked and decides how the footer looks. Every piece of state it reads or writes lives on
 * the fragment passed to the constructor.
 */
package com.library.zomato.ordering.order;

import android.os.AsyncTask;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.OrderingSuggestions;
import com.library.zomato.ordering.data.RestaurantGroup;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

/**
 * The third type argument is the result type, but onPostExecute ignores the value it receives and
 * rereads fragment.listGroups after the merge.
 */
class LoadMorePageTask extends AsyncTask<Void, Void,ArrayList<RestaurantGroup>>{
	int pageType;
	String url="";
	/**
	 * Starts as an empty object rather than null, so if peekCached throws before assigning,
	 * onPostExecute still sees a non-null response and merges it.
	 */
	OrderingSuggestions response = new OrderingSuggestions();
	final SearchRestaurantFragment fragment;
	
	public LoadMorePageTask(SearchRestaurantFragment frag, int type, String url){
		this.fragment=frag;
		this.pageType = type;
		// The request URL is fixed at construction, with the suffix from OrderUtils.getUrlSuffix
		// appended once here.
		this.url = url + OrderUtils.getUrlSuffix(fragment.activity.getApplicationContext());
	}
	@Override
	protected void onPreExecute() {
		if(fragment.isAdded()){
			// pagingBlocked stays true until appendPage clears it, and appendPage clears it only
			// while the fragment is still added and not destroyed.
			fragment.pagingBlocked=true;
			fragment.footerView.setVisibility(View.VISIBLE);
			(fragment.footerView.findViewById(R.id.footer_retry_text)).setVisibility(View.GONE);
			(fragment.footerView.findViewById(R.id.footer_progress_bar_small)).setVisibility(View.VISIBLE);
		}
		super.onPreExecute();
	}
		@Override
		protected ArrayList<RestaurantGroup> doInBackground(Void... params) {
			try {

				OrderUtils.log("url", url);
				// 24*60*60 evaluates to 86400 and is passed as the third argument of peekCached; a
				// null return leaves response null, so the merge is skipped and appendPage takes
				// its last branch.
				response = (OrderingSuggestions) RequestWrapper.peekCached(url, "ORDERING_SUGGESTIONS", 24*60*60);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return fragment.listGroups;
		}

		@Override
		protected void onPostExecute(ArrayList<RestaurantGroup> result){
			try {
				if(response !=null){
					
			    	// merge runs on the UI thread and receives restaurantMap; the
			    	// fragment's group list then becomes the merged response's list.
			    	fragment.listPaging.merge(response,fragment.restaurantsById);
			    	// listGroups is replaced by the merged list, so appendPage works on every page
			    	// loaded so far, not just this one.
			    	fragment.listGroups = fragment.listPaging.getRestaurantGroups();
			    	fragment.searchId = response.getSearchId();
		    	}
			} catch (Exception e) {
				e.printStackTrace();
			}
			appendPage(fragment.listGroups);
		}

		protected void appendPage(ArrayList<RestaurantGroup> results) {
			
			try {
				if (fragment.isAdded() && !fragment.destroyed) {
					fragment.pagingBlocked=false;

					if(response!=null && results!=null){
						
						if(!results.isEmpty()){
							
							
							// Offsets advance only by the size of this page's first group; for
							// example, listOffset 20 and a first group of 10 restaurants gives 30.
							if(response.getRestaurantGroups()!=null && response.getRestaurantGroups().size()>0 && response.getRestaurantGroups().get(0).getRestaurants()!=null){
								
								// pageType chooses which counter moves: a value equal to
								// fragment.searchPageType moves searchOffset, and any other value
								// moves listOffset.
								if(pageType==fragment.searchPageType){
										fragment.searchOffset += response.getRestaurantGroups().get(0).getRestaurants().size();
								}
								else{
										fragment.listOffset += response.getRestaurantGroups().get(0).getRestaurants().size();
								}
								
								
								
								if(response.hasMore()){
									fragment.footerView.setVisibility(View.VISIBLE);
								}else{
									fragment.footerView.setVisibility(View.GONE);

								}
								
								
								fragment.expandAdapter.notifyDataSetChanged();
									
							}
							else{
								// When the page has no usable first group, the footer becomes a
								// retry prompt if offline and is hidden if online; the two failure
								// branches below do the same.
								if(!OrderUtils.isNetworkAvailable(fragment.activity.getApplicationContext())){
									if(fragment.footerView.getVisibility() != View.VISIBLE){
										fragment.footerView.setVisibility(View.VISIBLE);
									}
									(fragment.footerView.findViewById(R.id.footer_retry_text)).setVisibility(View.VISIBLE);
									(fragment.footerView.findViewById(R.id.footer_progress_bar_small)).setVisibility(View.GONE);
								}else{
									fragment.footerView.setVisibility(View.GONE);
								}
							}
							
						}else{
							if(!OrderUtils.isNetworkAvailable(fragment.activity.getApplicationContext())){
								if(fragment.footerView.getVisibility() != View.VISIBLE){
									fragment.footerView.setVisibility(View.VISIBLE);
								}
								(fragment.footerView.findViewById(R.id.footer_progress_bar_small)).setVisibility(View.GONE);
								(fragment.footerView.findViewById(R.id.footer_retry_text)).setVisibility(View.VISIBLE);
							}else{
								fragment.footerView.setVisibility(View.GONE);
							}
						}
					}else{
						if(!OrderUtils.isNetworkAvailable(fragment.activity.getApplicationContext())){
							if(fragment.footerView.getVisibility() != View.VISIBLE){
								fragment.footerView.setVisibility(View.VISIBLE);
							}
							(fragment.footerView.findViewById(R.id.footer_progress_bar_small)).setVisibility(View.GONE);
							(fragment.footerView.findViewById(R.id.footer_retry_text)).setVisibility(View.VISIBLE);
						}else{
							fragment.footerView.setVisibility(View.GONE);
						}
					}
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
