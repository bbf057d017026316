/*
 * Runs one restaurant's menu screen. onCreate reads the restaurant, the preset address, the mode
 * and any saved cart from the extras or saved state. It then wires the pager, the cart list and
 * the search, and starts the menu load, running a guest login first when there is no access token.
 * Once the menus, dishes and delivery info are in their fields, setupMenuTabs builds one pager
 * page per non-empty category and showRestaurantInfo fills the header. Every cart edit changes
 * cart's dish lines, then resyncs dish counts, recomputes the estimated totals and redraws the
 * cart, search and menu lists. Checkout packs the cart and the restaurant's terms into extras for
 * ZFragmentContainerActivity and forwards the child's result when it carries killParent.
 */
package com.library.zomato.ordering.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.DeliveryInfo;
import com.library.zomato.ordering.data.DeliveryMenu;
import com.library.zomato.ordering.data.MenuCategory;
import com.library.zomato.ordering.data.MenuItem2;
import com.library.zomato.ordering.data.MenuItemGroup;
import com.library.zomato.ordering.data.Order;
import com.library.zomato.ordering.data.OrderItem;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.utils.OrderUtils;
import com.library.zomato.ordering.views.StickyHeaderExpandableListView;

import java.util.ArrayList;

/**
 * The menu and cart of one restaurant (extra "res_id"): menu pages by category, item search,
 * customisation, the cart with its estimated totals, and checkout, which goes on to the address
 * and payment pages. The result for request 120 carries "killParent" and "wasOrderPlaced" when an
 * order was placed or the flow should end.
 */
public class DeliveryMenuActivity extends AppCompatActivity {

    /**
     * Request code passed when checkout starts the fragment host.
     */
    static final int CHECKOUT_REQUEST_CODE = 1901;

    /**
     * Set in onDestroy; onGuestLoginFailed checks it before touching any views.
     */
    boolean destroyed = false;
    /**
     * Follows deliveringNow once showRestaurantInfo has run; while it is false, canAddItem refuses
     * every dish.
     */
    boolean canOrder = true;
    boolean deliveringNow = true;
    /**
     * Starts from the extra and can only turn true later, when the restaurant's getIsDominos
     * returns 1.
     */
    boolean isDominos = false;
    int restaurantId;
    int cityId;
    int screenWidth;
    int statusBarHeight;
    /**
     * Preferred mode from the extras, forwarded to checkout as mPreferredMode; it stays empty when
     * none was given.
     */
    String mode = "";
    String specialInstructions = "";
    SharedPreferences prefs;
    OrderSDK app;
    UserAddress selectedAddress;

    DeliveryInfo deliveryInfo;
    /**
     * Source of the currency and suffix used to format prices. It is an empty DeliveryInfo until
     * showRestaurantInfo replaces it with deliveryInfo.
     */
    DeliveryInfo currencyInfo = new DeliveryInfo();
    ArrayList<DeliveryMenu> menus = new ArrayList<DeliveryMenu>();
    ArrayList<MenuCategory> categories = new ArrayList<MenuCategory>();
    /**
     * Every dish of the menu. The search adapter is built over this list, and syncMenuCounts
     * writes cart counts into it.
     */
    ArrayList<MenuItem2> allMenuItems = new ArrayList<MenuItem2>();
    /**
     * The live cart: its dish lines plus one subtotal line and one total line created by initCart.
     * Taxes and charges are its other lists.
     */
    Order cart = new Order();
    /**
     * A cart from the intent extras or from saved state, with the saved state overriding the
     * intent.
     */
    Order savedCart;
    PaymentMethodsCollection paymentMethods;
    DeliveryInfo.Offers offers;

