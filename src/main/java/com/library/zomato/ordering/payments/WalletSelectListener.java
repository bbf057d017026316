/*
 * Handles a tap on one wallet row and ignores rows tagged Boolean.FALSE. Otherwise it creates or
 * fills in the option's wallet and stores it as the fragment's selection. It then swaps the radio
 * icons, clearing the previously selected icon and marking this row's, before the fragment updates
 * its buttons. The fragment's selectedIcon is the shared state that lets the next tap unmark this
 * row.
 */
package com.library.zomato.ordering.payments;

import android.view.View;
import android.widget.TextView;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.PaymentOption;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.ui.IconFont;

/**
 * A wallet row of the wallet list: selects it (the row's tag is false while it cannot be used).
 */
class WalletSelectListener implements View.OnClickListener {

    final WalletSelectionFragment fragment;
    final PaymentOption option;
    final View walletView;

    WalletSelectListener(WalletSelectionFragment fragment, PaymentOption option, View walletView) {
        this.fragment = fragment;
        this.option = option;
        this.walletView = walletView;
    }

    @Override
    public void onClick(View v) {
        // Only an explicit Boolean.FALSE tag blocks a tap; a null tag or any other tag lets the
        // selection through.
        if (Boolean.FALSE.equals(walletView.getTag())) {
            return;
        }
        // Unlinked options carry an empty wallet (see WalletSelectionFragment): it takes the
        // option's type and name.
        Wallet wallet = option.getWallet();
        if (wallet == null) {
            wallet = new Wallet();
            option.setWallet(wallet);
        }
        // A wallet that already has a type keeps its own name and display text; only typeless
        // wallets are filled in.
        if (wallet.getType() == null) {
            wallet.setType(option.getType());
            wallet.setName(option.getDisplayName());
            wallet.setDisplayText(option.getDisplayName());
        }
        fragment.selectedWallet = wallet;
        // The stored selection id is the option's type string, not a numeric wallet id.
        fragment.selectedWalletId = option.getType();
        // This is null before the first selection, so nothing is unmarked then.
        if (fragment.selectedIcon != null) {
            fragment.selectedIcon.setText(fragment.unselectedRadioIcon);
            fragment.selectedIcon.setTextColor(fragment.unselectedColor);
        }
        IconFont selector = (IconFont) walletView.findViewById(R.id.wallet_selector);
        ((TextView) selector).setText(fragment.selectedRadioIcon);
        selector.setTextColor(fragment.selectedColor);
        fragment.selectedIcon = selector;
        fragment.updateButtons();
    }
}
