/*
 * Builds a full-screen filter panel with a second, slide-in cuisine picker, using filter groups
 * held in filterGroups under the names "sort", "cuisines", "delivery_time", "cft", "min_order" and
 * "other". The arguments carry the caller's current selection as a key-to-value map plus a
 * comma-separated cuisine id string. applyFilterMap marks the matching params as selected, so it
 * must run before populateFilterViews, which reads those flags to colour each row and to copy
 * selections back into filterMap. The click listener objects receive this fragment together with a
 * params list and its container, and filterMap is the selection state they and the populate
 * methods share. initialFilterMap is an untouched snapshot that updateFooterVisibility compares
 * against to decide whether the footer slides in or out. Both pages slide with 200 ms
 * TranslateAnimations, and the animating flags block a second toggle while one is running.
 */
package com.library.zomato.ordering.order;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.common.AppPreferences;
import com.library.zomato.ordering.common.OrderSDK;
import com.library.zomato.ordering.data.CategoryData;
import com.library.zomato.ordering.data.FilterParam;
import com.library.zomato.ordering.listeners.FilterListener;
import com.library.zomato.ordering.ui.IconFont;
import com.library.zomato.ordering.ui.ZTextView;
import com.library.zomato.ordering.utils.Analytics;

import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SearchFilterFragment extends ZomatoFragment implements TextWatcher {
    int selectedCuisinePosition;
    View rootView;
    RelativeLayout homeFiltersPage;
    RelativeLayout cuisinePage;
    int screenWidth;
    private int screenHeight;
    Activity activity;
    /**
     * Filter groups by group name; filled outside this file and read by restoreCuisineSelection,
     * applyFilterMap and populateFilterViews, all of which dereference it without a null check.
     */
    HashMap<String, CategoryData> filterGroups;
    OrderSDK orderSdk;
    FilterListener callbackListener;
    CuisineListAdapter cuisineAdapter;

    /**
     * Current selection as filter key to value, edited by the populate methods and the click
     * listeners and saved in onSaveInstanceState.
     */
    HashMap<String, String> filterMap;
    TextView cuisineText;
    String selectedCuisineId;
    private Collator collator;
    private SharedPreferences sharedPreferences;
    /**
     * Copy of the selection the page was opened with; it stays null when the arguments carry no
     * map, and the footer then stays hidden.
     */
    private HashMap<String, String> initialFilterMap;
    LinearLayout filterFooter;
    private String cuisineIds;

    /**
     * Only compared for equality against the page state fields, so the actual numbers carry no
     * meaning beyond being distinct.
     */
    public final int hiddenState = 0;
    public final int shownState = 10;

    public int filterPageState = hiddenState;
    public int cuisinePageState = hiddenState;

    /**
     * True while a page slide is running; the toggle methods return early while it is set, so
     * repeated taps cannot stack animations.
     */
    boolean filterPageAnimating = false;
    boolean cuisinePageAnimating = false;
    boolean filtersFromCache = false;

    /**
     * Clones the map before it goes into the bundle, so later changes to the caller's map do not
     * reach the fragment's copy; a null map simply leaves "filter_map" out of the arguments.
     */
    public static SearchFilterFragment newInstance(String cuisineIds, HashMap<String, String> map) {
        SearchFilterFragment fragment = new SearchFilterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("cuisine_ids", cuisineIds);

        if (map != null) {
            bundle.putSerializable("filter_map", (HashMap<String, String>) map.clone());
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The host activity must implement FilterListener, or this cast throws ClassCastException
        // as soon as the fragment attaches.
        callbackListener = (FilterListener) activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs one page view on every resume, including each return from the background, with an
        // empty property map.
        Analytics.logEvent("filterPage", "pageView", new HashMap<String, Object>());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so the layout's root layout parameters are not applied
        // against the container.
        return inflater.inflate(R.layout.ordering_filter_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = getView();
        orderSdk = OrderSDK.getInstance();
        Bundle bundle = getArguments();
        // filterMap comes straight from the arguments, and initialFilterMap is a separate clone,
        // so edits made to filterMap later never alter the snapshot.
        if (bundle != null) {
            cuisineIds = bundle.getString("cuisine_ids");
            filterMap = (HashMap<String, String>) bundle.getSerializable("filter_map");
            if (filterMap != null) {
                initialFilterMap = (HashMap<String, String>) filterMap.clone();
            }
        }
        // Covers both a missing bundle and a bundle without "filter_map", so the rest of the
        // fragment can assume a non-null map from here on.
        if (filterMap == null) {
            filterMap = new HashMap<>();
        }
        // Raw display size in pixels; both values are used as slide distances, and screenWidth
        // also sizes the dividers in populateMoreFilterItems.
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        homeFiltersPage = (RelativeLayout) rootView.findViewById(R.id.home_filters_page);
        cuisinePage = (RelativeLayout) rootView.findViewById(R.id.home_filters_cuisine_page);
        cuisineText = (TextView) rootView.findViewById(R.id.cuisine_text);
        filterFooter = (LinearLayout) rootView.findViewById(R.id.filter_footer);
        ViewGroup.LayoutParams footerParams = filterFooter.getLayoutParams();
        // Sets the height on the existing params object without calling setLayoutParams, so it
        // takes effect on the footer's next layout pass.
        footerParams.height = (int) activity.getResources().getDimension(R.dimen.ordersdk_bottom_button);
        collator = Collator.getInstance(Locale.getDefault());
        // PRIMARY strength with canonical decomposition makes comparisons ignore case and accents,
        // so "é" and "E" compare as equal.
        collator.setStrength(Collator.PRIMARY);
        collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
        sharedPreferences = AppPreferences.getPreferences();
        setupFilterHeader();
        setupCuisineHeader(cuisinePage);
        // Starts in hiddenState, so this first call slides the filter page up into view.
        toggleFilterPage();
        filterFooter.setOnClickListener(new FooterClickListener(this));
        // A restored map replaces the one from the arguments, while initialFilterMap keeps the
        // argument snapshot, so the footer compares the restored edits against the original
        // selection.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("savedInstance")) {
                filterMap = (HashMap<String, String>) savedInstanceState.getSerializable("filter_map");
            }
        }
    }


    /**
     * Narrows the "cuisines" group to params whose value appears in cuisineIds, keeping
     * cuisinesList's order; for ids "7,3" and values 1,3,5,7 the result is [3,7]. A repeated id
     * adds the same param twice, and null, empty or "0" leaves the group untouched.
     */
    final void restoreCuisineSelection() {
        if (cuisineIds!= null && !"".equals(cuisineIds) && !"0".equals(cuisineIds)) {
             String cuisineIdArray[] = cuisineIds.split(",");
            if (filterGroups.containsKey("cuisines")) {
                 ArrayList<FilterParam> cuisinesList = filterGroups.get("cuisines").getFilterParams();
                 ArrayList<FilterParam> restoredList = new ArrayList<FilterParam>();
                for (int i = 0; i < cuisinesList.size(); i++) {
                    for (int j = 0; j < cuisineIdArray.length; j++) {

                        if (cuisinesList.get(i).getValue().equals(cuisineIdArray[j])) {
                            restoredList.add(cuisinesList.get(i));
                        }
                    }
                }
                // restoredList is filled before this clear, so its entries survive even when the
                // getter hands back the group's own list.
                filterGroups.get("cuisines").getFilterParams().clear();
                filterGroups.get("cuisines").setFilterParams(restoredList);
            }
        }
    }

    /**
     * Marks the first param in groupName that matches the entry, comparing case-insensitively
     * either the entry key with the param key or the entry value with the param value. For
     * {"sort":"rating"} the value "rating" is tested against each sort param's value. Params that
     * were already selected are never cleared, and a missing group or null param list makes the
     * call do nothing.
     */
    private void applyFilterEntry(Map.Entry<String, String> entry, String groupName,
                                  boolean useKeyMatch, boolean isCuisineSection) {
        CategoryData categoryData = filterGroups.get(groupName);
        if (categoryData != null && categoryData.getFilterParams() != null) {
             ArrayList<FilterParam> params = categoryData.getFilterParams();
            for (int i = 0; i < params.size(); i++) {
                 String valueToCheck;
                 String paramKey;
                if (useKeyMatch) {
                    valueToCheck = entry.getKey();
                    paramKey = params.get(i).getKey();
                } else {
                    valueToCheck = entry.getValue();
                    paramKey = params.get(i).getValue();
                }
                if (valueToCheck.equalsIgnoreCase(paramKey)) {
                    // cuisineText and selectedCuisineId show the matched param.
                    if (isCuisineSection) {
                        cuisineText.setText(params.get(i).getName());
                        selectedCuisineId = params.get(i).getValue();
                    }
                    params.get(i).setSelected(true);
                    // Only the first match is selected, so duplicate values further down the list
                    // stay unselected.
                    break;
                }
            }
            categoryData.setFilterParams(params);
            filterGroups.put(groupName, categoryData);
        }
    }

    /**
     * Routes each selection entry to its group, translating key names: "cuisine" goes to
     * "cuisines", "min-order" to "min_order" and "delivery_cft" to "cft". Any other key goes to
     * "other" and is matched by key instead of value, since those entries are identified by their
     * filter key.
     */
    final void applyFilterMap() {
        for (Map.Entry<String, String> entry : filterMap.entrySet()) {
            String key = entry.getKey();
            if ("sort".equals(key)) {
                applyFilterEntry(entry, "sort", false, false);
            } else if ("cuisine".equals(key)) {
                applyFilterEntry(entry, "cuisines", false, true);
            } else if ("delivery_time".equals(key)) {
                applyFilterEntry(entry, "delivery_time", false, false);
            } else if ("min-order".equals(key)) {
                applyFilterEntry(entry, "min_order", false, false);
            } else if ("delivery_cft".equals(key)) {
                applyFilterEntry(entry, "cft", false, false);
            } else {
                applyFilterEntry(entry, "other", true, false);
            }
        }
    }

    /**
     * Styles the main page header and wires its back and reset buttons to listener objects that
     * hold this fragment.
     */
    public void setupFilterHeader() {
        View headerContainer = homeFiltersPage.findViewById(R.id.search_filters_header_container);
        headerContainer.setBackgroundColor(getResources().getColor(R.color.color_primary));

        homeFiltersPage.findViewById(R.id.header_button_left).setBackgroundResource(R.drawable.ordersdk_feedback_ripple_white_overlay);
        TextView headerText = (TextView) homeFiltersPage.findViewById(R.id.header_text);
        headerText.setText(activity.getResources().getString(R.string.filters));
        homeFiltersPage.findViewById(R.id.header_button_right_reset).setVisibility(View.VISIBLE);

        ((TextView) homeFiltersPage.findViewById(R.id.header_button_left)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ordersdk_size16));
        homeFiltersPage.findViewById(R.id.header_button_left).setOnClickListener(new HeaderBackClickListener(this));

        homeFiltersPage.findViewById(R.id.header_button_right_reset).setOnClickListener(new HeaderResetClickListener(this));
    }

    /**
     * Sets up the cuisine page header: the left button shows the icon-font back glyph and the
     * right button becomes a clear action. This fragment is registered as the search box's
     * TextWatcher, so typing drives afterTextChanged.
     */
    private void setupCuisineHeader(View cuisinePageView) {
        View cuisineHeaderView = cuisinePageView.findViewById(R.id.filter_cuisines_header);
        cuisineHeaderView.setBackgroundColor(getResources().getColor(R.color.color_primary));

        cuisinePageView.findViewById(R.id.header_button_left).setBackgroundResource(R.drawable.ordersdk_feedback_ripple_white_overlay);
        TextView clearButton = (TextView) cuisinePageView.findViewById(R.id.header_button_right_reset);
        clearButton.setText(getResources().getString(R.string.clear));

        TextView closeButton = (TextView) cuisinePageView.findViewById(R.id.header_button_left);
        closeButton.setText(activity.getResources().getString(R.string.ziconfont_back));

        cuisinePageView.findViewById(R.id.header_button_right_reset).setVisibility(View.VISIBLE);

        ((TextView) cuisinePageView.findViewById(R.id.header_text)).setText(R.string.select_cuisines);
        ((TextView) homeFiltersPage.findViewById(R.id.header_button_left)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ordersdk_size16));

        // Two separate clear actions: clear_button and the header reset each get their own
        // listener, and both receive the cuisine page view.
        cuisinePageView.findViewById(R.id.clear_button).setOnClickListener(new ClearCuisinesTextClickListener(this, cuisinePageView));
        cuisinePageView.findViewById(R.id.header_button_left).setOnClickListener(new HideKeyboardClickListener(this));

        cuisinePageView.findViewById(R.id.header_button_right_reset).setOnClickListener(new ClearCuisineFilterClickListener(this, cuisinePageView));

        EditText searchEditText = (EditText) cuisinePageView.findViewById(R.id.filter_cuisines_text);
        searchEditText.addTextChangedListener(this);
    }

    final void updateFooterVisibility() {
        // The footer is shown only while the filters differ from the ones the page was opened with.
        boolean shouldShowFooter = false;

        if (filterMap != null) {
            // An absent or empty snapshot leaves shouldShowFooter false, so any edits made from an
            // empty start never show the footer.
            if(initialFilterMap != null && initialFilterMap.size() >0) {
                if (initialFilterMap.size() != filterMap.size()) {
                    shouldShowFooter = true;
                } else {
                    // With equal sizes, counts keys whose values match and stops at the first key
                    // missing from filterMap. For initial {sort:rating, cuisine:3} and current
                    // {sort:rating, cuisine:5}, matchCount is 1 against a size of 2, so the footer
                    // shows.
                    int matchCount = 0;
                    for (Map.Entry<String, String> entry : initialFilterMap.entrySet()) {
                        String key = entry.getKey();
                        if (!filterMap.containsKey(key)) {
                            break;
                        }
                        if (filterMap.get(key).equals(entry.getValue())) {
                            matchCount++;
                        }
                    }
                    shouldShowFooter = matchCount != initialFilterMap.size();
                }
            }

            if (shouldShowFooter) {
                // The visibility checks stop an animation from replaying when the footer is
                // already in the wanted state; the footer slides up 200 px into place and is made
                // visible at once.
                if (filterFooter.getVisibility() != View.VISIBLE) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(filterFooter, "translationY", 200, 0);
                    anim.setDuration(200);
                    anim.start();
                    filterFooter.setVisibility(View.VISIBLE);
                }
            } else {
                if (filterFooter.getVisibility() != View.GONE) {
                    // On hide, the footer slides down 200 px, and the visibility change is left to
                    // HideFooterRunnable, posted to run after the same 200 ms. Until it runs, the
                    // footer is still not GONE, so another call in that window starts the slide
                    // again.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(filterFooter, "translationY", 0, 200);
                    anim.setDuration(200);
                    anim.start();
                    final Handler handler = new Handler();
                    handler.postDelayed(new HideFooterRunnable(this), 200);
                }
            }
        }
    }

    @Override
    public boolean onNewArguments(Bundle bundle) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This empty map is replaced in onActivityCreated by the map from the arguments when one
        // is present.
        filterMap = new HashMap<>();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Whitespace-only input counts as empty and hides the clear button, but the untrimmed text
        // is what is handed to the adapter filter.
        if (editable.toString().trim().length() > 0) {
            cuisinePage.findViewById(R.id.clear_button).setVisibility(View.VISIBLE);
        } else {
            cuisinePage.findViewById(R.id.clear_button).setVisibility(View.GONE);
        }
        if (cuisineAdapter != null && cuisineAdapter.getFilter() != null) {
            cuisineAdapter.getFilter().filter(editable);
        }
    }

    /**
     * Handles each of the six groups the same way: when the group exists its label and container
     * are shown, the label takes the group title and the items are built; otherwise both views are
     * hidden. Sort uses vertical rows, cuisines a list on the separate cuisine page, "other" icon
     * rows, and the remaining three equal-width chips.
     */
    final void populateFilterViews() {
        homeFiltersPage.findViewById(R.id.filter_scroll).setVisibility(View.VISIBLE);
        CategoryData categoryData;
        LinearLayout viewGroup;
        ArrayList<FilterParam> filterParams;

        if (filterGroups.containsKey("sort")) {
            categoryData = filterGroups.get("sort");
            homeFiltersPage.findViewById(R.id.sort_by_label).setVisibility(View.VISIBLE);
            viewGroup = (LinearLayout) homeFiltersPage.findViewById(R.id.sort_by_container);
            viewGroup.setVisibility(View.VISIBLE);
            TextView labelText = (TextView) homeFiltersPage.findViewById(R.id.sort_by_label);
            labelText.setText(categoryData.getTitle());
            filterParams = categoryData.getFilterParams();
            // Empty or null sort params leave the container visible but keep whatever views it
            // already had.
            if (filterParams != null && filterParams.size() > 0) {
                populateVerticalItems(viewGroup, filterParams);
            }
        } else {
            homeFiltersPage.findViewById(R.id.sort_by_label).setVisibility(View.GONE);
            homeFiltersPage.findViewById(R.id.sort_by_container).setVisibility(View.GONE);
        }

        if (filterGroups.containsKey("cuisines")) {
            RelativeLayout cuisineContainer = (RelativeLayout) homeFiltersPage.findViewById(R.id.cuisine_container);
            categoryData = filterGroups.get("cuisines");
            homeFiltersPage.findViewById(R.id.cuisine_label).setVisibility(View.VISIBLE);
            cuisineContainer.setVisibility(View.VISIBLE);
            TextView cuisineLabel = (TextView) homeFiltersPage.findViewById(R.id.cuisine_label);
            cuisineLabel.setText(categoryData.getTitle());
            cuisineContainer.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_white_radius10_rounded));

            // Elevation is applied only when SDK_INT is above 21, so API 21 itself gets no shadow
            // even though setElevation exists there.
            if (android.os.Build.VERSION.SDK_INT > 21) {
                cuisineContainer.setElevation(2);
            }

            filterParams = categoryData.getFilterParams();
            // A new adapter is built on every call and afterTextChanged uses this field, so the
            // search box always filters the latest list.
            cuisineAdapter = new CuisineListAdapter(this, activity.getApplicationContext(), R.layout.ordering_cuisines_locality_list, filterParams);

            ListView cuisinesListView = (ListView) cuisinePage.findViewById(R.id.cuisines_list);
            cuisinesListView.setAdapter(cuisineAdapter);
            // Swaps the cuisine page from its progress state to its content once the list has an
            // adapter.
            cuisinePage.findViewById(R.id.filters_cuisine_progress_container).setVisibility(View.GONE);
            cuisinePage.findViewById(R.id.filters_cuisine_main).setVisibility(View.VISIBLE);
            cuisinesListView.setOnItemClickListener(new CuisineItemClickListener(this, filterParams));
            cuisineContainer.setOnClickListener(new ScrollCuisinesToTopClickListener(this));
        } else {
            homeFiltersPage.findViewById(R.id.cuisine_label).setVisibility(View.GONE);
            homeFiltersPage.findViewById(R.id.cuisine_container).setVisibility(View.GONE);
        }

        if (filterGroups.containsKey("delivery_time")) {
            categoryData = filterGroups.get("delivery_time");
            homeFiltersPage.findViewById(R.id.delivery_time_label).setVisibility(View.VISIBLE);
            viewGroup = (LinearLayout) homeFiltersPage.findViewById(R.id.delivery_time_container);
            viewGroup.setVisibility(View.VISIBLE);
            TextView deliveryTimeLabel = (TextView) homeFiltersPage.findViewById(R.id.delivery_time_label);
            deliveryTimeLabel.setText(categoryData.getTitle());
            filterParams = categoryData.getFilterParams();
            populateHorizontalItems(viewGroup, filterParams);
        } else {
            homeFiltersPage.findViewById(R.id.delivery_time_label).setVisibility(View.GONE);
            homeFiltersPage.findViewById(R.id.delivery_time_container).setVisibility(View.GONE);
        }

        if (filterGroups.containsKey("cft")) {
            categoryData = filterGroups.get("cft");
            homeFiltersPage.findViewById(R.id.cft_label).setVisibility(View.VISIBLE);
            viewGroup = (LinearLayout) homeFiltersPage.findViewById(R.id.cft_container);
            viewGroup.setVisibility(View.VISIBLE);
            TextView cftLabel = (TextView) homeFiltersPage.findViewById(R.id.cft_label);
            cftLabel.setText(categoryData.getTitle());
            filterParams = categoryData.getFilterParams();
            populateHorizontalItems(viewGroup, filterParams);
        } else {
            homeFiltersPage.findViewById(R.id.cft_label).setVisibility(View.GONE);
            homeFiltersPage.findViewById(R.id.cft_container).setVisibility(View.GONE);
        }

        if (filterGroups.containsKey("min_order")) {
            categoryData = filterGroups.get("min_order");
            homeFiltersPage.findViewById(R.id.minimum_order_label).setVisibility(View.VISIBLE);
            viewGroup = (LinearLayout) homeFiltersPage.findViewById(R.id.minimum_order_container);
            viewGroup.setVisibility(View.VISIBLE);
            TextView minimumOrderLabel = (TextView) homeFiltersPage.findViewById(R.id.minimum_order_label);
            minimumOrderLabel.setText(categoryData.getTitle());
            filterParams = categoryData.getFilterParams();
            populateHorizontalItems(viewGroup, filterParams);
        } else {
            homeFiltersPage.findViewById(R.id.minimum_order_label).setVisibility(View.GONE);
            homeFiltersPage.findViewById(R.id.minimum_order_container).setVisibility(View.GONE);
        }

        if (filterGroups.containsKey("other")) {
            categoryData = filterGroups.get("other");
            homeFiltersPage.findViewById(R.id.more_filter_label).setVisibility(View.VISIBLE);
            viewGroup = (LinearLayout) homeFiltersPage.findViewById(R.id.more_filter_container);
            viewGroup.setVisibility(View.VISIBLE);
            TextView moreFilterLabel = (TextView) homeFiltersPage.findViewById(R.id.more_filter_label);
            moreFilterLabel.setText(categoryData.getTitle());
            filterParams = categoryData.getFilterParams();
            populateMoreFilterItems(viewGroup, filterParams);
        } else {
            homeFiltersPage.findViewById(R.id.more_filter_label).setVisibility(View.GONE);
            homeFiltersPage.findViewById(R.id.more_filter_container).setVisibility(View.GONE);
        }

    }

    /**
     * Builds one row per sort param and tags each row with its index so the shared click listener
     * can find its param. The first row gets a bottom-flat shape, the last a top-flat one with
     * elevation, and middle rows a plain box; selected rows are green with white text. With one
     * param only the first-row branch runs. Unlike the other populate methods, this one leaves
     * filterMap unchanged.
     */
    void populateVerticalItems(LinearLayout linearLayout, ArrayList<FilterParam> filterParams) {
        linearLayout.removeAllViews();
        View view;
        View dividerView;
        IconFont sortIcon;
        ZTextView sortText;
        for (int i = 0; i < filterParams.size(); i++) {
            view = LayoutInflater.from(activity).inflate(R.layout.ordering_filter_item, null);
            view.setTag(Integer.valueOf(i));
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.filter_item_layout);
            sortIcon = (IconFont) view.findViewById(R.id.filter_icon);
            sortText = (ZTextView) view.findViewById(R.id.filter_text);
            dividerView = view.findViewById(R.id.filter_divider);
            dividerView.setVisibility(View.GONE);

            if (i == 0) {
                if (filterParams.get(i).isSelected()) {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_radius10_bottom_flat));
                    sortIcon.setTextColor(getResources().getColor(R.color.color_original_white));
                    sortText.setTextColor(getResources().getColor(R.color.color_original_white));
                } else {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_white_radius10_bottom_flat));
                    sortIcon.setTextColor(getResources().getColor(R.color.color_textview_primarytext));
                    sortText.setTextColor(getResources().getColor(R.color.color_textview_primarytext));
                }
            } else if (i == filterParams.size() - 1) {
                if (filterParams.get(i).isSelected()) {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_radius10_top_flat));
                    sortIcon.setTextColor(getResources().getColor(R.color.color_original_white));
                    sortText.setTextColor(getResources().getColor(R.color.color_original_white));
                } else {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_white_radius10_top_flat));
                    sortIcon.setTextColor(getResources().getColor(R.color.color_textview_primarytext));
                    sortText.setTextColor(getResources().getColor(R.color.color_textview_primarytext));
                }
                if (android.os.Build.VERSION.SDK_INT > 21) {
                    layout.setElevation(2);
                }
            } else {
                if (filterParams.get(i).isSelected()) {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_box));
                    sortIcon.setTextColor(getResources().getColor(R.color.color_original_white));
                    sortText.setTextColor(getResources().getColor(R.color.color_original_white));
                } else {
                    layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_white_box_stroke));
                    sortIcon.setTextColor(getResources().getColor(R.color.color_textview_primarytext));
                    sortText.setTextColor(getResources().getColor(R.color.color_textview_primarytext));
                }
            }
            layout.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_side),
                    getResources().getDimensionPixelOffset(R.dimen.padding_regular),
                    getResources().getDimensionPixelOffset(R.dimen.padding_side),
                    getResources().getDimensionPixelOffset(R.dimen.padding_regular));
            sortText.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_medium), 0, 0, 0);
            sortIcon.setVisibility(View.VISIBLE);
            // The icon string is run through Html.fromHtml so HTML entities turn into the
            // icon-font glyph characters.
            sortIcon.setText(Html.fromHtml(filterParams.get(i).getIcon()).toString());
            sortText.setText(filterParams.get(i).getName());
            linearLayout.addView(view);
            // One listener instance per row, all sharing the same params list and container, so a
            // click can redraw the whole group.
            view.setOnClickListener(new SingleFilterClickListener(this, filterParams, linearLayout));
        }
    }

    /**
     * Lays the params out as equal-width chips: weightSum is the param count and each chip has
     * width 0 and weight 1, so three params take a third of the width each, less the right margin.
     * Selected params are written into filterMap, but unselected ones are not removed here.
     */
    final void populateHorizontalItems(LinearLayout linearLayout, ArrayList<FilterParam> filterParams) {
        linearLayout.removeAllViews();
        linearLayout.setWeightSum(filterParams.size());
        ZTextView categoryText;
        LinearLayout.LayoutParams params;
        for (int i = 0; i < filterParams.size(); i++) {
            categoryText = new ZTextView(activity);
            categoryText.setTag(Integer.valueOf(i));

            if (filterParams.get(i).isSelected()) {
                categoryText.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_radius10_rounded));
                categoryText.setTextColor(getResources().getColor(R.color.color_original_white));
                filterMap.put(filterParams.get(i).getKey(), filterParams.get(i).getValue());
            } else {
                categoryText.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_white_radius10_rounded));
                categoryText.setTextColor(getResources().getColor(R.color.color_textview_primarytext));
            }

            if (android.os.Build.VERSION.SDK_INT > 21) {
                categoryText.setElevation(2);
            }

            categoryText.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_medium),
                    getResources().getDimensionPixelOffset(R.dimen.padding_regular),
                    getResources().getDimensionPixelOffset(R.dimen.padding_medium),
                    getResources().getDimensionPixelOffset(R.dimen.padding_regular));
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, getResources().getDimensionPixelOffset(R.dimen.padding_medium), 0);
            params.weight = 1;
            // getDimension returns pixels and setTextSize(float) expects sp, so the value is
            // divided by density; 42 px at density 3 gives a size of 14.
            categoryText.setTextSize(activity.getResources().getDimension(R.dimen.textview_bodytext) / activity.getResources().getDisplayMetrics().density);
            categoryText.setGravity(Gravity.CENTER);
            categoryText.setLayoutParams(params);
            categoryText.setText(filterParams.get(i).getName());
            linearLayout.addView(categoryText);
            categoryText.setOnClickListener(new FilterToggleClickListener(this, filterParams, linearLayout));
        }
    }

    /**
     * Builds one icon row per "other" param and keeps filterMap in step with the flags: selected
     * params are put in and unselected ones removed by key. Every row except the last shows a
     * divider whose height is screenWidth / 20, for example 54 px on a 1080 px wide screen.
     */
    final void populateMoreFilterItems(LinearLayout linearLayout, ArrayList<FilterParam> filterParams) {
        linearLayout.removeAllViews();
        View view;
        RelativeLayout layout;
        RelativeLayout.LayoutParams params;
        for (int i = 0; i < filterParams.size(); i++) {
            view = LayoutInflater.from(activity).inflate(R.layout.ordering_filter_item, null);
            view.setTag(Integer.valueOf(i));
            layout = (RelativeLayout) view.findViewById(R.id.filter_item_layout);

            IconFont sortIcon = (IconFont) view.findViewById(R.id.filter_icon);
            ZTextView sortText = (ZTextView) view.findViewById(R.id.filter_text);

            if (filterParams.get(i).isSelected()) {
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_green_radius10_rounded));
                sortIcon.setTextColor(getResources().getColor(R.color.color_original_white));
                sortText.setTextColor(getResources().getColor(R.color.color_original_white));
                filterMap.put(filterParams.get(i).getKey(), filterParams.get(i).getValue());
            } else {
                layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.ordersdk_white_radius10_rounded));
                sortIcon.setTextColor(getResources().getColor(R.color.color_textview_primarytext));
                sortText.setTextColor(getResources().getColor(R.color.color_textview_primarytext));

                if (filterMap.containsKey(filterParams.get(i).getKey())) {
                    filterMap.remove(filterParams.get(i).getKey());
                }
            }

            if (android.os.Build.VERSION.SDK_INT > 21) {
                layout.setElevation(2);
            }

            if (i == filterParams.size() - 1) {
                view.findViewById(R.id.filter_divider).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.filter_divider).setVisibility(View.VISIBLE);
                params = (RelativeLayout.LayoutParams) view.findViewById(R.id.filter_divider).getLayoutParams();
                // The height is written into the existing layout params object without calling
                // setLayoutParams, so it applies on the next layout pass.
                params.height = screenWidth / 20;
            }

            layout.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_side),
                    getResources().getDimensionPixelOffset(R.dimen.padding_regular),
                    getResources().getDimensionPixelOffset(R.dimen.padding_side),
                    getResources().getDimensionPixelOffset(R.dimen.padding_regular));
            sortText.setPadding(getResources().getDimensionPixelOffset(R.dimen.padding_medium), 0, 0, 0);
            sortIcon.setVisibility(View.VISIBLE);
            sortIcon.setText(Html.fromHtml(filterParams.get(i).getIcon()).toString());
            sortText.setText(filterParams.get(i).getName());
            linearLayout.addView(view);
            view.setOnClickListener(new FilterItemClickListener(this, filterParams, linearLayout));
        }
    }

    final void loadFilterData() {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor. An empty String array is passed as the
        // params.
        new LoadFiltersTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Slides the cuisine page sideways by screenHeight pixels, using the height as the horizontal
     * distance. The state field flips as soon as the animation starts, not when it ends. The close
     * branch does not change visibility itself; that is left to its animation listener.
     */
    public void toggleCuisinePage() {
        if (cuisinePageAnimating) {
            return;
        }
        // The flag is set before either branch runs and is not cleared in this method, so while it
        // stays set, later calls return immediately.
        cuisinePageAnimating = true;
        cuisinePage.bringToFront();
        ((View) cuisinePage.getParent()).requestLayout();
        ((View) cuisinePage.getParent()).invalidate();
        if (cuisinePageState == hiddenState) {
            TranslateAnimation translate = new TranslateAnimation(screenHeight, 0, 0, 0);
            translate.setDuration(200);
            translate.setAnimationListener(new FilterAnimationListener(this));
            cuisinePage.setVisibility(View.VISIBLE);
            cuisinePage.startAnimation(translate);
            cuisinePageState = shownState;
        } else if (cuisinePageState == shownState) {
            TranslateAnimation translate = new TranslateAnimation(0, screenHeight, 0, 0);
            translate.setDuration(200);
            translate.setAnimationListener(new CuisinePageCloseAnimationListener(this));
            cuisinePage.startAnimation(translate);
            cuisinePageState = hiddenState;
        }
    }

    /**
     * Slides the main filter page vertically by screenHeight, and setFillAfter keeps the page at
     * the end position after the animation. filterPageState is not changed in this method, so it
     * keeps its value until one of the animation listeners runs.
     */
    public void toggleFilterPage() {
        if (filterPageAnimating) {
            return;
        }
        if (filterPageState == hiddenState) {
            filterPageAnimating = true;
            homeFiltersPage.bringToFront();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, screenHeight, 0);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new FilterPageOpenAnimationListener(this));
            homeFiltersPage.setVisibility(View.VISIBLE);
            homeFiltersPage.startAnimation(translateAnimation);
        } else if (filterPageState == shownState) {
            filterPageAnimating = true;
            homeFiltersPage.bringToFront();
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, screenHeight);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(200);
            translateAnimation.setAnimationListener(new FilterCloseAnimationListener(this));
            homeFiltersPage.startAnimation(translateAnimation);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The "savedInstance" marker is what onActivityCreated checks before it reads the saved
        // map back.
        outState.putBoolean("savedInstance", true);
        if (filterMap != null) {
            outState.putSerializable("filter_map", filterMap);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressed() {
        // While the cuisine page is visible, back closes only that page and reports the press as
        // handled. Otherwise it starts closing the filter page and returns false, leaving the
        // press unconsumed.
        if (cuisinePage.getVisibility() == View.VISIBLE) {
            toggleCuisinePage();
            return true;
        }
        toggleFilterPage();
        return false;
    }
}
