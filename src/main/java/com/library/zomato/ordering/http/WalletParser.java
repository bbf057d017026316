package com.library.zomato.ordering.http;

import com.library.zomato.ordering.data.PromoCode;
import com.library.zomato.ordering.data.RechargeResponse;
import com.library.zomato.ordering.data.Wallet;
import com.library.zomato.ordering.xml.XmlParser;

import java.io.InputStream;

/**
 * Parses the wallet answers: a linked wallet, a voucher check and a wallet top-up.
 */
public class WalletParser {

    /**
     * Reads the fields of the {@code <wallet>} element the parser stands on, up to its end.
     */
    public static Wallet parseWallet(XmlParser parser) {
        Wallet wallet = new Wallet();
        // The starting depth decides where reading ends: event 3 at this same depth stops the
        // loop, so elements nested deeper are still read, and END_DOCUMENT stops it if the input
        // ends early.
        int depth = parser.getDepth();
        int event = parser.next();
        while (event != XmlParser.END_DOCUMENT && !(event == 3 && parser.getDepth() == depth)) {
            if (event == XmlParser.START_TAG) {
                // Name and text are read for every start tag, and only the names matched below
                // change the wallet.
                String name = parser.getString(parser.getName());
                String value = parser.getString(parser.getText());
                if (name.equals("id")) {
                    wallet.setId(toInt(value));
                } else if (name.equals("wallet_id")) {
                    wallet.setWalletId(toInt(value));
                } else if (name.equals("type")) {
                    wallet.setType(value);
                } else if (name.equals("wallet_type")) {
                    wallet.setWalletType(value);
                } else if (name.equals("name")) {
                    wallet.setName(value);
                } else if (name.equals("wallet_name")) {
                    wallet.setWalletName(value);
                } else if (name.equals("display_text")) {
                    wallet.setDisplayText(value);
                } else if (name.equals("balance_text")) {
                    wallet.setBalanceText(value);
                } else if (name.equals("currency")) {
                    wallet.setCurrency(value);
                } else if (name.equals("balance")) {
                    wallet.setBalance(toDouble(value));
                } else if (name.equals("max_amount")) {
                    wallet.setMaxAmount(toDouble(value));
                } else if (name.equals("currency_suffix")) {
                    // Only "1" or "true" in any letter case count as true; "0", "yes" or empty
                    // text give false.
                    wallet.setCurrencySuffix(value.equals("1") || value.equalsIgnoreCase("true"));
                }
            }
            event = parser.next();
        }
        return wallet;
    }

    public static PromoCode parseVoucherResult(InputStream in) throws Exception {
        // Delegates to ResponseParser.parseVoucherStatus, which consumes the stream.
        return ResponseParser.parseVoucherStatus(in);
    }

    /** {@code <response>} with status, message, checkout_url, response_url, show_message. */
    public static RechargeResponse parseRecharge(XmlParser parser) {
        RechargeResponse response = new RechargeResponse();
        // When this first advance fails, the response comes back with no fields set; otherwise
        // each pass reads one element name and the loop goes on while advance(TEXT) returns true.
        if (parser.advance(XmlParser.START_TAG)) {
            do {
                String name = parser.getString(parser.getName());
                if (name.equals("status")) {
                    response.setStatus(parser.getString(parser.getText()));
                } else if (name.equals("message")) {
                    response.setMessage(parser.getString(parser.getText()));
                } else if (name.equals("checkout_url")) {
                    response.setCheckoutUrl(parser.getString(parser.getText()));
                } else if (name.equals("response_url")) {
                    response.setResponseUrl(parser.getString(parser.getText()));
                } else if (name.equals("show_message")) {
                    String value = parser.getString(parser.getText());
                    response.setShowMessage(value.equals("1") || value.equalsIgnoreCase("true"));
                }
            } while (parser.advance(XmlParser.TEXT));
        }
        return response;
    }

    static int toInt(String s) {
        try {
            // The text is parsed as a double and then truncated, so "12.7" gives 12 and "-3.9"
            // gives -3; values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE under
            // Java's narrowing rule.
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    static double toDouble(String s) {
        try {
            // Null, empty or non-numeric text lands in the catch and yields 0, so a missing
            // balance looks the same as a zero one.
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }
}
