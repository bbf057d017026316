/*
 * Holds one page of restaurant results, plus the filter, sort, cuisine, banner and subzone data
 * shown around it, and lets a later page be folded into it. merge is the only logic. It copies the
 * next page's paging state (hasMore, searchId) and appends that page's new restaurants to this
 * page's first group. It skips repeats with a map from restaurant id to restaurant that the caller
 * owns. The caller must pass the same map to every merge so that repeats are caught across all
 * loaded pages.
 */
package com.library.zomato.ordering.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A page of the restaurant list or of a search: groups of restaurants and what the list header shows.
 */
public class OrderingSuggestions implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty list; merge calls isEmpty and get(0) on it, so it must be non-null there.
     */
    private ArrayList<RestaurantGroup> restaurantGroups = new ArrayList<>();
    private boolean hasMore;
    private String searchId;
    private ArrayList<Cuisine> categories;
    private ArrayList<FilterParam> filterOptions;
    private ArrayList<FilterParam> sortOptions;
    private ArrayList<CuisineItem> cuisines = new ArrayList<>();
    private ArrayList<FilterParam> quickFilters;
    private ArrayList<ZBanner> collections;
    /**
     * Starts as a fresh DeliverySubzone rather than null.
     */
    private DeliverySubzone subzone = new DeliverySubzone();
    private int modeOption;
    private String defaultMode;
    private String message;
    private SuggestionBanner banner;

    public ArrayList<RestaurantGroup> getRestaurantGroups() {
        return restaurantGroups;
    }

    public void setRestaurantGroups(ArrayList<RestaurantGroup> restaurantGroups) {
        this.restaurantGroups = restaurantGroups;
    }

    /**
     * Reads the flag that merge copies from the page merged last.
     */
    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public ArrayList<Cuisine> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Cuisine> categories) {
        this.categories = categories;
    }

    public ArrayList<FilterParam> getFilterOptions() {
        return filterOptions;
    }

    public void setFilterOptions(ArrayList<FilterParam> filterOptions) {
        this.filterOptions = filterOptions;
    }

    public ArrayList<FilterParam> getSortOptions() {
        return sortOptions;
    }

    public void setSortOptions(ArrayList<FilterParam> sortOptions) {
        this.sortOptions = sortOptions;
    }

    public ArrayList<CuisineItem> getCuisines() {
        return cuisines;
    }

    public void setCuisines(ArrayList<CuisineItem> cuisines) {
        this.cuisines = cuisines;
    }

    public ArrayList<FilterParam> getQuickFilters() {
        return quickFilters;
    }

    public void setQuickFilters(ArrayList<FilterParam> quickFilters) {
        this.quickFilters = quickFilters;
    }

    public ArrayList<ZBanner> getCollections() {
        return collections;
    }

    public void setCollections(ArrayList<ZBanner> collections) {
        this.collections = collections;
    }

    public DeliverySubzone getSubzone() {
        return subzone;
    }

    public void setSubzone(DeliverySubzone subzone) {
        this.subzone = subzone;
    }

    public int getModeOption() {
        return modeOption;
    }

    public void setModeOption(int modeOption) {
        this.modeOption = modeOption;
    }

    public String getDefaultMode() {
        return defaultMode;
    }

    public void setDefaultMode(String defaultMode) {
        this.defaultMode = defaultMode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SuggestionBanner getBanner() {
        return banner;
    }

    public void setBanner(SuggestionBanner banner) {
        this.banner = banner;
    }

    /**
     * Appends the restaurants of the next page to this page's first group, leaving out those
     * already in restaurantMap (by id), and takes over the paging state of the next page.
     */
    public void merge(OrderingSuggestions next, HashMap<Integer, Restaurant> restaurantMap) {
        // A null next page changes nothing, not even the paging state.
        if (next == null) {
            return;
        }
        // Paging state is copied before the group check, so a next page with no groups still
        // updates hasMore and searchId.
        hasMore = next.hasMore;
        searchId = next.searchId;
        if (next.restaurantGroups == null) {
            return;
        }
        // Creates a first group when this page has none, so new restaurants always have a list to
        // join.
        if (restaurantGroups.isEmpty()) {
            restaurantGroups.add(new RestaurantGroup());
        }
        // This is the first group's own list, so adding to it updates this page in place; the
        // titles of next's groups are not kept.
        ArrayList<Restaurant> target = restaurantGroups.get(0).getRestaurants();
        for (RestaurantGroup group : next.restaurantGroups) {
            for (Restaurant restaurant : group.getRestaurants()) {
                // Example: the map holds ids 1 and 2, and next has groups [2, 3] and [3, 4]. Id 2
                // is skipped, 3 is added once, 4 is added, and the map ends holding 1 to 4. Only
                // the map marks a restaurant as seen, so the caller must first put this page's
                // restaurants in it.
                if (!restaurantMap.containsKey(restaurant.getId())) {
                    restaurantMap.put(restaurant.getId(), restaurant);
                    target.add(restaurant);
                }
            }
        }
    }
}
