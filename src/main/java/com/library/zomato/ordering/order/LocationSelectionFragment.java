/*
 * Lets the user pick a delivery locality or a saved address and hands the choice back to the
 * hosting activity as its result. When the activity is created, the fragment reads preferences and
 * arguments, builds a custom action bar holding the search field, sets up the address views and
 * then starts background loads in loadLocations. The argument fromDeliveryMenuActivity decides
 * whether saved addresses are loaded and split by whether the restaurant delivers to them, or
 * nearby localities are loaded instead. Choosing a locality finishes the activity with result code
 * 102, and choosing an address finishes it with 101. Adding a new address opens
 * ZFragmentContainerActivity under request code 111; the address it returns is put first in the
 * list and selected at once.
 */
package com.library.zomato.ordering.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.OrderPrerequisites;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.ui.IconFont;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class LocationSelectionFragment extends ZomatoFragment {

	/**
	 * Read from the "uid" preference in onActivityCreated, and 0 when that key is absent.
	 */
	int userId;
	private View rootView;
	private Fragment self;
	private Toolbar toolbar;
	private ActionBar actionBar;
	private Bundle arguments;

	AppCompatActivity activity;
	LayoutInflater inflater;
	OrderSDK sdk;

	EditText localityEdit;
	View localityOverlay;
	ListView localityList;
	ArrayList<DeliverySubzone> localities = new ArrayList<DeliverySubzone>();
	ArrayList<DeliverySubzone> searchResults = new ArrayList<DeliverySubzone>();
	/**
	 * Current text of the search field; filterLocalities compares it with each result's query
	 * before showing the result.
	 */
	String searchText = "";
	/**
	 * Query whose results were last shown; a repeat of the same text, compared ignoring case, is
	 * not applied again.
	 */
	String lastQuery = "";
	int resId;
	int screenWidth;
	int screenHeight;
	public boolean autoSearch = false;
	User user;
	/**
	 * Request code used to launch the add-address screen; onActivityResult acts only on results
	 * that carry this same value.
	 */
	private int requestCode = 111;
	/**
	 * Becomes true once onDestroy runs.
	 */
	boolean destroyed = false;

	boolean fromDeliveryMenu = false;

	/**
	 * Starts as an empty holder, so loadLocations sees an address id of 0 and loads addresses
	 * unless something has set one.
	 */
	OrderPrerequisites addressHolder = new OrderPrerequisites();
	PaymentMethodsCollection paymentMethods = new PaymentMethodsCollection();
	View backIcon, localitySearchClose;

	TextWatcher searchWatcher = new LocalityTextWatcher(this);

	SharedPreferences prefs;

	boolean showingAddresses = false;

	boolean loadingAddresses = false, loadingLocalities = false;
	int minSearchDelay = 500;

	View existingAddressContainer;
	private LinearLayout validAddressesContainer;

	ArrayList<DeliverySubzone> subzoneList;

	ArrayList<LocationItem> locationItems = new ArrayList<LocationItem>();
	int itemCount = 0;
	private final int fixedValue = 2;

	private LinearLayout myAddressContainer;
	private LinearLayout nearLocationsContainer;

	public LocationSelectionFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location_selection,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The fragment must be created with an arguments bundle, because containsKey is called on
		// it below without a null check.
		arguments = getArguments();

		sdk = OrderSDK.getInstance();
		// The host must be an ActionBarActivity; any other activity type makes this cast throw.
		activity = (ActionBarActivity) getActivity();
		self = this;
		rootView = getView();

		prefs = activity.getApplicationContext().getSharedPreferences(
				"application_settings", Context.MODE_PRIVATE);
		userId = prefs.getInt("uid", 0);

		inflater = LayoutInflater.from(activity.getApplicationContext());

		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

		// A NoClassDefFoundError from the support Toolbar is only logged, so the screen keeps
		// going without the toolbar styling.
		try {
			toolbar.setBackgroundColor(activity.getResources().getColor(
					R.color.color_primary));
			activity.setSupportActionBar(toolbar);
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}

		if (OrderUtils.isLollipopOrAbove()) {
			try {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(getResources().getColor(
						R.color.color_primary_dark));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The screen width drives the sizes set later: padding of width/20 and width/40 and a
		// minimum row height of width/8.
		screenWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();

		if (arguments.containsKey("res_id"))
			resId = arguments.getInt("res_id");

		if (arguments.containsKey("fromDeliveryMenuActivity"))
			fromDeliveryMenu = arguments.getBoolean("fromDeliveryMenuActivity");
		
		// Order matters: setupActionBar creates localityEdit, localityOverlay and
		// localitySearchClose, and loadLocations uses all three.
		setupActionBar();
		setupViews();
		loadLocations();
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
	 * Returning false signals that this fragment does not take new arguments in place.
	 */
	@Override
	public boolean onNewArguments(Bundle newArgs) {
		return false;

	}

	private void setupActionBar() {
		actionBar = activity.getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(true);

		// Both branches turn off the up arrow, because the custom back icon in the action bar view
		// handles going back.
		if (OrderSDK.getInstance().shouldShowHomeIcon()) {
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(true);
		} else {
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}

		View v = inflater.inflate(R.layout.ordering_location_search_action_bar,
				null);
		actionBar.setCustomView(v);

		// Only devices below API 21 get the primary colour set on the action bar background
		// directly.
		boolean lolliPopOrAbove = Build.VERSION.SDK_INT < 21 ? false : true;
		if (!lolliPopOrAbove) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(
					R.color.color_primary));
		}

		backIcon = v.findViewById(R.id.custom_back_icon);
		backIcon.setOnClickListener(new BackIconClickListener(this));

		localityEdit = (EditText) v.findViewById(R.id.locality);
		// The right padding is width/20, for example 54px on a 1080px-wide screen, which keeps
		// text clear of the close button.
		localityEdit.setPadding((int) getResources().getDimension(
				R.dimen.padding_medium), (int) getResources().getDimension(
				R.dimen.padding_medium), screenWidth / 20, (int) getResources()
				.getDimension(R.dimen.padding_medium));

		// filterLocalities removes this watcher while it clears the text, so the reset does not
		// trigger another search.
		localityEdit.addTextChangedListener(searchWatcher);

		// Setup search close button.
		localityOverlay = v.findViewById(R.id.locality_overlay);

		localitySearchClose = v.findViewById(R.id.locality_search_close);
		// Right padding of width/40, for example 27px on a 1080px-wide screen.
		localitySearchClose.setPadding(0, 0, screenWidth / 40, 0);

		localitySearchClose
				.setOnClickListener(new SearchCloseClickListener(this));

		localityOverlay.setOnClickListener(new OverlayClickListener(this));
	}

	private void setupViews() {
		localityList = (ListView) rootView.findViewById(R.id.locality_list);
		localityList.setVisibility(View.GONE);

		View addAddressContainer = rootView
				.findViewById(R.id.add_address_container);

		existingAddressContainer = rootView
				.findViewById(R.id.existing_address_container);
		myAddressContainer = (LinearLayout) rootView
				.findViewById(R.id.my_address_container);
		nearLocationsContainer = (LinearLayout) rootView
				.findViewById(R.id.near_locations_container);

		addAddressContainer.setMinimumHeight(screenWidth / 8);

		addAddressContainer.setOnClickListener(new AddAddressClickListener(this));
	}

	/**
	 * Logs whether the user is logged in, then opens the container with the AddAddressFragment
	 * flag. It passes the restaurant id and the subzone list when loaded; the reply comes back in
	 * onActivityResult.
	 */
	final void startAddAddress() {
		Analytics
				.trackEvent(
						activity,
						"O2_ADD_ADDRESS",
						"SearchLocation",
						OrderUtils.isUserLoggedIn(activity) ? "loggedInUser"
								: "loggedOutUser");

		Intent in = new Intent(activity, ZFragmentContainerActivity.class);

		in.putExtra("AddAddressFragment", true);

		if (subzoneList != null)
			in.putExtra("subzoneList", subzoneList);

		in.putExtra("resId", resId);
		startActivityForResult(in, requestCode);
	}

	public void loadLocations() {

        try {
            // Starts a search with an empty query and "true". A RejectedExecutionException from a
            // full thread pool is swallowed, so that search is skipped instead of crashing the
            // screen.
            new LocalitySearchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "true");
        } catch (RejectedExecutionException e) {

        }

        if (fromDeliveryMenu) {
            // With no chosen address, or one whose id is 0, the addresses are fetched; otherwise
            // the addresses already held are drawn right away.
            if (addressHolder == null || addressHolder.getAddress() == null
                    || addressHolder.getAddress().getId() == 0) {
                new AddressesLoadTask(this).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                showValidAddresses();
            }
        } else {
            new LocalitiesLoadTask(this).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        // The overlay stops taking clicks, and the close button appears only when the field
        // already holds text.
        localityOverlay.setClickable(false);
        if (localityEdit.getText().toString().length() > 0)
            localitySearchClose.setVisibility(View.VISIBLE);
	}

	/**
	 * A result is shown only when the current text is non-empty, differs from lastQuery and starts
	 * with the result's query. For example, with the text "kor", results for "ko" are shown, while
	 * results for "koz" are dropped.
	 */
	void filterLocalities(ArrayList<DeliverySubzone> filteredLocalities, String query) {

        if (localityList != null && searchText != null && searchText.length() > 0 && !(searchText.equalsIgnoreCase(lastQuery)) && searchText.startsWith(query)) {
            lastQuery = query;
            showingAddresses = false;
            existingAddressContainer.setVisibility(View.GONE);
            localityList.setVisibility(View.VISIBLE);
            localityList.setAdapter(new LocalityAdapter(this, activity.getApplicationContext(), R.layout.ordering_address_location_list_snippet, filteredLocalities));
            localityList.setItemsCanFocus(true);
        }
        else if (searchText == null || searchText.length() == 0) {
            localityEdit.removeTextChangedListener(searchWatcher);
            localityEdit.setText("");
            localityEdit.addTextChangedListener(searchWatcher);

            existingAddressContainer.setVisibility(View.VISIBLE);
            localityList.setVisibility(View.GONE);

        }
	}

	/**
	 * Clears the search field, then returns the subzone with result code 102, including its id and
	 * name, and sets the selected address to null explicitly.
	 */
	void selectLocality(DeliverySubzone subzone) {
		if (localityEdit != null)
			localityEdit.setText("");

		Bundle res = new Bundle();
		res.putSerializable("BUNDLE_KEY_SELECTED_LOCATION", subzone);
		res.putInt("BUNDLE_KEY_LOCALITY_ID", subzone.getSubzoneId());
		res.putString("BUNDLE_KEY_LOCALITY_NAME", subzone.getSubzoneName());
		res.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", null);
		Intent intent = new Intent();
		intent.putExtras(res);
		activity.setResult(102, intent);

		activity.finish();
	}

	/**
	 * Rebuilds the nearby-localities container from scratch, or hides it when the list is null or
	 * empty. Each row is tagged with its index and gets a listener built on the whole list.
	 */
	void showLocalityList(ArrayList<DeliverySubzone> localities1) {
		if (localities1 != null && localities1.size() > 0) {
			nearLocationsContainer.setVisibility(View.VISIBLE);
			
			nearLocationsContainer.removeAllViews();
			
			for (int i = 0; i < localities1.size(); i++) {

				View v = inflater.inflate(R.layout.ordering_user_addresses_item,
						null);

				v.setTag(i);
				
				View aliasLayout = v.findViewById(R.id.address_alias);
				aliasLayout.setVisibility(View.GONE);

				ZTextView addressText = (ZTextView) v
						.findViewById(R.id.address_text);
				addressText.setText(String.valueOf(localities1.get(i).getSubzoneName()));
				addressText.setCustomColor(getResources().getColor(
						R.color.color_textview_primarytext));

				IconFont iv = (IconFont) v.findViewById(R.id.address_book_icon);
				// Recent searches get a history icon; all other localities get a forward arrow.
				if (localities1.get(i).isRecentSearch()) {
					iv.setText(getResources().getString(R.string.ziconfont_history));
				} else {
					iv.setText(getResources().getString(
							R.string.ziconfont_proceed_right));
				}

				v.setOnClickListener(new LocalityItemClickListener2(this, localities1));
				nearLocationsContainer.addView(v);
			}
		}else{
			nearLocationsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs user to be non-null, because its addresses are read without a check. Each row's text
	 * is built as "address, subzone pincode", and the subzone and pincode are skipped when blank;
	 * for example, "A" with subzone "B" and pincode "1" gives "A, B 1".
	 */
	final void showSavedAddresses() {
		ArrayList<UserAddress> addresses = user.getAddresses();

		if (addresses != null && addresses.size() > 0) {
		    rootView.findViewById(R.id.address_book).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.address_book_container).setVisibility(
					View.VISIBLE);
			myAddressContainer.removeAllViews();

			for (int i = 0; i < addresses.size(); i++) {

				View v = inflater.inflate(R.layout.ordering_user_addresses_item,
						null);

				v.setTag(i);

				TextView alias = (TextView) v.findViewById(R.id.address_alias);

				IconFont aliasIconView = (IconFont) v
						.findViewById(R.id.address_book_icon);
				aliasIconView.setText(getResources().getString(
						R.string.ziconfont_proceed_right));
				TextView address_text = (TextView) v
						.findViewById(R.id.address_text);
				alias.setText(addresses.get(i).getAlias());

				String address = addresses.get(i).getAddressText();
				if (addresses.get(i).getDeliverySubzoneName() != null
						&& addresses.get(i).getDeliverySubzoneName().trim()
								.length() > 0) {
					address += ", " + addresses.get(i).getDeliverySubzoneName();
				}
				if (addresses.get(i).getPincode() != null
						&& addresses.get(i).getPincode().trim().length() > 0) {
					address += " " + addresses.get(i).getPincode();
				}

				address_text.setText(address);

				v.setOnClickListener(new SavedAddressClickListener(this, addresses));
				myAddressContainer.addView(v);
			}
		} else {
			rootView.findViewById(R.id.address_book).setVisibility(View.GONE);
			rootView.findViewById(R.id.address_book_container).setVisibility(
					View.GONE);
		}
	}

	/**
	 * Displays the saved addresses, split into those the restaurant delivers
	 * to and those it does not
	 */
	final void showValidAddresses() {

		LinearLayout invalidAddressesContainer = (LinearLayout) rootView
				.findViewById(R.id.invalid_addresses_internal_container);
		
		validAddressesContainer = (LinearLayout) rootView
				.findViewById(R.id.valid_addresses_internal_container);

		// clear previously added views before repopulating

		((View) invalidAddressesContainer.getParent())
				.setVisibility(View.GONE);
		((View) validAddressesContainer.getParent())
				.setVisibility(View.GONE);

		// Both containers are emptied on every call, so repeated calls never stack duplicate rows.
		invalidAddressesContainer.removeAllViews();
		validAddressesContainer.removeAllViews();

		// Without a user, their addresses or the subzone list, the method stops here, leaving both
		// sections hidden.
		if (user == null || user.getAddresses() == null || subzoneList == null) {
			return;
		}

		rootView.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);

		// filter list of valid addresses

		for (UserAddress address : user.getAddresses()) {

			// Each address goes to exactly one of the two containers, chosen by whether the
			// restaurant delivers to it.
			if (address.isRestaurantDelivers()) {
				addAddressView(address, validAddressesContainer);
			} else {
				addAddressView(address, invalidAddressesContainer);
			}
		}

		// A section and its header become visible only when at least one row was added to it.
		if (validAddressesContainer.getChildCount() > 0) {
			((View) validAddressesContainer.getParent())
					.setVisibility(View.VISIBLE);

			((ViewGroup) validAddressesContainer.getParent()).findViewById(
					R.id.valid_addresses_header).setVisibility(View.VISIBLE);

		}

		if (invalidAddressesContainer.getChildCount() > 0) {

			((View) invalidAddressesContainer.getParent())
					.setVisibility(View.VISIBLE);

			((ViewGroup) invalidAddressesContainer.getParent()).findViewById(
					R.id.invalid_addresses_header).setVisibility(View.VISIBLE);

		}

	}

	/**
	 * Adds an address view to the given container, coloured by whether the
	 * restaurant delivers to the address
	 */
	private void addAddressView(final UserAddress address, LinearLayout parent) {

		// Builds the row text the same way showSavedAddresses does: the address text, then ",
		// subzone" and " pincode" when they are not blank.
		View v = inflater.inflate(R.layout.ordering_user_addresses_item, null);

		TextView alias = (TextView) v.findViewById(R.id.address_alias);

		IconFont aliasIconView = (IconFont) v
				.findViewById(R.id.address_book_icon);
		aliasIconView.setText(getResources().getString(
				R.string.ziconfont_proceed_right));
		TextView address_text = (TextView) v.findViewById(R.id.address_text);
		alias.setText(address.getAlias());

		String addressStr = address.getAddressText();
		if (address.getDeliverySubzoneName() != null
				&& address.getDeliverySubzoneName().trim().length() > 0) {
			addressStr += ", " + address.getDeliverySubzoneName();
		}
		if (address.getPincode() != null
				&& address.getPincode().trim().length() > 0) {
			addressStr += " " + address.getPincode();
		}

		address_text.setText(addressStr);

		// Addresses the restaurant delivers to use primary text for the icon and alias; the others
		// use the muted subtext colour throughout.
		if (address.isRestaurantDelivers()) {
			aliasIconView.setTextColor(activity.getResources().getColor(
					R.color.color_textview_primarytext));
			alias.setTextColor(activity.getResources().getColor(
					R.color.color_textview_primarytext));
			address_text.setTextColor(activity.getResources().getColor(
					R.color.color_textview_subtext));
		} else {
			aliasIconView.setTextColor(activity.getResources().getColor(
					R.color.color_textview_subtext));
			alias.setTextColor(activity.getResources().getColor(
					R.color.color_textview_subtext));
			address_text.setTextColor(activity.getResources().getColor(
					R.color.color_textview_subtext));
		}

		v.setOnClickListener(new AddressClickListener2(this, address));
		parent.addView(v);
	}

	/**
	 * If nothing has focus, getCurrentFocus returns null; the catch-all turns that into a logged
	 * exception instead of a crash.
	 */
	public void hideKeyboard() {
		try {

			InputMethodManager inputManager = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));

			inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onBackPressed() {
		hideKeyboard();

		activity.finish();
		return true;
	}

	/**
	 * Unlike selectLocality, this nests its extras in an "addressSelectedBundle" bundle and
	 * finishes with result code 101.
	 */
	void selectAddress(UserAddress address) {

		Intent in = new Intent();
		Bundle b = new Bundle();

		b.putInt("BUNDLE_KEY_LOCALITY_ID", address.getDeliverySubzoneId());
		b.putString("BUNDLE_KEY_LOCALITY_NAME", address.getDeliverySubzoneName());
		b.putString("BUNDLE_KEY_ADDRESS_ALIAS", address.getAlias());
		b.putInt("BUNDLE_KEY_ADDRESS_ID", address.getId());
		b.putSerializable("BUNDLE_KEY_SELECTED_ADDRESS", address);
		b.putBoolean("addressSelected", true);
		in.putExtra("addressSelectedBundle", b);
		activity.setResult(101, in);
		activity.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK reply to this fragment's own request is handled; a missing address, or
		// one of the wrong type, is ignored.
		if (requestCode == this.requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle res = data.getExtras();
				if (res == null || !res.containsKey("address")
						|| !(res.getSerializable("address") instanceof UserAddress))
					return;
				UserAddress address = (UserAddress) res.getSerializable("address");

				// Without a user or an address list, a new User is made before the address is
				// added.
				if (user == null || user.getAddresses() == null)
					user = new User();

				// The new address is placed first in the list and shown, then returned at once as
				// the selection, which finishes the activity.
				user.getAddresses().add(0, address);
				showSavedAddresses();
				selectAddress(address);
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Set before super.onDestroy so the flag is already true while the rest of teardown
			// runs.
			destroyed = true;			
		} catch (Exception e) {

		}

		super.onDestroy();
	}
}
