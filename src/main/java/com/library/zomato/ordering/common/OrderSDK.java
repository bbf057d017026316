/*
 * Keeps one process-wide ordering session: the singleton holds the application context,
 * coordinates, the chosen delivery area or address, location listeners and the last active-tabs
 * collection. init records the application context, and getInstance runs initialise once per
 * context; initialise sets up the request helpers and reloads city and locality from shared
 * preferences, and every getInstance call also refreshes ApiConfig.apiUrl. Address or subzone
 * changes are pushed to every registered LocationListener2. Active tabs are fetched on a
 * thread-pool AsyncTask, compared with those saved in TabPreferences on the main thread, and new
 * or changed ones are sent as local broadcasts.
 */
package com.library.zomato.ordering.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.library.zomato.ordering.data.ActiveTabsCollection;
import com.library.zomato.ordering.data.DeliverySubzone;
import com.library.zomato.ordering.data.UserAddress;
import com.library.zomato.ordering.data.ZNotification;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.http.OrderRequests;
import com.library.zomato.ordering.http.RequestWrapper;
import com.library.zomato.ordering.listeners.LocationListener2;
import com.library.zomato.ordering.order.DeliveryMenuActivity;
import com.library.zomato.ordering.order.TabPreferences;
import com.library.zomato.ordering.order.ZomatoOrderingHome;
import com.library.zomato.ordering.utils.OrderUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The library's entry point and session: server address, location, selected address, active
 * order tabs and settings. The host calls the static methods; the screens use the instance.
 */
public class OrderSDK {

    /**
     * Action of the local broadcast sent by broadcastTab; hosts register a receiver for it through
     * getOrderTabBroadcastIntentFilter.
     */
    private static final String TAB_BROADCAST = "ZomatoOrder-Tab-Broadcast";
    /**
     * Extra key under which broadcastTab puts the ZNotification.
     */
    private static final String TAB_NOTIFICATION_KEY = "tabNotification";

    /**
     * Created lazily and written only inside the synchronized getInstance and init.
     */
    private static OrderSDK instance;
    private static Context appContext;

    /**
     * False until initialise runs; init sets it back to false when a different application context
     * arrives, so the next getInstance runs initialise again and clears the in-memory session.
     */
    private boolean initialised = false;

    /**
     * Written by setCoordinates; 0 until then.
     */
    public double lat;
    public double lon;
    public int city_id;
    public int currentCity;
    /**
     * Id and name of the chosen area: loaded from preferences in initialise, overwritten by
     * setSelectedAddress and setSelectedSubzone, cleared by resetLocation, and used by getLocality
     * when no subzone object is held.
     */
    public int deliverySubzoneId;
    public String deliverySubzoneName = "";
    /** 0 or 1: the location is checked again on the next resume of the home screen. */
    public int state = 0;
    /** Images kept in memory, by URL; cleared when memory runs short or the home screen ends. */
    public final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private MainApplicationCallback mainApplicationCallback;
    private ClientType clientType = ClientType.TYPE_MULTI_RESTAURANT;
    private boolean drawerEnabled = false;
    private boolean showHomeIcon = true;

    private UserAddress selectedAddress;
    private DeliverySubzone selectedSubzone;
    /**
     * No duplicates (see addListener); notifications iterate over a copy, so a listener may remove
     * itself while being called.
     */
    private final ArrayList<LocationListener2> listeners = new ArrayList<LocationListener2>();
    private ActiveTabsCollection activeTabs = new ActiveTabsCollection();

    private OrderSDK() {
    }

    /**
     * The instance is made once, but initialise runs only after a context is known; a call made
     * before init returns an uninitialised instance, and a later call after init initialises it.
     * ApiConfig.apiUrl is rewritten on every call, so a change to the server property takes effect
     * on the next access.
     */
    public static synchronized OrderSDK getInstance() {
        if (instance == null) {
            instance = new OrderSDK();
        }
        if (!instance.initialised && appContext != null) {
            instance.initialise();
        }
        ApiConfig.apiUrl = instance.getApi_server();
        return instance;
    }

    /**
     * Gives the library its application context; the start methods call it.
     */
    public static synchronized void init(Context context) {
        if (context != null) {
            // Prefers the application context, so the static field does not hold an Activity;
            // falls back to the given context when getApplicationContext returns null.
            Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            if (application != appContext && instance != null) {
                // a new application (process) starts a new session
                instance.initialised = false;
            }
            appContext = application;
        }
        // Runs initialise now if the flag was cleared or never set.
        getInstance();
    }

    public static Context getContext() {
        return appContext;
    }

    /** Sets up the request cache and the order requests, and loads the saved session (area, city). */
    private void initialise() {
        initialised = true;
        RequestWrapper.init(appContext);
        OrderRequests.init(appContext);
        // Clears the in-memory session, so a new application context starts with no picked area,
        // address or tabs.
        selectedAddress = null;
        selectedSubzone = null;
        activeTabs = new ActiveTabsCollection();
        state = 0;
        SharedPreferences prefs = getSharedPreferences();
        // With no preferences available, city_id and the locality fields keep whatever values they
        // already had.
        if (prefs != null) {
            city_id = prefs.getInt("city_id", 0);
            deliverySubzoneId = prefs.getInt("delivery_locality", 0);
            deliverySubzoneName = prefs.getString("delivery_location", "");
        }
    }

