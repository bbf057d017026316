/*
 * Sets a drawable, chosen by resource id, as the leading compound drawable of a
 * PhoneVerificationFragment's countryCodeView, sized from the fragment's displayWidth. The
 * background step only stores the id passed to execute. onPostExecute then loads the drawable on
 * the UI thread and applies it, or clears the drawable and padding when loading gives null.
 */
package com.library.zomato.ordering.order;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.library.zomato.ordering.utils.OrderUtils;

class DrawableLoadTask extends AsyncTask<Integer, Void, Void> {

    final PhoneVerificationFragment fragment;
    int resourceId;

    DrawableLoadTask(PhoneVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        return storeResourceId(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        applyCompoundDrawable(result);
    }

    protected Void storeResourceId(Integer... params) {
        // Needs at least one Integer argument to execute.
        resourceId = params[0];
        return null;
    }

    protected void applyCompoundDrawable(Void nothing) {
        super.onPostExecute(nothing);
        Drawable drawable = OrderUtils.loadDrawable(fragment.activity.getApplicationContext(), resourceId);
        if (drawable != null) {
            // For displayWidth 1080 the bounds are 81 by 54 pixels, and the padding below is 13 by
            // integer division.
            drawable.setBounds(0, 0, fragment.displayWidth * 3 / 40, fragment.displayWidth / 20);
            fragment.countryCodeView.setCompoundDrawables(drawable, null, null, null);
            fragment.countryCodeView.setCompoundDrawablePadding(fragment.displayWidth / 80);
        } else {
            fragment.countryCodeView.setCompoundDrawablePadding(0);
            fragment.countryCodeView.setCompoundDrawables(null, null, null, null);
        }
    }
}
