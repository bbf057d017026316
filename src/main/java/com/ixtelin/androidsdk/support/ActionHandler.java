/*
 * Static helpers with no shared state. handleAction checks that the action was parsed, optionally
 * records the click, then dismisses or redirects. Any exception from tracking, building the intent
 * or starting the activity is caught, logged and reported as "ON_CLICK", so a click never throws
 * to the view. The layout helpers turn dp config values into pixels with densityDpi / 160.
 */
package com.ixtelin.androidsdk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.config2.Bounds;
import com.ixtelin.androidsdk.inappmessaging.layout.ActionCallback;
import com.ixtelin.androidsdk.inappmessaging.layout.ActionConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.InAppMessage;
import com.ixtelin.androidsdk.inappmessaging.layout.RoundedStyle;
import com.ixtelin.androidsdk.inappmessaging.layout.WindowConfig;
import com.ixtelin.androidsdk.inappmessaging.views.MediaView;

import java.util.IllegalFormatException;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by the in-app and inline message views: button actions, media, text and layout
 * values from the message config.
 */
public class ActionHandler {

    private static final String TAG = "ActionHandler";

    /**
     * Only the static methods are meant to be used, so no instance can be made.
     */
    private ActionHandler() {
    }

    /**
     * Runs a button action and records the click of an in-app message as "inapp_clicked".
     */
    public static void handleAction(String configId, Context context, ActionConfig action, ActionCallback callback) {
        handleAction(true, configId, context, action, callback);
    }

