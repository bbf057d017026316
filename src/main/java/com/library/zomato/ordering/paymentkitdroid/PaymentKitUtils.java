/*
 * Static helpers for the card form: hiding the soft keyboard, the Luhn check of a card number, and
 * guessing the card type from its leading digits.
 */
package com.library.zomato.ordering.paymentkitdroid;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers of the card form.
 */
public class PaymentKitUtils {

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so the method
        // returns without touching the input method manager.
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    /** The Luhn check of a card number. */
    public static boolean isValidCardNumber(String number) {
        // Only 12 to 19 characters pass this gate, and every one of them must then be a digit.
        if (number == null || number.length() < 12 || number.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean twice = false;
        // The loop walks from the right and doubles every second digit, starting with the second
        // from the right. For 4111111111111111 the undoubled ones give 8, the seven doubled ones
        // give 14, and the leading 4 doubled gives 8, for a total of 30, so the number is valid.
        for (int i = number.length() - 1; i >= 0; i--) {
            char c = number.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int d = c - '0';
            if (twice) {
                d *= 2;
                // Taking 9 off a doubled digit above 9 equals adding its two digits: a 7 doubles
                // to 14, which becomes 5.
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    /** visa, master, amex, maestro or "" by the number's first digits. */
    public static String cardType(String number) {
        if (number == null || number.length() == 0) {
            return "";
        }
        // The order of the checks matters. "4" is tested first, and "50" is not covered by 5[1-5],
        // so it reaches the maestro test. Any number starting with 6 is treated as maestro, "2221"
        // is master, and "3530" gives "".
        if (number.startsWith("4")) {
            return "visa";
        }
        if (number.startsWith("34") || number.startsWith("37")) {
            return "amex";
        }
        if (number.matches("^5[1-5].*") || number.matches("^2[2-7].*")) {
            return "master";
        }
        if (number.matches("^(50|5[6-9]|6).*")) {
            return "maestro";
        }
        return "";
    }
}
