package com.obrivia.app.models.wishlist;

/**
 * Holds the e-mail and the product id chosen for redemption; selectedProductId is 0 and emailId is
 * null until set.
 */
public class RedeemWishlistResquest {

    private String emailId;
    private int selectedProductId;

    /**
     *
     * @return the product id
     */

    public int getSelectedProductId() {
        return selectedProductId;
    }

    /**
     *
     * @param selectedProductId
     * set product id
     */

    public void setSelectedProductId(int selectedProductId) {
        this.selectedProductId = selectedProductId;
    }

    /**
     *
     * @return emailId

     */

    public String getEmailId() {
        return emailId;
    }

    /**
     *
     * @param emailId
     * set emailId
     */

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }
}
