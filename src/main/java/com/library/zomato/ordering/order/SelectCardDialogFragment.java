/*
 * Lists the enabled saved cards plus a final "use another card" entry as single-choice items, with
 * whichever is marked selected pre-checked. A choice rewrites the selected flags of the cards and
 * of the new-card entry. It then pushes the collection back to the payment fragment and closes the
 * dialog. The fragment's state comes only from the fields set in newInstance.
 */
package com.library.zomato.ordering.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.library.zomato.ordering.R;
import com.library.zomato.ordering.data.PaymentMethodsCollection;
import com.library.zomato.ordering.data.SavedCard;
import com.library.zomato.ordering.utils.OrderUtils;

import java.util.ArrayList;

/**
 * Picks the card to pay with: one of the saved cards, or another (new) card.
 */
public class SelectCardDialogFragment extends DialogFragment {

    PaymentMethodsCollection paymentMethods;
    PaymentDetailsFragment paymentFragment;

    /**
     * The fields are assigned directly, not passed through an arguments Bundle.
     */
    public static SelectCardDialogFragment newInstance(PaymentMethodsCollection paymentMethods, PaymentDetailsFragment paymentFragment) {
        SelectCardDialogFragment fragment = new SelectCardDialogFragment();
        fragment.paymentMethods = paymentMethods;
        fragment.paymentFragment = paymentFragment;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final ArrayList<SavedCard> cards = new ArrayList<SavedCard>();
        ArrayList<String> labels = new ArrayList<String>();
        // Stays at -1, leaving nothing checked, when neither an enabled card nor the new card is
        // marked selected.
        int checked = -1;
        if (paymentMethods != null) {
            for (SavedCard card : paymentMethods.getSavedCards()) {
                if (card.isEnabled()) {
                    if (card.isSelected()) {
                        // checked is a position among enabled cards only; with cards A (disabled),
                        // B and C (selected), C is at position 1.
                        checked = cards.size();
                    }
                    cards.add(card);
                    // Without a full number, the label joins the first and last digits with six X
                    // between them and formats the result.
                    String number = card.getCardNumber() != null ? card.getCardNumber()
                            : OrderUtils.formatCardNumber(card.getFirstDigits() + "XXXXXX" + card.getLastDigits());
                    labels.add(card.getCardType() != null ? number + " (" + card.getCardType() + ")" : number);
                }
            }
        }
        labels.add(getActivity().getString(R.string.use_another_card));
        // The new-card entry sits at index cards.size(), right after the last enabled card, and
        // its selection overrides a selected saved card.
        if (paymentMethods != null && paymentMethods.getNewCard().isSelected()) {
            checked = cards.size();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.card_details)
                .setSingleChoiceItems(labels.toArray(new String[labels.size()]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which equals cards.size() for "use another card", which deselects every
                        // listed card; any other index selects only that card. Disabled cards are
                        // not in cards and keep their flags.
                        for (int i = 0; i < cards.size(); i++) {
                            cards.get(i).setSelected(i == which);
                        }
                        if (paymentMethods != null) {
                            paymentMethods.getNewCard().setSelected(which == cards.size());
                        }
                        if (paymentFragment != null && paymentFragment.isAdded()) {
                            paymentFragment.setPaymentMethods(paymentMethods);
                        }
                        dialog.dismiss();
                    }
                }).create();
    }
}