    public static void setCoordinates(double latitude, double longitude) {
        // Goes through getInstance, so setting coordinates also initialises the session when a
        // context is known.
        OrderSDK sdk = getInstance();
        sdk.lat = latitude;
        sdk.lon = longitude;
    }

    public static void startOnlineOrdering(Context context) {
        init(context);
        Intent intent = new Intent(context, ZomatoOrderingHome.class);
        // Starting an Activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK; Android refuses the start without it.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startOnlineOrderingFromRestaurant(int resId, Context context) {
        init(context);
        Intent intent = new Intent(context, DeliveryMenuActivity.class);
        // The restaurant id and the source tag travel as extras "res_id" and "Source".
        intent.putExtra("res_id", resId);
        intent.putExtra("Source", "fromRestaurant");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getOrderTabBroadcastIntentFilter() {
        return TAB_BROADCAST;
    }

    public static String getOrderTabBroadcastNotificationKey() {
        return TAB_NOTIFICATION_KEY;
    }

    /** Base URL of the ordering server, ending in "/"; read from local.server.url at each call. */
    public String getApi_server() {
        // For example, a property value of "X" gives "X/ordering/"; the request paths built in the
        // tasks below are appended directly after that slash.
        return System.getProperty("local.server.url", "http://localhost:8765") + "/ordering/";
    }

    public SharedPreferences getSharedPreferences() {
        return AppPreferences.getPreferences();
    }

    public String getAccess_uuid() {
        SharedPreferences prefs = getSharedPreferences();
        // An empty string means no session token; getAllActiveTabs treats a blank value as
        // "nothing to fetch".
        return prefs == null ? "" : prefs.getString("access_uuid", "");
    }

    public void setAccess_uuid(String accessUuid) {
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            // commit writes synchronously, so a getAccess_uuid call right after sees the new
            // value.
            prefs.edit().putString("access_uuid", accessUuid).commit();
        }
    }

    public MainApplicationCallback getMainApplicationCallback() {
        return mainApplicationCallback;
    }

    public void setMainApplicationCallback(MainApplicationCallback callback) {
        this.mainApplicationCallback = callback;
    }

    public ClientType getClientType() {
        return clientType;
    }

    public void setClientType(ClientType clientType) {
        this.clientType = clientType;
    }

    public boolean isDrawerEnabled() {
        return drawerEnabled;
    }

    public void setDrawerEnabled(boolean drawerEnabled) {
        this.drawerEnabled = drawerEnabled;
    }

    public boolean shouldShowHomeIcon() {
        return showHomeIcon;
    }

    /** The delivery area the user picked, as a subzone (its name is the locality shown). */
    public DeliverySubzone getLocality() {
        // A held subzone wins; otherwise a new object is built from the stored id and name on each
        // call, so changes made to the returned object are not kept. After resetLocation that
        // object has id 0 and name "".
        if (selectedSubzone != null) {
            return selectedSubzone;
        }
        DeliverySubzone subzone = new DeliverySubzone();
        subzone.setId(deliverySubzoneId);
        subzone.setName(deliverySubzoneName);
        return subzone;
    }

    public UserAddress getSelectedAddress() {
        return selectedAddress;
    }

    /** Marks the location as checked for this session, so resuming the home screen skips it. */
    public void startLocationCheck() {
        state = 2;
    }

    /** Forgets the picked area and address; the next resume checks the location again. */
    public void resetLocation() {
        selectedAddress = null;
        selectedSubzone = null;
        deliverySubzoneId = 0;
        deliverySubzoneName = "";
        state = 1;
        SharedPreferences prefs = getSharedPreferences();
        if (prefs != null) {
            // Drops both pairs of area keys in one commit and records that no subzone is selected.
            prefs.edit().remove("delivery_locality").remove("delivery_location").remove("PREF_KEY_SUBZONE_ID")
                    .remove("PREF_KEY_SUBZONE_NAME").putBoolean("delivery_subzone_selected", false).commit();
        }
    }

    public void setSelectedAddress(UserAddress address) {
        // Only the address and the area fields change; any held subzone stays, and nothing is
        // written to preferences. A null address keeps the old area fields, yet listeners are
        // still told with null.
        selectedAddress = address;
        if (address != null) {
            deliverySubzoneId = address.getDeliverySubzoneId();
            deliverySubzoneName = address.getDeliverySubzoneName();
        }
        for (LocationListener2 listener : new ArrayList<LocationListener2>(listeners)) {
            listener.onAddressChanged(address);
        }
    }

