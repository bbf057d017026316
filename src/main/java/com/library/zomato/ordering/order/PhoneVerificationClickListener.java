/*
 * Gates the payment step on phone verification. If the verified flag in the fragment's preferences
 * is set, the tap goes straight to proceed. Otherwise PhoneVerificationActivity is started for a
 * result with REQUEST_PHONE_VERIFY.
 */
package com.library.zomato.ordering.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

class PhoneVerificationClickListener implements android.view.View.OnClickListener {
    final PaymentDetailsFragment fragment;

    PhoneVerificationClickListener(PaymentDetailsFragment paymentdetailsfragment) {
        fragment = paymentdetailsfragment;
    }

    public void onClick(View view) {
        if (fragment.prefs.getBoolean("is_phone_verified", false)) {
            fragment.proceed();
            return;
        } else {
            Intent intent = new Intent(fragment.activity, PhoneVerificationActivity.class);
            Bundle bundle = new Bundle();
            // Country id and ISD code are copied only when the fragment has arguments; getInt
            // yields 0 for a key missing from them.
            if (fragment.arguments != null) {
                bundle.putInt("country_id", fragment.arguments.getInt("country_id"));
                bundle.putInt("country_isd_code", fragment.arguments.getInt("country_isd_code"));
            }
            bundle.putBoolean("PhoneVerificationFragment", true);
            bundle.putInt("res_id", fragment.resId);
            bundle.putBoolean("display_phone_no", true);
            intent.putExtras(bundle);
            // Starting through the fragment routes the result back to this fragment's
            // onActivityResult.
            fragment.startActivityForResult(intent, fragment.REQUEST_PHONE_VERIFY);
            return;
        }
    }
}
