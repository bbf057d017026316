package com.obrivia.app.models.userdetails;

/**
 * This model class is handling the referral code
 *
 */

public class ReferralCodeModel {

    String code;

    /**
     * These accessors use referral-code names but read and write the field code.
     */
    public String getReferralCode() {
        return code;
    }

    public void setReferralCode(String code) {
        this.code = code;
    }
}
