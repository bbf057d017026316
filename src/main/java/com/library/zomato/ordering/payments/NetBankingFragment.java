/*
 * Lets the user pick a bank for a net-banking payment and opens the bank's checkout page once the
 * payment request succeeds. Banks flagged popular appear in their own list with logos, and the
 * rest appear by name only. onActivityCreated builds the shared views and filters, reads the
 * payment methods and any preselected bank, then either renders the banks or starts LoadBanksTask.
 * The fragment registers with OrderRequests, and for request 2100 the request callbacks toggle the
 * progress overlay. A valid pending response replaces this fragment with PaymentWebview. The
 * listener is removed again in onDestroy.
 */
package com.library.zomato.ordering.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.BankItem;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.PaymentCallbacks;
import com.library.zomato.ordering.imaging.ImageLoader;
import com.library.zomato.ordering.order.ZomatoFragment;
import com.library.zomato.ordering.ui.IconFont;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class NetBankingFragment extends ZomatoFragment implements PaymentCallbacks{

	/**
	 * mode defaults to 1 and is replaced only by the "mode" argument; displayWidth is the screen
	 * width in pixels and sizes the retry button and bank logos.
	 */
	int mode = 1,displayWidth;
	Activity activity;
	View fragmentView;
	int imageSize;
	Bundle arguments;
	private OrderSDK orderSdk;
	PaymentMethodsCollection paymentMethods = new PaymentMethodsCollection();
	ArrayList<BankItem> banks = new ArrayList<BankItem>();
	/**
	 * Zero means no bank is selected, because renderBanks highlights a row only when this is
	 * non-zero.
	 */
	int selectedBankId;
	/**
	 * Radio icon of the row highlighted by renderBanks, kept so the selection can be found again
	 * later.
	 */
	IconFont selectedBankSelector;
	private ImageLoader imageLoader;
	/**
	 * Zero-saturation colour filter applied to the logos of inactive banks.
	 */
	ColorMatrixColorFilter grayscaleFilter;
    private LinearLayout popularBanksLayout,allBanksLayout;
    String unselectedRadioIcon,selectedRadioIcon;
    ColorStateList unselectedColor,selectedColor;
    /**
     * Set once any popular bank row is rendered; renderBanks hides the popular label while it is
     * still false.
     */
    boolean popularBanksFound = false;
    LayoutInflater layoutInflater;
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	// Stores the host through getActivity() rather than the parameter; later lifecycle methods
    	// depend on this field.
    	this.activity = getActivity();
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, 
							ViewGroup container, 
							Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ordering_netbanking_fragment, container,false);
		// Kept so other methods can inflate layouts after the view exists.
		layoutInflater = inflater;
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These fields must be set before setupViews, which reads displayWidth and fragmentView.
        displayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        fragmentView = getView();
        showTitle();
        // The proceed button stays hidden until a bank is highlighted, and showActionButton only
        // animates it in from the GONE state.
        fragmentView.findViewById(R.id.action_button).setVisibility(View.GONE);
        popularBanksLayout = (LinearLayout)fragmentView.findViewById(R.id.popularBanksLayout);
        allBanksLayout = (LinearLayout)fragmentView.findViewById(R.id.allBanksLayout);
        // A ninth of the screen width; on a 1080 px screen each logo is 120 px square.
        imageSize = displayWidth / 9;
        orderSdk = OrderSDK.getInstance();
        imageLoader = new ImageLoader(orderSdk,null,activity);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(matrix);
        setupViews();
        
        Bundle data = getArguments();
        if(null != data) {
            mode = data.getInt("mode",1);
        }

        
        // initialize arguments
        arguments = getArguments();

     	if (arguments != null && arguments.containsKey("paymentMethodsCollection")) {
			paymentMethods = (PaymentMethodsCollection) arguments
					.getSerializable("paymentMethodsCollection");
		}

     	// This preselected bank from the arguments is applied first, so a value restored from
     	// saved state below takes precedence.
     	if(arguments != null && arguments.containsKey("selected_bank_id")){
     		selectedBankId = arguments.getInt("selected_bank_id");
     	}
     	
     	// check if the activity is being started from saved state
		// and restore the selected bank from the saved bundle
		if (savedInstanceState != null) {
			
			// The "savedInstance" flag written by onSaveInstanceState gates the restore.
			if (savedInstanceState.containsKey("savedInstance")){
		
			// reload from state
			if( savedInstanceState.containsKey("selected_bank_id") 
					&& savedInstanceState.getSerializable("selected_bank_id") != null) {
				selectedBankId = savedInstanceState.getInt("selected_bank_id");			
			}
			}
		}
		
		// If the arguments held a null collection, neither the render nor the background load
		// runs.
		if(paymentMethods!= null){
			banks = paymentMethods.getBanks();
		// An empty or missing bank list starts the background load instead of rendering.
		if(banks != null && banks.size()>0){
			renderBanks();
		}
		else{
		LoadBanksTask loadBanksTask = new LoadBanksTask(this);
        loadBanksTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		}
		}
		// Registered after setup because the callbacks use fragmentView and its progress
		// container.
		OrderRequests.addListener(this);
	}
	
	 @Override
    public void onSaveInstanceState(Bundle bundle) {
    	bundle.putBoolean("savedInstance", true);
    	bundle.putInt("selected_bank_id", selectedBankId);
    	super.onSaveInstanceState(bundle);
    }
	
	 private void setupViews(){
		 unselectedRadioIcon = activity.getResources().getString(R.string.ziconfont_unselected_radio_button);
	     selectedRadioIcon = activity.getResources().getString(R.string.ziconfont_selected_radio_button);
		 unselectedColor = ColorStateList.valueOf(activity.getResources().getColor(R.color.color_dark_grey));
		 selectedColor = ColorStateList.valueOf(activity.getResources().getColor(R.color.color_green));
		 ((TextView)fragmentView.findViewById(R.id.action_button_text)).setText(getString(R.string.select_bank));
		 View retryButton = fragmentView.findViewById(R.id.no_data_retry_container);
		 // The retry button is square at a seventh of the screen width, for example 154 px on a
		 // 1080 px screen.
		 retryButton.getLayoutParams().height = displayWidth / 7;
		 retryButton.getLayoutParams().width = displayWidth / 7;		 
		 retryButton.setOnClickListener(new RetryClickListener(this));
		 fragmentView.findViewById(R.id.action_button).setOnClickListener(new NetBankingProceedListener(this));	
		 

	 }
	 
	 @Override
	 public void onResume(){
		 super.onResume();
		 // analytics
		 Analytics.trackEvent("netBankingPage", "pageView", new HashMap<String, Object>());
	 }
	 
	 @Override
	 public void onStop(){
		 super.onStop();
	 }
	 
	@Override
	public boolean onBackPressed(){
		return false;
	}
	
	
	private void showTitle(){
    	ToolbarHelper.setTitle(getResources().getString(R.string.select_bank),activity);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is reported as handled no matter what onBackPressed returns; other items go to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
	
	@Override
	public boolean onNewArguments(Bundle bundle) {
		return false;
	}
	
	@Override
	public void onDestroy() {
	    // Unregisters before destruction so the request callbacks stop reaching this fragment.
	    OrderRequests.removeListener(this);
	    super.onDestroy();
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
  
    }
	
	 @SuppressWarnings({ "deprecation", "unused" })
	private void loadImage(String key, Bitmap image , ImageView imageView,String url,int hS,int wS,boolean isCircular) {
	        imageLoader.load(key, image, imageView,url,hS,wS,isCircular);
	    }

	 /**
	  * Rebuilds both lists from banks and can be run again, since both layouts are cleared first.
	  * Each row is tagged with its index in banks, so the tag maps a row back to its bank item.
	  */
	 final void renderBanks() {
			popularBanksLayout.removeAllViews();
			allBanksLayout.removeAllViews();
			for(int i=0;i<banks.size();i++){
				BankItem bank = banks.get(i);
				RelativeLayout bankItem = (RelativeLayout)LayoutInflater.from(
	                    getActivity()).inflate(R.layout.ordering_all_bank_layout, null);			
				RoundedImageView bankImageView = (RoundedImageView)bankItem.findViewById(R.id.bankImageView);           
	    		bankImageView.getLayoutParams().width = imageSize;
				bankImageView.getLayoutParams().height = imageSize;
				bankImageView.setLayoutWidth(imageSize);
				bankImageView.setLayoutHeight(imageSize);
				bankImageView.setOval(false);
				bankImageView.setType(2);
				// Clears any bitmap and tag on the row's image before a logo is loaded into it.
				bankImageView.setImageBitmap(null);
				bankImageView.setTag("");
				TextView bankName = (TextView)bankItem.findViewById(R.id.allBankTextView);
				IconFont bankSelector = (IconFont)bankItem.findViewById(R.id.bank_selector);
				if(bank.popular == 1){
					popularBanksFound = true;
					bankName.setGravity(Gravity.CENTER);
			     	bankItem.setTag(i);
			     	bankImageView.getLayoutParams().height = imageSize;
			     	bankImageView.getLayoutParams().width = imageSize;
			     	bankName.setText(bank.getName());
	    			// A logo is loaded only when the URL is non-null and non-empty; otherwise the
	    			// row keeps an empty image.
	    			if(bank.getImageUrl()!= null && bank.getImageUrl().length() > 0){
	                    loadImage(bank.getImageUrl(), null, bankImageView, "photos", imageSize, imageSize,false);
                    }	    			
	    			popularBanksLayout.addView(bankItem);
				}
				else{
					// Rows outside the popular list show no logo at all.
					bankItem.findViewById(R.id.bankImageView).setVisibility(View.GONE);
					bankItem.setTag(i);
			     	bankName.setText(bank.getName());
			     	allBanksLayout.addView(bankItem);
				}
				// Any status other than 1 dims the name and radio to 40% opacity and greys the
				// logo; status 1 restores full opacity and colour.
				if(banks.get(i).getStatus() != 1){
					bankName.setAlpha(0.4f);
					bankSelector.setAlpha(0.4f);
					bankImageView.setColorFilter(grayscaleFilter);
				}
				else{
					bankName.setAlpha(1);
					bankSelector.setAlpha(1);
					bankImageView.clearColorFilter();
				}
				// Highlights the row whose id matches selectedBankId with the selected radio icon
				// and green colour, then reveals the proceed button.
				if(selectedBankId!=0 && banks.get(i).getId() == selectedBankId){					
					((TextView)bankItem.findViewById(R.id.bank_selector)).setText(selectedRadioIcon);
					((TextView)bankItem.findViewById(R.id.bank_selector)).setTextColor(selectedColor);
					selectedBankSelector = (IconFont)bankItem.findViewById(R.id.bank_selector);
					showActionButton();
				}			
				bankItem.setOnClickListener(new BankSelectListener(this,bankItem));			
			}
			if(!popularBanksFound){
				fragmentView.findViewById(R.id.popular_bank_label).setVisibility(View.GONE);
			}
	 }
	
	 final void showActionButton(){
		// Checking for GONE first keeps the slide-in animation from replaying when a bank is
		// highlighted again.
		if(fragmentView.findViewById(R.id.action_button).getVisibility() == View.GONE){
		Animation translateAnim = AnimationUtils.loadAnimation(activity, R.anim.translate_anim);
		fragmentView.findViewById(R.id.action_button).startAnimation(translateAnim);
		fragmentView.findViewById(R.id.action_button).setVisibility(View.VISIBLE);
		}
	 }
	 
	 
	
	 final void showInactiveBankDialog(){
	     AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
		 builder1.setMessage(getString(R.string.bank_not_active));	     
		 // A null listener means OK only closes the dialog.
		 builder1.setPositiveButton(activity.getResources().getString(R.string.ok), null);	     

		 builder1.show();
	}
	 
	//webview
	
	@Override
	public void onRequestFinished(int requestId, int responseCode, int errorStatus, Object data, int totalTime, boolean isSuccess, String response) {
		// Callbacks can arrive after the fragment is detached, when activity and its views can no
		// longer be relied on.
		if(!isAdded()){
			return;
		}
		// Stays true unless every check passes and the transaction is reached, so any rejected
		// response hides the progress overlay.
		boolean displayError = true;
		if (requestId  == 2100) {
			if (isSuccess && data != null && data instanceof PaymentResponse) {
				PaymentResponse paymentResponse = (PaymentResponse) data;
								
				// Hands off only when status is "pending", the checkout and response URLs are
				// non-blank, and the tab has a non-blank id.
				if (paymentResponse.getStatus() != null && paymentResponse.getStatus().equalsIgnoreCase("pending")) {
					if (paymentResponse.getCheckoutUrl() != null && paymentResponse.getCheckoutUrl().trim().length() > 0 && paymentResponse.getResponseUrl() != null && paymentResponse.getResponseUrl().trim().length() > 0) {
						if (paymentResponse.getTab() != null && paymentResponse.getTab().getId() != null && paymentResponse.getTab().getId().trim().length() > 0) {
							
							try {
								Bundle bundle = new Bundle();
								bundle.putString("track_id",paymentResponse.getTrackId());
								bundle.putString("checkout_url",paymentResponse.getCheckoutUrl());
								bundle.putString("response_url",paymentResponse.getResponseUrl());							
								bundle.putString("tabId",paymentResponse.getTab().getId());
								bundle.putBoolean("app_should_dismiss",paymentResponse.shouldAppDismiss());
								bundle.putInt("time_to_dismiss",paymentResponse.getTimeToDismiss());	
								try{
								bundle.putSerializable("tab",paymentResponse.getTab());
                                }catch(Exception | OutOfMemoryError e){
                                	OrderUtils.clearMemory(activity);
                                	bundle.putSerializable("tab",paymentResponse.getTab());
                                }
								bundle.putString("title",activity.getResources().getString(R.string.netbanking));
								
								
								PaymentWebview paymentWebView = new PaymentWebview();
								paymentWebView.setArguments(bundle);
								// Cleared just before the transaction; if the transaction throws,
								// the catch sets it back to true so the overlay is hidden.
								displayError = false;
								// Added to the back stack so leaving the web page returns to this
								// bank list.
								activity.getFragmentManager().beginTransaction().replace(R.id.fragment, paymentWebView,"PaymentWebview").addToBackStack(null).commit();
														
							} 
							catch (Exception ex) {
								ex.printStackTrace();
								displayError = true;
							}
						}
					}
				}
			}
			if(displayError){
				// On success the overlay is left visible while the web page replaces this
				// fragment.
				fragmentView.findViewById(R.id.progress_container).setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onRequestStarted(int requestId, int status, String message, Object data) {
		if(!isAdded()){
			return;
		}
		if(requestId == 2100) {
			// Shows the progress overlay when the payment request starts, and onRequestFinished
			// hides it again only on failure.
			fragmentView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
		}
	}
}
