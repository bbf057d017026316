/*
 * Collects the phone number to verify and shows the dialing code of the chosen country. The
 * country id is settled in onActivityCreated from the fragment arguments, then from saved state,
 * then kept to at least 1, before any view is set up. setupViews hands this fragment to separate
 * click listeners for verify and login, and loads the country drawable on a background thread. A
 * country picked in another screen returns through onActivityResult, which reloads that drawable.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.Analytics;

import java.util.HashMap;

/**
 * Fields are filled in onActivityCreated rather than the constructor, because the activity,
 * arguments and root view only exist from that point on.
 */
public class PhoneVerificationFragment extends ZomatoFragment {
    View rootView;
    EditText phoneNumberField;
    int countryId;
    Bundle arguments;
    LayoutInflater inflater;
    int resId;
    Activity activity;
    int uid;
    int displayWidth;
    TextView countryCodeView;
    /**
     * Numeric dialing code from the arguments; setupViews shows it with a leading plus, e.g. 91
     * becomes "+91".
     */
    int countryIsdCode;
    int countryRequestCode;
    SharedPreferences prefs;
    /**
     * Whether the field starts filled with the phone number already stored in preferences.
     */
    private boolean displayPhoneNumber;
    private OrderSDK orderSdk;

    public PhoneVerificationFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        View mainView = inflater.inflate(R.layout.ordering_phone_verification, container, false);
        mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return mainView;
    }

    /**
     * Only the country id is saved, because it is the one value that can change after the
     * arguments were read.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("country_id", this.countryId);
        super.onSaveInstanceState(outState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.rootView = this.getView();
        this.arguments = this.getArguments();
        this.orderSdk = OrderSDK.getInstance();
        this.activity = this.getActivity();
        this.prefs = AppPreferences.getPreferences();
        this.uid = this.prefs.getInt("uid", 0);

        WindowManager wm = this.activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        this.displayWidth = display.getWidth();

        if (this.arguments != null) {
            // A missing key makes getInt return 0, and the clamp below then turns 0 into 1.
            this.countryId = this.arguments.getInt("country_id");
            this.resId = this.arguments.getInt("res_id");
            this.countryIsdCode = this.arguments.getInt("country_isd_code");
            this.displayPhoneNumber = arguments.getBoolean("display_phone_no", false);
        }

        // Saved state comes after the arguments, so a country picked before recreation wins over
        // the launch value.
        if (savedInstanceState != null && savedInstanceState.containsKey("country_id")) {
            this.countryId = savedInstanceState.getInt("country_id", 1);
        }

        // Any id below 1 falls back to 1, so loadCountryCode never runs with 0 or a negative id.
        if (this.countryId < 1) {
            this.countryId = 1;
        }

        showTitle();
        // Built from the application context, so views it inflates are not tied to this activity.
        this.inflater = LayoutInflater.from(this.activity.getApplicationContext());

        setupViews();

    }

    private void showTitle() {
        String phoneVerificationStr = activity.getResources().getString(R.string.verfication);
        ToolbarHelper.setTitle(phoneVerificationStr, activity);
    }

    public void onResume() {
        super.onResume();
        Analytics.logEvent("phoneVerificationPage", "pageView", new HashMap<String, Object>());
    }

    private void setupViews() {

        View container = this.rootView.findViewById(R.id.phone_number_container);
        ViewGroup.LayoutParams p = container.getLayoutParams();
        // The container height follows the screen width: at 1080 px wide it becomes 1080 * 3 / 20
        // = 162 px.
        p.height = this.displayWidth * 3 / 20;
        this.phoneNumberField = (EditText) this.rootView.findViewById(R.id.phone_number);
        if (displayPhoneNumber) {
            this.phoneNumberField.setText(prefs.getString("phone", ""));
            // Puts the cursor after the prefilled number, or at 0 when there is no text.
            this.phoneNumberField.setSelection(this.phoneNumberField.getText() != null ? this.phoneNumberField.getText().toString().length() : 0);
        }
        this.countryCodeView = (TextView) this.rootView.findViewById(R.id.phone_country_code);
        this.countryCodeView.setText("+" + countryIsdCode);
        this.loadCountryCode();

        View onclickv = this.rootView.findViewById(R.id.action_button);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) onclickv.getLayoutParams();
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.padding_side), getResources().getDimensionPixelSize(R.dimen.padding_regular), getResources().getDimensionPixelSize(R.dimen.padding_side), getResources().getDimensionPixelSize(R.dimen.padding_regular));
        TextView verify = (TextView) rootView.findViewById(R.id.action_button_text);
        verify.setText(activity.getResources().getString(R.string.verify));
        // The listeners receive this fragment, so they can read its fields such as the phone field
        // and the country id.
        onclickv.setOnClickListener(new VerifyPhoneClickListener(this));
        View loginButton = this.rootView.findViewById(R.id.login_button);
        loginButton.setOnClickListener(new NetworkCheckClickListener(this));
        try {
            Handler handler = new Handler();

            Runnable r = new ShowKeyboardRunnable2(this);

            // The keyboard runnable is posted 400 ms later, not run now, so the view has time to
            // be laid out first.
            handler.postDelayed(r, 400L);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Takes the current countryId, so call it again after the id changes. The task runs on the
     * shared thread pool, not the serial default executor.
     */
    private void loadCountryCode() {
        Integer[] intArray = new Integer[]{Integer.valueOf(this.countryId)};

        new DrawableLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intArray);

    }

    @Override
    public boolean onBackPressed() {
        this.hideKeyboard();
        return false;
    }

    /**
     * Any failure while hiding the keyboard is only printed, so a back press never fails because
     * of it.
     */
    final void hideKeyboard() {
        try {
            ((InputMethodManager) this.activity.getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.rootView.getRootView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onNewArguments(Bundle newArgs) {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with extras whose "action" is "select_country" and that carry a country_id
        // changes the country. Other results are ignored.
        if (requestCode == this.countryRequestCode && data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                if (extras.containsKey("action") && extras.getString("action").equals("select_country")) {
                    if (extras.containsKey("country_id")) {
                        this.countryId = extras.getInt("country_id");
                        this.loadCountryCode();
                    }
                }
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
