/*
 * Runs an add-address form with two autocomplete fields (subzone and sub-locality) and four plain
 * text fields. onCreateView inflates the layout, caches the labels and inputs, and hides the save
 * button while still attaching its click listener. onActivityCreated gathers the activity,
 * preferences and screen size, sets the title, binds the autocomplete listeners and starts
 * LocalityListLoadTask on the thread pool. The toolbar's action item saves by calling performClick
 * on the hidden button, so the form has one save path. onDestroyView detaches that listener and
 * removes this fragment from OrderRequests.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.CityData;
import com.library.zomato.ordering.data.LocalityData;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.PaymentCallbacks;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

public class DominosAddUserAddressFragment extends ZomatoFragment implements PaymentCallbacks {
  OrderSDK sdk;
  SharedPreferences prefs;
  int userId, screenWidth, screenHeight, localityId, subLocalityId;
  LayoutInflater layoutInflater;
  String localityName = "", subLocalityName = "";
  ActionBarActivity activity;
  boolean locationFetched, keyboardVisible;
  View rootView;
  private String subzoneQuery = "", subLocalityQuery = "";
  private boolean addressSaved = false, subzoneSelected = false;
  private Bundle arguments;
  private int unusedCount = 0;
  LocalityListAdapter addressAdapter;
  ArrayList<LocalityData> subzones;
  AutoCompleteTextView subzoneInput, subLocalityInput;
  EditText flatNoInput, streetNoInput, area1Input, area2Input;
  TextView saveButton;
  private TextView addressLocalityLabel, flatNoLabel, streetNoLabel, area1Label, area2Label, subzoneErrorView;
  TextView subLocalityLabel;
  private final int minChars = 2;
  private int debounceMillis = 500;
  private String lastQuery = "";
  private int pendingRequests = 0;
  CityData selectedSubzone;
  String subzoneName;

  /**
   * Both PaymentCallbacks methods are empty, so any request progress reported to this fragment has
   * no effect here.
   */
  @Override public void onRequestStarted(int statusCode, int method, String tag, Object data) {

  }

  @Override public void onRequestFinished(int errorCode, int method, int errorId, Object errorObject, int retries, boolean serverCall, String errorMsg) {

  }

  @Override public void onCreate(Bundle savedInstanceState) {
    // Must be set so the host calls onCreateOptionsMenu and onOptionsItemSelected for this
    // fragment.
    this.setHasOptionsMenu(true);
    super.onCreate(savedInstanceState);
  }

  @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    // This local variable shadows the rootView field, which is only assigned later in
    // onActivityCreated.
    View rootView = inflater.inflate(R.layout.ordering_dominos_add_user_address, container, false);

    addressLocalityLabel = (TextView) rootView.findViewById(R.id.address_locality_label);
    subLocalityLabel = (TextView) rootView.findViewById(R.id.sub_locality_label);
    flatNoLabel = (TextView) rootView.findViewById(R.id.flat_no_label);
    streetNoLabel = (TextView) rootView.findViewById(R.id.street_no_label);
    area1Label = (TextView) rootView.findViewById(R.id.area1_label);
    area2Label = (TextView) rootView.findViewById(R.id.area2_label);

    subLocalityInput = (AutoCompleteTextView) rootView.findViewById(R.id.sub_locality);
    flatNoInput = (EditText) rootView.findViewById(R.id.flat_no);
    subzoneInput = (AutoCompleteTextView) rootView.findViewById(R.id.address_subzone);
    streetNoInput = (EditText) rootView.findViewById(R.id.street_no);
    area1Input = (EditText) rootView.findViewById(R.id.area_1);
    area2Input = (EditText) rootView.findViewById(R.id.area_2);

    saveButton = (TextView) rootView.findViewById(R.id.save_btn);
    // The button is hidden, but performClick from the menu still runs its listener, because
    // performClick does not check visibility.
    saveButton.setVisibility(View.GONE);
    saveButton.setOnClickListener(saveClickListener);
    // getDimension returns pixels as a float, and the cast truncates it toward zero.
    saveButton.getLayoutParams().height = (int) (this.getActivity().getResources().getDimension(R.dimen.ordersdk_bottom_button));

    area2Input.setOnEditorActionListener(new AreaEditorActionListener(this));

    subzoneErrorView = (TextView) rootView.findViewById(R.id.address_subzone_error);

    return rootView;
  }

  /**
   * Field initializers run at construction, before onCreateView, so this listener already exists
   * when it is attached to saveButton.
   */
  private View.OnClickListener saveClickListener = new SaveAddressClickListener(this);

  @Override public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    rootView = this.getView();
    arguments = this.getArguments();
    sdk = OrderSDK.getInstance();
    // The host must be an ActionBarActivity, or this cast throws.
    activity = (ActionBarActivity) this.getActivity();
    prefs = OrderSDK.getInstance().getSharedPreferences();
    userId = prefs.getInt("uid", 0);
    screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
    screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
    layoutInflater = LayoutInflater.from(activity.getApplicationContext());

    this.setActionBarTitle(activity.getResources().getString(R.string.add_address));

    setupAutoComplete();
    // The empty Void array means the task gets no parameters, and the thread pool lets it run
    // alongside other AsyncTasks instead of queuing serially.
    new LocalityListLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  private void setupAutoComplete() {
    // AutoCompleteTextView treats a threshold of 0 or less as 1, so suggestions appear after the
    // first typed character.
    subzoneInput.setThreshold(0);
    subLocalityInput.setThreshold(0);
    bindListeners();
  }

  /**
   * Each listener is built with this fragment, so the fragment's fields are the shared state
   * behind item picks, focus changes, clicks and text edits on both fields.
   */
  private void bindListeners() {
    subzoneInput.setOnItemClickListener(new LocalityItemClickListener(this));
    subLocalityInput.setOnItemClickListener(new AddressLocationClickListener(this));
    subzoneInput.setOnFocusChangeListener(new AddressFieldFocusListener(this));
    subLocalityInput.setOnFocusChangeListener(new SubLocalityFocusListener(this));
    subLocalityInput.setOnClickListener(new SubLocalityClickListener(this));
    subzoneInput.setOnClickListener(new SubzoneFieldClickListener(this));
    subzoneInput.addTextChangedListener(new SubzoneTextWatcher(this));
    subLocalityInput.addTextChangedListener(new SubLocalityTextWatcher(this));
  }

  private void setActionBarTitle(String title) {
    ToolbarHelper.setTitle(title, activity);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean calledSuper = true;

    // Handle item selection
    int itemId = item.getItemId();
    // The action item and Home are consumed and return true; other items go to super and return
    // its result.
    if (itemId == R.id.action_item) {
      saveButton.performClick();
    } else if (itemId == android.R.id.home) {
      onBackPressed();
    } else {
      calledSuper = false;
    }

    if (!calledSuper) {
      calledSuper = super.onOptionsItemSelected(item);
    }

    return calledSuper;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Inflate the menu; this adds items to the action bar if it is present.
    inflater.inflate(R.menu.action_item_text, menu);
    // Replaces the menu item's title from the inflated menu with the proceed label.
    menu.findItem(R.id.action_item).setTitle(getResources().getString(R.string.proceed_action_item));
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override public boolean onBackPressed() {
    // The isAdded check guards the use of activity and rootView when the fragment is not attached.
    if (this.isAdded()) {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }
    return false;
  }

  @Override public boolean onNewArguments(Bundle extras) {
    return false;
  }

  @Override public void onResume() {
    super.onResume();
  }

  final void hideKeyboard() {
    try {
      InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
      // If nothing has focus, getCurrentFocus returns null, and the NullPointerException is caught
      // and printed, so the keyboard state is unchanged.
      inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    } catch (Exception ignored) {
      ignored.printStackTrace();
    }
  }

  @Override public void onPause() {
    super.onPause();
    OrderUtils.log("onPause", toString());
  }

  @Override public void onDestroyView() {
    // Clearing the listener drops the button's reference to the save listener, which holds this
    // fragment.
    if (saveButton != null) {
      saveButton.setOnClickListener(null);
    }

    // Detaches this fragment from OrderRequests before the view is torn down.
    OrderRequests.removeListener(this);

    super.onDestroyView();
  }
}
