/*
 * Hosts PhoneVerificationFragment in R.id.fragment, passes it the launch extras and lets it handle
 * the back key. When verification succeeds, savePhoneAndFinish stores the phone and its verified
 * flag in the shared preferences. It then informs the main application callback if one is set, and
 * finishes with RESULT_OK and a result bundle.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.OrderUtils;

public class PhoneVerificationActivity extends ActionBarActivity {

	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_container_layout);

		if (OrderUtils.isLollipopOrAbove()) {
			// lollipop or above
			try {
				Window window = this.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(
						R.color.color_primary_dark));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		prefs = AppPreferences.getPreferences();

		Bundle extras = getIntent().getExtras();

		// The fragment is added only on first creation and only when extras exist; after
		// recreation the fragment manager restores the existing one.
		if (extras != null && savedInstanceState == null) {
			PhoneVerificationFragment fragment = new PhoneVerificationFragment();
			fragment.setArguments(extras);
			getFragmentManager().beginTransaction()
					.add(R.id.fragment, fragment, "PhoneVerification").commit();
		}
		setupActionBar();
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
		ToolbarHelper.setActionBarTitle("", this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// for something to be saved...
		outState.putInt("n", 1);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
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

	/**
	 * Back is passed to the current fragment first; default handling runs only when the fragment
	 * does not consume it, and nothing happens when no fragment is attached.
	 */
	@Override
	public void onBackPressed() {
		ZomatoFragment currentFragment = (ZomatoFragment) getFragmentManager()
				.findFragmentById(R.id.fragment);
		if (currentFragment != null) {

			if (!currentFragment.onBackPressed())
				super.onBackPressed();
		}
	}

	/**
	 * Marks the phone as verified and stores it. If countryId does not parse as an integer,
	 * phone_country_id is left unset while the other values are still committed.
	 */
	public void savePhoneAndFinish(String phone, String countryId, PaymentMethodsCollection paymentMethods) {
		Bundle resultData = new Bundle();
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("is_phone_verified", true);
		ed.putString("phone", phone);

		try {
			ed.putInt("phone_country_id",
					Integer.parseInt(countryId));

		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so the verified flag is stored before the result is sent.
		ed.commit();

		resultData.putBoolean("phone_verification_complete", true);
		// The payment methods are included only when supplied, so callers must handle a result
		// without them.
		if (paymentMethods != null)
			resultData.putSerializable("paymentMethodsCollection", paymentMethods);
		
		// Notifying the main application is optional and is skipped when no callback has been
		// registered.
		if (OrderSDK.getInstance().getMainApplicationCallback() != null)
			OrderSDK.getInstance().getMainApplicationCallback()
					.zomatoPhoneNumberVerified(phone);

		Intent intent = new Intent();
		intent.putExtras(resultData);

		setResult(Activity.RESULT_OK, intent);

		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
