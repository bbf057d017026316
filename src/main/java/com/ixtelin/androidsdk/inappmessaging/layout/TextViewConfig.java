package com.ixtelin.androidsdk.inappmessaging.layout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the view id name. "id" is required and is read before the shared text keys. The optional
 * "type" (title or description, for simple alerts) and "text_args" (values filled into the text)
 * follow them.
 */
public class TextViewConfig extends TextConfig {

    private String id;
    private String type;
    private JSONArray textArgs;

    @Override
    public void parse(JSONObject json) throws JSONException {
        id = json.getString("id");
        super.parse(json);
        type = json.optString("type");
        textArgs = json.optJSONArray("text_args");
    }

    public String getType() {
        return type;
    }

    public JSONArray getTextArgs() {
        return textArgs;
    }

    public String getId() {
        return id;
    }

}
