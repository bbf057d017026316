/*
 * Vertical layout that builds the card form in code: a ZCardNumEditText wrapped in CardNumHolder,
 * then two-digit month and year fields and a four-digit CVV field. One ValidityWatcher listens to
 * all four fields, and every text change calls updateButton, which re-runs isValid and enables or
 * dims the add-card button. The button is attached later through setAddCardButton, which syncs its
 * state at once. Until a button is attached, updateButton does nothing.
 */
package com.library.zomato.ordering.paymentkitdroid;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.library.zomato.ordering.data.PaymentMethodsCollection;

import java.util.Calendar;

/**
 * The card form: number, expiry month and year, CVV. The add-card button is enabled only while
 * the card is valid.
 */
public class ZFieldHolder extends LinearLayout {

    private final CardNumHolder cardNumHolder;
    private EditText monthField;
    private EditText yearField;
    private EditText cvvField;
    private TextView addCardButton;
    private TextView pageTitleText;
    private PaymentMethodsCollection paymentMethods;

    public ZFieldHolder(Context context) {
        this(context, null);
    }

    public ZFieldHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The fields appear in the order they are added: card number first, then month, year and
        // CVV, because field() adds each one as it creates it.
        cardNumHolder = new CardNumHolder(new ZCardNumEditText(context));
        addView(cardNumHolder.getCardField());
        monthField = field(context, 2, "MM");
        yearField = field(context, 2, "YY");
        cvvField = field(context, 4, "CVV");
        // A single watcher is shared by all four fields, since each change only needs the whole
        // form checked again.
        TextWatcher watcher = new ValidityWatcher(this);
        cardNumHolder.getCardField().addTextChangedListener(watcher);
        monthField.addTextChangedListener(watcher);
        yearField.addTextChangedListener(watcher);
        cvvField.addTextChangedListener(watcher);
    }

    private EditText field(Context context, int length, String hint) {
        EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter only caps the length. The CVV field allows four characters, and isValid
        // decides whether three or four are needed.
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        field.setHint(hint);
        addView(field);
        return field;
    }

    public CardNumHolder getCardNumHolder() {
        return cardNumHolder;
    }

    public String getCardNumber() {
        return cardNumHolder.getCardField().getCardNumber();
    }

    public String getCVV() {
        return cvvField.getText().toString().trim();
    }

    public String getExprMonth() {
        return monthField.getText().toString().trim();
    }

    public String getExprYear() {
        return yearField.getText().toString().trim();
    }

    public EditText getMonthField() {
        return monthField;
    }

    public EditText getYearField() {
        return yearField;
    }

    public EditText getCvvField() {
        return cvvField;
    }

    /** A Luhn-valid number, an expiry not in the past and a CVV of 3 (4 for amex) digits. */
    public boolean isValid() {
        // The checks run cheapest-first and return at the first failure: the number, then the
        // expiry, then the CVV.
        String number = getCardNumber();
        if (!PaymentKitUtils.isValidCardNumber(number)) {
            return false;
        }
        int month;
        int year;
        try {
            month = Integer.parseInt(getExprMonth());
            // The two-digit year YY becomes 2000 + YY. An empty or non-numeric month or year
            // throws NumberFormatException, which makes the card invalid.
            year = 2000 + Integer.parseInt(getExprYear());
        } catch (NumberFormatException e) {
            return false;
        }
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1. A card stays valid through its expiry month:
        // an expiry equal to the current month and year passes, and the month before fails.
        if (year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) {
            return false;
        }
        // The CVV must be exactly four digits when cardType matches
        // PaymentMethodsCollection.AMEX_TYPE and exactly three otherwise. For a non-matching type,
        // "123" passes and "1234" fails.
        int cvvLength = PaymentMethodsCollection.AMEX_TYPE.equals(PaymentKitUtils.cardType(number)) ? 4 : 3;
        return getCVV().matches("[0-9]{" + cvvLength + "}");
    }

    public void setPaymentMethodsCollection(PaymentMethodsCollection paymentMethods) {
        this.paymentMethods = paymentMethods;
    }

    public void setAddCardButton(TextView button) {
        this.addCardButton = button;
        // The button's state is synced right away, so a form that is already filled in shows
        // correctly without waiting for a keystroke.
        updateButton();
    }

    public void setPageTitleText(TextView title) {
        this.pageTitleText = title;
    }

    void updateButton() {
        // The button is null until setAddCardButton is called, and until then nothing is updated.
        if (addCardButton != null) {
            addCardButton.setEnabled(isValid());
            // An invalid form leaves the button disabled and drawn at half opacity.
            addCardButton.setAlpha(isValid() ? 1f : 0.5f);
        }
    }

    /**
     * The card number part of the form.
     */
    public static class CardNumHolder {

        private final ZCardNumEditText cardField;

        CardNumHolder(ZCardNumEditText cardField) {
            this.cardField = cardField;
        }

        public ZCardNumEditText getCardField() {
            return cardField;
        }

        /**
         * setText fires the shared watcher, so filling the number in from code also refreshes the
         * button.
         */
        public void setCardNumberEditText(String number) {
            cardField.setText(number);
        }
    }

    /**
     * Text watcher that acts only after each change is applied. The other two callbacks are left
     * empty.
     */
    static class ValidityWatcher implements TextWatcher {

        final ZFieldHolder holder;

        ValidityWatcher(ZFieldHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A change in any of the four fields re-evaluates the whole form.
            holder.updateButton();
        }
    }
}
