/*
 * Lists the payment wallets offered in a PaymentMethodsCollection, split into wallets the user has
 * linked and ones that can still be linked, with a radio marker on the preselected one.
 * onActivityCreated reads the collection and an optional preselected wallet from the arguments and
 * pairs each wallet option with the linked Wallet of the same type or a blank one; setupViews and
 * populateWallets then build the rows. WalletSelectListener, WalletLoadTask, WalletImageLoadTask,
 * RetryClickListener and WalletActionClickListener are all handed this fragment, whose
 * package-visible fields such as selectedWallet and selectedIcon hold the selection. updateButtons
 * decides whether the bottom bar offers to use a linked wallet or to link a new one.
 */
package com.library.zomato.ordering.payments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.PaymentOption;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.order.ZomatoFragment;
import com.library.zomato.ordering.ui.IconFont;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

public class WalletSelectionFragment extends ZomatoFragment{
	int screenWidth;
	Activity activity;
	private View rootView;
	private OrderSDK orderSdk;
	SharedPreferences prefs;

	PaymentMethodsCollection paymentMethods;
	ArrayList<PaymentOption> walletList;
	ArrayList<Wallet> linkedWallets;
	/**
	 * The wallet the bottom bar acts on; null hides the bar in updateButtons.
	 */
	Wallet selectedWallet;
	private LinearLayout linkedWalletsContainer;
	private LinearLayout unlinkedWalletsContainer;
	String unselectedRadioIcon, selectedRadioIcon;