    /**
     * "dismiss" runs the callback. "redirect" runs the callback and then opens the configured
     * activity (with its typed extras) or, without an activity, the deep link (VIEW or SEND). An
     * unparsed action does nothing. A null callback leaves the message open.
     *
     * @param trackClick true to record the click as "inapp_clicked" for the campaign
     */
    public static void handleAction(boolean trackClick, String campaignId, Context context,
                                    ActionConfig action, ActionCallback callback) {
        // A null or unparsed action returns before tracking, so no click is recorded.
        if (action == null || !action.isParsed()) {
            return;
        }
        try {
            // The click is recorded before the action runs, so it counts even when the redirect
            // fails.
            if (trackClick) {
                ApxController.getInstance().trackMessageOpened("inapp_clicked", campaignId);
            }
            switch (action.getAction()) {
                case "dismiss":
                    if (callback != null) {
                        callback.execute();
                    }
                    break;
                case "redirect":
                    // The callback runs before the intent is built, so the message closes even if
                    // building or starting the intent then throws.
                    if (callback != null) {
                        callback.execute();
                    }
                    Intent intent = buildIntent(context, action);
                    // Starting an activity from a context that is not an activity requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!(context instanceof Activity)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            DebugLog.error(TAG, "Error handling user event on sdk view");
            DebugLog.debug(TAG, "", e);
            ApxController.getInstance().reportError("ON_CLICK", e);
        }
    }

    private static Intent buildIntent(Context context, ActionConfig action) throws Exception {
        Intent intent;
        String activity = action.getActivity();
        if (activity != null && !activity.isEmpty()) {
            // The activity must be given as a fully qualified class name; an unknown name throws
            // and the redirect is reported as failed.
            intent = new Intent(context, Class.forName(activity));
            JSONArray extras = action.getAdditionalInfo();
            if (extras != null) {
                for (int i = 0; i < extras.length(); i++) {
                    JSONObject extra = extras.getJSONObject(i);
                    String key = extra.getString("key");
                    // Each extra needs key, type and value, and the getters throw when one is
                    // missing or has the wrong type, which ends the redirect. For example,
                    // {"key":"count","type":"int","value":3} adds the int extra count = 3.
                    switch (extra.getString("type")) {
                        case "string":
                            intent.putExtra(key, extra.getString("value"));
                            break;
                        case "boolean":
                            intent.putExtra(key, extra.getBoolean("value"));
                            break;
                        case "double":
                        case "float":
                            // A "float" is stored as a double extra, so the receiver must read it
                            // as a double.
                            intent.putExtra(key, extra.getDouble("value"));
                            break;
                        case "long":
                            intent.putExtra(key, extra.getLong("value"));
                            break;
                        case "int":
                            intent.putExtra(key, extra.getInt("value"));
                            break;
                        // Extras of an unknown type are skipped without error.
                        default:
                            break;
                    }
                }
            }
        } else {
            String intentAction = action.getIntentAction();
            if (Intent.ACTION_VIEW.equals(intentAction)) {
                intent = new Intent(Intent.ACTION_VIEW);
            } else if (Intent.ACTION_SEND.equals(intentAction)) {
                intent = new Intent(Intent.ACTION_SEND);
            } else {
                // The thrown exception ends up in handleAction's catch and is reported there.
                throw new Exception("Unknown Intent action: " + intentAction);
            }
            // Both VIEW and SEND get the configured URI as the intent's data.
            intent.setData(Uri.parse(action.getUri()));
        }
        return intent;
    }

    /**
     * Loads the message's media: a URL as is, an asset path, or "drawable/<name>" from the app's
     * drawables. Hidden when the media is not visible or names nothing.
     */
    public static void loadMedia(Context context, MediaView mediaView, InAppMessage media) {
        mediaView.setContentDescription(media.getDescription());
        // A non-empty URL takes precedence over uri when both are set.
        String source = null;
        if (media.getUrl() != null && !media.getUrl().isEmpty()) {
            source = media.getUrl();
        } else if (media.getUri() != null && !media.getUri().isEmpty()) {
            String uri = media.getUri();
            source = uri.startsWith("drawable/")
                    ? "file:///android_res/" + uri
                    : "file:///android_asset/" + uri;
        }
        // Only a visibility of exactly 1 shows the media. The content description is set even when
        // the view is hidden.
        if (media.getVisibility() != 1 || source == null) {
            mediaView.setVisibility(View.GONE);
            return;
        }
        mediaView.setVisibility(View.VISIBLE);
        mediaView.loadUrl(source);
    }

    /**
     * Fills the text's positional arguments (%s, %1$s ...). Text whose arguments do not fit is
     * shown as it is.
     */
    public static CharSequence formatText(String text, JSONArray args) {
        if (text == null) {
            return "";
        }
        if (args == null || args.length() == 0) {
            return text;
        }
        // Arguments are passed in array order, so "Hello %s, %d left" with ["friend", 3] gives
        // "Hello friend, 3 left". Extra arguments are ignored.
        Object[] values = new Object[args.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = args.opt(i);
        }
        try {
            // A missing argument or a type mismatch, such as "%d" given text, throws an
            // IllegalFormatException and falls back to the raw text. The default locale decides
            // how numbers are written.
            return String.format(Locale.getDefault(), text, values);
        } catch (IllegalFormatException e) {
            DebugLog.debug(TAG, "", e);
            return text;
        }
    }

    /**
     * Config values are dp: scaled by densityDpi / 160. Nothing changes when the bounds were not
     * given.
     */
    public static void applyPadding(double densityDpi, View view, Bounds padding) {
        if (padding != null && padding.isLoaded()) {
            // With 480 dpi the scale is 3, so 8dp becomes 24px. The int cast truncates: at a scale
            // of 1.5, 5dp gives 7px.
            double scale = densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            // All four sides are set, replacing any padding the view already had.
            view.setPadding((int) (padding.getLeft() * scale), (int) (padding.getTop() * scale),
                    (int) (padding.getRight() * scale), (int) (padding.getBottom() * scale));
        }
    }

    /**
     * Sets the view's width and height and, when given, its margins in dp (scaled like padding).
     */
    public static void applyLayoutParams(double densityDpi, View view, Bounds margin, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent has no params. MarginLayoutParams are created so that
        // margins can still be applied.
        if (params == null) {
            params = new ViewGroup.MarginLayoutParams(width, height);
        }
        params.width = width;
        params.height = height;
        // Existing params that are not MarginLayoutParams keep the new size but get no margins.
        if (margin != null && margin.isLoaded() && params instanceof ViewGroup.MarginLayoutParams) {
            double scale = densityDpi / DisplayMetrics.DENSITY_DEFAULT;
            ((ViewGroup.MarginLayoutParams) params).setMargins((int) (margin.getLeft() * scale),
                    (int) (margin.getTop() * scale), (int) (margin.getRight() * scale),
                    (int) (margin.getBottom() * scale));
        }
        // setLayoutParams runs even when the existing object was changed in place, so the view
        // picks up the new size.
        view.setLayoutParams(params);
    }

    /**
     * Applies the message's window config to the activity showing it: position (TOP, BOTTOM,
     * CENTER), dimmed background and full width. A container view (not a ViewStub, whose place
     * the message content has taken) also gets the background colour and the rounded borders.
     */
    public static void applyWindowConfig(View view, WindowConfig config) {
        // Window attributes change only when the view's context is an activity; for other contexts
        // only the background below is applied.
        if (view.getContext() instanceof Activity) {
            Window window = ((Activity) view.getContext()).getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // A null or unknown position leaves the window's gravity as it was.
            if ("TOP".equals(config.getPosition())) {
                attributes.gravity = Gravity.TOP;
            } else if ("BOTTOM".equals(config.getPosition())) {
                attributes.gravity = Gravity.BOTTOM;
            } else if ("CENTER".equals(config.getPosition())) {
                attributes.gravity = Gravity.CENTER;
            }
            // A dim amount of NaN means none was given. Dimming without an amount clears the flag
            // instead.
            if ("dimmed".equals(config.getBackground()) && !Float.isNaN(config.getDimAmount())) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                attributes.dimAmount = config.getDimAmount();
            } else {
                attributes.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            }
            // When the window is not full width, its width is left as it was.
            if (config.isFullWidth()) {
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            window.setAttributes(attributes);
        }
        if (!(view instanceof ViewStub)) {
            RoundedStyle borders = config.getBorders();
            if (borders != null) {
                GradientDrawable background = new GradientDrawable();
                // The radius and stroke width go in as given, with no dp scaling as padding and
                // margins get.
                background.setColor(config.getBgColor());
                background.setCornerRadius(borders.getRadius());
                background.setStroke(borders.getStrokeWidth(), borders.getColor());
                view.setBackground(background);
            } else {
                view.setBackgroundColor(config.getBgColor());
            }
        }
    }

    /**
     * The page has loaded: the progress bar goes and the (transparent) web view fades in.
     */
    public static void onPageLoaded(WebView webView, ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        // The fade runs from the view's current alpha to 1 over 300 ms, so it is visible only if
        // the alpha was lowered before loading.
        webView.animate().alpha(1f).setDuration(300).start();
    }
}
