/*
 * Keeps one ConfigItem per message id and routes work to them. load builds the items from the
 * messages array once; handleOperation then applies pushed changes (delete all, modify, remove, or
 * add new). The remaining methods look an item up by id and forward to it, doing nothing or
 * returning null for unknown ids.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperMessageManager {

    private HashMap<String, ConfigItem> configs;
    private boolean loaded;

    public HelperMessageManager() {
        configs = new HashMap<>();
    }

    public boolean load(JSONObject jsonObj) {
        // Only the first successful load takes effect; later calls return false without parsing. A
        // failed parse leaves loaded false, so a later call retries, with any items added before
        // the failure still in the map.
        if(loaded) {
            return false;
        }
        try {
            parseMessages(jsonObj);
            loaded = true;
        } catch (JSONException e) {
            ApxController.getInstance().reportError(
                    "HM_CNF_PARSE", e
            );
        }
        return loaded;
    }

    private void parseMessages(JSONObject jsonObj) throws JSONException {
        JSONArray jsonArray = jsonObj.getJSONArray("messages");
        for(int i = 0; i < jsonArray.length(); i++) {
            addConfig(jsonArray.getJSONObject(i));
        }
    }

    private ConfigItem addConfig(JSONObject configObject) {
        ConfigItem configItem = new ConfigItem();
        configItem.init(configObject);
        // The key is the _id that parseConfig passed to MetaInfo; if parsing stopped before that,
        // the key is null, and a later item with the same key replaces this one.
        configs.put(configItem.getMetaId(), configItem);
        return configItem;
    }

    public void checkCondition(String uniqueId) {
        ConfigItem configItem = configs.get(uniqueId);
        if(configItem != null) {
            configItem.checkConditions();
        }
    }

    public void handleOperation(JSONObject jsonObject) {
        String operation;
        try {
            operation = jsonObject.getString("operation");
            if(operation.equals("deleteAll")) {
                // Each item's conditions are cleared before the map is emptied.
                for (String key : configs.keySet()) {
                    configs.get(key).clearConditions();
                    DebugLog.info("HelperMessageConfig", "Config removed for: " + key);
                }
                configs.clear();
            } else {
                String uniqueId = jsonObject.getString("_id");
                // With a known id, "modify" re-initialises the existing item and any other
                // operation removes it; an unknown id is always added as a new item, whatever the
                // operation, and replays startup events so its conditions catch up.
                if(configs.containsKey(uniqueId)) {
                    ConfigItem configItem = configs.get(uniqueId);
                    if(operation.equals("modify")){
                        configItem.update(jsonObject);
                        DebugLog.debug("HelperMessageConfig", "Config modified for: " + uniqueId);
                    }else{
                        configItem.clearConditions();
                        configs.remove(uniqueId);
                        DebugLog.info("HelperMessageConfig", "Config removed for: " + uniqueId);
                    }
                } else {
                    addConfig(jsonObject)
                            .replayStartupEvents();
                }
            }
        } catch (JSONException e) {
            DebugLog.debug("HelperMessageConfig", "", e);
            ApxController.getInstance().reportError(
                    "ON_RC_PSH_FRM_CNF", e
            );
        }
    }

    /**
     * Record the meta display to persistent storage
     * for capturing frequency count.
     */
    public void recordDisplay(String uniqueId) {
        ConfigItem configItem = configs.get(uniqueId);
        if(configItem != null) {
            configItem.recordFrequency(uniqueId);
        }
    }

    public String getMetaName(String uniqueId) {
        ConfigItem configItem = configs.get(uniqueId);
        return configItem != null ? configItem.getMetaName() : null;
    }

    public LayoutConfig getInAppUi(String uniqueId) {
        ConfigItem configItem = configs.get(uniqueId);
        return configItem != null ? configItem.getInAppUi() : null;
    }
}
