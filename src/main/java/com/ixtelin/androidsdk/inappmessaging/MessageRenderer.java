/*
 * Turns a `LayoutConfig` into a visible in-app message, choosing the mechanism from the config's
 * layout name. A "simple_alert" layout is built as a platform `AlertDialog` from the config's
 * styled texts and buttons. The top/bottom layout becomes an `InAppLayoutDialog`. The HTML, modal
 * and full-screen layouts start a dedicated activity that receives only the message id. The dialog
 * paths turn the "IN_APP" flag off when dismissed; the top/bottom path also removes the message
 * from the controller and tracks it as shown and later dismissed.
 */
package com.ixtelin.androidsdk.inappmessaging;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.inappmessaging.layout.ButtonConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.InAppLayoutDialog;
import com.ixtelin.androidsdk.inappmessaging.layout.LayoutConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.TextViewConfig;
import com.ixtelin.androidsdk.inappmessaging.activities.FullScreenActivity;
import com.ixtelin.androidsdk.inappmessaging.activities.HtmlActivity;
import com.ixtelin.androidsdk.inappmessaging.activities.ModalActivity;
import com.ixtelin.androidsdk.support.DebugLog;

import java.util.ArrayList;

class MessageRenderer {
    /**
     * Wraps the whole text in one `StyleSpan` from 0 to its length. For example, "bold" yields
     * `Typeface.BOLD` over every character. Any unknown style falls back to `NORMAL`. A null style
     * throws from the string switch.
     */
    private SpannableString createStyledText(String text, String style) {
        SpannableString content = new SpannableString(text);
        StyleSpan spanStyle;
        switch (style) {
            case "bold":
                spanStyle = new StyleSpan(Typeface.BOLD);
                break;
            case "bold_italic":
                spanStyle = new StyleSpan(Typeface.BOLD_ITALIC);
                break;
            case "italic":
                spanStyle = new StyleSpan(Typeface.ITALIC);
                break;
            default:
                spanStyle = new StyleSpan(Typeface.NORMAL);
                break;

        }
        content.setSpan(spanStyle, 0, text.length(), 0);
        return content;
    }

    /**
     * Builder setters replace earlier values, so if several entries share a type the last one
     * wins. Entries whose type is neither "title" nor "description" are ignored.
     */
    private void applyTitleAndDescription(AlertDialog.Builder dialog, ArrayList<TextViewConfig> texts) {
        for (TextViewConfig textViewConfig : texts) {
            switch (textViewConfig.getType()) {
                case "title":
                    dialog.setTitle(createStyledText(textViewConfig.getText(), textViewConfig.getStyle()));
                    break;
                case "description":
                    dialog.setMessage(createStyledText(textViewConfig.getText(), textViewConfig.getStyle()));
                    break;
            }
        }
    }

    /**
     * Each button type fills one builder slot, so duplicates overwrite each other and unknown
     * types are skipped. Every button only logs its kind and dismisses the dialog. Dismissal then
     * runs the dismiss listener set in `showSimpleDialog`.
     */
    private void applyButtons(AlertDialog.Builder dialog, ArrayList<ButtonConfig> buttons) {
        for (ButtonConfig buttonConfig : buttons) {
            switch (buttonConfig.getButtonType()) {
                case "positive":
                    dialog.setPositiveButton(createStyledText(buttonConfig.getTextConfig().getText(), buttonConfig.getTextConfig().getStyle()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.debug("MessageSelector", "onClick: Positive button");
                            dialog.dismiss();
                        }
                    });
                    break;
                case "neutral":
                    dialog.setNeutralButton(createStyledText(buttonConfig.getTextConfig().getText(), buttonConfig.getTextConfig().getStyle()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.debug("MessageSelector", "onClick: Neutral button");
                            dialog.dismiss();
                        }
                    });
                    break;
                case "negative":
                    dialog.setNegativeButton(createStyledText(buttonConfig.getTextConfig().getText(), buttonConfig.getTextConfig().getStyle()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DebugLog.debug("MessageSelector", "onClick: Negative button");
                            dialog.dismiss();
                        }
                    });
                    break;
            }
        }
    }

    /**
     * `setOnDismissListener` on `AlertDialog.Builder` exists only from API 17, hence the target
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void showSimpleDialog(Activity activity, LayoutConfig layoutConfig) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        applyTitleAndDescription(dialog, layoutConfig.getTexts());

        applyButtons(dialog, layoutConfig.getButtons());

        // The listener must be set before show() so that it is attached to the created dialog
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ApxController.getInstance().setInAppEnabled("IN_APP", false);
            }
        });
        dialog.show();
    }

    void showMessage(Activity activity, LayoutConfig layoutConfig) {
        // Captured as a final local so the dismiss listener below can still report the id after
        // the method returns.
        final String inAppId = layoutConfig.getInAppId();
        switch (layoutConfig.getLayout()) {
            case "simple_alert":
                showSimpleDialog(activity, layoutConfig);
                break;
            case "inapp_dialog_layout_top_bottom":
                // Uses `Theme_NoTitleBar` when the config's window asks for no title bar;
                // otherwise 0 is passed to `InAppLayoutDialog`.
                int style = layoutConfig.getWindow().isNoTitleBar() ? android.R.style.Theme_NoTitleBar : 0;
                InAppLayoutDialog dialog = new InAppLayoutDialog(activity, layoutConfig, style);
                dialog.show();
                // The message is removed from the controller only after `show()` returns, then
                // tracked as "inapp_shown".
                ApxController.getInstance().removeMessage(layoutConfig.getInAppId());

                //In-App message shown
                ApxController.getInstance().trackMessageOpened("inapp_shown", layoutConfig.getInAppId());

                // This listener is set on the `Dialog` itself rather than a builder, so attaching
                // it after `show()` still takes effect when the dialog is dismissed.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ApxController.getInstance().setInAppEnabled("IN_APP", false);

                        //InApp message dismissed
                        ApxController.getInstance().trackMessageOpened("inapp_dismissed", inAppId);
                    }
                });
                break;

            // The activity-based layouts pass only the id under "config_id". These branches
            // neither remove the message nor track it as shown here.
            case "html_layout":
                Intent html = new Intent(activity, HtmlActivity.class);
                html.putExtra("config_id", layoutConfig.getInAppId());
                activity.startActivity(html);
                break;

            // All three modal orderings open the same activity; the ordering in the name is not
            // used here. Any layout value not listed falls through with no effect.
            case "modal_media_header_body":
            case "modal_header_media_body":
            case "modal_header_body_media":
                Intent in = new Intent(activity, ModalActivity.class);
                in.putExtra("config_id", layoutConfig.getInAppId());
                activity.startActivity(in);
                break;

            case "fs_media_header_body":
            case "fs_header_media_body":
            case "fs_header_body_media":
                Intent intent = new Intent(activity, FullScreenActivity.class);
                intent.putExtra("config_id", layoutConfig.getInAppId());
                activity.startActivity(intent);
                break;
        }
    }
}
