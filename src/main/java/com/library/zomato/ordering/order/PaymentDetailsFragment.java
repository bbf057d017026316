/*
 * Drives the checkout payment page. It reads the order, address and payment-method collection from
 * the fragment arguments and shows cash on delivery, card, netbanking, external wallet and own
 * credits as enabled, disabled or hidden. It keeps the promo, loyalty and credits deductions and
 * the pay button label in step with the chosen method. Fields carry the shared state: paymentType
 * is the chosen method, and payableAmount is rebuilt from the order total by refreshTotals on
 * every change, then reduced to netPayable. proceed() trims the order, serialises it and,
 * depending on method and balance, calls placeOrder or opens a card, CVV or recharge fragment.
 * Request progress arrives through PaymentCallbacks, registered in onActivityCreated and removed
 * in onDestroy.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.PaymentCallbacks;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.common.OrderSDKConfig;
import com.library.zomato.ordering.data.BankItem;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.OrderJson;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.PaymentOption;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.data.PromoCode;
import com.library.zomato.ordering.data.SavedCard;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.data.ZBanner;
import com.library.zomato.ordering.imaging.ImageLoader;
import com.library.zomato.ordering.payments.CardCVVFragment;
import com.library.zomato.ordering.payments.CardProcessFragment;
import com.library.zomato.ordering.payments.PaymentWebview;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A page of the host's fragment flow. It also acts as the OrderRequests listener, so payment
 * responses come back into onRequestFinished while it is added.
 */
public class PaymentDetailsFragment extends ZomatoFragment implements PaymentCallbacks {

    Activity activity;
    View rootView;
    int screenWidth;
    private OrderSDK orderSdk;
    LayoutInflater inflater;
    Bundle arguments;
    Order order;
    private ColorStateList inactiveColor;
    private ColorStateList activeColor;
    ColorStateList disabledTextColor;
    ColorStateList enabledTextColor;
    /**
     * Passed with currencySuffix to every OrderUtils.formatPrice call on this page. It stays empty
     * when the arguments carry no "currency" entry.
     */
    String currency = "";
    boolean currencySuffix;
    String specialInstructions = "";
    String addressInstructions = "";

    /**
     * minOrderAmount only decides whether adjustCharges drops the "extra" charge. originalTotal is
     * the order total captured in setupPaymentViews. refreshTotals resets payableAmount to the
     * order total and then lowers it by promo and loyalty. netPayable is what remains after own
     * credits, never below zero.
     */
    double minOrderAmount, originalTotal, payableAmount, netPayable;

    /**
     * Side of the square banner image box, set to screenWidth / 8 in onActivityCreated; a 1080 px
     * wide screen gives 135 px.
     */
    int imageSize;
    SharedPreferences prefs;
    private ImageLoader imageLoader;
    /**
     * Read from "res_id" only when a payment-method collection is present. It is sent with the
     * order and, as a string, to voucher validation.
     */
    int resId;

    EditText nameEdit, phoneEdit;
    View nameChangeView;
    /**
     * Request codes matched in onActivityResult. REQUEST_NETBANKING and REQUEST_WALLET are the
     * codes the bank and wallet pickers are started with.
     */
    int REQUEST_PHONE_VERIFY = 300;
    int REQUEST_NETBANKING = 129;
    int REQUEST_WALLET = 120;
    /**
     * Set first thing in onDestroy. handlePromoResult checks it so a late promo result touches no
     * views of a dead page.
     */
    boolean destroyed = false;
    /**
     * Becomes true once the promo field is tapped. Until then applyPromo only logs its analytics
     * event and sends nothing, which also makes the programmatic apply clicks from
     * batchPaymentSelect harmless.
     */
    boolean promoEntryOpen = false;
    private boolean hasOnlinePayment = false;
    /**
     * Written by onBackPressed and by the two buttons of the promo-removal alert.
     */
    boolean backHandled;
    Bundle savedState;
    /**
     * -1 means no method is chosen. Any other value is a PaymentMethodType value. It is restored
     * from saved state when present, and otherwise picked once in updatePaymentOptions.
     */
    int paymentType = -1;
    View walletContainer, zcreditsContainer, promoContainer, loyaltyContainer, netbankingContainer, cardContainer,
            cashOnDeliveryContainer, creditsContainer, costContainer, billAmountContainer, totalAmountContainer;
    /**
     * Used together with loyaltyApplied: the discount counts only when loyaltyApplied is 1 and
     * this amount is positive, in updateLoyaltyDiscount and in the "loyalty_discount_applied" flag
     * sent by proceed.
     */
    double loyaltyAmount;
    PromoCode cartPromo;
    /**
     * True only after updatePromoUi has shown an amount or percentage promo. cancel and the failed
     * branches of handlePromoResult reset it to false.
     */
    private boolean promoApplied = false;
    /**
     * Each flag is true only when updatePaymentOptions saw status 1 for that option, and for
     * credits also a self wallet with a positive balance. The refresh methods and the
     * default-method choice rely on these flags.
     */
    boolean creditsAvailable = false, cardEnabled = false, netbankingEnabled = false, walletEnabled, cashOnDeliveryEnabled;
    /**
     * False after disableCredits, that is while cash or an external wallet is chosen. A tap on the
     * credits row then shows the disabled dialog instead of toggling useCredits.
     */
    boolean creditsActive = true;
    /**
     * Toggled by the credits row. When true and a self wallet exists, card and netbanking orders
     * are paid from that wallet, with a recharge for any shortfall.
     */
    boolean useCredits = false;
    /**
     * When false, choosing cash on delivery hides the promo entry and shows the invalid-for-cash
     * row, unless isDominos is set.
     */
    boolean promoAllowedWithCod = false;
    PaymentMethodsCollection paymentMethods;
    /**
     * The wallet whose type is "self", found by findSelfWallet. Its balance is what "credits"
     * means throughout this page.
     */
    Wallet selfWallet;
    BankItem selectedBank;
    Wallet selectedWallet;
    boolean isDominos;
    UserAddress selectedAddress;
    /**
     * Icon-font glyph strings loaded in setupViews. The selector TextViews switch between them to
     * look like radio buttons and check boxes.
     */
    private String unselectedRadioIcon;
    private String selectedRadioIcon;
    private String unselectedCheckIcon;
    private String selectedCheckIcon;
    int loyaltyApplied;
    /**
     * Only forwarded to the wallet selection screen.
     */
    int restaurantCityId;

