/*
 * Runs the checkout step where the user picks delivery or pickup and, for delivery, one of their
 * saved addresses, then moves on to the payment screen. onActivityCreated reads the mode flags and
 * times from the arguments, lets saved state override them, and builds the views. It then either
 * starts an AddressLoadTask or redraws the lists from data it already holds. The address lists are
 * drawn by refreshAddressLists, which splits addresses by isRestaurantDelivers into deliverable
 * and non-deliverable groups and sets the proceed button's state. Listener objects built with a
 * reference to this fragment are attached to each clickable view, and the package-private methods
 * here are left open to them.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.OrderPrerequisites;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.User;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.ui.IconFont;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressSelectionFragment extends ZomatoFragment {

    ActionBarActivity activity;
    SharedPreferences preferences;
    /**
     * User id read from preferences under "uid"; it is 0 when none is stored.
     */
    int userId;
    User user;
    View rootView;
    LinearLayout validAddressesLayout;
    /**
     * Starts as an empty object, so the check in onActivityCreated falls through to the load task
     * until this holds data with a nonzero id.
     */
    OrderPrerequisites orderDetails = new OrderPrerequisites();
    /**
     * Stays null until loaded; refreshAddressLists draws nothing and addAddress omits the subzone
     * extra while it is null.
     */
    ArrayList<DeliverySubzone> subzones;
    PaymentMethodsCollection addressList = new PaymentMethodsCollection();
    /**
     * Together with isPickupSelected this is the chosen mode; at most one is true after
     * setupDeliveryPickup, and both are false when the restaurant offers neither mode.
     */
    boolean isDeliverySelected = true;
    boolean isPickupSelected = false;
    private Bundle arguments;
    private int screenWidth;
    /**
     * Address passed to the payment screen when delivery is chosen; it is set by auto-selection in
     * refreshAddressLists or by a newly added deliverable address.
     */
    UserAddress selectedAddress;
    int pickUpTime, deliveryTime;
    /**
     * Request code used to match the add-address result in onActivityResult.
     */
    int addAddressRequestCode = 111;
    int resId;
    boolean isLoaded = false;
    private String preferredMode;
    private boolean hasPickupMode;
    private boolean hasDeliveryMode;
    private LayoutInflater inflater;
    private boolean showScreen;
    /**
     * Mode last used to proceed; it is saved across recreation and takes priority over
     * preferredMode when both modes are offered.
     */
    private String selectedMode;

    RelativeLayout proceedButton;

    OrderSDK orderSdk;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        View addressSelectionLayout = inflater.inflate(R.layout.ordering_address_selection, container, false);
        // Kept so addAddressView can inflate address snippets later.
        this.inflater = inflater;
        return addressSelectionLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        arguments = getArguments();

        orderSdk = OrderSDK.getInstance();

        activity = (ActionBarActivity)getActivity();

        rootView = getView();

        proceedButton = (RelativeLayout) rootView.findViewById(R.id.proceed_button);
        // Hidden until refreshAddressLists finds a selected mode and shows it.
        proceedButton.setVisibility(View.GONE);

        if (arguments != null) {
            if (arguments.containsKey("res_id"))
                resId = arguments.getInt("res_id");
            // The mode and time values are read only when "show_screen" is present; otherwise
            // showScreen stays false and setupViews skips the mode chooser.
            if (arguments.containsKey("show_screen")) {
                showScreen = arguments.getBoolean("show_screen");
                // The float arguments are truncated toward zero, so 29.9 becomes 29.
                deliveryTime = (int) arguments.getFloat("delivery_time");
                pickUpTime = (int) arguments.getFloat("pick_up_time");
                hasPickupMode = arguments.getBoolean("has_pickup_mode");
                hasDeliveryMode = arguments.getBoolean("has_delivery_mode");
                preferredMode = arguments.getString("mPreferredMode");
                // Zero or negative times fall back to the integer parsed from the default string
                // resource; a non-numeric resource would throw NumberFormatException here.
                deliveryTime = deliveryTime > 0 ? deliveryTime : Integer.parseInt(getResources().getString(R.string.default_delivery_time));
                pickUpTime = pickUpTime > 0 ? pickUpTime : Integer.parseInt(getResources().getString(R.string.default_pickup_time));
            }
        }
        // Runs after the argument block, so restored values replace argument values; resId and
        // showScreen are still taken only from the arguments.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("savedInstance")) {
                pickUpTime = savedInstanceState.getInt("pick_up_time");
                deliveryTime = savedInstanceState.getInt("delivery_time");
                hasPickupMode = savedInstanceState.getBoolean("has_pickup_mode");
                hasDeliveryMode = savedInstanceState.getBoolean("has_delivery_mode");
                preferredMode = savedInstanceState.getString("mPreferredMode");
                selectedMode = savedInstanceState.getString("selected_mode");
            }
        }

        preferences = AppPreferences.getPreferences();

        userId = preferences.getInt("uid", 0);

        // Width in pixels, used as the base for padding, the retry button size and divider
        // margins.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        setupActionBar();
        // Must follow the proceedButton and screenWidth assignments above, because setupViews uses
        // both.
        setupViews();

        // With no loaded prerequisite data, addresses are fetched in the background on the shared
        // thread pool. Otherwise the existing data is redrawn, without auto-selecting an address,
        // and the list is shown at once.
        if (orderDetails == null || orderDetails.getData() == null || orderDetails.getData().getId() == 0) {
            new AddressLoadTask(AddressSelectionFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            refreshAddressLists(false, true);
            rootView.findViewById(R.id.progress_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.no_data_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.addresses_container_scroll).setVisibility(View.VISIBLE);
        }
    }

    private void setupViews() {

        ((ScrollView) rootView.findViewById(R.id.addresses_container_scroll)).setClipToPadding(false);

        ((TextView) rootView.findViewById(R.id.add_address_header)).setText(activity.getResources().getString(R.string.add_address));
        ((TextView) rootView.findViewById(R.id.proceedTextView)).setText(getString(R.string.proceed_for_payment));

        // Sizes the empty-state views and wires every button; on a 1080 px wide screen the padding
        // is 54 px and the retry button is a 154 px square.
        rootView.findViewById(R.id.add_address_container).setOnClickListener(new AddAddressClickListener2(this));

        rootView.findViewById(R.id.no_data_text).setPadding(screenWidth / 20, 0, screenWidth / 20, screenWidth / 20);
        View retry = rootView.findViewById(R.id.no_data_retry_container);
        retry.getLayoutParams().height = screenWidth / 7;
        retry.getLayoutParams().width = screenWidth / 7;

        retry.setOnClickListener(new NoDataRetryClickListener(this));

        proceedButton.setOnClickListener(new ProceedClickListener2(this));

        // Without the mode chooser the flow is delivery only, and the address list is shown
        // directly.
        if (showScreen) {
            setupDeliveryPickup();
        } else {
            isDeliverySelected = true;
            rootView.findViewById(R.id.delivery_pickup_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the initial mode from which modes are offered, then draws it and attaches the mode
     * click listeners.
     */
    private void setupDeliveryPickup() {
        rootView.findViewById(R.id.delivery_pickup_layout).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.pickup_header)).setText(getString(R.string.choose_delivery_mode));
        ((TextView) rootView.findViewById(R.id.pick_up_text)).setText(getResources().getString(R.string.pickup));
        // Neither mode is available: both options are faded and disabled, updateModeSelection
        // hides the address list, and the proceed button stays hidden.
        if (!hasPickupMode && !hasDeliveryMode) {
            isDeliverySelected = false;
            isPickupSelected = false;
            rootView.findViewById(R.id.pick_up_container).setAlpha(0.5f);
            rootView.findViewById(R.id.delivery_container).setAlpha(0.5f);
            rootView.findViewById(R.id.pick_up_container).setEnabled(false);
            rootView.findViewById(R.id.delivery_container).setEnabled(false);
        } else if (!hasPickupMode) {
            rootView.findViewById(R.id.pick_up_container).setAlpha(0.5f);
            isPickupSelected = false;
            isDeliverySelected = true;
            rootView.findViewById(R.id.pick_up_container).setEnabled(false);
        } else if (!hasDeliveryMode) {
            rootView.findViewById(R.id.delivery_container).setAlpha(0.5f);
            isDeliverySelected = false;
            isPickupSelected = true;
            rootView.findViewById(R.id.delivery_container).setEnabled(false);
        } else if (hasPickupMode && hasDeliveryMode) {
            // A restored selectedMode wins over preferredMode; a value matching neither "pickup"
            // nor "delivery" leaves the field defaults, which mean delivery.
            if (selectedMode != null && selectedMode.length() > 0) {
                if ("pickup".equalsIgnoreCase(selectedMode)) {
                    isPickupSelected = true;
                    isDeliverySelected = false;
                } else if ("delivery".equalsIgnoreCase(selectedMode)) {
                    isPickupSelected = false;
                    isDeliverySelected = true;
                }
            } else if ("pickup".equalsIgnoreCase(preferredMode)) {
                isPickupSelected = true;
                isDeliverySelected = false;
            } else if ("delivery".equalsIgnoreCase(preferredMode)) {
                isPickupSelected = false;
                isDeliverySelected = true;
            }
        }
        ((TextView) rootView.findViewById(R.id.delivery_text)).setText(getResources().getString(R.string.delivery));

        if (!isPickupSelected && !isDeliverySelected) {
            proceedButton.setVisibility(View.GONE);
        }

        // Called only after the flags are final, so the radio icons and address visibility match
        // them.
        updateModeSelection();

        rootView.findViewById(R.id.delivery_container).setOnClickListener(new DeliveryClickListener2(this));
        rootView.findViewById(R.id.pick_up_container).setOnClickListener(new PickUpClickListener(this));
    }

    /**
     * Redraws both radio icons from the mode flags and shows or hides the address section. It
     * animates only when the visibility actually changes, so repeated calls do not replay the
     * animation.
     */
    final void updateModeSelection() {
        if (isDeliverySelected) {
            ((IconFont) rootView.findViewById(R.id.delivery_selector)).setText(getResources().getString(R.string.ziconfont_selected_radio_button));
            ((IconFont) rootView.findViewById(R.id.delivery_selector)).setTextColor(getResources().getColor(R.color.color_green));
            ((IconFont) rootView.findViewById(R.id.pick_up_selector)).setText(getResources().getString(R.string.ziconfont_unselected_radio_button));
            ((IconFont) rootView.findViewById(R.id.pick_up_selector)).setTextColor(getResources().getColor(R.color.color_black));
            if (rootView.findViewById(R.id.address_layout).getVisibility() == View.GONE) {
                // A fresh Animation is loaded for each of the four views, so each view runs its
                // own instance.
                Animation addressAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_translate_anim);
                rootView.findViewById(R.id.valid_addresses_container).startAnimation(addressAnimation);
                addressAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_translate_anim);
                rootView.findViewById(R.id.invalid_addresses_container).startAnimation(addressAnimation);
                addressAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_translate_anim);
                rootView.findViewById(R.id.add_address_layout).startAnimation(addressAnimation);
                addressAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_translate_anim);
                rootView.findViewById(R.id.add_address_subtitle).startAnimation(addressAnimation);
                rootView.findViewById(R.id.address_layout).setVisibility(View.VISIBLE);
            }

        } else if (isPickupSelected) {
            ((IconFont) rootView.findViewById(R.id.pick_up_selector)).setText(getResources().getString(R.string.ziconfont_selected_radio_button));
            ((IconFont) rootView.findViewById(R.id.pick_up_selector)).setTextColor(getResources().getColor(R.color.color_green));
            ((IconFont) rootView.findViewById(R.id.delivery_selector)).setText(getResources().getString(R.string.ziconfont_unselected_radio_button));
            ((IconFont) rootView.findViewById(R.id.delivery_selector)).setTextColor(getResources().getColor(R.color.color_black));
            // Only a visible address section is animated out; if it is already hidden, nothing
            // more happens.
            if (rootView.findViewById(R.id.address_layout).getVisibility() == View.VISIBLE) {
                Animation addressAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_translate_reverse_anim);
                rootView.findViewById(R.id.valid_addresses_container).startAnimation(addressAnimation);
                addressAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_translate_reverse_anim);
                rootView.findViewById(R.id.invalid_addresses_container).startAnimation(addressAnimation);
                addressAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_translate_reverse_anim);
                rootView.findViewById(R.id.add_address_layout).startAnimation(addressAnimation);
                addressAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_translate_reverse_anim);
                rootView.findViewById(R.id.add_address_subtitle).startAnimation(addressAnimation);
                // hide the address layout once the reverse animation has run
                new Handler().postDelayed(new HideAddressLayoutRunnable(this), 200);
            }

        } else {
            ((IconFont) rootView.findViewById(R.id.delivery_selector)).setText(getResources().getString(R.string.ziconfont_unselected_radio_button));
            ((IconFont) rootView.findViewById(R.id.delivery_selector)).setTextColor(getResources().getColor(R.color.color_black));
            ((IconFont) rootView.findViewById(R.id.pick_up_selector)).setText(getResources().getString(R.string.ziconfont_unselected_radio_button));
            ((IconFont) rootView.findViewById(R.id.pick_up_selector)).setTextColor(getResources().getColor(R.color.color_black));
            // With no mode selected the section is hidden at once, without animation.
            rootView.findViewById(R.id.address_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This marker is what onActivityCreated checks before reading the other saved keys;
        // selectedAddress is not saved.
        outState.putBoolean("savedInstance", true);
        outState.putInt("pick_up_time", pickUpTime);
        outState.putInt("delivery_time", deliveryTime);
        outState.putString("mPreferredMode", preferredMode);
        outState.putBoolean("has_pickup_mode", hasPickupMode);
        outState.putBoolean("has_delivery_mode", hasDeliveryMode);
        outState.putString("selected_mode", selectedMode);
        super.onSaveInstanceState(outState);
    }

    private void setupActionBar() {
        ActionBar actionBar = activity.getSupportActionBar();
        // Turns off any custom action bar view so that the plain title set below is shown.
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        ToolbarHelper.setTitle(activity.getResources().getString(R.string.delivery_details), activity);
    }

    final void proceed() {
        Analytics.trackEvent(activity, "O2_CHECKOUT_FLOW", "SelectPayment", "");
        // The argument bundle is cloned so the payment screen receives every original key plus the
        // address, without this fragment's own bundle being changed.
        Bundle args = (Bundle) arguments.clone();
        if (isDeliverySelected) {
            args.putSerializable("selectedAddress", selectedAddress);
            // Recording the mode here lets onSaveInstanceState keep it, so the same option is
            // preselected when the user comes back.
            selectedMode = "delivery";
        } else {
            selectedMode = "pickup";
        }
        PaymentDetailsFragment fragment = new PaymentDetailsFragment();
        fragment.setArguments(args);
        // The fragment is added to the back stack so that back navigation returns to this screen.
        getFragmentManager().beginTransaction().replace(R.id.fragment, fragment).addToBackStack(null).commit();
    }

    final void addAddress() {
        // The analytics label depends on login state. The container activity is opened in
        // add-address mode, and its result arrives in onActivityResult under
        // addAddressRequestCode.
        Analytics.trackEvent(activity, "O2_ADD_ADDRESS", "CheckoutFlow", OrderUtils.isLoggedIn(activity) ? "loggedInUser" : "loggedOutUser");
        Intent intent = new Intent(activity, ZFragmentContainerActivity.class);
        intent.putExtra("AddAddressFragment", true);
        if (subzones != null)
            intent.putExtra("subzoneList", subzones);
        intent.putExtra("resId", resId);
        startActivityForResult(intent, addAddressRequestCode);
    }

    @Override
    public boolean onBackPressed() {
        // Only logs a back event; the false result is left for the host to act on.
        Analytics.trackEvent(activity, "O2_CHECKOUT_FLOW", "Back", "Address");
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onNewArguments(Bundle savedInstanceState) {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = false;
        switch (item.getItemId()) {
            // The toolbar home press reuses onBackPressed for its analytics and consumes the
            // event; it does not pop the fragment itself.
            case android.R.id.home:
                onBackPressed();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
        }
        return res;
    }

    /**
     * Sets the selected flag on every address whose id equals the given one and clears it on the
     * rest, so duplicate ids would all end up selected. It does not redraw, so callers follow it
     * with refreshAddressLists.
     */
    void markSelected(UserAddress address) {
        if (user != null && user.getAddresses() != null && user.getAddresses().size() > 0) {
            for (int i = 0; i < user.getAddresses().size(); i++) {
                if (user.getAddresses().get(i).getId() == address.getId()) ((user.getAddresses().get(i))).setIsSelected(true);
                else ((user.getAddresses().get(i))).setIsSelected(false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles a successful return from the add-address screen; every result still reaches
        // super at the end.
        if (requestCode == addAddressRequestCode && resultCode == activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            // isAdded guards against the result arriving after the fragment has been detached,
            // when rootView could no longer be used.
            if (bundle != null && isAdded()) {
                if (bundle.containsKey("address") && bundle.getSerializable("address") instanceof UserAddress) {
                    UserAddress address = (UserAddress) bundle.getSerializable("address");
                    if (user != null && user.getAddresses() != null) {
                        // The new address is inserted first, so it is drawn at the top of its
                        // list.
                        user.getAddresses().add(0,address);

                        // A new deliverable address becomes the selected one; refreshAddressLists
                        // is then called with hasToSelect false so that this choice is not
                        // overridden.
                        if (subzones != null && address.isRestaurantDelivers()) {
                            selectedAddress = address;
                            markSelected(address);
                        }

                        refreshAddressLists(false, true);

                        ((ScrollView) rootView.findViewById(R.id.addresses_container_scroll)).fullScroll(View.FOCUS_UP);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Rebuilds both address lists from scratch and updates the proceed button. With hasToSelect it
     * also marks the first deliverable address as selected.
     */
    void refreshAddressLists(boolean hasToSelect, boolean trackPageView) {

        LinearLayout invalidAddressesLayout = (LinearLayout) rootView.findViewById(R.id.invalid_addresses_internal_container);
        validAddressesLayout = (LinearLayout) rootView.findViewById(R.id.valid_addresses_internal_container);
        ((View)invalidAddressesLayout.getParent()).setVisibility(View.GONE);
        ((View)validAddressesLayout.getParent()).setVisibility(View.GONE);
        // Clearing first keeps repeated calls from duplicating rows.
        invalidAddressesLayout.removeAllViews();
        validAddressesLayout.removeAllViews();
        // Until the user, their addresses and the subzones are all present, both containers stay
        // hidden and the button is left unchanged.
        if (user != null && user.getAddresses() != null && subzones != null) {
            int validAddressesCount = 0;
            for (UserAddress address : user.getAddresses()) {
                boolean contains = address.isRestaurantDelivers();
                if (contains) {
                    validAddressesCount++;
                    // Only the first deliverable address is auto-selected: for [A non-deliverable,
                    // B deliverable, C deliverable], B is chosen. Flags already set on other
                    // addresses are not cleared.
                    if (hasToSelect && validAddressesCount == 1) {
                        selectedAddress = address;
                        address.setIsSelected(true);
                    }
                }
                if (contains) addAddressView(address, validAddressesLayout);
                else addAddressView(address, invalidAddressesLayout);
            }

            if (isPickupSelected || isDeliverySelected)
                proceedButton.setVisibility(View.VISIBLE);
            // Proceeding is enabled when at least one deliverable address exists. With none,
            // delivery greys it out and disables it, while pickup leaves it as it was.
            if (validAddressesLayout.getChildCount() > 0) {
                ((View)validAddressesLayout.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup)validAddressesLayout.getParent()).findViewById(R.id.valid_addresses_header).setVisibility(View.VISIBLE);
                proceedButton.setBackgroundResource(R.drawable.ordersdk_green_dark_feedback);
                proceedButton.setEnabled(true);
            } else if (isDeliverySelected) {
                proceedButton.setBackgroundResource(R.color.color_mid_grey);
                proceedButton.setEnabled(false);
            }
            if (invalidAddressesLayout.getChildCount() > 0) {
                ((View)invalidAddressesLayout.getParent()).setVisibility(View.VISIBLE);
                ((ViewGroup)invalidAddressesLayout.getParent()).findViewById(R.id.invalid_addresses_header).setVisibility(View.VISIBLE);
            }

            // The add-address hint is shown only when the user has no addresses at all.
            if (!user.getAddresses().isEmpty())
                rootView.findViewById(R.id.add_address_subtitle).setVisibility(View.GONE);
            else
                rootView.findViewById(R.id.add_address_subtitle).setVisibility(View.VISIBLE);

            if (trackPageView) {
                // each address adds a snippet and a divider, hence the halving
                HashMap<String, Object> addressListpageAttributes = new HashMap<>();
                // For example, three valid addresses give six children and a count of 3.
                addressListpageAttributes.put("validCount", validAddressesLayout.getChildCount() / 2);
                addressListpageAttributes.put("invalidCount", invalidAddressesLayout.getChildCount() / 2);
                Analytics.trackPageEvent("addressSelectionPage", "pageView", addressListpageAttributes);
            }
        }
    }

    /**
     * Inflated without a parent, so layout attributes on the snippet's root are not applied.
     */
    private void addAddressView(final UserAddress addressItem, LinearLayout layout) {
        View addressSnippet = inflater.inflate(R.layout.ordering_user_address_snippet, null);
        TextView addressAlias = (TextView) addressSnippet.findViewById(R.id.address_alias);
        IconFont radioButton = (IconFont) addressSnippet.findViewById(R.id.address_selector);
        TextView addressText = (TextView) addressSnippet.findViewById(R.id.address_text);
        // Non-deliverable addresses hide the radio icon and draw both text lines in the subtext
        // colour.
        if (addressItem.isRestaurantDelivers()) {
            radioButton.setVisibility(View.VISIBLE);
            addressAlias.setTextColor(activity.getResources().getColor(R.color.color_textview_primarytext));
            addressText.setTextColor(activity.getResources().getColor(R.color.color_textview_subtext));
        } else {
            radioButton.setVisibility(View.GONE);
            addressAlias.setTextColor(activity.getResources().getColor(R.color.color_textview_subtext));
            addressText.setTextColor(activity.getResources().getColor(R.color.color_textview_subtext));
        }
        if (addressItem.getIsSelected()) {
            radioButton.setText(activity.getResources().getString(R.string.ziconfont_selected_radio_button));
            radioButton.setTextColor(activity.getResources().getColor(R.color.color_green));
        } else {
            radioButton.setText(activity.getResources().getString(R.string.ziconfont_unselected_radio_button));
            radioButton.setTextColor(activity.getResources().getColor(R.color.color_dark_grey));
        }
        addressSnippet.setOnClickListener(new AddressClickListener(this,addressItem));

        // Each row is a snippet followed by a divider, which is why the page-view counts halve the
        // child count.
        layout.addView(addressSnippet);
        layout.addView(createDivider(true));
        addressAlias.setText(addressItem.getAlias());
        // Blank parts are skipped: text "Block A", subzone "Sector 5" and pincode "110001" give
        // "Block A, Sector 5 110001".
        String address = addressItem.getAddressText();
        if (addressItem.getDeliverySubzoneName() != null && addressItem.getDeliverySubzoneName().trim().length() > 0) {
            address += ", " + addressItem.getDeliverySubzoneName();
        }
        if (addressItem.getPincode() != null && addressItem.getPincode().trim().length() > 0) {
            address += " " + addressItem.getPincode();
        }
        addressText.setText(address);
    }

    private View createDivider(boolean setMargins) {
        View view = new LinearLayout(activity);
        // One dp is converted to pixels and then halved with integer division, so a density of 3
        // gives 3 px and then 1 px. When setMargins is true, the side margins are one twentieth of
        // the screen width.
        int valueInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics());
        valueInPixels /= 2;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, valueInPixels);
        if (setMargins) param.setMargins(screenWidth / 20, 0, screenWidth / 20, 0);
        view.setLayoutParams(param);
        view.setBackgroundColor(getResources().getColor(R.color.color_separator_background_dark));
        return view;
    }

}
