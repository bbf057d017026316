/*
 * Empty class: it declares no fields or methods and carries no data.
 */
package com.obrivia.app.models.wishlist;

public class CheckWishListModel {
}
