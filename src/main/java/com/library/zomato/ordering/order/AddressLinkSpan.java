/*
 * Styles a clickable text span for the add-address screen: no underline, the icon font, a text
 * size from a dimension resource and black, all read through the fragment's activity. onClick is
 * empty, so the span changes only how the text looks.
 */
package com.library.zomato.ordering.order;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.ui.FontType;
import com.library.zomato.ordering.ui.FontUtils;

class AddressLinkSpan extends ClickableSpan {
    final AddUserAddressFragment fragment;

    AddressLinkSpan(AddUserAddressFragment adduseraddressfragment) {
        fragment = adduseraddressfragment;
    }

    public void onClick(View view) {
    }

    public void updateDrawState(TextPaint textpaint) {
        super.updateDrawState(textpaint);
        textpaint.setUnderlineText(false);
        textpaint.setTypeface(FontUtils.getTypeface(fragment.activity, FontType.IconFont));
        textpaint.setTextSize(fragment.activity.getResources().getDimension(R.dimen.ordersdk_size12));
        textpaint.setColor(fragment.activity.getResources().getColor(R.color.color_black));
    }
}
