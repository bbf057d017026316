/*
 * Holds an event name and its additional-info object read from JSON; parse throws JSONException
 * when either key is missing, with name possibly already set.
 */
package com.ixtelin.androidsdk.config2;

import org.json.JSONException;
import org.json.JSONObject;

public class Details {

    String name;

    JSONObject additionalInfo;

    public Details() {
    }

    public void parse(JSONObject jsonObject) throws JSONException {
        name = jsonObject.getString("name");
        additionalInfo = jsonObject.getJSONObject("additional_info");
    }

    public String getName() {
        return name;
    }

    public JSONObject getAdditionalInfo() {
        return additionalInfo;
    }
}
