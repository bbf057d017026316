/*
 * Clickable span whose drawing follows the fragment's resources: red text at the ordersdk_size12
 * dimension with no underline.
 */
package com.library.zomato.ordering.order;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.library.zomato.ordering.R;

class ColoredLinkSpan extends ClickableSpan {
    final AddUserAddressFragment fragment;

    ColoredLinkSpan(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {

    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The default link styling is applied first, so the three calls below override its
        // underline and colour.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(fragment.getResources().getColor(R.color.color_red));
        ds.setTextSize(fragment.getResources().getDimension(R.dimen.ordersdk_size12));
    }
}
