/*
 * Handles a tap on one bank row of the net banking list and keeps a single-choice radio selection
 * in fields shared with NetBankingFragment. The row's tag is its index into fragment.banks. An
 * inactive bank opens a dialog, while a newly chosen active bank swaps the radio icons, stores its
 * id and selector view, and reveals the action button.
 */
package com.library.zomato.ordering.payments;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.ui.IconFont;

class BankSelectListener implements View.OnClickListener {

    final NetBankingFragment        fragment;
    final RelativeLayout    layout;

    BankSelectListener(NetBankingFragment fragment, RelativeLayout layout) {
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // The row tag must hold an Integer index into fragment.banks; a null tag throws when
        // unboxed.
        int tag = (Integer) layout.getTag();

        // Any status other than 1 counts as inactive and never changes the selection; tapping the
        // bank that is already selected does nothing.
        if (fragment.banks.get(tag).getStatus() != 1) {
            fragment.showInactiveBankDialog();
        } else if (fragment.selectedBankId != fragment.banks.get(tag).getId()) {
            ((TextView)layout.findViewById(R.id.bank_selector)).setText(fragment.selectedRadioIcon);
            ((TextView)layout.findViewById(R.id.bank_selector)).setTextColor(fragment.selectedColor);
            // Null on the first selection, when there is no earlier row to clear.
            if (fragment.selectedBankSelector != null) {
                fragment.selectedBankSelector.setText(fragment.unselectedRadioIcon);
                fragment.selectedBankSelector.setTextColor(fragment.unselectedColor);
            }
            fragment.selectedBankId = fragment.banks.get(tag).getId();
            fragment.selectedBankSelector = (IconFont)layout.findViewById(R.id.bank_selector);
            fragment.showActionButton();
        }
    }
}
