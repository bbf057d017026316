/*
 * Models one in-app message element parsed from JSON: its id, visibility, description, optional
 * url and uri, a click action, and margin and padding bounds. The nested action and bounds objects
 * are created with the instance, so their getters return objects even before `parse` runs.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

import com.ixtelin.androidsdk.config2.Bounds;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppMessage {
    private String id;
    private String description;
    private int visibility;
    private String url;
    private String uri;
    private ActionConfig actionConfig = new ActionConfig();

    private Bounds marginConfig = new Bounds();
    private Bounds paddingConfig = new Bounds();

    /**
     * "id", "visibility" and "description" are required, and "visibility" must be numeric, or
     * `JSONException` is thrown. "url" and "uri" become "" when absent. A missing "action_config"
     * passes null, leaving the action unparsed.
     */
    public void parse(JSONObject config) throws JSONException {
        id = config.getString("id");
        visibility = config.getInt("visibility");
        description = config.getString("description");
        url = config.optString("url");
        uri = config.optString("uri");
        actionConfig.parse(config.optJSONObject("action_config"));
        marginConfig.parse(config.optJSONObject("margin_config"));
        paddingConfig.parse(config.optJSONObject("padding_config"));
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getUri() {
        return uri;
    }

    public String getDescription() {
        return description;
    }

    public int getVisibility() {
        return visibility;
    }

    public ActionConfig getActionConfig() {
        return actionConfig;
    }

    public Bounds getMarginConfig() {
        return marginConfig;
    }

    public Bounds getPaddingConfig() {
        return paddingConfig;
    }
}
