/*
 * Renders a full-screen in-app message from the LayoutConfig that ApxController returns for the
 * "config_id" intent extra. onCreate picks one of three layout resources from the config's layout
 * string, then fills the text views, the buttons bar, an optional media view and a dismiss button,
 * in that order. Button taps come back through onButtonClick and go to ActionHandler with the
 * stored configId. The dismiss button records "inapp_dismissed" and turns the "IN_APP" flag off.
 * The mediaView field set in onCreate is later resumed and paused along with the activity.
 */
package com.ixtelin.androidsdk.inappmessaging.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.R;
import com.ixtelin.androidsdk.inappmessaging.layout.ActionConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.ButtonConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.InAppMessage;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.TextViewConfig;
import com.ixtelin.androidsdk.inappmessaging.views.ButtonsLayout;
import com.ixtelin.androidsdk.inappmessaging.views.MediaChromeClient;
import com.ixtelin.androidsdk.inappmessaging.views.MediaView;
import com.ixtelin.androidsdk.support.ActionHandler;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.ArrayList;

public class FullScreenActivity extends Activity implements ButtonsLayout.ButtonClickListener {


    private static final String TAG = FullScreenActivity.class.getSimpleName();
    /**
     * Set from the intent extra in onCreate and passed to the tracking and action calls, which tie
     * each event to this message.
     */
    private String configId;
    private MediaView mediaView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without the extra there is no config to look up, so the activity closes before any
        // content view is set.
        if (!intent.hasExtra("config_id")) {
            finish();
        } else {
            this.configId = intent.getStringExtra("config_id");
            // Any exception during setup lands in the catch below, which closes the activity and
            // turns the "IN_APP" flag off. Examples are a null layout string reaching the switch
            // in layoutForStyle, or an empty image list.
            try {
                LayoutConfig layoutConfig = ApxController.getInstance().getInAppMessage(this.configId);
                if (layoutConfig == null) {
                    DebugLog.error(TAG, "Config is null. Can't proceed further");
                    finish();
                } else {
                    int layoutId = layoutForStyle(layoutConfig.getLayout());
                    setContentView(layoutId);

                    /* Apply text configurations */
                    applyTexts(layoutConfig.getTexts());

                    /* Apply button configurations */
                    ButtonsLayout buttonsLayout = (ButtonsLayout) findViewById(R.id.buttons);
                    // The buttons style is fixed at "separated" here; the config's window settings
                    // are not read for it.
                    String buttonsStyle = "separated";
                    buttonsLayout.setButtons(layoutConfig.getButtons(), buttonsStyle);
                    buttonsLayout.setButtonOnClickListener(this);
                    // Kept in a field because onResume and onPause forward lifecycle calls to it.
                    mediaView = (MediaView) findViewById(R.id.mediaView);
                    // Only the first entry of the images list is shown. A null list hides the
                    // view, while an empty list throws from get(0) and is handled by the catch.
                    if (layoutConfig.getImages() != null) {
                        InAppMessage media = layoutConfig.getImages().get(0);
                        MediaChromeClient chromeClient = new MediaChromeClient(this);
                        mediaView.setChromeClient(chromeClient);
                        ActionHandler.loadMedia(getApplicationContext(), mediaView, media);
                    } else {
                        mediaView.setVisibility(View.GONE);
                    }

                    /* Apply dismiss button configuration */
                    ImageButton dismissButton = (ImageButton) findViewById(R.id.dismiss);
                    dismissButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // finish only schedules teardown, so the tracking and flag calls after
                            // it still run on this instance.
                            onBackPressed();
                            finish();
                            ApxController.getInstance().trackMessageOpened("inapp_dismissed", configId);
                            ApxController.getInstance().setInAppEnabled("IN_APP", false);
                        }
                    });
                }
            } catch (Exception e) {
                finish();
                ApxController.getInstance().setInAppEnabled("IN_APP", false);
            }
        }
    }

    @Override
    public void onButtonClick(View view, ButtonConfig config) {
        ActionConfig actionConfig = config.getActionConfig();
        // A tap is ignored when the view or the button's action is missing. No callback is passed,
        // so this activity adds no follow-up of its own to the action.
        if (view != null && actionConfig != null) {
            ActionHandler.handleAction(configId, getApplicationContext(), actionConfig, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mediaView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaView.onPause();
    }

    /**
     * Each TextViewConfig names its target view by resource entry name, resolved at runtime with
     * getIdentifier. For example, id "header" finds the view with R.id.header in the app package.
     * Font, text, color, size, padding and margins are then applied in turn.
     */
    private void applyTexts(ArrayList<TextViewConfig> textViews) {
        for (TextViewConfig config : textViews) {
            TextView textView = (TextView) findViewById(getApplicationContext().getResources().getIdentifier(config.getId(), "id", getApplicationContext().getPackageName()));

            /* Setup font */
            String fontName = config.getFontFamily();
            Typeface typeface = null;
            // Names starting with "fonts" are treated as asset paths, e.g. "fonts/Title.ttf" is
            // loaded from assets. Other names, such as "sans-serif", are system family names
            // passed to Typeface.create.
            if (!fontName.startsWith("fonts")) {
                typeface = Typeface.create(fontName, Typeface.NORMAL);
            } else {
                // Font is in assets
                try {
                    typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), fontName);
                } catch (RuntimeException rt) {
                    DebugLog.debug(TAG, "", rt);
                    ApxController.getInstance().reportError("ON_ATCH_TO_WND_TYPFC_MODAL", rt);
                }
            }

            if (typeface == null) {
                typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
            }

            textView.setTypeface(typeface);

            /* Set text of text view */
            textView.setText(ActionHandler.formatText(config.getText(), config.getTextArgs()));
            textView.setTextColor(config.getColor());
            textView.setTextSize(config.getSize());

            /* Apply layout configs of text view */
            double density = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
            ActionHandler.applyPadding(density, textView, config.getPadding());
            ActionHandler.applyLayoutParams(density, textView, config.getMargin(), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Maps the config's layout string to a layout resource. For example, "fs_header_media_body"
     * gives inapp_fullscreen_header_media_body, and any unmatched string falls back to
     * inapp_fullscreen_media_header_body, the same result as "fs_media_header_body".
     */
    private int layoutForStyle(String style) {
        switch (style) {
            case "fs_header_body_media": {
                return R.layout.inapp_fullscreen_header_body_media;
            }
            case "fs_media_header_body": {
                return R.layout.inapp_fullscreen_media_header_body;
            }
            case "fs_header_media_body": {
                return R.layout.inapp_fullscreen_header_media_body;
            }
        }
        return R.layout.inapp_fullscreen_media_header_body;
    }
}
