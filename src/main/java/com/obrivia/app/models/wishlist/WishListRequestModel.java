package com.obrivia.app.models.wishlist;

/**
 * Body of a wish-list create.
 */
public class WishListRequestModel {
}
