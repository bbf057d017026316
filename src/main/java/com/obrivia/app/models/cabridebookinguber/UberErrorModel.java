/*
 * Turns an error code from a ride booking reply into a user-facing message and a boolean flag,
 * packaged as an UberErrorObject. handleUberError tests the code against three groups of
 * UberErrorCode constants in order: payment method problems, balance or account restrictions, and
 * request or trip problems. The first two groups produce objects with the flag true, the third
 * with it false, and a code outside all groups yields null. Every match goes through
 * UberErrorCode.equalsName, so the comparison ignores case and a null code matches nothing.
 */
package com.obrivia.app.models.cabridebookinguber;

public class UberErrorModel {

    /**
     * Calls error.getCode() repeatedly, so error itself must not be null; a null code falls
     * through every branch and returns null. Example: the code "INSUFFICIENT_BALANCE" matches
     * INSUFFICIENTBALANCE case-insensitively in the second group, giving the insufficient-balance
     * text with the flag true.
     */
    public UberErrorObject handleUberError(Ride.Error error) {
        // Starts empty, but any code that passes a group test also matches one inner branch of
        // that group, so this value is always replaced before use.
        String error_msg = "";
        // Stays null unless a group matches; that null is what the caller receives for unknown
        // codes.
        UberErrorObject uberErrorObject = null;

        // First group covers the four payment-method codes; the inner chain repeats the same tests
        // only to pick the message text.
        if (UberErrorCode.INVALIDPAYMENT.equalsName(error.getCode()) ||
                UberErrorCode.INVALIDPAYMENTMETHOD.equalsName(error.getCode()) ||
                UberErrorCode.PAYMENTMETHODNOTALLOWED.equalsName(error.getCode()) ||
                UberErrorCode.MISSINGPAYMENTMETHOD.equalsName(error.getCode())) {


            if (UberErrorCode.INVALIDPAYMENT.equalsName(error.getCode())) {
                error_msg = "Your payment method is invalid. You must update the billing info.\nPlease login and change payment method.";
            } else if (UberErrorCode.INVALIDPAYMENTMETHOD.equalsName(error.getCode())) {
                error_msg = "Your payment method is not valid.\nPlease login and change payment method.";
            } else if (UberErrorCode.PAYMENTMETHODNOTALLOWED.equalsName(error.getCode())) {
                error_msg = "The payment method is not allowed.\nPlease login and change payment method.";
            } else if (UberErrorCode.MISSINGPAYMENTMETHOD.equalsName(error.getCode())) {
                error_msg = "You must have at least one payment method on file to request a car." +
                        "Please login and add payment method.";
            }
            // Payment-method errors pass true as the second constructor argument, stored as
            // isToSdkOpen.
            uberErrorObject = new UberErrorObject(error_msg, true);

        } else if (UberErrorCode.OUTSTANDINGBALANCE.equalsName(error.getCode()) ||
                UberErrorCode.INSUFFICIENTBALANCE.equalsName(error.getCode()) ||
                UberErrorCode.CARDASSOC.equalsName(error.getCode()) ||
                UberErrorCode.FORBIDDEN.equalsName(error.getCode()) ||
                UberErrorCode.PAYBALANCE.equalsName(error.getCode())) {


            // Second group covers balance and account restrictions and picks the text by the same
            // five codes tested in the condition above.
            if (UberErrorCode.OUTSTANDINGBALANCE.equalsName(error.getCode())) {
                error_msg = "You have outstanding balances.\nYou must update the billing info.";
            } else if (UberErrorCode.INSUFFICIENTBALANCE.equalsName(error.getCode())) {
                error_msg = "There is insufficient balance in your associated credit card.\nYou must update the billing info.";
            } else if (UberErrorCode.CARDASSOC.equalsName(error.getCode())) {
                error_msg = "Your associated card has an outstanding balance.\nYou must update the billing info.";
            } else if (UberErrorCode.FORBIDDEN.equalsName(error.getCode())) {
                error_msg = "You are forbidden from making a request at this time and should consult uber support team by visiting https://help.uber.com or by emailing support@uber.com.";
            } else if (UberErrorCode.PAYBALANCE.equalsName(error.getCode())) {
                error_msg = "You have an outstanding balance.\nYou must update your account settings.";
            }

            // These also set the flag true, like the payment group.
            uberErrorObject = new UberErrorObject(error_msg, true);

        } else if (UberErrorCode.INVALIDMOBILEPHONENUMBER.equalsName(error.getCode()) ||
                UberErrorCode.VERIFICATIONREQUIRED.equalsName(error.getCode()) ||
                UberErrorCode.PRODUCTNOTALLOWED.equalsName(error.getCode()) ||
                UberErrorCode.USERNOTALLOWED.equalsName(error.getCode()) ||
                UberErrorCode.TOOMANYCANCELLATION.equalsName(error.getCode()) ||
                UberErrorCode.MISSINGNATIONALID.equalsName(error.getCode()) ||
                UberErrorCode.OUTOFCOMPANYPOLICY.equalsName(error.getCode()) ||
                UberErrorCode.NOPRODUCTFOUND.equalsName(error.getCode()) ||
                UberErrorCode.SURGE.equalsName(error.getCode()) ||
                UberErrorCode.FAREEXPIRED.equalsName(error.getCode()) ||
                UberErrorCode.RETRYREQUEST.equalsName(error.getCode()) ||
                UberErrorCode.CURRENTTRIPEXISTS.equalsName(error.getCode()) ||
                UberErrorCode.INVALIDFAREID.equalsName(error.getCode()) ||
                UberErrorCode.DESTINATIONREQUIRED.equalsName(error.getCode()) ||
                UberErrorCode.DISTANCEEXCEEDED.equalsName(error.getCode()) ||
                UberErrorCode.SAMEPICKUPDROPOFF.equalsName(error.getCode()) ||
                UberErrorCode.VALIDATIONFAILED.equalsName(error.getCode()) ||
                UberErrorCode.INVALIDSEAtCOUNT.equalsName(error.getCode()) ||
                UberErrorCode.OUTSIDESERVICEAREA.equalsName(error.getCode()) ||
                UberErrorCode.INTERNALSERVERERROR.equalsName(error.getCode()) ||
                UberErrorCode.UNVERIFIED.equalsName(error.getCode()) ||
                UberErrorCode.UNCONFIRMEDEMAIL.equalsName(error.getCode())) {

            // Third group covers request, product and trip problems. The order of the inner tests
            // does not change the result, because each code string appears in at most one branch.
            if (UberErrorCode.INVALIDMOBILEPHONENUMBER.equalsName(error.getCode())) {
                error_msg = "Your mobile phone number is not supported.";
            } else if (UberErrorCode.VERIFICATIONREQUIRED.equalsName(error.getCode())) {
                error_msg = "Please login into the Uber app to get a ride.";
            } else if (UberErrorCode.PRODUCTNOTALLOWED.equalsName(error.getCode())) {
                error_msg = "Please select a different product to successfully make a request.";
            } else if (UberErrorCode.USERNOTALLOWED.equalsName(error.getCode())) {
                error_msg = "You are banned and not permitted to request a ride.";
            } else if (UberErrorCode.TOOMANYCANCELLATION.equalsName(error.getCode())) {
                error_msg = "You are temporarily blocked due to canceling too many times.";
            } else if (UberErrorCode.MISSINGNATIONALID.equalsName(error.getCode())) {
                error_msg = "You must enter your national ID number or passport number through the Uber app.";
            } else if (UberErrorCode.OUTOFCOMPANYPOLICY.equalsName(error.getCode())) {
                error_msg = "The time, pickup, or destination is not in compliance with the policy\n" +
                        "defined by a Uber for Business account or payment method.";
            } else if (UberErrorCode.SURGE.equalsName(error.getCode())) {
                error_msg = "Surge pricing is currently in effect for this product.";
            } else if (UberErrorCode.CURRENTTRIPEXISTS.equalsName(error.getCode())) {
                error_msg = "You are currently on a trip.";
            } else if (UberErrorCode.INVALIDFAREID.equalsName(error.getCode()) || UberErrorCode.PRODUCTNOTFOUND.equalsName(error.getCode())
                    || UberErrorCode.RETRYREQUEST.equalsName(error.getCode())
                    || UberErrorCode.FAREEXPIRED.equalsName(error.getCode())
                    || UberErrorCode.PRODUCTNOTFOUND.equalsName(error.getCode())
                    ) {
                // Reached for invalid_fare_id, retry_request, fare_expired and no_product_found.
                // NOPRODUCTFOUND from the outer test lands here because PRODUCTNOTFOUND carries
                // the same string.
                error_msg = "Please try again.";
            } else if (UberErrorCode.DESTINATIONREQUIRED.equalsName(error.getCode())) {
                error_msg = "Select a destination.";
            } else if (UberErrorCode.DISTANCEEXCEEDED.equalsName(error.getCode())) {
                error_msg = "The distance between start and end location exceeds 100 miles.";
            } else if (UberErrorCode.SAMEPICKUPDROPOFF.equalsName(error.getCode())) {
                error_msg = "Pickup and dropoff can\u2019t be the same.";
            } else if (UberErrorCode.VALIDATIONFAILED.equalsName(error.getCode())) {
                error_msg = "The destination is not supported for uberPOOL.";
            } else if (UberErrorCode.INVALIDSEAtCOUNT.equalsName(error.getCode())) {
                error_msg = "Number of seats exceeds max capacity.";
            } else if (UberErrorCode.OUTSIDESERVICEAREA.equalsName(error.getCode())) {
                error_msg = "The destination is not supported by the requested product.";
            } else if (UberErrorCode.INTERNALSERVERERROR.equalsName(error.getCode())) {
                error_msg = "Error.";
            } else if (UberErrorCode.UNVERIFIED.equalsName(error.getCode())) {
                error_msg = "You haven\u2019t confirmed your mobile number. Please confirm your mobile number.";
            } else if (UberErrorCode.UNCONFIRMEDEMAIL.equalsName(error.getCode())) {
                error_msg = "You haven\u2019t confirmed your email address. Please confirm your email address.";
            }

            // Only this group passes false for the flag.
            uberErrorObject = new UberErrorObject(error_msg, false);

        }
        // Null when the code fits none of the three groups, for example "unknown_code", so callers
        // must handle a null result.
        return uberErrorObject;
    }