	ColorStateList unselectedColor, selectedColor;
	Bundle arguments;
	/**
	 * Type of the preselected wallet, compared with option types to mark its row; stays empty when
	 * none was passed.
	 */
	String selectedWalletId = "";
	/**
	 * Selector view of the row currently marked as selected, set in populateWallets.
	 */
	IconFont selectedIcon;
	/**
	 * Kept from onCreateView and reused to inflate wallet rows.
	 */
	LayoutInflater inflater;
	/**
	 * Read with no default, so it is 0 when the key is absent.
	 */
	int restaurantCityId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.ordering_wallet_selection_fragment, container, false);
		this.inflater = inflater;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		rootView = getView();
		orderSdk = OrderSDK.getInstance();
		prefs = AppPreferences.getPreferences();
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		linkedWalletsContainer =  (LinearLayout)rootView.findViewById(R.id.linked_wallets_container);
		unlinkedWalletsContainer =  (LinearLayout)rootView.findViewById(R.id.unlinked_wallets_container);
		setupToolbar();
		arguments = getArguments();
		// Without arguments there is nothing to list, so the host activity is closed and the
		// return keeps setupViews from running.
		if (arguments == null) {
			activity.finish();
			return;
		}
		if(arguments.containsKey("paymentMethodsCollection")) {
			paymentMethods = (PaymentMethodsCollection) arguments.getSerializable("paymentMethodsCollection");
		}
		if(arguments.containsKey("selected_wallet")) {
			selectedWallet = (Wallet)arguments.getSerializable("selected_wallet");
			// Rows are later matched on this wallet's type, not on its id.
			selectedWalletId = selectedWallet.getType();
		}
		restaurantCityId = arguments.getInt("restaurant_city_id");
		if (paymentMethods != null && paymentMethods.getWalletOptions() != null && paymentMethods.getWalletOptions().size() > 0) {
			walletList = paymentMethods.getWalletOptions();
			linkedWallets = paymentMethods.getWallets();
			// Every option first gets an empty Wallet, so getWallet() is non-null for each option
			// even when no linked wallet matches.
			for (PaymentOption option : walletList) {
				option.setWallet(new Wallet());
			}
			if (linkedWallets != null && linkedWallets.size() > 0) {
				// Each linked wallet replaces the placeholder on the first option with exactly the
				// same type, compared case-sensitively; a linked wallet with no matching option is
				// dropped.
				for (Wallet wallet : linkedWallets) {
					for (PaymentOption option : walletList) {
						if (wallet.getType().equals(option.getType())) {
							option.setWallet(wallet);
							break;
						}
					}
				}
			}
			
		}
		setupViews();
	}
	
	private void setupViews() {
		// The radio states are icon-font glyph strings plus a grey or green tint, reused by
		// populateWallets.
		unselectedRadioIcon = activity.getResources().getString(R.string.ziconfont_unselected_radio_button);
		selectedRadioIcon = activity.getResources().getString(R.string.ziconfont_selected_radio_button);
		unselectedColor = ColorStateList.valueOf(activity.getResources().getColor(R.color.color_dark_grey));
		selectedColor = ColorStateList.valueOf(activity.getResources().getColor(R.color.color_green));

		((TextView)rootView.findViewById(R.id.otpTextView)).setText(getString(R.string.wallet_otp, prefs.getString("phone", "")));

		// An empty or missing wallet list closes the activity, but the remaining setup below still
		// runs.
		if (paymentMethods != null && paymentMethods.getWalletOptions() != null && paymentMethods.getWalletOptions().size() > 0) {
			populateWallets();
		} else {
			activity.finish();
		}
		View retryContainerView = rootView.findViewById(R.id.no_data_retry_container);
		// The retry button is a square one seventh of the screen width, e.g. 154 px on a 1080-px
		// screen.
		retryContainerView.getLayoutParams().height = screenWidth/7;
		retryContainerView.getLayoutParams().width = screenWidth/7;
		retryContainerView.setOnClickListener(new RetryClickListener(this));
		((TextView)rootView.findViewById(R.id.buttons_container).findViewById(R.id.proceed_button).findViewById(R.id.proceedTextView)).
			setText(getString(R.string.link_wallet));
		((TextView)rootView.findViewById(R.id.buttons_container).findViewById(R.id.action_button).findViewById(R.id.action_button_text)).
			setText(getString(R.string.use_wallet));
		// The whole bar carries a single listener, which branches on selectedWallet in the same
		// way updateButtons does.
		rootView.findViewById(R.id.buttons_container).setOnClickListener(new WalletActionClickListener(this));
	}

	/**
	 * Clears both lists first, so each call rebuilds them from the current payment methods and
	 * selection.
	 */
	void populateWallets() {
		linkedWalletsContainer.removeAllViews();
		unlinkedWalletsContainer.removeAllViews();
		for (int i = 0; i < paymentMethods.getWalletOptions().size(); i++) {
			PaymentOption option = paymentMethods.getWalletOptions().get(i);
			// Inactive options get no row; active ones whose status is not 1 get a dimmed,
			// disabled row.
			if (option.isActive()) {
				View walletView = inflater.inflate(R.layout.ordering_wallet_item, null);
				// The type tag is overwritten below with a Boolean enabled flag before the row is
				// added.
				walletView.setTag(option.getType());
				((TextView)walletView.findViewById(R.id.wallet_name)).setText(paymentMethods.getWalletOptions().get(i).getDisplayName());
				ImageView imageView = (ImageView)walletView.findViewById(R.id.wallet_image);
				// getDimension returns pixels, so dividing by density gives the dp figure, and
				// that figure becomes the view size in pixels; e.g. 48dp at density 3.0 is 144 px,
				// which becomes 48.
				int imageWidth = (int)(getResources().getDimension(R.dimen.ordersdk_wallet_width)/getResources().getDisplayMetrics().density);
				int imageHeight = (int)(getResources().getDimension(R.dimen.ordersdk_wallet_height)/getResources().getDisplayMetrics().density);
				imageView.getLayoutParams().height = imageHeight;
				imageView.getLayoutParams().width = imageWidth;
				if (paymentMethods.getWalletOptions().get(i).getImageUrl() != null && paymentMethods.getWalletOptions().get(i).getImageUrl().length() > 0) {
					// A cached bitmap is shown at once and clears the placeholder background;
					// otherwise WalletImageLoadTask gets the target view, URL and size.
					Bitmap image = OrderUtils.getCachedBitmap(paymentMethods.getWalletOptions().get(i).getImageUrl(), activity.getApplicationContext());
					if (image == null) {
						new WalletImageLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageView, paymentMethods.getWalletOptions().get(i).getImageUrl(), imageWidth, imageHeight);
					} else {
						imageView.setImageBitmap(image);
						imageView.setBackgroundResource(0);
					}
				}
				// Only the row whose type equals the preselected type gets the selected glyph and
				// green tint, and its selector becomes selectedIcon.
				if (selectedWalletId != null && selectedWalletId.length() > 0 && option.getType().equals(selectedWalletId)) {
					((TextView)walletView.findViewById(R.id.wallet_selector)).setText(selectedRadioIcon);
					((TextView)walletView.findViewById(R.id.wallet_selector)).setTextColor(selectedColor);
					selectedIcon = (IconFont)walletView.findViewById(R.id.wallet_selector);
				}
				walletView.setOnClickListener(new WalletSelectListener(this, option, walletView));
				if (option.getStatus() != 1) {
					walletView.setTag(false);
					walletView.setEnabled(false);
					walletView.setAlpha(0.5f);
				} else {
					walletView.setTag(true);
				}
				// A wallet id above zero marks the option as linked: its balance text is shown,
				// the row goes into the linked list and a WalletLoadTask starts for that wallet's
				// type and id.
				if (option.getWallet() != null && option.getWallet().getWalletId() > 0) {
					walletView.findViewById(R.id.wallet_balance).setVisibility(View.VISIBLE);
					((TextView)walletView.findViewById(R.id.wallet_balance)).setText(option.getWallet().getBalanceText());
					linkedWalletsContainer.addView(walletView);
					new WalletLoadTask(this, walletView, option.getWallet().getType(), option.getWallet().getWalletId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					walletView.findViewById(R.id.wallet_balance).setVisibility(View.GONE);
					unlinkedWalletsContainer.addView(walletView);
				}
			}
		}
		// Each header follows its list, and the OTP hint and separator show only when at least one
		// unlinked row exists.
		if (linkedWalletsContainer.getChildCount() > 0) {
			linkedWalletsContainer.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.linked_wallets_header_container).setVisibility(View.VISIBLE);
		} else {
			linkedWalletsContainer.setVisibility(View.GONE);
			rootView.findViewById(R.id.linked_wallets_header_container).setVisibility(View.GONE);
		}
		if (unlinkedWalletsContainer.getChildCount() > 0) {
			unlinkedWalletsContainer.setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.unlinked_wallets_header_container).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.otpTextView).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.unlinked_wallet_separator).setVisibility(View.VISIBLE);
		} else {
			unlinkedWalletsContainer.setVisibility(View.GONE);
			rootView.findViewById(R.id.unlinked_wallets_header_container).setVisibility(View.GONE);
			rootView.findViewById(R.id.otpTextView).setVisibility(View.GONE);
			rootView.findViewById(R.id.unlinked_wallet_separator).setVisibility(View.GONE);
		}
		// Called last so the bar reflects the selection that was loaded from the arguments.
		updateButtons();
	}

	/**
	 * Shows the "use wallet" action for a selection whose wallet id is above zero, the "link
	 * wallet" button for any other selection, and hides the bar when nothing is selected.
	 */
	final void updateButtons() {
		if (selectedWallet != null) {
			rootView.findViewById(R.id.buttons_container).setVisibility(View.VISIBLE);
			if (selectedWallet.getWalletId() > 0) {
				rootView.findViewById(R.id.buttons_container).findViewById(R.id.action_button).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.buttons_container).findViewById(R.id.proceed_button).setVisibility(View.GONE);
			} else {
				rootView.findViewById(R.id.buttons_container).findViewById(R.id.action_button).setVisibility(View.GONE);
				rootView.findViewById(R.id.buttons_container).findViewById(R.id.proceed_button).setVisibility(View.VISIBLE);
			}
		} else {
			(rootView.findViewById(R.id.buttons_container)).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	private void setupToolbar() {
		ToolbarHelper.setTitle(activity.getResources().getString(R.string.select_wallet), activity);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onNewArguments(Bundle bundle) {
		return false;
	}
	
	/**
	 * Writes each given wallet into every slot of the collection's wallet list that has the same
	 * wallet id; wallets with no matching id are not added.
	 */
	private void replaceWallets(ArrayList<Wallet> wallets) {
		for (Wallet wallet : wallets) {
			for (int i = 0; i < paymentMethods.getWallets().size(); i++) {
				if (wallet.getWalletId() == paymentMethods.getWallets().get(i).getWalletId()) {
					paymentMethods.getWallets().set(i, wallet);
				}
			}
		}
	}
}
