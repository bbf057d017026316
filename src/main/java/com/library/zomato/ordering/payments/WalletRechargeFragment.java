/*
 * Shows the ways to pay a wallet recharge: the formatted amount, the user's saved cards split into
 * usable and unusable groups plus a "use another card" row, and a net banking entry.
 * onActivityCreated reads city, currency, amount and the PaymentMethodsCollection from the
 * arguments and then builds every view in setupPaymentOptions, so those arguments must be in place
 * when the view is built. Card rows get a WalletRechargeClickListener and the net banking row a
 * NetBankingClickListener, and both receive this fragment. The fragment is registered with
 * OrderRequests as a PaymentCallbacks listener until onDestroy; it shows a progress overlay when
 * request 2100 starts and, when it finishes, opens a PaymentWebview, hands success to OrderUtils,
 * or hides the overlay again.
 */
package com.library.zomato.ordering.payments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.PaymentOption;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.data.SavedCard;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.PaymentCallbacks;
import com.library.zomato.ordering.order.ZomatoFragment;
import com.library.zomato.ordering.ui.IconFont;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.OrderUtils;

public class WalletRechargeFragment extends ZomatoFragment implements PaymentCallbacks {
	Activity activity;
	private View rootView;
	private OrderSDK orderSdk;
	SharedPreferences prefs;
	int userId;

	PaymentMethodsCollection paymentMethods;
	/**
	 * Set from the matching payment option in setupPaymentOptions; both stay false when the
	 * collection has no option of that type.
	 */
	boolean cardEnabled, netBankingEnabled;
	/**
	 * Both start as the "coming soon" text and are replaced only by a non-null server message for
	 * a disabled option.
	 */
	String netBankingMessage = "", cardMessage = "";
	private LinearLayout cardContainer;
	double rechargeAmount;
	/**
	 * Display width in pixels; paddings are fractions of it, e.g. on a 1080-px screen screenWidth
	 * / 20 is 54 px and screenWidth / 80 is 13 px.
	 */
	int screenWidth;
	String currency = "";
	boolean currencySuffix;
	int cityId;
	/**
	 * Kept so NetBankingClickListener can copy it for the next screen.
	 */
	Bundle arguments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		OrderUtils.log("onCreateView", this.toString());
		return inflater.inflate(R.layout.ordering_wallet_recharge, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		rootView = getView();
		cardContainer = (LinearLayout) rootView.findViewById(R.id.existing_card_container);
		prefs = OrderSDK.getInstance().getSharedPreferences();
		// 0 when no uid is stored.
		userId = prefs.getInt("uid", 0);
		orderSdk = OrderSDK.getInstance();
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		setupToolbar();
		arguments = getArguments();
		if (arguments != null) {
			// A missing city id becomes 1 and any value below 1 is raised to 1, so cityId is at
			// least 1 whenever arguments exist.
			cityId = arguments.getInt("city_id", 1);
			if (cityId < 1) {
				cityId = 1;
			}
			currency = arguments.getString("currency", "");
			currencySuffix = arguments.getBoolean("isCurrencySuffix", false);
			rechargeAmount = arguments.getDouble("recharge_amount", 0.0);
			paymentMethods = (PaymentMethodsCollection) arguments.getSerializable("paymentMethodsCollection");
		}
		// Set before setupPaymentOptions so a disabled option without its own message keeps the
		// "coming soon" text.
		netBankingMessage = activity.getResources().getString(R.string.coming_soon_camelcase);
		cardMessage = activity.getResources().getString(R.string.coming_soon_camelcase);
		setupPaymentOptions();

		// Paired with removeListener in onDestroy; until then request events reach
		// onRequestStarted and onRequestFinished.
		OrderRequests.addListener(this);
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
		ToolbarHelper.setTitle(activity.getResources().getString(R.string.payment), activity);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar home item is reported as handled after calling onBackPressed, which returns
		// false here.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNewArguments(Bundle arguments) {
		return false;
	}

