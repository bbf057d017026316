/*
 * Shows one order tab: the restaurant header with tappable phone numbers, order id, date and
 * address, the dish list, a cost breakdown and a four-step progress strip. onActivityCreated reads
 * the arguments, builds the action bar and headers, and then gets a ZTab from saved state, from
 * the arguments, or by id through TabInfoTask. bindTabDetails, bindCosts and updateStatusViews all
 * draw from the shared tab, rootView, inflater and screenWidth fields, so they depend on
 * onActivityCreated having run first. reloadTab and a matching push start TabInfoTask again, and
 * onSaveInstanceState keeps the tab so a recreated fragment can rebind without fetching.
 */
package com.library.zomato.ordering.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.ZNotification;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.imaging.ImageLoader;
import com.library.zomato.ordering.notifications.NotificationDispatcher;
import com.library.zomato.ordering.ui.IconFont;
import com.library.zomato.ordering.ui.ToolbarHelper;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.Analytics;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.RoundedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Most state lives in package-visible fields set in onActivityCreated. The binding methods read
 * those fields rather than taking parameters, so none of them may run before that callback.
 */
public class TabDetailsFragment extends ZomatoFragment {
    /**
     * Stays empty until a tab or tab id arrives. onPushReceived only acts on a non-blank path
     * segment equal to this value, so while it is empty no push can match.
     */
    public String tabId = "";
    /**
     * The tab being shown, replaced by saved state or arguments and written to the instance-state
     * bundle under "tab". Every bind method dereferences it.
     */
    ZTab tab;
    Activity activity;
    View rootView;
    LinearLayout deliveryStatusLayout;
    /**
     * Resolved in bindTabDetails as the tab's city, else the SDK city, else 1, so after binding it
     * is always at least 1.
     */
    int cityId;
    int restaurantId;
    boolean fromOrderingFlow;
    TextView tabStatusText;
    LayoutInflater inflater;
    SharedPreferences prefs;
    /**
     * Display width in pixels, read once. The image size and many paddings are fractions of it; a
     * 1080 px width gives a 135 px image.
     */
    int screenWidth;
    int imageSize;
    private final int defaultLimit = 20;

    /**
     * Copied from the "source" argument only when that key is present, otherwise stays empty.
     */
    private String source = "";
    /**
     * Taken from the restaurant's delivery info in bindTabDetails. openMenu forwards it only when
     * it is non-empty.
     */
    String preferredMode = "";
    OrderSDK orderSdk;
    private boolean isDominos;
    /**
     * This flag and the two after it come from the arguments only when "dialog_to_be_shown" is
     * present. Otherwise they keep these defaults and the waiting-notification check in
     * bindTabDetails never passes.
     */
    private boolean dialogToBeShown = false;
    private boolean appShouldDismiss = false;
    private int timeToDismiss = 0;
    /**
     * Set once the waiting check passes, so rebinding after each TabInfoTask refresh does not post
     * the notification again.
     */
    private boolean waitingDialogShown = false;
    private boolean dismissHandled = false;

    private ImageLoader imageLoader;