    /**
     * Result codes the wallet selection screen returns. Both are accepted in onActivityResult, but
     * only WALLET_SELECTED_RESULT appends the returned wallet to the list.
     */
    public static int WALLET_SELECTED_RESULT = 121;
    public static int WALLET_RECHARGED_RESULT = 122;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so showCostBreakdown can inflate cost rows later.
        this.inflater = inflater;
        // Inflated without a parent, so no layout params come from a container; they are set
        // explicitly next.
        View rootView = inflater.inflate(R.layout.ordering_payment_details, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // The cost rows start hidden. updatePromoUi and updateLoyaltyDiscount show the promo and
        // loyalty rows only when a discount applies.
        rootView.findViewById(R.id.promo_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.loyalty_container).setVisibility(View.GONE);
        rootView.findViewById(R.id.zcredits_container).setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Kept on the instance, but the restore logic below reads the parameter directly.
        savedState = savedInstanceState;
        activity = getActivity();
        rootView = getView();
        // Display width in pixels. Most sizes on the page derive from it: on a 1080 px screen,
        // input fields are 135 px high, payment rows 154 px, and the banner image is loaded at 180
        // px.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        prefs = AppPreferences.getPreferences();
        orderSdk = OrderSDK.getInstance();
        arguments = getArguments();
        imageLoader = new ImageLoader(orderSdk, null, activity);
        imageSize = screenWidth / 8;

        setupActionBar();

        // Without arguments nothing is read, no views are set up and no request listener is
        // registered, so the page keeps its layout defaults.
        if (arguments != null) {
            currency = arguments.getString("currency", "");
            currencySuffix = arguments.getBoolean("isCurrencySuffix", false);

            if (arguments.containsKey("selectedAddress")) {
                selectedAddress = (UserAddress) arguments.getSerializable("selectedAddress");
            }

            // The collection is taken from the arguments only while the field is still null. A
            // collection this instance already holds, for example one replaced in
            // onActivityResult, survives a second onActivityCreated after returning from the back
            // stack.
            if (arguments.containsKey("paymentMethodsCollection") && paymentMethods == null) {
                paymentMethods = (PaymentMethodsCollection) arguments.getSerializable("paymentMethodsCollection");
            }

            if (arguments.containsKey("has_online_payment")) {
                hasOnlinePayment = arguments.getBoolean("has_online_payment", false);
            }

            if (arguments.containsKey("restaurant_city_id")) {
                restaurantCityId = arguments.getInt("restaurant_city_id");
            }

            // findSelfWallet needs the collection, so it only runs once one is present.
            if (paymentMethods != null) {
                findSelfWallet();
                hasOnlinePayment = arguments.getBoolean("has_online_payment", false);
            }

            if (arguments.containsKey("is_dominos")) {
                isDominos = arguments.getBoolean("is_dominos", false);
            }

            // Everything below depends on the collection. Without it the page gets only its action
            // bar, the currency settings and the request listener.
            if (paymentMethods != null) {

                if (arguments.containsKey("order")) {
                    order = (Order) arguments.getSerializable("order");
                }
                resId = arguments.getInt("res_id");
                if (arguments.containsKey("minOrderAmount")) {
                    minOrderAmount = arguments.getDouble("minOrderAmount");
                }

                if (arguments.containsKey("specialInstructions")) {
                    specialInstructions = arguments.getString("specialInstructions");
                }

                if (arguments.containsKey("addressInstructions")) {
                    addressInstructions = arguments.getString("addressInstructions");
                }

                // The "savedInstance" marker is written by onSaveInstanceState. A restored
                // paymentType other than -1 stops updatePaymentOptions from choosing the last-used
                // method again.
                if (savedInstanceState != null && savedInstanceState.containsKey("savedInstance")) {
                    if (savedInstanceState.containsKey("voucher") && savedInstanceState.getSerializable("voucher") != null) {
                        cartPromo = (PromoCode) savedInstanceState.getSerializable("voucher");
                    }

                    // The instanceof checks skip a missing or mistyped entry instead of failing
                    // the cast.
                    if (savedInstanceState.containsKey("paymentType") && savedInstanceState.get("paymentType") instanceof Integer) {
                        paymentType = savedInstanceState.getInt("paymentType");
                    }

                    if (savedInstanceState.containsKey("bank") && savedInstanceState.get("bank") instanceof BankItem) {
                        selectedBank = (BankItem) savedInstanceState.getSerializable("bank");
                    }
                }

                // The default mini banner wins when the config says to show it and it exists. The
                // custom banner is used only when the default is not to be shown. Either replaces
                // the collection's own banner only if its title has text.
                ZBanner bannerPostPayment = null;
                if (OrderSDKConfig.defaultMiniBanner != null && OrderSDKConfig.showDefaultCustomMiniBanner()) {
                    bannerPostPayment = OrderSDKConfig.defaultMiniBanner;
                } else if (!OrderSDKConfig.showDefaultCustomMiniBanner() && OrderSDKConfig.customMiniBanner != null) {
                    bannerPostPayment = OrderSDKConfig.customMiniBanner;
                }

                // This must happen before setupViews, because setupViews shows whatever banner the
                // collection holds at that moment.
                if (bannerPostPayment != null && OrderUtils.hasText(bannerPostPayment.getTitle())) {
                    paymentMethods.setBanner(bannerPostPayment);
                }

                // setupViews looks up the payment containers and cost rows, and loads the colours
                // and icons, that setupListeners and updatePaymentOptions use. Reordering these
                // calls would dereference null views.
                setupViews();

                // Started on the shared thread pool, so it runs in parallel instead of queuing
                // behind other AsyncTasks on the default serial executor.
                new CartCalculateTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);

                setupListeners();

                // Runs after setupListeners so the final paymentType and totals are computed with
                // every view and colour ready.
                updatePaymentOptions();
            }

            // Paired with removeListener in onDestroy. Payment request progress and results reach
            // this page only in between.
            OrderRequests.addListener(this);
        }
    }

    final void updatePaymentOptions() {
        // Each option is matched on its type, ignoring case; unknown types are skipped. Status 1
        // enables the row. Status 0 disables it and shows a "coming soon" message, except for
        // cash, which has no message branch. Any other status disables the row silently.
        // Visibility and the separator follow option.isVisible() separately from enablement.
        for (PaymentOption option : paymentMethods.getPaymentMethods()) {
            String comingSoonText;
            // Uses the option's own message when it is non-blank after trimming, and the generic
            // not-available string otherwise.
            if (option.getMessage() != null && option.getMessage().trim().length() > 0) {
                comingSoonText = option.getMessage();
            } else {
                comingSoonText = activity.getResources().getString(R.string.payment_not_available);
            }

            if (option.getType() != null && option.getType().equalsIgnoreCase("cash")) {
                if (option.getStatus() == 1) {
                    cashOnDeliveryEnabled = true;
                    ((TextView) rootView.findViewById(R.id.cash_on_delivery_text)).setTextColor(enabledTextColor);
                    cashOnDeliveryContainer.setEnabled(true);
                    cashOnDeliveryContainer.setAlpha(1f);
                } else {
                    cashOnDeliveryEnabled = false;
                    ((TextView) rootView.findViewById(R.id.cash_on_delivery_text)).setTextColor(disabledTextColor);
                    cashOnDeliveryContainer.setEnabled(false);
                    cashOnDeliveryContainer.setAlpha(0.5f);
                }

                if (option.isVisible()) {
                    cashOnDeliveryContainer.setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.cash_on_delivery_text)).setText(option.getLabel());
                    rootView.findViewById(R.id.cash_on_delivery_separator_container).setVisibility(View.VISIBLE);
                } else {
                    cashOnDeliveryContainer.setVisibility(View.GONE);
                    rootView.findViewById(R.id.cash_on_delivery_separator_container).setVisibility(View.GONE);
                }
            } else if (option.getType() != null && option.getType().equalsIgnoreCase("card")) {
                if (option.getStatus() == 1) {
                    cardEnabled = true;
                    ((TextView) rootView.findViewById(R.id.card_text)).setTextColor(enabledTextColor);
                    cardContainer.setEnabled(true);
                    cardContainer.setAlpha(1f);

                    // Re-runs saved-card selection on the same collection so the card row shows
                    // the chosen card's number and type before any tap.
                    setPaymentMethods(paymentMethods);
                } else if (option.getStatus() == 0) {
                    cardEnabled = false;
                    ((TextView) rootView.findViewById(R.id.card_text)).setTextColor(disabledTextColor);
                    cardContainer.setEnabled(false);
                    ((TextView) rootView.findViewById(R.id.card_coming_soon)).setText(comingSoonText);
                    rootView.findViewById(R.id.card_coming_soon).setVisibility(View.VISIBLE);
                    cardContainer.setAlpha(0.5f);
                } else {
                    cardEnabled = false;
                    ((TextView) rootView.findViewById(R.id.card_text)).setTextColor(disabledTextColor);
                    cardContainer.setEnabled(false);
                    cardContainer.setAlpha(0.5f);
                }

                if (option.isVisible()) {
                    cardContainer.setVisibility(View.VISIBLE);
                    ((TextView) rootView.findViewById(R.id.card_label)).setText(option.getLabel());
                    rootView.findViewById(R.id.card_separator_container).setVisibility(View.VISIBLE);
                } else {
                    cardContainer.setVisibility(View.GONE);
                    rootView.findViewById(R.id.card_separator_container).setVisibility(View.GONE);
                }
            } else if (option.getType() != null && option.getType().equalsIgnoreCase("netbanking")) {
                if (option.getStatus() == 1) {
                    ((TextView) rootView.findViewById(R.id.netbanking_text)).setTextColor(enabledTextColor);
                    netbankingContainer.setEnabled(true);
                    netbankingContainer.setAlpha(1f);
                    netbankingEnabled = true;

                    // 0 asks selectBank for the collection's default bank. If that bank is
                    // unavailable while netbanking is already chosen, selectBank falls back to
                    // selectDefaultPaymentOption.
                    selectBank(0);
                } else if (option.getStatus() == 0) {
                    ((TextView) rootView.findViewById(R.id.netbanking_text)).setTextColor(disabledTextColor);
                    netbankingContainer.setEnabled(false);
                    ((TextView) rootView.findViewById(R.id.netbanking_coming_soon)).setText(comingSoonText);
                    rootView.findViewById(R.id.netbanking_coming_soon).setVisibility(View.VISIBLE);
                    netbankingContainer.setAlpha(0.5f);
                    netbankingEnabled = false;
                } else {
                    ((TextView) rootView.findViewById(R.id.netbanking_text)).setTextColor(disabledTextColor);
                    netbankingContainer.setEnabled(false);
                    netbankingContainer.setAlpha(0.5f);
                    netbankingEnabled = false;
                }

                if (option.isVisible()) {
                    ((TextView) rootView.findViewById(R.id.netbanking_label)).setText(option.getLabel());
                    netbankingContainer.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.netbanking_separator_container).setVisibility(View.VISIBLE);
                } else {
                    netbankingContainer.setVisibility(View.GONE);
                    rootView.findViewById(R.id.netbanking_separator_container).setVisibility(View.GONE);
                }
            } else if (option.getType() != null && option.getType().equalsIgnoreCase("third_party_wallet")) {
                if (option.getStatus() == 1) {
                    ((TextView) rootView.findViewById(R.id.wallet_text)).setTextColor(enabledTextColor);
                    walletContainer.setEnabled(true);
                    walletContainer.setAlpha(1f);
                    walletEnabled = true;
                } else if (option.getStatus() == 0) {
                    ((TextView) rootView.findViewById(R.id.wallet_text)).setTextColor(disabledTextColor);
                    walletContainer.setEnabled(false);
                    ((TextView) rootView.findViewById(R.id.wallet_coming_soon)).setText(comingSoonText);
                    rootView.findViewById(R.id.wallet_coming_soon).setVisibility(View.VISIBLE);
                    walletContainer.setAlpha(0.5f);
                    walletEnabled = false;
                } else {
                    ((TextView) rootView.findViewById(R.id.wallet_text)).setTextColor(disabledTextColor);
                    walletContainer.setEnabled(false);
                    walletContainer.setAlpha(0.5f);
                    walletEnabled = false;
                }

                // Runs whatever the status, so the wallet text and selection always reflect the
                // collection. The change link is still shown only when walletEnabled is set.
                selectWallet(0);

                if (option.isVisible()) {
                    // Unlike the other options, a blank label keeps the layout's own wallet label.
                    if (option.getLabel() != null && option.getLabel().trim().length() > 0) {
                        ((TextView) rootView.findViewById(R.id.wallet_label)).setText(option.getLabel());
                    }

                    walletContainer.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.wallet_separator_container).setVisibility(View.VISIBLE);
                } else {
                    walletContainer.setVisibility(View.GONE);
                    rootView.findViewById(R.id.wallet_separator_container).setVisibility(View.GONE);
                }
            } else if (option.getType() != null && option.getType().equalsIgnoreCase("wallet")) {
                // The "wallet" option type is own credits. Status 1 alone is not enough: without a
                // self wallet or with a zero balance it falls to the last branch and is disabled
                // without a message.
                if (option.getStatus() == 1 && selfWallet != null && selfWallet.getBalance() > 0.0F) {
                    ((TextView) rootView.findViewById(R.id.credits_text)).setTextColor(enabledTextColor);
                    creditsContainer.setEnabled(true);
                    creditsContainer.setAlpha(1f);
                    creditsAvailable = true;
                } else if (option.getStatus() == 0) {
                    ((TextView) rootView.findViewById(R.id.credits_text)).setTextColor(disabledTextColor);
                    creditsContainer.setEnabled(false);
                    ((TextView) rootView.findViewById(R.id.credits_coming_soon)).setText(comingSoonText);
                    rootView.findViewById(R.id.credits_coming_soon).setVisibility(View.VISIBLE);
                    creditsContainer.setAlpha(0.5f);
                    creditsAvailable = false;
                } else {
                    ((TextView) rootView.findViewById(R.id.credits_text)).setTextColor(disabledTextColor);
                    creditsContainer.setEnabled(false);
                    creditsContainer.setAlpha(0.5f);
                    creditsAvailable = false;
                }

                ((TextView) rootView.findViewById(R.id.credits_label)).setText(option.getLabel());
                // The credits header, row and separator are shown or hidden together.
                setCreditsVisible(option.isVisible());
            }
        }

        // Only when nothing was restored. Both "third_party_wallet" and "wallet" map to the
        // external wallet. A remembered method that is now disabled falls back to
        // selectDefaultPaymentOption: for example, a last "card" with card disabled and cash
        // enabled gives cash on delivery.
        if (paymentType == -1) {
            String lastSelected = paymentMethods.getLastPaymentMethod();

            if (lastSelected.equalsIgnoreCase("cash") && cashOnDeliveryEnabled) {
                paymentType = PaymentMethodType.CASH_ON_DELVIERY.getValue();
            } else if (lastSelected.equalsIgnoreCase("card") && cardEnabled) {
                paymentType = PaymentMethodType.CARD.getValue();
                refreshPaymentSelection();
            } else if ((lastSelected.equalsIgnoreCase("third_party_wallet") || lastSelected.equalsIgnoreCase("wallet")) && walletEnabled) {
                paymentType = PaymentMethodType.THIRD_PARTY_WALLET.getValue();
            } else if (lastSelected.equalsIgnoreCase("netbanking") && netbankingEnabled) {
                paymentType = PaymentMethodType.NETBANKING.getValue();
            } else {
                selectDefaultPaymentOption();
            }
        }

        // Always run last, so the radio icons, credits state, totals and pay button all match the
        // final paymentType.
        refreshPaymentSelection();
        refreshTotals();
    }

    private void showBanner(ZBanner banner) {

        View banner_layout = rootView.findViewById(R.id.bannerLayout);
        // A banner without a title hides the whole banner layout, even when an image or action
        // text exists.
        if (banner == null || banner.getTitle() == null || banner.getTitle().length() <= 0) {
            banner_layout.setVisibility(View.GONE);
            return;
        }

        banner_layout.setVisibility(View.VISIBLE);

        TextView guide_text = (TextView) banner_layout.findViewById(R.id.guide_header);
        guide_text.setText(banner.getTitle());

        // The action text row appears only for non-blank text.
        if (banner.getActionText() != null && banner.getActionText().trim().length() > 0) {
            banner_layout.findViewById(R.id.guide_action).setVisibility(View.VISIBLE);
            TextView guide_action = (TextView) banner_layout.findViewById(R.id.guide_action);
            guide_action.setText(banner.getActionText());
        } else {
            banner_layout.findViewById(R.id.guide_action).setVisibility(View.GONE);
        }

        // Container and image are both forced to the imageSize square, and the RoundedImageView is
        // told the same size for its own drawing.
        ViewGroup bannerContainer = (ViewGroup) banner_layout.findViewById(R.id.banner_image_container);
        bannerContainer.getLayoutParams().width = imageSize;
        bannerContainer.getLayoutParams().height = imageSize;

        RoundedImageView bannerImage = (RoundedImageView) banner_layout.findViewById(R.id.banner_image);
        bannerImage.getLayoutParams().width = imageSize;
        bannerImage.getLayoutParams().height = imageSize;
        bannerImage.setLayoutWidth(imageSize);
        bannerImage.setLayoutHeight(imageSize);
        bannerImage.setOval(false);
        bannerImage.setType(2);

        // The view is tagged with its URL before the load, which is requested at screenWidth / 6
        // on each side.
        if (banner.getImageUrl() != null && banner.getImageUrl().length() > 0) {
            bannerImage.setTag(banner.getImageUrl());
            loadImage(banner.getImageUrl(), null, bannerImage, "photos", screenWidth / 6, screenWidth / 6, false);
        }
    }


    private void loadImage(String imgUrl, Bitmap defaultImg, ImageView imgView, String dir, int width, int height, boolean isTouch) {
        // Thin pass-through, so every image on the page goes through the single ImageLoader built
        // in onActivityCreated.
        imageLoader.loadImage(imgUrl, defaultImg, imgView, dir, width, height, isTouch);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // This marker is what onActivityCreated looks for before restoring any of the keys below.
        savedInstanceState.putBoolean("savedInstance", true);
        // The promo is saved only while it is applied, and the bank only with a positive id, so a
        // half-entered code or an empty bank is not restored.
        if (promoApplied)
            savedInstanceState.putSerializable("voucher", cartPromo);
        savedInstanceState.putInt("paymentType", paymentType);
        if (selectedBank != null && selectedBank.getId() > 0)
            savedInstanceState.putSerializable("bank", selectedBank);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Set before the listener is removed, so a promo result arriving during teardown is
        // already ignored by handlePromoResult.
        destroyed = true;
        OrderRequests.removeListener(this);
        super.onDestroy();
    }

    private void setupViews() {

        // Glyphs and colours are loaded before any refresh method runs, since those methods only
        // copy these fields into views.
        unselectedRadioIcon = activity.getResources().getString(R.string.ziconfont_unselected_radio_button);
        selectedRadioIcon = activity.getResources().getString(R.string.ziconfont_selected_radio_button);

        unselectedCheckIcon = activity.getResources().getString(R.string.ziconfont_unselected_checkbox);
        selectedCheckIcon = activity.getResources().getString(R.string.ziconfont_selected_checkbox);

        inactiveColor = ColorStateList.valueOf(activity.getResources().getColor(R.color.color_dark_grey));
        activeColor = ColorStateList.valueOf(activity.getResources().getColor(R.color.color_green));

        disabledTextColor = ColorStateList.valueOf(activity.getResources().getColor(R.color.color_dark_grey));
        enabledTextColor = ColorStateList.valueOf(activity.getResources().getColor(R.color.color_textview_bodytext));

        // Uses whichever banner onActivityCreated left in the collection.
        showBanner(paymentMethods.getBanner());

        LinearLayout vtaContaier = (LinearLayout) rootView.findViewById(R.id.payment_options_subcontainer);
        rootView.findViewById(R.id.guide_layout).setVisibility(View.GONE);

        nameEdit = (EditText) rootView.findViewById(R.id.name);
        phoneEdit = (EditText) rootView.findViewById(R.id.phone);
        // With no key listener the phone field cannot be typed into; it is also disabled below and
        // only refreshed from preferences after phone verification.
        phoneEdit.setKeyListener(null);

        // For a 1080 px wide screen both input fields become 135 px tall.
        int editHeight = screenWidth / 8;
        ViewGroup.LayoutParams inputParams = nameEdit.getLayoutParams();
        phoneEdit.getLayoutParams().height = editHeight;
        inputParams.height = editHeight;

        nameChangeView = rootView.findViewById(R.id.name_change);
        // The link reacts only when a name is already present. It then enables the field, moves
        // the cursor to the end of the text and hides itself.
        nameChangeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (nameEdit.getText() != null && nameEdit.getText().toString().trim().length() > 0) {
                    nameEdit.setEnabled(true);
                    nameEdit.clearFocus();
                    nameEdit.requestFocus();
                    nameEdit.setSelection(nameEdit.getText().length());
                    v.setVisibility(View.GONE);
                }
            }
        });

        // The name and phone are prefilled from the shared preferences, defaulting to empty
        // strings.
        String name = prefs.getString("username", "");
        nameEdit.setText(name);

        nameChangeView.setVisibility(View.VISIBLE);
        nameEdit.setEnabled(true);

        phoneEdit.setText(prefs.getString("phone", ""));
        phoneEdit.setEnabled(false);

        LinearLayout proceedContainer = (LinearLayout) rootView.findViewById(R.id.action_button);
        // The whole action bar is the pay button. Whether it is enabled is decided by
        // updatePayButton.
        proceedContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                proceed();
            }
        });

        // initCostViews needs costContainer, and setupPaymentViews writes into
        // billAmountContainer, which initCostViews binds. That is why these three steps run in
        // this order.
        costContainer = rootView.findViewById(R.id.cost_container);
        initCostViews();
        setupPaymentViews();
    }

    final void showSelectCardDialog() {
        // Nothing happens without saved cards. The card row click then only selects card as the
        // method.
        if (paymentMethods.getSavedCards() != null && paymentMethods.getSavedCards().size() > 0) {
            DialogFragment fragment = SelectCardDialogFragment.newInstance(paymentMethods, this);
            fragment.show(activity.getFragmentManager(), "SelectCardDialog");
            try {
                // Runs the pending show transaction now, so getDialog returns the created dialog
                // instead of null.
                getFragmentManager().executePendingTransactions();
                Dialog popup = fragment.getDialog();
                popup.setCanceledOnTouchOutside(true);

                // Platform dialog parts are looked up by their android ids. Each lookup may find
                // nothing, so each is null-checked. Any other failure is caught and logged, and
                // the dialog keeps its default look.
                View dividerView = popup.findViewById(popup.getContext().getResources().getIdentifier(
                        "android:id/titleDivider", "id", "android"));
                if (dividerView != null) {
                    dividerView.getLayoutParams().height = (int) getResources().getDimension(
                            R.dimen.ordersdk_height0_5);
                    dividerView.setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
                }

                View titleView = popup.findViewById(popup.getContext().getResources().getIdentifier("android:id/topPanel", "id", "android"));
                if (titleView != null) {
                    // On a 1080 px screen this gives 27 px side padding and 135 px top padding.
                    titleView.setPadding(screenWidth / 40, 5 * screenWidth / 40, screenWidth / 40, 0);
                    titleView.setBackgroundResource(R.color.color_transparent);
                }

                View dialogMessage = popup.findViewById(popup.getContext().getResources().getIdentifier("android:id/customPanel", "id", "android"));
                if (dialogMessage != null) {
                    dialogMessage.setPadding(screenWidth / 40, 0, screenWidth / 40, 5 * screenWidth / 40);
                    dialogMessage.setBackgroundResource(R.color.color_transparent);
                }

                View parent = popup.findViewById(popup.getContext().getResources().getIdentifier("android:id/parentPanel", "id", "android"));
                if (parent != null) {
                    // 17 == Gravity.CENTER
                    ((FrameLayout.LayoutParams) parent.getLayoutParams()).gravity = 17;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void findSelfWallet() {
        // Reset first, so a refreshed wallet list without a "self" entry clears the credits
        // wallet. The first "self" wallet in list order wins.
        selfWallet = null;
        if (paymentMethods.getWallets() != null) {
            for (Wallet w : paymentMethods.getWallets()) {
                if (w.getType() != null && w.getType().equals("self")) {
                    selfWallet = w;
                    break;
                }
            }
        }
    }

    void updateWallets(ArrayList<Wallet> wallets) {
        // For every incoming wallet, each list entry with the same id is replaced by it, and
        // selectedWallet is repointed when the ids match and are positive. Wallets with no
        // matching id are not added.
        for (Wallet w : wallets) {
            if (selectedWallet != null && selectedWallet.getId() > 0 && selectedWallet.getId() == w.getId()) {
                selectedWallet = w;
            }

            for (int i = 0; i < paymentMethods.getWallets().size(); i++) {
                if (w.getId() == paymentMethods.getWallets().get(i).getId()) {
                    paymentMethods.getWallets().set(i, w);
                }
            }
        }
    }

    void refreshWallets(ArrayList<Wallet> wallets) {
        // A null list is ignored. Otherwise the list is replaced and the credits wallet re-found.
        // selectedWallet keeps its old object.
        if (wallets != null) {
            paymentMethods.setWallets(wallets);

            findSelfWallet();
        }
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden on every back press while attached. Back is consumed only when
        // isDominos is set and a promo is applied; then the user is asked about removing the promo
        // first.
        if (isAdded()) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            if (isDominos) {
                backHandled = false;
                if (promoApplied) {
                    showAlert("", getResources().getString(R.string.remove_promo_code));
                    return true;
                }
            }
        }
        // Logged only when the press is not consumed. Returning false lets the host handle back
        // normally.
        Analytics.trackEvent(activity, "O2_CHECKOUT_FLOW", "Back", "Pay");

        return false;
    }

    final void showAlert(String title, String msg) {
        // The "no" text sits on the positive button and "yes" on the negative one. Yes only
        // removes the promo through cancel() and the page stays, so the next back press passes
        // through.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        backHandled = false;
                    }
                })
                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        backHandled = true;
                        cancel();
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onNewArguments(Bundle args) {
        // Only a case-insensitive "REFRESH_WALLETS" action is handled, and only while the fragment
        // is added. Anything else returns false so the caller can deal with it.
        if (args == null || !args.containsKey("action") || !args.getString("action", "").equalsIgnoreCase("REFRESH_WALLETS") || !isAdded()) {
            return false;
        }

        // Returning true reports the arguments as consumed. The wallet list is refreshed on the
        // pool in the background.
        new WalletRefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return true;
    }

    @Override
    public void onResume() {
        // Logged on every resume, including the first.
        Analytics.logEvent("paymentsPage", "pageView", new HashMap<String, Object>());
        // rootView is set in onActivityCreated, which runs before the first onResume, so the
        // payment data is fetched on each resume.
        if (rootView != null) {
            new FetchPaymentsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private boolean validateName() {
        // Only a name that is blank after trimming fails. The field is marked, the page scrolled
        // to the top, the name change link clicked and a toast shown.
        boolean isValid = true;
        String requiredField = activity.getResources().getString(R.string.required_field);

        if (nameEdit.getText().toString().trim().equals("")) {
            nameEdit.setError(requiredField);
            ((ScrollView) rootView.findViewById(R.id.sticky_scroll_view)).smoothScrollTo(0, 0);
            if (nameChangeView != null) {
                nameChangeView.performClick();
            }
            Toast.makeText(activity, activity.getString(R.string.name_error_msg), Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        return isValid;
    }

    /**
     * proceed() does its work only while this is false.
     */
    private boolean proceeding = false;
    /**
     * When true, onRequestFinished leaves the progress overlay visible even if no payment step
     * started.
     */
    boolean keepProgressVisible = false;

    final void proceed() {
        // The name check comes first, so a blank name sends no analytics and no request.
        if (!validateName())
            return;

        if (!proceeding) {
            try {
                Analytics.trackEvent(getActivity(), "O2_CHECKOUT_FLOW", "Pay", "");
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The analytics amount is payableAmount, that is after promo and loyalty but before
            // credits.
            HashMap<String, Object> map = new HashMap<>();
            map.put("amount", payableAmount);
            map.put("paymentMode", PaymentMethodType.nameOf(paymentType));
            Analytics.logEvent("payClicked", "clickStream", map);

            // Edits the shared order in place before it is serialised, so the sent JSON lacks
            // zero-cost taxes and, when the minimum is met, the "extra" charge.
            adjustCharges();

            OrderJson orderWrapper = new OrderJson(order);
            String orderJson = orderWrapper.toString();
            OrderUtils.log("DBug", "" + orderJson);

            // At most one flag becomes true. An external wallet without a selected wallet of
            // positive id, or a paymentType of -1, sets none, and then no branch below sends
            // anything.
            boolean isNetBanking = false, isCard = false, isCOD = false, isWallet = false;
            boolean useLoyalty = false;
            if (paymentType == PaymentMethodType.NETBANKING.getValue()) {
                isNetBanking = true;
            } else if (paymentType == PaymentMethodType.CARD.getValue()) {
                isCard = true;
            } else if (paymentType == PaymentMethodType.THIRD_PARTY_WALLET.getValue() && selectedWallet != null && selectedWallet.getId() > 0) {
                isWallet = true;
            } else if (paymentType == PaymentMethodType.CASH_ON_DELVIERY.getValue()) {
                isCOD = true;
            }

            Bundle params = new Bundle();
            // The city defaults to 1 when the arguments lack "city_id".
            params.putInt("city_id", arguments.getInt("city_id", 1));
            params.putString("currency", currency);
            params.putBoolean("isCurrencySuffix", currencySuffix);
            params.putInt("res_id", resId);
            // The chosen address id is used when it is positive; otherwise the stored
            // "z_address_id", defaulting to 0.
            params.putInt("address_id", selectedAddress != null && selectedAddress.getId() > 0 ? selectedAddress.getId() : prefs.getInt("z_address_id", 0));
            params.putString("address", prefs.getString("address_string", ""));
            params.putString("name", nameEdit.getText().toString());
            params.putString("phone", phoneEdit.getText().toString());
            params.putBoolean("is_dominos", isDominos);
            params.putString("special_instructions", specialInstructions);
            params.putString("address_special_instructions", addressInstructions);
            params.putInt("phone_country_id", prefs.getInt("phone_country_id", 1));
            params.putDouble("total_amount", payableAmount);

            // Loyalty is never sent for cash on delivery, whatever updateLoyaltyDiscount showed.
            useLoyalty = loyaltyApplied == 1 && loyaltyAmount > 0 && paymentType != PaymentMethodType.CASH_ON_DELVIERY.getValue();

            params.putInt("loyalty_discount_applied", useLoyalty ? 1 : 0);

            // The voucher is left out only for cash on delivery on a non-isDominos order. For
            // example, cash with isDominos false and a promo applied sends no "voucher_code".
            if (promoApplied && cartPromo != null && !(isCOD && !isDominos)) {
                params.putString("voucher_code", cartPromo.getCode());
            }
            // On an exception or OutOfMemoryError, memory is freed and the put retried once. A
            // second failure is ignored, and the bundle then goes on without "order".
            try {
                params.putString("order", orderJson);
            } catch (Exception e) {
                OrderUtils.freeMemory(activity);
                try {
                    params.putString("order", orderJson);
                } catch (Exception | OutOfMemoryError e1) {

                }
            } catch (OutOfMemoryError e) {
                OrderUtils.freeMemory(activity);
                try {
                    params.putString("order", orderJson);
                } catch (Exception | OutOfMemoryError e1) {

                }
            }
            params.putSerializable("selectedAddress", selectedAddress);
            params.putSerializable("paymentMethodsCollection", paymentMethods);

            // Credits with card or netbanking pay through the self wallet. Example: payable 500
            // with a balance of 120 gives recharge_amount 380, taken by netbanking or card. A
            // balance of 500 or more places the order straight from the wallet. Each branch clones
            // params, so the shared base bundle is not altered.
            if (useCredits && selfWallet != null && (isNetBanking || isCard)) {
                Bundle walletParams = (Bundle) params.clone();
                walletParams.putString("payment_method_type", "wallet");
                walletParams.putString("wallet_type", "self");
                walletParams.putString("payment_method_id", "" + selfWallet.getId());

                if (payableAmount > selfWallet.getBalance()) {
                    //recharge required
                    walletParams.putDouble("recharge_amount", payableAmount - selfWallet.getBalance());
                    walletParams.putInt("recharge", 1);
                    if (isNetBanking) {
                        walletParams.putString("recharge_method_type", "netbanking");
                        addBankParams(walletParams);
                    } else if (isCard) {
                        walletParams.putString("recharge_method_type", "card");
                        openCardFlow(walletParams);
                    }
                } else {
                    //No recharge required
                    OrderRequests.placeOrder(activity, walletParams);
                }
            } else if (isNetBanking) {
                Bundle walletParams = (Bundle) params.clone();
                walletParams.putString("payment_method_type", "netbanking");

                // A zero payable, for example after a full promo, places the order without asking
                // for a bank.
                if (payableAmount > 0) {
                    addBankParams(walletParams);
                } else {
                    OrderRequests.placeOrder(activity, walletParams);
                }

            } else if (isCard) {
                Bundle walletParams = (Bundle) params.clone();
                walletParams.putString("payment_method_type", "card");

                // A zero payable skips the card screens and places the order directly.
                if (payableAmount > 0) {
                    openCardFlow(walletParams);
                } else {
                    OrderRequests.placeOrder(activity, walletParams);
                }
            } else if (isWallet) {
                Bundle walletParams = (Bundle) params.clone();
                walletParams.putString("payment_method_type", "wallet");
                walletParams.putString("wallet_type", selectedWallet.getType());

                // Example: payable 300 with a wallet balance of 50 opens the recharge fragment
                // with recharge_amount 250. A balance of 300 or more pays directly through
                // payWithWallet.
                if (payableAmount > 0) {
                    if (selectedWallet.getBalance() < payableAmount) {
                        //recharge required
                        walletParams.putDouble("recharge_amount", payableAmount - selectedWallet.getBalance());
                        walletParams.putInt("recharge", 1);
                        walletParams.putString("recharge_method_type", selectedWallet.getType());
                        walletParams.putSerializable("wallet", selectedWallet);

                        ExternalWalletRechargeFragment fragment = new ExternalWalletRechargeFragment();
                        fragment.setArguments(walletParams);
                        getFragmentManager().beginTransaction().replace(R.id.fragment, fragment).addToBackStack(null).commit();
                    } else {
                        //No recharge required
                        payWithWallet(walletParams);
                    }
                } else {
                    OrderRequests.placeOrder(activity, walletParams);
                }
            } else if (isCOD) {
                // Cash needs no further step, so the order is placed at once with type "cash".
                Bundle codParams = (Bundle) params.clone();
                codParams.putString("payment_method_type", "cash");

                OrderRequests.placeOrder(activity, codParams);
            }
        }
    }

    private void adjustCharges() {
        OrderItem delivery = new OrderItem();
        // The "extra" charge is looked up only when the order total reaches the minimum amount.
        // Otherwise remove is called with a freshly built item instead of one from the list.
        if (originalTotal >= minOrderAmount) {
            for (OrderItem charge : order.getCharges()) {
                if (charge.getType().equals("extra")) {
                    delivery = charge;
                    break;
                }
            }
        }

        order.getCharges().remove(delivery);

        // Non-positive taxes are collected first and removed after the loop, since removing inside
        // the for-each would throw ConcurrentModificationException.
        ArrayList<OrderItem> taxToRemove = new ArrayList<>();
        for (OrderItem tax : order.getTaxes()) {
            if (tax.getTotal_cost() > 0)
                continue;
            taxToRemove.add(tax);
        }

        if (!taxToRemove.isEmpty()) {
            order.getTaxes().removeAll(taxToRemove);
        }
    }

    private void setupPaymentViews() {
        // Payment rows are screenWidth / 7 high; a 1080 px screen gives 154 px.
        int height = screenWidth / 7;

        cashOnDeliveryContainer = rootView.findViewById(R.id.cash_on_delivery_container);
        walletContainer = rootView.findViewById(R.id.wallet_container);
        cardContainer = rootView.findViewById(R.id.card_container);
        netbankingContainer = rootView.findViewById(R.id.netbanking_container);
        creditsContainer = rootView.findViewById(R.id.credits_container);

        cashOnDeliveryContainer.getLayoutParams().height = height;
        walletContainer.getLayoutParams().height = height;
        cardContainer.getLayoutParams().height = height;
        netbankingContainer.getLayoutParams().height = height;

        if (OrderUtils.isPromoUnblocked() && !OrderUtils.isPromoUnblocked()) {
            rootView.findViewById(R.id.add_promo_header).setVisibility(View.GONE);
            rootView.findViewById(R.id.promo_invalid_cod).setVisibility(View.GONE);
            rootView.findViewById(R.id.add_promo_subcontainer).setVisibility(View.GONE);
        } else {
            // Tapping the cash-only promo notice explains the restriction through
            // showNoPromoDialog, which stays silent when promoAllowedWithCod is true.
            rootView.findViewById(R.id.promo_invalid_cod).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoPromoDialog();
                }
            });

            // When OrderUtils does not allow promos and the order is not isDominos, a row-high
            // blocker covers the promo entry and taps on it show the no-promo dialog. An unblocked
            // state removes the blocker again.
            if (!OrderUtils.isPromoAllowed(activity) && !isDominos) {
                if (!OrderUtils.isPromoUnblocked()) {
                    rootView.findViewById(R.id.promo_container_blocker_view).getLayoutParams().height = height;
                    rootView.findViewById(R.id.promo_container_blocker_view).setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.promo_container_blocker_view).setEnabled(true);
                    rootView.findViewById(R.id.promo_container_blocker_view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNoPromoDialog();
                        }
                    });
                } else {
                    if (OrderUtils.isPromoUnblocked()) {
                        //don't block anything
                    }

                    rootView.findViewById(R.id.promo_container_blocker_view).setEnabled(false);
                    rootView.findViewById(R.id.promo_container_blocker_view).setVisibility(View.GONE);
                }
            } else {
                rootView.findViewById(R.id.promo_container_blocker_view).setEnabled(false);
                rootView.findViewById(R.id.promo_container_blocker_view).setVisibility(View.GONE);
            }
            rootView.findViewById(R.id.add_promo_subcontainer).getLayoutParams().height = height;
        }

        // On the first pass walletEnabled still holds its default false, so the netbanking
        // separator is hidden here. updatePaymentOptions later sets it from that option's
        // visibility.
        if (!walletEnabled) {
            rootView.findViewById(R.id.netbanking_separator_container).setVisibility(View.GONE);
        }
        creditsContainer.getLayoutParams().height = height;

        // All four rows start enabled. updatePaymentOptions, which runs after this, sets their
        // real states.
        cashOnDeliveryContainer.setEnabled(true);
        walletContainer.setEnabled(true);
        cardContainer.setEnabled(true);
        netbankingContainer.setEnabled(true);

        // The first total entry seeds payableAmount, originalTotal and netPayable alike and is
        // shown as the bill amount. Without a total entry they all stay at 0.
        if (order != null && order.getTotal() != null && !order.getTotal().isEmpty()) {
            payableAmount = order.getTotal().get(0).getTotal_cost();
            originalTotal = payableAmount;
            netPayable = payableAmount;

            ((TextView) billAmountContainer.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(currency, originalTotal, currencySuffix));
        }

        // Each change link opens its picker. The container clicks also trigger these links unless
        // the container is tagged "forced".
        rootView.findViewById(R.id.card_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectCardDialog();
            }
        });

        rootView.findViewById(R.id.netbanking_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNetBankingSelection();
            }
        });

        rootView.findViewById(R.id.wallet_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWalletSelection();
            }
        });

        updateCreditsText();
    }

    final void openNetBankingSelection() {
        // The shared container activity opens the bank list, with mode 1 and the current bank id
        // when positive. The picked id comes back as "bankId" under REQUEST_NETBANKING.
        Intent intent = new Intent(activity, ZFragmentContainerActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("NetBankingFragment", true);
        b.putInt("mode", 1);
        b.putSerializable("paymentMethodsCollection", paymentMethods);
        if (selectedBank != null && selectedBank.getId() > 0)
            b.putInt("selected_bank_id", selectedBank.getId());
        intent.putExtras(b);
        startActivityForResult(intent, REQUEST_NETBANKING);
    }

    final void openWalletSelection() {
        // The current wallet is passed only when it has a positive id and a type. The picked
        // wallet comes back in onActivityResult under REQUEST_WALLET.
        Intent intent = new Intent(activity, ZFragmentContainerActivity.class);
        Bundle b = new Bundle();
        b.putBoolean("WalletSelectionFragment", true);


        if (selectedWallet != null && selectedWallet.getId() > 0 && selectedWallet.getType() != null) {
            b.putSerializable("selected_wallet", selectedWallet);
        }
        b.putSerializable("paymentMethodsCollection", paymentMethods);
        b.putInt("restaurant_city_id", restaurantCityId);
        intent.putExtras(b);
        PaymentDetailsFragment.this.startActivityForResult(intent, REQUEST_WALLET);
    }

    final void showNoPromoDialog() {
        // The notice is shown only when promos are not allowed with cash.
        if (!promoAllowedWithCod) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(getString(R.string.no_promo_cod));
            alert.setPositiveButton(activity.getResources().getString(R.string.ok), null);

            alert.show();
        }
    }

    final void showCreditsDisabledDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setMessage(getString(R.string.credits_disabled));
        alert.setPositiveButton(activity.getResources().getString(R.string.ok), null);

        alert.show();
    }

    private void setupActionBar() {
        // The cast requires the host to be an ActionBarActivity; any other host throws
        // ClassCastException here.
        ActionBar ab = ((ActionBarActivity) activity).getSupportActionBar();

        ToolbarHelper.setTitle(activity.getResources().getString(R.string.payment_details), activity);

        ab.setDisplayHomeAsUpEnabled(false);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void setupListeners() {
        ((EditText) rootView.findViewById(R.id.promo_text)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard applies the code, just like the apply button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    applyPromo(v);
                    return true;
                }
                return false;
            }
        });

        rootView.findViewById(R.id.promo_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opening the entry clears the field unless a promo is applied, so the "title
                // (code)" label of an applied promo is not wiped.
                promoEntryOpen = true;
                if (cartPromo == null || !promoApplied) {
                    ((TextView) rootView.findViewById(R.id.promo_text)).setText("");
                }
            }
        });

        rootView.findViewById(R.id.promo_text).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // As soon as the promo field gains focus, focus is handed to the page's root view.
                if (hasFocus) {
                    rootView.requestFocus();
                }
            }
        });

        creditsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling credits changes both the method states (full coverage disables the
                // other rows) and the totals, so both refreshes run in that order.
                if (creditsActive) {
                    useCredits = !useCredits;
                    refreshPaymentSelection();
                    refreshTotals();
                } else {
                    showCreditsDisabledDialog();
                }
            }
        });

        cashOnDeliveryContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cash has no picker, so it is only selected and totals refreshed, without
                // re-running the promo check.
                silentPaymentSelect(PaymentMethodType.CASH_ON_DELVIERY.getValue());
            }
        });

        netbankingContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int selected = PaymentMethodType.NETBANKING.getValue();
                // batchPaymentSelect selects netbanking and re-applies the promo for the new
                // method. The bank picker then opens unless the click was the programmatic one
                // that onActivityResult makes after a bank was picked, which sets the "forced"
                // tag.
                batchPaymentSelect(selected);
                if (!(v.getTag() instanceof String && ((String) v.getTag()).equalsIgnoreCase("forced"))) {
                    rootView.findViewById(R.id.netbanking_change).performClick();
                }
            }
        });

        walletContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int selected = PaymentMethodType.THIRD_PARTY_WALLET.getValue();
                // Same pattern as netbanking: select, re-apply the promo, then open the wallet
                // picker unless the tag is "forced".
                batchPaymentSelect(selected);
                if (!(v.getTag() instanceof String && ((String) v.getTag()).equalsIgnoreCase("forced"))) {
                    rootView.findViewById(R.id.wallet_change).performClick();
                }
            }
        });

        cardContainer.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                int selected = PaymentMethodType.CARD.getValue();
                // Same pattern for cards. Here the change link opens the saved-card dialog, which
                // does nothing without saved cards.
                batchPaymentSelect(selected);
                if (!(v.getTag() instanceof String && ((String) v.getTag()).equalsIgnoreCase("forced"))) {
                    rootView.findViewById(R.id.card_change).performClick();
                }
            }
        });

        ((TextView) rootView.findViewById(R.id.promo_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // The apply button is enabled only while it is visible and the field holds
                // non-blank text. It is hidden while a promo is applied.
                if (rootView.findViewById(R.id.apply_promo).getVisibility() == View.VISIBLE
                        && ((TextView) rootView.findViewById(R.id.promo_text)).getText().toString().trim().length() > 0) {
                    rootView.findViewById(R.id.apply_promo).setEnabled(true);
                } else {
                    rootView.findViewById(R.id.apply_promo).setEnabled(false);
                }
            }
        });

        rootView.findViewById(R.id.apply_promo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyPromo(v);
            }
        });

        rootView.findViewById(R.id.cancel_promo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        activity.findViewById(R.id.fragment_container).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                // Example: a root height of 1920 and r.bottom of 1120 give keypadHeight 800. A
                // container measured at 1700 then gets a scroll view height of 900, keeping the
                // bottom of the page above the keyboard.
                Rect r = new Rect();
                // This local rootView is the host's fragment container, not the page field of the
                // same name.
                View rootView = activity.findViewById(R.id.fragment_container);
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                ScrollView view = (ScrollView) rootView.findViewById(R.id.sticky_scroll_view);
                // The listener stays on the host after this page is replaced (card, tracking page).
                if (view == null) {
                    return;
                }
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Laid out again only when the height changes; otherwise every layout would ask
                // for the next one.
                if (params.height != rootView.getMeasuredHeight() - keypadHeight) {
                    params.height = rootView.getMeasuredHeight() - keypadHeight;
                    view.requestLayout();
                }
            }
        });
    }

    final void cancel() {

        // Returns the promo entry to its editable state, hides the promo cost row and drops the
        // code. refreshTotals then recomputes payable without the discount.
        rootView.findViewById(R.id.cancel_promo).setVisibility(View.GONE);
        rootView.findViewById(R.id.promo_container).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.promo_text)).setText("");
        ((EditText) rootView.findViewById(R.id.promo_text)).clearFocus();

        ((EditText) rootView.findViewById(R.id.promo_text)).setEnabled(true);
        ((EditText) rootView.findViewById(R.id.promo_text)).setFocusable(true);
        ((EditText) rootView.findViewById(R.id.promo_text)).setFocusableInTouchMode(true);
        ((EditText) rootView.findViewById(R.id.promo_text)).setClickable(true);
        rootView.findViewById(R.id.apply_promo).setVisibility(View.VISIBLE);
        promoApplied = false;
        cartPromo = null;

        refreshTotals();
    }

    void applyPromo(View v) {
        Analytics.trackEvent(activity, "O2_PAYMENTS_PAGE", "Promo", "Apply");
        // The code is trimmed and checked against the vertical of the currently chosen method, so
        // switching methods through batchPaymentSelect re-validates the same code.
        if (promoEntryOpen) {
            rootView.findViewById(R.id.promo_text).clearFocus();
            try {
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String code = ((TextView) rootView.findViewById(R.id.promo_text)).getText().toString().trim();
            String vertical = PaymentMethodType.fromValue(paymentType).getVertical();

            // Non-isDominos orders validate the voucher against the restaurant id. isDominos
            // orders go through AddCouponTask instead. Both run on the thread pool.
            if (!isDominos) {
                new VoucherValidationTask(this, code, resId + "", vertical).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new AddCouponTask(this, code).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void showErrorDialog(final String title, final String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // The listener does nothing beyond the default dismissal.
            public void onClick(DialogInterface dialog, int which) {
            }
        })
                .show();
    }

    final void refreshPaymentSelection() {
        if (rootView != null) {
            // Credits are handled first. When they cover the whole payable (for example payable
            // 200, balance 250), every other method is greyed out. When credits are used but fall
            // short, the method rows keep whatever state they had.
            boolean isPaidByCredits = false;
            if (useCredits && selfWallet != null) {
                ((TextView) rootView.findViewById(R.id.credits_selector)).setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.credits_selector)).setText(selectedCheckIcon);

                if (payableAmount <= selfWallet.getBalance()) {
                    isPaidByCredits = true;
                    disableCard();
                    disableNetbanking();
                    disableWallet();
                    disableCashOnDelivery();
                }
            } else {
                ((TextView) rootView.findViewById(R.id.credits_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.credits_selector)).setText(unselectedCheckIcon);

                // Without credits, each enabled method is restored from its flag; disabled methods
                // are left as updatePaymentOptions set them.
                updateCashOnDeliveryUi();
                updateCardUi();
                updateNetbankingUi();
                updateWalletUi();
            }

            // Exactly one selector gets the filled radio glyph. A paymentType of -1 matches no
            // branch and leaves the icons as they were.
            if (paymentType == PaymentMethodType.CASH_ON_DELVIERY.getValue()) {
                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.card_selector)).setTextColor(inactiveColor);

                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setText(selectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setText(unselectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setText(unselectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.card_selector)).setText(unselectedRadioIcon);

                if (!(OrderUtils.isPromoUnblocked() && !OrderUtils.isPromoUnblocked())) {
                    // For cash, the promo entry stays available only for isDominos or when promos
                    // are allowed with cash; otherwise the notice row replaces it.
                    if (isDominos || promoAllowedWithCod) {
                        rootView.findViewById(R.id.promo_invalid_cod).setVisibility(View.GONE);
                        rootView.findViewById(R.id.add_promo_subcontainer).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.promo_invalid_cod).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.add_promo_subcontainer).setVisibility(View.GONE);
                    }
                }

                // Change links are skipped when credits pay everything, so the greyed rows keep no
                // active link.
                if (!isPaidByCredits) {
                    hideCardChange();
                    hideNetbankingChange();
                    hideWalletChange();
                }

                // Choosing cash turns credits off and clears useCredits. Switching back to card or
                // netbanking does not turn credits on again by itself.
                disableCredits();
            } else if (paymentType == PaymentMethodType.CARD.getValue()) {
                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.card_selector)).setTextColor(activeColor);

                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setText(unselectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setText(unselectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setText(unselectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.card_selector)).setText(selectedRadioIcon);

                if (!(OrderUtils.isPromoUnblocked() && !OrderUtils.isPromoUnblocked())) {
                    rootView.findViewById(R.id.promo_invalid_cod).setVisibility(View.GONE);
                    rootView.findViewById(R.id.add_promo_subcontainer).setVisibility(View.VISIBLE);
                }

                if (!isPaidByCredits) {
                    showCardChange();
                    hideNetbankingChange();
                    hideWalletChange();
                }

                // Card and netbanking allow credits, but enableCredits keeps the earlier choice,
                // which is false after any cash or wallet selection.
                enableCredits();
            } else if (paymentType == PaymentMethodType.THIRD_PARTY_WALLET.getValue()) {
                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.card_selector)).setTextColor(inactiveColor);


                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setText(unselectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setText(unselectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setText(selectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.card_selector)).setText(unselectedRadioIcon);

                if (!(OrderUtils.isPromoUnblocked() && !OrderUtils.isPromoUnblocked())) {
                    rootView.findViewById(R.id.promo_invalid_cod).setVisibility(View.GONE);
                    rootView.findViewById(R.id.add_promo_subcontainer).setVisibility(View.VISIBLE);
                }

                if (!isPaidByCredits) {
                    hideCardChange();
                    hideNetbankingChange();
                    showWalletChange();
                }

                disableCredits();
            } else if (paymentType == PaymentMethodType.NETBANKING.getValue()) {
                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.card_selector)).setTextColor(inactiveColor);

                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setText(unselectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setText(selectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setText(unselectedRadioIcon);
                ((TextView) rootView.findViewById(R.id.card_selector)).setText(unselectedRadioIcon);

                if (!(OrderUtils.isPromoUnblocked() && !OrderUtils.isPromoUnblocked())) {
                    rootView.findViewById(R.id.promo_invalid_cod).setVisibility(View.GONE);
                    rootView.findViewById(R.id.add_promo_subcontainer).setVisibility(View.VISIBLE);
                }

                if (!isPaidByCredits) {
                    hideCardChange();
                    showNetbankingChange();
                    hideWalletChange();
                }

                enableCredits();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void updatePromoUi() {
        // Expects payableAmount to have just been reset to the order total by refreshTotals, since
        // the discount is subtracted from it.
        PromoCode appliedPromo = cartPromo;

        // && binds tighter than ||: the row hides when no promo is held, or when the method is -1
        // or cash without cash promos on a non-isDominos order. cartPromo and promoApplied are
        // left as they are then.
        if ((paymentType == PaymentMethodType.CASH_ON_DELVIERY.getValue() && !promoAllowedWithCod
                || paymentType == -1) && !isDominos || appliedPromo == null) {
            promoContainer.setVisibility(View.GONE);
        } else {

            HashMap<String, Object> map = new HashMap<>();
            map.put("promoCode", appliedPromo.getCode());

            promoContainer.setVisibility(View.VISIBLE);

            if (appliedPromo.getType().equalsIgnoreCase("amount")) {
                // The discount is capped at the payable. Example: payable 150 with a 200 discount
                // shows (150) and payable becomes 0; payable 500 with 100 off gives 400.
                double discount = appliedPromo.getDiscountAmount();
                double payableGiven = payableAmount - discount;

                if (discount > 0) {
                    if (payableGiven <= 0) {
                        ((TextView) promoContainer.findViewById(R.id.cost)).setText("(" + OrderUtils.formatPrice(currency, payableAmount, currencySuffix) + ")");
                        payableGiven = 0;
                        map.put("discount", payableAmount);
                    } else {
                        ((TextView) promoContainer.findViewById(R.id.cost)).setText("(" + OrderUtils.formatPrice(currency, discount, currencySuffix) + ")");
                        map.put("discount", discount);
                    }
                } else {
                    ((TextView) promoContainer.findViewById(R.id.cost)).setText("");
                }

                payableAmount = payableGiven;

                ((EditText) rootView.findViewById(R.id.promo_text)).setEnabled(false);
                ((EditText) rootView.findViewById(R.id.promo_text)).setFocusable(false);
                ((EditText) rootView.findViewById(R.id.promo_text)).setFocusableInTouchMode(false);
                ((EditText) rootView.findViewById(R.id.promo_text)).setClickable(false);

                rootView.findViewById(R.id.promo_text).clearFocus();
                ((EditText) rootView.findViewById(R.id.promo_text)).setText(appliedPromo.getTitle() + " (" + appliedPromo.getCode() + ")");
                rootView.findViewById(R.id.cancel_promo).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.apply_promo).setVisibility(View.GONE);

                // The label shows the amount off when positive, otherwise the code and an optional
                // description.
                if (discount > 0) {
                    StringBuilder text = new StringBuilder(getResources().getString(R.string.promo_code));
                    text.append(" (" + OrderUtils.formatPriceShort(currency, discount, currencySuffix) + " " + getString(R.string.off) + ")");
                    ((TextView) promoContainer.findViewById(R.id.cost_text)).setText(text.toString());
                } else {
                    ((TextView) promoContainer.findViewById(R.id.cost_text)).setText(appliedPromo.getCode() + (appliedPromo.getDescription() != null ? " (" + appliedPromo.getDescription() + ")" : ""));
                }
                promoApplied = true;
            } else if (appliedPromo.getType().equalsIgnoreCase("percentage")) {
                float percent = appliedPromo.getDiscountPercentage();
                // The percentage applies to the first subtotal2 entry, not to the payable.
                // Example: subtotal 400 at 15% gives a discount of 60, so a payable of 520 becomes
                // 460. Exactly 100% forces the payable to 0.
                double payableGiven = payableAmount - percent * order.getSubtotal2().get(0).getTotal_cost() / 100;

                payableGiven = percent == 100 ? 0 : payableGiven;
                double discount = order.getSubtotal2() != null &&
                        order.getSubtotal2().get(0) != null ? percent * order.getSubtotal2().get(0).getTotal_cost() / 100 : 0;

                map.put("discount", discount);

                if (percent > 0) {
                    ((TextView) promoContainer.findViewById(R.id.cost)).setText("(" + OrderUtils.formatPrice(currency, discount, currencySuffix) + ")");
                } else {
                    ((TextView) promoContainer.findViewById(R.id.cost)).setText("");
                }

                payableAmount = payableGiven;

                ((EditText) rootView.findViewById(R.id.promo_text)).setEnabled(false);
                ((EditText) rootView.findViewById(R.id.promo_text)).setFocusable(false);
                ((EditText) rootView.findViewById(R.id.promo_text)).setFocusableInTouchMode(false);
                ((EditText) rootView.findViewById(R.id.promo_text)).setClickable(false);
                ((EditText) rootView.findViewById(R.id.promo_text)).setText(appliedPromo.getTitle() + " (" + appliedPromo.getCode() + ")");
                rootView.findViewById(R.id.promo_text).clearFocus();
                rootView.findViewById(R.id.cancel_promo).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.apply_promo).setVisibility(View.GONE);

                if (percent > 0) {
                    // The float's string form is split at the dot so whole percentages drop the
                    // ".0": 15.0 becomes "15", while 12.5 stays "12.5".
                    String valStr = String.valueOf(percent);
                    int intValue = Integer.parseInt(valStr.split("\\.")[0]);
                    int decValue = Integer.parseInt(valStr.split("\\.")[1]);

                    if (decValue == 0)
                        valStr = String.valueOf(intValue);

                    StringBuilder text = new StringBuilder(getResources().getString(R.string.promo_code));
                    text.append(" (" + valStr + "% " + getString(R.string.on_subtotal) + ")");
                    ((TextView) promoContainer.findViewById(R.id.cost_text)).setText(text.toString());
                } else {
                    ((TextView) promoContainer.findViewById(R.id.cost_text)).setText(appliedPromo.getCode() + (appliedPromo.getDescription() != null ? " (" + appliedPromo.getDescription() + ")" : ""));
                }
                promoApplied = true;
            } else {
                // A promo type other than amount or percentage hides the row and changes no
                // amounts.
                promoContainer.setVisibility(View.GONE);
            }

            // Logged only for promos marked valid, with the code and the discount actually shown.
            if (appliedPromo.isValid()) {
                Analytics.logEvent("ZomatoPromoApplied", "clickStream", map);
            }
        }
    }

    void handlePromoResult(PromoCode promoData) {
        if (!destroyed && isAdded()) {
            // The progress overlay is hidden for every outcome, since validation has finished
            // either way.
            rootView.findViewById(R.id.payment_detail_progress_container).setVisibility(View.GONE);
            if (promoData != null) {
                promoContainer.setVisibility(View.VISIBLE);

                // Only a valid amount or percentage promo counts as applied. A valid promo of
                // another type, an invalid promo or a null result shows an error dialog, re-opens
                // the field and sets promoApplied to false.
                if (promoData.isValid()) {
                    promoContainer.setVisibility(View.VISIBLE);
                    if (promoData.getType().equalsIgnoreCase("amount") || promoData.getType().equalsIgnoreCase("percentage")) {
                        Toast.makeText(activity, activity.getResources().getString(R.string.promo_code_applied), Toast.LENGTH_SHORT).show();
                    } else {
                        showErrorDialog("", activity.getResources().getString(R.string.promo_code_invalid));
                        promoContainer.setVisibility(View.GONE);

                        payableAmount = order.getTotal().get(0).getTotal_cost();
                        ((EditText) rootView.findViewById(R.id.promo_text)).setText("");
                        ((EditText) rootView.findViewById(R.id.promo_text)).setEnabled(true);
                        ((EditText) rootView.findViewById(R.id.promo_text)).setFocusable(true);
                        ((EditText) rootView.findViewById(R.id.promo_text)).setFocusableInTouchMode(true);
                        ((EditText) rootView.findViewById(R.id.promo_text)).setClickable(true);
                        rootView.findViewById(R.id.cancel_promo).setVisibility(View.GONE);
                        rootView.findViewById(R.id.apply_promo).setVisibility(View.VISIBLE);
                        promoApplied = false;
                        ((TextView) promoContainer.findViewById(R.id.cost_text)).setText(getResources().getString(R.string.promo_code));
                    }
                } else {
                    // An exactly empty server message falls back to the generic invalid text; any
                    // other message is shown as sent.
                    showErrorDialog("", "".equals(promoData.getMessage()) ? activity.getResources().getString(R.string.promo_code_invalid) : promoData.getMessage());
                    promoContainer.setVisibility(View.GONE);

                    payableAmount = order.getTotal().get(0).getTotal_cost();
                    ((EditText) rootView.findViewById(R.id.promo_text)).setText("");
                    ((EditText) rootView.findViewById(R.id.promo_text)).setEnabled(true);
                    ((EditText) rootView.findViewById(R.id.promo_text)).setFocusable(true);
                    ((EditText) rootView.findViewById(R.id.promo_text)).setFocusableInTouchMode(true);
                    ((EditText) rootView.findViewById(R.id.promo_text)).setClickable(true);
                    rootView.findViewById(R.id.cancel_promo).setVisibility(View.GONE);
                    rootView.findViewById(R.id.apply_promo).setVisibility(View.VISIBLE);
                    promoApplied = false;
                    ((TextView) promoContainer.findViewById(R.id.cost_text)).setText(getResources().getString(R.string.promo_code));
                }
            } else {
                showErrorDialog("", activity.getResources().getString(R.string.error_try_again));
                promoContainer.setVisibility(View.GONE);

                payableAmount = order.getTotal().get(0).getTotal_cost();
                ((EditText) rootView.findViewById(R.id.promo_text)).setText("");
                ((EditText) rootView.findViewById(R.id.promo_text)).setEnabled(true);
                ((EditText) rootView.findViewById(R.id.promo_text)).setFocusable(true);
                ((EditText) rootView.findViewById(R.id.promo_text)).setFocusableInTouchMode(true);
                ((EditText) rootView.findViewById(R.id.promo_text)).setClickable(true);
                rootView.findViewById(R.id.cancel_promo).setVisibility(View.GONE);
                rootView.findViewById(R.id.apply_promo).setVisibility(View.VISIBLE);
                promoApplied = false;
                ((TextView) promoContainer.findViewById(R.id.cost_text)).setText(getResources().getString(R.string.promo_code));
            }
            // Always recomputes, so the totals and pay button reflect the outcome whichever branch
            // ran.
            refreshTotals();
        }
    }

    @SuppressWarnings("deprecation")
    final void refreshTotals() {
        // Every recalculation restarts from the order total. That is why the promo and loyalty
        // steps can subtract from payableAmount without stacking across calls.
        payableAmount = order.getTotal().get(0).getTotal_cost();

        // The order matters: the promo comes off first, loyalty is then capped against the reduced
        // amount, and credits come off last in netPayable.
        updatePromoUi();
        updateLoyaltyDiscount();
        updateNetPayable();

        // Rounds to two decimals through text. Locale.US keeps a dot as the decimal mark, which
        // Double.valueOf needs; for example 123.456 becomes 123.46.
        payableAmount = Double.valueOf(String.format(Locale.US, "%.2f", payableAmount));
        ((TextView) totalAmountContainer.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(currency, payableAmount, currencySuffix));

        updatePayButton();
    }

    private void updateLoyaltyDiscount() {
        // Shown for card, netbanking and wallet, or for any method on isDominos orders. The shown
        // discount is capped at the payable, and the payable floors at 0: payable 80 with 100
        // loyalty shows (80) and leaves 0.
        if ((paymentType != PaymentMethodType.CASH_ON_DELVIERY.getValue() && paymentType != -1 || isDominos)
                && loyaltyAmount > 0 && loyaltyApplied == 1) {
            loyaltyContainer.setVisibility(View.VISIBLE);
            double discount = loyaltyAmount >= payableAmount ? payableAmount : loyaltyAmount;

            ((TextView) loyaltyContainer.findViewById(R.id.cost)).setText("(" + OrderUtils.formatPrice(currency, discount, currencySuffix) + ")");

            double payableGiven = payableAmount - loyaltyAmount;

            if (payableGiven <= 0) {
                payableGiven = 0;
            }

            payableAmount = payableGiven;
        } else {
            loyaltyContainer.setVisibility(View.GONE);
        }
    }

    private void updateNetPayable() {
        // Credits count only for a chosen method other than cash and a positive self-wallet
        // balance. Example: payable 300 with a balance of 120 leaves 180; a balance of 500 leaves
        // 0.
        if ((paymentType != PaymentMethodType.CASH_ON_DELVIERY.getValue() && paymentType != -1) && useCredits && selfWallet != null && selfWallet.getBalance() > 0) {
            double amount = payableAmount - selfWallet.getBalance();
            netPayable = Math.max(amount, 0);
        } else {
            netPayable = payableAmount;
        }
    }

    private void updatePayButton() {
        // An external wallet short of netPayable disables the button with an insufficient-balance
        // label, but only when its option is found and is not rechargeable; a rechargeable wallet
        // goes on to the recharge flow in proceed.
        if (paymentType == PaymentMethodType.THIRD_PARTY_WALLET.getValue() && walletEnabled && selectedWallet != null
                && selectedWallet.getBalance() < netPayable && findPaymentOption(selectedWallet.getType()) != null
                && !findPaymentOption(selectedWallet.getType()).isRechargeable()) {
            rootView.findViewById(R.id.action_button).setEnabled(false);

            rootView.findViewById(R.id.action_button).setBackgroundResource(R.color.color_dark_grey);
            ((TextView) rootView.findViewById(R.id.action_button_text)).setTextColor(getResources().getColorStateList(R.color.color_original_white));

            ((TextView) rootView.findViewById(R.id.action_button_text)).setText(activity.getResources().getString(R.string.insufficient_balance));
        } else {
            // A wallet or netbanking choice without a real selection (id below 1) disables the
            // button. Its label is still updated below.
            if ((paymentType == PaymentMethodType.THIRD_PARTY_WALLET.getValue() && (selectedWallet == null || selectedWallet.getId() < 1))
                    || (paymentType == PaymentMethodType.NETBANKING.getValue() && (selectedBank == null || selectedBank.getId() < 1))) {
                rootView.findViewById(R.id.action_button).setEnabled(false);
                ((TextView) rootView.findViewById(R.id.action_button_text)).setTextColor(getResources().getColorStateList(R.color.color_original_white));

                rootView.findViewById(R.id.action_button).setBackgroundResource(R.color.color_dark_grey);
            } else {
                rootView.findViewById(R.id.action_button).setEnabled(true);
                ((TextView) rootView.findViewById(R.id.action_button_text)).setTextColor(getResources().getColorStateList(R.color.ordersdk_white_text_selector));

                rootView.findViewById(R.id.action_button).setBackgroundResource(R.color.color_green_feedback);
            }

            // Cash shows the pay-on-delivery amount. Other methods show the amount to pay when
            // netPayable is positive, and a plain place-order label when credits or discounts
            // cover everything.
            if (paymentType == PaymentMethodType.CASH_ON_DELVIERY.getValue()) {
                ((TextView) rootView.findViewById(R.id.action_button_text)).setText(activity.getResources().getString(R.string.pay_on_delivery, OrderUtils.formatPrice(currency, netPayable, currencySuffix)));
            } else if (netPayable > 0) {
                ((TextView) rootView.findViewById(R.id.action_button_text)).setText(activity.getResources().getString(R.string.proceed_to_pay, OrderUtils.formatPrice(currency, netPayable, currencySuffix)));
            } else {
                ((TextView) rootView.findViewById(R.id.action_button_text)).setText(activity.getResources().getString(R.string.place_order));
            }
        }
    }

    public void setPaymentMethods(PaymentMethodsCollection paymentMethods) {
        this.paymentMethods = paymentMethods;

        boolean showCardSelection = false;
        // The card is chosen in three passes: the first enabled card, then any default enabled
        // card, then any card already marked selected, which wins even if disabled. Only that id
        // ends up selected, and the new-card entry is deselected.
        SavedCard dom = null;

        if (this.paymentMethods.getSavedCards() == null || this.paymentMethods.getSavedCards().isEmpty())
            showCardSelection = true;
        else
            for (SavedCard card : this.paymentMethods.getSavedCards()) {
                if (card.isEnabled()) {
                    dom = card;
                    break;
                }
            }

        // A selected new card, an empty list or no enabled card leaves the card row saying the
        // card is added on the next step, with no change link.
        if (this.paymentMethods.getSavedCards() != null && this.paymentMethods.getSavedCards().size() != 0 && !this.paymentMethods.getNewCard().isSelected() && showCardSelection == false && dom != null) {
            for (SavedCard card : this.paymentMethods.getSavedCards()) {
                if (card.isDefault() == true && card.isEnabled()) {
                    dom = card;
                    break;
                }
            }
            for (SavedCard card : this.paymentMethods.getSavedCards()) {
                if (card.isSelected()) {
                    dom = card;
                    break;
                }
            }
            for (SavedCard card : this.paymentMethods.getSavedCards()) {
                if (card.getId() == dom.getId()) {
                    card.setSelected(true);
                } else {
                    card.setSelected(false);
                }
            }
            this.paymentMethods.getNewCard().setSelected(false);
            String cardNumber = dom.getCardNumber();
            // The row becomes "number(type)" only when the type is non-blank; otherwise it keeps
            // its previous text.
            if (dom.getCardType() != null && dom.getCardType().trim().length() > 0) {
                ((TextView) rootView.findViewById(R.id.card_text)).setText(cardNumber + "(" + dom.getCardType() + ")");
            }
            rootView.findViewById(R.id.card_change).setVisibility(View.VISIBLE);

        } else {
            ((TextView) rootView.findViewById(R.id.card_text)).setText(activity.getResources().getString(R.string.add_card_on_next_step));
            rootView.findViewById(R.id.card_change).setVisibility(View.GONE);
        }
    }

    private void selectBank(int bankId) {

        // 0 means "use the collection's default bank".
        if (bankId == 0) {
            bankId = paymentMethods.getDefaultBankId();
        }

        if (paymentMethods.getBanks() != null && paymentMethods.getBanks().size() > 0) {
            for (BankItem b : paymentMethods.getBanks()) {
                // Only a bank with the matching id and status 1 is selected, and every other bank
                // is unmarked. selectedBank is only assigned on a match, so an earlier choice
                // stays in place when nothing matches.
                if (b.getId() == bankId && b.getStatus() == 1) {
                    selectedBank = b;
                    b.setSelected(true);
                } else {
                    b.setSelected(false);
                }
            }

            // An empty bank list changes nothing at all. With no usable bank while netbanking is
            // chosen, the method falls back through selectDefaultPaymentOption, which prefers
            // cash, then card, then netbanking.
            if (selectedBank != null && selectedBank.getId() > 0) {

                ((TextView) rootView.findViewById(R.id.netbanking_text)).setText(selectedBank.getName());
                rootView.findViewById(R.id.netbanking_change).setVisibility(netbankingEnabled ? View.VISIBLE : View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.netbanking_text)).setText(activity.getResources().getString(R.string.select_bank_on_next_step));
                rootView.findViewById(R.id.netbanking_change).setVisibility(View.GONE);
                if (paymentType == PaymentMethodType.NETBANKING.getValue()) {
                    selectDefaultPaymentOption();
                }
            }
        }
    }

    private void selectWallet(int walletId) {
        // 0 means "use the collection's default wallet".
        if (walletId == 0) {
            walletId = paymentMethods.getDefaultWalletId();
        }

        if (paymentMethods.getWallets() != null && paymentMethods.getWallets().size() > 0) {
            for (Wallet w : paymentMethods.getWallets()) {
                boolean isAvailable = false;

                // A wallet counts as available only when the first wallet option of its type has
                // status 1. The self wallet is never chosen here, since it pays as credits
                // instead.
                for (PaymentOption walletOption : paymentMethods.getWalletOptions()) {
                    if (walletOption.getType().equals(w.getType())) {
                        isAvailable = walletOption.getStatus() == 1;
                        break;
                    }
                }
                if (w.getId() == walletId && isAvailable && !w.getType().equals("self")) {
                    selectedWallet = w;
                    w.setSelected(true);
                } else {
                    w.setSelected(false);
                }
            }

            // Like selectBank, selectedWallet is only replaced on a match. The change link appears
            // only when a wallet is selected and the wallet option is enabled.
            if (selectedWallet != null && selectedWallet.getId() > 0) {
                ((TextView) rootView.findViewById(R.id.wallet_text)).setText(walletLabelSource(selectedWallet));
                rootView.findViewById(R.id.wallet_change).setVisibility(walletEnabled ? View.VISIBLE : View.GONE);
            } else {
                ((TextView) rootView.findViewById(R.id.wallet_text)).setText(activity.getResources().getString(R.string.select_wallet_on_next_step));
                rootView.findViewById(R.id.wallet_change).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onRequestFinished(int requestCode, int requestId, int responseCode,
                  Object object, int eventCode,
                  boolean successful, String purpose) {
        // Results are dropped once the page is detached or the activity is finishing, so no views
        // of a dead page are touched.
        if (isAdded() && !activity.isFinishing()) {

            // 2100 is the payment request
            if (requestCode == 2100) {

                // Stays true only while a payment step has taken over the screen; the progress
                // overlay is hidden otherwise.
                boolean paymentInProgress = false;
                if (successful && object != null) {
                    if (object instanceof PaymentResponse) {
                        PaymentResponse paymentResp = (PaymentResponse) object;

                        // A response code of 6 only triggers a wallet refresh, and the overlay is
                        // then hidden below.
                        if (paymentResp.getCode() == 6) {
                            new WalletRefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else if (paymentResp.getStatus() != null && paymentResp.getStatus().equalsIgnoreCase("pending")) {

                            // A pending payment continues in the web view only with a checkout
                            // URL, a response URL and a tab id, all non-blank. Without them the
                            // overlay is simply hidden.
                            if (paymentResp.getCheckoutUrl() != null && paymentResp.getCheckoutUrl().trim().length() > 0 && paymentResp.getResponseUrl() != null && paymentResp.getResponseUrl().trim().length() > 0
                                    && paymentResp.getTab() != null && paymentResp.getTab().getId() != null && paymentResp.getTab().getId().trim().length() > 0) {

                                Bundle b = new Bundle();
                                b.putString("track_id", paymentResp.getTrackId());
                                b.putString("checkout_url", paymentResp.getCheckoutUrl());
                                b.putString("response_url", paymentResp.getResponseUrl());
                                b.putString("tabId", paymentResp.getTab().getId());
                                b.putBoolean("app_should_dismiss", paymentResp.shouldAppDismiss());
                                b.putInt("time_to_dismiss", paymentResp.getTimeToDismiss());
                                // After an exception or OutOfMemoryError, memory is freed and the
                                // tab put once more. A second failure is not caught here.
                                try{
                                    b.putSerializable("tab", paymentResp.getTab());
                                }catch (Exception | OutOfMemoryError e){
                                    OrderUtils.freeMemory(activity);
                                    b.putSerializable("tab", paymentResp.getTab());
                                }

                                // The web view title follows the chosen method. The wallet title
                                // falls back to an empty name.
                                if (paymentType == PaymentMethodType.CARD.getValue()) {
                                    b.putString("title", activity.getResources().getString(R.string.card_verification));
                                } else if (paymentType == PaymentMethodType.NETBANKING.getValue()) {
                                    b.putString("title", activity.getResources().getString(R.string.netbanking));
                                } else if (paymentType == PaymentMethodType.THIRD_PARTY_WALLET.getValue()) {
                                    b.putString("title", activity.getResources().getString(R.string.wallet_payment, selectedWallet != null && selectedWallet.getName() != null ? selectedWallet.getName() : ""));
                                }

                                try {
                                    PaymentWebview fragment = new PaymentWebview();
                                    fragment.setArguments(b);

                                    paymentInProgress = true;
                                    // The web view replaces this page in R.id.fragment and is
                                    // added to the back stack. A failed commit resets the flag so
                                    // the overlay is hidden.
                                    activity.getFragmentManager().beginTransaction().replace(R.id.fragment, fragment, "PaymentWebview").addToBackStack(null).commit();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    paymentInProgress = false;
                                }
                            }
                        } else if (paymentResp.getStatus() != null && paymentResp.getStatus().equalsIgnoreCase("success") && paymentResp.getTab() != null &&
                                paymentResp.getTab().getId() != null && paymentResp.getTab().getId().trim().length() > 0) {

                            // A success with a tab id hands off to OrderUtils.handlePaymentSuccess
                            // and keeps the overlay up.
                            paymentInProgress = true;
                            OrderUtils.handlePaymentSuccess(activity, paymentResp);
                        }
                    }
                }

                if (!paymentInProgress && !keepProgressVisible) {
                    rootView.findViewById(R.id.payment_detail_progress_container).setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onRequestStarted(int requestCode, int eventCode,
                  String purpose, Object object) {
        if (isAdded()) {

            if (requestCode == 2100) {
                // Alpha is reset to 1 in case the overlay was faded earlier, so the payment
                // request always shows a solid progress view.
                rootView.findViewById(R.id.payment_detail_progress_container).setAlpha(1f);
                rootView.findViewById(R.id.payment_detail_progress_container).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_WALLET) {
            if ((resultCode == WALLET_SELECTED_RESULT || resultCode == WALLET_RECHARGED_RESULT)) {
                // Nothing changes unless the result carries a Wallet under "wallet".
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("wallet") && data.getExtras().getSerializable("wallet") instanceof Wallet) {
                    Wallet w = (Wallet) data.getExtras().getSerializable("wallet");

                    // A returned collection replaces the current one before the wallet is added to
                    // it, so the addition lands in the new list.
                    if (data.getExtras().containsKey("paymentMethodsCollection")) {
                        paymentMethods = (PaymentMethodsCollection) data.getExtras().getSerializable("paymentMethodsCollection");
                    }

                    // A returned self wallet is ignored. A newly selected wallet is appended, then
                    // selected by id. The "forced" click selects the wallet method and re-applies
                    // the promo without reopening the picker.
                    if (w.getType() != null && !w.getType().equals("self")) {
                        if (resultCode == WALLET_SELECTED_RESULT) {
                            paymentMethods.getWallets().add(w);
                        }
                        selectWallet(w.getId());

                        if (walletEnabled) {
                            rootView.findViewById(R.id.wallet_container).setTag("forced");
                            rootView.findViewById(R.id.wallet_container).performClick();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_NETBANKING) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("bankId")) {
                    int bankId = data.getExtras().getInt("bankId", 0);
                    // Only a positive bank id is applied. The "forced" click then selects
                    // netbanking without reopening the bank list.
                    if (bankId > 0) {
                        selectBank(bankId);

                        if (netbankingEnabled) {
                            rootView.findViewById(R.id.netbanking_container).setTag("forced");
                            rootView.findViewById(R.id.netbanking_container).performClick();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_PHONE_VERIFY) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("phone_verification_complete")
                        && data.getExtras().getBoolean("phone_verification_complete", false)) {

                    // Pay is retried only when the preferences confirm the phone is verified, with
                    // the phone field refreshed first.
                    if (prefs.getBoolean("is_phone_verified", false)) {

                        phoneEdit.setText(prefs.getString("phone", ""));
                        proceed();
                    }
                }
            }
        }

        // Called last, so this page's handling runs before the base class sees the result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    final void updateCreditsText() {
        // Shows the self wallet's balance text when non-blank, and a default balance string
        // otherwise.
        if (selfWallet != null && selfWallet.getBalanceText() != null && selfWallet.getBalanceText().trim().length() > 0) {
            ((TextView) rootView.findViewById(R.id.credits_text)).setText(selfWallet.getBalanceText());
        } else {
            ((TextView) rootView.findViewById(R.id.credits_text)).setText(activity.getResources().getString(R.string.zwallet_default_balance));
        }
    }

    final void updateWalletText() {
        // The text container is always made visible. A selected wallet without balance text keeps
        // its current label.
        rootView.findViewById(R.id.wallet_text_container).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.wallet_text).setVisibility(View.VISIBLE);
        if (selectedWallet != null && selectedWallet.getId() > 0) {
            if (selectedWallet.getBalanceText() != null && selectedWallet.getBalanceText().trim().length() > 0) {
                ((TextView) rootView.findViewById(R.id.wallet_text)).setText(walletLabelSource(selectedWallet));
            }
        } else {
            ((TextView) rootView.findViewById(R.id.wallet_text)).setText(activity.getResources().getString(R.string.select_wallet_on_next_step));
        }
    }

    private String walletLabelSource(Wallet wallet) {
        // Gives "name (balance)" when the balance text is non-blank and the plain name otherwise;
        // for example a wallet named "Wallet A" with balance text "50.00" gives "Wallet A
        // (50.00)". A missing wallet or name gives "".
        if (wallet == null || wallet.getName() == null) {
            return "";
        }

        return wallet.getBalanceText() != null && wallet.getBalanceText().trim().length() > 0 ? wallet.getName() + " (" + wallet.getBalanceText() + ")" : wallet.getName();
    }

    private void setCreditsVisible(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.credits_header_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.credits_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.credits_separator).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.credits_header_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.credits_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.credits_separator).setVisibility(View.GONE);
        }
    }

    private void silentPaymentSelect(int selected) {
        // The selection is refreshed before the totals because choosing cash or a wallet clears
        // useCredits, and updateNetPayable reads that flag.
        paymentType = selected;

        refreshPaymentSelection();
        refreshTotals();
    }

    private void batchPaymentSelect(int selected) {
        silentPaymentSelect(selected);
        // The click reaches applyPromo, which re-checks the entered code for the new method's
        // vertical. Before the promo field was ever tapped, it only logs analytics.
        rootView.findViewById(R.id.apply_promo).performClick();
    }

    private void updateCashOnDeliveryUi() {
        // A disabled cash option is left untouched, so only options updatePaymentOptions enabled
        // come back after credits stop covering the order.
        if (cashOnDeliveryEnabled) {
            ((TextView) rootView.findViewById(R.id.cash_on_delivery_text)).setTextColor(enabledTextColor);
            cashOnDeliveryContainer.setEnabled(true);

            if (paymentType == PaymentMethodType.CASH_ON_DELVIERY.getValue()) {
                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setText(selectedRadioIcon);
            } else {
                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setText(unselectedRadioIcon);
            }

            cashOnDeliveryContainer.setAlpha(1f);
        }
    }

    private void disableCashOnDelivery() {
        ((TextView) rootView.findViewById(R.id.cash_on_delivery_text)).setTextColor(disabledTextColor);

        ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setTextColor(inactiveColor);
        ((TextView) rootView.findViewById(R.id.cash_on_delivery_selector)).setText(unselectedRadioIcon);

        // cashOnDeliveryEnabled is not changed, so updateCashOnDeliveryUi can restore the row once
        // credits no longer cover the payable.
        cashOnDeliveryContainer.setEnabled(false);

        cashOnDeliveryContainer.setAlpha(0.5f);
    }

    private void updateCardUi() {
        if (cardEnabled) {
            // The change link reappears only when saved cards exist.
            showCardChange();

            ((TextView) rootView.findViewById(R.id.card_text)).setTextColor(enabledTextColor);
            cardContainer.setEnabled(true);

            if (paymentType == PaymentMethodType.CARD.getValue()) {
                ((TextView) rootView.findViewById(R.id.card_selector)).setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.card_selector)).setText(selectedRadioIcon);
            } else {
                ((TextView) rootView.findViewById(R.id.card_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.card_selector)).setText(unselectedRadioIcon);
            }

            cardContainer.setAlpha(1f);
        }
    }

    private void disableCard() {
        ((TextView) rootView.findViewById(R.id.card_text)).setTextColor(disabledTextColor);

        ((TextView) rootView.findViewById(R.id.card_selector)).setTextColor(inactiveColor);
        ((TextView) rootView.findViewById(R.id.card_selector)).setText(unselectedRadioIcon);

        cardContainer.setEnabled(false);

        cardContainer.setAlpha(0.5f);
        // The card change link is hidden along with the row, as netbanking's is below.
        hideCardChange();
    }

    private void updateNetbankingUi() {
        if (netbankingEnabled) {
            // showNetbankingChange needs only a non-null selectedBank, whatever its id.
            showNetbankingChange();

            ((TextView) rootView.findViewById(R.id.netbanking_text)).setTextColor(enabledTextColor);
            netbankingContainer.setEnabled(true);

            if (paymentType == PaymentMethodType.NETBANKING.getValue()) {
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setText(selectedRadioIcon);
            } else {
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.netbanking_selector)).setText(unselectedRadioIcon);
            }

            netbankingContainer.setAlpha(1f);
        }
    }

    private void disableNetbanking() {
        ((TextView) rootView.findViewById(R.id.netbanking_text)).setTextColor(disabledTextColor);

        ((TextView) rootView.findViewById(R.id.netbanking_selector)).setTextColor(inactiveColor);
        ((TextView) rootView.findViewById(R.id.netbanking_selector)).setText(unselectedRadioIcon);

        netbankingContainer.setEnabled(false);

        netbankingContainer.setAlpha(0.5f);
        hideNetbankingChange();
    }

    private void updateWalletUi() {
        // Unlike card and netbanking, the wallet change link is not touched here;
        // refreshPaymentSelection and selectWallet manage it.
        if (walletEnabled) {
            ((TextView) rootView.findViewById(R.id.wallet_text)).setTextColor(enabledTextColor);
            walletContainer.setEnabled(true);

            if (paymentType == PaymentMethodType.THIRD_PARTY_WALLET.getValue()) {
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setText(selectedRadioIcon);
            } else {
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.wallet_selector)).setText(unselectedRadioIcon);
            }

            walletContainer.setAlpha(1f);
        }
    }

    private void disableWallet() {
        ((TextView) rootView.findViewById(R.id.wallet_text)).setTextColor(disabledTextColor);

        ((TextView) rootView.findViewById(R.id.wallet_selector)).setTextColor(inactiveColor);
        ((TextView) rootView.findViewById(R.id.wallet_selector)).setText(unselectedRadioIcon);

        walletContainer.setEnabled(false);

        walletContainer.setAlpha(0.5f);
    }

    final void disableCredits() {
        // Both flags drop together, so credits stop counting in updateNetPayable and a tap on the
        // row shows the disabled dialog instead of toggling. The row stays clickable.
        creditsActive = false;
        useCredits = false;

        ((TextView) rootView.findViewById(R.id.credits_selector)).setTextColor(inactiveColor);
        ((TextView) rootView.findViewById(R.id.credits_selector)).setText(unselectedCheckIcon);

        creditsContainer.setAlpha(0.5f);
    }

    final void enableCredits() {
        // Nothing changes unless updatePaymentOptions found credits available. useCredits keeps
        // its previous value, so the user re-ticks credits after they were cleared.
        if (creditsAvailable) {
            creditsActive = true;

            if (useCredits) {
                ((TextView) rootView.findViewById(R.id.credits_selector)).setTextColor(activeColor);
                ((TextView) rootView.findViewById(R.id.credits_selector)).setText(selectedCheckIcon);
            } else {
                ((TextView) rootView.findViewById(R.id.credits_selector)).setTextColor(inactiveColor);
                ((TextView) rootView.findViewById(R.id.credits_selector)).setText(unselectedCheckIcon);
            }

            creditsContainer.setAlpha(1f);
        }
    }

    private void addBankParams(Bundle params) {
        // Without a bank of positive id nothing is sent and proceed ends silently; the pay button
        // is normally already disabled in that state.
        if (selectedBank != null && selectedBank.getId() > 0) {
            params.putString("payment_method_id", "" + selectedBank.getId());

            OrderRequests.placeOrder(activity, (Bundle) params.clone());
        }
    }

    private void openCardFlow(Bundle params) {
        SavedCard dom = null;
        boolean showCardSelection = false;

        // Uses the same three-pass saved-card choice as setPaymentMethods, and stores the chosen
        // selection back into the cards before paying.
        if (paymentMethods.getSavedCards() == null || paymentMethods.getSavedCards().isEmpty()) {
            showCardSelection = true;
        } else {
            for (SavedCard card : paymentMethods.getSavedCards()) {
                if (card.isEnabled()) {
                    dom = card;
                    break;
                }
            }
        }

        if (paymentMethods.getSavedCards() != null && paymentMethods.getSavedCards().size() != 0 && !paymentMethods.getNewCard().isSelected() && showCardSelection == false && dom != null) {
            if (paymentMethods.getSavedCards() != null && paymentMethods.getSavedCards().size() > 0) {
                for (SavedCard card : paymentMethods.getSavedCards()) {
                    if (card.isDefault() == true && card.isEnabled()) {
                        dom = card;
                        break;
                    }
                }
                for (SavedCard card : paymentMethods.getSavedCards()) {
                    if (card.isSelected()) {
                        dom = card;
                        break;
                    }
                }
                for (SavedCard card : paymentMethods.getSavedCards()) {
                    if (card.getId() == dom.getId()) {
                        card.setSelected(true);
                    } else {
                        card.setSelected(false);
                    }
                }

                params.putString("payment_method_id", "" + dom.getId());

                // A card needing its CVV goes to CardCVVFragment with its token and id. Otherwise
                // the saved card is charged straight away.
                if (dom.isCvvRequired()) {
                    params.putString("card_token", dom.getToken());
                    params.putInt("card_id", dom.getId());

                    CardCVVFragment cardFragment = new CardCVVFragment();
                    cardFragment.setArguments(params);

                    getFragmentManager().beginTransaction().replace(R.id.fragment, cardFragment).addToBackStack(null).commit();
                } else {
                    OrderRequests.placeOrder(activity, params);
                }
            }
        } else {
            // A new card, or no usable saved card, opens the card entry fragment with the full
            // order params.
            CardProcessFragment cardFragment = new CardProcessFragment();
            cardFragment.setArguments(params);
            getFragmentManager().beginTransaction().replace(R.id.fragment, cardFragment, "CardProcessFragment").addToBackStack(null).commit();
        }
    }

    private void payWithWallet(Bundle params) {
        // Only a real wallet (positive id) places the order, with its id as the payment method id.
        if (selectedWallet != null && selectedWallet.getId() > 0) {
            params.putString("payment_method_id", "" + selectedWallet.getId());

            OrderRequests.placeOrder(activity, params);
        }
    }

    private void hideCardChange() {
        rootView.findViewById(R.id.card_change).setVisibility(View.GONE);
    }

    private void hideNetbankingChange() {
        rootView.findViewById(R.id.netbanking_change).setVisibility(View.GONE);
    }

    private void hideWalletChange() {
        rootView.findViewById(R.id.wallet_change).setVisibility(View.GONE);
    }

    private void showCardChange() {
        // The change link only makes sense with saved cards to pick from, so it stays hidden
        // otherwise.
        if (paymentMethods.getSavedCards() != null && !paymentMethods.getSavedCards().isEmpty()) {

            rootView.findViewById(R.id.card_change).setVisibility(View.VISIBLE);
        }
    }

    private void showNetbankingChange() {
        if (selectedBank != null) {
            rootView.findViewById(R.id.netbanking_change).setVisibility(View.VISIBLE);
        }
    }

    private void showWalletChange() {
        // Requires a wallet with a positive id, unlike showNetbankingChange.
        if (selectedWallet != null && selectedWallet.getId() > 0) {
            rootView.findViewById(R.id.wallet_change).setVisibility(View.VISIBLE);
        }
    }

    void showCostBreakdown(View rootContainer) {
        ((TextView) billAmountContainer.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(currency, order.getSubtotal2().get(0).getTotal_cost(), currencySuffix));
        ((ViewGroup) rootContainer.findViewById(R.id.extra_costs_container)).removeAllViews();

        ViewGroup extras_container = ((ViewGroup) rootContainer.findViewById(R.id.extra_costs_container));

        // Only positive amounts get a row. Each row is inserted at index 0, so later rows appear
        // above earlier ones. The final order from the top is the discounts, then the charges,
        // then the taxes, each group reversed: taxes T1 and T2 with charge C1 read C1, T2, T1.
        for (OrderItem tax : order.getTaxes()) {
            if (tax.getTotal_cost() > 0) {
                View row = inflater.inflate(R.layout.ordering_cost_snippet, null);
                int inset = getResources().getDimensionPixelSize(R.dimen.padding_medium);
                row.setPadding(0, inset, 0, 0);
                ((TextView) row.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(currency, tax.getTotal_cost(), currencySuffix));
                ((TextView) row.findViewById(R.id.cost_text)).setText(tax.getItem_name());
                extras_container.addView(row, 0);
            }
        }

        for (OrderItem charge : order.getCharges()) {
            if (charge.getTotal_cost() > 0) {
                View row = inflater.inflate(R.layout.ordering_cost_snippet, null);
                int inset = getResources().getDimensionPixelSize(R.dimen.padding_medium);
                row.setPadding(0, inset, 0, 0);

                // The "extra" charge row is drawn in red.
                if (charge.getType().equals("extra")) {
                    ((TextView) row.findViewById(R.id.cost)).setTextColor(getResources().getColor(R.color.color_red));
                    ((TextView) row.findViewById(R.id.cost_text)).setTextColor(getResources().getColor(R.color.color_red));
                }
                ((TextView) row.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(currency, charge.getTotal_cost(), currencySuffix));
                ((TextView) row.findViewById(R.id.cost_text)).setText(charge.getItem_name());
                extras_container.addView(row, 0);
            }
        }

        // Salt discount rows are drawn in green, like the promo row.
        for (OrderItem tax : order.getSalt_discounts()) {
            if (tax.getTotal_cost() > 0) {
                View row = inflater.inflate(R.layout.ordering_cost_snippet, null);
                int inset = getResources().getDimensionPixelSize(R.dimen.padding_medium);
                row.setPadding(0, inset, 0, 0);
                ((TextView) row.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(currency, tax.getTotal_cost(), currencySuffix));
                ((TextView) row.findViewById(R.id.cost_text)).setText(tax.getItem_name());
                ((TextView) row.findViewById(R.id.cost)).setTextColor(activity.getResources().getColor(R.color.color_green));
                ((TextView) row.findViewById(R.id.cost_text)).setTextColor(activity.getResources().getColor(R.color.color_green));
                extras_container.addView(row, 0);
            }
        }

        ((TextView) totalAmountContainer.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(currency, order.getTotal().get(0).getTotal_cost(), currencySuffix));
    }

    private void initCostViews() {
        // Binds the five cost rows once. They share one row layout, so each is told its label and
        // colours here.
        promoContainer = costContainer.findViewById(R.id.promo_container);
        loyaltyContainer = costContainer.findViewById(R.id.loyalty_container);
        zcreditsContainer = costContainer.findViewById(R.id.zcredits_container);
        billAmountContainer = costContainer.findViewById(R.id.bill_amount_container);
        totalAmountContainer = costContainer.findViewById(R.id.total_amount_container);

        ((TextView) promoContainer.findViewById(R.id.cost)).setTextColor(activity.getResources().getColor(R.color.color_green));
        ((TextView) promoContainer.findViewById(R.id.cost_text)).setTextColor(activity.getResources().getColor(R.color.color_green));

        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
        promoContainer.setPadding(0, verticalPadding, 0, 0);
        loyaltyContainer.setPadding(0, verticalPadding, 0, 0);
        ((LinearLayout.LayoutParams) rootView.findViewById(R.id.total_amount_separator).getLayoutParams()).setMargins(0, verticalPadding, 0, 0);
        totalAmountContainer.setPadding(0, verticalPadding, 0, 0);

        ((TextView) billAmountContainer.findViewById(R.id.cost_text)).setText(activity.getResources().getString(R.string.subtotal));
        ((TextView) totalAmountContainer.findViewById(R.id.cost_text)).setText(activity.getResources().getString(R.string.total));
        ((TextView) promoContainer.findViewById(R.id.cost_text)).setText(activity.getResources().getString(R.string.promo));
        ((TextView) loyaltyContainer.findViewById(R.id.cost_text)).setText(activity.getResources().getString(R.string.loyalty));
        ((TextView) zcreditsContainer.findViewById(R.id.cost_text)).setText(activity.getResources().getString(R.string.credits_used));

        ((TextView) billAmountContainer.findViewById(R.id.cost_text)).setTextColor(getResources().getColor(R.color.color_textview_bodytext));
        ((TextView) totalAmountContainer.findViewById(R.id.cost_text)).setTextColor(getResources().getColor(R.color.color_textview_bodytext));
        ((TextView) billAmountContainer.findViewById(R.id.cost)).setTextColor(getResources().getColor(R.color.color_textview_bodytext));
        ((TextView) totalAmountContainer.findViewById(R.id.cost)).setTextColor(getResources().getColor(R.color.color_textview_bodytext));
    }

    private PaymentOption findPaymentOption(String methodType) {
        // Only the wallet options are searched. The first option whose type equals methodType is
        // returned, and null when none matches.
        for (PaymentOption option : paymentMethods.getWalletOptions()) {
            if (methodType.equals(option.getType())) {
                return option;
            }
        }

        return null;
    }

    final void selectDefaultPaymentOption() {
        // The fallback order is cash on delivery, card, netbanking, then external wallet. With
        // none enabled, the page returns to the "nothing chosen" value -1.
        if (cashOnDeliveryEnabled) {
            paymentType = PaymentMethodType.CASH_ON_DELVIERY.getValue();
        } else if (cardEnabled) {
            paymentType = PaymentMethodType.CARD.getValue();
        } else if (netbankingEnabled) {
            paymentType = PaymentMethodType.NETBANKING.getValue();
        } else if (walletEnabled) {
            paymentType = PaymentMethodType.THIRD_PARTY_WALLET.getValue();
        } else {
            paymentType = -1;
        }
    }

    final void setupTermsText() {
        rootView.findViewById(R.id.terms_and_conditions_container).setVisibility(View.VISIBLE);
        // In rich mode only the terms-of-service phrase inside the disclaimer is clickable,
        // through PaymentLinkSpan. If the phrase is not found, indexOf gives -1, setSpan throws,
        // and the text is shown without a link.
        if (!OrderUtils.useSimpleTermsText()) {
            String disclaimer = activity.getResources().getString(R.string.transaction_terms);
            String termsHighlight = activity.getResources().getString(R.string.terms_of_service);
            SpannableStringBuilder ssb = new SpannableStringBuilder(disclaimer);

            PaymentLinkSpan clickableSpan = new PaymentLinkSpan(this);
            try {
                ssb.setSpan(clickableSpan, disclaimer.indexOf(termsHighlight), disclaimer.indexOf(termsHighlight) + termsHighlight.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {

            }
            ((TextView) rootView.findViewById(R.id.terms_and_conditions_text)).setText(ssb, TextView.BufferType.SPANNABLE);
            ((TextView) rootView.findViewById(R.id.terms_and_conditions_text)).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            ((TextView) rootView.findViewById(R.id.terms_and_conditions_text)).setText(getResources().getString(R.string.transaction_terms));
            // In simple mode the whole terms container is the click target instead of a span.
            rootView.findViewById(R.id.terms_and_conditions_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openTerms();
                }
            });
        }
    }

    final void openTerms() {
        // The page URL is built from the "local.server.url" system property, with a fixed local
        // base used when it is unset.
        Intent intent = new Intent(activity, ZWebView.class);
        intent.putExtra("title", activity.getResources().getString(R.string.terms_of_service));
        intent.putExtra("url", System.getProperty("local.server.url", "http://localhost:8765") + "/www.ordering.example/terms_mobile.html");
        startActivity(intent);
    }
}