	@Override
	public void onDestroy() {
		OrderRequests.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fills the screen once: the amount, then the card and net banking sections, whose visibility
	 * follows the enabled flags computed from the payment options.
	 */
	private void setupPaymentOptions() {
		TextView amountRecharge = (TextView) rootView.findViewById(R.id.recharge_amount);
		amountRecharge.setText(OrderUtils.formatPrice(currency, rechargeAmount, currencySuffix));
		amountRecharge.setPadding(screenWidth / 20, screenWidth / 20, screenWidth / 20, screenWidth / 20);
		// Types are matched case-insensitively and options with a null type are skipped; if
		// several options share a type, the last one decides the flag.
		for (PaymentOption paymentOption : paymentMethods.getPaymentOptions()) {
			if (paymentOption.getType() != null) {
				if (paymentOption.getType().equalsIgnoreCase("netbanking")) {
					// An option is enabled only when its status is exactly 1 and it is active;
					// status 1 with an inactive option still hides the section.
					if (paymentOption.getStatus() == 1 && paymentOption.isActive()) {
						netBankingEnabled = true;
					} else {
						netBankingEnabled = false;
						if (paymentOption.getMessage() != null) {
							netBankingMessage = paymentOption.getMessage();
						}
					}
				} else if (paymentOption.getType().equalsIgnoreCase("card")) {
					if (paymentOption.getStatus() == 1 && paymentOption.isActive()) {
						cardEnabled = true;
					} else {
						cardEnabled = false;
						if (paymentOption.getMessage() != null) {
							cardMessage = paymentOption.getMessage();
						}
					}
				}
			}
		}
		if (cardEnabled) {
			cardContainer.findViewById(R.id.valid_card_header).setPadding(screenWidth / 20, screenWidth / 80, screenWidth / 40, screenWidth / 80);
			cardContainer.findViewById(R.id.invalid_card_header).setPadding(screenWidth / 20, screenWidth / 80, screenWidth / 40, screenWidth / 80);
			LinearLayout validCardsContainer = (LinearLayout) cardContainer.findViewById(R.id.valid_card_container);
			LinearLayout inValidCardsContainer = (LinearLayout) cardContainer.findViewById(R.id.invalid_card_container);
			LinearLayout addCardContainer = (LinearLayout) cardContainer.findViewById(R.id.new_card_container);
			// Only this branch makes the card section visible; the else branch below hides it.
			cardContainer.setVisibility(View.VISIBLE);
			boolean validCardFlag = false;
			boolean invalidCardFlag = false;
			// one extra pass after the saved cards adds the "use another card" row
			for (int i = 0; i <= paymentMethods.savedCards.size(); i++) {
				View cardToAdd = LayoutInflater.from(activity).inflate(R.layout.ordering_saved_card_layout, null);
				RelativeLayout cardClick = (RelativeLayout) cardToAdd.findViewById(R.id.cardDetailLayout);
				cardToAdd.findViewById(R.id.cardDetailLayout).setPadding(screenWidth / 20, screenWidth / 20, screenWidth / 20, screenWidth / 20);
				cardToAdd.findViewById(R.id.card_text_container).setPadding(screenWidth / 20, 0, screenWidth / 20, 0);
				// The loop index is the tag, so for N saved cards tags 0 to N-1 mark cards and tag
				// N marks the "use another card" row.
				cardClick.setTag(i);
				ImageView itemImage = (ImageView) cardToAdd.findViewById(R.id.card_image);
				TextView itemText = (TextView) cardToAdd.findViewById(R.id.card_name);
				TextView subItemText = (TextView) cardToAdd.findViewById(R.id.card_number);
				IconFont icon = (IconFont) cardToAdd.findViewById(R.id.netbanking_proceed);
				if (i < paymentMethods.savedCards.size()) {
					SavedCard card = paymentMethods.savedCards.get(i);
					subItemText.setVisibility(View.VISIBLE);
					itemText.setTextColor(getResources().getColor(R.color.color_black));
					// Card type strings pick a brand icon case-insensitively, with a few aliases
					// per brand; a null or unknown type gets the generic sample card image.
					if ("mastercard".equalsIgnoreCase(card.getCardType()) ||
							"master".equalsIgnoreCase(card.getCardType())) {
						itemImage.setImageResource(R.drawable.z_mastercard);
					} else if ("visa".equalsIgnoreCase(card.getCardType())) {
						itemImage.setImageResource(R.drawable.z_visa);
					} else if (card.getCardType() != null && (card.getCardType().equalsIgnoreCase("americanexpress")
							|| card.getCardType().equalsIgnoreCase("amex")
							|| card.getCardType().equalsIgnoreCase(PaymentMethodsCollection.AMEX_TYPE))) {
						itemImage.setImageResource(R.drawable.z_amex);
					} else if (card.getCardType() != null && "maestro".equalsIgnoreCase(card.getCardType())) {
						itemImage.setImageResource(R.drawable.z_maestro);
					} else {
						itemImage.setImageResource(R.drawable.sample_card);
					}
					// A null or empty name leaves the layout's default text in place.
					if (card.getCardName() != null && !"".equals(card.getCardName())) {
						itemText.setText(card.getCardName());
					}
					// The masked number joins the first digits, six X characters and the last
					// digits before formatting, and is skipped if either part is null.
					if (card.getFirstDigits() != null && card.getLastDigits() != null) {
						subItemText.setText(OrderUtils.formatCardNumber(card.getFirstDigits() + "XXXXXX" + card.getLastDigits()));
					}
					// Invalid cards are still listed, but in their own group, disabled, dimmed to
					// half opacity and without the proceed icon.
					if (card.isValid()) {
						cardClick.setEnabled(true);
						icon.setVisibility(View.VISIBLE);
						validCardsContainer.addView(cardToAdd, validCardsContainer.getChildCount());
						validCardFlag = true;
					} else {
						cardClick.setEnabled(false);
						icon.setVisibility(View.GONE);
						itemText.setAlpha(0.5f);
						subItemText.setAlpha(0.5f);
						itemImage.setAlpha(0.5f);
						inValidCardsContainer.addView(cardToAdd, inValidCardsContainer.getChildCount());
						invalidCardFlag = true;
					}
				} else {
					// The extra pass builds the add-card row, which has no number line or proceed
					// icon and goes into its own container.
					subItemText.setVisibility(View.GONE);
					icon.setVisibility(View.GONE);
					itemImage.setImageResource(R.drawable.sample_card);
					itemText.setText(getString(R.string.use_another_card));
					itemText.setTextColor(getResources().getColor(R.color.ordersdk_green_font_color_feedback));
					cardToAdd.setBackgroundColor(activity.getResources().getColor(R.color.color_white_shade_2));
					addCardContainer.addView(cardToAdd);
				}
				// Group visibility is re-evaluated on every pass, so after the loop a group shows
				// only if at least one card landed in it; with no saved cards only the add-card
				// row appears.
				if (validCardFlag) {
					validCardsContainer.setVisibility(View.VISIBLE);
				} else {
					validCardsContainer.setVisibility(View.GONE);
				}
				if (invalidCardFlag) {
					inValidCardsContainer.setVisibility(View.VISIBLE);
				} else {
					inValidCardsContainer.setVisibility(View.GONE);
				}
				// Every row, disabled ones and the add-card row included, gets its own listener;
				// disabled rows depend on setEnabled(false) to ignore taps.
				cardClick.setOnClickListener(new WalletRechargeClickListener(this));
			}
			cardContainer.setPadding(0, 0, 0, screenWidth / 20);
		} else {
			cardContainer.setVisibility(View.GONE);
		}
		// The net banking row is shown and made clickable only when its option was enabled.
		if (netBankingEnabled) {
			rootView.findViewById(R.id.netbanking_container).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.netBankingTextView).setPadding(screenWidth / 20, 0, screenWidth / 20, 0);
			rootView.findViewById(R.id.netbanking_container).setPadding(screenWidth / 20, screenWidth / 20, screenWidth / 20, screenWidth / 20);
			rootView.findViewById(R.id.netbanking_container).setOnClickListener(new NetBankingClickListener(this));
		} else {
			rootView.findViewById(R.id.netbanking_container).setVisibility(View.GONE);
		}
	}

