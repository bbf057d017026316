package com.ixtelin.androidsdk.inappmessaging.layout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the view id name. "id" is required and is read before the shared text keys.
 */
public class TextViewConfig extends TextConfig {

    private String id;

    @Override
    public void parse(JSONObject json) throws JSONException {
        id = json.getString("id");
        super.parse(json);
    }

    public String getId() {
        return id;
    }

}
