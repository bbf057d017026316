/*
 * Tracks how many more times a message may be shown: the configured count minus displays already
 * persisted, plus the delay between displays and the validity scope.
 */
package com.ixtelin.androidsdk.config2;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequencyConfig {

    private int count;

    private long timeInterval;

    private String validity;

    private int displayedCount;

    private boolean onlyOnePerDay;

    public FrequencyConfig() {
        displayedCount = 0;
    }

    public void parse(JSONObject freqObj, String uniqueId) {
        try {
            count = freqObj.getInt("count");
            timeInterval = freqObj.getLong("time_interval");
            validity = freqObj.getString("validity");
            onlyOnePerDay = freqObj.optBoolean("is_only_one_message_per_day");
            // Persisted displays are loaded only when validity is not SESSION, so a SESSION config
            // subtracts nothing from its count.
            if(!validity.equals("SESSION")) {
                displayedCount = ApxController.getInstance().getPersistedInt(
                        uniqueId, onlyOnePerDay
                );
            }
            // Remaining displays, clamped at zero: count 5 with 3 recorded leaves 2, and with 7
            // recorded leaves 0, which parseConfig treats as exhausted.
            count -= displayedCount;
            if(count < 1) {
                count = 0;
            }
        } catch (JSONException e) {
            DebugLog.debug("FrequenceConfig", "", e);
            ApxController.getInstance().reportError(
                    "FREQ_CONF_INIT", e
            );
        }
    }

    public int getCount() {
        return count;
    }

    long getTimeInterval() {
        return timeInterval;
    }

    String getValidity() {
        return validity;
    }

    int getDisplayedCount() {
        return displayedCount;
    }

    void incrementDisplayed() {
        displayedCount++;
    }
}
