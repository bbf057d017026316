package com.library.zomato.ordering.order;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.library.zomato.ordering.ui.FontType;
import com.library.zomato.ordering.ui.FontUtils;

/**
 * Styles a clickable span as a bold, underlined, black link, and opens the fragment's terms when
 * it is tapped.
 */
class PaymentLinkSpan extends ClickableSpan {
    final PaymentDetailsFragment fragment;

    PaymentLinkSpan(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onClick(View view) {
        fragment.openTerms();
    }

    public void updateDrawState(TextPaint textpaint) {
        // The base style is applied first, so the settings below override its link color and
        // underline.
        super.updateDrawState(textpaint);
        textpaint.setUnderlineText(true);
        textpaint.setTypeface(FontUtils.getTypeface(fragment.activity, FontType.Bold));
        textpaint.setColor(fragment.activity.getResources().getColor(android.R.color.black));
    }
}
