/*
 * Callback that receives JSON attribute updates, split into user and session variants.
 */
package com.ixtelin.androidsdk.events;

import org.json.JSONObject;

public interface AttributeListener {

    void onUserAttributes(JSONObject data);

    void onSessionAttributes(JSONObject data);

}
