/*
 * Payment methods, each with a numeric value, a server name and a display label. The static
 * helpers look a method up by its value and fall back to NONE, so an unknown value maps to an
 * empty name and the label None.
 */
package com.library.zomato.ordering.order;

/**
 * The ways to pay of the payment page. The payment page keeps the chosen one as its value
 * ({@link #getValue()}), -1 while none is chosen.
 */
enum PaymentMethodType {

    NONE(-1, "", "None"),
    CARD(1, "card", "Card"),
    CASH_ON_DELVIERY(2, "cash", "Cash on delivery"),
    THIRD_PARTY_WALLET(3, "wallet", "Wallet"),
    NETBANKING(4, "netbanking", "Net banking");

    private final int value;
    private final String vertical;
    private final String label;

    PaymentMethodType(int value, String vertical, String label) {
        this.value = value;
        this.vertical = vertical;
        this.label = label;
    }

    int getValue() {
        return value;
    }

    /** The name the server uses for the way to pay (e.g. the payment_method of a voucher check). */
    String getVertical() {
        return vertical;
    }

    /**
     * Linear scan over the constants; for example 2 gives CASH_ON_DELVIERY, while 0 or 7 give
     * NONE.
     */
    static PaymentMethodType fromValue(int value) {
        for (PaymentMethodType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return NONE;
    }

    /**
     * nameOf(3) returns wallet, and nameOf(-1) returns the empty string, never null.
     */
    static String nameOf(int value) {
        return fromValue(value).vertical;
    }

    static String getLabel(int value) {
        return fromValue(value).label;
    }
}
