/*
 * Shows an in-app message as a dialog whose content view, widgets and window are all driven by a
 * LayoutConfig. onCreate inflates the layout named in the config. It then styles and wires the
 * buttons, images and text views it finds in that layout by resource id name, and finally sets
 * window gravity, dimming, size and animation. Remote images are fetched off the main thread by an
 * inner AsyncTask that looks the target view up again when the download ends. When the config
 * gives a positive shown time, the constructor schedules an automatic dismissal on the shared main
 * handler, and a shared dismissed flag keeps that dismissal from running after the user has
 * already closed the dialog.
 */
package com.ixtelin.androidsdk.inappmessaging.layout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.androidsdk.ApxController;
import com.ixtelin.androidsdk.R;
import com.ixtelin.androidsdk.config2.Bounds;
import com.ixtelin.androidsdk.support.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

public class InAppLayoutDialog extends Dialog {

    /**
     * Auto-dismiss path: the flag check skips a dialog that was already closed, and only this path
     * reports the inapp_dismissed event with the message id.
     */
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (!dismissed) {
                dismiss();
                dismissed = true;
                ApxController.getInstance().trackMessageOpened("inapp_dismissed", getInAppId());
            }
        }
    };
    /**
     * Milliseconds until auto-dismiss, copied from the config's shown time; zero or less disables
     * the timer.
     */
    private final long delayMs;
    private LayoutConfig config;
    private Handler handler;
    /**
     * Set either by the timer or by the dismiss listener installed in onCreate, so whichever comes
     * first wins and the other does nothing.
     */
    private boolean dismissed;


    /**
     * The timer starts at construction, not when the dialog is shown, so a shown time of 3000 ms
     * counts from the moment this object is built. The handler is only fetched when a timer is
     * needed and stays null otherwise.
     */
    public InAppLayoutDialog(Context context, LayoutConfig config, int defStyle) {
        super(context, defStyle);
        this.config = config;
        delayMs = this.config.getShownTime();
        if (delayMs > 0) {
            handler = ApxController.getInstance().getMainHandler();
            handler.postDelayed(dismissRunnable, delayMs);
        }
    }

    /**
     * Looks up the layout by its resource name in the app's own package, inflates it without a
     * parent and paints its background with the window color. The widget methods later depend on
     * this view tree being set as content.
     */
    private void applyLayout(Resources resources, String layoutName) {
        int id = resources.getIdentifier(layoutName, "layout", getContext().getPackageName());
        View parentView = LayoutInflater.from(getContext()).inflate(id, null);
        parentView.setBackgroundColor(config.getWindow().getBgColor());
        setContentView(parentView);
    }

    /**
     * Wraps the whole text in one style span; style names other than bold, italic and bold_italic
     * fall back to a normal typeface.
     */
    private SpannableString buildStyledText(String text, String style) {
        SpannableString str = new SpannableString(text);
        StyleSpan sp;
        switch (style) {
            case "bold":
                sp = new StyleSpan(Typeface.BOLD);
                break;
            case "italic":
                sp = new StyleSpan(Typeface.ITALIC);
                break;
            case "bold_italic":
                sp = new StyleSpan(Typeface.BOLD_ITALIC);
                break;
            default:
                sp = new StyleSpan(Typeface.NORMAL);
                break;
        }
        str.setSpan(sp, 0, text.length(), 0);
        return str;
    }

    // visibility flags from config: -1 gone, 0 invisible, 1 visible
    private void applyVisibility(View resource, int visibility) {
        // Values other than -1, 0 and 1 leave the visibility that the layout file gave the view.
        switch (visibility) {
            case 1: {
                resource.setVisibility(View.VISIBLE);
                break;
            }
            case 0: {
                resource.setVisibility(View.INVISIBLE);

                break;
            }
            case -1: {
                resource.setVisibility(View.GONE);
                break;
            }
            default:
        }
    }

    /**
     * Each listener gets this dialog, the action and the message id, so a click can act on the
     * dialog and report against the right message.
     */
    private void setClickAction(View element, ActionConfig action) {
        element.setOnClickListener(new ActionClickListener(this, action, getInAppId()));
    }

    /**
     * Each entry names a Button by its id name in the inflated layout. Colors, font family, styled
     * text and size come from its text config, followed by padding, margin and the click action.
     */
    private void applyButtons(Resources resources, ArrayList<ButtonConfig> buttons) {
        for (ButtonConfig buttonConfig : buttons) {
            Button button = findViewById(resources.getIdentifier(buttonConfig.getId(), "id",
                    getContext().getPackageName()));
            button.setBackgroundColor(buttonConfig.getBackgroundColor());
            button.setTextColor(buttonConfig.getTextConfig().getColor());
            Typeface tf = Typeface.create(buttonConfig.getTextConfig().getFontFamily(), Typeface.NORMAL);
            button.setTypeface(tf);
            button.setText(buildStyledText(buttonConfig.getTextConfig().getText(),
                    buttonConfig.getTextConfig().getStyle()));
            button.setTextSize(buttonConfig.getTextConfig().getSize());

            // compute padding and apply to button
            double density = resources.getDisplayMetrics().densityDpi;
            // Padding and margin values are scaled by the screen's densityDpi, as worked through
            // in applyMargin.
            applyPadding(density, button, buttonConfig.getPaddingConfig());

            // compute margin and apply to button
            applyMargin(density, button, buttonConfig.getMarginConfig());
            setClickAction(button, buttonConfig.getActionConfig());
        }
    }

    /**
     * Styles every configured ImageView but only loads content into ones whose visibility is 1. A
     * non-empty url wins over a uri. A uri starting with drawable is read as drawable/name and
     * looked up among the app's drawables, and any other uri is opened as an asset path.
     */
    private void applyImages(Resources resources, ArrayList<InAppMessage> imagesConfig) {
        for (InAppMessage imageConfig : imagesConfig) {
            ImageView image = findViewById(resources.getIdentifier(imageConfig.getId(), "id", getContext().getPackageName()));
            image.setContentDescription(imageConfig.getDescription());

            applyVisibility(image, imageConfig.getVisibility());
            setClickAction(image, imageConfig.getActionConfig());

            // compute padding and apply to image
            double density = resources.getDisplayMetrics().densityDpi;
            applyPadding(density, image, imageConfig.getPaddingConfig());

            // compute margin and apply to image
            applyMargin(density, image, imageConfig.getMarginConfig());
            // Invisible or gone images keep their layout settings but skip loading, so no download
            // or asset read happens for them.
            if (imageConfig.getVisibility() != 1) {
                continue;
            }
            if (!imageConfig.getUrl().isEmpty()) {
                // The url and the view id name travel to the task, which downloads in the
                // background and finds the view again by that id name when done.
                new ImageLoadTask().execute(imageConfig.getUrl(), imageConfig.getId());
            } else if (!imageConfig.getUri().isEmpty()) {
                String url = imageConfig.getUri();
                if (!url.startsWith("drawable")) {
                    try {
                        InputStream bitmap = ApxController.getContext().getAssets()
                                .open(url);
                        Drawable d = Drawable.createFromStream(bitmap, null);
                        image.setImageDrawable(d);
                        bitmap.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An asset that can't be opened or read hides the view instead of leaving
                        // an empty slot.
                        image.setVisibility(View.GONE);
                    }
                } else {
                    // Takes the part after the first slash, so drawable/banner gives banner.
                    String fileName = url.split("/")[1];
                    int resId = ApxController.getContext()
                            .getResources().getIdentifier(fileName,
                                    "drawable", ApxController.getContext()
                                            .getPackageName());
                    // getIdentifier returns 0 when no drawable has that name, and in that case the
                    // view is hidden.
                    if (resId != 0) {
                        image.setImageResource(resId);
                        DebugLog.debug("InAppLayoutSkeleton", "Loaded resource from drawables: " + resId);
                    } else {
                        image.setVisibility(View.GONE);
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Same id lookup and styling as the buttons, applied to the text view entries, but with no
     * click action.
     */
    private void applyTexts(Resources resources, ArrayList<TextViewConfig> textsConfig) {
        for (TextViewConfig textConfig : textsConfig) {
            TextView text = findViewById(resources.getIdentifier(textConfig.getId(), "id", getContext().getPackageName()));
            Typeface tf = Typeface.create(textConfig.getFontFamily(), Typeface.NORMAL);
            text.setTypeface(tf);
            text.setText(buildStyledText(textConfig.getText(), textConfig.getStyle()));
            text.setTextColor(textConfig.getColor());
            text.setTextSize(textConfig.getSize());

            // compute padding and apply to text view
            double density = resources.getDisplayMetrics().densityDpi;
            applyPadding(density, text, textConfig.getPadding());

            // compute margin and apply to text view
            applyMargin(density, text, textConfig.getMargin());
        }
    }

    /**
     * Converts each side by densityDpi / 160 and truncates: a left margin of 10 at 480 dpi gives
     * 10 * 3 = 30 px, and 5 at 240 dpi gives 7.5, cut to 7. The new LinearLayout params replace
     * the view's own with wrap_content on both axes. Nothing changes unless the bounds were
     * loaded.
     */
    private void applyMargin(double density, View element, Bounds margin) {
        if (margin.isLoaded()) {
            int left = (int) (margin.getLeft() * (density / (double) DisplayMetrics.DENSITY_DEFAULT));
            int top = (int) (margin.getTop() * (density / (double) DisplayMetrics.DENSITY_DEFAULT));
            int right = (int) (margin.getRight() * (density / (double) DisplayMetrics.DENSITY_DEFAULT));
            int bottom = (int) (margin.getBottom() * (density / (double) DisplayMetrics.DENSITY_DEFAULT));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(left, top, right, bottom);
            element.setLayoutParams(params);
        }
    }

    /**
     * Same density scaling and truncation as applyMargin, applied through setPadding, and again
     * skipped when the bounds were not loaded.
     */
    private void applyPadding(double density, View element, Bounds padding) {
        if (padding.isLoaded()) {
            int left = (int) (padding.getLeft() * (density / (double) DisplayMetrics.DENSITY_DEFAULT));
            int top = (int) (padding.getTop() * (density / (double) DisplayMetrics.DENSITY_DEFAULT));
            int right = (int) (padding.getRight() * (density / (double) DisplayMetrics.DENSITY_DEFAULT));
            int bottom = (int) (padding.getBottom() * (density / (double) DisplayMetrics.DENSITY_DEFAULT));

            element.setPadding(left, top, right, bottom);
        }
    }

    /**
     * Does nothing when the dialog has no window. Position TOP, BOTTOM or CENTER sets gravity, and
     * any other value keeps the current one. Background dimmed turns on dim-behind with the
     * configured amount, and any other value clears that flag. The window is stretched to full
     * width and wraps its content height.
     */
    private void applyWindowConfig(WindowConfig windowConfig) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            switch (windowConfig.getPosition()) {
                case "TOP": {
                    layoutParams.gravity = Gravity.TOP;
                    break;
                }
                case "BOTTOM": {
                    layoutParams.gravity = Gravity.BOTTOM;
                    break;
                }
                case "CENTER":
                    layoutParams.gravity = Gravity.CENTER;
                    break;
                default:
            }

            if (windowConfig.getBackground().equals("dimmed")) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                window.setDimAmount(windowConfig.getDimAmount());
            } else {
                window.getAttributes().flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            }
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setAttributes(layoutParams);

            int animation;
            String animationName = windowConfig.getAnimation();
            // Animation names map to an index first, and the index then picks a dialog animation
            // style; an unknown name leaves windowAnimations as it was.
            switch (animationName) {
                case "fade_in_fade_out":
                    animation = 0;
                    break;
                case "left_in_right_out":
                    animation = 1;
                    break;
                case "slide_up_slide_down":
                    animation = 2;
                    break;
                case "slide_down_slide_up":
                    animation = 3;
                    break;
                default:
                    animation = -1;
            }
            switch (animation) {
                case 0:
                    layoutParams.windowAnimations = R.style.DialogThemeFiFo;
                    break;
                case 1:
                    layoutParams.windowAnimations = R.style.DialogThemeLeftRight;
                    break;
                case 2:
                    layoutParams.windowAnimations = R.style.DialogThemeUpDown;
                    break;
                case 3:
                    layoutParams.windowAnimations = R.style.DialogAnimationsTop;
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes before applyLayout sets the content view, because Android requires window features
        // to be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Resources resources = getContext().getResources();

        // The layout must be inflated first, since buttons, images and texts are found inside it
        // by id.
        applyLayout(resources, config.getLayout());

        applyButtons(resources, config.getButtons());

        applyImages(resources, config.getImages());

        applyTexts(resources, config.getTexts());

        applyWindowConfig(config.getWindow());
        setCanceledOnTouchOutside(config.getWindow().isDismissOutsideTouch());

        // Marks the dialog dismissed however it closes, so a later timer run neither dismisses
        // again nor tracks.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissed = true;
            }
        });
    }

    private String getInAppId() {
        return config.getInAppId();
    }

    /**
     * Downloads one bitmap from the url in urls[0] and sets it on the view whose id name is
     * urls[1].
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Written during the background step and read in onPostExecute, which AsyncTask runs after
         * it.
         */
        private String imageId = null;

        @Override
        protected Bitmap doInBackground(String... urls) {
            return fetchBitmap(urls);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        /**
         * Any failure, such as a bad url or an unreadable stream, is printed and leaves the result
         * null, which is still passed on to showBitmap.
         */
        protected Bitmap fetchBitmap(String... urls) {
            Bitmap bitmap = null;
            try {
                imageId = urls[1];
                URL url = new URL(urls[0]);
                bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
            } catch (Exception e) {
                e.printStackTrace();

            }
            return bitmap;
        }

        /**
         * Errors while setting the bitmap, such as a view that can't be found, are printed and not
         * rethrown.
         */
        protected void showBitmap(Bitmap bitmap) {
            try {
                setBitmapToView(bitmap, imageId);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void setBitmapToView(Bitmap bitmap, String imageId) {
            int resourceId = getContext().getResources().getIdentifier(imageId, "id", getContext().getPackageName());
            ImageView imageView = findViewById(resourceId);
            imageView.setImageBitmap(bitmap);
        }
    }
}
