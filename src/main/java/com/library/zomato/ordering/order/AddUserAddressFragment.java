/*
 * Lets the user add a delivery address, or edit one passed in the "userAddress" argument, and pick
 * its locality from an expandable, searchable list of subzones. onCreateView binds the views, and
 * onActivityCreated reads the arguments, fills the inputs and builds the first section of the
 * shared sections list. That section holds the restaurant's delivery areas when a "subzoneList"
 * and a positive "resId" are given; otherwise it holds a neighborhood section, and
 * AddressFetchTask is started. filterSubzones merges search results into sections, refreshes the
 * adapter and shows the search container, and onBackPressed hides it again. localityText,
 * addressText and instructionsText hold the typed values that showPreview renders.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.PaymentCallbacks;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.ExpandStateTrackingAdapter;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Also acts as a PaymentCallbacks listener, so onDestroyView unregisters it from OrderRequests.
 */
public class AddUserAddressFragment extends ZomatoFragment implements PaymentCallbacks {

	/**
	 * Section type for the neighborhood or search-results group, while the delivery-area group
	 * uses type 1; filterSubzones finds the group to replace by this value.
	 */
	private final int neighborhoodType = 2;

	int debounceDelay = 500;
	private String pendingText = "";
	private int pendingIndex = 0;
	boolean editing = false;

	int resId;
	ArrayList<DeliverySubzone> subzones;
	SubzoneAdapter subzoneAdapter;
	/**
	 * Filled in only when the restaurant has no delivery areas and the SDK knows the current
	 * subzone; filterSubzones puts it back at the top when the query is empty.
	 */
	DeliverySubzone currentSubzone = new DeliverySubzone();

	boolean hasDeliveryAreas = false;
	boolean subzoneSelected = false;
	private Bundle arguments;
	OrderSDK orderSdk;
	ActionBarActivity activity;
	View rootView;
	SharedPreferences prefs;
	LayoutInflater inflater;
	int uid;
	int displayWidth, displayHeight;

	EditText subzoneInput, instructionsInput, addressLine1Input,
			aliasInput;

	int subzoneId;
	String addressText = "";
	String instructionsText = "";

	UserAddress address = new UserAddress();

	private TextView instructionsLabel, addressLabel, localityLabel,
			aliasLabel;
	TextView saveButton, subzoneError;

	ScrollView addressScrollView;

	View subzoneSearchContainer;

	StickyHeaderExpandableListView subzoneListView;

	boolean loading = false;

	/**
	 * The same list instance is handed to SubzoneAdapter, so filterSubzones edits it in place and
	 * then only notifies the adapter.
	 */
	ArrayList<SuggestionList> sections = new ArrayList<SuggestionList>();
	String searchText = "";
	/**
	 * The query last applied by filterSubzones, compared ignoring case so that a repeated query is
	 * skipped.
	 */
	String lastSearchText = "";
	int searchCount = 0;

	ArrayList<SearchTask> items = new ArrayList<SearchTask>();
	// state of the type-ahead search (AddressSearchWatcher)
	View clearSearchButton;
	android.widget.ListAdapter savedAddresses;
	boolean skipDefaultSuggestions, useParallelSearch;
	int searchTaskIndex;
	DeliverySubzone streetNoLabel = new DeliverySubzone();
	boolean expandedFlag = false;

	String subzoneText = "";
	String localityText = "";
	private boolean searching = false;

	private View.OnClickListener saveClickListener = new SaveClickListener(this);
	TextWatcher addressWatcher = new SubzoneTextWatcher(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Enables the options menu, so onCreateOptionsMenu adds the save action item.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ordering_add_user_address,
				container, false);

		localityLabel = (TextView) view
				.findViewById(R.id.address_locality_label);
		instructionsLabel = (TextView) view
				.findViewById(R.id.address_special_intructions_label);
		aliasLabel = (TextView) view.findViewById(R.id.address_alias_label);
		addressLabel = (TextView) view.findViewById(R.id.address_label);

		addressScrollView = (ScrollView) view
				.findViewById(R.id.addressScrollView);
		addressLine1Input = (EditText) view.findViewById(R.id.address_line_1);
		aliasInput = (EditText) view.findViewById(R.id.address_alias);
		subzoneInput = (EditText) view.findViewById(R.id.address_subzone);
		instructionsInput = (EditText) view
				.findViewById(R.id.special_instructions);
		saveButton = (TextView) view.findViewById(R.id.save_btn);
		saveButton.setOnClickListener(saveClickListener);
		// Gives the save button a fixed height from the dimension resource, overriding the
		// layout's value.
		saveButton.getLayoutParams().height = (int) getActivity()
				.getResources().getDimension(R.dimen.ordersdk_bottom_button);

