/*
 * Shows an OTP entry screen for linking a wallet. onActivityCreated reads the "type" and
 * "display_text" arguments, binds and sizes the OTP field and the resend and verify buttons, and
 * starts the resend countdown. It then launches an AddWalletTask on the thread-pool executor.
 * Clicks on resend and verify go to ResendOtpClickListener and SubmitOtpClickListener, each of
 * which is given this fragment, and the package-visible fields are reachable from those helper
 * classes.
 */
package com.library.zomato.ordering.payments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.order.ZomatoFragment;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.Timer;

public class CreateWalletFragment extends ZomatoFragment {


    Activity activity;
    View fragmentView;
    Bundle arguments;
    String type = "";
    String displayText = "";

    SharedPreferences preferences;
    int userId;
    int displayWidth;
    EditText otpField;
    boolean started = false;
    String otpValue = "";
    Timer resendTimer;
    /**
     * Raised in onDestroy and never lowered in this class, so code that holds the fragment can
     * tell it has been destroyed.
     */
    boolean destroyed = false;
    /**
     * Number of seconds formatted into the resend label through R.string.retry_in when the
     * countdown starts.
     */
    int retrySeconds = 60;
    /** The id of the wallet link request whose OTP the user enters (from AddWalletTask). */
    String authReferenceId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        OrderUtils.log("onCreateView", this.toString());

        View rootView = inflater.inflate(
                R.layout.ordering_create_wallet, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        fragmentView = getView();
        preferences = AppPreferences.getPreferences();
        userId = preferences.getInt("uid", 0);
        Display display = activity.getWindowManager().getDefaultDisplay();

        displayWidth = display.getWidth();
        setTitle();
        arguments = getArguments();

        if (arguments != null) {
            // Missing keys fall back to empty strings. With no arguments at all, both fields keep
            // their initial empty values.
            type = arguments.getString("type", "");
            displayText = arguments.getString("display_text", "");
        }
        bindViews();
        // AddWalletTask runs off the main thread on the shared pool, after bindViews has set up
        // the views and started the countdown.
        AddWalletTask addWalletTask = new AddWalletTask(this, true);
        addWalletTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setTitle() {
        ToolbarHelper.setTitle(activity.getResources().getString(R.string.enter_otp), activity);
    }

    @Override
    public boolean onBackPressed() {
        // Only hides the keyboard; returning false leaves the back navigation to the caller.
        OrderUtils.hideKeyboard(activity, fragmentView);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                onBackPressed();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;

        }
        return isConsumed;
    }

    @Override
    public boolean onNewArguments(Bundle savedInstanceState) {
        return false;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }


    private void bindViews() {
        fragmentView.findViewById(R.id.wallet_otp_header).setVisibility(View.GONE);

        otpField = (EditText) fragmentView.findViewById(R.id.wallet_otp);

        // Sizes scale with the screen width. At 1080 px, the OTP field is 162 px high, and each
        // button is 108 px high and 486 - 18 = 468 px wide.
        otpField.getLayoutParams().height = displayWidth * 3 / 20;

        View actionButton = fragmentView.findViewById(R.id.resend_code);
        actionButton.getLayoutParams().height = displayWidth / 10;
        actionButton.getLayoutParams().width = displayWidth * 9 / 20 - displayWidth / 60;
        actionButton.setOnClickListener(new ResendOtpClickListener(this));

        View verify = fragmentView.findViewById(R.id.verify_otp);
        verify.getLayoutParams().height = displayWidth / 10;
        verify.getLayoutParams().width = displayWidth * 9 / 20 - displayWidth / 60;
        verify.setOnClickListener(new SubmitOtpClickListener(this));
        // The countdown starts as soon as the views are bound.
        startResendTimer();
    }

    // disables the resend button and counts down once per second
    final void startResendTimer() {
        // Does nothing until onActivityCreated has set activity and fragmentView and the resend
        // view exists.
        if (activity != null && fragmentView != null && fragmentView.findViewById(R.id.resend_code) != null) {
            fragmentView.findViewById(R.id.resend_code).setBackgroundResource(R.drawable.ordersdk_round_corner_borders_zhl);
            fragmentView.findViewById(R.id.resend_code).setClickable(false);
            ((TextView) fragmentView.findViewById(R.id.resend_code)).setTextColor(activity.getResources().getColor(R.color.color_mid_grey));
            ((TextView) fragmentView.findViewById(R.id.resend_code)).setText(activity.getResources().getString(R.string.retry_in, retrySeconds));
            resendTimer = new Timer();
            // A delay of 0 runs the first ResendTimerTask immediately and then every 1000 ms. Each
            // call creates a new Timer and overwrites resendTimer.
            resendTimer.scheduleAtFixedRate(new ResendTimerTask(this), 0, 1000);
        }

    }
}
