/*
 * Click listener that passes every click on its view to the fragment's verifyAge and makes no
 * check of its own.
 */
package com.library.zomato.ordering.order;

import android.view.View;

/**
 * "Verify" of the age check.
 */
class VerifyAgeClickListener implements View.OnClickListener {

    final AgeVerificationFragment fragment;

    VerifyAgeClickListener(AgeVerificationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.verifyAge();
    }
}
