package com.obrivia.app.models.wishlist;

/**
 * Products that can be redeemed.
 */
public class RedeemProductListObject {
}
