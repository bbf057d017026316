/*
 * A LinearLayout holding one TextView built in code. setDeliveryRating writes the rating with one
 * decimal and colours it by band, using grey whenever the restaurant is not delivering now.
 */
package com.library.zomato.ordering.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * The delivery rating of a restaurant as a small coloured label ("4.2"); grey while the
 * restaurant is not delivering.
 */
public class ZRatingBar extends LinearLayout {

    private TextView label;

    public ZRatingBar(Context context) {
        super(context);
        init(context);
    }

    public ZRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        label = new TextView(context);
        addView(label);
    }

    public String getText() {
        return label.getText().toString();
    }

    public void setDeliveryRating(double rating, boolean deliveringNow) {
        // A zero or negative rating shows a dash instead of a number but still goes through the
        // colour choice below.
        if (rating <= 0) {
            label.setText("-");
        } else {
            // Locale.US keeps the decimal point a dot on every device; 3.96 shows as 4.0.
            label.setText(String.format(Locale.US, "%.1f", rating));
        }
        // While delivering, there is one colour for 4 and above, one for 3 up to 4, and one for
        // below 3, which includes zero ratings shown as a dash.
        label.setTextColor(!deliveringNow ? Color.GRAY : rating >= 4 ? 0xFF3AB757 : rating >= 3 ? 0xFFE8C547 : 0xFFCB202D);
    }
}