	@Override
	public void onRequestFinished(int requestCode, int resultCode, int status, Object m, int cacheId, boolean isSuccessful, String errorMessage) {
		// Results arriving once the fragment is detached or while the activity is finishing are
		// ignored, since the views they would update are going away.
		if (isAdded() && !activity.isFinishing()) {
			// Only request code 2100 is handled here; other codes pass through untouched.
			if (requestCode == 2100) {
				// Stays false unless another screen or the success handler takes over, in which
				// case the progress overlay is left as is.
				boolean progressDismissed = false;
				if (isSuccessful && m != null && m instanceof PaymentResponse) {
					PaymentResponse response = (PaymentResponse) m;
					// A pending status needs non-blank checkout and response URLs and a tab with a
					// non-blank id; only then is the verification web page opened.
					if (response.getStatus() != null && response.getStatus().equalsIgnoreCase("pending")) {
						if (response.getCheckoutUrl() != null && response.getCheckoutUrl().trim().length() > 0
								&& response.getResponseUrl() != null && response.getResponseUrl().trim().length() > 0
								&& response.getTab() != null && response.getTab().getId() != null
								&& response.getTab().getId().trim().length() > 0) {
							Bundle args = new Bundle();
							args.putString("track_id", response.getTrackId());
							args.putString("checkout_url", response.getCheckoutUrl());
							args.putString("response_url", response.getResponseUrl());
							args.putString("tabId", response.getTab().getId());
							args.putBoolean("app_should_dismiss", response.shouldAppDismiss());
							args.putInt("time_to_dismiss", response.getTimeToDismiss());
							// If storing the tab throws an exception or OutOfMemoryError,
							// OrderUtils.clearMemory runs and the put is tried once more, outside
							// any catch.
							try {
								args.putSerializable("tab", response.getTab());
							} catch (Exception | OutOfMemoryError e) {
								OrderUtils.clearMemory(activity);
								args.putSerializable("tab", response.getTab());
							}
							args.putString("title", activity.getResources().getString(R.string.card_verification));
							PaymentWebview fragment = new PaymentWebview();
							fragment.setArguments(args);
							// Goes through the activity's fragment manager under the tag
							// "PaymentWebview" and onto the back stack, so Back returns to this
							// screen.
							activity.getFragmentManager().beginTransaction().replace(R.id.fragment,
									fragment, "PaymentWebview").addToBackStack(null).commit();
							progressDismissed = true;
						}
					} else if (response.getStatus() != null && response.getStatus().equalsIgnoreCase("success")) {
						// A success status with a non-blank tab id goes to
						// OrderUtils.handlePaymentSuccess; other statuses, failed requests and
						// results that are not a PaymentResponse fall through to hiding the
						// overlay.
						if (response.getTab() != null && response.getTab().getId() != null && response.getTab().getId().trim().length() > 0) {
							OrderUtils.handlePaymentSuccess(activity, response);
							progressDismissed = true;
						}
					}
				}
				if (!progressDismissed) {
					rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onRequestStarted(int requestCode, int resultCode, String message, Object payload) {
		// Checks only isAdded, not the activity state; alpha is forced to 1 so the overlay is
		// fully opaque whenever it appears.
		if (isAdded()) {
			if (requestCode == 2100) {
				rootView.findViewById(R.id.progress_container).setAlpha(1);
				rootView.findViewById(R.id.progress_container).setVisibility(View.VISIBLE);
			}
		}
	}
}
