/*
 * Can be built from XML attributes or from code. setButtons rebuilds all children on each call. It
 * clears them, sets the orientation from the style, then for each config creates a view, styles
 * it, adds it with layout params, applies padding in dp and installs a click handler. That handler
 * forwards the view and its config to whatever listener is current at click time.
 * setButtonOnClickListener can therefore be called before or after setButtons.
 */
package com.ixtelin.androidsdk.inappmessaging.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtelin.androidsdk.R;
import com.ixtelin.androidsdk.inappmessaging.layout.ButtonConfig;
import com.ixtelin.androidsdk.inappmessaging.layout.TextConfig;
import com.ixtelin.androidsdk.support.ActionHandler;

import java.util.ArrayList;

/**
 * Row or column of message buttons, one per {@link ButtonConfig}. Each button is inflated from
 * buttonLayoutResourceId (a plain Button when none is set). "stacked" puts them under each other,
 * stackedSpaceHeight apart; any other style ("separated") puts them side by side,
 * separatedSpaceWidth apart, sharing the width unless they are to wrap their text.
 */
public class ButtonsLayout extends LinearLayout {

    public interface ButtonClickListener {
        void onButtonClick(View view, ButtonConfig config);
    }

    /**
     * The same callback under the name the inline messages use.
     */
    public interface OnButtonClickListener extends ButtonClickListener {
    }

    /**
     * 0 means no layout resource, so a plain Button is created.
     */
    private int buttonLayoutResourceId;
    private int stackedSpaceHeight;
    private int separatedSpaceWidth;
    private ButtonClickListener listener;

    public ButtonsLayout(Context context) {
        this(context, null);
    }

    public ButtonsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With null attrs, as from the one-argument constructor, every value falls back to its
        // default of 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IxtelinButtonsLayout);
        try {
            buttonLayoutResourceId = a.getResourceId(R.styleable.IxtelinButtonsLayout_buttonLayoutResourceId, 0);
            stackedSpaceHeight = a.getDimensionPixelSize(R.styleable.IxtelinButtonsLayout_stackedSpaceHeight, 0);
            separatedSpaceWidth = a.getDimensionPixelSize(R.styleable.IxtelinButtonsLayout_separatedSpaceWidth, 0);
        } finally {
            a.recycle();
        }
    }

    public void setButtonOnClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void setButtons(ArrayList<ButtonConfig> buttons, String style) {
        setButtons(buttons, style, false);
    }

    /**
     * @param wrapContent true to size each button to its text instead of sharing the row
     */
    public void setButtons(ArrayList<ButtonConfig> buttons, String style, boolean wrapContent) {
        // Removing the old buttons first keeps repeated calls from piling up buttons.
        removeAllViews();
        if (buttons == null || buttons.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        boolean stacked = "stacked".equals(style);
        setOrientation(stacked ? VERTICAL : HORIZONTAL);
        // applyPadding scales config values by densityDpi / 160.
        double densityDpi = getResources().getDisplayMetrics().densityDpi;
        for (int i = 0; i < buttons.size(); i++) {
            final ButtonConfig config = buttons.get(i);
            final TextView button = createButton();
            styleButton(button, config);
            LayoutParams params;
            if (stacked) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Spacing goes only between buttons: three stacked buttons with a
                // stackedSpaceHeight of 8px get top margins of 0, 8 and 8.
                params.topMargin = i > 0 ? stackedSpaceHeight : 0;
            } else if (wrapContent) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = i > 0 ? separatedSpaceWidth : 0;
            } else {
                // Width 0 with weight 1 gives equal shares of the space left after margins. In a
                // 300px row, two buttons 10px apart get 145px each.
                params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                params.leftMargin = i > 0 ? separatedSpaceWidth : 0;
            }
            addView(button, params);
            // Padding is applied after addView and only when the config loaded it; otherwise the
            // inflated layout's padding stays.
            ActionHandler.applyPadding(densityDpi, button, config.getPaddingConfig());
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so a listener replaced after setButtons
                    // still receives clicks.
                    if (listener != null) {
                        listener.onButtonClick(view, config);
                    }
                }
            });
        }
    }

    private TextView createButton() {
        if (buttonLayoutResourceId != 0) {
            // Inflating with this layout as parent but not attached lets the layout's own
            // attributes resolve. addView then replaces them with the params built above.
            View view = LayoutInflater.from(getContext()).inflate(buttonLayoutResourceId, this, false);
            // A layout whose root is not a TextView falls back to a plain Button.
            if (view instanceof TextView) {
                return (TextView) view;
            }
        }
        return new Button(getContext());
    }

    private void styleButton(TextView button, ButtonConfig config) {
        TextConfig text = config.getTextConfig();
        String label = text.getText() != null ? text.getText() : "";
        SpannableString styled = new SpannableString(label);
        // The span covers the whole label; an empty label gives a zero-length span.
        styled.setSpan(new StyleSpan(toTypefaceStyle(text.getStyle())), 0, label.length(), 0);
        button.setText(styled);
        button.setTextColor(text.getColor());
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.getSize());
        if (text.getFontFamily() != null && !text.getFontFamily().isEmpty()) {
            button.setTypeface(Typeface.create(text.getFontFamily(), Typeface.NORMAL));
        }
        // 0 is Color.TRANSPARENT, so a missing or transparent bg_color keeps the view's own
        // background, for example one from the inflated layout.
        if (config.getBackgroundColor() != 0) {
            button.setBackgroundColor(config.getBackgroundColor());
        }
        if (config.getId() != null && !config.getId().isEmpty()) {
            button.setTag(config.getId());
        }
    }

    private int toTypefaceStyle(String style) {
        if ("bold".equals(style)) {
            return Typeface.BOLD;
        } else if ("italic".equals(style)) {
            return Typeface.ITALIC;
        } else if ("bold_italic".equals(style)) {
            return Typeface.BOLD_ITALIC;
        }
        // A null or unknown style gives normal text.
        return Typeface.NORMAL;
    }
}
