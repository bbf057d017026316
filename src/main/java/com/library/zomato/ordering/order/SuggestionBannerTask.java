/*
 * Shows a suggestion banner on the fragment after one pass through the executor: doInBackground
 * does no work, and onPostExecute hands the stored banner and the bannerImage field to showBanner
 * on the UI thread.
 */
package com.library.zomato.ordering.order;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.library.zomato.ordering.data.SuggestionBanner;

class SuggestionBannerTask extends AsyncTask<Void, Void,Void>{
	SuggestionBanner section = new SuggestionBanner();
	String title = "";
	private Bitmap bannerImage;
	final SearchRestaurantFragment fragment;
	
	SuggestionBannerTask(SearchRestaurantFragment f,SuggestionBanner sectionData){
		this.fragment=f;
		section = sectionData;
		title = section.getTitle();
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		return null;
	}

	@Override
	public void onPostExecute(Void b) {
		try {
			// The banner is dropped if the fragment was destroyed in the meantime; exceptions from
			// showBanner are only printed.
			if(!fragment.destroyed){
				
				fragment.showBanner(section, bannerImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
