package com.obrivia.app.models.wishlist;

/**
 * A created wish list.
 */
public class WishListDetails {
}
