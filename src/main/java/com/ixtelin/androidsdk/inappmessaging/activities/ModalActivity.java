/*
 * Shows a modal in-app message built from the LayoutConfig that ApxController returns for the
 * "config_id" intent extra. onCreate fills a ViewStub with one of four content layouts chosen from
 * the config and sizes it from the window config. It then fills the texts, the buttons in the
 * window's button style, an optional media view and a dismiss button, and records "inapp_shown"
 * once setup completes. A button action is handed a callback that closes the modal. Setup failures
 * close the activity and turn the "IN_APP" flag off.
 */
package com.ixtelin.androidsdk.inappmessaging.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.R;
import com.ixtelin.androidsdk.inappmessaging.layout.ActionCallback;
import com.ixtelin.androidsdk.inappmessaging.layout.ActionConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.ButtonConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.InAppMessage;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.TextViewConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.WindowConfig;
import com.ixtelin.androidsdk.inappmessaging.views.ButtonsLayout;
import com.ixtelin.androidsdk.inappmessaging.views.MediaChromeClient;
import com.ixtelin.androidsdk.inappmessaging.views.MediaView;
import com.ixtelin.androidsdk.support.ActionHandler;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.ArrayList;

public class ModalActivity extends Activity implements ButtonsLayout.ButtonClickListener {

    private static final String TAG = ModalActivity.class.getSimpleName();
    private String configId;
    /**
     * Assigned in onCreate, then driven by onResume and onPause.
     */
    private MediaView mediaView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shell layout is set first; its ViewStub receives the message-specific content below.
        setContentView(R.layout.inapp_modal_layout);
        Intent intent = getIntent();
        // Without the extra nothing can be looked up, so the modal closes and the "IN_APP" flag is
        // turned off.
        if (!intent.hasExtra("config_id")) {
            finish();
            ApxController.getInstance().setInAppEnabled("IN_APP", false);
        } else {
            this.configId = intent.getStringExtra("config_id");
            try {
                LayoutConfig layoutConfig = ApxController.getInstance().getInAppMessage(this.configId);
                if (layoutConfig == null) {
                    DebugLog.error(TAG, "Config is null. Can't proceed further");
                    finish();
                    ApxController.getInstance().setInAppEnabled("IN_APP", false);
                } else {
                    ViewStub contentStub = (ViewStub) findViewById(R.id.modal_content);
                    // setLayoutResource must come before inflate. inflate replaces the stub with
                    // the chosen layout and returns that layout's root.
                    contentStub.setLayoutResource(layoutForStyle(layoutConfig.getLayout()));
                    View contentLayout = contentStub.inflate();
                    final WindowConfig windowConfig = layoutConfig.getWindow();
                    /* Apply margin, and width, height to content frame layout */
                    double density = getApplicationContext().getResources().getDisplayMetrics().densityDpi;
                    ActionHandler.applyWindowConfig(contentStub, windowConfig);
                    // The inflated root gets MATCH_PARENT width and height, with the window
                    // config's margins applied.
                    ActionHandler.applyLayoutParams(density, contentLayout, windowConfig.getMargin(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                    /* Apply text configurations */
                    applyTexts(layoutConfig.getTexts());

                    /* Apply button configurations */
                    ButtonsLayout buttonsLayout = (ButtonsLayout) findViewById(R.id.buttons);
                    // The buttons style comes from the window config rather than a fixed value.
                    String buttonsStyle = layoutConfig.getWindow().getButtonsLayout();
                    buttonsLayout.setButtons(layoutConfig.getButtons(), buttonsStyle);
                    buttonsLayout.setButtonOnClickListener(this);
                    mediaView = (MediaView) findViewById(R.id.mediaView);
                    // Only the first image is shown. A null list hides the media view, while an
                    // empty list throws from get(0) and goes to the catch.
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
                            onBackPressed();
                            finish();
                            ApxController.getInstance().setInAppEnabled("IN_APP", false);
                        }
                    });

                    // Recorded last, so an exception anywhere earlier in setup skips "inapp_shown"
                    // and reaches the catch instead.
                    ApxController.getInstance().trackMessageOpened("inapp_shown", this.configId);
                }
            } catch (Exception e) {
                // Setup errors land here and close the modal. Examples are a null layout string in
                // layoutForStyle's switch, a null window config, or a text id with no matching
                // view.
                finish();
                ApxController.getInstance().setInAppEnabled("IN_APP", false);
            }
        }
    }

    /**
     * For each text config, the target view is found by its id name, a system or asset font is
     * chosen, and then the text, color, size, padding and margins are set.
     */
    private void applyTexts(ArrayList<TextViewConfig> textViews) {
        for (TextViewConfig config : textViews) {
            TextView textView = (TextView) findViewById(getApplicationContext().getResources().getIdentifier(config.getId(), "id", getApplicationContext().getPackageName()));

            /* Setup font */
            String fontName = config.getFontFamily();
            Typeface typeface = null;
            // A name beginning with "fonts", e.g. "fonts/Body.otf", is read from assets. Any other
            // name, e.g. "serif", is treated as a system family.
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

            // The plain default typeface covers both a failed asset load and a null result from
            // Typeface.create.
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
     * Maps the config's layout string to a content layout. For example,
     * "modal_close_outside_media_header_body" gives inapp_modal_close_outside_meadia_header_body.
     * Any unmatched string falls back to inapp_modal_media_header_body, the same as
     * "modal_media_header_body".
     */
    private int layoutForStyle(String style) {
        switch (style) {
            case "modal_media_header_body": {
                return R.layout.inapp_modal_media_header_body;
            }
            case "modal_header_media_body": {
                return R.layout.inapp_modal_header_media_body;
            }
            case "modal_close_outside_media_header_body": {
                return R.layout.inapp_modal_close_outside_meadia_header_body;
            }
            case "modal_header_body_media": {
                return R.layout.inapp_modal_header_body_media;
            }
        }
        return R.layout.inapp_modal_media_header_body;
    }

    @Override
    public void onButtonClick(View view, ButtonConfig config) {
        // A tap with no view or no action config does nothing.
        ActionConfig actionConfig = config.getActionConfig();
        // The callback closes the modal, whose onDestroy records "inapp_dismissed", and disables
        // in-app messages. It runs whenever ActionHandler calls execute for this action.
        if (view != null && actionConfig != null) {
            ActionHandler.handleAction(configId, getApplicationContext(), actionConfig, new ActionCallback() {
                @Override
                public void execute() {
                    ModalActivity.this.onBackPressed();
                    ModalActivity.this.finish();
                    ApxController.getInstance().setInAppEnabled("IN_APP", false);
                }
            });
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every exit path (dismiss button, action, back, error), so the dismissal is
        // recorded here once.
        ApxController.getInstance().trackMessageOpened("inapp_dismissed", this.configId);
        ApxController.getInstance().setInAppEnabled("IN_APP", false);
    }
}
