/*
 * Builds its whole UI in code as children of this FrameLayout: a text handle at the bottom centre
 * and a hidden row of effect buttons across the bottom. Tapping the handle calls pullUpPanel,
 * which shows the row and hides the handle. Tapping an effect button first reports its effect code
 * to the listener, then calls pullDownPanel, which brings the handle back. isLayoutUp records
 * which of the two is showing.
 */
package com.obrivia.app.agora.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The effects panel over a call's video. A tap on its handle slides the panel up (isLayoutUp);
 * pullDownPanel() hides it again. Picking an effect in the panel tells the listener.
 */
public class AGControlView extends FrameLayout {

    /**
     * Effect codes sent to onEffectSelected; AGTrackerWrapper turns tracking off for EFFECT_NONE
     * and on for any other code.
     */
    public static final int EFFECT_NONE = 0;

    public static final int EFFECT_FACE = 1;

    /**
     * Told which effect the user picked in the panel.
     */
    public interface OnEventListener {
        void onEffectSelected(int effect);
    }

    /**
     * Public and writable, but setting it directly does not change what is shown; only pullUpPanel
     * and pullDownPanel keep it in step with the views.
     */
    public boolean isLayoutUp;

    /**
     * May stay null, in which case a button tap only closes the panel.
     */
    private OnEventListener mListener;

    private TextView mHandle;

    private LinearLayout mPanel;

    public AGControlView(Context context) {
        super(context);
        init(context);
    }

    public AGControlView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AGControlView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called from every constructor, so a view made in code and one inflated from layout XML get
     * the same children.
     */
    private void init(Context context) {
        mHandle = new TextView(context);
        mHandle.setText("Effects");
        mHandle.setTextColor(Color.WHITE);
        mHandle.setGravity(Gravity.CENTER);
        mHandle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pullUpPanel();
            }
        });
        addView(mHandle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        mPanel = new LinearLayout(context);
        mPanel.setOrientation(LinearLayout.HORIZONTAL);
        mPanel.setGravity(Gravity.CENTER);
        mPanel.setBackgroundColor(0x99000000);
        mPanel.addView(effectButton(context, "None", EFFECT_NONE));
        mPanel.addView(effectButton(context, "Face", EFFECT_FACE));
        // Starts hidden, so only the handle shows until the first tap.
        mPanel.setVisibility(GONE);
        addView(mPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /**
     * Each button keeps its own effect code in its click listener, so a new effect needs only
     * another effectButton call and a new code.
     */
    private TextView effectButton(Context context, String label, final int effect) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener hears the pick before the panel closes.
                    mListener.onEffectSelected(effect);
                }
                pullDownPanel();
            }
        });
        // Zero width with weight 1 makes the buttons share the row equally, however many there
        // are.
        button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    public void setOnEventListener(OnEventListener listener) {
        mListener = listener;
    }

    public void pullUpPanel() {
        mPanel.setVisibility(VISIBLE);
        mHandle.setVisibility(GONE);
        isLayoutUp = true;
    }

    public void pullDownPanel() {
        mPanel.setVisibility(GONE);
        mHandle.setVisibility(VISIBLE);
        isLayoutUp = false;
    }
}
