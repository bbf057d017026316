package com.obrivia.app.models.wishlist;

/**
 * Result of a redeem.
 */
public class WishListRedeemConfirmationModel {
}
