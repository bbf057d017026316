/*
 * Shows a payment checkout page in a WebView, using the URLs, ids and tab passed in the arguments
 * by NetBankingFragment. onActivityCreated enables JavaScript and DOM storage, attaches
 * PaymentWebViewClient, hides the web view behind a progress indicator, and then loads the
 * checkout URL. Back presses follow paymentInProgress: while it is false the user is asked to
 * confirm cancelling, and while it is true a cancellation notice is shown instead. showError shows
 * a toast and pops the back stack.
 */
package com.library.zomato.ordering.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.order.ZomatoFragment;
import com.library.zomato.ordering.ui.ToolbarHelper;

public class PaymentWebview extends ZomatoFragment{
	
	View fragmentView;
    Activity activity;
    LayoutInflater layoutInflater;
    int displayWidth;
    private WebView webView;
    private SharedPreferences preferences;
    /**
     * Every string field defaults to empty, so a missing argument leaves an empty value, and
     * loadUrl is then called with an empty checkout URL.
     */
    String checkoutUrl = "";
	String responseUrl = "";
	String trackId = "";
	String tabId = "";
	boolean shouldDismiss;
	int timeToDismiss;
	ZTab tab = new ZTab();;
	boolean pending = false;
	/**
	 * Selects which back-press dialog is shown.
	 */
	boolean paymentInProgress;
	String title = "";
	@Override
	public View onCreateView(LayoutInflater inflater, 
							ViewGroup container, 
							Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ordering_netbanking_webview, container,false);
		layoutInflater = inflater;
		return v;
	}
	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        fragmentView = getView();
        displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        preferences = AppPreferences.getPreferences();
       
        webView = (WebView)fragmentView.findViewById(R.id.webView);
        // Configure webView
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new PaymentWebViewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The web view starts hidden behind the progress indicator, and the WebViewClient set
        // above is given this fragment.
        webView.setVisibility(View.GONE);
        fragmentView.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                
        Bundle arguments = getArguments();
        
        // initialize arguments
        if(arguments != null){
        	checkoutUrl= arguments.getString("checkout_url", "");
        	responseUrl= arguments.getString("response_url", "");
        	trackId= arguments.getString("track_id", "");
        	tabId= arguments.getString("tabId", "");
        	shouldDismiss = arguments.getBoolean("app_should_dismiss", false);
        	timeToDismiss = arguments.getInt("time_to_dismiss", 0);
        	if(arguments.containsKey("tab")){
     			// Replaces the empty default ZTab only when a "tab" argument is present.
     			tab = (ZTab)arguments.getSerializable("tab");
     		}
        	if(arguments.containsKey("title")){
        		title = arguments.getString("title", "");
         	}
        }
        showTitle();
        webView.loadUrl(checkoutUrl);
       
	}
	
	private void showTitle(){
    	ToolbarHelper.setTitle(title,activity);
    }
	
	final void showError(){
		 try{
			 Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.err_occurred),Toast.LENGTH_SHORT).show();
			 
			 // The pop happens only while the fragment is still added; the toast uses the
			 // application context, so it can still appear after that.
			 if (isAdded()) {
				 activity.getFragmentManager().popBackStack();
			 }
		 }
		 catch(Exception e){
			 e.printStackTrace();
		 }
	 }
			
	@Override
	public boolean onBackPressed(){
		boolean result = true;
		// With no payment in progress the confirmation dialog opens and the press is reported as
		// handled (true); otherwise the cancellation notice opens and false is returned.
		if(!paymentInProgress){
			showCancelDialog();
		}
		else{
			new AlertDialog.Builder(new ContextThemeWrapper(activity,R.style.ZomatoActionBarTheme))
	        .setMessage(getResources().getString(R.string.transaction_cancelled))
	        .setCancelable(true)
	        .setPositiveButton(R.string.ok, new CancelDialogListener(this))		        
	        .show();
			result = false;
		}
		return result;
	}
	
	private void showCancelDialog() {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
	    builder1.setMessage(getResources().getString(R.string.cancel_transaction));
	    // The dialog cannot be dismissed by tapping outside, so the user must answer. "No" is
	    // placed on the positive button and "Yes" on the negative button.
	    builder1.setCancelable(false)
	    .setPositiveButton(getResources().getString(R.string.no),new CancelNoListener(this));
	    builder1.setNegativeButton(getResources().getString(R.string.yes), new CancelDialogListener2(this));
	    AlertDialog alert11 = builder1.create();
	    alert11.show();		
	}
	@Override
	public boolean onNewArguments(Bundle bundle) {
		return false;
	}
					
}