    /**
     * A public no-argument constructor lets the framework recreate the fragment. All input comes
     * through getArguments instead of constructor parameters.
     */
    public TabDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the XML root's layout params are not applied, so
        // match-parent params are set explicitly on the next line.
        View rootView = inflater.inflate(R.layout.ordering_tab_details_fragment, null);
        rootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The field is filled from getView here, not in onCreateView, so it stays null until this
        // callback; hideWaitingOverlay checks for that.
        rootView = getView();
        // getWidth on the default display returns pixels, so everything sized from screenWidth
        // scales with the physical screen.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        imageSize = screenWidth / 8;
        orderSdk = OrderSDK.getInstance();
        prefs = AppPreferences.getPreferences();
        imageLoader = new ImageLoader(orderSdk, null, activity);
        // The bundle must be present. The keys read are fromOrderingFlow, source, the three dialog
        // values, and either "tab" or "tabId".
        Bundle receivedBundle = getArguments();
        inflater = LayoutInflater.from(activity);
        tabStatusText = (TextView) rootView.findViewById(R.id.tab_status_text);
        deliveryStatusLayout = (LinearLayout) rootView.findViewById(R.id.delivery_status_layout);
        fromOrderingFlow = receivedBundle.getBoolean("fromOrderingFlow", false);
        if (receivedBundle.containsKey("source")) {
            source = receivedBundle.getString("source", "");
        }
        // The dismiss flag and delay are read only inside this check, so a caller has to send them
        // together with dialog_to_be_shown.
        if (receivedBundle.containsKey("dialog_to_be_shown")) {
            dialogToBeShown = receivedBundle.getBoolean("dialog_to_be_shown", false);
            appShouldDismiss = receivedBundle.getBoolean("app_should_dismiss", false);
            timeToDismiss = receivedBundle.getInt("time_to_dismiss", 0);

        }
        // The action bar and static headers are set before any tab data, so they already show
        // while the loader spins on a launch that has only an id.
        setupActionBar();
        bindHeaders();
        // Saved state wins over arguments. After a configuration change the last held tab,
        // possibly already refreshed, is rebound with no new fetch.
        if (savedInstanceState != null && savedInstanceState.getSerializable("tab") != null) {
            tab = (ZTab) savedInstanceState.getSerializable("tab");
            tabId = tab.getId();
            bindTabDetails();
        } else {
            // A tab passed in the arguments is bound at once and then refreshed in the background,
            // so cached data shows while the fetch runs.
            if (receivedBundle.containsKey("tab")) {
                // Keeps any tab this instance already holds instead of overwriting it with the
                // copy from the arguments.
                if (tab == null) {
                    tab = (ZTab) receivedBundle.get("tab");
                }
                if (tab != null) {
                    tabId = tab.getId();
                    bindTabDetails();
                    TabInfoTask tabInfoTask = new TabInfoTask(TabDetailsFragment.this);
                    tabInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (receivedBundle.containsKey("tabId")) {
                tabId = receivedBundle.getString("tabId", "");
                rootView.findViewById(R.id.tab_details_loader).setVisibility(View.VISIBLE);
                TabInfoTask tabInfoTask = new TabInfoTask(TabDetailsFragment.this);
                tabInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Gives the status strip top padding and sets the two section titles. It reads no tab data, so
     * it can run before a tab exists.
     */
    private void bindHeaders() {
        LinearLayout statusHead = deliveryStatusLayout;
        statusHead.setPadding(0, (int) getResources().getDimension(R.dimen.padding_medium), 0, 0);

        ((TextView) rootView.findViewById(R.id.order_detail_header)).setText(getString(R.string.order_details));
        ((TextView) rootView.findViewById(R.id.order_summer_header)).setText(getString(R.string.order_summary));
    }

    /**
     * Builds a half-dp line. Integer division gives 1 px at density 2 (dp_1 = 2) and 1 px at
     * density 3 (dp_1 = 3). With insert set, the line is inset by a twentieth of the screen width
     * on each side, 54 px at 1080 px.
     */
    private View createSeparator(boolean insert) {
        LinearLayout sep = new LinearLayout(getActivity());
        int dp_1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        int dp_05 = dp_1 / 2;

        LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp_05);

        if(insert) ll_params.setMargins(screenWidth/20,0,screenWidth/20,0);
        sep.setLayoutParams(ll_params);
        sep.setBackgroundColor(getResources().getColor(R.color.color_separator_background_dark));

        return sep;
    }

    /**
     * Passes every image request to the one imageLoader created in onActivityCreated.
     */
    private void loadImage(String url, Bitmap defau, ImageView view, String resource, int width, int height, boolean isCircle) {
        imageLoader.displayImage(url, defau, view, resource, width, height, isCircle);
    }

    /**
     * Fills all tab-driven views from the tab field. It runs on the first bind and after
     * refreshes, so the phone rows, dish rows and cost rows it builds are cleared before they are
     * rebuilt. It returns early when the restaurant is missing, has no positive id, or lacks
     * delivery info, and then every view after that point keeps its previous content.
     */
    final void bindTabDetails() {
        TextView paymentStatusText = (TextView) rootView.findViewById(R.id.payment_mode_text);
        // The loader is hidden first, so even an early return below removes the spinner.
        View loader = rootView.findViewById(R.id.tab_details_loader);
        loader.setVisibility(View.GONE);
        // Fallback chain for the city: a tab city of 0 and an SDK city of 0 end with cityId = 1.
        cityId = tab.getCityId();
        if (cityId < 1) {
            cityId = orderSdk.city_id;
        }
        if (cityId < 1) {
            cityId = 1;
        }
        // && binds tighter than ||, so this reads: the dialog is wanted, it has not been handled,
        // and either the app dismisses with a positive delay or the status is 1. With
        // appShouldDismiss true and a delay of 5, the flag is set but nothing is posted; with
        // appShouldDismiss false and status 1, the notification is posted.
        if (dialogToBeShown && !waitingDialogShown && (appShouldDismiss && timeToDismiss > 0 || tab.getStatus() == 1)) {
            if(!appShouldDismiss) {
                showWaitingNotification();
            }
            waitingDialogShown = true;
        }
        final Restaurant r = tab.getRestaurant();
        if (r == null){
            return;
        }
        // Both the preferred mode and restaurantId come only from a restaurant with a positive id
        // and delivery info; otherwise binding stops here and restaurantId keeps its old value.
        if (r.getId() > 0 && r.getDeliveryInfo() != null) {
            preferredMode = r.getDeliveryInfo().getPreferredMode();
            restaurantId = r.getId();
        }
        else {
            return;
        }
        ((TextView) rootView.findViewById(R.id.call_restaurant_header)).setText(getString(R.string.call_small) + " " + r.getName());

        // The address row is hidden for pickup mode or an empty address. length() is called on the
        // address, so its getter is expected to return a non-null string.
        if (("pickup".equalsIgnoreCase(tab.getDeliveryMode())) || tab.getDeliveryAddressString().length() == 0) {
            rootView.findViewById(R.id.deliver_to_container).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.deliver_to_container).setVisibility(View.VISIBLE);
        }

        // The frame and the image are both imageSize square. RoundedImageView also gets the size
        // through its own setters as well as through its layout params.
        ViewGroup frame = (ViewGroup) rootView.findViewById(R.id.restaurant_image_container);
        frame.getLayoutParams().width = imageSize;
        frame.getLayoutParams().height = imageSize;

        RoundedImageView resImage = (RoundedImageView) rootView.findViewById(R.id.restaurant_image);
        resImage.getLayoutParams().width = imageSize;
        resImage.getLayoutParams().height = imageSize;
        resImage.setLayoutWidth(imageSize);
        resImage.setLayoutHeight(imageSize);
        resImage.setOval(false);
        resImage.setType(2);

        // The thumbnail loads only for a non-empty URL. The progress bar below is hidden either
        // way, so a restaurant without an image shows no spinner.
        if (r.getThumbimage() != null && r.getThumbimage().length() > 0) {
            String photoUrl = r.getThumbimage();
            loadImage(photoUrl, null, resImage, "photos", imageSize, imageSize, false);
        }
        rootView.findViewById(R.id.restaurant_image_progress_bar).setVisibility(View.GONE);

        ((TextView) rootView.findViewById(R.id.restaurant_name)).setText(r.getName());
        ((TextView) rootView.findViewById(R.id.restaurant_address)).setText(r.getLocality() + ", " + r.getCity());

        // Paddings are fractions of the width: at 1080 px the name gets 27 px on the left and the
        // address 27 px left and 13 px top.
        rootView.findViewById(R.id.restaurant_name).setPadding(screenWidth/40, 0, 0, 0);
        rootView.findViewById(R.id.restaurant_address).setPadding(screenWidth/40, screenWidth/80, 0, 0);

        //Restaurant Onclick
        rootView.findViewById(R.id.restaurant_details).setOnClickListener(new RestaurantDetailsClickListener(this, r));
        rootView.findViewById(R.id.restaurant_details).setPadding(screenWidth/20, 0, screenWidth/20, 0);

        //Correct phone number(s)
        if (r.getPhone() != null && r.getPhone().trim().length() > 0 && !r.getPhone().equals("NA")) {
            rootView.findViewById(R.id.call_restaurant_header).setVisibility(View.VISIBLE);
            LinearLayout con = (LinearLayout) rootView.findViewById(R.id.call_restaurant_container);
            // The old rows are cleared first so a refresh does not append duplicates.
            con.removeAllViews();
            String phst = r.getPhone();
            final StringTokenizer strTok = new StringTokenizer(phst, ":");
            while (strTok.hasMoreTokens()) {
                final String ttk = strTok.nextToken();
                View view = LayoutInflater.from(activity).inflate(R.layout.ordering_call_restaurant_item, null);
                View v = view.findViewById(R.id.call_details);
                v.setPadding((int) getResources().getDimension(R.dimen.padding_side), (int) getResources().getDimension(R.dimen.padding_regular),
                        (int) getResources().getDimension(R.dimen.padding_side), (int) getResources().getDimension(R.dimen.padding_regular));

                ZTextView numText = (ZTextView) view.findViewById(R.id.call_restaurant_number);
                numText.setText(ttk);
                numText.setPadding((int) getResources().getDimension(R.dimen.padding_side), 0, 0 , 0);


                // Each row gets its own listener holding that row's number and the restaurant.
                view.setOnClickListener(new CallClickListener(this, ttk, r));

                ((LinearLayout) rootView.findViewById(R.id.call_restaurant_container)).addView(view);
            }
        } else {
            rootView.findViewById(R.id.call_restaurant_header).setVisibility(View.GONE);
        }

        ((TextView) rootView.findViewById(R.id.order_number_text)).setText(String.valueOf(tab.getId()));

        // The extra order-number row and its separator are shown only when the restaurant flag
        // equals 1 and the second order id is not the empty string; otherwise both are hidden.
        this.isDominos = tab.getRestaurant().getIsDominos() == 1;
        if (this.isDominos && !"".equalsIgnoreCase(tab.getDominosOrderID())) {
            rootView.findViewById(R.id.dominos_order_number_container).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.dominos_order_number_separator).setVisibility(View.VISIBLE);
            ((TextView) rootView.findViewById(R.id.dominos_order_number_text)).setText(String.valueOf(tab.getDominosOrderID()));
        } else {
            rootView.findViewById(R.id.dominos_order_number_container).setVisibility(View.GONE);
            rootView.findViewById(R.id.dominos_order_number_separator).setVisibility(View.GONE);
        }

        ((TextView) rootView.findViewById(R.id.order_date_text)).setText(tab.getCreatedTimestampStr());
        ((TextView) rootView.findViewById(R.id.deliver_to_text)).setText(tab.getDeliveryAddressString());
        paymentStatusText.setText(tab.getPaymentText());

        // order summary text
        ArrayList<OrderItem> items = new ArrayList<OrderItem>();
        // Copied into a new list, so the loop below works on a snapshot of the dishes.
        items.addAll(tab.getOrder().getDishes());

        LinearLayout orderItemsContainer = (LinearLayout) rootView.findViewById(R.id.order_items_container);
        // Clears the rows from the last bind before rebuilding them.
        orderItemsContainer.removeAllViewsInLayout();
        // Separators go only between rows: 3 dishes give 2 separators, and 1 or 0 dishes give
        // none.
        for (int i = 0; i < items.size(); i++) {
            addOrderItemView(items.get(i), orderItemsContainer);
            // add a separator if not last one
            if (i != items.size() - 1) {
                View sep = createSeparator(false);
                orderItemsContainer.addView(sep);
            }
        }

        // The cost breakdown is rebuilt on every bind. The progress strip colours are set
        // separately by updateStatusViews.
        bindCostSummary();

        // For a status of 0 or below the status text keeps whatever it showed before.
        if (tab.getStatus() > 0) {
            tabStatusText.setText(getStatusMessage());
        }
    }


    /**
     * The positive button is pickup and the negative button is delivery. Both listeners get the
     * same pickup argument, and the dialog can be cancelled without choosing either.
     */
    final void showDeliveryModeDialog(boolean pickup) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setMessage(getResources().getString(R.string.choose_delivery_mode));
        alertDialog.setCancelable(true).setPositiveButton(getResources().getString(R.string.pickup), new PickupClickListener(this, pickup)).setNegativeButton(getResources().getString(R.string.delivery), new DeliveryClickListener(this, pickup));
        AlertDialog alert2 = alertDialog.create();
        alert2.show();
    }