    LayoutInflater inflater;
    LayoutInflater layoutInflater;
    ViewPager menuPager;
    ViewPager viewPager;
    DeliveryMenuPagerAdapter menuPagerAdapter;
    MenuTabStrip tabStrip;
    View headerView;
    View toolbarView;
    View menuContentView;
    View menuProgressView;
    View menuErrorView;
    View checkoutBar;
    View actionBarBackground;
    StickyHeaderExpandableListView cartListView;
    MenuExpandableAdapter cartAdapter;
    ArrayList<MenuSection> cartSections = new ArrayList<MenuSection>();
    ListView searchListView;
    DeliveryMenuItemSearchAdapter searchAdapter;
    EditText specialInstructionsInput;
    TextView minOrderTextView;
    ClickAnimator clickAnimator = new ClickAnimator();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordering_delivery_menu_activity);
        app = OrderSDK.getInstance();
        prefs = app.getSharedPreferences();
        inflater = layoutInflater = LayoutInflater.from(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The height comes from the platform's status bar dimension resource and is 0 when that
        // resource is not found.
        statusBarHeight = statusBarId > 0 ? getResources().getDimensionPixelSize(statusBarId) : 0;

        // A missing extras bundle is read as an empty one, so every getter below returns its
        // default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        restaurantId = extras.getInt("res_id", 0);
        isDominos = extras.getBoolean("is_dominos", false);
        // The instanceof checks keep a missing or mistyped extra from raising a
        // ClassCastException.
        if (extras.get("selectedAddress") instanceof UserAddress) {
            selectedAddress = (UserAddress) extras.getSerializable("selectedAddress");
        }
        if (extras.get("preferred_mode") instanceof String) {
            mode = extras.getString("preferred_mode");
        }
        if (extras.get("paymentMethodsCollection") instanceof PaymentMethodsCollection) {
            paymentMethods = (PaymentMethodsCollection) extras.getSerializable("paymentMethodsCollection");
        }
        if (extras.get("order") instanceof Order) {
            savedCart = (Order) extras.getSerializable("order");
        }
        // A cart saved by a recreated activity takes precedence over the one passed in the intent.
        if (savedInstanceState != null && savedInstanceState.getSerializable("cart") instanceof Order) {
            savedCart = (Order) savedInstanceState.getSerializable("cart");
            specialInstructions = savedInstanceState.getString("specialInstructions", "");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarView = toolbar;
        actionBarBackground = toolbar;
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_primary));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        headerView = findViewById(R.id.delivery_menu_header);
        minOrderTextView = (TextView) findViewById(R.id.delivery_menu_min_order);
        menuContentView = findViewById(R.id.delivery_menu_page_content_parent);
        menuProgressView = findViewById(R.id.delivery_menu_loader);
        menuErrorView = findViewById(R.id.delivery_menu_empty_view);
        checkoutBar = findViewById(R.id.delivery_menu_checkout_bar);
        tabStrip = (MenuTabStrip) findViewById(R.id.delivery_menu_tabs);
        menuPager = viewPager = (ViewPager) findViewById(R.id.delivery_menu_pager);
        menuPagerAdapter = new DeliveryMenuPagerAdapter(this);
        menuPager.addOnPageChangeListener(new MenuPageChangeListener(this));

        cartListView = (StickyHeaderExpandableListView) findViewById(R.id.delivery_menu_cart_list);
        cartListView.setGroupIndicator(null);
        // The cart list has two sections, dishes first and special instructions second.
        cartSections.add(new MenuSection(MenuSection.TYPE_ITEMS));
        cartSections.add(new MenuSection(MenuSection.TYPE_INSTRUCTIONS));
        // Creates the subtotal and total lines that updateCartSummary later reads at index 0.
        initCart();
        cartAdapter = new MenuExpandableAdapter(this, cartSections, cartListView);
        cartListView.setAdapter(cartAdapter);

        searchListView = (ListView) findViewById(R.id.delivery_menu_search_list);
        searchAdapter = new DeliveryMenuItemSearchAdapter(this, this, R.layout.ordering_delivery_menu_item_snippet, allMenuItems);
        searchListView.setAdapter(searchAdapter);
        ((EditText) findViewById(R.id.delivery_menu_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The search list shows only while the box holds non-blank text, and the filter
                // receives the trimmed text.
                boolean searching = s.toString().trim().length() > 0;
                searchListView.setVisibility(searching ? View.VISIBLE : View.GONE);
                searchAdapter.getFilter().filter(s.toString().trim());
            }
        });

        findViewById(R.id.delivery_menu_retry).setOnClickListener(new RetryClickListener(this));
        findViewById(R.id.delivery_menu_cart_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCart();
            }
        });
        findViewById(R.id.delivery_menu_checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout();
            }
        });

        // A blank or missing access token starts a guest login; onGuestLoginComplete then starts
        // the same menu load.
        if (app.getAccess_uuid() == null || app.getAccess_uuid().trim().length() == 0) {
            new DeliveryMenuLoadTask(this).startLogin(this);
        } else {
            // Using the thread pool lets the load run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            new MenuLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can read it back as savedCart after the activity is recreated.
        outState.putSerializable("cart", cart);
        outState.putString("specialInstructions", specialInstructions);
    }

    @Override
    protected void onDestroy() {
        // Set before super, so callbacks arriving during teardown already see it.
        destroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open cart, then asks before leaving a non-empty cart, and only then
        // leaves the screen.
        if (cartListView.getVisibility() == View.VISIBLE) {
            toggleCart();
        } else if (!cart.getDishes().isEmpty()) {
            // The cancel button keeps both the cart and the screen.
            new AlertDialog.Builder(this).setMessage(getString(R.string.order_summary))
                    .setPositiveButton(R.string.ok, new DialogDismissListener(this))
                    .setNegativeButton(R.string.dialog_cancel, null).show();
        } else {
            super.onBackPressed();
        }
    }

    /** Leaving with a cart was confirmed. */
    void onDialogConfirmed() {
        finish();
    }

    void onGuestLoginComplete() {
        new MenuLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void onGuestLoginFailed() {
        // A failure that arrives after the activity is gone is ignored, so no views of a destroyed
        // activity are touched.
        if (destroyed) {
            return;
        }
        menuProgressView.setVisibility(View.GONE);
        menuErrorView.setVisibility(View.VISIBLE);
    }

    // ---- menu ----

    /** One page per category of the loaded menus. */
    void setupMenuTabs() {
        // The list is rebuilt from scratch, so repeated calls never duplicate pages; categories
        // with null or no items get no page.
        categories.clear();
        for (DeliveryMenu menu : menus) {
            for (MenuCategory category : menu.getCategories()) {
                if (category.getItems() != null && !category.getItems().isEmpty()) {
                    categories.add(category);
                }
            }
        }
        menuPagerAdapter.notifyDataSetChanged();
        tabStrip.notifyDataSetChanged();
        // Reselects the current page so the strip's highlight matches the pager after the refresh.
        selectMenuTab(menuPager.getCurrentItem());
    }

    void selectMenuTab(int position) {
        tabStrip.selectTab(position);
    }

    void bindMenuPage(LinearLayout page, int position) {
        StickyHeaderExpandableListView list = (StickyHeaderExpandableListView) page.findViewById(R.id.menu_category_list);
        ArrayList<MenuCategory> pageCategories = new ArrayList<MenuCategory>();
        // Each page holds only its own category, and an out-of-range position leaves the page
        // empty.
        if (position >= 0 && position < categories.size()) {
            pageCategories.add(categories.get(position));
        }
        // Space for veg-type icons is reserved when any dish on the page has a non-blank veg type.
        boolean reserveIconSpace = false;
        for (MenuCategory category : pageCategories) {
            for (MenuItem2 item : category.getItems()) {
                reserveIconSpace |= item.getVegTypes() != null && item.getVegTypes().trim().length() > 0;
            }
        }
        list.setGroupIndicator(null);
        DeliveryMenuExpandableAdapter adapter = new DeliveryMenuExpandableAdapter(this, pageCategories, list, reserveIconSpace);
        list.setAdapter(adapter);
        // Every group is expanded, so the category's dishes show without a tap.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            list.expandGroup(i);
        }
    }

    /** The restaurant's name and terms in the header; whether it takes orders now. */
    void showRestaurantInfo() {
        Restaurant restaurant = deliveryInfo.getRestaurant();
        // currencyInfo is set before the null check, so prices use this info even when the
        // restaurant is missing.
        currencyInfo = deliveryInfo;
        if (restaurant == null) {
            return;
        }
        // Currency and minimum order fall back to the restaurant's values when the delivery info
        // has none; a minimum of 0 or less counts as none.
        if (deliveryInfo.getCurrency() == null) {
            deliveryInfo.setCurrency(restaurant.getCurrency());
            deliveryInfo.setCurrencySuffix(restaurant.isCurrencySuffix());
        }
        if (deliveryInfo.getMinimumOrder() <= 0) {
            deliveryInfo.setMinimumOrder(restaurant.getMinOrder());
        }
        deliveringNow = restaurant.isDeliveringNow();
        // A restaurant that is not delivering now blocks new dishes through canAddItem.
        canOrder = deliveringNow;
        isDominos |= restaurant.getIsDominos() == 1;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(restaurant.getName());
        }
        ((TextView) findViewById(R.id.delivery_menu_restaurant_name)).setText(restaurant.getName());
        String info = restaurant.getCuisines() != null ? restaurant.getCuisines() : "";
        // When the restaurant is closed, its opening hours are appended to the cuisines, starting
        // a new line only if cuisines are present.
        if (!deliveringNow && restaurant.getOpenTimingString() != null) {
            info += (info.length() > 0 ? "\n" : "") + restaurant.getOpenTimingString();
        }
        ((TextView) findViewById(R.id.delivery_menu_restaurant_info)).setText(info);
        // The totals are recomputed because the currency and minimum order may have just changed.
        updateCartSummary();
    }

    // ---- cart ----

    /** An empty cart with a zero subtotal and total line; the menu's taxes and charges follow. */
    void initCart() {
        // A fresh Order replaces any earlier cart. Its subtotal and total lines start at index 0
        // with zero cost, and these are the lines updateCartSummary writes.
        cart = new Order();
        OrderItem subtotal = new OrderItem();
        subtotal.setItem_name(getString(R.string.subtotal));
        cart.getSubtotal2().add(subtotal);
        OrderItem total = new OrderItem();
        total.setItem_name(getString(R.string.total));
        cart.getTotal().add(total);
    }

    /** Whether a dish may be added now; tells the user why not when asked to. */
    boolean canAddItem(MenuItem2 item, boolean showMessage) {
        // The message shows only when asked for, but the answer is the same either way and does
        // not depend on the dish.
        if (!canOrder && showMessage) {
            Toast.makeText(this, getString(R.string.delivery_closed_message), Toast.LENGTH_SHORT).show();
        }
        return canOrder;
    }

    private OrderItem findPlainLine(int itemId) {
        for (OrderItem line : cart.getDishes()) {
            // Only a line without choice text counts as the plain line, so customised lines of the
            // same dish are left alone.
            if (line.getItem_id() == itemId && (line.getChoice_text() == null || line.getChoice_text().length() == 0)) {
                return line;
            }
        }
        return null;
    }

    /** A dish without options: its cart line follows the dish's quantity in cart. */
    void updateCart(MenuItem2 item) {
        OrderItem line = findPlainLine(item.getId());
        // A count of 0 or less removes the plain line. Otherwise the line is created if needed and
        // its quantity and total are set; for example, a price of 120 with a count of 3 gives a
        // total of 360.
        if (item.getQuantityInCart() <= 0) {
            if (line != null) {
                cart.getDishes().remove(line);
            }
        } else {
            if (line == null) {
                line = new OrderItem();
                line.setItem_id(item.getId());
                line.setItem_name(item.getName());
                line.setTag_ids(item.getVegTypes());
                line.setUnit_cost(item.getPrice());
                cart.getDishes().add(line);
            }
            line.setQuantity(item.getQuantityInCart());
            line.setTotal_cost(line.getUnit_cost() * line.getQuantity());
        }
        // onCartChanged recounts every dish from all its lines, so a dish that also has customised
        // lines shows their sum plus this line.
        onCartChanged();
    }

    /**
     * A customised dish: the chosen options become the line's choice text and the price of the
     * dish with its options its unit cost. The same dish with the same choice adds to its line.
     */
    void addToCart(MenuItem2 selectedItem, boolean replace) {
        ArrayList<String> choices = new ArrayList<String>();
        for (MenuItemGroup group : selectedItem.getGroups()) {
            for (MenuItem2 option : group.getItems()) {
                if (option.isSelected()) {
                    choices.add(option.getName());
                }
            }
        }
        // Selected option names are joined in group order, so options A and B give "A, B". Lines
        // match only when both the dish id and this text are equal.
        String choiceText = android.text.TextUtils.join(", ", choices);
        // A quantity below 1 is raised to 1, so every add puts in at least one.
        int quantity = Math.max(1, selectedItem.getQuantity());
        OrderItem line = null;
        for (OrderItem existing : cart.getDishes()) {
            if (existing.getItem_id() == selectedItem.getId() && choiceText.equals(existing.getChoice_text())) {
                line = existing;
                break;
            }
        }
        if (line == null) {
            line = new OrderItem();
            line.setItem_id(selectedItem.getId());
            line.setItem_name(selectedItem.getName());
            line.setTag_ids(selectedItem.getVegTypes());
            line.setChoice_text(choiceText);
            line.setUnit_cost(selectedItem.getTotalPrice());
            cart.getDishes().add(line);
        }
        // With replace the line's quantity is set outright; otherwise it is added, so an existing
        // 2 plus 1 gives 3 and the total becomes unit cost × 3.
        line.setQuantity(replace ? quantity : line.getQuantity() + quantity);
        line.setTotal_cost(line.getUnit_cost() * line.getQuantity());
        // Only the summary is recomputed here; dish counts and list redraws are not triggered by
        // this method.
        updateCartSummary();
    }

    /** The dish's quantity in cart is the sum of its cart lines. */
    void updateMenuItem(MenuItem2 parentItem) {
        // syncMenuCounts already sets every dish, and the loop then sets this dish from its lines,
        // customised ones included.
        syncMenuCounts();
        int quantity = 0;
        for (OrderItem line : cart.getDishes()) {
            if (line.getItem_id() == parentItem.getId()) {
                quantity += line.getQuantity();
            }
        }
        parentItem.setQuantityInCart(quantity);
    }

    /** Every dish's quantity in cart = the sum of its cart lines. */
    private void syncMenuCounts() {
        // Each dish's count is the sum of its lines, and a dish with no lines is reset to 0.
        for (MenuItem2 item : allMenuItems) {
            int quantity = 0;
            for (OrderItem line : cart.getDishes()) {
                if (line.getItem_id() == item.getId()) {
                    quantity += line.getQuantity();
                }
            }
            item.setQuantityInCart(quantity);
        }
    }

    /**
     * A cart line changed in the cart list: 0 = one less, 1 = one more, 2 = restored from a saved
     * cart. The line's cost and the dishes' counts follow.
     */
    void updateCartItem(OrderItem line, int action) {
        // The caller has already changed the quantity. This recomputes the cost (unit 80 at
        // quantity 2 gives 160) and drops the line at 0 or below.
        line.setTotal_cost(line.getUnit_cost() * line.getQuantity());
        if (line.getQuantity() <= 0) {
            cart.getDishes().remove(line);
        }
        int quantity = 0;
        for (OrderItem other : cart.getDishes()) {
            if (other.getItem_id() == line.getItem_id()) {
                quantity += other.getQuantity();
            }
        }
        // Every dish entry with this id is updated, not just the first.
        for (MenuItem2 item : allMenuItems) {
            if (item.getId() == line.getItem_id()) {
                item.setQuantityInCart(quantity);
            }
        }
        // Action 2 updates the counts only, with no summary or list redraw.
        if (action != 2) {
            updateCartSummary();
            refreshMenus();
        }
    }

    void onCartChanged() {
        syncMenuCounts();
        updateCartSummary();
        refreshMenus();
    }

    void onCartEmptied() {
        // The cart list is hidden before the recount, so an empty cart is not left open.
        cartListView.setVisibility(View.GONE);
        onCartChanged();
    }

    void updateCartView() {
        onCartChanged();
    }

    private void refreshMenus() {
        if (cartAdapter != null) {
            cartAdapter.notifyDataSetChanged();
        }
        if (searchAdapter != null) {
            searchAdapter.notifyDataSetChanged();
        }
        // Only pages that are currently children of the pager are refreshed.
        for (int i = 0; i < menuPager.getChildCount(); i++) {
            View page = menuPager.getChildAt(i);
            View list = page.findViewById(R.id.menu_category_list);
            if (list instanceof StickyHeaderExpandableListView && ((StickyHeaderExpandableListView) list).getExpandableListAdapter() != null) {
                ((android.widget.BaseExpandableListAdapter) ((StickyHeaderExpandableListView) list).getExpandableListAdapter()).notifyDataSetChanged();
            }
        }
    }

    /**
     * The estimate of the cart: subtotal = the dishes' totals; each tax and charge = its amount +
     * rate% of the subtotal; total = subtotal + taxes + charges. The server prices the order again
     * at checkout.
     */
    void updateCartSummary() {
        double subtotal = 0;
        int count = 0;
        for (OrderItem line : cart.getDishes()) {
            subtotal += line.getTotal_cost();
            count += line.getQuantity();
        }
        double total = subtotal;
        ArrayList<OrderItem> extras = new ArrayList<OrderItem>(cart.getTaxes());
        extras.addAll(cart.getCharges());
        for (OrderItem extra : extras) {
            // With no dishes, every tax and charge is 0. Otherwise, a subtotal of 500 with a 5%
            // rate and an amount of 20 gives 20 + 25 = 45, rounded to two decimals.
            double cost = count == 0 ? 0 : extra.amount + subtotal * extra.rate / 100.0;
            // The display name is copied from the raw name field on every pass.
            extra.setItem_name(extra.name);
            extra.setTotal_cost(Math.round(cost * 100) / 100.0);
            total += extra.getTotal_cost();
        }
        cart.getSubtotal2().get(0).setTotal_cost(subtotal);
        // Only the total is rounded here; the subtotal keeps the raw sum of line totals.
        cart.getTotal().get(0).setTotal_cost(Math.round(total * 100) / 100.0);

        String currency = currencyInfo.getCurrency();
        boolean suffix = currencyInfo.isCurrencySuffix();
        double minimum = deliveryInfo != null ? deliveryInfo.getMinimumOrder() : 0;
        // Below the minimum, the notice shows the minimum amount; checkout also shows this text as
        // its toast.
        if (minimum > 0 && subtotal < minimum) {
            minOrderTextView.setText(getString(R.string.min_order_short) + " " + OrderUtils.formatPrice(currency, minimum, suffix));
            minOrderTextView.setVisibility(View.VISIBLE);
        } else {
            minOrderTextView.setText("");
            minOrderTextView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.delivery_menu_cart_count)).setText(getResources().getString(R.string.n_in_cart, count)
                + "  " + OrderUtils.formatPrice(currency, subtotal, suffix));
        ((TextView) findViewById(R.id.delivery_menu_checkout)).setText(getString(R.string.proceed_to_pay,
                OrderUtils.formatPrice(currency, cart.getTotal().get(0).getTotal_cost(), suffix)));
        // Checkout is enabled only with at least one dish and a subtotal at or above any minimum.
        findViewById(R.id.delivery_menu_checkout).setEnabled(count > 0 && !(minimum > 0 && subtotal < minimum));
    }

    private void toggleCart() {
        if (cartListView.getVisibility() == View.VISIBLE) {
            cartListView.setVisibility(View.GONE);
        } else if (!cart.getDishes().isEmpty()) {
            cartListView.setVisibility(View.VISIBLE);
            for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
                cartListView.expandGroup(i);
            }
        }
    }

    /** Checkout: the address (or pickup) page, then payment, in the fragment host. */
    void checkout() {
        // Nothing happens with an empty cart or before the delivery info has loaded.
        if (cart.getDishes().isEmpty() || deliveryInfo == null) {
            return;
        }
        double minimum = deliveryInfo.getMinimumOrder();
        // Repeats the button's minimum check, this time showing the notice as a toast.
        if (minimum > 0 && cart.getSubtotal2().get(0).getTotal_cost() < minimum) {
            Toast.makeText(this, minOrderTextView.getText(), Toast.LENGTH_SHORT).show();
            return;
        }
        // The instructions box, when present, is read at this point so its current text goes with
        // the order.
        if (specialInstructionsInput != null) {
            specialInstructions = specialInstructionsInput.getText().toString();
        }
        Restaurant restaurant = deliveryInfo.getRestaurant();
        Intent intent = new Intent(this, ZFragmentContainerActivity.class);
        intent.putExtra("AddressSelectionFragment", true);
        intent.putExtra("res_id", restaurantId);
        intent.putExtra("currency", currencyInfo.getCurrency());
        intent.putExtra("isCurrencySuffix", currencyInfo.isCurrencySuffix());
        intent.putExtra("order", cart);
        // A new empty collection is sent when none was passed, so this extra is never null.
        intent.putExtra("paymentMethodsCollection", paymentMethods != null ? paymentMethods : new PaymentMethodsCollection());
        intent.putExtra("has_online_payment", restaurant != null && restaurant.isHasOnlinePayment());
        intent.putExtra("restaurant_city_id", cityId);
        intent.putExtra("city_id", cityId);
        intent.putExtra("is_dominos", isDominos);
        intent.putExtra("minOrderAmount", minimum);
        intent.putExtra("specialInstructions", specialInstructions);
        intent.putExtra("show_screen", true);
        // Times are sent as floats and default to 0 without a restaurant; pickup is offered only
        // when the pickup time is positive.
        intent.putExtra("delivery_time", restaurant != null ? (float) restaurant.getAvgDeliveryTime() : 0f);
        intent.putExtra("pick_up_time", restaurant != null ? (float) restaurant.getAvgPickupTime() : 0f);
        intent.putExtra("has_delivery_mode", true);
        intent.putExtra("has_pickup_mode", restaurant != null && restaurant.getAvgPickupTime() > 0);
        intent.putExtra("mPreferredMode", mode);
        if (selectedAddress != null) {
            intent.putExtra("selectedAddress", selectedAddress);
        }
        startActivityForResult(intent, CHECKOUT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying killParent true ends this screen and passes the same data on as
        // RESULT_OK, whatever the request code.
        if (data != null && data.getBooleanExtra("killParent", false)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
