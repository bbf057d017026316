/*
 * Parses the JSON that describes one in-app layout: the layout name, window attributes, the
 * button, text view and image entries, an optional delay and optional HTML content. load fills the
 * fields in one pass and returns false after reporting any parse error. The dialog then reads the
 * fields through the getters. Shown time is not read from JSON and must be set through
 * setShownTime before the dialog is built, since the dialog reads it in its constructor.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.support.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutConfig {

    private String layout;
    private WindowConfig window = new WindowConfig();
    /**
     * Kept when the JSON has no delay key.
     */
    private long delay = 200;
    private ArrayList<ButtonConfig> buttons;
    private ArrayList<InAppMessage> images;
    private ArrayList<TextViewConfig> textViews;
    /**
     * Zero until setShownTime is called; the dialog only auto-dismisses for values above zero.
     */
    private long shownTime;


    private String inAppId;
    private String htmlUrl;
    private String htmlData;

    /**
     * layout, window_attributes, buttons_config, text_views_config and images_config are required.
     * If one is missing, the error is reported and false is returned, with any fields parsed
     * before it left in place. inAppId and delay are only set once all required parts have parsed.
     */
    public boolean load(JSONObject paramConfig, String inAppId) {
        try {
            layout = paramConfig.getString("layout");
            window.parse(paramConfig.getJSONObject("window_attributes"));
            buttons = parseButtons(paramConfig.getJSONArray("buttons_config"));
            textViews = parseTexts(paramConfig.getJSONArray("text_views_config"));
            images = parseImages(paramConfig.getJSONArray("images_config"));
            this.inAppId = inAppId;
            this.delay = paramConfig.optLong("delay", delay);
            JSONObject html = paramConfig.optJSONObject("html_config");
            if (html != null) {
                htmlData = html.optString("data", null);
                htmlUrl = html.optString("url", null);
            }
            return true;
        } catch (JSONException | IOException e) {
            DebugLog.debug("LayoutConfig", "", e);
            ApxController.getInstance().reportError("ON_LAY_CONF_INIT", e);
        }
        return false;
    }

    /**
     * Each array element must be an object, and one bad element fails the whole load.
     */
    private ArrayList<ButtonConfig> parseButtons(JSONArray jsonArrayButtons) throws JSONException {
        ArrayList<ButtonConfig> list = new ArrayList<>();
        for (int i = 0; i < jsonArrayButtons.length(); i++) {
            ButtonConfig buttonConfig = new ButtonConfig();
            JSONObject jsonOb = jsonArrayButtons.getJSONObject(i);
            buttonConfig.parse(jsonOb);
            list.add(buttonConfig);
        }
        return list;
    }

    private ArrayList<InAppMessage> parseImages(JSONArray jsonArrayImages) throws JSONException, IOException {
        ArrayList<InAppMessage> list = new ArrayList<>();
        for (int i = 0; i < jsonArrayImages.length(); i++) {
            InAppMessage imageConfig = new InAppMessage();
            JSONObject jsonOb = jsonArrayImages.getJSONObject(i);
            imageConfig.parse(jsonOb);
            list.add(imageConfig);
        }
        return list;
    }

    private ArrayList<TextViewConfig> parseTexts(JSONArray jsonArrayTexts) throws JSONException {
        ArrayList<TextViewConfig> list = new ArrayList<>();
        for (int i = 0; i < jsonArrayTexts.length(); i++) {
            TextViewConfig textConfig = new TextViewConfig();
            JSONObject jsonOb = jsonArrayTexts.getJSONObject(i);
            textConfig.parse(jsonOb);
            list.add(textConfig);
        }
        return list;
    }

    public ArrayList<ButtonConfig> getButtons() {
        return buttons;
    }

    public ArrayList<InAppMessage> getImages() {
        return images;
    }

    public ArrayList<TextViewConfig> getTexts() {
        return textViews;

    }

    public WindowConfig getWindow() {
        return window;
    }

    public String getLayout() {
        return layout;
    }

    public long getShownTime() {
        return shownTime;
    }

    public void setShownTime(long shownTime) {
        this.shownTime = shownTime;
    }

    public String getInAppId() {
        return inAppId;
    }

    public long getDelay() {
        return delay;
    }

    /**
     * Inline data wins over the url; the result is null when html_config was absent or had neither
     * key.
     */
    public String getHtml() {
        return null != htmlData ? htmlData : null != htmlUrl ? htmlUrl : null;
    }
}
