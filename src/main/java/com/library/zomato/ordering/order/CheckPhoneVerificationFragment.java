/*
 * Runs a screen where the user enters a phone verification code. onAttach keeps the host activity,
 * and onCreate then uses it to register a local broadcast receiver for
 * "sms-phone-verification-message" intents, so onAttach must run first. When the activity is
 * created, the fragment reads the user id from shared preferences and the request id, code and
 * restaurant id from its arguments. It then sizes the views from the screen width and starts a
 * one-second resend countdown. Code edits, resend and change-number clicks, timer ticks and
 * delayed focus are handled by helper objects built with this fragment.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.HashMap;
import java.util.Timer;

public class CheckPhoneVerificationFragment extends ZomatoFragment {
  LayoutInflater layoutInflater;
  int userId, verificationRequestId, screenWidth;
  SharedPreferences prefs;
  Bundle arguments;
  View rootView;
  ActionBarActivity activity;
  String verificationCode = "", verificationPhone = "";
  int resId;
  EditText verificationCodeField;
  boolean destroyed = false, resendDisabled = false;
  Timer resendTimer;
  boolean autoFilled = false;
  int retrySeconds = 60;

  @Override public boolean onBackPressed() {
    return false;
  }

  @Override public boolean onNewArguments(Bundle args) {
    return false;
  }

  /**
   * Created once when the fragment is constructed, so the instance registered in onCreate is the
   * same one unregistered in onDestroy, which LocalBroadcastManager needs to match it.
   */
  private BroadcastReceiver smsReceiver = new SmsCodeReceiver(this);

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);

    // The cast fails with ClassCastException unless the host is an ActionBarActivity; the field
    // stays set for the rest of the lifecycle.
    this.activity = (ActionBarActivity) getActivity();
  }

  @Override public void onCreate(Bundle bundle) {
    super.onCreate(bundle);

    // Uses the activity field set in onAttach, and the application context, so the registration
    // does not hold the activity itself.
    LocalBroadcastManager.getInstance(this.activity.getApplicationContext())
        .registerReceiver(smsReceiver, new IntentFilter("sms-phone-verification-message"));
  }

  @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    OrderUtils.log("onCreateView", toString());
    View rootView = inflater.inflate(R.layout.ordering_check_phone_verificiation, container, false);
    // Replaces the inflated layout params so the view fills its parent in both directions.
    rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    return rootView;
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The field is assigned here from getView() because onCreateView only held the view in a local
    // variable.
    rootView = this.getView();

    arguments = this.getArguments();
    prefs = OrderSDK.getInstance().getSharedPreferences();
    // A missing "uid" gives 0.
    userId = prefs.getInt("uid", 0);
    screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    setupActionBar();
    layoutInflater = LayoutInflater.from(activity.getApplicationContext());

    verificationRequestId = arguments.getInt("verification_request_id", 0);
    // verificationPhone is not filled here; setupViews reads the shown phone number under the key
    // "verfication_phone".
    verificationCode = arguments.getString("verification_code", "");
    // getInt without a default yields 0 when "res_id" is absent.
    resId = arguments.getInt("res_id");
    setupViews();
  }

  private void setupActionBar() {
    String title = activity.getResources().getString(R.string.verfication);
    ToolbarHelper.setTitle(title, activity);
  }

  private void setupViews() {
    // Padding is 5% of screen width on every side, for example 1080 / 20 = 54 px.
    rootView.setPadding(screenWidth / 20, screenWidth / 20, screenWidth / 20, screenWidth / 20);

    TextView verificationTextView = (TextView) rootView.findViewById(R.id.verify_phone_text);
    verificationTextView
        .setText(activity.getResources().getString(R.string.verification_code_message, arguments.getString("verfication_phone", "")));

    verificationCodeField = (EditText) rootView.findViewById(R.id.verification_code);
    // The code field is 15% of screen width tall: 1080 * 3 / 20 = 162 px.
    verificationCodeField.getLayoutParams().height = screenWidth * 3 / 20;
    ((RelativeLayout.LayoutParams) verificationCodeField.getLayoutParams()).setMargins(0, screenWidth / 20, 0, screenWidth / 20);

    TextWatcher textWatcher = new VerificationCodeWatcher(this);
    verificationCodeField.addTextChangedListener(textWatcher);

    View v;
    v = rootView.findViewById(R.id.resend_code);
    ((RelativeLayout.LayoutParams) v.getLayoutParams()).setMargins(0, screenWidth / 20, screenWidth / 30, screenWidth / 20);

    v.getLayoutParams().height = screenWidth / 10;
    // Each button takes 9/20 minus 1/60 of the width: for 1080 px, 486 - 18 = 468 px, the same as
    // the edit-number button below.
    v.getLayoutParams().width = screenWidth * 9 / 20 - screenWidth / 60;
    v.setOnClickListener(new ResendClickListener(this));

    v = rootView.findViewById(R.id.edit_number);
    ((RelativeLayout.LayoutParams) v.getLayoutParams()).setMargins(screenWidth / 30, screenWidth / 20, 0, screenWidth / 20);

    v.getLayoutParams().height = screenWidth / 10;
    v.getLayoutParams().width = screenWidth * 9 / 20 - screenWidth / 60;
    v.setOnClickListener(new ChangePhoneClickListener(this));

    // Must come after rootView is set, because startResendTimer checks it and otherwise does
    // nothing.
    startResendTimer();

    verificationCodeField.requestFocus();
    try {
      // Posts FocusRunnable 400 ms later on the current thread's looper; any failure is printed
      // and the screen still works.
      new Handler().postDelayed(new FocusRunnable(this), 400);
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }
  }

  @Override public void onDestroy() {
    destroyed = true;

    // Pairs with the registration in onCreate.
    LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(smsReceiver);
    super.onDestroy();
  }

  @Override public void onDestroyView() {
    destroyed = true;
    super.onDestroyView();
  }

  final void startResendTimer() {
    // If the activity, the view or the resend button is missing, no countdown starts and the
    // button keeps its current state.
    if (activity != null && rootView != null && rootView.findViewById(R.id.resend_code) != null) {
      rootView.findViewById(R.id.resend_code).setBackgroundResource(R.drawable.ordersdk_round_corner_borders_zhl);
      // During the countdown the button is unclickable and grey, and shows retrySeconds (initially
      // 60) through the retry_in string.
      rootView.findViewById(R.id.resend_code).setClickable(false);
      ((TextView) rootView.findViewById(R.id.resend_code)).setTextColor(activity.getResources().getColor(R.color.color_mid_grey));
      ((TextView) rootView.findViewById(R.id.resend_code))
          .setText(activity.getResources().getString(R.string.retry_in, Integer.valueOf(retrySeconds)));
      resendTimer = new Timer();
      // The first tick runs immediately and then every 1000 ms on the Timer's own background
      // thread.
      resendTimer.scheduleAtFixedRate(new ResendTimerHolder(this), 0, 1000);
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Sends an otpPage pageView event with empty parameters on every resume, not just the first.
    Analytics.trackEvent("otpPage", "pageView", new HashMap<String, Object>());
  }
}
