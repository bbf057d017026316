/*
 * Lets the rider confirm a payment method before booking, with the spinner holding the single type
 * read from paymentOptions. Accept always dismisses first. If the chosen entry equals "cash"
 * ignoring case, it calls uberLogin on the fragment with the payment method id, and otherwise it
 * hides the progress listener. Cancel hides the progress listener and dismisses. The constructor
 * shows the dialog itself.
 */
package com.obrivia.app.features.cabs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obrivia.app.R;
import com.obrivia.app.models.cabridebookinguber.PaymentOptions;

import java.util.ArrayList;

public class DialogUberPayment extends Dialog {
    AppCompatSpinner spinnerPaymentMethod;
    Context context;
    FragmentCabsTab.ToFragmentCabsTabsProgress progressListener;
    /**
     * Holds exactly one entry after construction, the type from paymentOptions, and backs the
     * spinner's adapter.
     */
    ArrayList<String> paymentTypes = new ArrayList<>();
    public DialogUberPayment(Context context, final PaymentOptions paymentOptions, final FragmentUberCabs fragment, final FragmentCabsTab.ToFragmentCabsTabsProgress progressListener) {
        super(context);
        this.context = context;
        paymentTypes.add(paymentOptions.getType());

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        getWindow().setBackgroundDrawable
                (new ColorDrawable(Color.TRANSPARENT));
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.dialog_uber_payment);

        final HintAdapter hintSpinnerAdapter = new HintAdapter(context, paymentTypes, android.R.layout.simple_spinner_item);
        hintSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        this.progressListener = progressListener;
        this.spinnerPaymentMethod = (AppCompatSpinner) findViewById(R.id.spinner_payment_method);
        this.spinnerPaymentMethod.setAdapter(hintSpinnerAdapter);
        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The selected item is cast to String because the adapter was built from a String
                // list. "Cash" and "CASH" both match.
                if(((String) spinnerPaymentMethod.getSelectedItem()).equalsIgnoreCase("cash")) {
                    // When the fragment is null the cash branch does nothing further, and the
                    // progress listener is left as it was.
                    if (fragment != null) {
                        fragment.uberLogin(null, true, paymentOptions.getPaymentMethodId());
                    }
                }else{
                    progressListener.setVisibility(View.GONE);
                }
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressListener.setVisibility(View.GONE);
                dismiss();
            }
        });


        show();
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
        progressListener.setVisibility(View.GONE);
    }
}
