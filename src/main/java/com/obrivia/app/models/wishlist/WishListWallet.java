/*
 * Gson-mapped pair of wallet counters, remaining points and remaining referrals, each read from
 * the JSON key of the same name.
 */
package com.obrivia.app.models.wishlist;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WishListWallet {

    /**
     * Both counters are primitive ints, so a missing key leaves them at 0.
     */
    @SerializedName("remainingPoint")
    @Expose
    private int remainingPoint;
    @SerializedName("remainingReferrals")
    @Expose
    private int remainingReferrals;

    public int getRemainingReferrals() {
        return remainingReferrals;
    }

    public void setRemainingReferrals(int remainingReferrals) {
        this.remainingReferrals = remainingReferrals;
    }

    public int getRemainingPoint() {
        return remainingPoint;
    }

    public void setRemainingPoint(int remainingPoint) {
        this.remainingPoint = remainingPoint;
    }
}
