/*
 * Clickable text span for the header of the non-delivery areas. It is drawn red with no underline,
 * and a tap shows a short toast that explains non-delivery areas.
 */
package com.library.zomato.ordering.order;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.library.zomato.ordering.R;

/**
 * "does not deliver to these areas" in the header of the non-delivery areas: red; a tap explains
 * it.
 */
class NonDeliverySpan extends ClickableSpan {

    final AddUserAddressFragment fragment;

    NonDeliverySpan(AddUserAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        Toast.makeText(fragment.activity, fragment.getString(R.string.restaurant_non_delivery_areas), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies the link colour and an underline first; both are then overridden,
        // so the span shows as red text with no underline.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        ds.setColor(fragment.getResources().getColor(R.color.color_red));
    }
}
