/*
 * Asks the rider to accept a surge charge before booking. The multiplier text depends on which
 * fragment opened the dialog. Accept hands pickup and drop to a new FragmentCabsTab booking method
 * chosen by fragment type and then dismisses, while cancel only dismisses. The rider-count block
 * is made visible only when isUberCabs is true, yet the chosen count is passed on only on the
 * FragmentOlaCabs path. The constructor shows the dialog itself.
 */
package com.obrivia.app.features.cabs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.obrivia.app.R;

public class DialogSurchargeCabs extends Dialog {
    AppCompatSpinner spinnerRiderCount;
    /**
     * Stays empty until the spinner reports a selection; afterwards it holds the 1-based position,
     * so position 2 gives "3".
     */
    String selectedRiderCount = "";
    Context context;

    public DialogSurchargeCabs(Context context, float surcharge, final Fragment fragment, final LatLng pickup, final LatLng drop, boolean isUberCabs) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ViewGroup.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes((WindowManager.LayoutParams) layoutParams);
        getWindow().setBackgroundDrawable
                (new ColorDrawable(Color.TRANSPARENT));

        getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        setContentView(R.layout.dialog_surcharge);
        LinearLayout linearLayoutShareBlock = (LinearLayout) findViewById(R.id.share_block);
        this.spinnerRiderCount = (AppCompatSpinner) findViewById(R.id.spinner_rider_count);
        if (isUberCabs) {
            linearLayoutShareBlock.setVisibility(View.VISIBLE);

        }

        // For FragmentOlaCabs the multiplier is shown as 1 plus surcharge, so 0.5 gives "1.5x".
        // For FragmentCareemCabs the value is shown as passed, so 1.5 gives "1.5x". Any other
        // fragment leaves the layout's own text.
        if (fragment != null && fragment instanceof FragmentOlaCabs) {
            ((TextView) findViewById(R.id.textview_surchargevalue)).setText((1 + surcharge) + "x");
        } else if (fragment != null && fragment instanceof FragmentCareemCabs) {
            ((TextView) findViewById(R.id.textview_surchargevalue)).setText((surcharge) + "x");
        }
        ((TextView) findViewById(R.id.textview_surchargetext)).setText("Surge charges applicable.");
        findViewById(R.id.button_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh FragmentCabsTab is created on each press only to call its booking
                // method. A fragment of neither type books nothing, and the dialog still closes.
                FragmentCabsTab fragmentCabsTab = new FragmentCabsTab();
                if (fragment != null && fragment instanceof FragmentOlaCabs) {
                    fragmentCabsTab.takeToOlaRideBooking(fragment, pickup, drop, selectedRiderCount);
                } else if (fragment != null && fragment instanceof FragmentCareemCabs) {
                    fragmentCabsTab.takeToCareemRideBooking(fragment, pickup, drop);
                }
                dismiss();
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        spinnerRiderCount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedRiderCount = String.valueOf(position + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        show();
    }
}
