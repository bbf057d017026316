/*
 * Lets the user pick an amount to add to the wallet passed in the fragment arguments, either by
 * typing it or by tapping one of three preset amount chips, and then proceed. onActivityCreated
 * reads the arguments, builds the title and views, and registers the fragment with OrderRequests;
 * onDestroy removes it again. proceed takes one of two paths. When a recharge method type is
 * present, it checks the amount against the minimum and calls OrderRequests.placeOrder. Otherwise
 * it starts a WalletRechargeTask. Request callbacks for id 2100 put the action button into a
 * progress state, then hand a PaymentResponse to the success handler, the wallet refresh action or
 * a PaymentWebview, and restore the button in every other case.
 */
package com.library.zomato.ordering.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.PaymentResponse;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.PaymentCallbacks;
import com.library.zomato.ordering.payments.PaymentWebview;
import com.library.zomato.ordering.ui.TextViewType;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;
import java.util.List;

public class ExternalWalletRechargeFragment extends ZomatoFragment implements PaymentCallbacks {

    Wallet wallet;
    ZFragmentContainerActivity activity;
    View rootView;
    LayoutInflater inflater;
    int screenWidth;
    /**
     * Chooses the proceed path: when non-empty, the amount is checked against minRechargeAmount
     * and sent through OrderRequests.placeOrder; when null or empty, a WalletRechargeTask runs
     * instead.
     */
    String rechargeMethodType;
    LinearLayout actionButton;
    boolean destroyed = false;
    /**
     * Amount currently chosen for the recharge; it starts at 0, which keeps the action button
     * disabled until it becomes positive.
     */
    double amount;
    /**
     * Read from the "recharge_amount" argument; it stays 0 when that key is absent, so any amount
     * then passes the minimum check in proceed.
     */
    double minRechargeAmount;
    /**
     * Kept so proceed can clone it as the base of the order bundle.
     */
    Bundle arguments;
    private int sideUnit;
    SharedPreferences preferences;
    private OrderSDK orderSdk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Inflated with a null parent, so the layout params of the XML root are dropped; explicit
        // MATCH_PARENT params are set on the next line instead.
        View v = inflater.inflate(R.layout.ordering_recharge_wallet, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be a ZFragmentContainerActivity; handleAction in
        // onRequestFinished depends on that type.
        activity = (ZFragmentContainerActivity) getActivity();
        rootView = getView();
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        sideUnit = screenWidth / 40;
        preferences = AppPreferences.getPreferences();
        orderSdk = OrderSDK.getInstance();
        arguments = getArguments();
        // Without arguments, or without a "wallet" entry, wallet stays null while setupTitle and
        // setupViews dereference it, so callers must always supply a wallet.
        if (arguments != null) {
            if (arguments.containsKey("recharge_method_type")) {
                rechargeMethodType = arguments.getString("recharge_method_type");
            }
            OrderUtils.log("Recharge", " " + rechargeMethodType);

            if (arguments.containsKey("recharge_amount")) {
                minRechargeAmount = arguments.getDouble("recharge_amount");
            }
            if (arguments.containsKey("wallet")) {
                wallet = (Wallet) arguments.getSerializable("wallet");
            }
        }
        // Both setup steps read wallet and the parsed arguments, so they must run after the block
        // above.
        setupTitle();
        setupViews();
        // Paired with removeListener in onDestroy; from here on, onRequestStarted and
        // onRequestFinished receive request events.
        OrderRequests.addListener(this);
    }

