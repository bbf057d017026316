/*
 * Persists order-tracking tabs in a private SharedPreferences file: one group of entries per tab,
 * keyed by tab id, plus a string set of all known tab ids. saveTab registers the id in that set
 * before writing the fields, and loadTab rebuilds a ZTab with its Restaurant from those fields.
 * removeTab deletes the fields and the id in one commit. Status and delivery status can also be
 * read or updated on their own. Every write uses commit, so it is applied synchronously before the
 * method returns.
 */
package com.library.zomato.ordering.order;

import android.content.Context;
import android.content.SharedPreferences;

import com.library.zomato.ordering.data.Restaurant;
import com.library.zomato.ordering.data.ZTab;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TabPreferences {

    private final String category = "Ordering";

    /**
     * These KEY_ constants are field names that buildKey appends to a per-tab key; ALL_TAB_KEY is
     * used directly as the key of the id set.
     */
    private final String KEY_ID = "com.library.zomato.ordering.KEY_ID";
    private final String KEY_TAB_LABEL = "com.library.zomato.ordering.KEY_TAB_LABEL";

    private final String KEY_STATUS = "com.library.zomato.ordering.KEY_STATUS";
    private final String KEY_ORDERING_STATUS = "com.library.zomato.ordering.KEY_ORDERING_STATUS";

    private final String KEY_RESNAME = "com.library.zomato.ordering.KEY_RESNAME";
    private final String KEY_RESTHUMB = "com.library.zomato.ordering.KEY_RESTHUMB";
    private final String KEY_RESID = "com.library.zomato.ordering.KEY_RESID";
    private final String ALL_TAB_KEY = "com.library.zomato.ordering.ALL_TAB_KEY";
    private final SharedPreferences prefs;

    public TabPreferences(Context context) {
        prefs = context.getSharedPreferences("ZOMATO_ORDERING_TABS", Context.MODE_PRIVATE);
    }

    public ZTab loadTab(String tabId) {

        // -999 marks an int field that was never stored.
        int status = prefs.getInt(buildKey(tabId, KEY_STATUS), -999);
        int deliveryStatus = prefs.getInt(buildKey(tabId, KEY_ORDERING_STATUS), -999);
        int resId = prefs.getInt(buildKey(tabId, KEY_RESID), -999);
        String resName = prefs.getString(buildKey(tabId, KEY_RESNAME), "");
        String deliveryLabel = prefs.getString(buildKey(tabId, KEY_TAB_LABEL), "");
        String resImage = prefs.getString(buildKey(tabId, KEY_RESTHUMB), "");

        ZTab tab = null;
        // A tab is built only if the restaurant id, the status and a non-empty name were all
        // stored; otherwise null is returned. Example: a tab saved without a restaurant has no
        // KEY_RESID, so it loads as null even though its status exists. Delivery status may still
        // come back as -999, and the label and thumb may come back as "".
        if (resId != -999 && status != -999 && !resName.equals("")) {
            tab = new ZTab();
            Restaurant r = new Restaurant();
            r.setId(resId);
            r.setName(resName);
            r.setThumbimage(resImage);
            tab.setId(tabId);
            tab.setStatus(status);
            tab.setRestaurant(r);
            tab.setDeliveryStatus(deliveryStatus);
            tab.setDeliveryLabel(deliveryLabel);
        }
        return tab;
    }

    // Adds the id to the stored set of all tab ids; true once it is registered.
    private boolean registerTabKey(String id) {
        try {
            // The stored set is copied into a list, and a new HashSet is written back, rather than
            // changing the instance that getStringSet returns.
            Set<String> set = prefs.getStringSet(ALL_TAB_KEY, new HashSet<String>());
            if (set != null) {
                ArrayList<String> ids = new ArrayList(set);
                // An id already present returns true with no write, so saving the same tab twice
                // keeps one entry in the set.
                if (ids.contains(id)) {
                    return true;
                } else {
                    ids.add(id);
                    SharedPreferences.Editor edit = prefs.edit();
                    Set hset = new HashSet();
                    hset.addAll(ids);
                    edit.putStringSet(ALL_TAB_KEY, hset);
                    edit.commit();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // False is reached only when the set is null or an exception was thrown; saveTab then
        // writes nothing.
        return false;
    }

    public void saveTab(ZTab tab) {
        if (tab != null) {
            String tabId = tab.getId();
            // A null or blank id is skipped, and so is an id that could not be registered.
            if (tabId != null && tabId.trim().length() != 0 && registerTabKey(tabId)) {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                // Restaurant fields are written only when present; otherwise any values stored
                // earlier under the same keys remain.
                if (tab.getRestaurant() != null) {
                    prefsEditor.putInt(buildKey(tabId, KEY_RESID), tab.getRestaurant().getId());
                    prefsEditor.putString(buildKey(tabId, KEY_RESNAME), tab.getRestaurant().getName());
                    prefsEditor.putString(buildKey(tabId, KEY_RESTHUMB), tab.getRestaurant().getThumbimage());
                }
                prefsEditor.putString(buildKey(tabId, KEY_ID), tab.getId());
                prefsEditor.putInt(buildKey(tabId, KEY_ORDERING_STATUS), tab.getDeliveryStatus());
                prefsEditor.putInt(buildKey(tabId, KEY_STATUS), tab.getStatus());
                // A null label leaves any stored label in place.
                if (tab.getDeliveryLabel() != null) {
                    prefsEditor.putString(buildKey(tabId, KEY_TAB_LABEL), tab.getDeliveryLabel());
                }
                prefsEditor.commit();
                OrderUtils.log("TabCollection", "TabSaved");
            }
        }
    }

    public void removeTab(String tabId) {
        try {
            // Fields are removed whether or not the id was in the set, and the set is rewritten in
            // either case.
            Set<String> set = prefs.getStringSet(ALL_TAB_KEY, new HashSet<String>());
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.remove(buildKey(tabId, KEY_ID));
            prefsEditor.remove(buildKey(tabId, KEY_RESID));
            prefsEditor.remove(buildKey(tabId, KEY_RESNAME));
            prefsEditor.remove(buildKey(tabId, KEY_RESTHUMB));
            prefsEditor.remove(buildKey(tabId, KEY_STATUS));
            prefsEditor.remove(buildKey(tabId, KEY_ORDERING_STATUS));
            prefsEditor.remove(buildKey(tabId, KEY_TAB_LABEL));
            ArrayList<String> ids = new ArrayList(set);
            if (ids.contains(tabId)) {
                ids.remove(tabId);
            }
            Set hset = new HashSet();
            hset.addAll(ids);
            prefsEditor.putStringSet(ALL_TAB_KEY, hset);
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This empties the whole file, including the set of tab ids.
     */
    public void clearAll() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear();
        prefsEditor.commit();
    }

    public int getStatus(String tabId) {
        // The stored value is returned only if the key exists, and 0 otherwise. A stored 0, which
        // saveTab can write, reads the same as a missing entry.
        if (tabId != null && tabId.trim().length() != 0 && prefs.contains(buildKey(tabId, KEY_STATUS))) {
            return prefs.getInt(buildKey(tabId, KEY_STATUS), 0);
        } else {
            return 0;
        }
    }

    public int getDeliveryStatus(String tab) {
        // Same rule as getStatus, applied to the delivery status.
        if (tab != null && tab.trim().length() != 0 && prefs.contains(buildKey(tab, KEY_ORDERING_STATUS))) {
            return prefs.getInt(buildKey(tab, KEY_ORDERING_STATUS), 0);
        } else {
            return 0;
        }
    }

    public void setStatus(String tabId, int status) {
        // A status of 0 is never written here; 0 is also the value getStatus returns for a missing
        // entry.
        if (tabId != null && tabId.trim().length() != 0 && status != 0) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt(buildKey(tabId, KEY_STATUS), status);
            prefsEditor.commit();
        }
    }

    public void setDeliveryStatus(String tabId, int deliveryStatus) {
        // A zero delivery status is ignored, as in setStatus.
        if (tabId != null && tabId.trim().length() != 0 && deliveryStatus != 0) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putInt(buildKey(tabId, KEY_ORDERING_STATUS), deliveryStatus);
            prefsEditor.commit();
        }
    }

    /**
     * Returns a new list of the stored ids, in the set's iteration order, which HashSet leaves
     * unspecified; with no set stored, the list is empty.
     */
    public ArrayList<String> getTabIds() {
        Set<String> set = prefs.getStringSet(ALL_TAB_KEY, new HashSet<String>());
        List<String> ids = new ArrayList<String>(set);
        ArrayList<String> t = new ArrayList<String>();
        try {
            for (String id : ids) {
                t.add(id);
            }
            return t;
        } catch (Exception e) {
            e.printStackTrace();
            return t;
        }

    }

    // Every stored value is keyed by tab id and field key.
    private String buildKey(String tabId, String key) {
        // Example: tab id "42" with KEY_STATUS gives
        // "com.library.zomato.ordering.KEY_42_com.library.zomato.ordering.KEY_STATUS".
        return "com.library.zomato.ordering.KEY_" + tabId + "_" + key;
    }

}