    /**
     * Checks rootView because it is null before onActivityCreated, and checks the overlay because
     * a layout may lack it.
     */
    public void hideWaitingOverlay() {
        if (rootView != null && rootView.findViewById(R.id.waiting_overlay) != null) {
            rootView.findViewById(R.id.waiting_overlay).setVisibility(View.GONE);
        }
    }

    /**
     * Posts a persistent notification whose link is the scheme, host "delivery" and the current
     * tabId. That is the form onPushReceived accepts, so a push carrying this link for the same
     * tab triggers a refresh.
     */
    private void showWaitingNotification() {
        NotificationDispatcher nd = new NotificationDispatcher(getActivity());
        ZNotification note = new ZNotification();
        note.setType("WAITING_FOR_RESTAURANT");
        note.setMessage(getResources().getString(R.string.waiting_for_rest_to_accept_order));
        note.setDeepLinkUri("zomato://delivery/" + tabId);
        note.setPersistent(true);
        note.setCategory("delivery");
        nd.showNotification(note);
    }


    /**
     * Logs the intent event, then opens the menu for restaurantId. putExtras merges the bundle
     * into extras that already hold res_id, so both reach the activity. REQUEST_CODE travels only
     * as an extra, because startActivity is used rather than a result request.
     */
    final void openMenu() {
        Analytics.trackEvent(activity, "O2_INTENT", "ViewMenu", "DetailsPage_resid=" + restaurantId);
        Intent intent = new Intent(activity, DeliveryMenuActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("res_id", restaurantId);
        bundle.putInt("REQUEST_CODE", 1901);
        bundle.putString("source", "fromHome");
        if (preferredMode != null && preferredMode.length() > 0) {
            bundle.putSerializable("preferred_mode", preferredMode);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Inflates one dish row with its name, quantity, and unit and total prices, both formatted
     * with the tab's currency and suffix flag. The choice line shows only when it is non-blank.
     * The row is appended at index getChildCount, which puts it after any separator already added.
     */
    private void addOrderItemView(OrderItem orderItem, LinearLayout parent) {
        View orderItemsSnipper = inflater.inflate(R.layout.ordering_order_list_snippet, null);
        TextView dishNameText = (TextView) orderItemsSnipper.findViewById(R.id.dish_name);
        TextView dishDescText = (TextView) orderItemsSnipper.findViewById(R.id.dish_desc);
        TextView dishQtyText = (TextView) orderItemsSnipper.findViewById(R.id.dish_quantity);
        TextView totalCostText = (TextView) orderItemsSnipper.findViewById(R.id.dish_total_price);
        TextView unitCostText = (TextView) orderItemsSnipper.findViewById(R.id.dish_unit_cost);

        dishNameText.setText(orderItem.getItem_name());
        dishQtyText.setText(String.valueOf(orderItem.getQuantity()));
        totalCostText.setText(OrderUtils.formatPrice(tab.getCurrency(), orderItem.getTotal_cost(), tab.isCurrencySuffix()));
        unitCostText.setText(OrderUtils.formatPrice(tab.getCurrency(), orderItem.getUnit_cost(), tab.isCurrencySuffix()));
        if (orderItem.getChoice_text() != null && orderItem.getChoice_text().trim().length() > 0) {
            dishDescText.setText(orderItem.getChoice_text());
            dishDescText.setVisibility(View.VISIBLE);
        } else {
            dishDescText.setVisibility(View.GONE);
        }
        parent.addView(orderItemsSnipper, parent.getChildCount());
    }

    /**
     * bindCosts searches for this same id inside this view. findViewById matches the view itself
     * first, so panel ends up being this container.
     */
    private void bindCostSummary() {
        View container = rootView.findViewById(R.id.cost_container);
        bindCosts(container);
    }

    /**
     * Rebuilds the extra-cost rows. Every row is inserted at index 0, so the screen shows them in
     * reverse order of insertion: salt discounts on top, then charges, taxes, vouchers, and
     * loyalty at the bottom. Within one group, taxes [A, B] followed by charges [C] appear as C,
     * B, A.
     */
    private void bindCosts(View container) {
        ViewGroup panel = (ViewGroup) container.findViewById(R.id.cost_container);
        //noinspection ConstantConditions
        panel.findViewById(R.id.subtotal_container).setPadding(0, (int) getResources().getDimension(R.dimen.padding_medium), 0, (int) getResources().getDimension(R.dimen.padding_medium));
        panel.findViewById(R.id.total_amount_container).setPadding(0, (int) getResources().getDimension(R.dimen.padding_medium), 0, 0);
        ((ViewGroup) panel.findViewById(R.id.extra_costs_container)).removeAllViews();
        Order order = tab.getOrder();
        // A loyalty row is included when its display cost is non-blank, but the amount shown is
        // total_cost, not the display string.
        for (OrderItem loyalty_discount : order.getLoyalty_discounts()) {
            if (loyalty_discount.getDisplay_cost() != null && loyalty_discount.getDisplay_cost().trim().length() > 0) {
                View view = inflater.inflate(R.layout.ordering_cost_snippet, null);
                view.setPadding(0, (int) getResources().getDimension(R.dimen.padding_medium), 0, (int) getResources().getDimension(R.dimen.padding_medium));
                ((TextView) view.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(tab.getCurrency(), loyalty_discount.getTotal_cost(), tab.isCurrencySuffix()));
                ((TextView) view.findViewById(R.id.cost_text)).setText(loyalty_discount.getItem_name());
                ((ViewGroup) panel.findViewById(R.id.extra_costs_container)).addView(view, 0);
            }
        }
        // Vouchers use the same non-blank filter. A total_cost of zero or less still shows the
        // name, with an empty amount.
        for (OrderItem orderItem : order.getVoucher_discounts()) {
            if (orderItem.getDisplay_cost() != null && orderItem.getDisplay_cost().trim().length() > 0) {
                View view = inflater.inflate(R.layout.ordering_cost_snippet, null);
                view.setPadding(0, (int) getResources().getDimension(R.dimen.padding_medium), 0, (int) getResources().getDimension(R.dimen.padding_medium));
                if (orderItem.getTotal_cost() > 0.0d) {
                    ((TextView) view.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(tab.getCurrency(), orderItem.getTotal_cost(), tab.isCurrencySuffix()));
                } else {
                    ((TextView) view.findViewById(R.id.cost)).setText("");
                }
                ((TextView) view.findViewById(R.id.cost_text)).setText(orderItem.getItem_name());
                ((ViewGroup) panel.findViewById(R.id.extra_costs_container)).addView(view, 0);
            }
        }
        // Taxes, charges and salt discounts appear only when total_cost is above zero, so zero and
        // negative entries are dropped.
        for (OrderItem tax : order.getTaxes()) {
            if (tax.getTotal_cost() > 0.0) {
                View view = inflater.inflate(R.layout.ordering_cost_snippet, null);
                view.setPadding(0, (int) getResources().getDimension(R.dimen.padding_medium), 0, (int) getResources().getDimension(R.dimen.padding_medium));
                ((TextView) view.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(tab.getCurrency(), tax.getTotal_cost(), tab.isCurrencySuffix()));
                ((TextView) view.findViewById(R.id.cost_text)).setText(tax.getItem_name());
                ((ViewGroup) panel.findViewById(R.id.extra_costs_container)).addView(view, 0);
            }
        }
        for (OrderItem orderItem : order.getCharges()) {
            if (orderItem.getTotal_cost() > 0.0) {
                View view = inflater.inflate(R.layout.ordering_cost_snippet, null);
                view.setPadding(0, (int) getResources().getDimension(R.dimen.padding_medium), 0, (int) getResources().getDimension(R.dimen.padding_medium));
                ((TextView) view.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(tab.getCurrency(), orderItem.getTotal_cost(), tab.isCurrencySuffix()));
                ((TextView) view.findViewById(R.id.cost_text)).setText(orderItem.getItem_name());
                ((ViewGroup) panel.findViewById(R.id.extra_costs_container)).addView(view, 0);
            }
        }

        for (OrderItem orderItem : order.getSalt_discounts()) {
            if (orderItem.getTotal_cost() > 0.0) {
                View view = inflater.inflate(R.layout.ordering_cost_snippet, null);
                view.setPadding(0, (int) getResources().getDimension(R.dimen.padding_medium), 0, (int) getResources().getDimension(R.dimen.padding_medium));
                ((TextView) view.findViewById(R.id.cost)).setText(OrderUtils.formatPrice(tab.getCurrency(), orderItem.getTotal_cost(), tab.isCurrencySuffix()));
                ((TextView) view.findViewById(R.id.cost_text)).setText(orderItem.getItem_name());
                ((ViewGroup) panel.findViewById(R.id.extra_costs_container)).addView(view, 0);
            }
        }


        // Only the first entry of each list is used. An empty list leaves the previous total or
        // subtotal text in place.
        if (order.getTotal().size() > 0) {
            ((TextView) panel.findViewById(R.id.total_cost)).setText(OrderUtils.formatPrice(tab.getCurrency(), Double.valueOf(order.getTotal().get(0).getTotal_cost()), tab.isCurrencySuffix()));
        }
        if (order.getSubtotal2().size() > 0) {
            ((TextView) panel.findViewById(R.id.subtotal_cost)).setText(OrderUtils.formatPrice(tab.getCurrency(), Double.valueOf(order.getSubtotal2().get(0).getTotal_cost()), tab.isCurrencySuffix()));
        }
    }

    /**
     * For a positive status, sets the message and colours the four icons and their connectors.
     * Status 1 with payment status 1 lights only the first icon. Status 2 with delivery status 3
     * lights three icons, and any other status 2 lights two. Status 6 lights all four. Any other
     * positive value, including status 1 with another payment status, hides the strip and turns
     * the instruction box yellow. The status 2 and delivery 3 branch must stay before the plain
     * status 2 branch, or it could never run.
     */
    final void updateStatusViews() {
        if (tab.getStatus() > 0) {
            tabStatusText.setText(getStatusMessage());
            deliveryStatusLayout.setVisibility(View.VISIBLE);
            if (tab.getStatus() == 1 && tab.getPaymentStatus() == 1) {
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_accepted)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_confirmed)).setTextColor(getResources().getColor(R.color.color_mid_grey));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_enroute)).setTextColor(getResources().getColor(R.color.color_mid_grey));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_delivered)).setTextColor(getResources().getColor(R.color.color_mid_grey));
                deliveryStatusLayout.findViewById(R.id.accepted_right).setBackgroundDrawable(getResources().getDrawable(R.color.color_mid_grey));
                deliveryStatusLayout.findViewById(R.id.confirmed_left).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
                deliveryStatusLayout.findViewById(R.id.confirmed_right).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
                deliveryStatusLayout.findViewById(R.id.enroute_left).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
                deliveryStatusLayout.findViewById(R.id.enroute_right).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
                deliveryStatusLayout.findViewById(R.id.delivered_left).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
            } else if (tab.getStatus() == 2 && tab.getDeliveryStatus() == 3) {
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_accepted)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_confirmed)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_enroute)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_delivered)).setTextColor(getResources().getColor(R.color.color_mid_grey));
                deliveryStatusLayout.findViewById(R.id.accepted_right).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_left_rounded));
                deliveryStatusLayout.findViewById(R.id.confirmed_left).setBackgroundColor(getResources().getColor(R.color.zcolor_order_status_progress));
                deliveryStatusLayout.findViewById(R.id.confirmed_right).setBackgroundColor(getResources().getColor(R.color.zcolor_order_status_progress));
                (deliveryStatusLayout.findViewById(R.id.enroute_left)).setBackgroundColor(getResources().getColor(R.color.zcolor_order_status_progress));
                (deliveryStatusLayout.findViewById(R.id.enroute_right)).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
                (deliveryStatusLayout.findViewById(R.id.delivered_left)).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
            } else if (tab.getStatus() == 2) {
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_accepted)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_confirmed)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_enroute)).setTextColor(getResources().getColor(R.color.color_mid_grey));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_delivered)).setTextColor(getResources().getColor(R.color.color_mid_grey));
                deliveryStatusLayout.findViewById(R.id.accepted_right).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_left_rounded));
                deliveryStatusLayout.findViewById(R.id.confirmed_left).setBackgroundColor(getResources().getColor(R.color.zcolor_order_status_progress));
                deliveryStatusLayout.findViewById(R.id.confirmed_right).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
                (deliveryStatusLayout.findViewById(R.id.enroute_left)).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
                (deliveryStatusLayout.findViewById(R.id.enroute_right)).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
                (deliveryStatusLayout.findViewById(R.id.delivered_left)).setBackgroundColor(getResources().getColor(R.color.color_mid_grey));
            } else if (tab.getStatus() == 6) {
                // commit writes the successfulOrder flag synchronously before the views are
                // coloured.
                prefs.edit().putBoolean("successfulOrder", true).commit();
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_accepted)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_confirmed)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_enroute)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                ((IconFont) deliveryStatusLayout.findViewById(R.id.status_delivered)).setTextColor(getResources().getColor(R.color.zcolor_order_status_progress));
                deliveryStatusLayout.findViewById(R.id.accepted_right).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_left_rounded));
                deliveryStatusLayout.findViewById(R.id.confirmed_left).setBackgroundColor(getResources().getColor(R.color.zcolor_order_status_progress));
                deliveryStatusLayout.findViewById(R.id.confirmed_right).setBackgroundColor(getResources().getColor(R.color.zcolor_order_status_progress));
                (deliveryStatusLayout.findViewById(R.id.enroute_left)).setBackgroundColor(getResources().getColor(R.color.zcolor_order_status_progress));
                (deliveryStatusLayout.findViewById(R.id.enroute_right)).setBackgroundColor(getResources().getColor(R.color.zcolor_order_status_progress));
                (deliveryStatusLayout.findViewById(R.id.delivered_left)).setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_right_rounded));
            } else {
                View container = rootView.findViewById(R.id.status_instruction_container);
                container.setBackgroundColor(getResources().getColor(R.color.color_yellow_dull));
                deliveryStatusLayout.setVisibility(View.GONE);
            }
            ((TextView) deliveryStatusLayout.findViewById(R.id.status_enroute_icon)).setText("pickup".equalsIgnoreCase(tab.getDeliveryMode()) ? getResources().getString(R.string.prepared) : getResources().getString(R.string.enroute));
            ((TextView) deliveryStatusLayout.findViewById(R.id.status_delivered_icon)).setText("pickup".equalsIgnoreCase(tab.getDeliveryMode()) ? getResources().getString(R.string.pickedup) : getResources().getString(R.string.delivered));
        }
    }


    /**
     * A null delivery message becomes an empty string, so setText never receives null.
     */
    private String getStatusMessage() {
        return tab.getDeliveryMessage() != null ? tab.getDeliveryMessage() : "";
    }

    /**
     * Accepts only a link with one of the two allowed schemes and the host "delivery" or "t"; its
     * first path segment is taken as the tab id. When that id equals this.tabId, the waiting
     * overlay is hidden and the tab is fetched again. Any exception, such as one from a link with
     * no scheme or host, is caught and only prints a stack trace.
     */
    public void onPushReceived(ZNotification notification) {
        try {
            OrderUtils.log("TabDetailsFragment", "pushReceived");
            if (notification == null || notification.getDeepLinkUri() == null || !(notification.getDeepLinkUri().trim().length() > 0)) {
                return;
            }
            Uri deepLinkUri = Uri.parse(notification.getDeepLinkUri());
            if (deepLinkUri == null || !(deepLinkUri.getScheme().equals("zomato") || deepLinkUri.getScheme().equals("zomatodelivery")) || !(deepLinkUri.getHost().equals("delivery") || deepLinkUri.getHost().equals("t"))) {
                return;
            }
            List<String> paths = deepLinkUri.getPathSegments();
            if (paths == null || paths.size() <= 0) {
                return;
            }
            String tabId = paths.get(0);
            if (tabId != null && tabId.trim().length() > 0) {
                if (tabId.equals(this.tabId)) {
                    rootView.findViewById(R.id.waiting_overlay).setVisibility(View.GONE);
                    TabInfoTask tabInfoTask = new TabInfoTask(TabDetailsFragment.this);
                    tabInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Each call starts a new TabInfoTask on the thread-pool executor, so overlapping reloads can
     * run at the same time.
     */
    public void reloadTab() {
        TabInfoTask tabInfoTask = new TabInfoTask(TabDetailsFragment.this);
        tabInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The host activity is cast to ZFragmentContainerActivity, so this fragment must live in one.
     * true is returned after asking it to finish.
     */
    @Override
    public boolean onBackPressed() {
        ((ZFragmentContainerActivity) activity).finishWithKillParent();
        return true;
    }

    @Override
    public boolean onNewArguments(Bundle bundle) {
        return false;
    }

    /**
     * Logs under the "TabDetails" category with an empty label.
     */
    void trackEvent(String action) {
        Analytics.trackEvent(activity, "TabDetails", action, "");
    }

    /**
     * tabId and type are passed as the task's parameters, in that order.
     */
    void sendTabAction(String tabId, String type) {
        CallEventTask callEventTask = new CallEventTask(TabDetailsFragment.this);
        callEventTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tabId, type);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a page view with no attributes on every resume, so each return to this screen
        // counts as a separate view.
        HashMap<String, Object> args = new HashMap<String, Object>();
        Analytics.logEvent("orderDetailsPage", "pageView", args);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The host must be an ActionBarActivity. A custom header view replaces the default title, and
     * its text is set through ToolbarHelper.
     */
    private void setupActionBar() {
        final ActionBar actionbar = ((ActionBarActivity) activity).getSupportActionBar();
        actionbar.setDisplayShowCustomEnabled(true);
        actionbar.setDisplayShowTitleEnabled(false);
        actionbar.setDisplayUseLogoEnabled(false);
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.ordering_mark_favorite_action_bar, null);
        actionbar.setCustomView(v);

        TextView rht = (TextView) v.findViewById(R.id.header);

        ToolbarHelper.setTitle(activity.getResources().getString(R.string.order_details), activity, rht);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The tab is null when only an id was given and the fetch has not finished. The restore
        // check in onActivityCreated then falls through to the arguments and fetches again.
        outState.putSerializable("tab", tab);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
