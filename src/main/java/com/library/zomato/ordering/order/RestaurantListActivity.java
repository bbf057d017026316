/*
 * Hosts the restaurant list in R.id.container and a filter overlay in R.id.filter_fragment, and
 * keeps the locality header in step with the chosen location. The activity registers as an
 * OrderSDK listener in onCreate and removes itself in onDestroy. Subzone and address changes from
 * the SDK are packed into Intents and passed to onActivityResult with result code 101 for an
 * address or 102 for a subzone. Results from LocationSelectionActivity arrive the same way, under
 * the same request code. That one path updates the header, writes the selection back to the SDK
 * and reloads the list.
 */
package com.library.zomato.ordering.order;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.listeners.FilterListener;
import com.library.zomato.ordering.listeners.LocationListener2;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.HashMap;
import java.util.Locale;

public class RestaurantListActivity extends AppCompatActivity implements LocationListener2, FilterListener{

	private Context appContext;

	private boolean localityHeaderShown;
	private SharedPreferences prefs;
	/**
	 * Held so later locations and filters go to the same fragment. It is found again after
	 * recreation instead of being added twice.
	 */
	private SearchRestaurantFragment restaurantListFragment = null;
    private SearchFilterFragment filterFragment;
	private OrderSDK orderSdk;

	public RestaurantListActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordering_restaurant_list_activity);

		appContext = this;
		// This activity uses its own "application_settings" preferences file, not AppPreferences.
		prefs = getSharedPreferences("application_settings", MODE_PRIVATE);
		orderSdk = OrderSDK.getInstance();
		orderSdk.addListener(this);
		localityHeaderShown = false;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		try{
			// If the toolbar classes are missing at runtime, the NoClassDefFoundError is only
			// printed and onCreate goes on.
			toolbar.setBackgroundColor(getBaseContext().getResources().getColor(R.color.color_primary));

			setSupportActionBar(toolbar);
		}
		catch(java.lang.NoClassDefFoundError e)
		{
			e.printStackTrace();
		}
		if(OrderUtils.supportsStatusBarColor()) {
			try {
				Window window = getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(R.color.color_primary_dark));
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		setupToolbar(toolbar);

		// After recreation the support FragmentManager has already restored the list fragment.
		// Looking it up here stops a second copy being added on top.
		if(savedInstanceState != null) {
			restaurantListFragment = (SearchRestaurantFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		}
		if(restaurantListFragment == null) {
			addRestaurantListFragment();
		}
	}

    @Override
    public void onBackPressed() {
        // When the filter fragment is attached and its filterPageState is 10, the press goes to
        // that fragment and the activity stays open. The filter fragment lives in the platform
        // FragmentManager, not the support one used for the list.
        if(filterFragment != null && filterFragment.isAdded()) {
            int filterPageState = filterFragment.filterPageState;
            if(filterPageState == 10) {
                ((ZomatoFragment)this.getFragmentManager().findFragmentById(R.id.filter_fragment)).onBackPressed();
                return;
            }
        }

        super.onBackPressed();
    }

	private void addRestaurantListFragment() {
		Bundle args;
		Bundle bundle1;
		if(this.getIntent().getExtras() != null) {
			bundle1 = this.getIntent().getExtras();
			// The fragment's arguments start as a copy of the launch intent's extras, or as an
			// empty bundle when there are none.
			args = new Bundle(bundle1);
		} else {
			args = new Bundle();
		}

		this.restaurantListFragment = new SearchRestaurantFragment();
		this.restaurantListFragment.setArguments(args);
		android.support.v4.app.FragmentManager manager = this.getSupportFragmentManager();
		manager.beginTransaction().add(R.id.container, this.restaurantListFragment).commit();
	}

	private void setupToolbar(Toolbar toolbar) {
		ActionBar actionBar = this.getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
		// The locality header is disabled and its dropdown hidden, so the header only displays
		// text.
		this.findViewById(R.id.locality_header_container).setEnabled(false);
		this.findViewById(R.id.locality_header_dropdown).setVisibility(View.GONE);
	}

    /**
     * These keys name the values in the bundles built here and passed to loadRestaurants.
     */
    public static final String BUNDLE_KEY_SELECTED_ADDRESS = "BUNDLE_KEY_SELECTED_ADDRESS";

	public static final String BUNDLE_KEY_ADDRESS_ALIAS = "BUNDLE_KEY_ADDRESS_ALIAS";

	public static final String BUNDLE_KEY_ADDRESS_ID = "BUNDLE_KEY_ADDRESS_ID";

	public static final String BUNDLE_KEY_LOCALITY_ID = "BUNDLE_KEY_LOCALITY_ID";

	public static final String BUNDLE_KEY_LOCALITY_NAME = "BUNDLE_KEY_LOCALITY_NAME";

	public static final String BUNDLE_KEY_SELECTED_LOCATION = "BUNDLE_KEY_SELECTED_LOCATION";

	public boolean busy = false;

	public void startLocationSelection() {

		// The result comes back to onActivityResult under OrderUtils.LOCATION_REQUEST_CODE.
		Intent intent = new Intent(this.appContext, LocationSelectionActivity.class);
		Bundle fragmentKey = new Bundle();
		fragmentKey.putBoolean("LocationSelectionFragment", true);
		intent.putExtras(fragmentKey);
		this.startActivityForResult(intent, OrderUtils.LOCATION_REQUEST_CODE);
	}

	/** The list's location was placed in a delivery area by the server. */
	void onSubzoneResolved() {
		localityHeaderShown = true;
	}

	public void showLocalityHeader() {
		findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the header as "ALIAS - subzone" when both are present. For example, alias "home" and
	 * subzone "Sector 5" give "HOME - Sector 5", and a blank alias gives just "Sector 5".
	 */
	public void updateLocality(String deliverySubzoneName, String cityName, int deliverySubzoneId, String localAddressAlias, int city_id) {
		String heading = "";

		if(localAddressAlias != null && localAddressAlias.trim().length() > 0) {
			heading += localAddressAlias.toUpperCase() + " - ";
		}

		if(deliverySubzoneName != null && deliverySubzoneName.trim().length() > 0) {
			heading += deliverySubzoneName;
		}

		// The header text is only set while it is blank, so the first non-empty heading stays
		// until onActivityResult replaces it.
		if(((TextView)findViewById(R.id.locality_header)).getText() == null || ((TextView)findViewById(R.id.locality_header)).getText().toString().trim().length() == 0) {
			((TextView)findViewById(R.id.locality_header)).setText(heading);
		}

		if(OrderUtils.canChangeLocation(this.getApplicationContext())) {
		}

		// The container is hidden when both alias and subzone are blank.
		if(heading.trim().length() > 0) {
			findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.locality_header_container).setVisibility(View.GONE);
		}

		// The heading and subzone id are always stored. The city and subzone fields of the SDK and
		// preferences change only when city_id is greater than 0, so a 0 city leaves the earlier
		// selection in place.
		if(prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			prefsEditor.putString("PREF_KEY_SUBZONE_NAME", heading);
			prefsEditor.putInt("PREF_KEY_SUBZONE_ID", deliverySubzoneId);


			if(city_id > 0) {
				orderSdk.city_id = city_id;
				orderSdk.deliverySubzoneId = deliverySubzoneId;
				orderSdk.deliverySubzoneName = deliverySubzoneName;

				prefsEditor.putInt("city_id", city_id);
				prefsEditor.putInt("delivery_locality", deliverySubzoneId);
				prefsEditor.putString("delivery_location", deliverySubzoneName);
				prefsEditor.putBoolean("delivery_subzone_selected", true);
			}

			// commit writes synchronously, so the values are on disk before this method returns.
			prefsEditor.commit();
		}
	}

    public void showFilters(String cuisineString, HashMap<String, String> filters) {

        // A second call while the filter fragment is attached toggles its page instead of adding
        // another copy.
        if(filterFragment != null && filterFragment.isAdded()) {
            filterFragment.toggleFilterPage();
        } else {
            FragmentManager fm = this.getFragmentManager();
            FragmentTransaction ft;
            if(fm == null) {
                return;
            }
            filterFragment = SearchFilterFragment.newInstance(cuisineString, filters);
            ft = fm.beginTransaction();
            ft.add(R.id.filter_fragment, this.filterFragment);
            ft.commit();
            // Runs the commit at once, so the fragment is attached before analytics is logged and
            // before the next showFilters call checks isAdded.
            fm.executePendingTransactions();
        }

        Analytics.trackEvent(this, "O2_FILTERS", "Filters", "");
    }

	//LocationListener2 callback
	@Override
	public void onLocationChanged(DeliverySubzone selectedSubzone) {
		OrderUtils.log("Home", "locationChanged");

		// A null subzone is ignored and nothing is reloaded.
		if(selectedSubzone != null) {
			this.sendLocationResult(selectedSubzone);
		}

	}

	//LocationListener2 callback
	@Override
	public void onAddressChanged(UserAddress selectedAddress) {
		OrderUtils.log("Home", "addressChanged");

		if(selectedAddress != null) {
			this.sendAddressResult(selectedAddress);
		}

	}

	private void sendAddressResult(UserAddress selectedAddress) {
		Intent result = new Intent();
		Bundle fragmentKey = new Bundle();
		// These literal keys match the values of the BUNDLE_KEY constants that onActivityResult
		// reads back.
		fragmentKey.putInt("BUNDLE_KEY_LOCALITY_ID", selectedAddress.getDeliverySubzoneId());
		fragmentKey.putString("BUNDLE_KEY_LOCALITY_NAME", selectedAddress.getDeliverySubzoneName());
		fragmentKey.putString("BUNDLE_KEY_ADDRESS_ALIAS", selectedAddress.getAlias());
		fragmentKey.putInt(BUNDLE_KEY_ADDRESS_ID, selectedAddress.getId());
		fragmentKey.putSerializable(BUNDLE_KEY_SELECTED_ADDRESS, selectedAddress);
		fragmentKey.putBoolean("addressSelected", true);
		result.putExtra("addressSelectedBundle", fragmentKey);
		// Calls onActivityResult directly with code 101, so the same branch handles both SDK
		// callbacks and results from the location screen.
		this.onActivityResult(OrderUtils.LOCATION_REQUEST_CODE, 101, result);
	}

	private void sendLocationResult(DeliverySubzone selectedSubzone) {
		Intent result = new Intent();
		Bundle fragmentKey = new Bundle();
		fragmentKey.putSerializable(BUNDLE_KEY_SELECTED_LOCATION, selectedSubzone);
		fragmentKey.putInt(BUNDLE_KEY_LOCALITY_ID, selectedSubzone.getDeliverySubzoneId());
		fragmentKey.putString(BUNDLE_KEY_LOCALITY_NAME, selectedSubzone.getDeliverySubzoneName());
		// The address is cleared explicitly, since a subzone chosen alone has no address.
		fragmentKey.putSerializable(BUNDLE_KEY_SELECTED_ADDRESS, null);
		result.putExtras(fragmentKey);
		this.onActivityResult(OrderUtils.LOCATION_REQUEST_CODE, 102, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == OrderUtils.LOCATION_REQUEST_CODE) {
			Bundle bundle;
			String name;
			String addressLabel;

			// Code 101 expects the data under the "addressSelectedBundle" extra, not as top-level
			// extras.
			if(resultCode == 101) {
				bundle = data.getBundleExtra("addressSelectedBundle");
				if(bundle != null && bundle.containsKey("addressSelected") ) {

                    UserAddress selectedAddress = (UserAddress) bundle.get(BUNDLE_KEY_SELECTED_ADDRESS);
                    // Only an address with a positive id is written to the SDK. Removing the
                    // listener first means any notification the SDK sends for this change does not
                    // reach this activity and re-enter this method.
                    if(selectedAddress != null && selectedAddress.getId() > 0) {
                        orderSdk.removeListener(this);
                        orderSdk.setSelectedAddress(selectedAddress);
                        orderSdk.addListener(this);
                    }

                    name = bundle.getString(BUNDLE_KEY_LOCALITY_NAME, "");
					addressLabel = bundle.getString(BUNDLE_KEY_ADDRESS_ALIAS, "");
					String heading = "";
					if(addressLabel != null && addressLabel.trim().length() > 0) {
						// Upper-casing uses the device's default locale. With a blank alias, only
						// the locality name is shown.
						heading += addressLabel.toUpperCase(Locale.getDefault()) + " - ";
						heading += name;
						((TextView)findViewById(R.id.locality_header)).setText(heading);
					} else {
						((TextView)findViewById(R.id.locality_header)).setText(name);
					}

					findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
					if(this.restaurantListFragment != null) {
						// An existing list fragment reloads in place. Otherwise the fragment is
						// created from the intent extras, not from this bundle.
						this.restaurantListFragment.loadRestaurants(bundle, false, true);
					} else {
						addRestaurantListFragment();
					}

				}
			} else if(resultCode == 102) {
				bundle = data.getExtras();
				// Code 102 reads top-level extras and acts only when a locality id is present. The
				// subzone is written back only when the stored object really is a DeliverySubzone.
				if(bundle != null && bundle.containsKey(BUNDLE_KEY_LOCALITY_ID)) {

                    if(bundle.containsKey(BUNDLE_KEY_SELECTED_LOCATION) && bundle.getSerializable(BUNDLE_KEY_SELECTED_LOCATION) != null && bundle.getSerializable(BUNDLE_KEY_SELECTED_LOCATION) instanceof DeliverySubzone) {
                        orderSdk.removeListener(this);
                        orderSdk.setSelectedSubzone((DeliverySubzone) bundle.getSerializable(BUNDLE_KEY_SELECTED_LOCATION));
                        orderSdk.addListener(this);
                    }

                    if(bundle.containsKey(BUNDLE_KEY_LOCALITY_NAME)) {
						findViewById(R.id.locality_header_container).setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.locality_header)).setText(bundle.getString(BUNDLE_KEY_LOCALITY_NAME));
					}

					if(this.restaurantListFragment != null) {
						this.restaurantListFragment.loadRestaurants(bundle, false, true);
					} else {
						addRestaurantListFragment();
					}

				}
			}

		}

	}

	@Override
	public void onFiltersApplied(HashMap<String, String> params, int cuisineId) {

		// Ensures the list fragment exists before filters are applied to it.
		if(restaurantListFragment == null) {
			addRestaurantListFragment();
		}

		// A cuisine id of 0 or below leaves the list's current cuisine unchanged, while the filter
		// params are always applied.
		if(cuisineId > 0) {
			restaurantListFragment.setCuisineId(cuisineId);

		}

		restaurantListFragment.applyFilters(params);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the listener here pairs with addListener in onCreate, so the SDK keeps no
		// callback to a destroyed activity.
		orderSdk.removeListener(this);
	}
}