		subzoneSearchContainer = view
				.findViewById(R.id.subzone_search_list_view_container);

		subzoneListView = (StickyHeaderExpandableListView) view
				.findViewById(R.id.subzone_search_list_view);
		subzoneListView.setOnGroupClickListener(new GroupClickListener(this));
		subzoneListView.setGroupIndicator(null);
		// The list starts visible, but its container is hidden in onActivityCreated until a search
		// shows it.
		subzoneListView.setVisibility(View.VISIBLE);

		subzoneError = (TextView) view.findViewById(R.id.address_subzone_error);

		return view;
	}

	// Setup
	private void setUpViews() {
		// Appends "*" to each required-field label and colours it, for example "Address" becomes
		// "Address*" with the span on index 7 to 8.
		localityLabel.setText(
				highlightSubstring(localityLabel.getText().toString(), "*"),
				TextView.BufferType.SPANNABLE);
		addressLabel.setText(
				highlightSubstring(addressLabel.getText().toString(), "*"),
				TextView.BufferType.SPANNABLE);
		aliasLabel.setText(
				highlightSubstring(aliasLabel.getText().toString(), "*"),
				TextView.BufferType.SPANNABLE);

		((TextView) getView().findViewById(R.id.enter_address_header))
				.setText(getString(R.string.enter_address));
		((TextView) getView().findViewById(R.id.address_preview_header))
				.setText(getString(R.string.address_preview_header));

		// The bottom padding scales with screen width, for example 1080 px gives 54 px; with
		// clipToPadding off, the last rows can scroll above that padding.
		subzoneListView.setPadding(0, 0, 0, displayWidth / 20);
		subzoneListView.setClipToPadding(false);

		subzoneListView.getLayoutParams().height = displayHeight;
		subzoneListView.requestLayout();
		subzoneListView.setOnTouchListener(new UserAddressTouchListener(this));
		// Posted so that ListHeightUpdater runs after the view has been laid out.
		getView().post(new ListHeightUpdater(this));

		activity.findViewById(R.id.fragment_container).getViewTreeObserver()
				.addOnGlobalLayoutListener(new GlobalLayoutListener(this));
		addressLine1Input.addTextChangedListener(new AddressWatcher(this));
		instructionsInput
				.addTextChangedListener(new InstructionsWatcher(this));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		arguments = getArguments();
		orderSdk = OrderSDK.getInstance();
		activity = (ActionBarActivity) getActivity();
		rootView = this.getView();
		prefs = AppPreferences.getPreferences();
		uid = prefs.getInt("uid", 0);
		displayWidth = activity.getWindowManager().getDefaultDisplay()
				.getWidth();
		displayHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		inflater = LayoutInflater.from(activity.getApplicationContext());

		// Edit mode: the passed address pre-fills the inputs and the preview fields; a null
		// address leaves the fresh UserAddress and empty texts in place.
		if (arguments.containsKey("userAddress")) {
			activity.invalidateOptionsMenu();
			setActionBarTitle(activity.getResources().getString(
					R.string.edit_address));
			address = (UserAddress) arguments
					.getSerializable("userAddress");
			if (address != null) {
				subzoneId = address.getDeliverySubzoneId();
				if (address.getAddressText() != null) {
					addressLine1Input.setText((address.getAddressText()));
					addressText = address.getAddressText();
				}
				if (address.getAlias() != null) {
					aliasInput.setText(address.getAlias());
				}
				if (address.getDeliverySubzoneName() != null) {
					subzoneText = address.getDeliverySubzoneName();
					subzoneInput.setText(subzoneText);
					localityText = address.getDeliverySubzoneName();
				}
				if (address.getSpecialInstructions() != null) {
					instructionsInput.setText(address.getSpecialInstructions());
					instructionsText = address.getSpecialInstructions();
				}
			}
		} else {
			setActionBarTitle(activity.getResources().getString(
					R.string.add_address));
		}

		if (arguments.containsKey("subzoneList")) {
			subzones = (ArrayList<DeliverySubzone>) arguments
					.getSerializable("subzoneList");
		}

		resId = arguments.getInt("resId");
		setUpViews();

		sections.clear();
		// Restaurant delivery areas are used only when a non-empty subzone list and a positive
		// resId are both present.
		if (subzones != null && subzones.size() > 0 && resId > 0) {
			hasDeliveryAreas = true;
			SuggestionList delivArea = new SuggestionList(this);
			delivArea.setTitle(activity.getResources()
					.getString(R.string.restaurant_delivery_areas).toUpperCase());
			for (DeliverySubzone subz : subzones) {
				delivArea.getItems().add(subz);
			}
			// If the SDK's current subzone is one of the restaurant's areas, a copy flagged
			// current is put at index 0, so that area is listed twice: for subzones [A(id 5), B(id
			// 7)] and current id 7, the items are [B current, A, B].
			if (orderSdk != null && orderSdk.deliverySubzoneId > 0
					&& orderSdk.currentCity > 0) {
				for (DeliverySubzone sub : subzones) {
					if (sub.getId() == orderSdk.deliverySubzoneId) {
						DeliverySubzone cur = new DeliverySubzone();
						cur.setCurrent(true);
						cur.setType("delivery_subzone");
						cur.setId(sub.getId());
						cur.setName(sub.getName());
						delivArea.getItems().add(0, cur);
						break;
					}
				}
			}
			delivArea.setType(1);
			sections.add(delivArea);
		} else {
			hasDeliveryAreas = false;
			SuggestionList delivArea = new SuggestionList(this);
			delivArea.setTitle(activity.getResources().getString(R.string.select_neighborhood)
					.toUpperCase(Locale.getDefault()));
			if (orderSdk != null && orderSdk.deliverySubzoneId > 0
					&& orderSdk.currentCity > 0) {
				currentSubzone.setCurrent(true);
				currentSubzone.setType("delivery_subzone");
				currentSubzone.setId(orderSdk.deliverySubzoneId);
				currentSubzone.setName(activity.getResources().getString(R.string.current_location));
				currentSubzone.setSubtitle(orderSdk.deliverySubzoneName);
				delivArea.getItems().add(0, currentSubzone);
			}
			delivArea.setType(neighborhoodType);
			if (delivArea.getItems().size() > 0) {
				sections.add(delivArea);
			}
			AddressFetchTask task = new AddressFetchTask(this);
			// THREAD_POOL_EXECUTOR lets the fetch run alongside other AsyncTasks instead of
			// waiting in the serial queue.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", "true");
		}

		// The expand-tracking wrapper sits between the list and SubzoneAdapter, and every group
		// starts expanded.
		subzoneAdapter = new SubzoneAdapter(this, sections, subzoneListView);
		ExpandStateTrackingAdapter adapter = new ExpandStateTrackingAdapter(subzoneAdapter);
		subzoneListView.setAdapter(adapter);
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			subzoneListView.expandGroup(i);
		}

		// hide list view container
		subzoneSearchContainer.setVisibility(View.GONE);

		subzoneInput.setOnFocusChangeListener(new SubzoneFocusListener(this));

		subzoneInput.setOnClickListener(new SubzoneClickListener(this));
		subzoneInput.addTextChangedListener(addressWatcher);

	}

	private void setActionBarTitle(String title) {
		ToolbarHelper.setTitle(title, activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_item_text, menu);
		MenuItem item = menu.findItem(R.id.action_item);
		item.setTitle(getResources().getString(R.string.save_action_item));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		// The menu action clicks the save button, so both routes run the same SaveClickListener.
		if (itemId == R.id.action_item) {
			saveButton.performClick();
		} else if (itemId == android.R.id.home) {
			onBackPressed();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onBackPressed() {
		if (subzoneSearchContainer != null
				&& subzoneSearchContainer.getVisibility() == View.VISIBLE) {
			subzoneSearchContainer.animate().alphaBy(0).setDuration(100);
			subzoneSearchContainer.setVisibility(View.GONE);
			getView().findViewById(R.id.address_preview_header).setVisibility(
					View.VISIBLE);
			getView().findViewById(R.id.addressPreviewLayout).setVisibility(
					View.VISIBLE);
			lastSearchText = "";

			hideKeyboard();
			return true;
		}
		hideKeyboard();
		return false;
	}

	@Override
	public boolean onNewArguments(Bundle savedInstanceState) {
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.trackEvent("addAddressPage", "pageView",
				new HashMap<String, Object>());

		OrderUtils.log("onResume", AddUserAddressFragment.this.toString());
	}

	/**
	 * Exceptions are caught and printed, for example when the view is already detached and
	 * getView() returns null.
	 */
	final void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getRootView()
					.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		OrderUtils.log("onPause", AddUserAddressFragment.this.toString());
	}

	@Override
	public void onDestroyView() {
		if (subzoneInput != null && addressWatcher != null) {
			subzoneInput.removeTextChangedListener(addressWatcher);
		}
		if (saveButton != null) {
			saveButton.setOnClickListener(null);
		}
		OrderRequests.removeListener(this);
		super.onDestroyView();
	}

	/**
	 * Each preview line is shown only when its text is non-empty; lines already made visible are
	 * never hidden here.
	 */
	final void showPreview() {
		if (localityText != null && localityText.length() > 0) {
			getView().findViewById(R.id.address_preview_locality).setVisibility(
					View.VISIBLE);
			TextView addPreviewLocalityField = (TextView) getView()
					.findViewById(R.id.address_preview_locality);
			addPreviewLocalityField.setText(localityText);
		}

		if (addressText != null && addressText.length() > 0) {
			getView().findViewById(R.id.address_preview_text).setVisibility(
					View.VISIBLE);
			TextView addPreviewTextField = (TextView) getView()
					.findViewById(R.id.address_preview_text);
			addPreviewTextField.setText(addressText);
		}

		if (instructionsText != null && instructionsText.length() > 0) {
			getView().findViewById(R.id.address_preview_instructions)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.preview_separator).setVisibility(
							View.VISIBLE);
			TextView instructionsPreviewTextField = (TextView) getView()
					.findViewById(R.id.address_preview_instructions);
			instructionsPreviewTextField.setText(getString(
					R.string.instructions_caps) + ": " + instructionsText);
		}
	}

	// merges the search results with the restaurant's subzones and shows the search list
	void filterSubzones(ArrayList<DeliverySubzone> subzonesSearchList,
			String text) {
		// Skips a query equal, ignoring case, to the last one applied, unless the query is empty.
		// onBackPressed clears lastSearchText so the same query can be applied again.
		if (subzoneListView != null && searchText != null
				&& ("".equals(searchText) || !searchText.equalsIgnoreCase(lastSearchText))) {
			// Results are applied only if the current searchText still starts with the query they
			// were fetched for: results for "ko" apply while "kor" is typed, but results for "kor"
			// are dropped once the text is back to "ko".
			if (searchText.startsWith(text)) {
				lastSearchText = text;
				searching = true;
				expandedFlag = false;

				SuggestionList list = new SuggestionList(this);
				// Merging happens only when the restaurant has subzones; otherwise every search
				// result goes into the list unchanged.
				if (subzones != null && subzones.size() > 0) {
					ArrayList<DeliverySubzone> ss = new ArrayList<DeliverySubzone>();
					ArrayList<DeliverySubzone> ns = new ArrayList<DeliverySubzone>();
					ArrayList<DeliverySubzone> tempArr = new ArrayList<DeliverySubzone>();
					// Each result is matched by id against the restaurant's subzones: a same-name
					// match is just counted, a renamed match is also added to the adapter and
					// later to subzones, and an unknown deliverable result is appended to both.
					for (DeliverySubzone subzone : subzonesSearchList) {
						boolean has = false;
						for (DeliverySubzone sub : subzones) {
							if (sub.getId() == subzone.getId()
									&& sub.getName().equals(subzone.getName())) {
								has = true;
								ss.add(subzone);
								break;
							} else if (sub.getId() == subzone.getId()
									&& !sub.getName().equals(subzone.getName())) {
								tempArr.add(subzone);
								ss.add(subzone);

								if (subzoneAdapter != null) {
									subzoneAdapter
											.addSubzone(subzone);
								}
								has = true;
								break;
							}
						}
						if (!has) {
							if (subzone.isDeliverable()) {
								ns.add(subzone);
								subzones.add(subzone);

								if (subzoneAdapter != null) {
									subzoneAdapter.addSubzone(subzone);
								}
							}
						}
					}
					// Removing the matched and newly added results leaves only unknown
					// non-deliverable results in the search list.
					if (ss.size() > 0) {
						subzonesSearchList.removeAll(ss);
					}
					if (ns.size() > 0) {
						subzonesSearchList.removeAll(ns);
					}
					if (tempArr.size() > 0) {
						subzones.addAll(tempArr);
					}
				}

				list.setItems(subzonesSearchList);
				list.setType(neighborhoodType);

				// With delivery areas, what remains is shown under the non-delivery-areas header;
				// without them, the current location leads the list only when the query is empty.
				if (hasDeliveryAreas) {
					list.setTitle(activity.getResources().getString(R.string.restaurant_non_delivery_areas));
					list.setNonDeliveryHeader(true);
				} else {
					if (currentSubzone != null
							&& currentSubzone.getName() != null
							&& currentSubzone.getName().length() > 0
							&& searchText.length() == 0) {
						list.getItems().add(0, currentSubzone);
					}
					list.setTitle(activity.getResources().getString(R.string.select_neighborhood)
							.toUpperCase(Locale.getDefault()));
				}

				// Replaces the existing neighborhood group if there is one, otherwise appends it,
				// so at most one group of this type is kept in sections.
				boolean found = false;
				int pos = -1;
				for (int i = 0; i < sections.size(); i++) {
					if (sections.get(i).getType() == neighborhoodType) {
						found = true;
						pos = i;
						break;
					}
				}

				if (sections.size() == 0) {
					sections.add(0, list);
				} else if (sections.size() > 0 && found && pos > -1) {
					sections.set(pos, list);
				} else if (sections.size() > 0 && !found && pos == -1) {
					sections.add(sections.size(), list);
				}

				// The search list opens for any non-empty query, but for an empty query only when
				// adding a new address (id 0), so editing does not pop the list open.
				if ((searchText.length() == 0 && address != null && address.getId() == 0)
						|| searchText.length() > 0) {
					((ExpandStateTrackingAdapter) subzoneListView
							.getExpandableListAdapter()).notifyDataSetChanged();

					// show list view container
					subzoneSearchContainer.setVisibility(View.VISIBLE);

					// hide address views and enable search mode
					getView().findViewById(R.id.address_preview_header)
							.setVisibility(View.GONE);
					getView().findViewById(R.id.addressPreviewLayout)
							.setVisibility(View.GONE);

					subzoneSearchContainer.animate().alphaBy(1)
							.setDuration(100);
				}

				// Groups just added or replaced start collapsed, so every one is expanded here.
				for (int i = 0; i < subzoneListView.getExpandableListAdapter()
						.getGroupCount(); i++) {
					if (!subzoneListView.isGroupExpanded(i)) {
						subzoneListView.expandGroup(i);
					}
				}
				// For a new address with an empty query, focus moves to the locality input and the
				// keyboard is raised.
				if ("".equals(searchText) && address != null && address.getId() == 0) {
					requestSearchFocus();
				}
			}
		}
	}

	private void requestSearchFocus() {
		try {
			subzoneInput.requestFocus();
			// The 200 ms delay gives the focus change time to take effect before
			// ShowKeyboardRunnable runs.
			subzoneInput.postDelayed(
					new ShowKeyboardRunnable(this), 200);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onRequestFinished(int method, int resId, int errorCode, Object extra,
			int requestType, boolean success, String jsonOutput) {

	}

	@Override
	public void onRequestStarted(int resId, int action, String text, Object item) {

	}

	// renders the non delivery text when passed the original text
	final SpannableStringBuilder buildNonDeliveryText(String importantInfo) {
		String nonDeliveryAreas = activity.getResources().getString(R.string.restaurant_non_delivery_areas_substring);
		int startOfLink = 0;
		// Starts as 2, the length of the "º" plus space prefix, which offsets positions in
		// importantInfo into the builder: a match at index 10 of length 17 gives a span from 12 to
		// 29.
		int endOfLink = 2;

		SpannableStringBuilder ssBuilder = new SpannableStringBuilder();
		NonDeliverySpan link = new NonDeliverySpan(this);
		SpannableString spannableString = new SpannableString("º");
		spannableString.setSpan(new AddressLinkSpan(this), 0, 1,
				SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
		ssBuilder.append(spannableString);
		ssBuilder.append(" ");
		ssBuilder.append(importantInfo);

		if (importantInfo.indexOf(nonDeliveryAreas) > -1) {
			startOfLink = importantInfo.indexOf(nonDeliveryAreas) + endOfLink;
			endOfLink = importantInfo.indexOf(nonDeliveryAreas)
					+ nonDeliveryAreas.length() + endOfLink;
			ssBuilder.setSpan(link, startOfLink, endOfLink,
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssBuilder;
	}

	/**
	 * Appends the marker to source and colours its first occurrence; if source already contains
	 * the marker, the span falls on that earlier occurrence instead.
	 */
	private SpannableString highlightSubstring(String source,
			String substringToHighlight) {
		String formatted = source + substringToHighlight;

		SpannableString spannableString = new SpannableString(formatted);
		ColoredLinkSpan span = new ColoredLinkSpan(this);

		if (formatted.indexOf(substringToHighlight) > -1) {
			spannableString.setSpan(span,
					formatted.indexOf(substringToHighlight), formatted
							.indexOf(substringToHighlight)
							+ substringToHighlight.length(),
					SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
		}

		return spannableString;
	}

}