    private void setupViews() {
        // The minimum-amount hint appears only for the placeOrder path, which is the same
        // condition proceed uses to enforce the minimum.
        if (rechargeMethodType != null && rechargeMethodType.length() > 0) {
            rootView.findViewById(R.id.max_recharge_amount).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.max_recharge_amount)).setText(
                    activity.getResources().getString(R.string.min_recharge_amount,
                            OrderUtils.formatPrice(wallet.getCurrency(), minRechargeAmount, wallet.isCurrencySuffix())));
        }

        ((TextView) rootView.findViewById(R.id.action_button_text)).setText(getString(R.string.proceed));
        EditText editText = (EditText) rootView.findViewById(R.id.recharge_amount_edittext);

        editText.addTextChangedListener(new RechargeAmountWatcher(this));

        actionButton = (LinearLayout) rootView.findViewById(R.id.action_button);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) actionButton.getLayoutParams();
        params.setMargins(
                getResources().getDimensionPixelOffset(R.dimen.padding_side),
                getResources().getDimensionPixelOffset(R.dimen.padding_regular),
                getResources().getDimensionPixelOffset(R.dimen.padding_side),
                getResources().getDimensionPixelOffset(R.dimen.padding_regular));
        actionButton.setOnClickListener(new ProceedClickListener(this));

        LinearLayout addAmountLayout = (LinearLayout) rootView.findViewById(R.id.add_amount_layout);
        // Cleared so that the layout holds only the chips added below.
        addAmountLayout.removeAllViews();
        List<Double> items = new ArrayList<>();
        // Preset amounts come from string resources parsed with Double.valueOf, so each resource
        // must hold a plain number, or a NumberFormatException is thrown here.
        items.add(Double.valueOf(getResources().getString(R.string.recharge_100)));
        items.add(Double.valueOf(getResources().getString(R.string.recharge_500)));
        items.add(Double.valueOf(getResources().getString(R.string.recharge_1000)));
        // The weight sum equals the chip count, and each chip gets width 0 and weight 1, so the
        // three chips split the row equally.
        addAmountLayout.setWeightSum(items.size());

        for (int i = 0; i < items.size(); i++) {
            ZTextView textItem = new ZTextView(activity);
            // The tag stores the chip's index into items.
            textItem.setTag(i);
            // Elevation is set only on API levels above 21.
            if (Build.VERSION.SDK_INT > 21) {
                textItem.setElevation(2f);
            }
            textItem.setPadding(
                    getResources().getDimensionPixelOffset(R.dimen.padding_medium),
                    getResources().getDimensionPixelOffset(R.dimen.padding_regular),
                    getResources().getDimensionPixelOffset(R.dimen.padding_medium),
                    getResources().getDimensionPixelOffset(R.dimen.padding_regular));


            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(getResources().getDimensionPixelOffset(R.dimen.padding_medium),
                    0,
                    getResources().getDimensionPixelOffset(R.dimen.padding_medium),
                    0);
            lp.weight = 1;

            textItem.setTextViewType(TextViewType.TITLE);
            textItem.setGravity(Gravity.CENTER);
            textItem.setLayoutParams(lp);
            textItem.setText("+ " + OrderUtils.formatAmount(wallet.getCurrency(), items.get(i), wallet.isCurrencySuffix()));
            textItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_white_radius10_rounded));
            addAmountLayout.addView(textItem);
            textItem.setOnClickListener(new QuickAmountClickListener(this, textItem));
        }

        // Called last, so the button starts disabled while amount is still 0.
        updateButtonState();
    }

    final void updateButtonState() {
        // Zero or negative amounts disable the button: 0 after setup gives the disabled look,
        // while 250 enables it with the green background.
        if (amount <= 0) {
            actionButton.setEnabled(false);
            actionButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ordersdk_zhl_button_feedback));
        } else {
            actionButton.setEnabled(true);
            actionButton.setBackgroundResource(R.drawable.ordersdk_green_dark_feedback);
        }
    }

    private void showMinAmountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(activity.getResources().getString(R.string.min_recharge_amount,
                OrderUtils.formatPrice(wallet.getCurrency(), minRechargeAmount, wallet.isCurrencySuffix())));
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), null);
        builder.show();
    }

    final void proceed() {
        // rechargeMethodType is only set when arguments exist, so arguments is non-null for the
        // clone below.
        if (rechargeMethodType != null && rechargeMethodType.length() > 0) {
            // With a minimum of 100, an amount of 50 shows the dialog, while 100 is not below the
            // minimum and places the order.
            if (amount < minRechargeAmount) {
                showMinAmountDialog();
            } else {
                // The clone leaves the stored arguments untouched; in the copy, recharge_amount is
                // overwritten from the minimum to the chosen amount.
                Bundle mBundle = (Bundle) arguments.clone();
                OrderUtils.log("Recharge", " " + wallet.getId() + " " + amount);
                mBundle.putString("payment_method_id", wallet.getId() + "");
                mBundle.putDouble("recharge_amount", amount);
                OrderRequests.placeOrder(activity, mBundle);
            }
        } else {
            // With no method type, the recharge runs as a WalletRechargeTask on the shared thread
            // pool instead of going through the order request path.
            new WalletRechargeTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onNewArguments(Bundle bundle) {
        return false;
    }

    @Override
    public void onResume() {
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

    @Override
    public void onRequestStarted(int requestId, int errorCode, String message, Object response) {
        // The isAdded check ignores callbacks that arrive while the fragment is not attached,
        // because views and resources are used below.
        if (isAdded()) {
            // Only request id 2100 changes this screen: the button text is swapped for a progress
            // view and the button is disabled until onRequestFinished restores it.
            if (requestId == 2100) {
                rootView.findViewById(R.id.action_button_progress).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.action_button_text).setVisibility(View.GONE);
                actionButton.setEnabled(false);
            }
        }
    }

    @Override
    public void onRequestFinished(int requestId, int errorCode, int controlCode, Object response, int cacheEtag, boolean isOrderPartnerFirst,
                  String status) {
        if (isAdded()) {
            if (requestId == 2100) {
                // Starts true, so every path that does not hand off to the success handler or the
                // payment web view ends by restoring the button.
                boolean showError = true;
                // Responses not flagged isOrderPartnerFirst, and responses that are not a
                // PaymentResponse, skip this block with showError still true.
                if (isOrderPartnerFirst) {
                    if (response != null && response instanceof PaymentResponse) {
                        PaymentResponse paymentResponse = (PaymentResponse) response;
                        // Code 6 asks the activity to refresh its wallets; showError stays true,
                        // so the button is re-enabled as well.
                        if (paymentResponse.getCode() == 6) {
                            Bundle bundle = new Bundle();
                            bundle.putString("action", "REFRESH_WALLETS");
                            activity.handleAction(bundle);
                        } else if (paymentResponse.getStatus() != null) {
                            if (paymentResponse.getStatus().equalsIgnoreCase("success")) {
                                // Success is handled only when the tab id is non-blank; otherwise
                                // the button is restored.
                                if (paymentResponse.getTab() != null && paymentResponse.getTab().getId() != null
                                        && paymentResponse.getTab().getId().trim().length() > 0) {
                                    showError = false;
                                    OrderUtils.handlePaymentSuccess(activity, paymentResponse);
                                }
                            } else if (paymentResponse.getStatus().equalsIgnoreCase("pending")) {
                                // A pending payment opens in PaymentWebview only when the checkout
                                // URL, the response URL and the tab id are all non-blank.
                                if (paymentResponse.getCheckoutUrl() != null && paymentResponse.getCheckoutUrl().trim().length() > 0
                                        && paymentResponse.getResponseUrl() != null && paymentResponse.getResponseUrl().trim().length() > 0
                                        && paymentResponse.getTab() != null && paymentResponse.getTab().getId() != null
                                        && paymentResponse.getTab().getId().trim().length() > 0) {
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("track_id", paymentResponse.getTrackId());
                                        bundle.putString("checkout_url", paymentResponse.getCheckoutUrl());
                                        bundle.putString("response_url", paymentResponse.getResponseUrl());
                                        bundle.putString("tabId", paymentResponse.getTab().getId());
                                        bundle.putBoolean("app_should_dismiss", paymentResponse.shouldAppDismiss());
                                        bundle.putInt("time_to_dismiss", paymentResponse.getTimeToDismiss());
                                        try {
                                            bundle.putSerializable("tab", paymentResponse.getTab());
                                        } catch (Exception | OutOfMemoryError e) {
                                            // retry once after freeing memory
                                            OrderUtils.freeMemory(activity);
                                            // If this second attempt throws an Exception, the
                                            // outer catch sets showError back to true.
                                            bundle.putSerializable("tab", paymentResponse.getTab());
                                        }
                                        bundle.putString("title", activity.getResources().getString(R.string.wallet_payment, wallet.getName()));
                                        PaymentWebview webview = new PaymentWebview();
                                        webview.setArguments(bundle);
                                        // Cleared before the fragment transactions run; the catch
                                        // below sets it to true again if any of them throws an
                                        // Exception.
                                        showError = false;
                                        // The immediate pop removes the top back stack entry
                                        // first, so the web view takes its place instead of
                                        // stacking on top of it.
                                        activity.getFragmentManager().popBackStackImmediate();
                                        activity.getFragmentManager().beginTransaction()
                                                .replace(R.id.fragment, webview, "PaymentWebview")
                                                .addToBackStack(null).commit();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        showError = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // Hides the progress view, shows the button text again and lets the user retry.
                if (showError) {
                    rootView.findViewById(R.id.action_button_progress).setVisibility(View.GONE);
                    rootView.findViewById(R.id.action_button_text).setVisibility(View.VISIBLE);
                    actionButton.setEnabled(true);
                }
            }
        }
    }

    private void setupTitle() {
        String title = activity.getResources().getString(R.string.add_money_to_wallet);
        // Falls back to the generic add-money title when the wallet has no name.
        if (wallet.getName() != null) {
            title = activity.getResources().getString(R.string.wallet_recharge, wallet.getName());
        }
        ToolbarHelper.setTitle(title, activity);
    }

    final void hideKeyboard() {
        // Any failure is printed and swallowed, so onDestroy still goes on to remove the request
        // listener.
        try {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(rootView.findViewById(R.id.recharge_amount_edittext)
                            .getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Runs before super.onDestroy, using the activity and rootView fields stored in
        // onActivityCreated.
        hideKeyboard();
        // Unregistering stops request callbacks from reaching this fragment once it is destroyed.
        OrderRequests.removeListener(this);
        destroyed = true;
        super.onDestroy();
    }
}