    public void setSelectedSubzone(DeliverySubzone subzone) {
        selectedSubzone = subzone;
        // A newly picked area invalidates the picked address, so it is cleared before listeners
        // hear of the change.
        selectedAddress = null;
        if (subzone != null) {
            deliverySubzoneId = subzone.getId();
            deliverySubzoneName = subzone.getName();
        }
        for (LocationListener2 listener : new ArrayList<LocationListener2>(listeners)) {
            listener.onLocationChanged(subzone);
        }
    }

    public void addListener(LocationListener2 listener) {
        // Membership uses equals, so adding the same listener twice still gives it a single
        // callback per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(LocationListener2 listener) {
        listeners.remove(listener);
    }

    public ActiveTabsCollection getActiveTabs() {
        return activeTabs;
    }

    /**
     * Fetches the user's active order tabs. A tab that is new or whose status changed is saved and
     * announced with a "ZomatoOrder-Tab-Broadcast" whose deep link names the tab.
     */
    public void getAllActiveTabs() {
        // The task needs the context for preferences and the broadcast, and a non-blank
        // access_uuid.
        if (appContext == null || getAccess_uuid().trim().length() == 0) {
            return;
        }
        // THREAD_POOL_EXECUTOR lets this run alongside other AsyncTasks instead of queueing on the
        // serial default executor.
        new ActiveTabsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Fetches one order tab and keeps it in the tab preferences. */
    public void getTab(String tabId) {
        if (appContext == null || tabId == null || tabId.trim().length() == 0) {
            return;
        }
        new TabTask(tabId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** Saves the tabs; returns those that are new or changed. Tabs no longer active are dropped. */
    ArrayList<ZTab> storeTabs(ActiveTabsCollection collection) {
        ArrayList<ZTab> changed = new ArrayList<ZTab>();
        TabPreferences tabPreferences = new TabPreferences(appContext);
        ArrayList<String> activeIds = new ArrayList<String>();
        for (ZTab tab : collection.getTabs()) {
            if (tab == null || tab.getId() == null) {
                continue;
            }
            activeIds.add(tab.getId());
            ZTab saved = tabPreferences.loadTab(tab.getId());
            if (saved == null || saved.getStatus() != tab.getStatus() || saved.getDeliveryStatus() != tab.getDeliveryStatus()) {
                changed.add(tab);
            }
            tabPreferences.saveTab(tab);
        }
        for (String id : tabPreferences.getTabIds()) {
            if (!activeIds.contains(id)) {
                tabPreferences.removeTab(id);
            }
        }
        activeTabs = collection;
        return changed;
    }

    void broadcastTab(ZTab tab) {
        ZNotification notification = new ZNotification();
        notification.setTabType("delivery");
        notification.setType("tab");
        // The broadcast text is the tab's delivery label; the tab id goes into the deep link only.
        notification.setMessage(tab.getDeliveryLabel());
        notification.setDeepLinkUri("zomato://delivery/" + tab.getId());
        Intent intent = new Intent(TAB_BROADCAST);
        intent.putExtra(TAB_NOTIFICATION_KEY, notification);
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    static class ActiveTabsTask extends AsyncTask<Void, Void, ActiveTabsCollection> {

        final OrderSDK sdk;

        ActiveTabsTask(OrderSDK sdk) {
            this.sdk = sdk;
        }

        @Override
        protected ActiveTabsCollection doInBackground(Void... params) {
            String url = sdk.getApi_server() + "order/get_active_tabs.xml?" + OrderUtils.getUrlParams(appContext);
            InputStream answer = RequestWrapper.fetchHttp(url);
            // A failed request gives no answer; parsed, it would be an empty list that drops the saved tabs.
            return answer == null ? null : (ActiveTabsCollection) RequestWrapper.parseStream(answer, "ACTIVE_TABS_COLLECTION");
        }

        @Override
        protected void onPostExecute(ActiveTabsCollection collection) {
            // A failed request leaves the saved tabs untouched and broadcasts nothing.
            if (collection == null) {
                return;
            }
            // Only tabs that are new or whose status or delivery status changed are announced, so
            // a refresh with no changes sends no broadcast.
            for (ZTab tab : sdk.storeTabs(collection)) {
                sdk.broadcastTab(tab);
            }
        }
    }

    static class TabTask extends AsyncTask<Void, Void, ZTab> {

        final String tabId;

        TabTask(String tabId) {
            this.tabId = tabId;
        }

        @Override
        protected ZTab doInBackground(Void... params) {
            String url = getInstance().getApi_server() + "order/tab.xml/" + tabId + "?" + OrderUtils.getCommonParams(appContext);
            // The tab is taken from RequestWrapper.peekCached under the "TAB_INFO" key rather than
            // parsed here.
            return (ZTab) RequestWrapper.peekCached(url, "TAB_INFO", -1);
        }

        @Override
        protected void onPostExecute(ZTab tab) {
            // A null result or a tab without a usable id saves nothing.
            if (tab != null && tab.getId() != null && tab.getId().trim().length() > 0) {
                new TabPreferences(appContext).saveTab(tab);
            }
        }
    }
}