    /**
     * Each constant holds the snake_case code string it matches. equalsName compares against that
     * string ignoring case, and toString returns it instead of the constant name.
     */
    public enum UberErrorCode {
        INVALIDMOBILEPHONENUMBER("invalid_mobile_phone_number"),
        VERIFICATIONREQUIRED("verification_required"),
        PRODUCTNOTALLOWED("product_not_allowed"),
        USERNOTALLOWED("user_not_allowed"),
        TOOMANYCANCELLATION("too_many_cancellations"),
        MISSINGNATIONALID("missing_national_id"),
        OUTOFCOMPANYPOLICY("out_of_company_policy"),
        /**
         * Shares its string with NOPRODUCTFOUND, so the two constants match exactly the same
         * codes.
         */
        PRODUCTNOTFOUND("no_product_found"),
        SURGE("surge"),
        FAREEXPIRED("fare_expired"),
        RETRYREQUEST("retry_request"),
        CURRENTTRIPEXISTS("current_trip_exists"),
        INVALIDFAREID("invalid_fare_id"),
        DESTINATIONREQUIRED("destination_required"),
        DISTANCEEXCEEDED("distance_exceeded"),
        SAMEPICKUPDROPOFF("same_pickup_dropoff"),
        VALIDATIONFAILED("validation_failed"),
        INVALIDSEAtCOUNT("invalid_seat_count"),
        OUTSIDESERVICEAREA("outside_service_area"),
        INTERNALSERVERERROR("internal_server_error"),
        UNCONFIRMEDEMAIL("unconfirmed_email"),
        INVALIDPAYMENT("invalid_payment"),
        INVALIDPAYMENTMETHOD("invalid_payment_method"),
        OUTSTANDINGBALANCE("outstanding_balance_update_billing"),
        INSUFFICIENTBALANCE("insufficient_balance"),
        PAYMENTMETHODNOTALLOWED("payment_method_not_allowed"),
        CARDASSOC("card_assoc_outstanding_balance"),
        FORBIDDEN("forbidden"),
        UNVERIFIED("unverified"),
        PAYBALANCE("pay_balance"),
        MISSINGPAYMENTMETHOD("missing_payment_method"),
        NOPRODUCTFOUND("no_product_found");


        private String errorCode = "";

        UberErrorCode(String eCode) {
            this.errorCode = eCode;
        }

        /**
         * A null argument returns false instead of throwing, which lets handleUberError fall
         * through to a null result when the reply carries no code.
         */
        public boolean equalsName(String otherName) {
            return otherName == null ? false : this.errorCode.equalsIgnoreCase(otherName);
        }

        /**
         * Returns the wire string; for example, INVALIDPAYMENT prints as "invalid_payment" in
         * concatenation or logging.
         */
        @Override
        public String toString() {
            return this.errorCode;
        }
    }
}
