/*
 * Callback that receives one released real-time event, with its value, key, screen, string details
 * and JSON payload.
 */
package com.ixtelin.androidsdk.events;

import java.util.HashMap;

import org.json.JSONObject;

public interface EventListener {

    void onEvent(double value,
                 String attrKey,
                 ScreenInfo screenInfo,
                 HashMap<String, String> data,
                 JSONObject appData);
}
