/*
 * EditText that both constructors set up for numeric input capped at 19 characters, the largest
 * length PaymentKitUtils.isValidCardNumber accepts.
 */
package com.library.zomato.ordering.paymentkitdroid;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The card number field: digits only, at most 19.
 */
public class ZCardNumEditText extends EditText {

    public ZCardNumEditText(Context context) {
        super(context);
        init();
    }

    public ZCardNumEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(19)});
    }

    /** The digits typed. */
    public String getCardNumber() {
        // Every non-digit is removed, so text set in code with spaces, such as "4111 1111", gives
        // "41111111".
        return getText().toString().replaceAll("[^0-9]", "");
    }
}
